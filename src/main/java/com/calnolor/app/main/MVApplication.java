/*
 * Android Application subclass that, at startup, loads process-wide settings into static AppConfig
 * fields and then initializes SystemNetworkController. onCreate reads a counter and a random seed
 * from PreferenceStore. It records the subscriber ID when the SIM is ready, classifies the current
 * network and decodes a cached account. The class also holds two HashMaps whose getters fall back
 * to a fresh empty map.
 */
package com.calnolor.app.main;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calnolor.cj.apn.ApnHelper;
import com.calnolor.cj.apn.SystemNetworkController;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.logging.Logger;
import com.calnolor.app.util.CommonUtil;
import com.calnolor.app.util.PreferenceStore;
import com.calnolor.app.wifi.WifiConnector;

import java.util.HashMap;

public class MVApplication extends Application {
	
	private static MVApplication instance = null;
	
	private Logger logger = Logger.getInstance();
	private HashMap settingsMap = null;
	
	//添加获取Extra值的Map
	private HashMap extraMap = null;

	private boolean initialized = false;
	
	public MVApplication() {
		// Stores the framework-created instance, so getInstance returns it once Android has
		// constructed the application.
		instance = this;
	}
	
	/**单例实例****/
	public static  MVApplication getInstance(){
		if(instance==null) {
			instance = new MVApplication();
		}
		return instance;
	}
	
	public final HashMap getSettingsMap() {
		// When no map was set, a new empty map is returned on each call and never stored, so
		// entries put into it are lost unless setSettingsMap is called.
		return this.settingsMap==null?new HashMap():this.settingsMap;
	}

	public final void setSettingsMap(HashMap settingsMap) {
		this.settingsMap = settingsMap;
	}

	//get Or set Extra Map
	public final HashMap getExtraMap() {
		return this.extraMap==null?new HashMap():this.extraMap;
	}

	public final void setExtraMap(HashMap extras) {
		this.extraMap = extras;
	}
	
	
	/**
	 * 应用程序初始化，初始化某些参数
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug("MVApplication onCreate() ---> Enter");
		Context context = getInstance();
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		AppConfig.sequenceNo = (PreferenceStore.getInstance(this)).getCounter();
		AppConfig.randomSeed= (PreferenceStore.getInstance(this)).getRandom();
		// The subscriber ID is copied only when the SIM is ready and the ID is non-empty;
		// otherwise imsiSource keeps its previous value.
		if (phoneMgr.getSimState() == TelephonyManager.SIM_STATE_READY && phoneMgr.getSubscriberId() != null && !"".equals(phoneMgr.getSubscriberId())){
			AppConfig.imsiSource = phoneMgr.getSubscriberId();
		}
		// 网络类型: 1 WIFI, 2 cmnet, 0 wap
		if(WifiConnector.getInstance(getInstance()).isWifiEnabled()){
			// Wi-Fi being switched on gives type 1 whatever the APN is. Otherwise an APN named
			// "cmnet", in any letter case, gives 2, and a null or other APN name gives 0.
			AppConfig.networkType = 1;
		} else if (ApnHelper.getCurrentApnName(getInstance())!=null && ""!=ApnHelper.getCurrentApnName(getInstance()) && "cmnet".equalsIgnoreCase(ApnHelper.getCurrentApnName(getInstance()))) {
			logger.debug("MVapp is net");
			AppConfig.networkType = 2;
		} else {
			logger.debug("MVapp is wap");
			AppConfig.networkType = 0;
		}
		
		try{
			// If reading or decoding the temp ID throws, the exception is swallowed and
			// cachedAccount keeps its earlier value.
			AppConfig.cachedAccount = CommonUtil.decodeTripleDigits((PreferenceStore.getInstance(this)).getTempId());
		}catch(Exception e){
			
		}
		// Runs last, after every AppConfig field above has been filled in.
		SystemNetworkController.getInstance().initialize(getInstance());
	}
}
