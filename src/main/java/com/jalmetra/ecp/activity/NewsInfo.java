/*
 * Holds one news item's time, message and topic, each starting as an empty string.
 */
package com.jalmetra.ecp.activity;

import java.io.Serializable;

public class NewsInfo  implements Serializable{

	public String  m_strTime = "";
	public String  m_strMsg = "";
	public String  m_topic = "";
	
}
