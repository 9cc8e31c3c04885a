/*
 * Stand-in for the app's backend server (not the real one): a small HTTP server on port 8080 that
 * answers every POST /ROOT1/appjs/<name>.action with {"result":{...}} from the state that Actions
 * keeps. Any host name that stubs/hosts maps to this machine reaches it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Backend implements HttpHandler {
	public static final int PORT = 8080;
	/** the state of the running server; tests read and change it directly */
	public static Actions actions;

	/**
	 * Starts the server with fresh state (once per JVM; later calls only reset the state). Each Robolectric
	 * sandbox has its own copy of this class, so the server is kept in the system properties and answers
	 * from the copy that started last.
	 */
	public static synchronized Actions start() throws Exception {
		actions = new Actions();
		HttpServer server = (HttpServer) System.getProperties().get("backend.server");
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.start();
			System.getProperties().put("backend.server", server);
		} else {
			server.removeContext("/");
		}
		server.createContext("/", new Backend());
		return actions;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		JSONObject reply = new JSONObject();
		int status = 200;
		try {
			if (path.startsWith("/files/")) {
				String name = path.substring(7);
				File file = new File("stubs/backend/files", name);
				send(exchange, 200, "image/png", actions.files.containsKey(name) ? actions.files.get(name)
						: file.isFile() ? Files.readAllBytes(file.toPath()) : null);
				return;
			}
			if (path.startsWith("/pay/")) {
				send(exchange, 200, "text/html;charset=UTF-8", actions.payPage(path.substring(5)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
			Method method = Actions.class.getMethod(name, Map.class);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> params = type != null && type.startsWith("multipart/")
					? multipart(body, type.substring(type.indexOf("boundary=") + 9))
					: form(new String(body, StandardCharsets.UTF_8));
			synchronized (actions) {
				reply.put("result", method.invoke(actions, params));
			}
		} catch (NoSuchMethodException e) {
			status = 404;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		send(exchange, status, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		if (data == null) {
			status = 404;
			data = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** the fields of a multipart body; a file field's value is the name it is kept under in files */
	static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> params = new HashMap<String, String>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find()) {
				continue;
			}
			byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headerEnd).contains("filename=")) {
				params.put(name.group(1), actions.keep(value));
			} else {
				params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
