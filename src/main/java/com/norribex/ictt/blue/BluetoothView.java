/*
 * Dialog that lets the user search for meters, pick one from a list and connect to it through the
 * shared BlueLibClass. Pressing the search button starts a spinning-icon animation and a cycling
 * dots indicator, clears the list and starts a search. Discovered devices arrive through a
 * BlueCallBack that onStart registers with BlueLibClass, and each MAC address is listed only once.
 * Tapping a row connects using the device and type stored with that row. Data objects and
 * connection states are passed on to an optional OnBlueViewCallBack set by the host.
 */
package com.norribex.ictt.blue;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothView extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private String tag = super.getClass().getSimpleName();
	private boolean debug = false;
	private boolean	chicksearch=false;			//是否搜索蓝牙
	private String PREFS_NAME="BluetoothDeviceName" ;
	private String coninfo="";					 //正在连接中上方的提示信息
	private String coninfo2="";
	private String coninfo3="";
	private String coninfo4="";
	private String parinfo="";
	private String bluttoothMark="";
	private String ReNamebluttooth="";
	public static BluetoothSocket btSocket;
	private RotateAnimation mAnim;
	private  Button search; 					  //显示小箭头动画
	private TextView title;
	private View listviewlongVIew;
	private ListView listview;
	/**
	 * Runs alongside listmap: it holds the MAC of each listed device so addlistview can skip
	 * duplicates.
	 */
	private List<String>lstDevicesMAC;		       	   //一个存储蓝牙MAC地址的lst
	private SimpleAdapter listadapter;				   //listview的适配器
	/**
	 * Backs the adapter directly, so positions in onItemClick index this list; each map also
	 * carries the device and type under keys the adapter does not display.
	 */
	private List<Map<String, Object>> listmap;		   //存储蓝牙Map键值的一个lst
	private BlueLibClass blueLibClass;
	private BlueLibClass.BlueCallBack blueCallBack;
	
	private TextView tv_point;
	private static final int CHANGE_TITLE_DELAYMILLIS = 300;
	private static final int CHANGE_TITLE_WHAT = 1;
	private static final char SUFFIX = '.';
	private static final int MAX_SUFFIX_NUMBER = 3;// 小数点后面跟多少个点
	
	/**
	 * Drives the dots indicator: each tick shows one to three dots and reschedules itself every
	 * 300 ms while the dialog is showing.
	 */
	private Handler handler = new Handler() {
		private int num = 0;

		@Override
		public void handleMessage(Message msg) {
			StringBuilder titleBuilder = new StringBuilder();
			switch (msg.what) {
			case CHANGE_TITLE_WHAT:
				// num cycles 1, 2, 3, 1: at 3 it resets to 0, and the increment below makes it 1,
				// which shows one dot.
				if(num >= MAX_SUFFIX_NUMBER)
					num = 0;
				num++;
				for (int i = 0; i < num; i++)
					titleBuilder.append(SUFFIX);
				tv_point.setText(titleBuilder.toString());
				// When the dialog is no longer showing, the loop ends by not rescheduling, and num
				// resets so the next search starts from one dot.
				if(BluetoothView.this.isShowing())
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHANGE_TITLE_DELAYMILLIS);
				else
					num = 0;
				break;
			}
		}
	};
	
	private void showLog(String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}

	protected void hideBottomUIMenu() { //隐藏虚拟按键
		
		// Between API 12 and 18 the navigation bar is hidden until the next touch; from API 19 on,
		// sticky immersive mode hides it.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT )
		{
			  View decorView = getWindow().getDecorView(); 
		        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
		        decorView.setSystemUiVisibility(uiOptions);
		}else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			  View decorView = getWindow().getDecorView(); 
				int uiOptions =    
				        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				        |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			        decorView.setSystemUiVisibility(uiOptions);
		}
       
       
    }
	
	public BluetoothView(Context context) {
		super(context);
		mcontext=context;
	}
	
	public BluetoothView(Context context, int theme) {
		super(context,theme);
		mcontext=context;
	}
	
	
	private Context mcontext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		// Localized strings are read once here; coninfo is shown while connecting and coninfo3
		// once a connection or service-ready state arrives.
		setContentView(R.layout.dialoglayout);       //加载显示界面
		coninfo = RtoString(R.string.Bluetooth_ConnectInfo1);
		coninfo2= RtoString(R.string.Bluetooth_ConnectInfo2);
		coninfo3= RtoString(R.string.Bluetooth_ConnectInfo3);
		coninfo4= RtoString(R.string.Bluetooth_ConnectInfo4);
		parinfo = RtoString(R.string.Bluetooth_Parinfo5);
		bluttoothMark = RtoString(R.string.Bluetooth_Rename1);
		ReNamebluttooth = RtoString(R.string.Bluetooth_Rename2);
		
		lstDevicesMAC=new ArrayList<String>();      			//构建一个存储蓝牙MAC地址的list
		mAnim = (RotateAnimation)AnimationUtils.loadAnimation(mcontext, R.anim.rotating);   //动画
		tv_point = (TextView) findViewById(R.id.tv_point);
		search = (Button)findViewById(R.id.dialog_image_search);  //动画控件
		search.setOnClickListener(this);
		title = (TextView)findViewById(R.id.Bluetooth_dialogTitle);
		listview = (ListView)findViewById(R.id.dialog_listview);   //listview对象
		listmap=new ArrayList<Map<String,Object>>();
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		// Binds the name, mac and flag keys of each row map to the three text views of the row
		// layout.
		listadapter = new SimpleAdapter(BluetoothView.this.getContext(), listmap,  //构建listview适配器
		R.layout.dialog_listviewitem, 
		   new String[]{"name","mac","flag"}, 
		   new int[]{R.id.dialoglistviewName,R.id.dialoglistviewMac,R.id.dialoglistviewconnectFlag});
		listview.setAdapter(listadapter);
		
		// Searching from this dialog does nothing unless initBlueLib has run on this shared
		// instance, because searchBlueDevice returns early without both libraries.
		blueLibClass = BlueLibClass.getInstance();
		// onStart hands this to the shared BlueLibClass, replacing whatever listener it had, so
		// the dialog shown last gets events.
		blueCallBack = new BlueLibClass.BlueCallBack() {
			@Override
			public void onServiceInit(boolean init) {
			}
			@Override
			public void onInitState(boolean isInit) {
			}
			@Override
			public void onDeviceType(DeviceTypeClass type) {
			}
			@Override
			public void onDataObject(BaseIcttDataObj obj) {
				showLog(""+obj);
				showLog(""+onBlueViewCallBack);
				if(onBlueViewCallBack!=null)
				{
					onBlueViewCallBack.onDataObject(obj);
				}
			}
			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,String connecAddress) {
				switch (bleConnectState) {
				case connecting: 
					break;
				// A successful connection and a ready service both show the same connected text.
				case connectSuccess:
				case connectService:
					title.setText(coninfo3);
					break;
				case connectDisconnect: 
					break;
				case connectfails:
					break;
				case parSuccess:
					break;
				case searching:
					break;
				// End of search stops the icon animation, clears the dots and removes any pending
				// tick, which would otherwise keep rescheduling while the dialog stays open.
				case searchOver:
					title.setText(RtoString(R.string.Bluetooth_Searched));
					if(mAnim != null) 		
					{		  
						mAnim.cancel();
					}
					tv_point.setText("");
					handler.removeMessages(CHANGE_TITLE_WHAT);
					break;
				default:
					break;
				}
				// Every state, including those ignored above, is passed on to the host callback.
				if(onBlueViewCallBack!=null)
				{
					onBlueViewCallBack.onConnectState(bleConnectState,connecAddress);
				}
			}
			@Override
			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
				 showLog(device.getName()+"");
				 // Rows are added here; addlistview filters out unnamed and repeated devices.
				 addlistview(device,type);
			}

		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the dialog is shown, so reopening it takes the shared listener back from
		// any other registered one.
		blueLibClass.setBluetoothCallback(blueCallBack);
	}


	@Override
	public void dismiss() {
		// Only the icon animation is stopped here; the dots loop ends on its next tick because
		// isShowing is then false.
		if(mAnim != null) 		
		{		  
			mAnim.cancel();
		}
		super.dismiss();
	}

	@Override
	public void hide() {
		if(mAnim != null) 		
		{		  
			mAnim.cancel();
		}
		super.hide();
	}
	
	private void addlistview(BluetoothDevice device, DeviceTypeClass type) {
		// A device without a name or an address is never listed, even the first time it is
		// reported.
		if (device!=null &&device.getName() !=null && device.getAddress()!=null) {
			// A MAC already listed keeps its first row and type, so a later report of the same
			// address with a different type is ignored.
			if(!lstDevicesMAC.contains(device.getAddress()))
			{
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("device",device);
				map.put("name",device.getName());
				map.put("mac",device.getAddress());
				map.put("type", type);
				listmap.add(map);
				lstDevicesMAC.add(device.getAddress());
			} 
			((SimpleAdapter)listview.getAdapter()).notifyDataSetChanged();  
		}	
	}
	
	/**
	 * 返回字符串
	 */
  private String RtoString(int id) 
  {
		return this.getContext().getResources().getString(id);
	}

 

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(blueLibClass != null)
		{
			title.setText(coninfo);
			// The stored device and type decide which library BlueLibClass.connectDevice uses; the
			// title shows the connecting text until onConnectState reports the result.
			blueLibClass.connectDevice((BluetoothDevice) listmap.get(position).get("device"),(DeviceTypeClass) listmap.get(position).get("type"));
		}
		
	}
	/**
	 * Takes a string resource id and does nothing before onCreate has found the title view.
	 */
	public void setListViewTile(int msg) {
		if(title!=null)
		title.setText(msg);
	}


	/**
	 * Host-facing subset of the library events: data objects and every connection state.
	 */
	public interface OnBlueViewCallBack {
		public void onDataObject(BaseIcttDataObj obj);

		public void onConnectState(BluetoothStateClass bleConnectState,String connecAddress);
	 }
	private  OnBlueViewCallBack onBlueViewCallBack;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_image_search:
			
			search.startAnimation(mAnim);   //开始
			// Removing pending ticks before sending a new one keeps a single dots loop running
			// when search is pressed again.
			handler.removeMessages(CHANGE_TITLE_WHAT);
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
			chicksearch=true;
			
			// Clearing both lists together keeps the duplicate check in step with the visible
			// rows.
			listmap.clear();
			lstDevicesMAC.clear();                             //点击SearchButton  则清空List列表
			((SimpleAdapter)listview.getAdapter()).notifyDataSetChanged();
			blueLibClass.searchBlueDevice();
			title.setText(R.string.Bluetooth_Searching);
			break; 

		default:
			break;
		}
	}
	 /**
	  * Replaces the host callback; only one is held, and null stops forwarding.
	  */
	 public  void setBluetoothCallback(OnBlueViewCallBack callback) {  
		 if(onBlueViewCallBack!=null)
		 {
			 onBlueViewCallBack= null;
		 }
		 onBlueViewCallBack=callback;
	 }
}
