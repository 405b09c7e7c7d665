/*
 * Stand-in for the client of the P2P relay service (MTP2PTunnel), which can't be had here.
 * It opens no relay: Connect hands back the port of a server on 127.0.0.1 that the system
 * property "mtp2p.tunnel.<uid>" names, once that port accepts a connection.
 */
package com.mobile2box.MTP2P;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class MTP2PTunnel {

	/** Result codes, as the app reads them (ILP2pService.P2P_*). */
	static final int OK = 0;
	static final int CONN_FAIL = -1;
	static final int DISCONN = -2;
	static final int TIMEOUT = -5;
	static final int UNKNOW = -99;

	private volatile int port;

	public MTP2PTunnel(Context context) {
	}

	/**
	 * The local port of the tunnel to the device with this uid, or a negative code: CONN_FAIL when
	 * no server is named for the uid or it refuses, TIMEOUT when it does not answer in time.
	 */
	public int Connect(String uid, String user, String pass, int timeoutSec) {
		String value = System.getProperty("mtp2p.tunnel." + uid);
		if (value == null) {
			return CONN_FAIL;
		}
		int target;
		try {
			target = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return UNKNOW;
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", target), timeoutSec * 1000);
		} catch (SocketTimeoutException e) {
			return TIMEOUT;
		} catch (ConnectException e) {
			return CONN_FAIL;
		} catch (IOException e) {
			return UNKNOW;
		}
		port = target;
		return target;
	}

	public boolean Disconnect(int timeoutSec) {
		port = 0;
		return true;
	}

	/** OK while a tunnel is held, else DISCONN. */
	public int Status() {
		return port > 0 ? OK : DISCONN;
	}
}
