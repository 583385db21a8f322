/*
 * Connection, search, pairing and adapter states reported through onConnectState.
 */
package com.norribex.ictt.blue;

public enum BluetoothStateClass {
connecting,
	connectSuccess,
	connectService,
	connectDisconnect,
	connectfails,
	searching,
	searchOver,
	paring,
	parSuccess,
	openSuccess,
	open,
	close
}
