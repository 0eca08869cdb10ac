// Stand-in for the cloud service (the IoT platform's device registry and its document store): an
// in-memory HTTP server on loopback with the device routes and the document routes the app uses.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cloud {
	private static final String DEVICES = "/api/v0002/device/types/";
	private final Map<String, JSONObject> devices = new HashMap<>();
	private final Map<String, List<JSONObject>> databases = new HashMap<>();
	private HttpServer server;

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			int status;
			String reply = "";
			try {
				String body = read(exchange.getRequestBody());
				String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
				synchronized (this) {
					JSONObject answer = new JSONObject();
					// No request is checked for credentials here, whereas the IoT platform's
					// device API refuses unauthenticated calls with 401.
					status = route(exchange.getRequestMethod(), path, body, answer);
					reply = answer.length() == 0 ? "" : answer.toString();
				}
			} catch (Exception e) {
				status = 400;
			}
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	/** The server's address, for the "CloudURL" setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	// Fills answer and gives the status of one request.
	private int route(String method, String[] path, String body, JSONObject answer) throws Exception {
		// api/v0002/device/types/{type}/devices[/{id}]
		if (path.length >= 6 && ("/" + String.join("/", path)).startsWith(DEVICES) && path[5].equals("devices")) {
			String type = path[4];
			if (path.length == 6 && method.equals("POST")) {
				JSONObject device = new JSONObject(body);
				String key = type + "/" + device.getString("deviceId");
				if (device.getString("deviceId").isEmpty())
					return 400;
				if (devices.containsKey(key))
					return 409;
				device.put("typeId", type);
				devices.put(key, device);
				copy(device, answer);
				return 201;
			}
			JSONObject device = path.length == 7 ? devices.get(type + "/" + path[6]) : null;
			if (device == null)
				return 404;
			if (method.equals("PUT")) {
				JSONObject update = new JSONObject(body);
				for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
					String k = keys.next();
					device.put(k, update.get(k));
				}
			} else if (!method.equals("GET")) {
				return 405;
			}
			copy(device, answer);
			return 200;
		}
		// {db} and {db}/_find
		if (!method.equals("POST") || path[0].isEmpty())
			return 404;
		List<JSONObject> docs = databases.computeIfAbsent(path[0], k -> new ArrayList<>());
		if (path.length == 1) {
			// A posted document is stored as sent, and the reply holds only ok. A CouchDB database
			// also adds _id and _rev and returns them. CouchDB answers 404 for a database that
			// does not exist, where this stub creates it on first use.
			docs.add(new JSONObject(body));
			answer.put("ok", true);
			return 201;
		}
		if (path.length != 2 || !path[1].equals("_find"))
			return 404;
		// Matching compares only the string forms of top-level fields, with no operators such as
		// $gt. A missing selector matches every document here, while CouchDB's _find refuses a
		// request without one.
		JSONObject selector = new JSONObject(body).optJSONObject("selector");
		JSONArray found = new JSONArray();
		for (JSONObject doc : docs)
			if (matches(doc, selector))
				found.put(doc);
		answer.put("docs", found);
		return 200;
	}

	private static boolean matches(JSONObject doc, JSONObject selector) throws Exception {
		if (selector == null)
			return true;
		for (Iterator<String> keys = selector.keys(); keys.hasNext(); ) {
			String k = keys.next();
			if (!String.valueOf(selector.get(k)).equals(String.valueOf(doc.opt(k))))
				return false;
		}
		return true;
	}

	private static void copy(JSONObject from, JSONObject to) throws Exception {
		for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
			String k = keys.next();
			to.put(k, from.get(k));
		}
	}
}
