package com.norratia.android.ui.account;

import static org.junit.Assert.*;

import com.norratia.android.Norratia;
import com.norratia.android.SessionConfig;
import com.norratia.android.UploadService;
import com.norratia.android.core.ClipBatch;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.*;
import com.norratia.android.upload.UploadBuilder;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recorder.ClipRecorder;
import webapi.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void recordAndUpload() throws Exception {
		WebApiServer server = new WebApiServer(0, Collections.singletonMap("devkey", "devsecret"));
		System.setProperty(DeviceConfigStore.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
		SessionConfig.init(RuntimeEnvironment.getApplication());
		Norratia.initKeyAndSecret("devkey", "devsecret", "Fleetcraft");
		Norratia.setRecorder(new ClipRecorder());
		Norratia.startRecording();
		Norratia.pauseRecording();
		Norratia.resumeRecording();
		Norratia.stopRecording();
		ClipBatch clip = Norratia.getVideoToShare();
		System.out.println("clip " + clip.localId + " " + clip.clipCount + " " + clip.duration + " " + clip.ready + " " + clip.getMergedFile().length());
		GenericResponseModel<CreateProfileModel> made = DeviceConfigStore.createProfile("annplayer", "secret1", "ann@example.org");
		System.out.println(new com.a.a.KC_c().a(made));
		Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", made.response.auth_token).commit();
		ShareModel email = new ShareModel(); email.source = ShareModel.Source.EMAIL; email.title = "My battle";
		android.content.Intent intent = new UploadBuilder().addShare(email).setUserTitle("My battle").setVideoDirectory(clip.directoryPath).setLocalId(clip.localId).setVoiceEnabled(false).buildIntent();
		com.norratia.android.UploadNotifier.register(new com.norratia.android.UploadListener() {
			public void uploadStarted(String v, int t) { System.out.println("started " + v + " " + t); }
			public void videoUploadStarted(String v) { System.out.println("vstart"); }
			public void videoUploadFinished(String v) { System.out.println("vfin"); }
			public void voiceUploadStarted(String v) {}
			public void voiceUploadFinished(String v) {}
			public void uploadProgressed(String v, float p) { System.out.println("progress " + p); }
			public void uploadFinished(String v) { System.out.println("fin"); }
			public void receivedVideoId(String v, String s) { System.out.println("id " + s); }
			public void shareTo(java.util.List<ShareModel> m, String v, String d) { System.out.println("shareTo " + m.size() + " " + d); }
			public void uploaderDone(String v, boolean ok) { System.out.println("done " + ok); }
		});
		System.out.println("direct " + new com.a.a.KC_c().a(DeviceConfigStore.uploadFile("v1", "video", new org.apache.http.entity.FileEntity(clip.getMergedFile(), "video/mp4"))));
		UploadService service = Robolectric.buildIntentService(UploadService.class, intent).create().get();
		java.lang.reflect.Method m = UploadService.class.getDeclaredMethod("onHandleIntent", android.content.Intent.class);
		m.setAccessible(true);
		m.invoke(service, intent);
		System.out.println(new com.a.a.KC_c().a(DeviceConfigStore.getAccountVideos(com.norratia.android.server.feed.FeedType.RECENT, null)));
		server.stop();
	}
}
