/*
 * Defines the integer action codes used by both directions of the app's API traffic.
 * ProtocolSendUtil writes a code into each request's JSON as "act" and tags the queued RestMessage
 * with it, and ProtocolParserUtil switches on the same code to pick the broadcast action for the
 * reply.
 */
package com.braviria.dy.protocol;

/**
 * Values must stay unique, because the parser's switch matches each code to exactly one case.
 */
public class Protocol {
	/**
	 * 登入
	 */
	public static final int ACT_LOGIN = 1;
	/**
	 * QQ登入
	 */
	public static final int ACT_SET_QQ_LOGIN = 2;
	
	/**
	 * 文章详细
	 */
	public static final int ACT_ARTICLE_DETAIL = 10;
	/**
	 * 文章列表
	 */
	public static final int ACT_ARTICLE_LIST = 11;
	/**
	 * 轮播列表
	 */
	public static final int ACT_BANNER_LIST = 12;
	/**
	 * 评论列表
	 */
	public static final int ACT_COMMENT_LIST = 13;
	/**
	 * 发布评论
	 */
	public static final int ACT_COMMENT = 14;
	/**
	 * 阅读量增加
	 */
	public static final int ACT_ARTICLE_READNUM_PLUS = 15;
	/**
	 * 发现列表
	 */
	public static final int ACT_FIND_LIST = 16;
	
	/**
	 * 话题列表
	 */
	public static final int ACT_TOPIC_LIST = 17;	
	/**
	 * 回复列表
	 */
	public static final int ACT_REPLY_LIST = 18;
	/**
	 * 发表话题
	 */
	public static final int ACT_TOPIC = 19;
	/**
	 * 回复话题
	 */
	public static final int ACT_REPLY = 20;
	
	/**
	 * 用户签到
	 */
	public static final int ACT_CHECKIN = 21;
	
	/**
	 * 专题列表
	 */
	public static final int ACT_ZHUANTI_LIST = 22;
	
	/**
	 * 专题详细
	 */
	public static final int ACT_ZHUANTI_DETAIL = 23;
	
	/**
	 * 用户数据
	 */
	public static final int ACT_USERINFO = 24;
}
