/*
 * Answers the plug-in's requests on a loopback HTTP server from a catalog file. Each request's
 * target, decrypted with a 512-bit RSA key made fresh per instance when sent encrypted, is
 * recorded and matched by substring. Answers are checked against a token that any asking caller
 * gets, and orders succeed only after setPaid(true).
 */
package portal;

import com.calnolor.app.util.EncyOrDecyUtil;
import com.calnolor.cj.config.AppConfig;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in for the video portal (it can't be had here): a small HTTP server on 127.0.0.1 that
 * answers the plug-in's requests as its code sends and parses them, from the catalog in
 * stubs/portal-catalog.json. Sign-in and billing are plain stand-ins: a token is issued to any
 * caller that asks, and an order is answered unpaid unless a test's own call made the billing paid.
 */
public final class PortalStub {

	private static final Pattern IMSI = Pattern.compile("<imsi>([0-9a-f]*)");

	private final HttpServer server;
	private final JSONObject catalog;
	private final KeyPair rsaKeys;
	private final byte[] apk;

	// caller (the md5 of its IMSI) -> token; a caller never issued one has the empty token
	private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
	// caller -> contents bought
	private final Map<String, Set<String>> bought = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	// caller -> productId -> product name, the subscriptions
	private final Map<String, Map<String, String>> subscriptions = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	private volatile boolean paid = false;
	private volatile boolean refuseTokens = false;
	private volatile boolean ranges = true;

	/** Each request's path and query as the portal read it, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public PortalStub(String catalogFile) throws Exception {
		catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogFile)), StandardCharsets.UTF_8));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		rsaKeys = generator.generateKeyPair();
		apk = new byte[catalog.getInt("apkSize")];
		new Random(apk.length).nextBytes(apk);
		server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress())
				.registerHandler("*", (request, response, context) -> {
					try {
						handle(request, response);
					} catch (Exception e) {
						e.printStackTrace();
						response.setStatusCode(500);
					}
				}).create();
		server.start();
	}

	/** Points the plug-in at this portal: its base URL and its RSA public key. */
	public void configure() {
		RSAPublicKey key = (RSAPublicKey) rsaKeys.getPublic();
		AppConfig.sdkBaseUrl = baseUrl() + "clt30/";
		AppConfig.rsaModulus = key.getModulus().toString();
		AppConfig.rsaExponent = key.getPublicExponent().toString();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	public void stop() {
		server.shutdown(0, TimeUnit.SECONDS);
	}

	/** The update package this portal serves. */
	public byte[] apk() {
		return apk.clone();
	}

	/** Billing: orders from now on are paid. Only a test's own call sets it. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Sign-in: token requests from now on are refused with status 021. */
	public void setRefuseTokens(boolean refuse) {
		this.refuseTokens = refuse;
	}

	/** Downloads: with false, the update is served whole, as by a server that ignores Range. */
	public void setRanges(boolean ranges) {
		this.ranges = ranges;
	}

	/** Sign-in: issues the caller a new token, so the one it holds no longer passes. */
	public void issueToken(String caller) {
		tokens.put(caller, newToken(AppConfig.userAgent));
	}

	/** Sign-in: the token the caller was last issued, or null. */
	public String tokenOf(String caller) {
		return tokens.get(caller);
	}

	/** Billing: the caller subscribes to a product of the catalog. */
	public void subscribe(String caller, String productId) throws JSONException {
		JSONObject fee = findFee(productId);
		subscriptionsOf(caller).put(productId, fee.getString("name"));
	}

	/** Billing: the products the caller is subscribed to. */
	public Set<String> subscribedProducts(String caller) {
		return new HashSet<String>(subscriptionsOf(caller).keySet());
	}

	private void handle(HttpRequest request, HttpResponse response) throws Exception {
		String body = request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null
				? EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8") : "";
		String path = request.getRequestLine().getUri();
		if (path.endsWith("/apk/update.apk")) {
			sendApk(request, response);
			return;
		}
		boolean encrypted = path.endsWith("/" + AppConfig.testPage);
		String target = encrypted ? decryptPath(field(body, "mi")) : path;
		requests.add(target);
		Matcher m = IMSI.matcher(body);
		String caller = m.find() ? m.group(1) : "";
		String userAgent = request.getFirstHeader("User-Agent") == null ? "" : request.getFirstHeader("User-Agent").getValue();
		String answer = answer(target, query(target), caller, userAgent);
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		if (encrypted) {
			Cipher des = Cipher.getInstance("DES");
			des.init(Cipher.ENCRYPT_MODE, EncyOrDecyUtil.loadKey());
			out = Base64.getEncoder().encode(des.doFinal(out));
		}
		response.setEntity(new ByteArrayEntity(out));
		response.setHeader("Content-Type", "text/plain; charset=utf-8");
	}

	private String answer(String target, Map<String, String> q, String caller, String userAgent) throws Exception {
		if (target.contains("login.ophone")) {
			int version = Integer.parseInt(q.get("version"));
			if (catalog.getInt("versionCode") > version) {
				return new JSONObject().put("update", "true").put("url", baseUrl() + "apk/update.apk").toString();
			}
			return new JSONObject().put("update", "false").put("url", "").toString();
		}
		if (target.contains("queryToken.msp")) {
			if (refuseTokens) {
				return "<root><code>021</code></root>";
			}
			String token = newToken(userAgent);
			tokens.put(caller, token);
			return "<root><code>0</code><token>" + xor(token, userAgent) + "</token></root>";
		}
		String token = tokens.containsKey(caller) ? tokens.get(caller) : "";
		if (!md5(token + userAgent + "1").equals(q.get("tkInfo"))) {
			return code("2002");
		}
		if (target.contains("playUrl.jsp")) {
			return play(q, caller);
		}
		if (target.contains("order.msp")) {
			return order(q.get("productId"), caller);
		}
		if (target.contains("orderList.msp")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(subscriptionsOf(caller).entrySet())) {
				list.put(new JSONObject().put("name", e.getValue()).put("productID", e.getKey()));
			}
			return new JSONObject().put("orderList", list).toString();
		}
		if (target.contains("orderCancel.msp")) {
			boolean removed = subscriptionsOf(caller).remove(q.get("productId")) != null;
			return new JSONObject().put("success", String.valueOf(removed)).toString();
		}
		if (target.contains("livingList.jsp")) {
			JSONObject live = catalog.getJSONObject("live");
			JSONArray today = new JSONArray();
			JSONArray programs = live.getJSONArray("today");
			for (int i = 0; i < programs.length(); i++) {
				JSONObject p = programs.getJSONObject(i);
				today.put(new JSONObject().put("nodeId", live.getString("nodeId")).put("contentId", p.getString("contentId"))
						.put("name", p.getString("name")).put("startTime", today(p.getString("startTime")))
						.put("endTime", today(p.getString("endTime"))));
			}
			String serverTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			return new JSONObject().put("", serverTime).put("today", today).toString();
		}
		return code("908");
	}

	private String play(Map<String, String> q, String caller) throws JSONException {
		JSONObject live = catalog.getJSONObject("live");
		if (live.getString("nodeId").equals(q.get("nodeId")) && !q.containsKey("contentId")) {
			String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
			JSONArray programs = live.getJSONArray("today");
			for (int i = 0; i < programs.length(); i++) {
				JSONObject p = programs.getJSONObject(i);
				if (now.compareTo(p.getString("startTime")) >= 0 && now.compareTo(p.getString("endTime")) < 0) {
					return playAnswer(live.getString("playUrl"), today(p.getString("startTime")), today(p.getString("endTime")));
				}
			}
		}
		String contentId = q.get("contentId");
		if (contentId == null || !catalog.getJSONObject("contents").has(contentId)) {
			return code("908");
		}
		JSONObject content = catalog.getJSONObject("contents").getJSONObject(contentId);
		if (content.has("error")) {
			return code(content.getString("error"));
		}
		if (content.optBoolean("free") || boughtBy(caller).contains(contentId)) {
			return playAnswer(content.getString("playUrl"), "", "");
		}
		JSONObject fees = new JSONObject();
		JSONArray list = content.getJSONArray("fees");
		for (int i = 0; i < list.length(); i++) {
			JSONObject fee = list.getJSONObject(i);
			JSONObject answer = new JSONObject().put("name", fee.getString("name")).put("price", fee.getString("price"))
					.put("", fee.getString("extra")).put("tt", fee.getString("tt"))
					.put("productId", fee.getString("productId")).put("desc", fee.getString("desc"));
			if (!fees.has(fee.getString("kind"))) {
				fees.put(fee.getString("kind"), new JSONArray());
			}
			fees.getJSONArray(fee.getString("kind")).put(answer);
		}
		return fees.toString();
	}

	private String order(String productId, String caller) throws JSONException {
		JSONObject fee = findFee(productId);
		if (fee == null) {
			return code("908");
		}
		if (!paid) {
			return new JSONObject().put("success", "false").toString();
		}
		boughtBy(caller).add(fee.getString("contentId"));
		if ("feeds".equals(fee.getString("kind"))) {
			subscriptionsOf(caller).put(productId, fee.getString("name"));
		}
		return new JSONObject().put("success", "true").toString();
	}

	/** The fee with this product id, with the id of the content it buys. */
	private JSONObject findFee(String productId) throws JSONException {
		JSONObject contents = catalog.getJSONObject("contents");
		JSONArray ids = contents.names();
		for (int i = 0; i < ids.length(); i++) {
			JSONArray fees = contents.getJSONObject(ids.getString(i)).optJSONArray("fees");
			for (int j = 0; fees != null && j < fees.length(); j++) {
				if (fees.getJSONObject(j).getString("productId").equals(productId)) {
					return new JSONObject(fees.getJSONObject(j).toString()).put("contentId", ids.getString(i));
				}
			}
		}
		return null;
	}

	private String playAnswer(String media, String startTime, String endTime) throws JSONException {
		return new JSONObject().put("playUrl", baseUrl() + media).put("startTime", startTime).put("endTime", endTime).toString();
	}

	private Set<String> boughtBy(String caller) {
		synchronized (bought) {
			if (!bought.containsKey(caller)) {
				bought.put(caller, Collections.synchronizedSet(new HashSet<String>()));
			}
			return bought.get(caller);
		}
	}

	private Map<String, String> subscriptionsOf(String caller) {
		synchronized (subscriptions) {
			if (!subscriptions.containsKey(caller)) {
				subscriptions.put(caller, Collections.synchronizedMap(new LinkedHashMap<String, String>()));
			}
			return subscriptions.get(caller);
		}
	}

	private void sendApk(HttpRequest request, HttpResponse response) {
		String range = !ranges || request.getFirstHeader("Range") == null ? null : request.getFirstHeader("Range").getValue();
		int from = 0;
		int to = apk.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-");
			from = Integer.parseInt(bounds[0]);
			if (bounds.length > 1) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
		}
		response.setStatusCode(range == null ? 200 : 206);
		response.setHeader("Content-Type", "application/vnd.android.package-archive");
		if (range != null) {
			response.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		}
		response.setEntity(new ByteArrayEntity(apk, from, to - from + 1));
	}

	/** The path the plug-in sent RSA-encrypted, in hex chunks of the key's length, each a part of its UTF-8 bytes. */
	private String decryptPath(String hex) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
		int chunk = ((RSAPublicKey) rsaKeys.getPublic()).getModulus().bitLength() / 8 * 2;
		ByteArrayOutputStream path = new ByteArrayOutputStream();
		for (int i = 0; i < hex.length(); i += chunk) {
			byte[] block = new BigInteger("01" + hex.substring(i, i + chunk), 16).toByteArray();
			path.write(rsa.doFinal(block, 1, block.length - 1));
		}
		return new String(path.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A token whose encoding with the caller's User-Agent stays plain XML text. */
	private static String newToken(String userAgent) {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		SecureRandom random = new SecureRandom();
		while (true) {
			StringBuilder token = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				token.append(letters.charAt(random.nextInt(letters.length())));
			}
			if (xor(token.toString(), userAgent).matches("[ -~&&[^:<>&]]*")) {
				return token.toString();
			}
		}
	}

	private static String xor(String text, String key) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
		}
		return out.toString();
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static String code(String code) throws JSONException {
		return new JSONObject().put("code", code).toString();
	}

	/** Today's date with a time of day, as "yyyy-MM-dd HH:mm:ss". */
	private static String today(String time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
	}

	private static Map<String, String> query(String target) {
		Map<String, String> q = new HashMap<String, String>();
		int start = target.indexOf('?');
		if (start >= 0) {
			for (String pair : target.substring(start + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return q;
	}

	private static String field(String body, String name) {
		return query("?" + body).get(name);
	}
}
