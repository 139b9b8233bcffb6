package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * A page of videos with a total and the next page's key.
 */
public class VideoFeedModel {

	public String next_page;

	public int total;

	public List<VideoModel> video_list;
}
