/*
 * Tags which kind of frame a parsed data object was recognised as; the parsers set it only when
 * the checksum passes.
 */
package com.norribex.ictt.blue.obj;

/******************************************************************

类描述： 数据对象模型

******************************************************************/
public enum DataObjMode {
	/**
	 * //无类型
	 */
	None,            
	/**
	 * iCTT即时数据
	 */
	ICTTObjMode, 
	/**
	 * iCTT地址数据
	 */
	ICTTAddressObjMode, 
	
	ICTTDataLoggerObjMode,
	
	ICTTDataLoggerEndObjMode
}
