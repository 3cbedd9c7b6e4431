package com.calnolor.app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.calnolor.cj.logging.Logger;

public final class WifiConnector {
	static final Logger logger = Logger.getInstance(); // log
	private static WifiConnector instance = null; // 唯一实例
	WifiManager wifiManager = null; // WIFI管理对象
	Context context = null; // 上下文
	
	/**
	 * Creates the single instance on first call. Later calls ignore their context argument and
	 * keep the first one.
	 */
	public static WifiConnector getInstance(Context context){
		if(instance==null){
			instance = new WifiConnector(context);
		}
		return instance;
	}

	
	// Connection handler
	private final int stateIdle = 0; // 空闲
	private final int stateConnecting = 1; // 等待连接事件
	private final int stateTimeout = 2; // 连接超时
	private final int stateConnected = 3;
	private Handler callbackHandler = null;
	
	// 状态码: 100 失败, 101 成功, 102 连接中, 103 WIFI已关闭
	void sendState(int state) {
		// State codes are dropped silently while no callback handler is set.
		if(callbackHandler!=null)
			callbackHandler.sendEmptyMessage(state);
		
	}
	
	/**
	 * Sends state as msg.what. The int arg is boxed and becomes msg.obj, because Handler has no
	 * obtainMessage(int, int).
	 */
	final void sendStateWithArg(int state, int arg) {
		if(callbackHandler!=null)
			callbackHandler.sendMessage(callbackHandler.obtainMessage(state, arg));
	}

	// WIFI配置
	WifiConfiguration wifiConfig = null;
	private WifiConnector(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	// Broadcast
	BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);
	/**
	 * Set by the receiver on every handled event, and when enableNetwork fails. ConnectHandler's
	 * timeout fails the attempt only while this is still false.
	 */
	boolean connectionHandled = false;// 连接标识
	
	
	// Handler to handle status update
	Handler connectHandler = new ConnectHandler(this);
	
	
	public final WifiInfo getConnectionInfo(){
		return wifiManager.getConnectionInfo();
	}
	
	public final boolean isWifiEnabled(){
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Connects to a configured network. The handler gets 102 with each step, 101 once connected,
	 * 100 when the attempt fails or times out, and 103 when Wi-Fi is turned off.
	 */
	public final void connect(WifiConfiguration config, Handler handler){
		wifiConfig = config;
		callbackHandler = handler;
		connectHandler.sendMessage(connectHandler.obtainMessage(0, config));
	}
	
	
	
	/**
	 * Does nothing unless a callback handler is set. It clears the handler first, so a second call
	 * never unregisters twice.
	 */
	public final void unregister(){
		if(callbackHandler!=null){
			callbackHandler = null;
			context.unregisterReceiver(wifiReceiver);
		}
	}
}
