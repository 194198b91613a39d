/*
 * Stand-in for the YupiPlay API server and the Parse server, which this machine has not got.
 * It runs in-process on a free port of localhost and points the plugin's settings at itself.
 * Not part of the plugin's jar.
 */

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StandInServer {

	private static final List<String> EVENTS = Arrays.asList("/api/level", "/api/achievement",
			"/api/game-session/start", "/api/game-session/finish", "/api/leaderboards");

	private HttpServer server;
	private int events = 0;
	private int installations = 0;
	// recorded events for each child_id
	private HashMap<String, Integer> childEvents = new HashMap<String, Integer>();

	// port 0 takes a free one
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		String url = "http://localhost:" + s.server.getAddress().getPort();
		System.setProperty("yupiplay.api_url", url + "/api");
		System.setProperty("yupiplay.web_url", url + "/web");
		System.setProperty("yupiplay.parse_url", url + "/parse/");
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("stand-in: " + method + " " + path + " " + body);
		int status = 200;
		String answer;
		try {
			if (method.equals("POST") && EVENTS.contains(path)) {
				answer = event(new JSONObject(body));
			} else if (method.equals("POST") && path.equals("/api/notifications")) {
				Integer n = childEvents.get(new JSONObject(body).optString("child_id"));
				answer = new JSONObject().put("success", true).put("n", n == null ? 0 : n).toString();
			} else if (method.equals("POST") && path.equals("/parse/classes/_Installation")) {
				// Parse answers a created installation with both objectId and createdAt, but this
				// stub gives only objectId, numbered per run from installation1, and ignores the
				// request's Parse headers.
				status = 201;
				answer = new JSONObject().put("objectId", "installation" + (++installations)).toString();
			} else if (method.equals("PUT") && path.startsWith("/parse/classes/_Installation/")) {
				// The update is not stored and is answered with an empty object, whereas Parse
				// returns updatedAt.
				answer = "{}";
			} else {
				status = 404;
				answer = "{\"error\":\"not found\"}";
			}
		} catch (Exception e) {
			status = 400;
			answer = "{\"success\":false,\"message\":\"bad request\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String event(JSONObject params) throws Exception {
		for (String required : new String[] { "game_id", "api_key" })
			if (params.isNull(required) || params.getString(required).isEmpty())
				return new JSONObject().put("success", false).put("message", "game_id and api_key are required").toString();
		String child = params.optString("child_id");
		Integer n = childEvents.get(child);
		childEvents.put(child, n == null ? 1 : n + 1);
		return new JSONObject().put("success", true).put("event_id", String.valueOf(++events)).toString();
	}
}
