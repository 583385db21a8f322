package com.norribex.ictt.blue;

/**
 * Transport kind a device is reported with; BlueLibClass connects every kind except CLASSIC over
 * BLE.
 */
public enum DeviceTypeClass {
	UNKNOWN, // 未知设备
	CLASSIC, // 经典蓝牙
	CLASSIC_AND_BLE, // 经典蓝牙+低功耗蓝牙
	BLE , 
	DUAL
}
