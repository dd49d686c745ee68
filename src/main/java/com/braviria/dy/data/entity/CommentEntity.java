/*
 * Serializable comment record with public fields for the author's id and name, the content and a
 * long time value.
 */
package com.braviria.dy.data.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable{
	
	private static final long serialVersionUID = 332339616781508217L;
	
	public int id;
	public String userId;
	public String head;
	public String name;
	public String content;
	public long time;
}
