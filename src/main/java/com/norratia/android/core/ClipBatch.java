package com.norratia.android.core;

import com.norratia.android.server.model.sdk.VideoMetadataModel;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording: its clips clip0.mp4, clip1.mp4, ... in its directory, merged into video.mp4,
 * with an optional voice track voice.mp4, and its upload state.
 */
public class ClipBatch
{
	public String localId;
	/** The id the upload notices carry; the local id. */
	public String videoId;
	public String directoryPath;
	public int clipCount;
	/** Length in microseconds. */
	public double duration;
	public boolean ready;
	public boolean successfullyUploaded;
	public String title;
	public String serverId;
	public String videoHash;
	public boolean tampered;
	public List<VideoMetadataModel> metadata = new ArrayList<VideoMetadataModel>();

	public ClipBatch(String localId, String directoryPath)
	{
		this.localId = localId;
		this.videoId = localId;
		this.directoryPath = directoryPath;
	}

	public void addMetadata(int type, String name, String value) throws JSONException
	{
		// The field is public and may have been set to null, so the list is recreated here.
		if (metadata == null)
			metadata = new ArrayList<VideoMetadataModel>();
		metadata.add(new VideoMetadataModel(type, name, value));
	}

	/**
	 * Paths join with "/", so directoryPath should have no trailing slash. For example, index 2
	 * gives directoryPath + "/clip2.mp4".
	 */
	public String getClipPath(int index)
	{
		return directoryPath + "/clip" + index + ".mp4";
	}

	public String getMergedPath()
	{
		return directoryPath + "/video.mp4";
	}

	public File getMergedFile()
	{
		return new File(getMergedPath());
	}

	/**
	 * The video to play is the merged file, not a clip.
	 */
	public String getVideoUri()
	{
		return getMergedPath();
	}

	public String getVoiceUri()
	{
		return directoryPath + "/voice.mp4";
	}

	/**
	 * This checks the disk on every call, so the result follows the file being written or deleted.
	 */
	public boolean hasVoiceTrack()
	{
		return new File(getVoiceUri()).exists();
	}
}
