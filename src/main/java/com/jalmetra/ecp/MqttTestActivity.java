/*
 * Exercises MqttManager from five buttons and shows every result as a toast. Button1 must be
 * pressed first: it creates or fetches the shared manager and registers this activity as its
 * listener. Until then, the other buttons do nothing. The remaining buttons connect, publish,
 * subscribe and report the connection state, while the MqttInterface methods toast the events the
 * manager posts back on the handler's thread.
 */
package com.jalmetra.ecp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttTestActivity extends Activity implements OnClickListener, MqttInterface
{
	// Variable Setting
//Button
	public Button button1;
	public Button button2;
	public Button button3;
	public Button button4;
	public Button button5 = null;
	public EditText editText1 = null;
	
//Mqtt
	public MqttManager mq = null;

	// Method Setting
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		button1 =  (Button) this.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 =  (Button) this.findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 =  (Button) this.findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 =  (Button) this.findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 =  (Button) this.findViewById(R.id.button5);
		button5.setOnClickListener(this);
		editText1 = (EditText) this.findViewById(R.id.editText1);
	}

	@Override
	public void onClick(View v) 
	{
		int iViewID = v.getId();
		if (iViewID == R.id.button1)
		{
			// Calling init again returns the same manager and just registers this activity again.
			mq = MqttManager.init(this.getApplication());
			mq.setMqttInterface(this);
			Toast.makeText(this, "init", Toast.LENGTH_SHORT).show();
		}
		else if (mq == null)
		{
			// the other buttons need the manager that init makes
		}
		else if (iViewID == R.id.button2)
		{
			// Returns at once; the outcome arrives later through connectionFinish below.
			mq.connect("tcp://iot-broker.example:1883", "YOUR_CLIENT_ID", "YOUR_API_KEY", "YOUR_API_TOKEN");
			Toast.makeText(this, "connect" , Toast.LENGTH_SHORT).show();
		}
		else if (iViewID == R.id.button3)
		{
			String topicName = "iot-2/type/ESP07Heater/id/000000000000/cmd/meas_query/fmt/json?q=1";
			int qos = 0;
			// The 1024-byte array is sent as created, so the payload is all zero bytes.
			byte[] payload = new byte[1024];
			MqttPublish mqpublish = new MqttPublish(topicName, qos, payload); 
			// The request is only queued here. The return value, which is false when the queue is
			// full, is ignored, and the toast shows either way.
			mq.publish(mqpublish);
			Toast.makeText(this, "publish" , Toast.LENGTH_SHORT).show();
		}
		else if (iViewID == R.id.button5)
        {
			String topicName = "iot-2/type/ESP07Heater/id/000000000000/cmd/meas_value/fmt/json";
            // A QoS 1 subscription; matching messages come back through messageArrived.
            int qos = 1;
            MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, qos);
            mq.subscribe(mqsubscribe);
            Toast.makeText(this, "subscribe" , Toast.LENGTH_SHORT).show();
        }
		else if(iViewID == R.id.button4)
		{
			if(mq.getConnectState())
				Toast.makeText(this, "connected" , Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "Disconnected" , Toast.LENGTH_SHORT).show();
		}
			
	}

	@Override
	public void connectionFinish(boolean isConnect)
	{

		// Called for both success and failure of a connect attempt, with the state read at
		// handling time.
		if (isConnect)
			Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "DisConnected", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void connectionLost(Throwable cause)
	{

			Toast.makeText(this, "connectionLost = " + cause.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void messageArrived(MqttMsg mqttMsg)
	{

			Toast.makeText(this, "messageArrived = " + mqttMsg.toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token)
	{

		// Stays empty if getMessage throws.
		String s = "";
        try
        {
            // getMessage can return null, which is shown as the text null.
            if (token.getMessage() == null)
            {
            	s = "null";
            }
            else
            {
            	s = token.getMessage().toString();
            }
        }
        catch (MqttException e)
        {

            e.printStackTrace();
        }
		Toast.makeText(this, "deliveryComplete = " + s, Toast.LENGTH_SHORT).show();			
    }

}
