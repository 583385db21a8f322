/*
 * Connects to one Bluetooth device over an RFCOMM serial-port socket on its own thread and reports
 * the result as a broadcast with action connectflagAction, carrying the device address under
 * connectok (with the name under connectokName) or under connectfail. After a successful connect
 * it replaces the class-wide ConnectedThread reader, which broadcasts each chunk it reads under
 * iCTTupdataAction with the bytes in iCTTDataBytes. Writes go through that static reader, so
 * sendBytes has an effect only after some instance has connected, and it reaches the latest
 * connection whichever instance is called.
 */
package com.norribex.ictt.blue.classic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.norribex.ictt.blue.ByteArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ConnectThread extends Thread {
	private final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;
	/**
	 * Shared by every instance, so one reader serves all writes; run() cancels a live predecessor
	 * before replacing it.
	 */
	private static ConnectedThread readthread;
	private BluetoothAdapter btAdapt;
	private Context context;
	/**
	 * Cleared by the constructor and set only after a successful connect has been broadcast.
	 */
	public static boolean bluetoothflag = false;

	public static String connectflagAction = "BluetoothDevice_Connect_flag";
	public static String connectok = "BluetoothDevice_Connect_ok",connectokName="BluetoothDevice_connectokName";
	public static String connectfail = "BluetoothDevice_Connect_fail";
	public static String iCTTupdataAction = "iCTT_updata_ProtocaData";
	public static String iCTTDataBytes = "iCTT_updata_iCTTDataObject";
	private final  String TAG = super.getClass().getSimpleName();
	private boolean isDebug = false;

	@SuppressLint("NewApi")
	public ConnectThread(BluetoothDevice device,BluetoothAdapter bluetoothAdapter, Context context) {

		BluetoothSocket tmp = null;
		bluetoothflag = false;
		mmDevice = device;
		this.context = context;
		btAdapt = bluetoothAdapter;
		try {
			UUID uuid = UUID.fromString(SPP_UUID);
			if (bluetoothAdapter.isDiscovering()) {
				btAdapt.cancelDiscovery();
			}
			// From API level 10 an insecure (unauthenticated) socket is used; the socket is only
			// created here, and connect() happens in run().
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
				tmp = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
			}else{
				tmp =mmDevice.createRfcommSocketToServiceRecord(uuid);
			}
			
		} catch (IOException e) {
			showLog("蓝牙连接错误："+e.getMessage());
		}
		// On failure this stays null, which makes run() broadcast connectfail without trying to
		// connect.
		mmSocket = tmp;
	}
  private void showLog(String msg){
	  if (isDebug) {
		Log.e(TAG, msg);
			}
  }
	/**
	 * Meant to be started with start(): connect() blocks until the link is made or throws.
	 */
	public void run() {

		// 停止蓝牙搜索
		if (btAdapt.isDiscovering())
			btAdapt.cancelDiscovery();

		try {
			if (mmSocket != null) {
				
				showLog("开始连接...");
				// 阻塞连接
				mmSocket.connect();
					
				Intent intent;
				intent = new Intent(connectflagAction);

				if (mmDevice != null) {

					intent.putExtra(connectok, mmDevice.getAddress());
					intent.putExtra(connectokName, mmDevice.getName());
					context.sendBroadcast(intent);
					bluetoothflag = true;
					showLog("连接成功...");
				}
			} else {
				Intent intent;
				intent = new Intent(connectflagAction);
				intent.putExtra(connectfail, mmDevice.getAddress());
				context.sendBroadcast(intent);
				return;
			}

		} catch (IOException connectException) {

			try {
				showLog("连接失败..."+connectException.getMessage());

				// When cancel() has already cleared mmDevice, no failure broadcast is sent and the
				// socket is left for cancel() to close.
				if (null != mmDevice) {
					Intent intent;
					intent = new Intent(connectflagAction);
					intent.putExtra(connectfail, mmDevice.getAddress());
					context.sendBroadcast(intent);

					mmSocket.close();
				}

			} catch (IOException closeException) {

			}

			return;
		}

		// Cancelling closes the old reader's socket, which ends its blocking read.
		if ((readthread != null) && (readthread.isAlive())) {
			readthread.cancel();
		}
		readthread = new ConnectedThread(mmSocket, context);

		readthread.start();

	}

	/**
	 * Exceptions are swallowed; with no live reader the bytes are dropped silently.
	 */
	public void sendBytes(byte[] order) {

		try {

			write(order);

		} catch (Exception e) {

		}
	}

	private static void write(byte[] bytes) {

		if ((readthread != null) && (readthread.isAlive()))

			readthread.write(bytes);
	}

	/**
	 * Clearing mmDevice first stops a pending run() from broadcasting success after the socket is
	 * closed. Only the reader on this instance's own socket is stopped.
	 */
	public void cancel() {
		try {
			mmDevice = null;
			if ((readthread != null) && (readthread.isAlive()) && readthread.mmSocket == mmSocket) {
				readthread.cancel();
			}
			if (mmSocket != null) {
				mmSocket.close();

			}

		} catch (IOException e) {
		}
	}

	public BluetoothDevice getConnectDevice() {
		return mmDevice;
	}

	/**
	 * Reads from one connected socket until an IOException ends the loop, broadcasting each chunk
	 * read.
	 */
	class ConnectedThread extends Thread {

		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		Context context;
		boolean readdata = false;
		/**
		 * The same array is reused for every read; only the len bytes read are sent on.
		 */
		byte[] buffer = new byte[1024];
		private ByteArrayList inputbuffer=new ByteArrayList(4096);

		public ConnectedThread(BluetoothSocket socket, Context context) {
			mmSocket = socket;
			this.context = context;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// If either stream cannot be obtained, its field is left null.
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {

			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			int len = -1;
			
			readdata = true;
			while (readdata) {
				try {
					
					    len=mmInStream.read(buffer);
					    if (len!=-1) {
					    
						Intent intent;
						intent = new Intent(iCTTupdataAction);
						// The copy trims the array to len and detaches the payload from the reused
						// buffer, which the next read overwrites.
						intent.putExtra(iCTTDataBytes, Arrays.copyOf(buffer, len));
						context.sendBroadcast(intent);
					}
					
				} catch (IOException e) {
					// Closing the socket from cancel() makes read() throw, which lands here and
					// ends the loop.
					readdata = false;
					cancel();
					break;
				}
			}
			showLog("线程终止");
		}
	
		public void write(byte[] bytes) {
			try {

				mmOutStream.write(bytes);

			} catch (IOException e) {

			}
		}

		public void cancel() {
			try {
				readdata = false;
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
