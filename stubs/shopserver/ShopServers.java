/*
 * Stand-in for the shop's servers, run on this machine (JDK only):
 * - the order service, port 8989: GET /hw/invokejsonp?jsonpcallback=C&queue=Q&param=P, P being the
 *   URL-encoded {"methodName":M,"data":D} that JSONP sends. onlinePayInfoSynchronous keeps D's payInfo
 *   under D's orderNum; each call is printed and answered C({"methodName":M,"data":{orderNum, payInfo}})
 *   with what it holds for that order;
 * - the update files, port 8280: GET /app/NAME serves the file NAME from stubs/shopserver/app; anything
 *   else is 404.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServers {

	/** Each call of the order service, as it is printed. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	private static final Map<String, String> payInfos = new ConcurrentHashMap<String, String>();
	private static final File FILES = new File("stubs/shopserver/app");

	public static void main(String[] args) throws IOException {
		HttpServer orders = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8989), 0);
		orders.createContext("/hw/invokejsonp", ShopServers::invokeJsonp);
		orders.start();
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8280), 0);
		files.createContext("/", ShopServers::file);
		files.start();
		System.out.println("shop servers on 127.0.0.1:8989 (orders) and 127.0.0.1:8280 (update files)");
	}

	private static void invokeJsonp(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		String param = query.get("param");
		String methodName = string(param, "methodName");
		String orderNum = string(param, "orderNum");
		if ("onlinePayInfoSynchronous".equals(methodName)) {
			payInfos.put(orderNum, string(param, "payInfo"));
		}
		String call = "queue=" + query.get("queue") + " param=" + param;
		System.out.println(call);
		calls.add(call);
		String data = "{\"orderNum\":" + quoted(orderNum) + ",\"payInfo\":" + quoted(payInfos.get(orderNum)) + "}";
		send(exchange, 200, query.get("jsonpcallback") + "({\"methodName\":" + quoted(methodName) + ",\"data\":" + data + "})");
	}

	private static void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(FILES, new File(path).getName());
		if (path.startsWith("/app/") && file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	/** The value of the JSON string key in json, still escaped as JSON text, or null. */
	private static String string(String json, String key) {
		Matcher matcher = Pattern.compile("\"" + key + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String quoted(String escaped) {
		return escaped == null ? "null" : "\"" + escaped + "\"";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
