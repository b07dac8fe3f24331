package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the housing fund's backend (.../cmsly/moveApp/*.do), which can't be had here: a
 * small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers by path whatever the
 * host. Its members come from stubs/members.tsv and its settings from stubs/backend.properties;
 * all state is kept in memory. Answers are JSON with a "success" flag and "msg" when refused.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort (see startAsProxy).
 */
public class BackendServer {

	/** A member of the fund. */
	public static class Member {
		public String zjhm, xingming, grzh, bindId, phone, password, alipayUserId, unread, isBindPhone;
	}

	private static BackendServer proxy;

	public final Map<String, Member> members = new HashMap<>();
	public final Properties settings = new Properties();
	/** The last SMS code sent to each phone. */
	public final Map<String, String> codes = new HashMap<>();
	/** The path and query of each request, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> certifications = new HashMap<>();
	private final Random random = new Random();
	private final HttpServer server;

	private BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once and points the JVM's HTTP proxy setting at it; seeds it anew. */
	public static synchronized BackendServer startAsProxy() throws IOException {
		if (proxy == null) {
			proxy = new BackendServer();
		}
		proxy.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.server.getAddress().getPort()));
		return proxy;
	}

	/** Loads the members and settings from their files again and forgets everything else. */
	public synchronized void reset() throws IOException {
		members.clear();
		codes.clear();
		log.clear();
		certifications.clear();
		settings.clear();
		try (InputStreamReader in = new InputStreamReader(
				Files.newInputStream(Paths.get("stubs/backend.properties")), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		for (String line : Files.readAllLines(Paths.get("stubs/members.tsv"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			Member m = new Member();
			m.zjhm = f[0];
			m.xingming = f[1];
			m.grzh = f[2];
			m.bindId = f[3];
			m.phone = f[4];
			m.password = f[5];
			m.alipayUserId = f[6];
			m.unread = f[7];
			m.isBindPhone = f[8];
			members.put(m.zjhm, m);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String query = exchange.getRequestURI().getRawQuery();
		log.add(name + (query == null ? "" : "?" + query));
		Map<String, String> q = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				q.put(eq < 0 ? pair : pair.substring(0, eq),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject answer;
		try {
			synchronized (this) {
				answer = answer(name, q);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String name, Map<String, String> q) throws Exception {
		Member m = members.get(q.get("zjhm"));
		switch (name) {
		case "login.do":
			return m != null && !m.password.isEmpty() && m.password.equals(q.get("password"))
					? loginData(m) : fail("身份证号或密码错误");
		case "sysClient.do":
			return ok().put("clientvErsion", settings.getProperty("clientVersion"))
					.put("lowestVersion", settings.getProperty("lowestVersion"))
					.put("logo", settings.getProperty("logo")).put("url", settings.getProperty("downloadUrl"));
		case "getMessageCount.do":
			return m == null ? fail("用户不存在") : ok().put("unread", m.unread);
		case "sysConfigSer.do":
			String value = settings.getProperty("config." + q.get("configId"));
			return value == null ? fail("没有该配置") : ok().put("curValue", value);
		case "zfbkjLoginGetAuthV2.do":
			return ok().put("authStr", "apiname=com.alipay.account.auth&scope=kuaijie&target_id="
					+ UUID.randomUUID());
		case "zfbkjLoginGetUserInfo.do":
			Member byAlipay = null;
			for (Member each : members.values()) {
				if (each.alipayUserId.equals(q.get("user_id"))) {
					byAlipay = each;
				}
			}
			String authCode = q.get("auth_code");
			return byAlipay == null || authCode == null || authCode.isEmpty() || "null".equals(authCode)
					? fail("支付宝授权失败，请重试") : ok().put("zjhm", byAlipay.zjhm).put("xingming", byAlipay.xingming);
		case "getUserCertify.do":
			if (m == null) {
				return fail("该身份证号未在公积金中心开户");
			}
			String certifyId = UUID.randomUUID().toString().replace("-", "");
			certifications.put(certifyId, m.zjhm);
			return ok().put("certify_id", certifyId).put("url",
					settings.getProperty("certifyUrl") + "?certify_id=" + certifyId);
		case "getUserJm.do":
			Member certified = members.get(certifications.get(q.get("certify_id")));
			return certified == null ? fail("身份核验未通过") : loginData(certified);
		case "getJyShortMessage.do":
		case "shortMessage.do":
			if (m == null || !m.phone.equals(q.get("mobilePhone"))) {
				return fail("身份证号与手机号不匹配");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(m.phone, code);
			return ok().put("validateCode", code);
		case "shortMessageRegister.do":
			if (m == null || !m.xingming.equals(q.get("xingming"))) {
				return fail("姓名与身份证号不匹配");
			}
			m.password = q.get("password");
			return loginData(m);
		case "resetPassword.do":
			if (m == null || !m.phone.equals(q.get("mobilePhone"))) {
				return fail("身份证号与手机号不匹配");
			}
			m.password = q.get("password");
			return ok();
		case "modifyPassword.do":
			if (m == null || !m.password.equals(q.get("password"))) {
				return fail("原密码错误");
			}
			m.password = q.get("newPassword");
			return ok();
		case "bindPhone.do":
			if (m == null) {
				return fail("用户不存在");
			}
			m.phone = q.get("mobilePhone");
			m.isBindPhone = "1";
			return ok();
		case "verPassword.do":
			return m != null && m.password.equals(q.get("password")) ? ok() : fail("密码错误");
		default:
			return null;
		}
	}

	private JSONObject loginData(Member m) throws Exception {
		JSONObject json = ok().put("xingming", m.xingming).put("zjhm", m.zjhm).put("grzh", m.grzh)
				.put("bindId", m.bindId).put("isBindPhone", m.isBindPhone)
				.put("offLineTime", settings.getProperty("offLineTime"));
		String jump = settings.getProperty("appJumpUrl", "");
		return jump.isEmpty() ? json : json.put("appJumpUrl", jump);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", true);
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("success", false).put("msg", msg);
	}
}
