// Stands in for the publisher's servers (settings, edition lists, PDFs, images, links, search, login,
// subscription API) and the outside services the app calls (link shortener, Twitter, analytics). Answers from the data in stubs/server/data; reached through the JVM HTTP proxy setting.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.rendering.PDFRenderer;

public class StubServer {
	private static final String XML = "text/xml; charset=utf-8", JSON = "application/json; charset=utf-8",
			HTML = "text/html; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	private static final String PDF_URL = "http://pdf.publisher.example/get_pdf_page.aspx";
	private static final PDType1Font BOLD = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD),
			FONT = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

	private final File dir;
	private HttpServer server;
	private volatile boolean down;
	private final List<String> hits = new CopyOnWriteArrayList<String>();
	private final List<String[]> editions = new CopyOnWriteArrayList<String[]>();
	private final Map<String, List<String>> texts = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, String> shortUrls = new HashMap<String, String>();
	private final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	private final List<String> accessTokens = new CopyOnWriteArrayList<String>();
	private int tokenCount;
	private long statusCount;
	private String lastStatus;

	private StubServer(File dir) throws IOException {
		this.dir = dir;
		for (String[] e : rows("editions.txt")) {
			editions.add(e);
			texts.put(e[1], lines("texts/" + e[1] + ".txt"));
		}
	}

	public static StubServer start(File dataDir) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(dataDir);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.server.createContext("/", s::handle);
		s.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
		System.out.println("port " + s.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Raw query strings of the analytics hits received, oldest first. */
	public List<String> hits() {
		return hits;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	/** Adds an edition to the publication's list (in memory only); one page per text. */
	public void addEdition(String pubGuid, String eid, String name, String date, String... pageTexts) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		texts.put(eid, new ArrayList<String>(List.of(pageTexts)));
		editions.add(new String[] {pubGuid, eid, name, date, now});
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			if (down) {
				send(x, 503, TEXT, "");
				return;
			}
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = params(x, body);
			String path = x.getRequestURI().getPath();
			switch (path) {
			case "/get_app_xml.aspx": send(x, 200, XML, read("appsettings.xml")); break;
			case "/list_editions_android.aspx": editionList(x, p.get("publicationguid")); break;
			case "/get_pdf_page.aspx": pdf(x, p.get("eid")); break;
			case "/get_image.aspx": image(x, p); break;
			case "/links.aspx": links(x, p.get("eid")); break;
			case "/android.aspx": search(x, p.get("q"), p.get("eid")); break;
			case "/subscription_login.aspx": login(x, p.get("username"), p.get("password")); break;
			case "/api/products.aspx": products(x, p.get("bundleid")); break;
			case "/api/amazon_product.aspx": amazon(x, p.get("bundleid")); break;
			case "/api/verify.aspx": verify(x, p.get("purchase_token"), p.get("product_id")); break;
			case "/api/legacy.aspx": legacy(x, p.get("bundleid"), p.get("user")); break;
			case "/v3/shorten": shorten(x, p.get("longUrl")); break;
			case "/oauth/request_token": requestToken(x, p); break;
			case "/oauth/authorize": authorize(x, p.get("oauth_token")); break;
			case "/oauth/access_token": accessToken(x, p); break;
			case "/1.1/statuses/update.json": updateStatus(x, p); break;
			// Records the hit and answers with an empty body marked as a GIF, where Google
			// Analytics returns a one-pixel image.
			case "/collect": hits.add(x.getRequestURI().getRawQuery());
				send(x, 200, "image/gif", ""); break;
			default:
				if (path.startsWith("/pages/") && new File(dir, path).isFile()) {
					send(x, 200, HTML, read(path.substring(1)));
				} else if (path.startsWith("/resources/") && path.endsWith(".png")) {
					resource(x, path.substring(11, path.length() - 4));
				} else {
					send(x, 404, TEXT, "not found");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, TEXT, String.valueOf(e));
		} finally {
			x.close();
		}
	}

	// ---- publisher: editions, PDFs, images, links, search

	private void editionList(HttpExchange x, String pub) throws IOException {
		String[] pb = find(rows("publications.txt"), 0, pub);
		if (pb == null) {
			send(x, 404, TEXT, "unknown publication");
			return;
		}
		StringBuilder b = new StringBuilder("<editions previewPages=\"" + pb[1] + "\" on=\"" + pb[2] + "\">");
		for (String[] e : editionsOf(pub)) {
			b.append("<edition pages=\"").append(texts.get(e[1]).size()).append("\" lastmodified=\"").append(e[4])
					.append("\" editionguid=\"").append(esc(e[1])).append("\" name=\"").append(esc(e[2]))
					.append("\" date=\"").append(e[3]).append("\" url=\"")
					.append(esc(PDF_URL + "?pbid=" + pub + "&eid=" + e[1])).append("\"/>");
		}
		send(x, 200, XML, b.append("</editions>").toString());
	}

	/** The publication's editions, newest date first; editions sharing a date keep their stored order. */
	private List<String[]> editionsOf(String pub) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] e : editions) {
			if (e[0].equals(pub)) list.add(e);
		}
		list.sort((a, b) -> b[3].compareTo(a[3]));
		return list;
	}

	private String[] edition(String eid) {
		return find(editions, 1, eid);
	}

	private void pdf(HttpExchange x, String eid) throws IOException {
		if (edition(eid) == null) {
			send(x, 404, TEXT, "unknown edition");
			return;
		}
		try (PDDocument d = build(eid)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			d.save(out);
			send(x, 200, "application/pdf", out.toByteArray());
		}
	}

	/** One page per stored text: a coloured band with the date and page number, then the text. */
	private PDDocument build(String eid) throws IOException {
		String[] e = edition(eid);
		String[] pub = find(rows("publications.txt"), 0, e[0]);
		Color band = new Color(Integer.parseInt(pub[3], 16));
		List<String> pages = texts.get(eid);
		PDDocument d = new PDDocument();
		for (int i = 0; i < pages.size(); i++) {
			PDPage page = new PDPage(new PDRectangle(420, 595));
			d.addPage(page);
			try (PDPageContentStream c = new PDPageContentStream(d, page)) {
				c.setNonStrokingColor(band);
				c.addRect(0, 525, 420, 70);
				c.fill();
				c.beginText();
				c.setNonStrokingColor(Color.WHITE);
				c.setFont(BOLD, 22);
				c.newLineAtOffset(20, 550);
				c.showText(e[3] + "   Page " + (i + 1));
				c.endText();
				c.beginText();
				c.setNonStrokingColor(Color.BLACK);
				c.setFont(FONT, 16);
				c.setLeading(22);
				c.newLineAtOffset(20, 490);
				for (String line : wrap(pages.get(i), 40)) {
					c.showText(line);
					c.newLine();
				}
				c.endText();
			}
		}
		return d;
	}

	private static List<String> wrap(String text, int width) {
		List<String> out = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			if (line.length() > 0 && line.length() + word.length() >= width) {
				out.add(line.toString());
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(word);
		}
		out.add(line.toString());
		return out;
	}

	/** h= sizes the PNG; eid (with pnum, default 1) or pbid (its newest edition's cover) picks the page. */
	private void image(HttpExchange x, Map<String, String> p) throws IOException {
		String eid = p.get("eid");
		if (eid == null && p.get("pbid") != null) {
			List<String[]> list = editionsOf(p.get("pbid"));
			eid = list.isEmpty() ? null : list.get(0)[1];
		}
		int pnum = p.get("pnum") == null ? 1 : Integer.parseInt(p.get("pnum"));
		if (edition(eid) == null || pnum < 1 || pnum > texts.get(eid).size()) {
			send(x, 404, TEXT, "unknown page");
			return;
		}
		try (PDDocument d = build(eid)) {
			PDRectangle box = d.getPage(pnum - 1).getMediaBox();
			float scale = Float.parseFloat(p.get("h")) / box.getHeight();
			send(x, 200, "image/png", png(new PDFRenderer(d).renderImage(pnum - 1, scale)));
		}
	}

	/** Solid artwork named in resources.txt, with its label written on it. */
	private void resource(HttpExchange x, String name) throws IOException {
		String[] r = find(rows("resources.txt"), 0, name);
		if (r == null) {
			send(x, 404, TEXT, "unknown resource");
			return;
		}
		int w = Integer.parseInt(r[1]), h = Integer.parseInt(r[2]);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(r[3], 16)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(h / 3, w / 12))));
		g.drawString(r[4], 10, h / 2 + g.getFont().getSize() / 3);
		g.dispose();
		send(x, 200, "image/png", png(img));
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void links(HttpExchange x, String eid) throws IOException {
		StringBuilder b = new StringBuilder("<links>");
		for (String[] l : rows("links.txt")) {
			if (l[0].equals(eid)) {
				b.append("<link page=\"").append(l[1]).append("\" x=\"").append(l[2]).append("\" y=\"").append(l[3])
						.append("\" w=\"").append(l[4]).append("\" h=\"").append(l[5]).append("\" url=\"")
						.append(esc(l[6])).append("\" color=\"").append(l[7]).append("\" tran=\"").append(l[8])
						.append("\"/>");
			}
		}
		send(x, 200, XML, b.append("</links>").toString());
	}

	/** Case-insensitive search of the edition's page texts: one result per page holding the term. */
	private void search(HttpExchange x, String q, String eid) throws IOException {
		StringBuilder b = new StringBuilder("<results>");
		String[] e = edition(eid);
		if (e != null && q != null && q.length() > 0) {
			List<String> pages = texts.get(eid);
			for (int i = 0; i < pages.size(); i++) {
				String t = pages.get(i);
				int at = t.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
				if (at >= 0) {
					int from = t.lastIndexOf(' ', Math.max(0, at + q.length() / 2 - 30)) + 1;
					int to = from + 60 >= t.length() ? t.length() : Math.max(at + q.length(), t.lastIndexOf(' ', from + 60));
					b.append("<result><eid>").append(esc(eid)).append("</eid><pnum>").append(i + 1)
							.append("</pnum><name>").append(esc(e[2])).append("</name><summary>")
							.append(esc(t.substring(from, to).trim())).append("</summary></result>");
				}
			}
		}
		send(x, 200, XML, b.append("</results>").toString());
	}

	// ---- publisher login and subscription API (JSON; the outcome is in "status", HTTP code 200). Only
	// subscriptions still running (end date today or later) are listed or verified.

	private static boolean running(String endDate) {
		return !LocalDate.parse(endDate).isBefore(LocalDate.now());
	}

	private void login(HttpExchange x, String user, String password) throws IOException {
		String[] a = find(rows("accounts.txt"), 0, user);
		if (a == null || !a[1].equals(password)) {
			send(x, 200, JSON, "{\"status\":401}");
			return;
		}
		List<String[]> subs = new ArrayList<String[]>();
		for (String s : a[2].split(",")) {
			String[] sub = s.split(":");
			if (running(sub[1])) subs.add(sub);
		}
		send(x, 200, JSON, "{\"status\":200,\"subscriptions\":" + subscriptions(subs, 0) + "}");
	}

	private static String subscriptions(List<String[]> rows, int col) {
		StringBuilder b = new StringBuilder("[");
		for (String[] r : rows) {
			b.append(b.length() > 1 ? "," : "").append("{\"publicationGUID\":\"").append(json(r[col]))
					.append("\",\"endDate\":\"").append(json(r[col + 1])).append("\"}");
		}
		return b.append("]").toString();
	}

	private void products(HttpExchange x, String bundle) throws IOException {
		StringBuilder b = new StringBuilder("{\"products\":[");
		int n = 0;
		for (String[] r : rows("products.txt")) {
			if (r[0].equals(bundle)) {
				b.append(n++ > 0 ? "," : "").append("{\"product_id\":\"").append(json(r[1]))
						.append("\",\"display_price\":\"").append(json(r[2])).append("\",\"monthly\":")
						.append(r[3].equals("monthly")).append(",\"annually\":").append(r[3].equals("annually"))
						.append("}");
			}
		}
		send(x, 200, JSON, b.append("]}").toString());
	}

	private void amazon(HttpExchange x, String bundle) throws IOException {
		String[] r = find(rows("amazon.txt"), 0, bundle);
		send(x, 200, JSON, r == null ? "{\"status\":404}" : "{\"sku\":\"" + json(r[1]) + "\"}");
	}

	private void verify(HttpExchange x, String token, String product) throws IOException {
		String[] r = find(rows("tokens.txt"), 0, token);
		if (r == null || !r[1].equals(product) || !running(r[3])) {
			send(x, 200, JSON, "{\"status\":403}");
		} else {
			send(x, 200, JSON, "{\"status\":200,\"publicationGUID\":\"" + json(r[2]) + "\",\"endDate\":\"" + json(r[3]) + "\"}");
		}
	}

	private void legacy(HttpExchange x, String bundle, String user) throws IOException {
		List<String[]> subs = new ArrayList<String[]>();
		for (String[] r : rows("legacy.txt")) {
			if (r[0].equals(bundle) && r[1].equals(user) && running(r[3])) subs.add(r);
		}
		send(x, 200, JSON, "{\"subscriptions\":" + subscriptions(subs, 2) + "}");
	}

	// ---- link shortener, Twitter, analytics

	private void shorten(HttpExchange x, String longUrl) throws IOException {
		String s;
		synchronized (shortUrls) {
			// Links are numbered by first request and returned as plain text with no credentials
			// asked for; bit.ly's v3 API needs credentials and answers in JSON unless a text
			// format is requested.
			s = shortUrls.computeIfAbsent(longUrl, u -> "http://bit.ly/s" + (shortUrls.size() + 1));
		}
		send(x, 200, TEXT, s);
	}

	private synchronized void requestToken(HttpExchange x, Map<String, String> p) throws IOException {
		// Neither consumer key nor signature is checked here, unlike Twitter; request tokens are
		// numbered from one and share tokenCount with access tokens, so two full sign-ins use rt1,
		// at2, rt3, at4 and the next request token is rt5.
		String t = "rt" + (++tokenCount);
		requestTokens.put(t, p.get("oauth_callback"));
		send(x, 200, TEXT, "oauth_token=" + t + "&oauth_token_secret=rs" + tokenCount + "&oauth_callback_confirmed=true");
	}

	/** The sign-in page: goes on to the callback with a verifier. */
	private void authorize(HttpExchange x, String token) throws IOException {
		String cb = token == null ? null : requestTokens.get(token);
		if (cb == null) {
			send(x, 404, HTML, "<html><body>Unknown request token</body></html>");
			return;
		}
		// The sign-in step passes with no user and no approval, unlike Twitter's authorize page;
		// the verifier is just v followed by the token, which accessToken checks.
		String verifier = "v" + token;
		String target = cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier;
		send(x, 200, HTML, "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + esc(target) + "\"></head><body><a href=\""
				+ esc(target) + "\">Authorize app</a></body></html>");
	}

	private synchronized void accessToken(HttpExchange x, Map<String, String> p) throws IOException {
		String t = p.get("oauth_token");
		// The signature and consumer key go unchecked here, unlike Twitter; only the token and its
		// verifier are tested, and the removal below lets a request token work once.
		if (t == null || !requestTokens.containsKey(t) || !("v" + t).equals(p.get("oauth_verifier"))) {
			send(x, 401, TEXT, "Invalid request token");
			return;
		}
		requestTokens.remove(t);
		String a = "at" + (++tokenCount);
		accessTokens.add(a);
		// Every sign-in gets the same user_id and screen_name, where Twitter returns the signed-in
		// account's.
		send(x, 200, TEXT, "oauth_token=" + a + "&oauth_token_secret=as" + tokenCount + "&user_id=1001&screen_name=reader");
	}

	private synchronized void updateStatus(HttpExchange x, Map<String, String> p) throws IOException {
		String status = p.get("status");
		// Only the access token is checked, not the OAuth signature Twitter requires.
		if (!accessTokens.contains(p.get("oauth_token"))) {
			send(x, 401, JSON, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (status == null || status.equals(lastStatus)) {
			// A duplicate here is only the same text as the last status posted with any token, and
			// length goes unchecked; Twitter compares against the account's recent statuses and
			// rejects overlong text.
			send(x, 403, JSON, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
		} else {
			lastStatus = status;
			long id = ++statusCount;
			// The answer holds only id, id_str and text; Twitter's status object also carries the
			// author, creation time and more.
			send(x, 200, JSON, "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\"" + json(status) + "\"}");
		}
	}

	// ---- helpers

	/** Query and form parameters, plus the OAuth parameters of an Authorization header. */
	private static Map<String, String> params(HttpExchange x, String body) {
		Map<String, String> p = new HashMap<String, String>();
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String kv : auth.substring(6).split(",")) {
				String[] s = kv.trim().split("=", 2);
				if (s.length == 2) p.put(s[0], URLDecoder.decode(s[1].replace("\"", ""), StandardCharsets.UTF_8));
			}
		}
		for (String part : (x.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			String[] s = part.split("=", 2);
			if (s.length == 2) p.put(URLDecoder.decode(s[0], StandardCharsets.UTF_8), URLDecoder.decode(s[1], StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void send(HttpExchange x, int code, String type, String body) throws IOException {
		send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Lines of a data file, without "#" comment lines and blank lines. */
	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String l : read(name).split("\r?\n")) {
			if (!l.isBlank() && !l.startsWith("#")) out.add(l);
		}
		return out;
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : lines(name)) out.add(l.split("\\|", -1));
		return out;
	}

	private static String[] find(List<String[]> rows, int col, String value) {
		for (String[] r : rows) {
			if (r[col].equals(value)) return r;
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}
}
