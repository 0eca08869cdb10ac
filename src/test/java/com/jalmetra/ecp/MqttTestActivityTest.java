/*
 * Presses MqttTestActivity's buttons in order: init, connect, state, subscribe and publish. Each
 * press is checked by its toast. A separate client then publishes a meas_value message, and the
 * test waits for the activity's messageArrived toast.
 */
package com.jalmetra.ecp;

import static org.junit.Assert.assertEquals;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MqttTestActivityTest extends AppTest {

	@Test
	public void consoleConnectsPublishesSubscribesAndToasts() throws Exception {
		MqttTestActivity a = Robolectric.buildActivity(MqttTestActivity.class).setup().get();
		// Before init the other buttons have no manager to use
		for (int id : new int[] {R.id.button2, R.id.button3, R.id.button4, R.id.button5})
			a.findViewById(id).performClick();
		a.findViewById(R.id.button1).performClick();
		assertEquals("init", toast());
		a.findViewById(R.id.button2).performClick();
		assertEquals("connect", toast());
		// The connection is reported later, so the looper is run until its toast appears.
		waitFor("the connection", () -> "Connected".equals(toast()));
		a.findViewById(R.id.button4).performClick();
		assertEquals("connected", toast());

		a.findViewById(R.id.button5).performClick();
		assertEquals("subscribe", toast());
		a.findViewById(R.id.button3).performClick();
		assertEquals("publish", toast());
		waitFor("the delivery", () -> toast().startsWith("deliveryComplete = "));

		// A second client with its own id, so the message reaches the activity through the broker.
		MqttClient heater = new MqttClient(BROKER, "console-test", new MemoryPersistence());
		heater.connect();
		// QoS 0 and not retained.
		heater.publish("iot-2/type/ESP07Heater/id/000000000000/cmd/meas_value/fmt/json", "{\"d\":{}}".getBytes(), 0, false);
		waitFor("the message", () -> toast().startsWith("messageArrived = "));
		heater.disconnect();
		heater.close();
	}
}
