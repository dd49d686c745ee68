/*
 * Serializable reply record whose topicId links it to a topic; its other fields mirror a
 * comment's.
 */
package com.braviria.dy.data.entity;

import java.io.Serializable;

public class ReplyEntity implements Serializable{
	
	private static final long serialVersionUID = -4358954087392668874L;
	
	public int id;
	public int topicId;
	public String userId;
	public String head;
	public String name;
	public long time;
	public String content;
	
}
