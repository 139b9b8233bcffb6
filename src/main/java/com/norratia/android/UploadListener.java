package com.norratia.android;

import com.norratia.android.server.model.sdk.ShareModel;

import java.util.List;

/** What UploadService tells about one upload; the ids are the clip's local id. */
public interface UploadListener
{
	/** type 0: a new upload, 1: a reshare of an uploaded video. */
	void uploadStarted(String videoId, int type);
	void videoUploadStarted(String videoId);
	void videoUploadFinished(String videoId);
	void voiceUploadStarted(String videoId);
	void voiceUploadFinished(String videoId);
	void uploadProgressed(String videoId, float progress);
	void uploadFinished(String videoId);
	void receivedVideoId(String videoId, String serverId);
	void shareTo(List<ShareModel> shares, String videoId, String serverId);
	void uploaderDone(String videoId, boolean success);
}
