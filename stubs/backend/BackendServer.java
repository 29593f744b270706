// stand-in for the app's own back-end server (not available)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

/**
 * Answers the app's requests on the address that the app's host names resolve to (the hosts file
 * maps them to 127.0.0.1) from the data file stubs/backend/data.json. Host names do
 * not matter: a request is dispatched on its "action" parameter, or else on the first part of the
 * last path segment. Parameters come from the query, a posted form, and "_name-value" parts of the
 * last path segment (e.g. video_action-tab_id-1_appver-a1.0_page-2.html).
 * Any image path (.jpg, .jpeg, .png, .gif) gets the picture placeholder.png from beside the data file.
 */
public class BackendServer implements HttpHandler {

	public static final String DATA_FILE = "stubs/backend/data.json";

	private static BackendServer running;

	private final HttpServer server;
	/** The same answers over https on port 443, with the key that javax.net.ssl.keyStore names. */
	private final HttpsServer httpsServer;
	private final Map<String, Object> data;
	private final String dataFile;
	/** The picture served for every image path (placeholder.png beside the data file). */
	private final byte[] image;
	/** One entry per login: cookie values b, at, t. */
	private final List<String[]> sessions = new ArrayList<String[]>();
	private final Map<String, Integer> loginFailures = new HashMap<String, Integer>();
	private final Random random = new Random();
	/** How many exchanges were made; each exchange record has its own id. */
	private int exchanges;
	/** Host and path ("www.videoapp.example/apps/subscribe.php") of each request that came over plain http. */
	public final List<String> plainRequests = new ArrayList<String>();

	/** Starts the server on port 80 with stubs/backend/data.json, or returns the running one. */
	public static BackendServer start() throws IOException {
		return start(80, DATA_FILE);
	}

	public static synchronized BackendServer start(int port, String dataFile) throws IOException {
		if (running == null) {
			running = new BackendServer(port, dataFile);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.httpsServer.stop(0);
			running = null;
		}
	}

	/** Arguments: [port [data file]]. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("back-end stand-in listening on " + running.server.getAddress());
	}

	/** Drops every change made since the start: the data as the data file gives it; no sessions, login failures, exchanges, plain requests. */
	@SuppressWarnings("unchecked")
	public static synchronized void reload() throws IOException {
		synchronized (running) {
			running.data.clear();
			running.data.putAll((Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(running.dataFile)), StandardCharsets.UTF_8)));
			running.sessions.clear();
			running.loginFailures.clear();
			running.exchanges = 0;
			running.plainRequests.clear();
		}
	}

	@SuppressWarnings("unchecked")
	private BackendServer(int port, String dataFile) throws IOException {
		this.dataFile = dataFile;
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		image = Files.readAllBytes(Paths.get(dataFile).resolveSibling("placeholder.png"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("m.videoapp.example"), port), 0);
		server.createContext("/", this);
		server.start();
		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("m.videoapp.example"), 443), 0);
		try {
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		httpsServer.createContext("/", this);
		httpsServer.start();
	}

	/** The live data (the parsed data file with every change made since); callers synchronize on the server. */
	public Map<String, Object> data() {
		return data;
	}

	/** Sets the offer-wall points of the device with this udid (what jifen_action-get answers and exchange spends). */
	public static void setPoints(String udid, int points) {
		synchronized (running) {
			running.device(udid).put("jifen", Long.valueOf(points));
		}
	}

	/** Sets one field of the stored account with this login, nickname or bid (e.g. "flower", "money", "vip"). */
	public static void setAccountField(String user, String field, Object value) {
		synchronized (running) {
			running.account(user).put(field, value);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0 && name.substring(dot + 1).matches("[a-z]+")) {
			name = name.substring(0, dot);
		}
		String[] parts = name.split("_");
		for (int i = 1; i < parts.length; i++) {
			int dash = parts[i].indexOf('-');
			if (dash > 0) {
				params.put(parts[i].substring(0, dash), parts[i].substring(dash + 1));
			}
		}
		addParams(params, exchange.getRequestURI().getRawQuery());
		addParams(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));

		Object answer;
		int status = 200;
		try {
			synchronized (this) {
				if (!(exchange instanceof HttpsExchange)) {
					plainRequests.add(exchange.getRequestHeaders().getFirst("Host") + path);
				}
				answer = answer(path, parts[0], params, exchange);
			}
		} catch (RuntimeException e) {
			answer = e.toString();
			status = 500;
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (answer == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		} else if (answer instanceof byte[]) {
			body = (byte[]) answer;
			// pictures go out untyped: the host JVM's URL.getContent() would turn an image/* body into an AWT image source
			type = answer == image ? "application/octet-stream" : "application/vnd.android.package-archive";
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.matches("bytes=\\d+-.*")) {
				// a download resumed at byte N gets the rest from N on
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				status = from < body.length ? 206 : 416;
				body = Arrays.copyOfRange(body, Math.min(from, body.length), body.length);
			}
		} else if (answer instanceof String) {
			body = ((String) answer).getBytes(StandardCharsets.UTF_8);
			type = ((String) answer).startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
		} else {
			body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String path, String base, Map<String, String> p, HttpExchange exchange) {
		int page = number(p.get("page"), 1);
		int size = number(p.get("rows"), number(data.get("pageSize"), 10));
		if (path.matches(".*\\.(jpg|jpeg|png|gif)")) {
			return image;
		}
		if (path.startsWith("/download/") || "apk".equals(p.get("format"))) {
			return str(data.get("apk")).getBytes(StandardCharsets.UTF_8);
		}
		if ("/".equals(path)) {
			return data.get("update");
		}
		String key = p.containsKey("action") ? p.get("action") : base;
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		Map<String, Object> user;
		Map<String, Object> meta;
		switch (key) {
		// config
		case "appInit":
			return data.get("init");
		case "getConfig":
			return data.get("wallConfig");
		case "guideMobile":
			return data.get("guide");
		case "keywords": {
			List<Object> words = new ArrayList<Object>();
			for (Object word : list(data, "keywords")) {
				words.add(map("key", word));
			}
			return words;
		}
		// video lists
		case "tab": {
			Map<String, Object> tab = find(list(map(data.get("init")), "tabs"), "id", p.get("id"));
			if (tab == null) {
				return null;
			}
			switch (str(tab.get("type"))) {
			case "2":
				return map("user", page(list(data, "stars"), page, size));
			case "3":
				return map("data", page(list(data, "topics"), page, size));
			case "4":
				return map("zhibo", page(list(data, "liveShows"), page, size));
			case "7":
				return map("data", page(list(data, "heroes"), page, size));
			default:
				return feed("tab", p.get("id"), page, size);
			}
		}
		case "game":
			return feed("gameid", p.get("id"), page, size);
		case "channel":
			answer.put("video", page(filter(list(data, "videos"), "gameid", p.get("gameId")), page, size));
			answer.put("focus", filter(list(data, "focus"), "gameid", p.get("gameId")));
			return answer;
		case "hero":
			return map("video", page(filter(list(data, "videos"), "hero", p.get("id")), page, size));
		case "ganhuo":
			return map("video", page(filter(list(data, "videos"), "topic", p.get("id")), page, size));
		case "top":
			return page(filter(list(data, "videos"), "gameid", p.containsKey("gameId") ? p.get("gameId") : p.get("gameid")), page, size);
		case "searchVideo":
			return page(titled(filter(list(data, "videos"), "gameid", p.get("gameid")), p.get("keyword")), page, size);
		case "card":
			return page(filter(list(data, "videos"), "bid", p.get("bid")), page, size);
		case "zhanwai":
			return map("data", page(filter(list(data, "videos"), "bid", p.get("bid")), page, size));
		case "idolVideo": {
			user = account(p.get("user"));
			List<Object> videos = new ArrayList<Object>();
			for (Object video : list(data, "videos")) {
				if (user != null && list(user, "idols").contains(map(video).get("bid"))) {
					videos.add(video);
				}
			}
			return page(videos, page, size);
		}
		case "play": {
			Map<String, Object> video = find(list(data, "videos"), "id", p.get("cid"));
			if (video == null) {
				return map("data", null);
			}
			Map<String, Object> play = map("title", video.get("title"));
			play.put("url", video.get("playUrl"));
			return map("data", play);
		}
		case "getCardById": {
			List<Object> cards = new ArrayList<Object>();
			Map<String, Object> video = find(list(data, "videos"), "id", p.get("cid"));
			if (video != null) {
				cards.add(video);
			}
			return cards;
		}
		case "xifenAssetRelative": {
			List<Object> related = filter(list(data, "videos"), "gameid", p.get("gameid"));
			related.remove(find(related, "id", p.get("cid")));
			return map("video", related);
		}
		case "search": {
			List<Object> found = titled(list(data, "videos"), p.get("key"));
			answer.put("data", page(found, page, size));
			answer.put("total", found.size());
			return answer;
		}
		case "recommendApp":
			answer.put("apps", page(list(data, "apps"), page, size));
			answer.put("focus", data.get("appFocus"));
			return answer;
		// comments
		case "getComment": {
			List<Object> comments = filter(filter(list(data, "comments"), "cid", p.get("cid")), "type", p.get("type"));
			return map("list", page(comments, page, size));
		}
		case "insert": {
			user = actor(p, exchange);
			meta = json(p.get("metadata"));
			if (user == null) {
				return code(1, "请先登录");
			}
			if (str(meta.get("comment")).trim().length() == 0) {
				return code(2, "评论内容不能为空");
			}
			Map<String, Object> comment = comment(user, meta.get("cid"), meta.get("type"), meta.get("comment"));
			comment.put("replyID", meta.get("replyID"));
			answer = code(0, "");
			answer.put("data", comment);
			return answer;
		}
		// accounts
		case "login": {
			String name = p.get("user");
			user = account(name);
			int failures = loginFailures.containsKey(name) ? loginFailures.get(name) : 0;
			if (failures >= 5) {
				return code(25, "登录失败次数过多");
			}
			if (user == null || !str(user.get("passwordMd5")).equalsIgnoreCase(p.get("password"))) {
				loginFailures.put(name, failures + 1);
				return code(1, "帐号或密码错误");
			}
			loginFailures.remove(name);
			String[] session = { str(user.get("bid")), Long.toHexString(random.nextLong()), String.valueOf(System.currentTimeMillis() / 1000) };
			sessions.add(session);
			cookie(exchange, "b", session[0]);
			cookie(exchange, "at", session[1]);
			cookie(exchange, "t", session[2]);
			cookie(exchange, "wvp", "v" + str(user.get("vip")));
			cookie(exchange, "f", str(user.get("flower")));
			Map<String, Object> info = new LinkedHashMap<String, Object>(user);
			for (String hidden : new String[] { "login", "passwordMd5", "money", "balance", "idols", "paidans", "myItems" }) {
				info.remove(hidden);
			}
			answer = code(0, "");
			answer.put("user", info);
			return answer;
		}
		case "numdata": {
			user = find(list(data, "accounts"), "bid", p.get("bid"));
			if (user == null) {
				return code(1, "用户不存在");
			}
			Map<String, Object> extra = map("money", user.get("money"));
			extra.put("balance", user.get("balance"));
			extra.put("normalPic", user.get("normalPic"));
			extra.put("flower", user.get("flower"));
			answer = code(0, "");
			answer.put("data", extra);
			return answer;
		}
		case "usercheck":
			meta = json(p.get("metadata"));
			if (meta.containsKey("nickname") && find(list(data, "accounts"), "nickname", meta.get("nickname")) != null) {
				return code(6011, "昵称已被使用");
			}
			if (meta.containsKey("email") && account(str(meta.get("email"))) != null) {
				return code(6002, "邮箱已被注册");
			}
			return code(0, "");
		case "signup": {
			meta = json(p.get("metadata"));
			if (account(str(meta.get("login"))) != null || find(list(data, "accounts"), "nickname", meta.get("nickname")) != null) {
				return code(6002, "帐号已被使用");
			}
			long bid = 0;
			for (Object account : list(data, "accounts")) {
				bid = Math.max(bid, Long.parseLong(str(map(account).get("bid"))));
			}
			user = map("login", meta.get("login"));
			user.put("email", meta.get("login"));
			user.put("nickname", meta.get("nickname"));
			user.put("passwordMd5", meta.get("password"));
			user.put("bid", String.valueOf(bid + 1));
			user.put("vip", "0");
			user.put("level", "1");
			user.put("flower", "0");
			user.put("money", "0");
			user.put("balance", "0");
			user.put("idols", new ArrayList<Object>());
			user.put("paidans", new ArrayList<Object>());
			user.put("myItems", new ArrayList<Object>());
			list(data, "accounts").add(user);
			return code(0, "");
		}
		// subscriptions and play lists
		case "addSubscribe":
			user = actor(p, exchange);
			if (user == null) {
				return code(1, "请先登录");
			}
			if (list(user, "idols").contains(p.get("bid"))) {
				return code(8401, "已经是粉丝了");
			}
			list(user, "idols").add(p.get("bid"));
			return code(0, "");
		case "getNotify": {
			user = find(list(data, "accounts"), "bid", p.get("bid"));
			Map<String, Object> idols = new LinkedHashMap<String, Object>();
			for (String bid : p.get("rbid").split(",")) {
				if (bid.length() > 0) {
					idols.put(bid, user != null && list(user, "idols").contains(bid) ? "1" : "0");
				}
			}
			return map("data", map("isIdols", idols));
		}
		case "paidanList":
			user = actor(p, exchange);
			if (user == null) {
				return code(1, "请先登录");
			}
			answer = code(0, "");
			answer.put("data", user.get("paidans"));
			return answer;
		case "saveAsset": {
			user = actor(p, exchange);
			Map<String, Object> paidan = user == null ? null : find(list(user, "paidans"), "id", p.get("pid"));
			answer.put("code", Boolean.FALSE);
			if (paidan == null) {
				answer.put("msg", user == null ? "请先登录" : "排单不存在");
			} else if (list(paidan, "works").contains(p.get("work"))) {
				answer.put("msg", "该视频已在排单中<br/>");
			} else {
				list(paidan, "works").add(p.get("work"));
				answer.put("code", Boolean.TRUE);
				answer.put("msg", "添加成功");
			}
			return answer;
		}
		// money and flowers
		case "getUserMoney": {
			user = actor(p, exchange);
			if (user == null) {
				return code(1, "请先登录");
			}
			Map<String, Object> star = find(list(data, "stars"), "bid", p.get("authorBid"));
			answer = code(0, "");
			answer.put("data", map("money", user.get("money")));
			answer.put("club", star == null ? 0 : number(star.get("club"), 0));
			return answer;
		}
		case "rewardMoney": {
			user = actor(p, exchange);
			meta = json(p.get("data"));
			int money = number(meta.get("money"), 0);
			if (user == null) {
				return code(1, "请先登录");
			}
			if (money <= 0 || money > number(user.get("money"), 0)) {
				return code(2, "金币不足");
			}
			user.put("money", String.valueOf(number(user.get("money"), 0) - money));
			answer = code(0, "");
			answer.put("payContinue", "club".equals(meta.get("from")));
			answer.put("comment", comment(user, meta.get("id"), "2", "打赏了" + money + "金币"));
			return answer;
		}
		case "sendFlower": {
			user = actor(p, exchange);
			meta = json(p.get("metadata"));
			int num = number(meta.get("num"), 0);
			Map<String, Object> video = find(list(data, "videos"), "id", meta.get("id"));
			if (user == null) {
				return code(7500, "请先登录");
			}
			if (num <= 0 || video == null) {
				return code(7505, "参数错误");
			}
			if (num > number(user.get("flower"), 0)) {
				return code(7501, "鲜花不足");
			}
			user.put("flower", String.valueOf(number(user.get("flower"), 0) - num));
			video.put("flower", String.valueOf(number(video.get("flower"), 0) + num));
			answer = code(0, "");
			answer.put("flower_add", num);
			return answer;
		}
		// credits
		case "get":
			answer = code(0, "");
			answer.putAll(device(p.get("udid")));
			return answer;
		case "getItems": {
			List<Object> items = new ArrayList<Object>();
			for (Object item : list(data, "items")) {
				Map<String, Object> shown = new LinkedHashMap<String, Object>(map(item));
				shown.remove("keys");
				items.add(shown);
			}
			answer = code(0, "");
			answer.put("total", items.size());
			answer.put("data", page(items, page, size));
			return answer;
		}
		case "jifenExchange": {
			user = find(list(data, "accounts"), "bid", p.get("bid"));
			Map<String, Object> item = find(list(data, "items"), "id", p.get("itemid"));
			Map<String, Object> device = device(p.get("udid"));
			if (user == null) {
				return code("-1", "请先登录");
			}
			if (item == null) {
				return code("23000", "物品不存在");
			}
			if (number(device.get("jifen"), 0) < number(item.get("points"), 0)) {
				return code("26", "积分不足");
			}
			if (list(item, "keys").isEmpty()) {
				return code("23005", "已经兑完了");
			}
			Map<String, Object> card = map(list(item, "keys").remove(0));
			device.put("jifen", Long.valueOf(number(device.get("jifen"), 0) - number(item.get("points"), 0)));
			Map<String, Object> got = map("id", String.valueOf(++exchanges));
			got.put("name", item.get("name"));
			got.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			got.put("url", item.get("url"));
			got.put("tip", item.get("tip"));
			got.put("key_num", card.get("key"));
			got.put("key_pass", card.get("pass"));
			got.put("canClick", item.get("canClick"));
			got.put("expire", item.get("expire"));
			list(user, "myItems").add(0, got);
			Map<String, Object> result = map("key", card.get("key"));
			result.put("pass", card.get("pass"));
			result.put("name", item.get("name"));
			result.put("url", item.get("url"));
			result.put("tip", item.get("tip"));
			result.put("canClick", item.get("canClick"));
			answer = code("0", "兑换成功");
			answer.put("data", result);
			return answer;
		}
		case "getMyItems":
			user = find(list(data, "accounts"), "bid", p.get("bid"));
			return map("myItems", user == null ? new ArrayList<Object>() : page(list(user, "myItems"), page, size));
		case "complaint": {
			Map<String, Object> complaint = map("udid", p.get("udid"));
			complaint.put("appId", p.get("appId"));
			complaint.put("content", p.get("content"));
			complaint.put("third", p.get("third"));
			list(data, "complaints").add(complaint);
			return code(0, "");
		}
		// statistics and outside services
		case "InfoForPlaySet": {
			Map<String, Object> video = find(list(data, "videos"), "id", json(p.get("metadata")).get("id"));
			if (video == null) {
				return code(1, "视频不存在");
			}
			video.put("click", String.valueOf(number(video.get("click"), 0) + 1));
			return code(0, "");
		}
		case "loadtime":
			list(data, "loadTimes").add(p.get("lt"));
			return "ok";
		case "gpc": {
			Map<String, Object> video = find(list(data, "videos"), "letvId", p.get("vu"));
			if (video == null) {
				return code(1, "video not found");
			}
			Map<String, Object> source = map("main_url", Base64.getEncoder().encodeToString(str(video.get("flv")).getBytes(StandardCharsets.UTF_8)));
			source.put("definition", video.get("quality"));
			answer = code(0, "");
			answer.put("data", map("video_list", map("video_1", source)));
			return answer;
		}
		case "caption": {
			Map<String, Object> video = find(list(data, "videos"), "id", p.get("cid"));
			if (video == null) {
				return null;
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<subs>\n");
			for (Object sub : list(video, "captions")) {
				xml.append("<sub");
				for (Map.Entry<String, Object> e : map(sub).entrySet()) {
					xml.append(' ').append(e.getKey()).append("=\"").append(str(e.getValue()).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
				}
				xml.append("/>\n");
			}
			return xml.append("</subs>\n").toString();
		}
		default:
			return null;
		}
	}

	/** A feed page: videos, focus and stick entries whose field has this value. */
	private Map<String, Object> feed(String field, String value, int page, int size) {
		Map<String, Object> answer = map("video", page(filter(list(data, "videos"), field, value), page, size));
		answer.put("focus", filter(list(data, "focus"), field, value));
		answer.put("stick", filter(list(data, "stick"), field, value));
		return answer;
	}

	/** Adds a comment by this account, newest first, and returns it. */
	private Map<String, Object> comment(Map<String, Object> user, Object cid, Object type, Object text) {
		long id = 0;
		for (Object comment : list(data, "comments")) {
			id = Math.max(id, Long.parseLong(str(map(comment).get("id"))));
		}
		Map<String, Object> comment = map("id", String.valueOf(id + 1));
		comment.put("cid", str(cid));
		comment.put("type", str(type));
		comment.put("bid", user.get("bid"));
		comment.put("nick", user.get("nickname"));
		comment.put("nickname", user.get("nickname"));
		comment.put("comment", str(text));
		comment.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		comment.put("big", user.get("big"));
		comment.put("userId", user.get("bid"));
		comment.put("userName", user.get("nickname"));
		list(data, "comments").add(0, comment);
		return comment;
	}

	/**
	 * The logged-in account making the request: the session whose atoken (md5 of b + at + t + one of
	 * the app's salts, then "@V2") or "at" cookie matches; a request with neither is the latest login's.
	 */
	private Map<String, Object> actor(Map<String, String> p, HttpExchange exchange) {
		String atoken = p.get("atoken");
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (int i = sessions.size() - 1; i >= 0; i--) {
			String[] session = sessions.get(i);
			boolean match = atoken == null && cookies == null || cookies != null && cookies.contains("at=" + session[1]);
			for (Object salt : list(data, "tokenSalts")) {
				match |= (md5(session[0] + session[1] + session[2] + salt) + "@V2").equalsIgnoreCase(atoken);
			}
			if (match) {
				return find(list(data, "accounts"), "bid", session[0]);
			}
		}
		return null;
	}

	/** The account whose login, email, nickname or bid is this name. */
	private Map<String, Object> account(String name) {
		for (String field : new String[] { "login", "email", "nickname", "bid" }) {
			Map<String, Object> account = find(list(data, "accounts"), field, name);
			if (account != null) {
				return account;
			}
		}
		return null;
	}

	private Map<String, Object> device(String udid) {
		Map<String, Object> devices = map(data.get("devices"));
		if (!devices.containsKey(udid)) {
			Map<String, Object> device = new LinkedHashMap<String, Object>();
			for (String wall : new String[] { "jifen", "waps", "youmi", "dianjoy", "domob", "yijifen", "adwo", "winads" }) {
				device.put(wall, Long.valueOf(0));
			}
			devices.put(udid, device);
		}
		return map(devices.get(udid));
	}

	private static void cookie(HttpExchange exchange, String name, String value) {
		exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/");
	}

	private static Map<String, Object> code(Object code, String msg) {
		Map<String, Object> answer = map("code", code);
		answer.put("msg", msg);
		return answer;
	}

	private static List<Object> page(List<Object> list, int page, int size) {
		int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
		return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static List<Object> filter(List<Object> list, String field, Object value) {
		List<Object> found = new ArrayList<Object>();
		for (Object o : list) {
			if (str(map(o).get(field)).equals(str(value))) {
				found.add(o);
			}
		}
		return found;
	}

	/** The videos whose title holds the keyword, ignoring case; all of them when there is no keyword. */
	private static List<Object> titled(List<Object> videos, String keyword) {
		List<Object> found = new ArrayList<Object>();
		for (Object video : videos) {
			if (keyword == null || str(map(video).get("title")).toLowerCase().contains(keyword.trim().toLowerCase())) {
				found.add(video);
			}
		}
		return found;
	}

	private static Map<String, Object> find(List<Object> list, String field, Object value) {
		List<Object> found = filter(list, field, value);
		return found.isEmpty() || value == null ? null : map(found.get(0));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> map, String key) {
		return (List<Object>) map.get(key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(String text) {
		return text == null ? new HashMap<String, Object>() : (Map<String, Object>) Json.parse(text);
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static int number(Object o, int fallback) {
		try {
			return Integer.parseInt(str(o).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void addParams(Map<String, String> params, String query) {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				params.put(name, value);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
