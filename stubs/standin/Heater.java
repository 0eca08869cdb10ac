// Stand-in for the water heater (a device): an MQTT client that answers every ESP07Heater
// device's heat_act, sch and query from its own state, announces itself on mon, and serves the
// heater's Wi-Fi setup page (/setting) on loopback.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class Heater implements MqttCallback {
	static final double AMBIENT = 24, DEGREES_PER_SECOND = 1;

	/** One heater's state. */
	static class State {
		boolean on;
		int target = 55;
		double water = AMBIENT;
		long heatingMillis, totalMillis, last = System.currentTimeMillis();
		int start = -1, end = -1;
		String week = "65", onTime = "08-30", offTime = "17-00";

		// Water moves toward the target while on and back toward the room while off.
		void advance() {
			long now = System.currentTimeMillis();
			double step = (now - last) / 1000.0 * DEGREES_PER_SECOND;
			if (on && water < target) {
				heatingMillis += now - last;
				totalMillis += now - last;
				water = Math.min(target, water + step);
			} else if (!on) {
				water = Math.max(AMBIENT, water - step);
			}
			last = now;
		}

		int status() {
			return !on ? 0 : water < target ? 1 : 2;
		}
	}

	private final Map<String, State> states = new HashMap<>();
	private MqttClient client;
	private HttpServer server;
	private final ExecutorService replies = Executors.newSingleThreadExecutor();

	private static String topic(String id, String cmd) {
		return "iot-2/type/ESP07Heater/id/" + id + "/cmd/" + cmd + "/fmt/json";
	}

	private static int clock() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	/** Connects to the broker as the heater whose mon topic is deviceId's, and opens the setup page. */
	public void start(String brokerUri, String deviceId) throws Exception {
		client = new MqttClient(brokerUri, "heater-" + deviceId + "-" + System.nanoTime(), new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setKeepAliveInterval(0);
		options.setWill(topic(deviceId, "mon"), "{\"Action\":\"Disconnect\"}".getBytes(), 0, true);
		client.setCallback(this);
		client.connect(options);
		client.subscribe(topic("+", "+"), 0);
		client.publish(topic(deviceId, "mon"), "{\"Action\":\"Connect\"}".getBytes(), 0, true);
		publishStatus(deviceId, state(deviceId));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/setting", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			boolean ok = !query.getOrDefault("ssid", "").isEmpty() && !query.getOrDefault("pass", "").isEmpty();
			byte[] reply = (ok ? "Success" : "Error: ssid and pass are needed").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	/** The setup page's address, for the "DeviceURL" setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() throws Exception {
		server.stop(0);
		replies.shutdownNow();
		client.disconnectForcibly(100, 1000);
		client.close(true);
	}

	private synchronized State state(String id) {
		return states.computeIfAbsent(id, k -> new State());
	}

	private void publish(String id, String cmd, JSONObject json, boolean retained) throws Exception {
		client.publish(topic(id, cmd), json.toString().getBytes("UTF-8"), 0, retained);
	}

	private void publishStatus(String id, State s) throws Exception {
		JSONObject d = new JSONObject().put("week", s.week).put("on_time", s.onTime).put("off_time", s.offTime);
		publish(id, "heat_status", new JSONObject().put("d", d), true);
	}

	// Replies go out from a thread of their own: a publish waits on the client's callback thread.
	@Override
	public void messageArrived(String topic, MqttMessage message) {
		replies.execute(() -> {
			try {
				answer(topic, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void answer(String topic, MqttMessage message) throws Exception {
		String[] parts = topic.split("/");
		String id = parts[4], cmd = parts[6];
		JSONObject json;
		try {
			json = new JSONObject(new String(message.getPayload(), "UTF-8"));
		} catch (Exception e) {
			return;
		}
		State s = state(id);
		synchronized (s) {
			s.advance();
			if (cmd.equals("heat_act")) {
				s.on = json.optBoolean("do");
				if (s.on) {
					s.target = Integer.parseInt(json.optString("value", "" + s.target).trim());
					s.start = clock();
					s.heatingMillis = 0;
				} else {
					s.end = clock();
				}
			} else if (cmd.equals("sch")) {
				s.week = json.optString("week", s.week);
				s.onTime = json.optString("on_time", s.onTime);
				s.offTime = json.optString("off_time", s.offTime);
				publishStatus(id, s);
			} else if (cmd.equals("query")) {
				if (json.optBoolean("meas")) {
					JSONObject d = new JSONObject().put("w.temp", "" + Math.round(s.water)).put("temp", "24")
							.put("humi", "60").put("status", "" + s.status());
					publish(id, "meas_value", new JSONObject().put("d", d), false);
				}
				if (json.optBoolean("heat")) {
					// heattime first and flat, as the app reads it
					String now = "{\"heattime\":" + s.heatingMillis / 60000 + ",\"start\":" + Math.max(s.start, 0)
							+ ",\"end\":" + (s.on ? clock() : Math.max(s.end, 0)) + "}";
					client.publish(topic(id, "heat_time_now"), now.getBytes("UTF-8"), 0, false);
					JSONObject d = new JSONObject().put("totaltime", "" + s.totalMillis / 60000);
					publish(id, "heat_time_total", new JSONObject().put("d", d), false);
				}
				publish(id, "Err", new JSONObject(), false);
			}
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
