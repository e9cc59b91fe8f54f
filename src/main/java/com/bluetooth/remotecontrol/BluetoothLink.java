/*
 * Holds one RFCOMM client connection on its own thread: run connects, posts each received text
 * line to the handler, and brackets this with CONNECTING, CONNECTED and CLOSED messages, while
 * write and close act on the same socket from other threads.
 */
package com.bluetooth.remotecontrol;

import android.bluetooth.*;
import android.os.Handler;
import java.io.*;
import java.util.UUID;

class BluetoothLink extends Thread {
	/**
	 * The first three codes index the icon array of BluetoothRemote, so their order is fixed; LINE
	 * carries the text in obj.
	 */
	static final int CONNECTING = 0, CONNECTED = 1, CLOSED = 2, LINE = 3;
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	final BluetoothSocket socket;
	private final Handler handler;

	BluetoothLink(BluetoothDevice device, Handler handler) throws IOException {
		socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(CONNECTING);
		try {
			socket.connect();
			handler.sendEmptyMessage(CONNECTED);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			for (String line; (line = in.readLine()) != null;)
				handler.obtainMessage(LINE, line).sendToTarget();
		} catch (IOException e) {
		}
		close();
		handler.sendEmptyMessage(CLOSED);
	}

	void write(String text) {
		try {
			socket.getOutputStream().write(text.getBytes());
		} catch (IOException e) {
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
