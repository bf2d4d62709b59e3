/*
 * Stand-in for the app's API server (app.testportal.example/api.php), which can't be had: a small
 * working replacement that answers every action the client sends, from state it keeps in memory,
 * seeded from /apistub/seed.json. POST /api.php takes form fields (action, ...) and answers
 * {"status":"1"|"0","msg":...,"data":...} with every id, count and score as a string. GET serves
 * /uploads/<name> from /apistub/files/<name> and the update file at the version's url path.
 * It listens on 127.0.0.1 only.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {

	/** One message sent with addfeedback. */
	public record Feedback(int uid, String content) {}

	/** Every addfeedback message, oldest first. */
	public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
	/** What getversioninfo answers (seeded "1.0", "/download/app.apk", "0"); tests may change them. */
	public volatile String version, versionUrl, isUpdate;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String UPLOADS = "/uploads/";

	// The state, in the shape of seed.json.
	static class State {
		Map<String, String> version;
		List<User> users;
		List<Category> categories;
		List<Course> courses;
		List<Chapter> chapters;
		List<Question> questions;
		List<Article> articles;
	}
	static class User {
		int id;
		String account, sno, password, passwd, name = "", icon = "", birth = "", city = "", phone = "", email = "";
		LinkedHashSet<Integer> orders = new LinkedHashSet<>(), collections = new LinkedHashSet<>();
		Map<Integer, Integer> best = new HashMap<>(); // chapter id -> best score
	}
	static class Category { int id; String name; }
	static class Course { int id, category; String name, thumb_img, desc = ""; }
	static class Chapter { int id, course; String title, thumb_img, content; boolean recommend; }
	static class Question {
		int id, chapter, answer;
		String content, note = "", img1 = "", img2 = "", img3 = "";
		List<String> choices;
	}
	static class Article { int id, type; String title, content; }
	record ErrorEntry(int id, int uid, int question) {}

	/** A bad request: answered with status 0 and this message. */
	static class ApiError extends RuntimeException {
		ApiError(String msg) { super(msg); }
	}

	private final State st;
	private final List<ErrorEntry> errorBook = new ArrayList<>();
	private int nextErrorId = 1, nextSno;
	private final HttpServer http;
	private final ExecutorService pool;

	private ApiServer(int port) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/seed.json")) {
			if (in == null)
				throw new IOException("/apistub/seed.json is not on the class path");
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				st = GSON.fromJson(reader, State.class);
			}
		}
		for (User u : st.users) {
			u.passwd = md5(u.password); // the client sends MD5 hex, the seed holds plain passwords
			u.password = null;
			nextSno = Math.max(nextSno, Integer.parseInt(u.sno) + 1);
		}
		version = st.version.get("version");
		versionUrl = st.version.get("url");
		isUpdate = st.version.get("is_update");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apistub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
	}

	/** Starts a server on 127.0.0.1 at the port (0 = any free port). */
	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	public int getPort() { return http.getAddress().getPort(); }

	/** The value for ApiURL.baseUrl. */
	public String getBaseUrl() { return getDomainUrl() + "/api.php"; }

	/** The value for ApiURL.DomainUrl. */
	public String getDomainUrl() { return "http://127.0.0.1:" + getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("baseUrl   " + server.getBaseUrl());
		System.out.println("DomainUrl " + server.getDomainUrl());
	}

	/** The update file served at versionUrl: a small zip, the same bytes for the same version. */
	public byte[] updateFile() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTimeLocal(LocalDateTime.of(2015, 1, 1, 0, 0));
			zip.putNextEntry(entry);
			zip.write(("selrito " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equals("/api.php")) {
				if (!method.equals("POST")) {
					send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] json = GSON.toJson(answer(body)).getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "application/json; charset=utf-8", json);
			} else {
				byte[] file = method.equals("GET") ? file(path) : null;
				if (file == null)
					send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, path.endsWith(".png") ? "image/png"
							: path.endsWith(".apk") ? "application/vnd.android.package-archive"
							: "application/octet-stream", file);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private byte[] file(String path) throws IOException {
		if (path.equals(versionUrl))
			return updateFile();
		String name = path.startsWith(UPLOADS) ? path.substring(UPLOADS.length()) : "";
		if (name.isEmpty() || name.contains("/") || name.startsWith("."))
			return null;
		try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/files/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private synchronized Map<String, Object> answer(String body) {
		try {
			Map<String, String> f = parseForm(body);
			String action = f.getOrDefault("action", "");
			Object data = switch (action) {
				case "login" -> login(f);
				case "getnewsno" -> getNewSno();
				case "register" -> register(f);
				case "findpasswd" -> findPasswd(f);
				case "changepasswd" -> changePasswd(f);
				case "updateuserinfo" -> updateUserInfo(f);
				case "getcategoryinfo" -> getCategoryInfo();
				case "getcourseorderinfo" -> getCourseOrderInfo(f);
				case "getcourseinfo" -> getCourseInfo(f);
				case "updatecourseorder" -> updateCourseOrder(f);
				case "getrecommendlist" -> getRecommendList(f);
				case "getcollectionlist" -> getCollectionList(f);
				case "getchapterinfo" -> getChapterInfo(f);
				case "updatecollection" -> updateCollection(f);
				case "getquestionsinfo" -> getQuestionsInfo(f);
				case "getscoreinfo" -> getScoreInfo(f);
				case "geterrquestionslist" -> getErrQuestionsList(f);
				case "updateerrquestions" -> updateErrQuestions(f);
				case "getarticlelist" -> getArticleList(f);
				case "getversioninfo" -> map("is_update", isUpdate, "url", versionUrl, "version", version);
				case "addfeedback" -> addFeedback(f);
				default -> throw new ApiError("未知的action: " + action);
			};
			return map("status", "1", "msg", "成功", "data", data);
		} catch (ApiError e) {
			return map("status", "0", "msg", e.getMessage(), "data", "");
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		try {
			for (String pair : body.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			throw new ApiError("请求格式错误");
		}
		return form;
	}

	// ---- actions: users ----

	private Object login(Map<String, String> f) {
		String account = text(f, "account");
		User u = find(st.users, x -> x.account.equals(account));
		if (u == null || !u.passwd.equalsIgnoreCase(text(f, "passwd")))
			throw new ApiError("账号或密码错误");
		return userJson(u);
	}

	private Object getNewSno() {
		while (accountTaken(Integer.toString(nextSno), null))
			nextSno++;
		return map("sno", Integer.toString(nextSno++));
	}

	private Object register(Map<String, String> f) {
		String account = text(f, "account");
		if (accountTaken(account, null))
			throw new ApiError("该学号已注册");
		User u = new User();
		u.id = st.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		u.account = account;
		u.sno = account;
		u.passwd = text(f, "passwd").toLowerCase();
		st.users.add(u);
		return map("id", str(u.id));
	}

	private Object findPasswd(Map<String, String> f) {
		String account = text(f, "account");
		if (find(st.users, x -> x.account.equals(account)) == null)
			throw new ApiError("账号不存在");
		return "";
	}

	private Object changePasswd(Map<String, String> f) {
		User u = user(f);
		if (!u.passwd.equalsIgnoreCase(text(f, "oldpasswd")))
			throw new ApiError("原密码不正确");
		u.passwd = text(f, "passwd").toLowerCase();
		return "";
	}

	private Object updateUserInfo(Map<String, String> f) {
		User u = user(f);
		String account = f.get("account");
		if (account != null && !account.isBlank()) {
			if (accountTaken(account, u))
				throw new ApiError("该账号已被使用");
			u.account = account;
		}
		if (f.containsKey("name")) u.name = f.get("name");
		if (f.containsKey("birth")) u.birth = f.get("birth");
		if (f.containsKey("city")) u.city = f.get("city");
		if (f.containsKey("phone")) u.phone = f.get("phone");
		if (f.containsKey("email")) u.email = f.get("email");
		return userJson(u);
	}

	private Object addFeedback(Map<String, String> f) {
		User u = user(f);
		feedback.add(new Feedback(u.id, text(f, "content")));
		return "";
	}

	// ---- actions: categories and courses ----

	private Object getCategoryInfo() {
		List<Object> rows = new ArrayList<>();
		for (Category c : st.categories)
			rows.add(map("id", str(c.id), "name", c.name));
		return rows;
	}

	private Object getCourseOrderInfo(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (int id : user(f).orders) {
			Course c = find(st.courses, x -> x.id == id);
			rows.add(map("id", str(c.id), "name", c.name, "order_num", str(orderNum(c))));
		}
		return rows;
	}

	private Object getCourseInfo(Map<String, String> f) {
		User u = user(f);
		int category = num(f, "id");
		if (find(st.categories, x -> x.id == category) == null)
			throw new ApiError("分类不存在");
		List<Object> rows = new ArrayList<>();
		for (Course c : st.courses)
			if (c.category == category)
				rows.add(map("id", str(c.id), "name", c.name, "order_num", str(orderNum(c)), "thumb_img", c.thumb_img,
						"desc", c.desc, "is_order", u.orders.contains(c.id) ? "2" : "1"));
		return rows;
	}

	private Object updateCourseOrder(Map<String, String> f) {
		User u = user(f);
		Course c = course(num(f, "course_id"));
		switch (text(f, "order")) {
			case "1" -> u.orders.add(c.id);
			case "2" -> u.orders.remove(c.id);
			default -> throw new ApiError("order 只能是 1 或 2");
		}
		return "";
	}

	private int orderNum(Course c) {
		return (int) st.users.stream().filter(u -> u.orders.contains(c.id)).count();
	}

	private Course course(int id) {
		Course c = find(st.courses, x -> x.id == id);
		if (c == null)
			throw new ApiError("课程不存在");
		return c;
	}

	// ---- actions: chapters ----

	private Object getRecommendList(Map<String, String> f) {
		User u = user(f);
		List<Object> rows = new ArrayList<>();
		for (Chapter c : st.chapters)
			if (c.recommend)
				rows.add(chapterJson(c, u, true));
		return page(rows, f, true);
	}

	private Object getCollectionList(Map<String, String> f) {
		User u = user(f);
		List<Object> rows = new ArrayList<>();
		for (int id : u.collections)
			rows.add(chapterJson(chapter(id), u, true));
		return page(rows, f, true);
	}

	private Object getChapterInfo(Map<String, String> f) {
		User u = user(f);
		Course course = course(num(f, "course_id"));
		List<Object> rows = new ArrayList<>();
		for (Chapter c : st.chapters)
			if (c.course == course.id)
				rows.add(chapterJson(c, u, false));
		return rows;
	}

	private Object updateCollection(Map<String, String> f) {
		User u = user(f);
		Chapter c = chapter(num(f, "chapter_id"));
		switch (text(f, "is_collection")) {
			case "1" -> u.collections.add(c.id);
			case "2" -> u.collections.remove(c.id);
			default -> throw new ApiError("is_collection 只能是 1 或 2");
		}
		return "";
	}

	private Map<String, Object> chapterJson(Chapter c, User u, boolean withCourseName) {
		Map<String, Object> row = map("id", str(c.id), "title", c.title, "thumb_img", c.thumb_img);
		if (withCourseName)
			row.put("course_name", course(c.course).name);
		row.put("content", c.content);
		row.put("bestscore", str(u.best.getOrDefault(c.id, 0)));
		row.put("questionscount", str(questionsOf(c.id).size()));
		row.put("ranking", str(st.users.stream().filter(x -> x.best.containsKey(c.id)).count()));
		row.put("collection_num", str(st.users.stream().filter(x -> x.collections.contains(c.id)).count()));
		return row;
	}

	private Chapter chapter(int id) {
		Chapter c = find(st.chapters, x -> x.id == id);
		if (c == null)
			throw new ApiError("章节不存在");
		return c;
	}

	private List<Question> questionsOf(int chapterId) {
		return st.questions.stream().filter(q -> q.chapter == chapterId).toList();
	}

	// ---- actions: exams and the error book ----

	private Object getQuestionsInfo(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (Question q : questionsOf(chapter(num(f, "id")).id))
			rows.add(map("id", str(q.id), "content", q.content, "img1", q.img1, "img2", q.img2, "img3", q.img3,
					"answer", str(q.answer), "note", q.note, "questionssub", choicesJson(q)));
		return rows;
	}

	/** Scores answersdata against the server's own answers; data = the user's rank on the chapter. */
	private Object getScoreInfo(Map<String, String> f) {
		Chapter c = chapter(num(f, "id"));
		User u = user(f);
		Map<Integer, Integer> answers = new LinkedHashMap<>(); // question id -> user's answer
		try {
			for (JsonElement e : JsonParser.parseString(text(f, "answersdata")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				answers.put(o.get("id").getAsInt(), o.get("useranswer").getAsInt());
			}
		} catch (RuntimeException e) {
			throw new ApiError("answersdata 格式错误");
		}
		if (answers.isEmpty())
			throw new ApiError("没有答题");
		int score = 0;
		for (Map.Entry<Integer, Integer> a : answers.entrySet()) {
			Question q = find(st.questions, x -> x.id == a.getKey() && x.chapter == c.id);
			if (q == null)
				throw new ApiError("题目不属于该章节: " + a.getKey());
			if (q.answer == a.getValue())
				score++;
			else if (find(errorBook, e -> e.uid() == u.id && e.question() == q.id) == null)
				errorBook.add(new ErrorEntry(nextErrorId++, u.id, q.id));
		}
		int best = Math.max(score, u.best.getOrDefault(c.id, 0));
		u.best.put(c.id, best);
		return str(1 + st.users.stream().filter(x -> x.best.getOrDefault(c.id, -1) > best).count());
	}

	private Object getErrQuestionsList(Map<String, String> f) {
		User u = user(f);
		List<Object> rows = new ArrayList<>();
		for (ErrorEntry e : errorBook) {
			if (e.uid() != u.id)
				continue;
			Question q = find(st.questions, x -> x.id == e.question());
			Chapter c = chapter(q.chapter);
			rows.add(map("id", str(e.id()), "questions_id", str(q.id), "content", q.content, "note", q.note,
					"answer", str(q.answer), "chaptername", c.title, "coursename", course(c.course).name,
					"questionssubinfo", choicesJson(q)));
		}
		return page(rows, f, true);
	}

	private Object updateErrQuestions(Map<String, String> f) {
		int id = num(f, "id");
		if (!errorBook.removeIf(e -> e.id() == id))
			throw new ApiError("错题不存在");
		return "";
	}

	private static List<Object> choicesJson(Question q) {
		List<Object> rows = new ArrayList<>();
		for (String choice : q.choices)
			rows.add(map("content", choice));
		return rows;
	}

	// ---- actions: articles ----

	private Object getArticleList(Map<String, String> f) {
		String type = text(f, "type");
		if (!type.equals("1") && !type.equals("2"))
			throw new ApiError("type 只能是 1 或 2");
		List<Object> rows = new ArrayList<>();
		for (Article a : st.articles)
			if (str(a.type).equals(type))
				rows.add(map("id", str(a.id), "title", a.title, "content", a.content));
		return page(rows, f, false);
	}

	// ---- helpers ----

	/** {total, [pagenum: the number of pages,] data: rows of page `page` (default 1) of `rows` (default 10)}. */
	private static Map<String, Object> page(List<Object> all, Map<String, String> f, boolean withPageNum) {
		int page = num(f, "page", 1), rows = num(f, "rows", 10);
		if (page < 1 || rows < 1)
			throw new ApiError("page 和 rows 必须大于 0");
		int from = (int) Math.min((long) (page - 1) * rows, all.size());
		List<Object> data = all.subList(from, (int) Math.min((long) from + rows, all.size()));
		Map<String, Object> result = map("total", str(all.size()));
		if (withPageNum)
			result.put("pagenum", str((all.size() + rows - 1) / rows));
		result.put("data", new ArrayList<>(data));
		return result;
	}

	private static Map<String, Object> userJson(User u) {
		return map("id", str(u.id), "name", u.name, "icon", u.icon, "birth", u.birth, "city", u.city,
				"phone", u.phone, "email", u.email, "account", u.account, "sno", u.sno);
	}

	private User user(Map<String, String> f) {
		int uid = num(f, "uid");
		User u = find(st.users, x -> x.id == uid);
		if (u == null)
			throw new ApiError("用户不存在");
		return u;
	}

	private boolean accountTaken(String account, User except) {
		return find(st.users, x -> x != except && (x.account.equals(account) || x.sno.equals(account))) != null;
	}

	private static <T> T find(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).findFirst().orElse(null);
	}

	/** A required, non-blank field. */
	private static String text(Map<String, String> f, String name) {
		String value = f.get(name);
		if (value == null || value.isBlank())
			throw new ApiError("缺少参数 " + name);
		return value.trim();
	}

	private static int num(Map<String, String> f, String name) {
		try {
			return Integer.parseInt(text(f, name));
		} catch (NumberFormatException e) {
			throw new ApiError("参数 " + name + " 不是数字");
		}
	}

	private static int num(Map<String, String> f, String name, int orElse) {
		return f.containsKey(name) ? num(f, name) : orElse;
	}

	private static String str(long n) { return Long.toString(n); }

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
