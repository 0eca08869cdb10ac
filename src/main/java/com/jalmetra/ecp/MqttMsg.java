/*
 * Pairs a received message with the topic it arrived on; toString prints both, separated by a
 * space.
 */
package com.jalmetra.ecp;

import org.eclipse.paho.client.mqttv3.MqttMessage;

// MQTT received message
public class MqttMsg
{
	public String topic = "";
	public MqttMessage msg = new MqttMessage();

	public MqttMsg()
	{

	}

	public MqttMsg (String topic, MqttMessage mqttMessage)
	{
		this.topic = topic;
		this.msg = mqttMessage;
	}

	@Override
	public String toString()
	{
		return topic + " " + msg;
	}
}
