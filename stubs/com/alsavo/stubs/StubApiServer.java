/**
 * Stand-in for the seekhelp API server (not the real server): an in-memory server on the JDK's com.sun.net.httpserver, for tests and the app's start.
 */
package com.alsavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubApiServer {
	public static class Picture {
		public int id;
		public String url;
		public int width, height;
		public byte[] bytes;
	}

	public static class Member {
		public String id, name, token;
		public Picture avatar, background;
		public boolean postDel;
	}

	public static class Post {
		public String id, sortId, section, location, createTime, content;
		public Member author;
		public List<Picture> images = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
		public List<Member> praisers = new ArrayList<>();
		int seq;
	}

	public static class Comment {
		public String id, createTime, text;
		public Member author;
		public Post post;
		public Comment parent;
		public List<Comment> replies = new ArrayList<>();
		public List<Member> praisers = new ArrayList<>();
		int seq;
		boolean unread;
	}

	static class Joint {
		Member m;
		Post p;
		Comment c;
		int seq;
	}

	static class E extends RuntimeException {
		final int c;

		E(int c, String m) {
			super(m);
			this.c = c;
		}
	}

	private final Map<String, Picture> images = new HashMap<>();
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, Post> posts = new LinkedHashMap<>();
	private final Map<String, Comment> comments = new HashMap<>();
	private final List<Joint> joints = new ArrayList<>();
	private int seq, pics, mems, postN, commN;
	private HttpServer server;
	private String host;

	public StubApiServer() {
	}

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Picture addPicture(String fileName, byte[] bytes, int width, int height) {
		Picture p = new Picture();
		p.id = ++pics;
		int i = fileName.lastIndexOf('.');
		String n = p.id + (i < 0 ? ".png" : fileName.substring(i));
		p.url = host + "img/" + n;
		p.bytes = bytes;
		p.width = width;
		p.height = height;
		images.put(n, p);
		return p;
	}

	public synchronized Member addMember(String name, boolean mayDeleteAnyPost) {
		Member m = new Member();
		m.id = "" + ++mems;
		m.name = name;
		m.token = UUID.randomUUID().toString();
		m.postDel = mayDeleteAnyPost;
		members.put(m.id, m);
		return m;
	}

	public synchronized void setAvatar(Member m, Picture p) {
		m.avatar = p;
	}

	public synchronized Post addPost(Member author, String section, String location, String createTime, Object... parts) {
		Post p = new Post();
		p.id = "" + ++postN;
		p.seq = ++seq;
		p.sortId = "1";
		p.author = author;
		p.section = section;
		p.location = location;
		p.createTime = createTime;
		StringBuilder b = new StringBuilder();
		for (Object o : parts) {
			if (o instanceof Picture) {
				p.images.add((Picture) o);
				b.append("<img m2o_mark=\"\" src=\"").append(((Picture) o).url).append("\">");
			} else b.append(o);
		}
		p.content = b.toString();
		posts.put(p.id, p);
		return p;
	}

	public Comment comment(Member author, Post post, String text, String createTime) {
		return add(author, post, null, text, createTime);
	}

	public Comment reply(Member author, Comment parent, String text, String createTime) {
		return add(author, parent.post, parent, text, createTime);
	}

	public void praise(Member m, Post p) {
		like(m, p, null);
	}

	public void praise(Member m, Comment c) {
		like(m, c.post, c);
	}

	public synchronized String memberJson(Member m) {
		return member(m).toString();
	}

	private synchronized Comment add(Member a, Post p, Comment f, String text, String t) {
		Comment k = new Comment();
		k.id = "" + ++commN;
		k.seq = ++seq;
		k.author = a;
		k.post = p;
		k.parent = f;
		k.text = text;
		k.createTime = t;
		(f == null ? p.comments : f.replies).add(k);
		k.unread = target(k) != a;
		comments.put(k.id, k);
		return k;
	}

	private synchronized void like(Member m, Post p, Comment c) {
		(c == null ? p.praisers : c.praisers).add(m);
		Joint j = new Joint();
		j.m = m;
		j.p = p;
		j.c = c;
		j.seq = ++seq;
		joints.add(j);
	}

	private static Member target(Comment k) {
		return k.parent == null ? k.post.author : k.parent.author;
	}

	private static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	private static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject img(Picture p) {
		return p == null ? null : o("url", p.url, "width", p.width, "height", p.height);
	}

	private static JSONObject who(Member m, Object... kv) {
		return put(o(kv), "memberId", m.id, "memberName", m.name, "memberAvatar", img(m.avatar));
	}

	private static JSONObject member(Member m) {
		return o("memberId", m.id, "memberName", m.name, "avatar", img(m.avatar), "members_post_del", m.postDel);
	}

	private static JSONArray imgs(Post p) {
		JSONArray a = new JSONArray();
		for (Picture i : p.images) a.put(img(i));
		return a;
	}

	private static List<Comment> all(Post p) {
		List<Comment> l = new ArrayList<>();
		for (Comment k : p.comments) {
			l.add(k);
			l.addAll(k.replies);
		}
		return l;
	}

	private static JSONObject comment(Comment k, Member c) {
		boolean main = k.parent == null;
		JSONObject j = who(k.author, "id", k.id, "cid", k.post.id, "commentType", main ? "main" : "vice", "commentFid", main ? "" : k.parent.id, "sortId", k.post.sortId, "content", k.text, "createTime", k.createTime);
		if (main) {
			JSONArray r = new JSONArray();
			for (Comment x : k.replies) r.put(comment(x, c));
			put(j, "is_joint", k.praisers.contains(c), "jointNum", k.praisers.size(), "commentNum", k.replies.size(), "replyList", r);
		}
		return j;
	}

	private static JSONObject commentItem(Comment k, Member c) {
		return who(k.author, "id", k.id, "cid", k.post.id, "commentType", k.parent == null ? "main" : "vice", "sortId", k.post.sortId, "location", "", "commentNum", k.replies.size(), "jointNum", k.praisers.size(), "is_joint", k.praisers.contains(c), "content", k.text, "seekhelpContent", k.post.content, "createTime", k.createTime);
	}

	private List<Object[]> items(Member m, Member c) {
		List<Object[]> l = new ArrayList<>();
		for (Post p : posts.values()) {
			if (p.author == m) l.add(new Object[] {p.seq, 1, p.createTime, who(m, "id", p.id, "cid", p.id, "sortId", p.sortId, "sectionId", "1", "sectionName", p.section, "location", p.location, "commentNum", p.comments.size(), "jointNum", p.praisers.size(), "shareNum", "0", "createTime", p.createTime, "content", p.content, "seekhelpContent", "", "is_joint", p.praisers.contains(c), "contentImage", imgs(p))});
			for (Comment k : all(p)) if (k.author == m) l.add(new Object[] {k.seq, 2, k.createTime, commentItem(k, c)});
		}
		for (Joint j : joints) {
			if (j.m != m || posts.get(j.p.id) != j.p) continue;
			String t = j.c == null ? j.p.createTime : j.c.createTime;
			l.add(new Object[] {j.seq, 3, t, who(m, "cid", j.p.id, "jointType", j.c == null ? "main" : "vice", "createTime", t, "content", j.c == null ? "" : j.c.text, "seekhelpContent", j.p.content)});
		}
		l.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
		return l;
	}

	private List<Comment> mentions(Member c) {
		List<Comment> l = new ArrayList<>();
		for (Post p : posts.values()) for (Comment k : all(p)) if (k.author != c && target(k) == c) l.add(k);
		l.sort((a, b) -> b.seq - a.seq);
		return l;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int num(Map<String, String> q, String k, int d) {
		String v = q.get(k);
		return empty(v) ? d : Integer.parseInt(v.trim());
	}

	private static <T> List<T> slice(List<T> l, Map<String, String> q) {
		int s = Math.min(l.size(), Math.max(0, num(q, "start", 0)));
		return l.subList(s, Math.min(l.size(), s + Math.max(0, num(q, "count", 20))));
	}

	private Member caller(Map<String, String> q, boolean required) {
		String t = q.get("accessToken");
		if (empty(t)) {
			if (required) throw new E(401, "请先登录");
			return null;
		}
		for (Member m : members.values()) if (m.token.equals(t)) return m;
		throw new E(401, "请先登录");
	}

	private Member page(Map<String, String> q) {
		caller(q, false);
		String id = q.get("memberId");
		Member m = empty(id) ? caller(q, true) : members.get(id);
		if (m == null) throw new E(404, "用户不存在");
		return m;
	}

	private Post post(String id) {
		Post p = posts.get(id);
		if (p == null) throw new E(404, "帖子不存在或已删除");
		return p;
	}

	private Comment cmt(String id) {
		Comment k = comments.get(id);
		if (k == null || posts.get(k.post.id) != k.post) throw new E(404, "评论不存在或已删除");
		return k;
	}

	private Object route(String path, Map<String, String> q, Map<String, byte[]> f) {
		String[] s = path.split("/");
		if (path.equals("seekhelp/joint/create") || path.equals("seekhelp/joint/delete")) {
			Member c = caller(q, true);
			boolean main = !"vice".equals(q.get("jointType"));
			Comment k = main ? null : cmt(q.get("contentId"));
			Post p = main ? post(q.get("contentId")) : k.post;
			List<Member> ps = main ? p.praisers : k.praisers;
			boolean has = ps.contains(c);
			if (s[2].equals("create")) {
				if (has) throw new E(400, "已经赞过了");
				like(c, p, k);
			} else {
				if (!has) throw new E(400, "还没有赞过");
				ps.remove(c);
				joints.removeIf(j -> j.m == c && j.p == p && j.c == k);
			}
			return o("jointNum", ps.size());
		}
		if (path.equals("seekhelp/timeline")) {
			Member m = page(q);
			List<Object[]> l = slice(items(m, caller(q, false)), q);
			JSONArray content = new JSONArray();
			String last = null;
			JSONObject d = null;
			for (Object[] i : l) {
				if (!i[2].equals(last)) {
					String[] ymd = (last = (String) i[2]).split("-");
					content.put(o("formatTime", o("year", ymd[0], "month", ymd[1], "day", ymd[2]), "data", d = new JSONObject()));
				}
				String k = new String[] {"", "seekhelp", "comment", "joint"}[(Integer) i[1]];
				JSONObject b = d.optJSONObject(k);
				if (b == null) put(d, k, b = o("data", new JSONArray()));
				JSONArray a = b.optJSONArray("data");
				if (k.equals("seekhelp")) a.put(i[3]);
				else {
					put(b, "more", b.optInt("more") + 1);
					if (a.length() < 3) a.put(i[3]);
				}
			}
			d = o("count", "" + l.size(), "content", content, "background", img(m.background));
			if (empty(q.get("memberId"))) {
				int n = 0;
				for (Comment k : mentions(m)) if (k.unread) n++;
				put(d, "relatemeNum", "" + n);
			}
			return d;
		}
		if (path.equals("seekhelp/timeline/more")) {
			Member m = page(q);
			int t = Math.max(1, num(q, "type", 1));
			String day = empty(q.get("year")) ? null : LocalDate.of(num(q, "year", 0), num(q, "month", 1), num(q, "day", 1)).toString();
			List<Object> l = new ArrayList<>();
			for (Object[] i : items(m, caller(q, false))) if ((Integer) i[1] == t && (day == null || day.equals(i[2]))) l.add(i[3]);
			return new JSONArray(slice(l, q));
		}
		if (path.equals("member/detail")) {
			Member c = caller(q, true);
			String id = q.get("memberId");
			Member m = empty(id) ? c : members.get(id);
			if (m == null) throw new E(404, "用户不存在");
			return member(m);
		}
		if (path.equals("seekhelp/Homepage/background")) {
			Member c = caller(q, true);
			byte[] b = f.get("background");
			if (b == null) throw new E(400, "请选择图片");
			c.background = addPicture(q.getOrDefault("background", "bg.png"), b, 0, 0);
			return member(c);
		}
		if (path.equals("seekhelp/comment/create")) {
			Member c = caller(q, true);
			String text = q.get("content");
			if (empty(text)) throw new E(400, "内容不能为空");
			Post p = post(q.get("cid"));
			String t = LocalDate.now().toString();
			if (!"vice".equals(q.get("commentType"))) return comment(comment(c, p, text, t), c);
			Comment k = cmt(q.get("commentFid"));
			return comment(reply(c, k.parent == null ? k : k.parent, text, t), c);
		}
		if (path.equals("seekhelp/relateme")) {
			Member c = caller(q, true);
			JSONArray a = new JSONArray();
			for (Comment k : slice(mentions(c), q)) {
				k.unread = false;
				a.put(commentItem(k, c));
			}
			return a;
		}
		if (s.length == 4 && s[0].equals("seekhelp") && s[1].equals("delete")) {
			q.put("accessToken", s[3]);
			Member c = caller(q, true);
			Post p = post(s[2]);
			if (p.author != c && !c.postDel) throw new E(403, "没有权限删除该帖子");
			posts.remove(p.id);
			return "";
		}
		if (s.length == 3 && s[0].equals("seekhelp") && s[2].equals("comment")) {
			Post p = post(s[1]);
			Member c = caller(q, false);
			JSONArray a = new JSONArray();
			for (Comment k : slice(p.comments, q)) a.put(comment(k, c));
			return a;
		}
		if (s.length == 2 && s[0].equals("seekhelp")) {
			Member c = caller(q, false);
			Post p = post(q.get("id"));
			JSONArray cl = new JSONArray(), jl = new JSONArray();
			for (int i = 0; i < p.comments.size() && i < 20; i++) cl.put(comment(p.comments.get(i), c));
			for (int i = p.praisers.size() - 1; i >= 0; i--) jl.put(who(p.praisers.get(i)));
			return who(p.author, "id", p.id, "sortId", p.sortId, "sectionName", p.section, "location", p.location, "createTime", p.createTime, "content", p.content, "contentImage", imgs(p), "is_joint", p.praisers.contains(c), "jointNum", p.praisers.size(), "commentNum", p.comments.size(), "commentList", cl, "jointList", jl);
		}
		throw new E(404, "接口不存在");
	}

	private static void form(Map<String, String> q, String s) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static String attr(String h, String k) {
		Matcher m = Pattern.compile("(?i)[; ]" + k + "=\"([^\"]*)\"").matcher(h);
		return m.find() ? m.group(1) : null;
	}

	private static void send(HttpExchange x, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		JSONObject r;
		try {
			String path = x.getRequestURI().getPath().substring(1);
			if (path.startsWith("img/")) {
				Picture p = images.get(path.substring(4));
				if (p == null) {
					x.sendResponseHeaders(404, -1);
					x.close();
				} else send(x, "image/" + path.substring(path.lastIndexOf('.') + 1).toLowerCase().replace("jpg", "jpeg"), p.bytes);
				return;
			}
			Map<String, String> q = new HashMap<>();
			Map<String, byte[]> f = new HashMap<>();
			form(q, x.getRequestURI().getRawQuery());
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				String bd = ct.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
				for (String part : new String(bo.toByteArray(), ISO_8859_1).split(Pattern.quote("--" + bd))) {
					int h = part.indexOf("\r\n\r\n");
					String name = h < 0 ? null : attr(part.substring(0, h), "name"), fn = name == null ? null : attr(part.substring(0, h), "filename");
					if (name == null) continue;
					byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
					if (fn == null) q.put(name, new String(v, UTF_8));
					else {
						f.put(name, v);
						if (!fn.isEmpty()) q.put(name, fn);
					}
				}
			} else form(q, new String(bo.toByteArray(), UTF_8));
			r = o("code", 200, "msg", "ok", "data", route(path, q, f));
		} catch (E e) {
			r = o("code", e.c, "msg", e.getMessage(), "data", "");
		} catch (RuntimeException e) {
			r = o("code", 400, "msg", "参数错误 " + e, "data", "");
		}
		send(x, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
	}
}
