package ch.elverix.nothilfe.mobile.utilities;

import java.net.InetAddress;

public class NetworkUtility
{
	/**
	 * strTemplate needs one %s, which receives the resolved IPv4 string. The lookup blocks, and on
	 * any failure the host name itself is inserted.
	 */
	public static String getIpAddressFromDns(String strTemplate)
	{
		String ipAddressStr;
		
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
		String ipAddressStr;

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
