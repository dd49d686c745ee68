/*
 * Serializable topic record with public fields, including author details and reply and read
 * counters, which start at 0 until assigned.
 */
package com.braviria.dy.data.entity;

import java.io.Serializable;

public class TopicEntity implements Serializable{
	private static final long serialVersionUID = -4542026507393228443L;
	
	public int id;
	public String userId;
	public String head;
	public String name;
	public String title;
	public String content;
	public long time;
	public int type;
	public int replyNum;
	public int readNum;
}
