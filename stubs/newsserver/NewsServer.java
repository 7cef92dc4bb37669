// Stand-in for the app's news server, for the tests and the start command. It answers the
// addresses of shared/PROTOCOL.md from the data in news.xml beside this class and from what each
// request sends; users, favourites and sign-ups live in memory.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.UnaryOperator;
import java.util.regex.*;
import java.util.zip.*;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class NewsServer {
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String XML = "text/xml; charset=UTF-8", TEXT = "text/plain; charset=UTF-8",
			JSON = "application/json; charset=UTF-8", XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** An article or a photo set. */
	private static final class Item {
		int id;
		String channel, title, from, text, video, act;
		long date;
		boolean headline, isvideo, set;
		final List<String[]> pics = new ArrayList<>(); // {name, label}; no label in articles
	}

	/** A registered user; favourites newest first. */
	private record User(int uid, String name, String password, String email, String passport, String sign,
			Deque<Integer> favorites) {}

	private record Answer(int code, String type, byte[] body) {}

	private final byte[] data;
	private final String share; // shareLink = share + id + ".html"
	private volatile String version;
	private final Map<Integer, Item> items = new LinkedHashMap<>();
	private final Map<String, String[]> weather = new LinkedHashMap<>(); // code -> name, day, low, high, icon
	private final Map<String, User> usersByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<Integer, User> usersById = new HashMap<>();
	private final Map<String, String> signUps = new HashMap<>(); // "uid id" -> message
	private HttpServer server;
	private ExecutorService pool;
	/** While set, every request is answered 503, as by a server that is down. */
	public volatile boolean down;
	/** For the tests: the apk goes out "nolength" (chunked), "cut" (the line drops halfway) or "missing" (404); null: as usual. */
	public volatile String apkFault;

	private NewsServer(byte[] data) throws IOException {
		this.data = data;
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data)).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("news.xml: " + e.getMessage(), e);
		}
		version = root.getAttribute("version");
		share = root.getAttribute("share");
		for (Element c : children(root, "city"))
			weather.put(c.getAttribute("code"), new String[] {c.getAttribute("name"), c.getAttribute("day"),
					c.getAttribute("low"), c.getAttribute("high"), c.getAttribute("icon")});
		List<String> cities = new ArrayList<>(weather.keySet());
		for (Element ch : children(root, "channel")) {
			List<Item> list = new ArrayList<>();
			// generated items: template i % templates, city i % cities
			List<Element> templates = children(ch, "t");
			for (int i = 0; !templates.isEmpty() && i < Integer.parseInt(ch.getAttribute("gen")); i++) {
				String city = cities.get(i % cities.size());
				list.add(item(ch, templates.get(i % templates.size()), Integer.parseInt(ch.getAttribute("first")) + i,
						s -> s.replace("{c}", weather.get(city)[0]).replace("{k}", city)));
			}
			for (Element a : children(ch, "a|set"))
				list.add(item(ch, a, Integer.parseInt(a.getAttribute("id")), s -> s));
			// dates run back from the channel's newest item, step minutes apart
			long newest = LocalDateTime.parse(ch.getAttribute("date"), DATE).atZone(ZONE).toEpochSecond();
			long step = Long.parseLong(ch.getAttribute("step")) * 60;
			int maxId = list.stream().mapToInt(i -> i.id).max().orElse(0);
			for (Item it : list) {
				it.date = newest - (maxId - it.id) * step;
				it.headline = String.valueOf(it.id).equals(ch.getAttribute("headline"));
				items.put(it.id, it);
			}
		}
	}

	private static Item item(Element ch, Element e, int id, UnaryOperator<String> fill) {
		Item it = new Item();
		it.id = id;
		it.channel = ch.getAttribute("id");
		it.isvideo = "1".equals(ch.getAttribute("isvideo"));
		it.title = fill.apply(e.getAttribute("title"));
		it.from = e.hasAttribute("from") ? e.getAttribute("from") : ch.getAttribute("from");
		it.set = e.getTagName().equals("set");
		it.text = it.set ? "" : fill.apply(e.getTextContent().trim());
		it.video = e.hasAttribute("video") ? e.getAttribute("video") : null;
		it.act = e.hasAttribute("act") ? e.getAttribute("act") : null;
		for (String p : fill.apply(e.getAttribute("pics")).split("\\s+"))
			if (!p.isEmpty())
				it.pics.add(new String[] {p, null});
		for (Element p : children(e, "p")) // the pictures of a photo set
			it.pics.add(new String[] {p.getAttribute("n"), p.getTextContent().trim()});
		return it;
	}

	/** The child elements whose name matches tag. */
	private static List<Element> children(Element parent, String tag) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().matches(tag))
				out.add((Element) n);
		return out;
	}

	// ---- public API ----

	/** Loads news.xml, binds 127.0.0.1 on a free port and starts. */
	public static NewsServer start() throws IOException {
		return start(0);
	}

	private static NewsServer start(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		byte[] data;
		try (InputStream in = NewsServer.class.getResourceAsStream("news.xml")) {
			if (in == null)
				throw new IOException("news.xml not found beside NewsServer");
			data = in.readAllBytes();
		}
		NewsServer s = new NewsServer(data);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "news-server");
			t.setDaemon(true);
			return t;
		});
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Sets the newest version name that version answers. */
	public void setVersion(String name) {
		version = name;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || !host.matches("[\\w.:\\[\\]-]+")) // only host-name characters go into answers
				host = "127.0.0.1:" + server.getAddress().getPort();
			Answer a;
			try {
				a = route(ex, path, q, host);
			} catch (Exception e) {
				e.printStackTrace();
				a = text(500, TEXT, String.valueOf(e));
			}
			if ("/download/sdnews.apk".equals(path) && apkFault != null) { // a test's broken download
				if (apkFault.equals("missing"))
					a = text(404, TEXT, "not found");
				ex.getResponseHeaders().set("Content-Type", a.type);
				ex.sendResponseHeaders(a.code, apkFault.equals("nolength") ? 0 : a.body.length);
				ex.getResponseBody().write(a.body, 0, apkFault.equals("cut") ? a.body.length / 2 : a.body.length);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", a.type);
			ex.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
			ex.getResponseBody().write(a.body);
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private Answer route(HttpExchange ex, String path, Map<String, String> q, String host) throws IOException {
		if (down)
			return text(503, TEXT, "down");
		if (path.startsWith("/register/"))
			return register(path);
		if (path.matches("/avatar/\\d+\\.png"))
			return avatar(path.substring(8, path.length() - 4));
		if (path.matches("/images/[\\w.-]+\\.jpg"))
			return picture(path.substring(8, path.length() - 4));
		switch (path) {
			case "/list": return list(q, host);
			case "/detail": return detail(q, host);
			case "/pics": return pics(q, host);
			case "/weather": return weather(q, host);
			case "/version": return text(200, TEXT, version);
			case "/device": // the same number gets the same serial
				return q.containsKey("number") ? text(200, TEXT, hash("device:" + q.get("number"), 16).toUpperCase(Locale.ROOT))
						: text(400, TEXT, "number missing");
			case "/api": return "token".equals(q.get("action")) ? text(200, TEXT, "1") : text(404, TEXT, "unknown action");
			case "/login": return login(q);
			case "/sign": return sign(q);
			case "/favorite": return favorite(q);
			case "/baoming":
				return ex.getRequestMethod().equals("POST") ? baoming(ex.getRequestBody().readAllBytes())
						: text(405, TEXT, "POST only");
			case "/download/sdnews.apk": return new Answer(200, "application/vnd.android.package-archive", apk());
			default: return text(404, TEXT, "not found");
		}
	}

	// ---- news ----

	/** Newest first; after=0 the newest page, else those with a smaller id; count default 20. */
	private Answer list(Map<String, String> q, String host) {
		int after = number(q.get("after"), 0), count = number(q.get("count"), 20);
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<xml>\n");
		items.values().stream().filter(it -> it.channel.equals(q.get("channel")) && (after <= 0 || it.id < after))
				.sorted((x, y) -> y.id - x.id).limit(count > 0 ? count : 20).forEach(it -> sb.append("<article id=\"")
						.append(it.id).append("\" title=\"").append(esc(it.title)).append("\" type=\"")
						.append(it.headline ? "title" : "news").append("\" abstract=\"").append(esc(summary(it)))
						.append("\" image=\"").append(image(host, it)).append("\" date=\"").append(it.date)
						.append("\" isvideo=\"").append(it.isvideo ? 1 : 0).append("\"/>\n"));
		return text(200, XML, sb.append("</xml>").toString());
	}

	private Answer detail(Map<String, String> q, String host) {
		Item it = items.get(number(q.get("id"), -1));
		if (it == null)
			return text(404, TEXT, "no such article");
		// the app takes the article's second child node as the body: a line break, then the CDATA
		return text(200, XML, XML_HEAD + "<xml><article shareLink=\"" + esc(share + it.id + ".html")
				+ "\" shareImage=\"" + image(host, it) + "\" title=\"" + esc(it.title) + "\" from=\"" + esc(it.from)
				+ "\" date=\"" + Instant.ofEpochSecond(it.date).atZone(ZONE).format(DATE) + "\">\n<![CDATA["
				+ body(host, it) + "]]></article></xml>");
	}

	private Answer pics(Map<String, String> q, String host) {
		Item it = items.get(number(q.get("id"), -1));
		if (it == null || !it.set)
			return text(404, TEXT, "no such photo set");
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<xml>\n");
		for (String[] p : it.pics)
			sb.append("<image icon=\"").append(picUrl(host, p[0] + "_s")).append("\" url=\"")
					.append(picUrl(host, p[0])).append("\" label=\"").append(esc(p[1])).append("\"/>\n");
		return text(200, XML, sb.append("</xml>").toString());
	}

	private Answer weather(Map<String, String> q, String host) {
		String[] w = weather.get(q.get("cityname"));
		if (w == null)
			return text(404, TEXT, "unknown city");
		return text(200, XML, XML_HEAD + "<xml_api_reply version=\"1\"><weather><forecast_information><city data=\""
				+ esc(w[0]) + "\"/></forecast_information><forecast_conditions><day_of_week data=\"" + esc(w[1])
				+ "\"/><low data=\"" + esc(w[2]) + "℃\"/><high data=\"" + esc(w[3]) + "℃\"/><icon data=\"http://"
				+ host + "/weather/cn_" + esc(w[4]) + ".gif\"/></forecast_conditions></weather></xml_api_reply>");
	}

	private static String summary(Item it) {
		if (it.set)
			return it.pics.size() + "张：" + it.pics.get(0)[1];
		String s = it.text.split("\n")[0].trim();
		return s.length() > 30 ? s.substring(0, 30) + "…" : s;
	}

	/** The list picture: the item's first picture, else one named after its id. */
	private static String image(String host, Item it) {
		return picUrl(host, it.pics.isEmpty() ? "thumb" + it.id : it.pics.get(0)[0]);
	}

	private static String picUrl(String host, String name) {
		return "http://" + host + "/images/" + name + ".jpg";
	}

	/** Body html: the paragraphs, the first picture after the first one, the others at the end. */
	private static String body(String host, Item it) {
		StringBuilder sb = new StringBuilder();
		String[] paras = it.text.split("\n");
		for (int i = 0; i < paras.length && !it.set; i++) {
			sb.append("<p>").append(esc(paras[i].trim())).append("</p>");
			for (int j = 0; j < it.pics.size(); j++)
				if (j == 0 ? i == 0 : i == paras.length - 1)
					sb.append("<p><img src=\"").append(picUrl(host, it.pics.get(j)[0])).append("\"></p>");
		}
		for (String[] p : it.set ? it.pics : List.<String[]>of())
			sb.append("<p><img src=\"").append(picUrl(host, p[0])).append("\"></p><p>").append(esc(p[1])).append("</p>");
		if (it.video != null)
			sb.append("<p><a href=\"http://").append(host).append("/video/").append(it.video).append(".mp4\">观看视频</a></p>");
		return sb.toString();
	}

	// ---- users ----

	private synchronized Answer login(Map<String, String> q) {
		User u = usersByName.get(q.getOrDefault("username", ""));
		if (u == null || !u.password().equals(q.get("password")))
			return text(200, JSON, "{\"code\":-1}");
		return text(200, JSON, "{\"code\":1,\"value\":{\"uid\":\"" + u.uid() + "\",\"account\":" + json(u.name())
				+ ",\"passport\":\"" + u.passport() + "\"}}");
	}

	/** register/username/NAME/password/PW/email/MAIL/os/android: the new uid, -1 name taken, -2 e-mail taken. */
	private synchronized Answer register(String path) {
		String[] seg = path.split("/");
		Map<String, String> f = new HashMap<>();
		for (int i = 2; i + 1 < seg.length; i += 2)
			f.put(seg[i], decode(seg[i + 1]));
		String name = f.getOrDefault("username", ""), mail = f.getOrDefault("email", "");
		if (name.isEmpty() || f.getOrDefault("password", "").isEmpty() || mail.isEmpty())
			return text(200, TEXT, "0");
		if (usersByName.containsKey(name))
			return text(200, TEXT, "-1");
		if (usersById.values().stream().anyMatch(u -> u.email().equalsIgnoreCase(mail)))
			return text(200, TEXT, "-2");
		int uid = usersById.size() + 1;
		User u = new User(uid, name, f.get("password"), mail, hash("passport:" + uid + ":" + name, 32),
				"这个人很懒，什么也没有留下。", new ArrayDeque<>());
		usersByName.put(name, u);
		usersById.put(uid, u);
		return text(200, TEXT, String.valueOf(uid));
	}

	private synchronized User user(String uid) {
		return usersById.get(number(uid, -1));
	}

	private Answer sign(Map<String, String> q) {
		User u = user(q.get("uid"));
		return u == null ? text(404, TEXT, "no such user") : text(200, JSON, "{\"sightml\":" + json(u.sign()) + "}");
	}

	/** A square in a colour of the uid, with the uid in block digits. */
	private Answer avatar(String uid) throws IOException {
		if (user(uid) == null)
			return text(404, TEXT, "no such user");
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour("uid" + uid));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		int[] glyphs = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717}; // 3x5 bits
		String digits = String.valueOf(number(uid, 0));
		int cell = Math.max(2, 64 / (digits.length() * 4)), x = (96 - (digits.length() * 4 - 1) * cell) / 2;
		for (char d : digits.toCharArray()) {
			for (int b = 0; b < 15; b++)
				if ((glyphs[d - '0'] >> (14 - b) & 1) != 0)
					g.fillRect(x + b % 3 * cell, (96 - 5 * cell) / 2 + b / 3 * cell, cell, cell);
			x += 4 * cell;
		}
		g.dispose();
		return drawn("png", img);
	}

	/** action=list|add|delete, uid, cid; in memory per user. */
	private synchronized Answer favorite(Map<String, String> q) {
		User u = user(q.get("uid"));
		int cid = number(q.get("cid"), -1);
		switch (String.valueOf(q.get("action"))) {
			case "list":
				StringBuilder sb = new StringBuilder(XML_HEAD).append("<root>\n");
				for (int id : u == null ? List.<Integer>of() : u.favorites())
					sb.append("<news id=\"").append(id).append("\" title=\"").append(esc(items.get(id).title)).append("\"/>\n");
				return text(200, XML, sb.append("</root>").toString());
			case "add":
				if (u == null || !items.containsKey(cid))
					return text(200, TEXT, "0");
				if (!u.favorites().contains(cid))
					u.favorites().addFirst(cid);
				return text(200, TEXT, "1");
			case "delete": return text(200, TEXT, u != null && u.favorites().remove(cid) ? "1" : "0");
			default: return text(400, TEXT, "unknown action");
		}
	}

	/** Sign-up: jsonData = Base64 of {"contain","uid","url","key","from","action"}; url a shareLink. */
	private Answer baoming(byte[] body) {
		Map<String, String> f = new HashMap<>();
		try { // a '+' sent unescaped arrives as a space
			String b64 = form(new String(body, ISO_8859_1)).getOrDefault("jsonData", "").replace(' ', '+');
			Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))")
					.matcher(new String(Base64.getMimeDecoder().decode(b64), UTF_8));
			while (m.find())
				f.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
		} catch (IllegalArgumentException e) {
			// not Base64: every field missing
		}
		String uid = f.get("uid"), code;
		Matcher link = Pattern.compile(Pattern.quote(share) + "(\\d+)\\.html").matcher(f.getOrDefault("url", "").trim());
		Item it = link.matches() ? items.get(number(link.group(1), -1)) : null;
		if ("isjoin".equals(f.get("action"))) {
			synchronized (this) {
				code = it != null && signUps.containsKey(uid + " " + it.id) ? "2" : "1";
			}
			return text(200, JSON, "{\"status\":\"sucess\",\"message\":\"" + code + "\"}");
		}
		boolean complete = "join".equals(f.get("action"));
		for (String k : new String[] {"contain", "uid", "url", "key", "from"})
			complete &= !f.getOrDefault(k, "").trim().isEmpty();
		if (!complete)
			code = "0";
		else if (it == null)
			code = "4"; // no such link
		else if (it.act == null)
			code = "3"; // an article but no activity
		else if (!it.act.equals("open"))
			code = "5"; // sign-up closed
		else
			synchronized (this) {
				code = signUps.putIfAbsent(uid + " " + it.id, decode(f.get("contain"))) == null ? "1" : "2";
			}
		return text(200, JSON, "{\"status\":\"" + (code.equals("1") ? "sucess" : "fail") + "\",\"message\":\"" + code + "\"}");
	}

	// ---- files ----

	/** A JPEG in a colour drawn from the name; NAME_s is the half-size copy. */
	private static Answer picture(String name) throws IOException {
		boolean small = name.endsWith("_s");
		int w = small ? 240 : 480, h = small ? 160 : 320;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour(small ? name.substring(0, name.length() - 2) : name));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return drawn("jpg", img);
	}

	private static Answer drawn(String format, BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return new Answer(200, format.equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
	}

	/** The apk: a zip of the version, the data and filler, about 64 KB, the same for the same data. */
	private byte[] apk() throws IOException {
		byte[] filler = new byte[60 * 1024];
		new Random(Arrays.hashCode(data) * 31L + version.hashCode()).nextBytes(filler);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			String[] names = {"version.txt", "assets/news.xml", "classes.dex"};
			byte[][] parts = {version.getBytes(UTF_8), data, filler};
			for (int i = 0; i < names.length; i++) {
				ZipEntry e = new ZipEntry(names[i]);
				e.setTime(0);
				zip.putNextEntry(e);
				zip.write(parts[i]);
			}
		}
		return out.toByteArray();
	}

	// ---- helpers ----

	private static Answer text(int code, String type, String s) {
		return new Answer(code, type, s.getBytes(UTF_8));
	}

	/** Fields of a query or form; the first of a name wins. */
	private static Map<String, String> form(String raw) {
		Map<String, String> out = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			out.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return out;
	}

	/** Lenient %-decoding as UTF-8: '+' is a space, a stray '%' stays, raw bytes (the chars of a
	 * request, read as ISO-8859-1) pass through. */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.write(c == '+' ? ' ' : c);
		}
		return b.toString(UTF_8);
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + '"';
	}

	/** The first n hex digits of the SHA-256 of s. */
	private static String hash(String s, int n) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8))).substring(0, n);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Color colour(String name) {
		return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
	}
}
