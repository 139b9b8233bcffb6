package com.norratia.android;

import android.app.IntentService;
import android.content.Intent;

import com.a.a.KC_c;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UploadIntentModel;
import com.norratia.android.server.model.sdk.VideoModel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * Uploads one recorded video, as UploadBuilder describes it in the "serialized" extra: reserves
 * it, uploads its video and voice files, marks it uploaded with its shares, and tells
 * UploadNotifier's listeners each step. A reshare of an uploaded video only sends the shares.
 */
public class UploadService extends IntentService
{
	public UploadService()
	{
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		UploadIntentModel upload = new KC_c().a(intent.getStringExtra("serialized"), UploadIntentModel.class);
		String localId = upload.local_id;
		// A reshare needs a server id; without one, the video is reserved and uploaded again like
		// a new one.
		boolean reshare = upload.is_reshare && upload.server_id != null;
		// Listeners get 1 for a reshare and 0 for a first upload.
		UploadNotifier.uploadStarted(localId, reshare ? 1 : 0);
		String serverId = upload.server_id;
		// This stays false on every early return or exception, so uploaderDone reports success
		// only after videoUploaded replied OK.
		boolean success = false;
		try
		{
			if (!reshare)
			{
				GenericResponseModel<VideoModel> reserved = DeviceConfigStore.reserveVideo(null, upload.metadata, null,
					SdkSettings.getDefaultTitle(), upload.user_title);
				// An OK reply without a video gives no id to upload to.
				if (!ok(reserved) || reserved.response == null)
					return;
				serverId = reserved.response.video_id;
				UploadNotifier.receivedVideoId(localId, serverId);

				File video = new File(upload.video_directory, "video.mp4");
				File voice = new File(upload.video_directory, "voice.mp4");
				// A null voice_enabled counts as off, and a missing voice file is skipped even
				// when voice is enabled.
				boolean withVoice = Boolean.TRUE.equals(upload.voice_enabled) && voice.exists();
				// One total spans both files, so progress runs from 0 to 1 across them. For
				// example, a 30 MB video and 10 MB of voice give 0.75 after the video.
				long total = video.length() + (withVoice ? voice.length() : 0);
				UploadNotifier.videoUploadStarted(localId);
				if (!ok(DeviceConfigStore.uploadFile(serverId, "video", new ProgressEntity(video, localId, 0, total))))
					return;
				UploadNotifier.videoUploadFinished(localId);
				if (withVoice)
				{
					UploadNotifier.voiceUploadStarted(localId);
					// The voice share starts after the video's bytes.
					if (!ok(DeviceConfigStore.uploadFile(serverId, "voice", new ProgressEntity(voice, localId, video.length(), total))))
						return;
					UploadNotifier.voiceUploadFinished(localId);
				}
				// This is sent once the files are up, before the video is marked uploaded.
				UploadNotifier.uploadFinished(localId);
			}
			if (!ok(DeviceConfigStore.videoUploaded(serverId, true, upload.shares)))
				return;
			success = true;
			if (upload.shares != null && !upload.shares.isEmpty())
				UploadNotifier.shareTo(upload.shares, localId, serverId);
		}
		finally
		{
			// This runs on every return and on exceptions, so listeners always hear the end.
			UploadNotifier.uploaderDone(localId, success);
		}
	}

	/**
	 * A null reply, or any status other than OK, is logged and counts as a failure.
	 */
	private static boolean ok(GenericResponseModel<?> reply)
	{
		if (reply != null && StatusModel.ERROR_CODE_OK.equals(reply.status))
			return true;
		Norratia.Logger.error("UploadService", "Upload step failed: " + (reply == null || reply.status == null ? "no reply" : reply.status.status_reason));
		return false;
	}

	/** A file body that reports the share of all upload bytes sent so far. */
	static final class ProgressEntity extends FileEntity
	{
		private final String localId;
		private final long before;
		private final long total;

		ProgressEntity(File file, String localId, long before, long total)
		{
			super(file, "video/mp4");
			this.localId = localId;
			this.before = before;
			this.total = total;
		}

		/**
		 * Progress is reported once, after the whole file is written. An empty total reports 1
		 * instead of dividing by zero.
		 */
		@Override
		public void writeTo(OutputStream out) throws IOException
		{
			super.writeTo(out);
			UploadNotifier.uploadProgressed(localId, total > 0 ? (float) (before + file.length()) / total : 1f);
		}
	}
}
