/*
 * Builds and queues the app's API requests. Each public method packs its arguments into a JSON
 * object whose "act" field is a Protocol code. send then URL-encodes that JSON onto HOST and
 * queues a GET on RestClient, tagged with the same code that ProtocolParserUtil.parser switches
 * on. Only getArticleDetail skips the JSON and fetches a page URL directly. Calls only enqueue
 * work; a failure while building the JSON is printed and that request is dropped.
 */
package com.braviria.dy.protocol;

import com.braviria.dy.common.Util;
import com.braviria.dy.communication.RestClient;
import com.braviria.dy.communication.RestMessage;
import com.braviria.dy.core.SliverFox;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送协议工具类
 *
 */
public class ProtocolSendUtil {
	/**
	 * The API address; the system property dy.api.host points the app at another server.
	 */
	private static final String HOST = System.getProperty("dy.api.host", "http://api.example/public?data=");
	/**
	 * Created eagerly as a singleton. HOST is read once when the class loads, so changing
	 * dy.api.host after that has no effect.
	 */
	private static final ProtocolSendUtil mInstance = new ProtocolSendUtil();

	public static ProtocolSendUtil getInstance() {
		return mInstance;
	}

	/**
	 * 登入
	 * @param userId
	 */
	public void login(String userId){
		try {
			Util.debug("ACT_LOGIN userId = " + userId);
			// An empty id sends nothing, and a null id throws inside the try and is only printed.
			// The id that goes out comes from the stored settings, not from this parameter, which
			// only gates the send and is logged.
			if(!userId.isEmpty()){
				JSONObject json = new JSONObject();
				json.put("act", Protocol.ACT_LOGIN);
				json.put("userid", SliverFox.getInstance().getSetting().getUserId());
				send(Protocol.ACT_LOGIN, json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * QQLogin
	 * @param openId
	 * @param nickname
	 * @param head
	 * @param sex
	 * @param city
	 */
	public void setQQLogin(String openId,String nickname,String head,String sex,String city){
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_SET_QQ_LOGIN);
			json.put("userid", openId);
			// This method catches every Exception, so a failure while reading the phone number or
			// IMEI drops the whole request.
			json.put("phone", Util.getPhoneNumber(SliverFox.getInstance().getContext()));
			json.put("imei", Util.getIMEI(SliverFox.getInstance().getContext()));
			json.put("nickname", nickname);
			json.put("head", head);
			json.put("sex", sex);
			json.put("city", city);
			send(Protocol.ACT_SET_QQ_LOGIN, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取文章列表
	 * 
	 * @param type
	 * @param pageNum
	 */
	public void getArticleList( int type,int pageNum) {
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_ARTICLE_LIST);
			json.put("type", type);
			// Key spelling differs between requests: article and comment lists use "pageNum",
			// while topic and reply lists use "pagenum". Keep each one as it is.
			json.put("pageNum", pageNum);
			send(Protocol.ACT_ARTICLE_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取评论列表
	 * @param aid
	 * @param pageNum
	 */
	public void getCommentList(int aid,int pageNum) {
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_COMMENT_LIST);
			json.put("articleId", aid);
			json.put("pageNum", pageNum);
			send(Protocol.ACT_COMMENT_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取滚动信息
	 */
	public void getBannerList() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_BANNER_LIST);
			// Requests with no parameters, like this one, send a JSON object that holds only
			// "act".
			send(Protocol.ACT_BANNER_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 发表评论
	 * @param aid
	 * @param uid
	 * @param content
	 */
	public void sendComment(int aid,String uid,String content) {
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_COMMENT);
			json.put("articleId", aid);
			json.put("userid", uid);
			// Android's JSONObject.put removes the key when the value is null, so a null uid or
			// content is left out rather than sent as null.
			json.put("content", content);
			send(Protocol.ACT_COMMENT, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 阅读量+1
	 * @param type
	 * @param id
	 */
	public void setReadnumPlus(int type,int id) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_ARTICLE_READNUM_PLUS);
			json.put("type", type);
			json.put("id", id);
			// ProtocolParserUtil has no case for this code, so any reply arrives as a broadcast
			// with no action.
			send(Protocol.ACT_ARTICLE_READNUM_PLUS, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取发现列表
	 */
	public void getFindList() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_FIND_LIST);
			send(Protocol.ACT_FIND_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取专题列表
	 */
	public void getZhuantiList() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_ZHUANTI_LIST);
			send(Protocol.ACT_ZHUANTI_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 话题列表
	 * @param type
	 * @param page
	 */
	public void getTopicList(int type,int page) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_TOPIC_LIST);
			json.put("type", type);
			json.put("pagenum", page);
			send(Protocol.ACT_TOPIC_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发表话题
	 * @param type
	 * @param uid
	 * @param title
	 * @param content
	 */
	public void topicNew(int type,String uid,String title,String content) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_TOPIC);
			json.put("type", type);
			json.put("userid", uid);
			json.put("title", title);
			json.put("content", content);
			send(Protocol.ACT_TOPIC, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 话题评论列表
	 * @param id
	 * @param pageNum
	 */
	public void getReplyList(int id,int pageNum) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_REPLY_LIST);
			json.put("topicid", id);
			json.put("pagenum", pageNum);
			send(Protocol.ACT_REPLY_LIST, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发表话题评论
	 * @param id
	 * @param uid
	 * @param content
	 */
	public void sendReply(int id,String uid,String content) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_REPLY);
			json.put("topicid", id);
			json.put("userid", uid);
			json.put("content", content);
			send(Protocol.ACT_REPLY, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户签到
	 * @param uid
	 */
	public void checkin(String uid) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_CHECKIN);
			json.put("userid", uid);
			send(Protocol.ACT_CHECKIN, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户基本信息
	 * @param uid
	 */
	public void getUserInfo(String uid) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_USERINFO);
			json.put("userid", uid);
			send(Protocol.ACT_USERINFO, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取专题详细
	 * @param id
	 */
	public void getZhuantiDetail(int id) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("act", Protocol.ACT_ZHUANTI_DETAIL);
			// The id is sent under the "type" key, not "id".
			json.put("type", id);
			send(Protocol.ACT_ZHUANTI_DETAIL, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取详细
	 * 
	 * @param url
	 */
	public void getArticleDetail(String url) {
		// The url is fetched as given, without HOST or encoding. ProtocolParserUtil passes the
		// reply through HtmlParser.parserArticleDetail.
		RestMessage msg = new RestMessage(Protocol.ACT_ARTICLE_DETAIL, url);
		RestClient.addTask(RestClient.GET, msg);
	}
	
	/**
	 * 发送协议
	 * 
	 * @param action
	 * @param data
	 */
	private void send(int action, String data) {
		
		// The one-argument URLEncoder.encode uses the platform default charset. Example:
		// {"act":12} becomes %7B%22act%22%3A12%7D, so the request URL is HOST followed by that
		// text.
		String content = HOST + URLEncoder.encode(data);
		RestMessage msg = new RestMessage(action, content);
		// The request is queued as a GET, so the whole JSON travels in the query string.
		RestClient.addTask(RestClient.GET, msg);
	}
}
