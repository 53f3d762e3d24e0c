package com.drarero.models;

import android.content.Context;

import com.drarero.Adapters.DevicesCustomAdapter;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.ApiConnectionException;
import me.legrange.mikrotik.MikrotikApiException;

/**
 * A saved router, stored by Sugar ORM, and its RouterOS API connection while the app manages it.
 */
public class Device extends SugarRecord {

	String name;
	String address;
	String port;
	String username;
	String password;
	String comments;
	String location;
	String portKnocking;
	String portKnockingPort;
	Date datecreate;
	String secureSSl;

	/** The open connection; every command and the traffic stream go through it. */
	@Ignore
	public ApiConnection con;
	/** Why the last connection failed: 5 it could not connect, 6 the login was refused. */
	@Ignore
	public int ERRORTYPE;
	/** 0 unknown, 1 connected, 2 disconnected. */
	@Ignore
	int isReachable;

	public Device() {
	}

	public Device(Context ctx, String name, String address, String port, String username,
			String password, String comments, String location, String portKnocking,
			String portKnockingPort, Date datecreate, String secureSSl) {
		this.name = name;
		this.address = address;
		this.port = port;
		this.username = username;
		this.password = password;
		this.comments = comments;
		this.location = location;
		this.portKnocking = portKnocking;
		this.portKnockingPort = portKnockingPort;
		this.datecreate = datecreate;
		this.secureSSl = secureSSl;
	}

	/**
	 * Knocks on the knocking ports when port knocking is on, then connects and logs in. On failure
	 * ERRORTYPE tells why.
	 */
	public Boolean setConnNewApi(String address, String username, String password, String port,
			Context context) {
		if ("1".equals(portKnocking)) {
			for (String knock : portKnockingPort.split(",")) {
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(address, Integer.parseInt(knock.trim())), 1000);
				} catch (IOException e) {
				}
			}
		}
		try {
			con = ApiConnection.connect(SocketFactory.getDefault(), address, Integer.parseInt(port),
					ApiConnection.DEFAULT_CONNECTION_TIMEOUT);
		} catch (Exception e) {
			ERRORTYPE = 5;
			return false;
		}
		try {
			con.login(username, password);
		} catch (MikrotikApiException e) {
			ERRORTYPE = 6;
			disconnect();
			return false;
		}
		return true;
	}

	/**
	 * The router's replies to command; an error comes back as one reply whose "error" key holds
	 * its message. Null without a connection.
	 */
	public List<Map<String, String>> sendComandnewApi(String command, Context context) {
		if (con == null) {
			return null;
		}
		try {
			return con.execute(command);
		} catch (MikrotikApiException e) {
			List<Map<String, String>> error = new ArrayList<Map<String, String>>();
			error.add(Collections.singletonMap("error", e.getMessage()));
			return error;
		}
	}

	/** The same replies as lines that KeyParser reads, then a last "!done" line. */
	public ArrayList<String> sendCommand(String command, Context context) {
		ArrayList<String> lines = new ArrayList<String>();
		List<Map<String, String>> replies = sendComandnewApi(command, context);
		if (replies == null) {
			lines.add("failed: not connected");
			return lines;
		}
		for (Map<String, String> reply : replies) {
			StringBuilder line = new StringBuilder("!re");
			for (Map.Entry<String, String> word : reply.entrySet()) {
				line.append(" =").append(word.getKey()).append('=').append(word.getValue());
			}
			lines.add(line.toString());
		}
		lines.add("!done");
		return lines;
	}

	public boolean isConnected() {
		return con != null && con.isConnected();
	}

	public void disconnect() {
		if (con != null) {
			try {
				con.close();
			} catch (ApiConnectionException e) {
			}
		}
	}

	/** Marks the router connected when its address answers within interval seconds. */
	public void doPing(String interval, DevicesCustomAdapter adapter) {
		try {
			boolean answers = InetAddress.getByName(address).isReachable(Integer.parseInt(interval) * 1000);
			isReachable = answers ? 1 : 2;
		} catch (IOException e) {
			isReachable = 2;
		}
	}

	public int getIsReachable() {
		return isReachable;
	}

	public void setIsReachable(int isReachable) {
		this.isReachable = isReachable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPortKnocking() {
		return portKnocking;
	}

	public void setPortKnocking(String portKnocking) {
		this.portKnocking = portKnocking;
	}

	public String getPortKnockingPort() {
		return portKnockingPort;
	}

	public void setPortKnockingPort(String portKnockingPort) {
		this.portKnockingPort = portKnockingPort;
	}

	public String getSecureSSl() {
		return secureSSl;
	}

	public void setSecureSSl(String secureSSl) {
		this.secureSSl = secureSSl;
	}
}
