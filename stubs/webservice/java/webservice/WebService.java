/*
 * Serves the app's JSON services, book files, cover images and a payment page over HTTPS from
 * in-memory state loaded from a seed resource, so nothing goes to the real service. handle takes
 * LOCK for each request, reads the query and form parameters, and routes by path. control and
 * reload hold the same lock, so test calls and requests never interleave. The control function is
 * published through a system property, so copies of this class in other class loaders reach the
 * one running server.
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the book web service: an HTTPS server on 127.0.0.1:443 for the hosts
 * ebookstore.example, bookstore.example, books.example, store.example and shop.example, with its
 * state in memory, loaded from webservice-seed.json. It serves the app's web_services calls, book
 * files (EPUBs encrypted the way MyCipher decrypts them), cover images and a billing stand-in
 * payment page that ends unpaid unless a test marks the transaction paid with markPaid.
 * The certificate comes from the PKCS12 keystore named by -Dwebservice.keystore (password
 * changeit).
 */
public class WebService {
	private static final String CONTROL = "webservice.control";
	private static final String API = "/api/web_services/";
	private static final String FILES = "https://store.example/api/books/";
	private static final String IMAGES = "https://books.example/api/images/";
	/** The app's EPUB key, the same as MyCipher's. */
	private static final byte[] EPUB_KEY = "bookstore-epub-k".getBytes(StandardCharsets.US_ASCII);
	private static final Object LOCK = new Object();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static Seed seed;
	private static Map<Integer, Order> orders;
	private static Map<Integer, String> servedMd5;
	private static Set<Integer> corrupt;
	private static int nextTransId;

	static class Seed {
		String default_active_label;
		List<Map<String, String>> sections;
		JsonArray categories;
		List<Book> books;
		List<User> users;
		List<Coupon> coupons;
		List<Map<String, Object>> sliders;
	}

	static class Book {
		int id, pages, category_id, subcategory_id;
		long price;
		String title, author, isbn, publisher, description, release_year;
		List<String> sections, tags;
	}

	static class User {
		int id;
		String name, email, password, status, pdfpass, access_token;
		LinkedHashSet<Integer> owns;
	}

	static class Coupon {
		String code;
		long value;
		int book_id;
	}

	static class Order {
		int id, uid, bookId;
		boolean paid;
	}

	public static void main(String[] args) {
		start();
		System.out.println("Book web service stand-in listening on https://127.0.0.1:443");
	}

	/**
	 * Starts the server once per JVM. Another class loader's copy that already runs it, or any
	 * process already bound to port 443, counts as running.
	 */
	public static synchronized void start() {
		if (System.getProperties().get(CONTROL) != null)
			return;
		reload();
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("webservice.keystore", "target/webservice.p12"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			// SunJSSE's static set-up fails while Robolectric's Conscrypt is the first provider,
			// so it is done once here without it.
			Provider conscrypt = Security.getProvider("Conscrypt");
			if (conscrypt != null)
				Security.removeProvider(conscrypt.getName());
			try {
				ssl.createSSLEngine();
			} finally {
				if (conscrypt != null)
					Security.insertProviderAt(conscrypt, 1);
			}
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", WebService::handle);
			server.start();
		} catch (BindException e) {
			System.err.println("book web service stand-in: port 443 is in use, taking it as already running");
			return;
		} catch (Exception e) {
			throw new IllegalStateException("book web service stand-in failed to start", e);
		}
		// This is published only after the server has started; after a bind failure it stays
		// unset, so call then reports the server as running in another process.
		BiFunction<String, Integer, Object> control = WebService::control;
		System.getProperties().put(CONTROL, control);
	}

	/** Reloads the seed: users, ownership, orders and checksums start over. */
	public static void reset() {
		call("reset", 0);
	}

	/** The billing stand-in's only way to a paid order: the order's book becomes its user's. */
	public static void markPaid(int transId) {
		call("markPaid", transId);
	}

	/** Makes book_md5_checksum answer a wrong checksum for this book. */
	public static void corruptChecksum(int bookId) {
		call("corruptChecksum", bookId);
	}

	/** The trans_id of the latest book_order, 0 if none. */
	public static int lastTransId() {
		return (Integer) call("lastTransId", 0);
	}

	@SuppressWarnings("unchecked")
	private static Object call(String op, int arg) {
		start();
		Object control = System.getProperties().get(CONTROL);
		if (control == null)
			throw new IllegalStateException("the book web service stand-in runs in another process");
		return ((BiFunction<String, Integer, Object>) control).apply(op, arg);
	}

	private static Object control(String op, Integer arg) {
		synchronized (LOCK) {
			if (op.equals("reset")) {
				reload();
			} else if (op.equals("markPaid")) {
				Order order = orders.get(arg);
				if (order != null) {
					order.paid = true;
					user(order.uid).owns.add(order.bookId);
				}
			} else if (op.equals("corruptChecksum")) {
				corrupt.add(arg);
			}
			// Every operation answers the latest trans_id: ids count up from 1001, so after orders
			// 1001 and 1002 this gives 1002, and with no orders it gives 0.
			return orders.isEmpty() ? 0 : nextTransId - 1;
		}
	}

	private static void reload() {
		synchronized (LOCK) {
			seed = GSON.fromJson(new InputStreamReader(WebService.class.getResourceAsStream("/webservice-seed.json"),
					StandardCharsets.UTF_8), Seed.class);
			orders = new HashMap<>();
			servedMd5 = new HashMap<>();
			corrupt = new HashSet<>();
			// Order ids restart at 1001 on each reload, so a reset hands out earlier trans_ids
			// again.
			nextTransId = 1001;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (LOCK) {
				Map<String, String> p = params(ex);
				String path = ex.getRequestURI().getPath();
				if (path.startsWith(API)) {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(service(path.substring(API.length()), p)).getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/api/books/")) {
					file(ex, path.substring("/api/books/".length()), p);
				} else if (path.startsWith("/api/images/")) {
					String name = path.substring("/api/images/".length());
					// Cover images are generated, not stored: a name with _small gives 30 by 45,
					// _thumb gives 60 by 90, a slider name gives 320 by 120, and any other name
					// gives 120 by 180.
					int w = name.contains("_small") ? 30 : name.contains("_thumb") ? 60 : name.startsWith("slider") ? 320 : 120;
					int h = name.startsWith("slider") ? 120 : w * 3 / 2;
					// The colour comes from the name's hash, so a given image always has the same
					// colour.
					send(ex, 200, "image/png", png(w, h, 0x404040 | (name.hashCode() & 0xbfbfbf)));
				} else if (path.equals("/api/webview/payment")) {
					// A missing or unparsable transaction_id falls back to 0, which no order has,
					// so the redirect reports the payment as failed.
					Order order = orders.get(integer(p.get("transaction_id"), 0));
					boolean paid = order != null && order.paid;
					ex.getResponseHeaders().set("Location", "https://shop.example/api/webview/payment_result?transaction_id="
							+ p.get("transaction_id") + "&success=" + (paid ? 1 : 0)
							+ "&type=" + encode(paid ? "Payment Success" : "Payment Failed")
							+ "&message=" + encode(paid ? "Thank you, your book is ready to download." : "Your payment was not completed."));
					send(ex, 302, "text/html", "<html><body>Redirecting</body></html>".getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/api/webview/payment_result")) {
					send(ex, 200, "text/html", ("<html><body>" + p.get("type") + ": " + p.get("message") + "</body></html>").getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, Object> service(String name, Map<String, String> p) throws Exception {
		User user = auth(p);
		Book book;
		switch (name) {
		case "sign_in":
			for (User u : seed.users)
				if (u.email.equalsIgnoreCase(p.getOrDefault("email", "")) && u.password.equals(p.get("password"))) {
					// Each sign-in draws a new token, so the token from an earlier session stops
					// authenticating.
					u.access_token = UUID.randomUUID().toString();
					return map("success", 1, "uid", u.id, "access_token", u.access_token, "name", u.name, "pdfpass", u.pdfpass, "message", "Signed in");
				}
			return fail("Invalid email or password");
		case "user_register":
			String email = p.getOrDefault("user[email]", "");
			for (User u : seed.users)
				if (u.email.equalsIgnoreCase(email))
					return map("success", 0, "notice", "", "message", "Register failed", "messages", new String[] {"Email has already been taken"});
			User u = new User();
			// The new id is one more than the last user's, for example 7 when the list ends with
			// user 6.
			u.id = seed.users.get(seed.users.size() - 1).id + 1;
			u.name = p.get("user[name]");
			u.email = email;
			u.password = p.get("user[password]");
			u.status = "active";
			u.pdfpass = "pdfpass-" + u.id;
			u.owns = new LinkedHashSet<>();
			seed.users.add(u);
			String notice = "Registration successful. Please sign in with " + email + ".";
			return map("success", 1, "notice", notice, "message", notice, "messages", new String[0]);
		case "forgot_password":
			for (User f : seed.users)
				if (f.email.equalsIgnoreCase(p.getOrDefault("email", "")))
					return map("success", 1, "message", "Instructions to reset your password have been sent to " + f.email + ".");
			return fail("Email not found");
		case "change_password":
			if (user == null || !user.password.equals(p.get("oldpassword")))
				return fail("Old password is wrong");
			user.password = p.get("new_password");
			return map("success", 1, "message", "Password changed");
		case "get_status_user":
			return user == null ? fail("Invalid access token") : map("success", 1, "user", user.status);
		case "data_categories":
			return map("success", 1, "categories", seed.categories);
		case "label_section":
			List<List<Map<String, String>>> label = new ArrayList<>();
			for (Map<String, String> section : seed.sections)
				label.add(new ArrayList<>(List.of(section)));
			return map("success", 1, "default_active_label", seed.default_active_label, "label", label);
		case "slider":
			List<Map<String, Object>> sliders = new ArrayList<>();
			for (Map<String, Object> s : seed.sliders) {
				Map<String, Object> slider = new LinkedHashMap<>(s);
				slider.put("id", ((Number) s.get("id")).intValue());
				slider.put("slider_image", map("url", IMAGES + "slider" + slider.get("id") + ".png"));
				sliders.add(slider);
			}
			return map("success", 1, "sliders", sliders);
		case "book_section":
		case "book_categories":
		case "book_by_subcategories":
			List<Book> books = new ArrayList<>();
			for (Book b : seed.books)
				if (name.equals("book_section") ? b.sections.contains(p.get("type"))
						: name.equals("book_categories") ? String.valueOf(b.category_id).equals(p.get("category_id"))
						: String.valueOf(b.subcategory_id).equals(p.get("subcategory_id")))
					books.add(b);
			// per_page defaults to the number of matches, which gives a single page; for example,
			// 7 matches at per_page 3 give total_pages 3, and page 3 holds one book.
			int perPage = Math.max(1, integer(p.get("per_page"), Math.max(1, books.size())));
			int page = integer(p.get("page"), 1);
			int from = Math.max(0, (page - 1) * perPage);
			// A page past the end, or no match at all, answers failure rather than an empty list.
			if (from >= books.size())
				return fail("Book not found");
			return map("success", 1, "type", p.get("type"), "total_pages", (books.size() + perPage - 1) / perPage,
					"books", json(books.subList(from, Math.min(books.size(), from + perPage)), null));
		case "filter_by_title_author_tags":
			String search = p.getOrDefault("search", "").toLowerCase();
			List<Book> found = new ArrayList<>();
			for (Book b : seed.books)
				if (!search.isEmpty() && (b.title + "\n" + b.author + "\n" + String.join("\n", b.tags)).toLowerCase().contains(search))
					found.add(b);
			return found.isEmpty() ? fail("Book not found") : map("success", 1, "books", json(found, null));
		case "customer_also_bought":
			book = book(p.get("book_id"));
			List<Book> related = new ArrayList<>();
			for (Book b : seed.books)
				if (book != null && b.id != book.id && b.category_id == book.category_id && related.size() < integer(p.get("length"), 10))
					related.add(b);
			return related.isEmpty() ? fail("No related book") : map("success", 1, "books", json(related, null));
		case "check_book_available":
			book = book(p.get("id"));
			if (user == null || book == null)
				return fail("Invalid access token or book");
			return user.owns.contains(book.id) ? fail("Book already purchased") : map("success", 1, "message", "Book available");
		case "coupon_code_submit":
			for (Coupon c : seed.coupons)
				if (c.code.equalsIgnoreCase(p.getOrDefault("coupon_code", "")))
					return map("success", 1, "coupon_value", c.value, "book_id", c.book_id, "message", "Coupon accepted");
			return fail("Invalid coupon code");
		case "book_order":
			book = book(p.get("book_id"));
			if (user == null || book == null)
				return map("success", 0, "trans_id", 0, "message", "Order failed");
			Order order = new Order();
			order.id = nextTransId++;
			order.uid = user.id;
			order.bookId = book.id;
			orders.put(order.id, order);
			return map("success", 1, "trans_id", order.id, "message", "Order created");
		case "book_list":
		case "book_without_transaction":
			if (user == null)
				return fail("Invalid access token");
			List<Book> owned = new ArrayList<>();
			for (Book b : seed.books)
				if (user.owns.contains(b.id) && (name.equals("book_list") || b.price == 0))
					owned.add(b);
			return map("success", 1, "books", json(owned, user));
		case "book_md5_checksum":
			book = book(p.get("id"));
			if (user == null || book == null)
				return fail("Invalid access token or book");
			// Until a file of the book has been served, the checksum is that of the full PDF this
			// server would generate.
			String md5 = servedMd5.containsKey(book.id) ? servedMd5.get(book.id) : md5(pdf(book, ""));
			return map("success", 1, "md5_checksum", corrupt.contains(book.id) ? "00000000000000000000000000000000" : md5);
		default:
			return fail("Unknown service " + name);
		}
	}

	/**
	 * Serves "<id>.pdf" and "<id>.epub" to the book's owner (uid and access_token in the query),
	 * and "<id>-preview.pdf" to anyone. The checksum service answers the MD5 of the book's latest
	 * served file.
	 */
	private static void file(HttpExchange ex, String name, Map<String, String> p) throws Exception {
		// The id is the name's leading digits, so 12-preview.pdf and 12.epub both look up book 12.
		Book book = book(name.replaceAll("\\D.*", ""));
		User user = auth(p);
		boolean preview = book != null && name.equals(book.id + "-preview.pdf");
		boolean epub = book != null && name.equals(book.id + ".epub");
		boolean owned = book != null && user != null && user.owns.contains(book.id);
		if (!preview && !(owned && (epub || name.equals(book.id + ".pdf")))) {
			send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = epub ? epub(book) : pdf(book, preview ? "Preview: " : "");
		// Previews leave the recorded checksum alone, so it always matches the owner's last
		// download.
		if (!preview)
			servedMd5.put(book.id, md5(bytes));
		send(ex, 200, epub ? "application/octet-stream" : "application/pdf", bytes);
	}

	private static List<Map<String, Object>> json(List<Book> books, User owner) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Book b : books) {
			String cover = IMAGES + "cover" + b.id;
			Map<String, Object> m = map("id", b.id, "title", b.title, "author", b.author, "isbn", b.isbn,
					"publisher", b.publisher, "pages", b.pages, "description", b.description,
					"release_year", b.release_year, "price", b.price, "category_id", b.category_id,
					"subcategory_id", b.subcategory_id, "pdf_name", b.id + ".pdf", "epub_name", b.id + ".epub",
					"cover", map("picture_filename", map("url", cover + ".png", "thumb", map("url", cover + "_thumb.png"),
							"small_thumb", map("url", cover + "_small.png"))),
					"download_preview_url", FILES + b.id + "-preview.pdf");
			if (owner != null) {
				String query = "?uid=" + owner.id + "&access_token=" + encode(owner.access_token);
				m.put("download_url", FILES + b.id + ".pdf" + query);
				m.put("download_epub_url", FILES + b.id + ".epub" + query);
			}
			list.add(m);
		}
		return list;
	}

	/** A one-page PDF showing the title. */
	private static byte[] pdf(Book book, String prefix) {
		String text = "BT /F1 18 Tf 30 350 Td (" + prefix + book.title + ") Tj 0 -30 Td (" + book.author + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 400] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A minimal EPUB zip, encrypted as MyCipher expects: AES/CBC/PKCS5Padding, IV first. */
	private static byte[] epub(Book book) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			String[][] entries = {{"mimetype", null},
					{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
					{"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + book.title + "</dc:title><dc:creator>" + book.author + "</dc:creator><dc:identifier id=\"id\">" + book.isbn + "</dc:identifier><dc:language>en</dc:language></metadata><manifest><item id=\"text\" href=\"text.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"text\"/></spine></package>"},
					{"OEBPS/text.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + book.title + "</title></head><body><h1>" + book.title + "</h1><p>" + book.description + "</p></body></html>"}};
			for (String[] entry : entries) {
				ZipEntry e = new ZipEntry(entry[0]);
				e.setTime(1400000000000L);
				if (entry[1] == null) {
					// The mimetype entry is stored uncompressed with its size and CRC set first,
					// which ZipOutputStream requires for STORED entries.
					e.setMethod(ZipEntry.STORED);
					e.setSize(mimetype.length);
					e.setCrc(crc.getValue());
				}
				out.putNextEntry(e);
				out.write(entry[1] == null ? mimetype : entry[1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		byte[] iv = new byte[16];
		// The IV is derived from the book id, and the entry times are fixed, so a book's EPUB
		// bytes and their MD5 are the same on every download.
		System.arraycopy(MessageDigest.getInstance("MD5").digest(("iv" + book.id).getBytes(StandardCharsets.US_ASCII)), 0, iv, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EPUB_KEY, "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(iv);
		file.write(cipher.doFinal(zip.toByteArray()));
		return file.toByteArray();
	}

	/** A plain PNG of one colour. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
			z.write(raw);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(name);
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** The user whose uid and access_token match, else null. */
	private static User auth(Map<String, String> p) {
		User user = user(integer(p.get("uid"), -1));
		return user != null && user.access_token != null && user.access_token.equals(p.get("access_token")) ? user : null;
	}

	private static User user(int id) {
		for (User u : seed.users)
			if (u.id == id)
				return u;
		return null;
	}

	private static Book book(String id) {
		for (Book b : seed.books)
			if (String.valueOf(b.id).equals(id))
				return b;
		return null;
	}

	private static int integer(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static Map<String, Object> fail(String message) {
		return map("success", 0, "message", message);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** The query's and the form body's parameters. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// EPUBs (octet-stream) are encrypted as they are served and go out without a length, chunked.
		ex.sendResponseHeaders(code, type.equals("application/octet-stream") ? 0 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String md5(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
