package com.solreza.sunshinelife.entity;

/**
 * A message to the user, with the time it was sent.
 */
public class MessageEntity {
	/**
	 * inserttime is preformatted text, shown without parsing.
	 */
	private String title,content,inserttime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getInserttime() {
		return inserttime;
	}
}
