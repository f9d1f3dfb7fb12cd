package ch.elverix.nothilfe.mobile.utilities;

import java.net.InetAddress;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

public class NetworkUtility
{
	/**
	 * strTemplate needs one %s, which receives the configured server (emergencyIP) when one is
	 * given, else the resolved IPv4 string. The lookup blocks, and on any failure the host name
	 * itself is inserted.
	 */
	public static String getIpAddressFromDns(String strTemplate)
	{
		String ipAddressStr = getServerSetting();
		if (ipAddressStr != null)
			return String.format(strTemplate, ipAddressStr);
		
		try
		{
			ipAddressStr = NetworkUtility.ipAddressToString(InetAddress.getByName("appl.service.example").getAddress());
		}
	    catch (Exception e)
	    {
	    	ipAddressStr = null;
		}
	    
		if (ipAddressStr == null)
		{
			// vorerst ist der DNS Name direkt in String enthalten
			ipAddressStr = "appl.service.example";
		}
      
        String resultStr = String.format(strTemplate, ipAddressStr);
        return resultStr;
	}

	public static String getIpAddressFromDnsBackup(String strTemplate)
	{
		String ipAddressStr = getServerSetting();
		if (ipAddressStr != null)
			return String.format(strTemplate, ipAddressStr);

		try
		{
			ipAddressStr = NetworkUtility.ipAddressToString(InetAddress.getByName("appl2.service.example").getAddress());
		}
		catch (Exception e)
		{
			ipAddressStr = null;
		}

		if (ipAddressStr == null)
		{
			// vorerst ist der DNS Name direkt in String enthalten
			ipAddressStr = "appl2.service.example";
		}

		String resultStr = String.format(strTemplate, ipAddressStr);
		return resultStr;
	}

	/**
	 * The url with its fixed server address replaced by the configured server, if one is given.
	 */
	public static String getServerUrl(String url, String fixedAddress)
	{
		String server = getServerSetting();
		return server == null ? url : url.replace(fixedAddress, server);
	}

	/**
	 * The configuration's emergencyIP (host:port), or null when it is not given.
	 */
	static String getServerSetting()
	{
		try
		{
			String server = new MobileConfiguration().LoadSharedPrefs(ElveRixStartApplication._context).getEmergencyIP();
			if (server != null && server.trim().length() > 0)
				return server.trim();
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Dots follow only the first three values; & 0xFF makes the bytes unsigned, e.g. -64,-88,0,1
	 * gives 192.168.0.1.
	 */
	private static String ipAddressToString(byte[] bytes)
	{
		StringBuilder ipAddressStrBldr = new StringBuilder();
		int byteCount = 4;
		
		for (byte b : bytes)
		{
			// mask unsigned byte value
			ipAddressStrBldr.append(b & 0xFF);

			if (--byteCount > 0)
			{
				ipAddressStrBldr.append(".");
			}
		}
		
	    return ipAddressStrBldr.toString();
	}
}
