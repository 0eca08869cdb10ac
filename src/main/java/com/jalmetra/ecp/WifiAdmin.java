/*
 * Wraps the system WifiManager to read the joined network's name, start a scan, switch Wi-Fi on,
 * and build and join a network. A configuration from CreateWifiInfo is meant for addNetwork, which
 * registers it and connects to it.
 */
package com.jalmetra.ecp;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

// Wi-Fi helper over Android's WifiManager
public class WifiAdmin
{
	private WifiManager m_WifiManager = null;

	public WifiAdmin(Context context)
	{
		m_WifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	// The joined network's name without the quotes Android adds; "" when none
	public String GetNowConnectSSID()
	{
		WifiInfo info = m_WifiManager.getConnectionInfo();
		String strSSID = info == null ? null : info.getSSID();
		if (strSSID == null || strSSID.equals(WifiManager.UNKNOWN_SSID))
			return "";
		// For example "\"Home\"" becomes Home; quotes inside the name are removed too.
		return strSSID.replace("\"", "");
	}

	public void startScan()
	{
		m_WifiManager.startScan();
	}

	public List<ScanResult> getWifiList()
	{
		// Results of the latest finished scan; startScan only asks for a new one.
		return m_WifiManager.getScanResults();
	}

	public void openWifi()
	{
		if (!m_WifiManager.isWifiEnabled())
			m_WifiManager.setWifiEnabled(true);
	}

	// Type 1: open, 2: WEP, 3: WPA
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type)
	{
		WifiConfiguration config = new WifiConfiguration();
		// Text names go in quotes, so "Home" is stored as "\"Home\"".
		config.SSID = "\"" + SSID + "\"";
		if (Type == 1)
		{
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		else if (Type == 2)
		{
			// The quoted key is stored in slot 0, which is also the key sent.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		}
		else if (Type == 3)
		{
			// The passphrase is also quoted; any Type other than 1 to 3 leaves only the SSID set.
			config.preSharedKey = "\"" + Password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	// Adds the network and joins it
	public boolean addNetwork(WifiConfiguration config)
	{
		// addNetwork gives -1 when it fails, and that id goes to enableNetwork unchanged; true
		// makes this the only enabled network.
		int iNetId = m_WifiManager.addNetwork(config);
		return m_WifiManager.enableNetwork(iNetId, true);
	}
}
