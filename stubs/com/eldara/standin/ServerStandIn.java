/*
 * Stand-in for the Elemez server: a small working replacement for runs on this machine (point the
 * app at it with DevelopmentReceiver's Host, e.g. "http://127.0.0.1:8080/"). Arguments are
 * key=value settings or properties files of them: port, record (file of the requests, one JSON a
 * line), config (JSON file answered as the configuration), tokens and consent (comma lists),
 * tlt.<invitation>=<token>, latest, extension. With enrol=<known token> and enrolFile=<path> it
 * writes that token file (.001) and exits.
 */
package com.eldara.standin;

import com.eldara.elemez.token.TokenFileProvider;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerStandIn {

	private static final Properties settings = new Properties();

	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			if (arg.contains("=")) {
				settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				try (FileReader reader = new FileReader(arg)) {
					settings.load(reader);
				}
			}
		}
		String enrol = settings.getProperty("enrol");
		if (enrol != null) {
			if (!list("tokens").contains(enrol)) {
				throw new IllegalArgumentException("unknown token " + enrol);
			}
			Files.write(Paths.get(settings.getProperty("enrolFile")), Key.encrypt(enrol));
			return;
		}
		int port = Integer.parseInt(settings.getProperty("port", "8080"));
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ServerStandIn::handle);
		server.start();
		System.out.println("ServerStandIn on port " + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String token = exchange.getRequestHeaders().getFirst("token");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String answer = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			answer = "";
		} else if (path.equals("configuration")) {
			answer = Files.readString(Paths.get(settings.getProperty("config")));
		} else if (path.equals("time")) {
			answer = String.valueOf(System.currentTimeMillis());
		} else if (path.equals("version/latest")) {
			answer = settings.getProperty("latest");
		} else if (path.equals("extension/version")) {
			answer = settings.getProperty("extension", "no-extension");
		} else if (path.equals("citizen/consent")) {
			answer = String.valueOf(list("consent").contains(token));
		} else if (path.equals("citizen/add")) {
			answer = String.valueOf(list("tokens").contains(token));
		} else if (path.equals("token")) {
			String invited = settings.getProperty("tlt." + query(exchange.getRequestURI().getRawQuery(), "tlt"));
			answer = invited == null ? null : Base64.getEncoder().encodeToString(Key.encrypt(invited));
		}
		record(exchange, body, answer);
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void record(HttpExchange exchange, byte[] body, String answer) throws IOException {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("method", exchange.getRequestMethod());
		entry.put("path", exchange.getRequestURI().toString().substring(1));
		entry.put("headers", exchange.getRequestHeaders());
		String text = new String(body, StandardCharsets.UTF_8);
		Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/") && file.find()) {
			entry.put("file", file.group(1));
		} else if (!text.isEmpty()) {
			entry.put("body", text);
		}
		entry.put("answer", answer);
		String line = new GsonBuilder().disableHtmlEscaping().create().toJson(entry);
		System.out.println(line);
		Files.writeString(Paths.get(settings.getProperty("record", "standin-record.jsonl")), line + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static List<String> list(String key) {
		return Arrays.asList(settings.getProperty(key, "").split(","));
	}

	private static String query(String query, String name) throws IOException {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	/** encrypts as TokenFileProvider decrypts, with its key */
	private static class Key extends TokenFileProvider {
		static byte[] encrypt(String token) throws IOException {
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
				return cipher.doFinal(token.getBytes());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}
}
