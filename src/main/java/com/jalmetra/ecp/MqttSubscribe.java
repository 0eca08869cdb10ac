/*
 * Carries one subscribe request, a topic and a QoS level, to MqttManager's subscribe queue.
 */
package com.jalmetra.ecp;

// MQTT Subscribe
public class MqttSubscribe
{
	public String topicName = "";
	public int qos = 0;

	public MqttSubscribe()
	{
	}

	public MqttSubscribe (String topicName, int qos)
	{
		this.topicName = topicName;
		this.qos = qos;
	}

}
