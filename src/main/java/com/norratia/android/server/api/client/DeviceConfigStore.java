package com.norratia.android.server.api.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norratia.android.Norratia;
import com.norratia.android.server.feed.AccountPostRequest;
import com.norratia.android.server.feed.AuthPostRequest;
import com.norratia.android.server.feed.FeedGetRequest;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.feed.FollowerGetRequest;
import com.norratia.android.server.feed.SdkDeleteRequest;
import com.norratia.android.server.feed.SdkGetRequest;
import com.norratia.android.server.feed.SdkPostRequest;
import com.norratia.android.server.feed.SdkPutRequest;
import com.norratia.android.server.feed.UnfollowDeleteRequest;
import com.norratia.android.server.feed.ValidationType;
import com.norratia.android.server.feed.VideoActionPostRequest;
import com.norratia.android.server.feed.VideoDeleteRequest;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.CommentFeedModel;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.CreateProfileModel;
import com.norratia.android.server.model.sdk.DeviceInfoBuilderModel;
import com.norratia.android.server.model.sdk.FollowListModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;
import com.norratia.android.server.model.sdk.VideoMetadataModel;
import com.norratia.android.server.model.sdk.VideoModel;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The web API client: each call builds its request from server.feed, sends it and parses the reply
 * into a GenericResponseModel (null when the server can't be reached or the reply isn't one).
 * An instance is the device configuration the server gave for this device.
 */
public class DeviceConfigStore
{
	/**
	 * System property: a base URL such as http://127.0.0.1:8089 that every request is sent to in
	 * place of its own scheme and host. Unset, requests go to their own host.
	 */
	public static final String HOST_PROPERTY = "norratia.webapi.url";

	/**
	 * One client serves every call, and its thread-safe connection manager lets calls run from
	 * several threads at once.
	 */
	private static final HttpClient client = newClient();

	public final String device;
	public final String board;
	public final int sdkInt;

	public DeviceConfigStore(String device, String board, int sdkInt)
	{
		this.device = device;
		this.board = board;
		this.sdkInt = sdkInt;
	}

	public static GenericResponseModel<AuthTokenModel> login(String username, String password)
	{
		return execute(new AuthPostRequest(username, password), AuthTokenModel.class);
	}

	public static GenericResponseModel<Object> logout()
	{
		return execute(new SdkDeleteRequest(), Object.class);
	}

	public static GenericResponseModel<CreateProfileModel> createProfile(String username, String password, String email)
	{
		return execute(new SdkPostRequest(username, password, email), CreateProfileModel.class);
	}

	/** An OK status with no response means the value is valid. */
	public static GenericResponseModel<Object> validate(ValidationType field, String value)
	{
		return execute(new SdkPostRequest(field, value), Object.class);
	}

	public static GenericResponseModel<Object> resetPassword(String email)
	{
		return execute(new AccountPostRequest(email), Object.class);
	}

	public static GenericResponseModel<Object> changeEmail(String newEmail, String password)
	{
		return execute(new SdkPostRequest(newEmail, password), Object.class);
	}

	public static GenericResponseModel<Object> changePassword(String oldPassword, String newPassword)
	{
		return execute(new AccountPostRequest(oldPassword, newPassword), Object.class);
	}

	public static GenericResponseModel<UserModel> getUser(String userId)
	{
		return execute(new SdkGetRequest(userId), UserModel.class);
	}

	public static GenericResponseModel<Object> follow(String userId)
	{
		return execute(new SdkPutRequest(userId), Object.class);
	}

	public static GenericResponseModel<Object> unfollow(String userId)
	{
		return execute(new UnfollowDeleteRequest(userId), Object.class);
	}

	/**
	 * The argument order differs from the request's, which takes the user id first.
	 */
	public static GenericResponseModel<FollowListModel> getFollowers(String page, String userId)
	{
		return execute(new FollowerGetRequest(userId, page), FollowListModel.class);
	}

	public static GenericResponseModel<FollowListModel> getFollowing(String page, String userId)
	{
		return execute(new FeedGetRequest(userId, page), FollowListModel.class);
	}

	public static GenericResponseModel<VideoFeedModel> getGameVideos(FeedType feedType, String page)
	{
		return execute(new FeedGetRequest(feedType, page), VideoFeedModel.class);
	}

	public static GenericResponseModel<VideoFeedModel> getAccountVideos(FeedType feedType, String page)
	{
		return execute(new SdkGetRequest(feedType, page), VideoFeedModel.class);
	}

	public static GenericResponseModel<VideoFeedModel> getUserVideos(String userId, FeedType feedType, String page)
	{
		return execute(new SdkGetRequest(userId, feedType, page), VideoFeedModel.class);
	}

	public static GenericResponseModel<CommentFeedModel> getComments(String videoId, String page)
	{
		return execute(new SdkGetRequest(videoId, page), CommentFeedModel.class);
	}

	public static GenericResponseModel<CommentModel> addComment(String videoId, String comment)
	{
		return execute(new SdkPutRequest(videoId, comment), CommentModel.class);
	}

	public static GenericResponseModel<Object> deleteComment(String commentId)
	{
		return execute(new SdkDeleteRequest(commentId), Object.class);
	}

	public static GenericResponseModel<Object> like(String videoId)
	{
		return execute(new VideoActionPostRequest(videoId, "like"), Object.class);
	}

	public static GenericResponseModel<Object> unlike(String videoId)
	{
		return execute(new VideoActionPostRequest(videoId, "unlike"), Object.class);
	}

	/** Adds one to the video's view count. */
	public static GenericResponseModel<Object> addView(String videoId)
	{
		return execute(new VideoActionPostRequest(videoId, "view"), Object.class);
	}

	public static GenericResponseModel<Object> makePrivate(String videoId)
	{
		return execute(new VideoActionPostRequest(videoId, "private"), Object.class);
	}

	public static GenericResponseModel<Object> makePublic(String videoId)
	{
		return execute(new VideoActionPostRequest(videoId, "public"), Object.class);
	}

	public static GenericResponseModel<Object> deleteVideo(String videoId)
	{
		return execute(new VideoDeleteRequest(videoId), Object.class);
	}

	/** Reserves a video id for an upload; the reply is the reserved video. */
	public static GenericResponseModel<VideoModel> reserveVideo(String description, List<VideoMetadataModel> metadata,
		List<String> keywords, String defaultTitle, String userTitle)
	{
		return execute(new SdkPostRequest(description, metadata, keywords, defaultTitle, userTitle), VideoModel.class);
	}

	/** Uploads the file of a reserved video as kind "video" or "voice". */
	public static GenericResponseModel<Object> uploadFile(String videoId, String kind, HttpEntity file)
	{
		return execute(new SdkPutRequest(videoId, kind, file), Object.class);
	}

	/** Marks a reserved video uploaded, published or not, with the platforms it is shared to. */
	public static GenericResponseModel<VideoModel> videoUploaded(String videoId, boolean isPublished, List<ShareModel> shares)
	{
		return execute(new SdkPostRequest(videoId, isPublished, shares), VideoModel.class);
	}

	/** The device configuration, or null when the server gave none. */
	public static DeviceInfoBuilderModel fetchDeviceConfig()
	{
		GenericResponseModel<DeviceInfoBuilderModel> result = execute(new SdkGetRequest(), DeviceInfoBuilderModel.class);
		// This is null for no reply, for a status other than OK, and for an OK reply without a
		// configuration.
		if (result != null && StatusModel.ERROR_CODE_OK.equals(result.status))
			return result.response;
		return null;
	}

	private static HttpClient newClient()
	{
		HttpParams params = new BasicHttpParams();
		// Connecting gives up after 15 seconds, and waiting for data gives up after 30, each
		// ending as a null reply.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
	}

	/** Sends the request (to the HOST_PROPERTY base when set) and parses the reply. */
	public static <T> GenericResponseModel<T> execute(HttpRequestBase request, Type responseType)
	{
		// The property is read on every call, so setting or clearing it takes effect on the next
		// request.
		String base = System.getProperty(HOST_PROPERTY);
		if (base != null && base.length() > 0)
		{
			URI uri = request.getURI();
			request.setURI(URI.create(base + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
		}
		try
		{
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// A reply with no body is parsed as empty text, which gives null.
			return parse(entity == null ? "" : EntityUtils.toString(entity, "UTF-8"), responseType);
		}
		catch (Exception e)
		{
			Norratia.Logger.error("Web API request " + request.getMethod() + " " + request.getURI() + " failed: " + e);
			return null;
		}
	}

	/**
	 * Parses a reply body. An empty or non-JSON body gives null; a body without a status gives a
	 * model whose status is null, which the callers take as an error.
	 */
	public static <T> GenericResponseModel<T> parse(String body, Type responseType)
	{
		try
		{
			// This builds GenericResponseModel<responseType>, so the response field parses into
			// that class. Object.class leaves it as generic Gson values.
			Type type = TypeToken.getParameterized(GenericResponseModel.class, responseType).getType();
			return new Gson().fromJson(body, type);
		}
		catch (JsonParseException e)
		{
			Norratia.Logger.error("Unreadable web API reply: " + e.getMessage());
			return null;
		}
	}
}
