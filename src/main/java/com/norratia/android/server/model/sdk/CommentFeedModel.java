package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * A page of comments with a total and the next page's key.
 */
public class CommentFeedModel {

	public String next_page;

	public int total;

	public List<CommentModel> comment_list;
}
