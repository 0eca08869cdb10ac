/*
 * Carries one publish request, made up of topic, QoS level and payload bytes, to MqttManager's
 * publish queue.
 */
package com.jalmetra.ecp;

// MQTT Publish
public class MqttPublish
{
	// Variable Setting
	public String topicName = "";
	public int qos = 0;
	public byte[] payload = new byte[0];

	// Constructive Method
	public MqttPublish ()
	{

	}

	public MqttPublish (String topicName, int qos, byte[] payload)
	{
		this.topicName = topicName;
		this.qos = qos;
		this.payload = payload;
	}
}
