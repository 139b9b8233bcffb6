package com.norratia.android.server.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norratia.android.DeviceTokenProvider;
import com.norratia.android.Norratia;
import com.norratia.android.SessionConfig;
import com.norratia.android.server.feed.AuthPostRequest;
import com.norratia.android.server.feed.SdkGetRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Request signing and the reply parsing rules of the web API client. */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {

	/**
	 * Lowercase hex of HmacSHA256: its 32 bytes give 64 characters.
	 */
	private static String hmac(String secret, String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Test
	public void signatureIsHmacOverKeyTokensAndBody() throws Exception {
		SessionConfig.init(RuntimeEnvironment.getApplication());
		Norratia.initKeyAndSecret("devkey", "devsecret", "Fleetcraft");
		String device = DeviceTokenProvider.getDeviceToken();
		HttpPost login = new AuthPostRequest("alice", "secret1");
		String body = EntityUtils.toString(login.getEntity());
		// Without a user, the signed message is the key, then the device token, then the form
		// body.
		assertEquals(hmac("devsecret", "devkey" + device + body), login.getFirstHeader("signature").getValue());

		// A signed-in request adds the user token; a secret longer than the 64-byte block is hashed first.
		String longSecret = String.join("", Collections.nCopies(9, "secret-9"));
		// Nine copies of the 8-byte "secret-9" make 72 bytes, past the 64-byte block.
		Norratia.initKeyAndSecret("devkey", longSecret, "Fleetcraft");
		// apply updates the in-memory preferences at once, so the next request already sees the
		// token.
		Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", "token-1").apply();
		SdkGetRequest user = new SdkGetRequest("u1");
		assertEquals("token-1", user.getFirstHeader("user-token").getValue());
		// Signed in, the message is the key, the user token and the device token, with no body.
		assertEquals(hmac(longSecret, "devkey" + "token-1" + device), user.getFirstHeader("signature").getValue());
	}

	@Test
	public void repliesParseIntoTheResponseModel() {
		// Fields map by their JSON names, and duration is a fractional number.
		GenericResponseModel<VideoFeedModel> feed = DeviceConfigStore.parse("{\"status\":{\"status_code\":0,\"status_reason\":\"OK\"},"
				+ "\"response\":{\"next_page\":\"10\",\"total\":12,\"video_list\":[{\"video_id\":\"v1\",\"user\":{\"username\":\"alice\"},"
				+ "\"thumbnails\":{\"regular\":\"http://h/t\"},\"duration\":12.5}]}}", VideoFeedModel.class);
		assertEquals(StatusModel.ERROR_CODE_OK, feed.status);
		assertEquals("10", feed.response.next_page);
		assertEquals("alice", feed.response.video_list.get(0).user.username);
		assertEquals("http://h/t", feed.response.video_list.get(0).thumbnails.regular);

		// A validate reply: OK with no response. Statuses match by code alone, also as map keys.
		GenericResponseModel<Object> valid = DeviceConfigStore.parse("{\"status\":{\"status_code\":0}}", Object.class);
		assertEquals(StatusModel.ERROR_CODE_OK, valid.status);
		assertNull(valid.response);
		StatusModel taken = DeviceConfigStore.<Object>parse("{\"status\":{\"status_code\":1004,\"status_reason\":\"in use\"}}", Object.class).status;
		assertEquals("x", Collections.singletonMap(StatusModel.INVALID_CODE_USERNAME_TAKEN, "x").get(taken));

		// No status means no OK; a body that is not a reply gives no model.
		assertNull(DeviceConfigStore.parse("{\"response\":{}}", VideoFeedModel.class).status);
		// Neither a non-JSON body nor an empty one throws; both give null.
		assertNull(DeviceConfigStore.parse("<html>502 Bad Gateway</html>", VideoFeedModel.class));
		assertNull(DeviceConfigStore.parse("", VideoFeedModel.class));
	}
}
