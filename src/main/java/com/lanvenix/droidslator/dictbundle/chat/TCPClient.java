package com.lanvenix.droidslator.dictbundle.chat;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient {

	public static final String SERVERIP = "203.0.113.10";
	public static final int SERVERPORT = 82;

	private Socket socket;
	// used to send messages
	PrintWriter out;
	// used to read messages from the server
	BufferedReader in;
	// last line read from the server
	private String serverMessage;
	// sends message received notifications
	private OnMessageReceived mMessageListener = null;
	// while this is true, the client will continue running
	public boolean mRun = false;

	/**
	 * Constructor of the class. OnMessagedReceived listens for the messages
	 * received from server
	 */
	public TCPClient(OnMessageReceived listener) {
		mMessageListener = listener;
	}

	/**
	 * Sends the message entered by client to the server
	 * 
	 * @param message
	 *            text entered by client
	 */
	public void sendMessage(String message) {
		if (out != null && !out.checkError()) {
			out.println(message);
			out.flush();
		}
	}

	public void stopClient() {

		try {
			mRun = false;

			if (socket != null) {
				socket.close();
			}
			socket = null;

			if (mMessageListener != null)
				mMessageListener.disconnected();
			
			mMessageListener = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void run() {

		mRun = true;

		try {
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("droidslator.chat.host", SERVERIP));

			Log.e("TCP Client", "C: Connecting...");

			// create a socket to make the connection with the server
			socket = new Socket(serverAddr, Integer.getInteger("droidslator.chat.port", SERVERPORT));

			try {

				// send the message to the server
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);

				// receive the message which the server sends back
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));

				// in this while the client listens for the messages sent by the
				// server
				while (mRun) {
					serverMessage = in.readLine();

					if (serverMessage == null) {
						// the server closed the connection
						break;
					}

					if (mMessageListener != null) {
						mMessageListener.messageReceived(serverMessage);
					}
					serverMessage = null;

				}

				Log.e("RESPONSE FROM SERVER", "S: Received Message: '"
						+ serverMessage + "'");

			} catch (Exception e) {

				Log.e("TCP", "S: Error", e);

			} finally {
				// the socket must be closed. It is not possible to reconnect to
				// this socket
				// after it is closed, which means a new socket instance has to
				// be created.
				stopClient();
			}

		} catch (Exception e) {

			Log.e("TCP", "C: Error", e);
			stopClient();

		}

	}

	// Listener for messages from the server and for the disconnect

    public static interface OnMessageReceived {
        public void messageReceived(String message);
        public void disconnected();
    }

}
