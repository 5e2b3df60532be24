/*
 * Stand-in for the public Q&A server that the client talks to, for running and testing the client
 * on this machine (the real server can't be had here). It keeps users, organs, topic types, topics
 * and replies in memory, seeded at start, and computes each XML answer from that state, on the
 * paths that res/values/strings.xml names. Run it alone with: java stubs/server/StubServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

public class StubServer {
	/** The port that serverurl in res/values/strings.xml names. */
	public static final int PORT = 18089;

	static class User {
		String oeid, username, password, screenName, name, organ;
	}

	static class Topic {
		int id;
		String title, text, asker, askerOeid, organ, type, created;
		List<Reply> replies = new ArrayList<>();
	}

	static class Reply {
		int id;
		Topic topic;
		String text, oeid, screenName, created;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> organs = new LinkedHashMap<>();
	private final Map<String, String> topicTypes = new LinkedHashMap<>();
	private final List<Topic> topics = new ArrayList<>();
	private final List<Reply> replies = new ArrayList<>();
	private final List<byte[]> pictures = new ArrayList<>();
	private final Set<String> tokens = new HashSet<>();
	/** A repeated add with the same parameters is answered as the first was, and stored once. */
	private final Map<String, String> addAnswers = new HashMap<>();
	private final HttpServer http;
	/** Each request as a server's access log keeps it: method, path and query. */
	public final List<String> accessLog = Collections.synchronizedList(new ArrayList<>());
	private int minute = 0;

	public static void main(String[] args) throws IOException {
		start(PORT);
		System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/");
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	private StubServer(int port) throws IOException {
		seed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	private void seed() {
		user("1001", "zhangsan", "123456", "张三", "张三", "");
		user("1002", "wangju", "123456", "王局长", "王明", "A01");
		organs.put("A01", "市公安局");
		organs.put("A02", "市教育局");
		organs.put("A03", "市交通局");
		topicTypes.put("T1", "咨询");
		topicTypes.put("T2", "投诉");
		topicTypes.put("T3", "建议");
		String[] titles = { "户口迁移需要哪些材料", "学校周边交通拥堵", "公交线路调整建议", "身份证补办多久",
				"夜间施工噪音扰民", "幼儿园入学咨询", "路口红绿灯时间太短", "居住证办理流程", "校车安全问题",
				"停车位不足", "出租车拒载投诉", "网上办事大厅打不开" };
		String[] organOf = { "A01", "A02", "A03" };
		for (int i = 0; i < titles.length; i++) {
			User asker = i % 4 == 3 ? null : users.get("1001");
			addTopic(titles[i], "<p>" + titles[i] + "，请问如何处理？</p>", asker, i == 3 ? "" : "李四",
					organOf[i % 3], "T" + (i % 3 + 1));
		}
		addReply(topics.get(0), "<p>请携带户口簿和身份证到派出所办理。</p>", users.get("1002"));
		addReply(topics.get(0), "<p>我上周刚办过，很快。</p>", null);
		addReply(topics.get(1), "<p>已转交交警部门。</p>", users.get("1001"));
	}

	private void user(String oeid, String username, String password, String screenName, String name, String organ) {
		User u = new User();
		u.oeid = oeid;
		u.username = username;
		u.password = password;
		u.screenName = screenName;
		u.name = name;
		u.organ = organ;
		users.put(oeid, u);
	}

	private String now() {
		// seeded and new items keep a strict order by time, a minute apart
		return LocalDateTime.of(2026, 12, 1, 9, 0).plusMinutes(minute++).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private Topic addTopic(String title, String text, User asker, String anonymousName, String organ, String type) {
		Topic t = new Topic();
		t.id = topics.size() + 1;
		t.title = title;
		t.text = text;
		t.asker = asker != null ? asker.screenName : anonymousName;
		t.askerOeid = asker != null ? asker.oeid : "";
		t.organ = organ;
		t.type = type;
		t.created = now();
		topics.add(t);
		return t;
	}

	private Reply addReply(Topic t, String text, User author) {
		Reply r = new Reply();
		r.id = replies.size() + 1;
		r.topic = t;
		r.text = text;
		r.oeid = author != null ? author.oeid : "";
		r.screenName = author != null ? author.screenName : "";
		r.created = now();
		t.replies.add(r);
		replies.add(r);
		return r;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> p = new TreeMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		if (path.startsWith("pic/")) {
			int n = Integer.parseInt(path.substring(4));
			send(ex, 200, n < pictures.size() ? pictures.get(n) : new byte[0], "image/*");
			return;
		}
		String body;
		if (path.equals("token")) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			body = el("token", token);
		} else if (!tokens.contains(p.getOrDefault("token", ""))) {
			body = el("result", "令牌无效！");
		} else if (path.equals("addreply") || path.equals("addtopic")) {
			String key = path + p;
			body = addAnswers.get(key);
			if (body == null) {
				body = el("topicid", path.equals("addreply") ? addReply(p) : addTopic(p, ex));
				addAnswers.put(key, body);
			}
		} else {
			body = answer(path, p);
			if (body == null) {
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + body + "</response>";
		send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8");
	}

	private String answer(String path, Map<String, String> p) {
		User user = users.get(p.getOrDefault("oeid", ""));
		String organ = user != null ? user.organ : "";
		switch (path) {
		case "login":
			for (User u : users.values()) {
				if (u.username.equals(p.get("username")) && u.password.equals(p.get("password"))) {
					return el("oeid", u.oeid) + el("screen_name", u.screenName) + el("name", u.name);
				}
			}
			return el("oeid", "0") + el("screen_name", "") + el("name", "");
		case "topics":
			return topicPage(p, t -> true);
		case "mytopics":
			return topicPage(p, t -> user != null && t.askerOeid.equals(user.oeid));
		case "askme/notreply":
			return topicPage(p, t -> !organ.isEmpty() && t.organ.equals(organ) && t.replies.isEmpty());
		case "askme/hasreply":
			return topicPage(p, t -> !organ.isEmpty() && t.organ.equals(organ) && !t.replies.isEmpty());
		case "search":
			String q = p.getOrDefault("q", "");
			return topicPage(p, t -> t.title.contains(q) || t.text.contains(q));
		case "myreplies": {
			List<String> items = new ArrayList<>();
			for (int i = replies.size() - 1; i >= 0; i--) {
				Reply r = replies.get(i);
				if (user != null && r.oeid.equals(user.oeid)) {
					items.add(item("comment", el("replyid", "" + r.id) + el("topicid", "" + r.topic.id)
							+ el("title", r.topic.title) + el("text", r.text) + el("created_at", r.created)
							+ el("screen_name", r.screenName)));
				}
			}
			return page(p, items);
		}
		case "topic": {
			Topic t = find(topics, p.get("topicid"));
			if (t == null) {
				return el("result", "该问政不存在！");
			}
			if (!p.containsKey("page")) {
				return item("statuse", el("title", t.title) + el("text", t.text) + el("screen_name", t.asker)
						+ el("created_at", t.created) + el("replycount", "" + t.replies.size()));
			}
			List<String> items = new ArrayList<>();
			for (Reply r : t.replies) {
				items.add(item("statuse", el("replyid", "" + r.id) + el("screen_name", r.screenName)
						+ el("created_at", r.created) + el("text", r.text)));
			}
			return page(p, items);
		}
		case "replydetail": {
			Reply r = find(replies, p.get("replyid"));
			return r == null ? el("result", "该回复不存在！") : item("statuse", el("text", r.text) + el("created_at", r.created));
		}
		case "organs":
			return codes(organs, "organcode", "organname");
		case "topictypes":
			return codes(topicTypes, "topiccode", "topicname");
		default:
			return null;
		}
	}

	private String addReply(Map<String, String> p) {
		Topic t = find(topics, p.get("topicid"));
		String comment = p.getOrDefault("comment", "");
		if (t == null || comment.isEmpty()) {
			return "0";
		}
		addReply(t, comment, users.get(p.getOrDefault("oeid", "")));
		return "" + t.id;
	}

	private String addTopic(Map<String, String> p, HttpExchange ex) {
		String title = p.getOrDefault("title", ""), content = p.getOrDefault("content", "");
		if (title.isEmpty() || content.isEmpty() || !organs.containsKey(p.get("organcode"))
				|| !topicTypes.containsKey(p.get("topictype"))) {
			return "0";
		}
		String pic = p.getOrDefault("pic", "");
		if (!pic.isEmpty()) {
			pictures.add(Base64.getDecoder().decode(pic));
			content += "<br><img src=\"http://" + ex.getRequestHeaders().getFirst("Host") + "/pic/" + (pictures.size() - 1) + "\">";
		}
		User asker = users.get(p.getOrDefault("oeid", ""));
		return "" + addTopic(title, content, asker, p.getOrDefault("name", ""), p.get("organcode"), p.get("topictype")).id;
	}

	private String topicPage(Map<String, String> p, Predicate<Topic> filter) {
		List<String> items = new ArrayList<>();
		for (int i = topics.size() - 1; i >= 0; i--) {
			Topic t = topics.get(i);
			if (filter.test(t)) {
				items.add(item("statuse", el("topicid", "" + t.id) + el("title", t.title) + el("text", t.text)
						+ el("screen_name", t.asker) + el("created_at", t.created) + el("replyid", "")));
			}
		}
		return page(p, items);
	}

	private static String page(Map<String, String> p, List<String> items) {
		int count = Integer.parseInt(p.getOrDefault("count", "10"));
		int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
		if (from < 0 || from >= items.size()) {
			return el("result", "没有找到相关数据！");
		}
		return String.join("", items.subList(from, Math.min(items.size(), from + count)));
	}

	private static String codes(Map<String, String> map, String code, String name) {
		StringBuilder sb = new StringBuilder();
		map.forEach((k, v) -> sb.append(item("statuse", el(code, k) + el(name, v))));
		return sb.toString();
	}

	private static <T> T find(List<T> list, String id) {
		try {
			int i = Integer.parseInt(id);
			return i >= 1 && i <= list.size() ? list.get(i - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String item(String name, String fields) {
		return "<" + name + ">" + fields + "</" + name + ">";
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
