package com.norratia.android.server.model.sdk;

/**
 * Body of an add-comment call, holding only the comment text.
 */
public class AddCommentRequestEntityModel {

	public String comment;

	public AddCommentRequestEntityModel(String comment) {
		this.comment = comment;
	}
}
