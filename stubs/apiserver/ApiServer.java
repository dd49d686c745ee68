// Stand-in for the app's backend, which can't be had here: a small working replacement of the API
// that ProtocolSendUtil calls (GET /public?data=<url-encoded JSON with "act">) and of the article
// pages that act 10 fetches (GET /article/<id>). It runs on 127.0.0.1, loads its state from a JSON
// data file (stubs/apiserver/data.json by default) and keeps every change in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ApiServer {

	static class Article {
		int id;
		int type;
		String typeName;
		String title;
		String via;
		String img;
		long time;
		int readNum;
		String body;
	}

	static class Banner {
		int type;
		String title;
		String img;
		String content;
		int article;
	}

	static class User {
		String userid;
		String openid;
		String nickname;
		String head;
		String sex;
		String city;
		int jifen;
		long xhw_time;
		String reg_time;
		String checkin_day;
	}

	static class Post {
		int id;
		int articleId;
		int topicId;
		int type;
		String userId;
		String title;
		String content;
		long time;
		int replyNum;
		int readNum;
	}

	static class Data {
		List<Article> articles = new ArrayList<>();
		List<Banner> banners = new ArrayList<>();
		List<Integer> zhuanti = new ArrayList<>();
		List<User> users = new ArrayList<>();
		List<Post> comments = new ArrayList<>();
		List<Post> topics = new ArrayList<>();
		List<Post> replies = new ArrayList<>();
	}

	private static final int ARTICLE_PAGE = 36;
	private static final int PAGE = 10;
	private static final int LEVEL_POINTS = 100;
	private static final int CHECKIN_POINTS = 10;
	private static final Comparator<Post> OLDEST_FIRST = Comparator.comparingLong((Post p) -> p.time)
			.thenComparingInt(p -> p.id);

	private final Gson gson = new Gson();
	private final Data data;
	private final HttpServer server;
	private int nextId = 1000;

	private ApiServer(int port, String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = gson.fromJson(reader, Data.class);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/public", this::handleApi);
		server.createContext("/article/", this::handlePage);
		server.start();
	}

	/** Starts a server on the port (0: any free one) with the data file's state. */
	public static ApiServer start(int port, String dataFile) throws IOException {
		return new ApiServer(port, dataFile);
	}

	/** The address the app's dy.api.host property takes. */
	public String apiHost() {
		return base() + "/public?data=";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer api = start(port, args.length > 1 ? args[1] : "stubs/apiserver/data.json");
		System.out.println("API replacement at " + api.apiHost());
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handleApi(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		JsonObject answer;
		try {
			String json = URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8");
			answer = answer(JsonParser.parseString(json).getAsJsonObject());
		} catch (RuntimeException e) {
			answer = error("请求无效");
		}
		send(ex, 200, "application/json", answer.toString());
	}

	private synchronized void handlePage(HttpExchange ex) throws IOException {
		Article a = null;
		try {
			a = article(Integer.parseInt(ex.getRequestURI().getPath().substring("/article/".length())));
		} catch (NumberFormatException e) {
			// answered as not found below
		}
		if (a == null) {
			send(ex, 404, "text/html", "<html><body>not found</body></html>");
			return;
		}
		send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>"
				+ a.title + "</h1><div class=\"txtcont\">" + a.body + "</div></body></html>");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Answers one request of the protocol. */
	public synchronized JsonObject answer(JsonObject req) {
		switch (req.get("act").getAsInt()) {
		case 1:
			return login(user(str(req, "userid")));
		case 2:
			return qqLogin(req);
		case 11:
			return articleList(req);
		case 12:
			return bannerList();
		case 13:
			return commentList(req);
		case 14:
			return comment(req);
		case 15:
			return readNumPlus(req);
		case 17:
			return topicList(req);
		case 18:
			return replyList(req);
		case 19:
			return topic(req);
		case 20:
			return reply(req);
		case 21:
			return checkin(req);
		case 22:
			return zhuantiList();
		case 23:
			return articles(ofType(req.get("type").getAsInt()));
		case 24:
			return userInfo(req);
		default:
			return error("未知的请求");
		}
	}

	private JsonObject login(User u) {
		if (u == null) {
			return error("用户不存在");
		}
		JsonObject o = ok();
		o.addProperty("userid", u.userid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("head", u.head);
		o.addProperty("xhw_time", u.xhw_time);
		addLevel(o, u);
		return o;
	}

	private JsonObject qqLogin(JsonObject req) {
		String openid = str(req, "userid");
		if (openid.isEmpty()) {
			return error("无效的QQ账号");
		}
		User u = null;
		for (User each : data.users) {
			if (openid.equals(each.openid)) {
				u = each;
			}
		}
		if (u == null) {
			u = new User();
			u.userid = String.valueOf(++nextId);
			u.openid = openid;
			u.reg_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			data.users.add(u);
		}
		u.nickname = str(req, "nickname");
		u.head = str(req, "head");
		u.sex = str(req, "sex");
		u.city = str(req, "city");
		return login(u);
	}

	private JsonObject articleList(JsonObject req) {
		List<Article> all = ofType(req.get("type").getAsInt());
		int page = req.get("pageNum").getAsInt();
		JsonObject o = articles(page(all, page, ARTICLE_PAGE));
		o.addProperty("pageNum", page);
		o.addProperty("pageTotal", (all.size() + ARTICLE_PAGE - 1) / ARTICLE_PAGE);
		return o;
	}

	private JsonObject bannerList() {
		JsonArray list = new JsonArray();
		for (Banner b : data.banners) {
			Article a = article(b.article);
			if (a != null) {
				list.add(entity(a));
			} else {
				JsonObject o = gson.toJsonTree(b).getAsJsonObject();
				o.remove("article");
				if (b.content != null && b.content.startsWith("/")) {
					o.addProperty("content", base() + b.content);
				}
				list.add(o);
			}
		}
		JsonObject o = ok();
		o.add("articles", list);
		return o;
	}

	private JsonObject zhuantiList() {
		List<Article> newest = new ArrayList<>();
		for (int type : data.zhuanti) {
			List<Article> of = ofType(type);
			if (!of.isEmpty()) {
				newest.add(of.get(0));
			}
		}
		return articles(newest);
	}

	private JsonObject readNumPlus(JsonObject req) {
		Article a = article(req.get("id").getAsInt());
		if (a == null) {
			return error("文章不存在");
		}
		a.readNum++;
		return ok();
	}

	private JsonObject commentList(JsonObject req) {
		int articleId = req.get("articleId").getAsInt();
		if (article(articleId) == null) {
			return error("文章不存在");
		}
		List<Post> of = new ArrayList<>();
		for (Post c : data.comments) {
			if (c.articleId == articleId) {
				of.add(c);
			}
		}
		of.sort(OLDEST_FIRST.reversed());
		int page = req.get("pageNum").getAsInt();
		JsonObject o = paged(page, of.size());
		o.add("comments", posts(page(of, page, PAGE), "id", "userId", "content", "time"));
		return o;
	}

	private JsonObject comment(JsonObject req) {
		int articleId = req.get("articleId").getAsInt();
		if (article(articleId) == null) {
			return error("文章不存在");
		}
		Post c = newPost(req);
		if (c == null) {
			return error("用户不存在");
		}
		c.articleId = articleId;
		data.comments.add(c);
		return ok();
	}

	private JsonObject topicList(JsonObject req) {
		int type = req.get("type").getAsInt();
		List<Post> of = new ArrayList<>();
		for (Post t : data.topics) {
			if (t.type == type) {
				of.add(t);
			}
		}
		of.sort(OLDEST_FIRST.reversed());
		int page = req.get("pagenum").getAsInt();
		JsonObject o = paged(page, of.size());
		o.add("topics", posts(page(of, page, PAGE), "id", "userId", "title", "content", "time", "type",
				"replyNum", "readNum"));
		return o;
	}

	private JsonObject topic(JsonObject req) {
		Post t = newPost(req);
		if (t == null) {
			return error("用户不存在");
		}
		t.type = req.get("type").getAsInt();
		t.title = str(req, "title");
		data.topics.add(t);
		return ok();
	}

	private JsonObject replyList(JsonObject req) {
		Post topic = topic(req.get("topicid").getAsInt());
		if (topic == null) {
			return error("话题不存在");
		}
		List<Post> of = new ArrayList<>();
		for (Post r : data.replies) {
			if (r.topicId == topic.id) {
				of.add(r);
			}
		}
		of.sort(OLDEST_FIRST);
		int page = req.get("pagenum").getAsInt();
		JsonObject o = paged(page, of.size());
		o.add("replys", posts(page(of, page, PAGE), "id", "topicId", "userId", "content", "time"));
		return o;
	}

	private JsonObject reply(JsonObject req) {
		Post topic = topic(req.get("topicid").getAsInt());
		if (topic == null) {
			return error("话题不存在");
		}
		Post r = newPost(req);
		if (r == null) {
			return error("用户不存在");
		}
		r.topicId = topic.id;
		data.replies.add(r);
		topic.replyNum++;
		return ok();
	}

	private JsonObject checkin(JsonObject req) {
		User u = user(str(req, "userid"));
		if (u == null) {
			return error("用户不存在");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(u.checkin_day)) {
			return error("今天已经签到过了");
		}
		u.checkin_day = today;
		u.jifen += CHECKIN_POINTS;
		JsonObject o = ok();
		addLevel(o, u);
		return o;
	}

	private JsonObject userInfo(JsonObject req) {
		User u = user(str(req, "userid"));
		if (u == null) {
			return error("用户不存在");
		}
		JsonObject o = ok();
		o.addProperty("nickname", u.nickname);
		o.addProperty("sex", u.sex);
		o.addProperty("city", u.city);
		o.addProperty("reg_time", u.reg_time);
		o.addProperty("head", u.head);
		addLevel(o, u);
		return o;
	}

	/** Level n runs from (n-1)*100 points up to n*100, the points the next level needs. */
	private static void addLevel(JsonObject o, User u) {
		int level = u.jifen / LEVEL_POINTS + 1;
		o.addProperty("lev_tip", "Lv" + level);
		o.addProperty("jifen", u.jifen);
		o.addProperty("jifen_total", level * LEVEL_POINTS);
	}

	/** A comment, topic or reply by the request's user, or null when the user is unknown. */
	private Post newPost(JsonObject req) {
		User u = user(str(req, "userid"));
		if (u == null) {
			return null;
		}
		Post p = new Post();
		p.id = ++nextId;
		p.userId = u.userid;
		p.content = str(req, "content");
		p.time = System.currentTimeMillis() / 1000;
		return p;
	}

	/** The posts with the named fields, and the author's head and name. */
	private JsonArray posts(List<Post> list, String... fields) {
		JsonArray array = new JsonArray();
		for (Post p : list) {
			JsonObject all = gson.toJsonTree(p).getAsJsonObject();
			JsonObject o = new JsonObject();
			for (String f : fields) {
				o.add(f, all.get(f));
			}
			User u = user(p.userId);
			o.addProperty("head", u == null ? "" : u.head);
			o.addProperty("name", u == null ? "" : u.nickname);
			array.add(o);
		}
		return array;
	}

	private JsonObject articles(List<Article> list) {
		JsonArray array = new JsonArray();
		for (Article a : list) {
			array.add(entity(a));
		}
		JsonObject o = ok();
		o.add("articles", array);
		return o;
	}

	/** An article as the app reads it: its content is the url of its page here. */
	private JsonObject entity(Article a) {
		JsonObject o = gson.toJsonTree(a).getAsJsonObject();
		o.remove("body");
		o.addProperty("content", base() + "/article/" + a.id);
		return o;
	}

	/** The articles of one type, newest first. */
	private List<Article> ofType(int type) {
		List<Article> of = new ArrayList<>();
		for (Article a : data.articles) {
			if (a.type == type) {
				of.add(a);
			}
		}
		of.sort(Comparator.comparingLong((Article a) -> a.time).thenComparingInt(a -> a.id).reversed());
		return of;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + size, all.size()));
	}

	private static JsonObject paged(int page, int total) {
		JsonObject o = ok();
		o.addProperty("pageNum", page);
		o.addProperty("pageTotal", (total + PAGE - 1) / PAGE);
		return o;
	}

	private Article article(int id) {
		for (Article a : data.articles) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	private Post topic(int id) {
		for (Post t : data.topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private User user(String userid) {
		for (User u : data.users) {
			if (u.userid.equals(userid)) {
				return u;
			}
		}
		return null;
	}

	private static String str(JsonObject req, String name) {
		JsonElement e = req.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("res", 100);
		return o;
	}

	private static JsonObject error(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("res", 101);
		o.addProperty("msg", msg);
		return o;
	}
}
