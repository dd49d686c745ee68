/*
 * Serializable article summary with public mutable fields and a fixed serialVersionUID.
 */
package com.braviria.dy.data.entity;

import java.io.Serializable;

public class ArticleEntity implements Serializable {
	
	private static final long serialVersionUID = 4862598642132718583L;
	
	public int id;
	public String content;
	public String title;
	public long time;
	public String typeName;
	public int type;
	public String via;
	public String img;
	public int readNum;
}
