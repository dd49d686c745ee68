/*
 * Serializable holder for one article's detail with public fields. The five-argument constructor
 * fills image URL, title, info, time and href, leaving imgName and content null until set
 * directly.
 */
package com.braviria.dy.data.entity;

import java.io.Serializable;

public class ArticleDetailEntity implements Serializable{

	private static final long serialVersionUID = -1654098872807893502L;
	
	public String imgName;
	public String imgUrl;
	public String title;
	public String info;
	public String time;
	public String href;
	public String content;

	public ArticleDetailEntity() {

	}

	public ArticleDetailEntity(String imgUrl, String title, String info,
			String time, String href) {
		super();
		this.imgUrl = imgUrl;
		this.title = title;
		this.info = info;
		this.time = time;
		this.href = href;
	}
}
