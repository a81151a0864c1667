/*
 * Serves the app's account, sync and update calls over HTTP on a free loopback port, from data
 * held in memory. The constructor starts the server, pointAppHere sets the app's Option hosts to
 * it, and stop shuts it down. handle reads each request's path, query and body, then, under the
 * object's lock, sends /uca/ to account, /v2 calls with a known Authorization ticket to sync, and
 * any other path to update. Each of these returns a status and a body, and handle sends a byte[]
 * body as it is and any other body as UTF-8 text. The shared revision counter grows with each
 * stored note, field change or deletion, and the index call lists notes changed after the client's
 * lastSyncTime, leaving out those last changed by the same X-origin. Update answers come from the
 * .apk files of the given folder, with the highest version in the file name counted as the newest.
 */
package com.dalnonia.stubs;

import com.dalnonia.flashmemo.util.Option;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stand-in for the servers that the app talks to, on 127.0.0.1: the account server (uca/), the
 * sync API (v2/) and the update server (portal/ and apkInstaller). Accounts, their categories and
 * notes live in memory; every change gets the next revision number and remembers the device (the
 * X-origin header) that made it. The update packages are the "version.apk" files of a folder that
 * the run hands in.
 */
public class StubServer {
	private final HttpServer server;
	private final File packagesDir;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> tickets = new HashMap<String, Account>();
	private int revision = 0;

	static class Account {
		int uid;
		String email = "", username = "", password, nickName = "", accountType = "2000";
		Map<String, Map<String, String>> categories = new LinkedHashMap<String, Map<String, String>>();
		Map<String, Note> notes = new LinkedHashMap<String, Note>();
	}

	/** One note: its fields by protocol name, and the revision and device of each change. */
	static class Note {
		String id, size = "0", origin;
		int created, deleted;
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Map<String, Integer> changed = new HashMap<String, Integer>();
		Map<String, Element> resources = new LinkedHashMap<String, Element>();
		int resourcesChanged;
		Element source;
	}

	public StubServer(File packagesDir) throws Exception {
		this.packagesDir = packagesDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Points the app's server addresses at this server. */
	public void pointAppHere() {
		Option.UCA_HOST = getBaseUrl() + "uca/";
		Option.APISERVER_HOST = getBaseUrl() + "v2/";
		Option.UPDATE_HOST = getBaseUrl() + "portal/";
		Option.INSTALLER_HOST = getBaseUrl();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			Object[] reply;
			synchronized (this) {
				if (path.startsWith("/uca/")) {
					reply = account(path.substring(5), query);
				} else if (path.startsWith("/v2")) {
					Account account = tickets.get(exchange.getRequestHeaders().getFirst("Authorization"));
					String origin = exchange.getRequestHeaders().getFirst("X-origin");
					reply = path.equals("/v2") ? new Object[] { 200, "" }
							: account == null ? new Object[] { 401, "unknown ticket" }
									: sync(path.substring(4), account, origin, body);
				} else {
					reply = update(path, exchange.getRequestURI().getRawQuery());
				}
			}
			byte[] bytes;
			if (reply[1] instanceof byte[]) {
				bytes = (byte[]) reply[1];
			} else {
				bytes = String.valueOf(reply[1]).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			}
			exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parseQuery(String raw) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	// ---- account server ----

	private Object[] account(String call, Map<String, String> query) {
		if (call.equals("register")) {
			String email = query.get("email"), username = query.get("username"), password = query.get("passwd");
			if (empty(email) || empty(username) || empty(password) || find(email) != null || find(username) != null) {
				return new Object[] { 409, "account exists or incomplete" };
			}
			Account account = newAccount(email);
			account.email = email;
			account.username = username;
			account.password = password;
			return new Object[] { 200, "{\"result\":\"ok\"}" };
		}
		if (call.equals("login") || call.equals("uticket")) {
			Account account = find(query.get("username"));
			if (account == null || account.password == null || !account.password.equals(query.get("passwd"))) {
				return new Object[] { 401, "wrong account or password" };
			}
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			if (call.equals("login")) {
				json.put("id", String.valueOf(account.uid));
			}
			json.put("ticket", newTicket(account));
			return new Object[] { 200, new Gson().toJson(json) };
		}
		if (call.startsWith("account/userinfo/")) {
			String platform = call.substring("account/userinfo/".length());
			String token = query.get("accessToken");
			if (empty(token) || !(platform.equals("weibo") || platform.equals("qq"))) {
				return new Object[] { 401, "no access token" };
			}
			Account account = accounts.get(platform + ":" + token);
			if (account == null) {
				account = newAccount(platform + ":" + token);
				account.accountType = platform.equals("weibo") ? "2001" : "2002";
				account.nickName = (platform.equals("weibo") ? "微博用户" : "QQ用户") + account.uid;
			}
			return new Object[] { 200, "{\"ticket\":\"" + newTicket(account) + "\"}" };
		}
		if (call.equals("userinfo")) {
			Account account = tickets.get(query.get("ticket"));
			if (account == null) {
				return new Object[] { 401, "unknown ticket" };
			}
			long used = 0;
			for (Note note : account.notes.values()) {
				used += note.deleted == 0 ? Long.parseLong(note.size) : 0;
			}
			Map<String, Object> platform = new LinkedHashMap<String, Object>();
			platform.put("appid", "FlashMemo");
			platform.put("appPlatformName", "FlashMemo");
			platform.put("isAuthorized", true);
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("uid", account.uid);
			json.put("usedspace", used);
			json.put("totalspace", 100L * 1024 * 1024);
			json.put("level", 1);
			json.put("accountType", account.accountType);
			json.put("currentAppid", "FlashMemo");
			json.put("email", account.email);
			json.put("username", account.username);
			json.put("icode", "FM" + account.uid);
			json.put("nickName", account.nickName);
			json.put("shipyard", List.of(platform));
			return new Object[] { 200, new Gson().toJson(json) };
		}
		return new Object[] { 404, "unknown call" };
	}

	private Account newAccount(String key) {
		Account account = new Account();
		account.uid = 1000 + accounts.size();
		accounts.put(key, account);
		return account;
	}

	private Account find(String name) {
		for (Account account : accounts.values()) {
			if (name != null && (name.equals(account.email) || name.equals(account.username))) {
				return account;
			}
		}
		return null;
	}

	private String newTicket(Account account) {
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, account);
		return ticket;
	}

	private static boolean empty(String text) {
		return text == null || text.trim().length() == 0;
	}

	// ---- sync API ----

	private Object[] sync(String call, Account account, String origin, String body) throws Exception {
		Element request = DocumentHelper.parseText(body).getRootElement();
		Document answer = DocumentHelper.createDocument();
		Element sync = answer.addElement("sync");
		if (call.equals("sync/category")) {
			for (Element category : request.elements("category")) {
				String id = category.elementText("id"), status = category.attributeValue("status");
				if ("D".equals(status)) {
					account.categories.remove(id);
					continue;
				}
				Map<String, String> stored = account.categories.get(id);
				if (stored == null) {
					stored = new LinkedHashMap<String, String>();
					account.categories.put(id, stored);
				}
				for (Element field : category.elements()) {
					stored.put(field.getName(), field.getText());
				}
			}
			Element library = sync.addElement("library").addAttribute("id", "10000");
			for (Map<String, String> stored : account.categories.values()) {
				Element category = library.addElement("category");
				for (String name : new String[] { "id", "name", "created_time", "type", "primary" }) {
					category.addElement(name).addText(stored.containsKey(name) ? stored.get(name) : "");
				}
			}
		} else if (call.equals("sync/Index")) {
			int since = Integer.parseInt(request.attributeValue("lastSyncTime"));
			for (Element asset : request.element("indexes").element("assets").elements("asset")) {
				Note note = account.notes.get(asset.attributeValue("id"));
				if ("D".equals(asset.attributeValue("status")) && note != null && note.deleted == 0) {
					note.deleted = ++revision;
					note.origin = origin;
				}
			}
			sync.addAttribute("lastSyncTime", String.valueOf(revision));
			Element assets = sync.addElement("indexes").addElement("assets");
			for (Note note : account.notes.values()) {
				String status = null;
				if (note.deleted > since) {
					status = note.created > since ? null : "d";
				} else if (note.deleted == 0 && note.created > since) {
					status = "c";
				} else if (note.deleted == 0 && changedSince(note, since, origin)) {
					status = "u";
				}
				if (status != null && !(status.equals("c") && origin != null && origin.equals(note.origin))
						&& !(status.equals("d") && origin != null && origin.equals(note.origin))) {
					assets.addElement("asset").addAttribute("id", note.id).addAttribute("status", status);
				}
			}
		} else if (call.equals("sync/ServerAssets")) {
			Element assets = sync.addElement("assets");
			Element updates = assets.addElement("update");
			for (Element asked : request.element("assetList").elements("asset")) {
				Note note = account.notes.get(asked.attributeValue("id"));
				if (note == null || note.deleted != 0) {
					continue;
				}
				if ("C".equalsIgnoreCase(asked.attributeValue("status"))) {
					writeNote(note, assets);
				} else {
					writeChanges(note, Integer.parseInt(asked.attributeValue("lastSyncTime")), updates);
				}
			}
		} else if (call.equals("sync/LocalAssets")) {
			Element assets = request.element("assets");
			for (Element asset : assets.elements("asset")) {
				readNote(account, asset, origin);
			}
			for (Element update : assets.elements("update")) {
				for (Element asset : update.elements("asset")) {
					readChanges(account, asset, origin);
				}
			}
		} else {
			return new Object[] { 404, "unknown call" };
		}
		return new Object[] { 200, answer.asXML() };
	}

	private static boolean changedSince(Note note, int since, String origin) {
		if (origin != null && origin.equals(note.origin)) {
			return false;
		}
		for (int rev : note.changed.values()) {
			if (rev > since) {
				return true;
			}
		}
		return note.resourcesChanged > since;
	}

	private static final String[][] META = { { "name", "meta.name" }, { "tag", "meta.tag" },
			{ "created_time", "meta.created_time" }, { "last_modified_time", "meta.last_modified_time" },
			{ "category", "meta.category" }, { "version", "meta.version" }, { "location", "meta.location" } };

	private void readNote(Account account, Element asset, String origin) {
		Note note = new Note();
		note.id = asset.attributeValue("id");
		note.size = asset.attributeValue("size", "0");
		note.created = ++revision;
		note.origin = origin;
		Element meta = asset.element("meta");
		for (String[] pair : META) {
			note.fields.put(pair[1], meta.elementText(pair[0]));
		}
		note.fields.put("meta.original", meta.element("category").attributeValue("original", ""));
		note.source = meta.element("source") == null ? null : meta.element("source").createCopy();
		note.fields.put("detail.content", asset.element("detail").elementText("content"));
		note.fields.put("detail.comment", asset.element("detail").elementText("comment"));
		readResources(note, asset.element("resources"));
		account.notes.put(note.id, note);
	}

	private void readChanges(Account account, Element asset, String origin) throws Exception {
		Note note = account.notes.get(asset.attributeValue("id"));
		if (note == null || note.deleted != 0) {
			return;
		}
		note.size = asset.attributeValue("size", note.size);
		note.origin = origin;
		for (Element field : asset.elements("field")) {
			String name = field.attributeValue("name");
			if (name.equals("resources")) {
				readResources(note, DocumentHelper.parseText(field.getText()).getRootElement());
				note.resourcesChanged = ++revision;
			} else {
				note.fields.put(name, field.getText());
				note.changed.put(name, ++revision);
			}
		}
	}

	private static void readResources(Note note, Element resources) {
		if (resources != null) {
			for (Element resource : resources.elements("resource")) {
				note.resources.put(resource.attributeValue("object_id"), resource.createCopy());
			}
		}
	}

	private static void writeNote(Note note, Element parent) {
		Element asset = parent.addElement("asset").addAttribute("id", note.id).addAttribute("size", note.size);
		Element meta = asset.addElement("meta");
		for (String[] pair : META) {
			Element element = meta.addElement(pair[0]).addText(text(note, pair[1]));
			if (pair[0].equals("category")) {
				element.addAttribute("original", text(note, "meta.original"));
			}
		}
		meta.add(note.source == null ? DocumentHelper.createElement("source") : note.source.createCopy());
		Element detail = asset.addElement("detail");
		detail.addElement("content").addText(text(note, "detail.content"));
		detail.addElement("comment").addText(text(note, "detail.comment"));
		Element resources = asset.addElement("resources");
		for (Element resource : note.resources.values()) {
			resources.add(resource.createCopy());
		}
	}

	private static void writeChanges(Note note, int since, Element updates) {
		Element asset = updates.addElement("asset").addAttribute("id", note.id).addAttribute("size", note.size);
		for (Map.Entry<String, Integer> change : note.changed.entrySet()) {
			if (change.getValue() > since) {
				asset.addElement("field").addAttribute("name", change.getKey()).addText(text(note, change.getKey()));
			}
		}
		if (note.resourcesChanged > since) {
			Element resources = DocumentHelper.createDocument().addElement("resources");
			for (Element resource : note.resources.values()) {
				resources.add(resource.createCopy());
			}
			asset.addElement("field").addAttribute("name", "resources").addText(resources.getDocument().asXML());
		}
	}

	private static String text(Note note, String field) {
		String value = note.fields.get(field);
		return value == null ? "" : value;
	}

	// ---- update server ----

	private Object[] update(String path, String version) throws Exception {
		File newest = null;
		List<File> packages = new ArrayList<File>();
		File[] files = packagesDir == null ? null : packagesDir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().endsWith(".apk")) {
				packages.add(file);
				if (newest == null || compareVersions(versionOf(file), versionOf(newest)) > 0) {
					newest = file;
				}
			}
		}
		if (newest == null) {
			return new Object[] { 404, "no package" };
		}
		if (path.equals("/portal/apkCheck")) {
			boolean newer = compareVersions(versionOf(newest), version) > 0;
			String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(newest.toPath())))
					.toString(16);
			return new Object[] { 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><check><update>" + newer
					+ "</update><version>" + versionOf(newest) + "</version><content>新版本 " + versionOf(newest)
					+ "</content><md5>" + md5 + "</md5></check>" };
		}
		if (path.equals("/apkInstaller")) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			out.putNextEntry(new ZipEntry("flashmemo_" + versionOf(newest) + ".apk"));
			out.write(Files.readAllBytes(newest.toPath()));
			out.closeEntry();
			out.close();
			return new Object[] { 200, zip.toByteArray() };
		}
		if (path.equals("/portal/apkUpdate/")) {
			File old = new File(packagesDir, version + ".apk");
			if (!old.isFile()) {
				return new Object[] { 404, "no package of that version" };
			}
			ByteArrayOutputStream patch = new ByteArrayOutputStream();
			Diff.diff(Files.readAllBytes(old.toPath()), Files.readAllBytes(newest.toPath()), patch);
			return new Object[] { 200, patch.toByteArray() };
		}
		return new Object[] { 404, "unknown call" };
	}

	private static String versionOf(File apk) {
		return apk.getName().substring(0, apk.getName().length() - 4);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
