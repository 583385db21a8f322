/*
 * Wraps a BLE library and a classic Bluetooth library behind one process-wide instance, so a UI
 * can search, connect and request meter data through a single object. initBlueLib must run first.
 * It creates the BLE side only on API 18 and above and always creates the classic side. It also
 * installs callbacks that relay each library event to the one BlueCallBack registered through
 * setBluetoothCallback. Searching runs BLE first and switches to classic discovery after a delay,
 * commands go to both libraries, and connections are routed by device type.
 */
package com.norribex.ictt.blue;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.norribex.ictt.blue.ble.BleLibClass;
import com.norribex.ictt.blue.classic.ClassicLibClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;

import java.util.Date;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressWarnings("unused")
public class BlueLibClass
{
	/**
	 * When true, showLog writes messages at error level; otherwise they are discarded.
	 */
	private boolean isDebug = false;//是否打开LOG日志
	private final String TAG = super.getClass().getSimpleName();

	private void showLog(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * Created lazily by getInstance, which holds the class lock while checking and assigning it.
	 */
	private static BlueLibClass mblueLib;
	
	private String BlueName = "DT-15";
	
	private ClassicLibClass mClassicLibClass;
	private BleLibClass mBleLibClass;
	private BlueCallBack blueCallBack;
	
	private boolean isBle;
	private Context mContext;
	private boolean isInit;
	/**
	 * How long the BLE scan runs before searchBlueDevice switches to classic discovery, in
	 * milliseconds: 20000 ms is 20 s.
	 */
	private long delay = 20000;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this instance, so
	 * the scan switch-over runs on that thread; constructing on a thread without a Looper throws.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * mContext keeps the passed context, while both libraries are given its application context.
	 */
	public void initBlueLib(Context context)
	{
		mContext = context;
	    // Below API 18 mBleLibClass stays null, and searchBlueDevice then returns without doing
	    // anything because it needs both libraries.
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	    {
	    	
	    	 initBleLib();
	    	 showLog("蓝牙4.0适配器");
	    
	    }else{
	    	showLog("蓝牙3.0适配器");
	    }
		 initClassicLib();

	}  
	
	 /**
	  * Synchronized so that two threads making the first call at the same time cannot create two
	  * instances.
	  */
	 public static synchronized BlueLibClass getInstance()
	 {
		 if(mblueLib == null)
		 {
			 mblueLib= new BlueLibClass(); 
		 }
		return mblueLib;
	 }
	 
	 /**
	  * Stores the name and forwards it only to the libraries that already exist; a library not yet
	  * created is skipped.
	  */
	 protected void setBlueName(String bluename)
	 {
		 BlueName = bluename;
		 if(mBleLibClass != null)
		 {
			 mBleLibClass.setBleName(BlueName);
		 }
		 if(mClassicLibClass != null)
		 {
			 mClassicLibClass.setBlueName(BlueName);
		 }
	 }
	 
	 /**
	  *  搜索蓝牙设备接口
	 */
	public void searchBlueDevice() {
		if (mBleLibClass == null || mClassicLibClass == null) {
			return;
		}
		// 先扫描BLE设备，延时后停止BLE扫描并开始经典蓝牙搜索
		// A switch-over still pending from an earlier search is dropped first.
		mHandler.removeCallbacksAndMessages(null);
		 mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mBleLibClass.stopScanBleDevice();
			    mClassicLibClass.startDiscoverDevice();
			    showLog(new Date()+"搜索完毕11111");
			}
		}, delay);
		// The BLE scan starts now; the delayed task above stops it and begins classic discovery
		// after delay. Calling this again before that fires restarts the delay.
		mBleLibClass.startScanBleDevice();
		
	}
	 /**
	  *  停止蓝牙设备搜索接口
	 */
	public void stopSearchBlueDevice() {
		// Stops both kinds of search but leaves the switch-over task posted by searchBlueDevice in
		// mHandler, so that task can still fire later and start classic discovery.
		if (mBleLibClass != null) {
			mBleLibClass.stopScanBleDevice();
		}
		if (mClassicLibClass != null) {
			mClassicLibClass.stopDiscoverDevice();
		}
	}
	/**
	 * 获取仪表存储数据请求指令接口
	 * @param addStr 附加信息
	 * @param startpage 开始页数
	 * @param endpage 结束页数
	 */
	public void sendLoggerDatasOrder(final String addStr , final int startpage ,final int endpage)
	{
		// The request is sent to each library that exists, not only to the one that holds the
		// connection.
		if(mBleLibClass != null)
		{
			mBleLibClass.sendLoggerDatasOrder(addStr, startpage, endpage);
		}
		if(mClassicLibClass != null)
		{
			mClassicLibClass.sendLoggerDatasOrder(addStr, startpage, endpage);
		}
	}
	
	/**
	 * 发送获取附加信息请求接口
	 */
	public void sendAddStrOrder()
	{
		if(mBleLibClass != null)
		{
			mBleLibClass. sendAddStrOrder();
		}
		if(mClassicLibClass != null)
		{
			mClassicLibClass.sendAddStrOrder();
		}
	}

	  /**
	   * 返回当前是否处于连接状态
	 */
	public boolean isConnected()
	{
		// True when either library reports a connection.
		return mBleLibClass.isConnect() || mClassicLibClass.isConnect() ;
	}
	
	/**
	 * 根据返回的蓝牙设备 连接对应设备接口
	 * @param device 蓝牙设备
	 * @param type 蓝牙设备类型
	 * 
	 */
	public void connectDevice(BluetoothDevice device ,DeviceTypeClass type )
	{
		if(device!=null)
		{
			// Only CLASSIC goes to the classic library; CLASSIC_AND_BLE, BLE, UNKNOWN and DUAL all
			// connect over BLE. type must not be null, because switching on a null enum throws
			// NullPointerException.
			switch (type) {
			case CLASSIC:
				mClassicLibClass.connectDevice(device);
				break;
			case CLASSIC_AND_BLE:
				mBleLibClass.connectDevice(device);
				break;
			case BLE:
				mBleLibClass.connectDevice(device);
				break;
			default:
				
				mBleLibClass.connectDevice(device);
				break;
			}
			
		}
		
	}
	
	/**
	 * 返回当前是否为BLE仪表
	 */
	public boolean  isBleMeter()
	{
		return isBle;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initBleLib() {
		showLog("初始化BleLib=======");
		mBleLibClass=BleLibClass.getInstance();
		mBleLibClass.initBLE(mContext.getApplicationContext());
		// Each BLE event is passed on unchanged to blueCallBack when one is registered; events
		// that arrive while none is set are dropped.
		mBleLibClass.setBleCallback(new  BleLibClass.BluetoothLeCallback() {
			
			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,String connecAddress) {
				
				if(blueCallBack!=null)
				{
					blueCallBack.onConnectState(bleConnectState,connecAddress);
				}
				
			}
			
			public void onInitState(boolean isInit) {
				
				if(blueCallBack!=null)
				{
					blueCallBack.onInitState(isInit);
				}
				
			}

			@Override
			public void onDeviceType(DeviceTypeClass type) {
				if(blueCallBack!=null)
				{
					blueCallBack.onDeviceType(type);
				}
			}

			// Only the BLE side reports service initialisation; the classic relay has no such
			// event.
			@Override
			public void onServiceInit(boolean init) {
				if(blueCallBack!=null)
				{
					blueCallBack.onServiceInit(init);
				}
				
			}

			@Override
			public void onDataObject(BaseIcttDataObj obj) {
				if(blueCallBack!=null)
				{
					blueCallBack.onDataObject(obj);
				}
			}

			@Override
			public void onDevices(BluetoothDevice device,
					DeviceTypeClass type) {
				if(blueCallBack!=null)
				{
					blueCallBack.onDevices(device,type);
				}
			}
			
		});
	}
	
	public BleLibClass getBleLib()
	{
		// Falls back to the library's own getInstance when initBlueLib has not yet assigned the
		// field here.
		return mBleLibClass != null ? mBleLibClass : BleLibClass.getInstance();
	}
	
	public ClassicLibClass getClassicLib()
	{
		return mClassicLibClass != null ? mClassicLibClass : ClassicLibClass.getInstance();
	}

	private void initClassicLib() {
		showLog("初始化ClassicLib=======");
		 mClassicLibClass = ClassicLibClass.getInstance();
		 mClassicLibClass.initClassic(mContext.getApplicationContext());
		 // Same relay as on the BLE side, without onServiceInit.
		 mClassicLibClass.setClassicCallback(new ClassicLibClass.BlueClassicCallback() {
			
			@Override
			public void onInitState(boolean isInit) {
				
				if(blueCallBack!=null)
				{
					blueCallBack.onInitState(isInit);
				}
				
			}
			
			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,String connecAddress) {
				
				if(blueCallBack!=null)
				{
					blueCallBack.onConnectState(bleConnectState,connecAddress);
				}
				
			}

			@Override
			public void onDeviceType(DeviceTypeClass type) {
				if(blueCallBack!=null)
				{
					blueCallBack.onDeviceType(type);
				}
			}

			@Override
			public void onDataObject(BaseIcttDataObj obj) {
				if(blueCallBack!=null)
				{
					blueCallBack.onDataObject(obj);
				}
			}

			@Override
			public void onDevices(BluetoothDevice device,DeviceTypeClass type) {
				if(blueCallBack!=null)
				{
					blueCallBack.onDevices(device,type);
				}
			}
			 
		});
	 }
	 
	//关闭蓝牙
	 public void destroy()
	 {
		 // Clearing the callback afterwards means later events from either library reach no
		 // listener until setBluetoothCallback is called again.
		 mBleLibClass.destroy();
		 mClassicLibClass.destroy();
		 blueCallBack = null;
	 }
	 
	 /**
	  * Only one listener is held: registering replaces the previous one, and passing null stops
	  * all relayed events.
	  */
	 public  void setBluetoothCallback(BlueCallBack callback) {  
		 if(blueCallBack!=null)
		 {
			 blueCallBack= null;
		 }
		 showLog("注册新的监听："+callback);
		 blueCallBack=callback;
     }  
	 /**
	  * Receives every event relayed from both libraries; onServiceInit comes only from the BLE
	  * side.
	  */
	 public interface BlueCallBack {
	        public void onInitState(boolean isInit);
	        public void onConnectState(BluetoothStateClass bleConnectState , String connecAddress);
	        public void onServiceInit(boolean init);
	        public void onDataObject(BaseIcttDataObj obj);
	        public void onDeviceType(DeviceTypeClass type); 
	        public void onDevices(BluetoothDevice device,DeviceTypeClass type);
	 }
	 
	  
}
