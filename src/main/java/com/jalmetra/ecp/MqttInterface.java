/*
 * Callbacks a screen gives MqttManager: connection outcome, connection loss, arriving messages and
 * finished deliveries.
 */
package com.jalmetra.ecp;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

// MQTT callbacks, handed on by MqttManager on the main thread
public interface MqttInterface
{
	void connectionFinish(boolean connectState);

	void connectionLost(Throwable cause);

	void messageArrived(MqttMsg mqttMsg);

	void deliveryComplete(IMqttDeliveryToken token);
}
