/*
 * Finds this device's Wi-Fi or Ethernet address and its broadcast address, logs the broadcast, and
 * opens a multicast socket on port 4446 on a background thread. onCreate does both steps, and
 * onDestroy closes the socket if it was opened.
 */
package com.drarero.tiktool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class DiscoveryActivity extends Activity  {
	private DatagramSocket datagramSocket;
	private boolean isInetConnOn;
	private int iNetMode;
	// Kept so that it is closed with the screen, and its port is free again.
	private volatile MulticastSocket multicastSocket;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
		InetAddress ip = getIpAddress();
		if(ip != null)
		{
		getBroadcast(ip);
		}
		
		Thread rec =new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				
					multicastSocket= new MulticastSocket(4446);
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				
				
			}
		});
		rec.start();

	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (multicastSocket != null) {
			multicastSocket.close();
		}
	}
	 /**
	  * Returns the last non-loopback address found on an interface whose display name contains
	  * "wlan0" or "eth0", which may be IPv4 or IPv6, or null if none matches or enumeration fails.
	  */
	 public InetAddress getIpAddress() {
		 InetAddress myAddr =null;
		    try {
		      for (Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces(); networkInterface.hasMoreElements();) {
		        NetworkInterface singleInterface = networkInterface.nextElement();
		        for (Enumeration<InetAddress> IpAddresses = singleInterface.getInetAddresses(); IpAddresses.hasMoreElements();) {
		          InetAddress inetAddress = IpAddresses.nextElement();
		          if (!inetAddress.isLoopbackAddress() && (singleInterface.getDisplayName().contains("wlan0") || singleInterface.getDisplayName().contains("eth0"))) {

		            myAddr = inetAddress;
		            
		          }
		        }
		      }

		    } catch (SocketException e) {
		      Log.e("INTENTADRESS", e.toString() );
		      myAddr = null;

		    }
		    
		  
		return myAddr;
		  
	 }
	 
	/**
	 * The for loop has no braces, so only the assignment repeats; iAddr ends up as the broadcast
	 * of the interface's last address, which is null for an IPv6 entry.
	 */
	public InetAddress getBroadcast(InetAddress inetAddr) {
	  InetAddress iAddr = null;              
  NetworkInterface temp;
try {
temp = NetworkInterface.getByInetAddress(inetAddr);
List<InterfaceAddress> addresses = temp.getInterfaceAddresses();

    for (InterfaceAddress inetAddress : addresses)

    	iAddr =inetAddress.getBroadcast();
    	
    Log.d("Broad", "iAddr=" + iAddr); 
  
} catch (SocketException e) {
	e.printStackTrace();
	iAddr = null;
	Log.d("Broad", "getBroadcast" + e.getMessage());
	
}
return iAddr;
	}
	 
}
