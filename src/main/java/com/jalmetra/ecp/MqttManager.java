/*
 * Keeps one shared MQTT connection for the app and moves all network work off the caller's thread.
 * connect builds and connects a Paho client on a background thread. publish and subscribe only add
 * requests to bounded queues, and two worker threads drain those queues while the client reports
 * connected. Client callbacks arrive on Paho's thread and are reposted through m_Handler, so the
 * registered MqttInterface hears about them on the handler's thread. init must be called before
 * anything else, and uninit stops the workers, disconnects and drops the instance.
 */
package com.jalmetra.ecp;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager
{
	// Static Setting
	private static String TAG = "MQTT_MANAGER";
	/**
	 * Distinct what codes that m_Handler uses to tell the four reposted events apart.
	 */
	private static final int MSG_ConnectionFinish = 100;
	private static final int MSG_ConnectionLost = 200;
	private static final int MSG_MessageArrived = 300;
	private static final int MSG_DeliveryComplete = 400;

	// Variable Setting
	private volatile static MqttManager instance;

	private Application m_Application = null;
	private String m_ConnectionURI = "tcp://iot-broker.example:1883";
	private String m_clientID = "";
	private String m_User = "";
	private String m_PW = "";
	private MqttClient m_MqttClient = null;
	private MqttInterface m_MqttInterface = null;

	private MqttPulishThread m_MqttPulishThread = null;
	/**
	 * Holds at most 20 pending publishes; publish() uses offer, so a request beyond that is
	 * refused with false rather than blocking the caller.
	 */
	private ArrayBlockingQueue<MqttPublish> m_MqttPublishQueue = new ArrayBlockingQueue<MqttPublish>(20);
	public  MqttSubscribeThread m_MqttSubscribeThread = null;
	private ArrayBlockingQueue<MqttSubscribe> m_MqttSubscribeQueue = new ArrayBlockingQueue<MqttSubscribe>(20);

	// Constructive Method
	private MqttManager (Application application)
	{
		m_Application = application;

		if (m_MqttPulishThread != null)
		{
			m_MqttPulishThread.stopThread();
			m_MqttPulishThread = null;
		}
		// Both workers start here and run until uninit stops them, polling while no connection
		// exists.
		m_MqttPulishThread = new MqttPulishThread();
		m_MqttPulishThread.start();

        if (m_MqttSubscribeThread != null)
        {
            m_MqttSubscribeThread.stopThread();
            m_MqttSubscribeThread = null;
        }
        m_MqttSubscribeThread = new MqttSubscribeThread();
        m_MqttSubscribeThread.start();
	}

	// init
	public static MqttManager init (Application application)
	{
		// Double-checked locking on the volatile instance means only the first call builds a
		// manager; the application passed to later calls is ignored.
		if (instance == null)
		{
			synchronized (MqttManager.class)
			{
				if (instance == null)
				{
					instance = new MqttManager(application);
				}
			}
		}
		return instance;
	}

	// uninit
	public synchronized void uninit ()
	{
		if (m_MqttPulishThread != null)
		{
			m_MqttPulishThread.stopThread();
			m_MqttPulishThread = null;
		}

		if (m_MqttSubscribeThread != null)
        {
            m_MqttSubscribeThread.stopThread();
            m_MqttSubscribeThread = null;
        }
		
		if (m_MqttClient != null)
		{
			try { m_MqttClient.disconnect(); } catch(Exception ex) {}
			m_MqttClient = null;
		}
		// Clearing the instance lets a later init build a fresh manager with new worker threads
		// and empty queues.
		instance = null;
	}

	// get instance
	public static synchronized MqttManager getinstace()
	{
		// Null before the first init and after uninit.
		return instance;
	}

	// connect & disconnect function
	public synchronized void connect (String url, String clientID, String user, String pw)
	{
		// A saved "MqttURI" stands in for the given address
		String strURI = m_Application.getSharedPreferences("ECP", Application.MODE_PRIVATE).getString("MqttURI", "");
		// An empty stored value means the caller's url is used.
		m_ConnectionURI = strURI.equals("") ? url : strURI;
		m_clientID = clientID;
		m_User = user;
		m_PW = pw;

		// If already connected, the new settings are stored but no reconnect happens while the
		// current client stays connected.
		if (getConnectState() == false) // no  connect now
		{
			// Connecting runs off the calling thread, so connect returns at once and the outcome
			// arrives later as connectionFinish.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// disConnect
						disConnect();

						// Connect Setting
						MqttConnectOptions options = new MqttConnectOptions();
						options.setCleanSession(true);
						options.setUserName(m_User);
						options.setPassword(m_PW.toCharArray());
						options.setConnectionTimeout(10);
						options.setKeepAliveInterval(20);

						// Connect to MQTT
						m_MqttClient = new MqttClient(m_ConnectionURI, m_clientID, new MemoryPersistence());
						{
							m_MqttClient.setCallback(m_MqttCallback);
							m_MqttClient.connect(options);
						}
						// The listener reads getConnectState when it handles this message, so both
						// success and the catch path below report true or false through the same
						// message.
						m_Handler.sendEmptyMessage(MSG_ConnectionFinish);
					}
					catch (Exception ex)
					{
						// reported as not connected
						m_Handler.sendEmptyMessage(MSG_ConnectionFinish);
					}
				}
			}.start();
		}
	}
	
	public synchronized void disConnect()
	{
		if (m_MqttClient != null)
		{
			// When isConnected is false, the client is simply dropped without calling disconnect.
			if (getConnectState() == true) // Connected
			{
				try 
				{
					m_MqttClient.disconnect();
				} 
				catch(Exception ex) {}
				m_MqttClient = null;
			}
			else // no connect
			{
				m_MqttClient = null;
			}
		}
	}
	
	public synchronized boolean getConnectState()
	{
		// No client at all, whether never connected or dropped by disConnect or uninit, counts as
		// not connected.
		if (m_MqttClient != null)
		{
			if (m_MqttClient.isConnected() == true)
				return true;
			else
				return false;
		}
		return false;
	}
	
	// Interface Callback
	private MqttCallback m_MqttCallback = new MqttCallback()
	{
		// Paho invokes these on its own thread; each event is wrapped in a Message and posted, so
		// listener code never runs on Paho's thread.
		@Override
		public void connectionLost(Throwable cause)
		{
			Message msg = new Message();
			msg.what = MSG_ConnectionLost;
			msg.obj = cause;
			m_Handler.sendMessage(msg);
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception
		{
			Message msg = new Message();
			msg.what = MSG_MessageArrived;
			// Topic and message are paired so the listener receives both as one object.
			MqttMsg mqttMsg = new MqttMsg(topic, message);
			msg.obj = mqttMsg;
			m_Handler.sendMessage(msg);
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token)
		{
			Message msg = new Message();
			msg.what = MSG_DeliveryComplete;
			msg.obj = token;
			m_Handler.sendMessage(msg);
		}
	};
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructed the manager, and every MqttInterface callback runs on that thread.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// connectionFinish
			if (msg.what == MSG_ConnectionFinish)
			{
				if (m_MqttInterface != null)
				{
					// State is read when the message is handled, not when it was sent.
					m_MqttInterface.connectionFinish(getConnectState());
				}
			}
			
			// connectionLost
			if (msg.what == MSG_ConnectionLost)
			{
				Throwable cause = (Throwable)msg.obj;
				if (m_MqttInterface != null)
				{
					m_MqttInterface.connectionLost(cause);
				}
			}
			else if (msg.what == MSG_MessageArrived)
			{
				MqttMsg mqttMsg = (MqttMsg)msg.obj;
				if (m_MqttInterface != null)
				{
					m_MqttInterface.messageArrived(mqttMsg);
				}
			}
			else if (msg.what == MSG_DeliveryComplete)
			{
				IMqttDeliveryToken token = (IMqttDeliveryToken)msg.obj;
				if (m_MqttInterface != null)
				{
					m_MqttInterface.deliveryComplete(token);
				}
			}
			else
			{
				super.handleMessage(msg);
			}
		}
	};
	
	// Public API
	public synchronized void setMqttInterface (MqttInterface mqttInterface)
	{
		m_MqttInterface = mqttInterface;
	}

	public synchronized boolean publish (MqttPublish mqttPublish)
	{
		if (m_MqttPublishQueue != null)
		{
			// Non-blocking: returns false when 20 requests are already waiting. The request is
			// sent only once the publish thread finds the client connected.
			return m_MqttPublishQueue.offer(mqttPublish);
		}
		return false;
	}

	public synchronized boolean subscribe (MqttSubscribe mqttSubscribe)
	{
		if (m_MqttSubscribeQueue != null)
		{
			// Same rule as publish: refused with false once 20 subscriptions are waiting.
			return m_MqttSubscribeQueue.offer(mqttSubscribe);
		}
		return false;
	}

	// MQTT PulishThread
	private class MqttPulishThread extends Thread
	{
		/**
		 * Cleared by stopThread and checked once per pass of the loop.
		 */
		private boolean m_IsStrat = true;
		private MqttPublish m_MqttPublish = null;
		private MqttMessage m_MqttMessage = null;

		public void stopThread()
		{
			m_IsStrat = false;
			// The interrupt wakes a blocking take or sleep, so the loop sees the cleared flag.
			this.interrupt();
		}

		@Override
		public void run()
		{
			while (m_IsStrat == true)
			{
				try
				{
					if (getConnectState() == true)
					{
						// Blocks until a request is queued; while disconnected, the branch below
						// polls every 300 ms instead.
						m_MqttPublish = m_MqttPublishQueue.take();

						m_MqttMessage = new MqttMessage(m_MqttPublish.payload);
						m_MqttMessage.setQos(m_MqttPublish.qos);
						// Any exception here, including a lost connection, is swallowed, and the
						// taken request is not put back in the queue.
						m_MqttClient.publish(m_MqttPublish.topicName, m_MqttMessage);
					}
					else
					{
						Thread.sleep(300);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

    // MQTT SubscribeThread
    private class MqttSubscribeThread extends Thread
    {
        private boolean m_IsStrat = true;
        private MqttSubscribe m_MqttSubscribe = null;

        public void stopThread()
        {
            m_IsStrat = false;
            this.interrupt();
        }

        @Override
        public void run()
        {
            while (m_IsStrat == true)
            {
                try
                {
                    if (getConnectState() == true)
                    {
                        m_MqttSubscribe = m_MqttSubscribeQueue.take();

                        // As in the publish thread, a failed subscribe is swallowed and not
                        // retried.
                        m_MqttClient.subscribe(m_MqttSubscribe.topicName, m_MqttSubscribe.qos);
                    }
                    else
                    {
                        Thread.sleep(300);
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
    }
}
