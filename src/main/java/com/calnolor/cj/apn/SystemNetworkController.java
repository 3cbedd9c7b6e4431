/*
 * Asks the Android connectivity service to bring up, check or route through a mobile data feature,
 * choosing one of many procedures by the integer mode copied from AppConfig.bindMode. initialize
 * must run once before anything else, because it stores the Context, system services and
 * ContentResolver that the other methods read. getConnection is the opening step: it checks
 * airplane mode and AppConfig.networkType, then requests the feature for the current mode and maps
 * the result to a ConnectionState. isAllowed is the follow-up check for a host, dispatching on the
 * same mode to a helper that tests the link, routes the host or binds sockets to the mobile
 * interface. Several helpers reach hidden platform members by reflection and write the interface
 * they find into the shared AppConfig.bindDeviceName.
 */
package com.calnolor.cj.apn;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.provider.ConnectionProvider;
import com.calnolor.app.util.CommonUtil;
import com.calnolor.app.wifi.WifiConnector;

import java.lang.reflect.Method;

/**
 * Implements ConnectionProvider's getConnection and isAllowed; every private helper below is
 * reached only through those two.
 */
public final class SystemNetworkController implements ConnectionProvider {
	private static final Logger log = Logger.getInstance();

	private static SystemNetworkController instance = null;

	private SystemNetworkController() {

	}

	/**
	 * Created on the first call; later calls return the same object, so its fields set by
	 * initialize persist across callers.
	 */
	public static SystemNetworkController getInstance() {
		if (instance == null) {
			instance = new SystemNetworkController();
		}
		return instance;
	}

	private Context context = null;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager = null;
	/**
	 * Mode that picks the branch in getConnection and isAllowed; this 1 holds only until
	 * initialize replaces it with AppConfig.bindMode, and 1 has no case of its own, so it takes
	 * the default branch in both switches.
	 */
	private int dataConnectionType = 1;

	/**
	 * Written only by the default branch of getConnection: 1 on SDK 17 or later, otherwise
	 * whatever ApnHelper.selectApnId returns for "cmwap".
	 */
	private int cmwapApnId = -1;
	/**
	 * Set by closeWifi only when it actually switched an enabled Wi-Fi radio off.
	 */
	private boolean wifiClosedByApp = false;
	private int preferredApnId = -1;

	public final void initialize(final Context appContext) {
		log.verbose("SystemControllerImpl() ---> Enter");

		context = appContext;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		dataConnectionType = AppConfig.bindMode;
		resolver = context.getContentResolver();
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses the resolver assigned just above, so these two assignments cannot swap places.
		preferredApnId = ApnHelper.getPreferredApnId(resolver);
	}

	private final String wapApnType = "wap";

	/**
	 * Feature names passed to startUsingNetworkFeature; several constants share the text
	 * "enableWAP", so editing one leaves the others unchanged.
	 */
	private final String httpProxyFeature = "enableHTTPPROXY";
	private final String wapFeature = "enableWAP";
	private final String cmwapFeature = "enableCMWAP";
	private final String defaultWapFeature = "enableWAP";
	private final String secondaryWapFeature = "enableWAP";
	private final String wapProtocol = "wap";
	/**
	 * Network type handed to getNetworkInfo by routeHostViaWapApn.
	 */
	private final int mobileNetworkType = 7;
	private final String wapNetworkName = "wap";
	private final String wapFeatureAlt = "enableWAP";

	/**
	 * Codes compared with the int returned by startUsingNetworkFeature; as constant variables they
	 * can serve as switch case labels. Code 1 means the request has started but is not yet active,
	 * and every caller treats it as not open.
	 */
	private final int apnAlreadyActive = 0;
	private final int apnRequestStarted = 1;
	private final int apnTypeNotAvailable = 2;
	private final int apnRequestFailed = 3;

	// use wapfeature
	private boolean openWapInterface() {
		// Returns true only when the feature is already active (code 0). In that case it also
		// looks up the interface name through a hidden two-argument getInterfaceName and stores it
		// in AppConfig.bindDeviceName; if that reflective call fails, the trace is printed but the
		// result stays true.
		if (connectivityManager == null) {
			return false;
		}
		int status = connectivityManager.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, wapFeature);
		boolean result = false;
		switch (status) {
		case apnAlreadyActive: {
			log.debug("------------APN_ALREADY_ACTIVE-----------------");

			try {
				Class[] paras = new Class[2];
				paras[0] = int.class;
				paras[1] = String.class;
				java.lang.reflect.Method method = connectivityManager
						.getClass().getMethod("getInterfaceName", paras);
				Object[] args = new Object[2];
				args[0] = ConnectivityManager.TYPE_MOBILE;
				args[1] = wapFeature;
				AppConfig.bindDeviceName = (String) method.invoke(
						connectivityManager, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			log.debug("---------------interfaceName :"
					+ AppConfig.bindDeviceName);
			result = true;
		}
			break;
		default:
			result = false;
		}
		return result;
	}

	// use wapfeature
	private boolean routeHostViaWapApn(final String hostName) {
		try {
			// Succeeds only when the network of type mobileNetworkType reports the AP type "wap"
			// through a hidden getApType and is connected. It then sets the socket interface via a
			// static hidden Socket.setInterface, packs the host into an IPv4 int and asks for a
			// route. A missing method, a null NetworkInfo (invoking an instance method on null
			// throws) or any other exception ends in false.
			if (connectivityManager == null) {
				return false;
			}
			java.lang.reflect.Method method;
			NetworkInfo netInfo = connectivityManager
					.getNetworkInfo(mobileNetworkType);
			if (wapProtocol.equals(((String) Class
					.forName("android.net.NetworkInfo").getMethod("getApType")
					.invoke(netInfo))) && (netInfo.isConnected())) {
				method = Class.forName("android.net.NetworkInfo").getMethod("getInterfaceName");
				String interfaceName = (String) method.invoke(netInfo);
				method = Class.forName("java.net.Socket").getMethod("setInterface", java.lang.String.class);
				// The null receiver works because setInterface is invoked as a static method.
				method.invoke(null, interfaceName);
				int hostAddress = CommonUtil.packIpv4(hostName);

				log.debug("---isConnected------interfaceName------------"+interfaceName);
				log.debug("---isConnected------hostAddress------------"+hostName);

				return connectivityManager.requestRouteToHost(mobileNetworkType,
						hostAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean routeHostViaWap(final String hostName) {
		try {
			// The network type comes from the hidden constant TYPE_MOBILE_WAP read by reflection;
			// where the field is absent, the exception is caught and false returned. True only
			// when that network is connected and requestRouteToHost accepts the packed host.
			if (connectivityManager == null) {
				return false;
			}
			Class connectivityClass = Class.forName("android.net.ConnectivityManager");

			java.lang.reflect.Field typeField = connectivityClass
					.getDeclaredField("TYPE_MOBILE_WAP");
			// getInt(null) is valid because the field is static.
			int networkType = typeField.getInt(null);

			// DBG
			log.warn("-------is DataConnection open ?---- [ networkType ] : "
					+ networkType);

			NetworkInfo netInfo = connectivityManager.getNetworkInfo(networkType);

			// DBG
			log.warn("-------is DataConnection open ?---- [ netInfo ] : "
					+ netInfo.toString());

			if (netInfo != null && netInfo.isConnected()) {
				log.warn("-------------lookupHost:::----------" + hostName);

				int hostAddress = CommonUtil.packIpv4(hostName);
				return connectivityManager.requestRouteToHost(networkType,
						hostAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean bindSocketToPdp() {
		boolean result = false;
		// Unlike openWapInterface, this uses a one-argument getInterfaceName and a hidden static
		// Socket.bindPDP. True only when the feature is already active, the name is non-null and
		// non-empty, and bindPDP returns without throwing; every other path, including a
		// reflective failure, gives false.
		if (connectivityManager == null) {
			result = false;
		} else {
			int status = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, wapFeature);
			switch (status) {
			case apnAlreadyActive: {
				log.warn("------------APN_ALREADY_ACTIVE-----------------");
				// get bindDeviceName
				try {
					AppConfig.bindDeviceName = (String) connectivityManager.getClass().getMethod("getInterfaceName", String.class).invoke(connectivityManager, wapFeature);
					log.warn("socket interfacename : " + AppConfig.bindDeviceName);

					Method method = Class.forName("java.net.Socket").getMethod("bindPDP", String.class);
					if ((AppConfig.bindDeviceName != null) && (!"".equals(AppConfig.bindDeviceName))) {
						method.invoke(null, AppConfig.bindDeviceName);
						return true;
					}
				} catch (Exception e) {
					log.logError(e);
				}
				result = false;
			}
				break;
			default:
				result = false;
			}
		}
		return result;
	}

	public final boolean isWifiConnected() {
		// Fetches its own ConnectivityManager from context rather than using the field, but
		// context still has to be set by initialize.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null ) {
			// Only the active network is checked, so Wi-Fi that is connected but not active
			// returns false.
			if ((info.isConnected()) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
				log.debug("***************"+"isWifiConnected"+"*********************");
				return true;
			}
			log.warn("------active network is not connected!----");
		}
		return false;
	}

	private void closeWifi() {
		log.warn("-------------close wifi-------------");
		if (wifiManager != null) {
			// Only an enabled radio is switched off, so wifiClosedByApp stays unchanged for Wi-Fi
			// that was already off.
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				wifiClosedByApp = true;
			}
		}
	}

	private ConnectionState openHttpProxy() {
		// Maps code 0 to ALREADY_ACTIVE and code 2 to NOT_AVAILABLE; request started, failure, a
		// null manager or a thrown exception all leave UNKNOWN.
		ConnectionState status = ConnectionState.UNKNOWN;
		try {
			if (connectivityManager != null) {
				int returnInt = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHTTPPROXY");// 网络的类型
				log.debug("-------------status--------------" + returnInt);
				switch (returnInt) {
				case apnAlreadyActive: {
					status = ConnectionState.ALREADY_ACTIVE;
				}
					break;
				case apnTypeNotAvailable: {
					status = ConnectionState.NOT_AVAILABLE;
				}
					break;
				default:
					status = ConnectionState.UNKNOWN;
				}
			}
		} catch (Exception e) {
		}
		return status;
	}

	private ConnectionState openPhoneWapFeature() {
		// The feature name is not a literal here: it is read from the static FEATURE_ENABLE_WAP
		// field of the internal telephony Phone class, so if that class or field is absent the
		// exception is printed and UNKNOWN returned. Only code 0 maps to ALREADY_ACTIVE.
		ConnectionState status = ConnectionState.UNKNOWN;
		try {
			if (connectivityManager == null) {
				return status;
			}
			Class phoneClass = Class
					.forName("com.android.internal.telephony.Phone");
			java.lang.reflect.Field featureField = phoneClass.getDeclaredField("FEATURE_ENABLE_WAP");
			String feature = (String) featureField.get(null);

			// DBG
			log.warn("-----open DC----startUsingNetworkFeature ___ [ feature ]: " + feature);

			switch (connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature)) {
			case apnAlreadyActive: {
				// DBG
				log.warn("-----open DC---- [ status ]: " + apnAlreadyActive);

				status = ConnectionState.ALREADY_ACTIVE;
			}
				break;
			case apnRequestStarted:
				// DBG
				log.warn("-----open DC---- [ status ]: "+ apnRequestStarted);

				status = ConnectionState.UNKNOWN;
				break;
			default:
				status = ConnectionState.UNKNOWN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	// Turn on the device's Mobile data connection.
	private ConnectionState openHttpProxyFallback() {
		// Same request as startHttpProxyFeature, mapped to a ConnectionState instead: only code 0
		// gives ALREADY_ACTIVE, and code 2 is not singled out, unlike openHttpProxy.
		ConnectionState status = ConnectionState.UNKNOWN;
		try {
			if (connectivityManager != null) {
				int status2 = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, httpProxyFeature);
				switch (status2) {
				case apnAlreadyActive: {
					log.warn("--------------------APN_ALREADY_ACTIVE-------------");
					status = ConnectionState.ALREADY_ACTIVE;
				}
					break;
				case apnRequestStarted:
					status = ConnectionState.UNKNOWN;
					break;
				default:
					status = ConnectionState.UNKNOWN;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	// Turn on the device's Mobile data connection.
	private ConnectionState openWapFeatureStatus() {
		// Requests wapFeatureAlt and reports ALREADY_ACTIVE only for code 0; the request-started
		// case is logged but still gives UNKNOWN.
		ConnectionState status = ConnectionState.UNKNOWN;
		try {
			if (connectivityManager != null) {
				int status2 = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, wapFeatureAlt);
				switch (status2) {
				case apnAlreadyActive:
					log.warn(":::::openDC Spreadtrum8810 APN_ALREADY_ACTIVE");
					status = ConnectionState.ALREADY_ACTIVE;
					break;
				case apnRequestStarted:
					log.warn(":::::openDC Spreadtrum8810 APN_REQUEST_STARTED");
					status = ConnectionState.UNKNOWN;
					break;
				default:
					status = ConnectionState.UNKNOWN;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	private boolean openWapRoute(String hostName) {
		// On code 0 it calls a hidden configureNetwork(int, String[]) with the pair "wap" and the
		// host. success is set after the try, so it is true even when the reflective call throws;
		// any other code or a null manager returns false.
		boolean success = false;
		if (connectivityManager != null) {
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "enableWAP");
			switch (status) {
			case apnAlreadyActive: {
				log.warn("------------APN_ALREADY_ACTIVE-----------------");

				String[] args = { "wap", hostName };
				try {
					Class myClass = Class
							.forName("android.net.ConnectivityManager");
					Method method = myClass.getDeclaredMethod("configureNetwork", int.class, String[].class);
					log.warn(method);
					method.invoke(connectivityManager,ConnectivityManager.TYPE_MOBILE, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				success = true;
			}
				break;
			case apnRequestStarted:
				break;
			default:
				break;
			}
		}
		return success;
	}

	private boolean isAnyNetworkConnected() {
		// The result is decided by the first network whose type name is non-null and that
		// ApnHelper.hasWapProxyApn accepts; the loop stops there, so later entries are never
		// examined, and with no match the answer is false. When the match is connected, its
		// interface name goes into AppConfig.bindDeviceName and is set as the socket interface; a
		// failure there is logged without changing the true result. connectivityManager and
		// resolver are used unchecked, so initialize must have run.
		boolean connected = false;
		NetworkInfo[] allNetInfo = connectivityManager.getAllNetworkInfo();
		for (NetworkInfo info : allNetInfo) {
			if (info.getTypeName() != null) {
				if (ApnHelper.hasWapProxyApn(info, resolver)) {
					connected = info.isConnected();
					
					if(connected){
						try {
							Class< ?> apClass = Class.forName("android.net.NetworkInfo") ;
							Method method = apClass.getMethod("getInterfaceName");
							AppConfig.bindDeviceName = (String) method.invoke(info);
							log.warn(AppConfig.bindDeviceName) ;
							
							Class< ?> socketClass = Class.forName("java.net.Socket") ;
							Method spMethod = socketClass.getMethod("setInterface",String.class) ;
							spMethod.invoke(null, AppConfig.bindDeviceName) ;
						} catch (Exception e) {
							log.logError(e);
						}
					}
					break;
				}
			}
		}
		return connected;
	}

	private boolean routeHostViaHttpProxy(String hostName) {
		// Same flow as routeHostViaWap but with the hidden TYPE_MOBILE_HTTPPROXY type; success is
		// never set, so only the requestRouteToHost result can make this true.
		boolean success = false;
		try {
			if (connectivityManager == null) {
				return false;
			}
			Class connectivityClass = Class.forName("android.net.ConnectivityManager");

			java.lang.reflect.Field typeField = connectivityClass.getDeclaredField("TYPE_MOBILE_HTTPPROXY");
			int networkType = typeField.getInt(null);
			NetworkInfo netInfo = connectivityManager.getNetworkInfo(networkType);
			if (netInfo != null && netInfo.isConnected()) {
				log.warn("-------------------netInfo.isConnected()----------"+ netInfo.isConnected());
				log.warn("------------------lookupHost:::----------" + hostName);

				int hostAddress = CommonUtil.packIpv4(hostName);
				return connectivityManager.requestRouteToHost(networkType,hostAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private boolean isWapNetworkUp() {
		// Requests the feature named "wap" and, on code 0, scans every network for one whose type
		// name is "wap" and that is connected.
		boolean isWapNetwork = false;
		if (connectivityManager != null) {
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, wapNetworkName);
			log.warn("-------------status--------------" + status);

			switch (status) {
			case apnAlreadyActive:
				try {
					NetworkInfo[] allNetInfo = connectivityManager
							.getAllNetworkInfo();
					for (NetworkInfo info : allNetInfo) {
						if (TextUtils.equals(wapNetworkName, info.getTypeName())) {
							if (info.isConnected()) {
								isWapNetwork = true;
								// Leaves only the for loop; the break after the loop then leaves
								// the switch, so the later cases do not reset a true result.
								break;
							}
						}
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// a failed lookup falls through and reports false
			case apnRequestStarted:
				isWapNetwork = false;
			default:
				isWapNetwork = false;
			}
		}
		return isWapNetwork;
	}

	private boolean startHttpProxyFeature() {
		// True only for code 0; codes 1 to 3, other codes, a null manager and swallowed exceptions
		// all give false.
		log.debug("enter startConnectivityImplement");
		boolean isActive = false;
		try {
			if (connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, httpProxyFeature);
				log.debug("-------------status--------------" + status);

				switch (status) {
				case apnAlreadyActive:
					isActive = true;
					break;
				case apnRequestStarted:
					isActive = false;
					break;
				case apnTypeNotAvailable:
					isActive = false;
					break;
				case apnRequestFailed:
					isActive = false;
					break;
				default:
					isActive = false;
				}
			}
		} catch (Exception e) {
		}
		return isActive;
	}

	/**
	 * Obtain the device's network connection type
	 */
	@Override
	public final ConnectionState getConnection() {
		// Check air plane mode status
		boolean isFlightMode = Settings.System.getInt(resolver,
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		// Airplane mode wins over every other setting; the flag is read as 1 from
		// Settings.System.AIRPLANE_MODE_ON, with 0 used when unset.
		if (isFlightMode) {
			return ConnectionState.AIR_MODE;
		}

		// For networkType 1 or 2 no mobile feature is requested at all: the state depends only on
		// whether WifiConnector reports Wi-Fi enabled.
		if (AppConfig.networkType == 1 || AppConfig.networkType == 2) {
			if (WifiConnector.getInstance(context).isWifiEnabled()) {
				return ConnectionState.UNKNOWN;
			}
			return ConnectionState.WIFI_NOT_AVAILABLE;
		}

		ConnectionState state;
		// Every branch sets state. A value with no case goes to default: for example
		// dataConnectionType 7 has its own path in isAllowed (bindSocketToPdp) but here closes
		// Wi-Fi and returns UNKNOWN.
		switch (dataConnectionType) {
		case 0: {
			log.debug("startUsingNetworkFeature wap");
			// Used without a null check here and in case 12, so initialize must have supplied a
			// ConnectivityManager.
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "wap");
			log.debug("wap connect = " + status);
			switch (status) {
			case apnAlreadyActive:
				log.debug("APN_ALREADY_ACTIVE");
				state = ConnectionState.ALREADY_ACTIVE;
				break;
			case apnTypeNotAvailable:
				log.debug("APN_TYPE_NOT_AVAILABLE");
				state = ConnectionState.NOT_AVAILABLE;
				break;
			default:
				state = ConnectionState.UNKNOWN;
				break;
			}
		}
			break;
		// Same mapping as openWapFeatureStatus, written inline with the literal "enableWAP".
		case 3:
			state = ConnectionState.UNKNOWN;
			if (connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, "enableWAP");
				switch (status) {
				case apnAlreadyActive:
					log.warn("------------APN_ALREADY_ACTIVE-----------------");
					state = ConnectionState.ALREADY_ACTIVE;
					break;
				case apnRequestStarted:
					state = ConnectionState.UNKNOWN;
					break;
				default:
					state = ConnectionState.UNKNOWN;
					break;
				}
			}
			break;
		case 4:
		case 9:
		case 13:
		case 16:
			state = openPhoneWapFeature();
			break;
		case 5:
		case 10:
			// DBG
			state = ConnectionState.UNKNOWN;
			// Code 2 gives UNKNOWN here, not NOT_AVAILABLE as in cases 0 and 12.
			if (connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, "enableWAP");
				switch (status) {
				case apnAlreadyActive:
					log.warn("------------APN_ALREADY_ACTIVE-----------------");
					state = ConnectionState.ALREADY_ACTIVE;
					break;
				case apnRequestStarted: {
					// DBG
					log.debug(".....----....---->>>>openDCSAMSUNG : APN_REQUEST_STARTED");
					state = ConnectionState.UNKNOWN;
				}
					break;
				case apnTypeNotAvailable:
					state = ConnectionState.UNKNOWN;
					break;
				default:
					state = ConnectionState.UNKNOWN;
					break;
				}
			}

			break;
			
		case 6: {
			// DBG
			state = ConnectionState.UNKNOWN;
			// Requests the bare feature name "wap" rather than "enableWAP"; only code 0 yields
			// ALREADY_ACTIVE.
			if (connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, "wap");

				switch (status) {
				case apnAlreadyActive:
					// DBG
					log.debug(".....----....---->>>>openDCLG : APN_ALREADY_ACTIVE");
					state = ConnectionState.ALREADY_ACTIVE;
					break;
				case apnRequestStarted:
					// DBG
					log.debug(".....----....---->>>>openDCLG : APN_REQUEST_STARTED");
					state = ConnectionState.UNKNOWN;
					break;
				case apnTypeNotAvailable:
					state = ConnectionState.UNKNOWN;
					break;
				default:
					state = ConnectionState.UNKNOWN;
					break;
				}
			}
		}
			break;

		case 12:
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "wap");
			log.debug("wap connect = " + status);
			switch (status) {
			case apnAlreadyActive:
				// DBG
				log.debug("APN_ALREADY_ACTIVE");
				state = ConnectionState.ALREADY_ACTIVE;
				break;
			case apnRequestStarted:
				// DBG
				state = ConnectionState.UNKNOWN;
				break;
			case apnTypeNotAvailable:
				// DBG
				log.debug("APN_TYPE_NOT_AVAILABLE");
				state = ConnectionState.NOT_AVAILABLE;
				break;
			default:
				state = ConnectionState.UNKNOWN;
				break;
			}

			break;
		// Requests nothing; for this mode isAllowed decides by the active network alone.
		case 17:
			state = ConnectionState.UNKNOWN;
			break;
		case 8:
			// Wi-Fi is switched off before enableCMWAP is requested, and stays off whatever the
			// result.
			closeWifi();
			// DBG
			state = ConnectionState.UNKNOWN;

			if (connectivityManager != null) {
				int status2 = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, "enableCMWAP");
				switch (status2) {
				case apnAlreadyActive:
					// DBG
					log.debug("....----->>>>openDCLeadcore : APN_ALREADY_ACTIVE");
					log.warn("------------"
							+ "APN_ALREADY_ACTIVE"+ "-----------------");

					state = ConnectionState.ALREADY_ACTIVE;
					break;
				case apnRequestStarted:
					// DBG
					log.debug(".......---->>>>openDCLeadcore : APN_REQUEST_STARTED");
					state = ConnectionState.UNKNOWN;
					break;
				default:
					state = ConnectionState.UNKNOWN;
					break;
				}

			}
			break;
		case 19: // 19 "enableWAP"
			state = openWapFeatureStatus();// USE enableWAP
			break;
		case 18: // 18
																// enableHTTPProxy
			state = openHttpProxyFallback();
			break;
		case 2: {
			// As in case 8, Wi-Fi is closed first, then openHttpProxy decides the state.
			closeWifi();
			state = openHttpProxy();
		}
			break;
		default:
			closeWifi();
			// On SDK 17 and later, cmwapApnId is fixed at 1 without asking ApnHelper.selectApnId.
			// Either way, the returned state is UNKNOWN.
			if (CommonUtil.getSdkVersion() >= 17) {
				cmwapApnId = 1;
			} else {
				cmwapApnId = ApnHelper.selectApnId(
						"cmwap", context);
			}

			state = ConnectionState.UNKNOWN;
		}
		return state;
	}

	/**
	 * Set in initialize; read by the airplane-mode check and passed to ApnHelper, so it is null
	 * until initialize runs.
	 */
	private ContentResolver resolver = null;

	/**
	 * Whether the Network DataConnection is open ?
	 */
	@Override
	public final boolean isAllowed(String hostName) {
		// DBG
		log.debug("....----....---->>>>isDCOpened called : netType: "
				+ AppConfig.networkType + "   + dctype : " + dataConnectionType);

		// networkType 1 and 2 bypass the mode switch: 1 needs the active network to be connected
		// Wi-Fi, 2 needs the TYPE_MOBILE network to be connected.
		if (AppConfig.networkType == 1) {
			return isWifiConnected();
		} else if (AppConfig.networkType == 2) {
			// isDefaultNetworkConnected runs twice, once for the log and once for the return, so
			// the two can differ if the link changes in between.
			log.debug(">>>>>>>>>>>>>>>>>>isDCOpened = " + isDefaultNetworkConnected());
			return isDefaultNetworkConnected();
		}

		boolean isOpen = false;
		// Each mode pairs with the open step getConnection performed for it. Modes 4, 6, 9, 13,
		// 16, 18 and 19 pack hostName as IPv4 and request a route to it, mode 3 hands it to
		// configureNetwork, and the rest ignore it.
		switch (dataConnectionType) {
		case 2: {
			isOpen = startHttpProxyFeature();
		}
			break;
		case 0:
			isOpen = isAnyNetworkConnected();
			break;
		case 3:
			isOpen = openWapRoute(hostName);
			break;
		case 4:
		case 9:
		case 13:
		case 16:
			isOpen = routeHostViaWap(hostName);
			break;
		case 5:
		case 10:
			isOpen = openWapInterface();
			break;
		case 12:
			isOpen = isWapNetworkUp();
			break;
		case 6:
			isOpen = routeHostViaWapApn(hostName);
			break;
		case 18:
			isOpen = routeHostViaHttpProxy(hostName);
			break;
		case 7:
			isOpen = bindSocketToPdp();
			break;
		case 8:
			// Requests enableCMWAP again; only code 0 counts as open, and a null manager leaves
			// false.
			if (connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, "enableCMWAP");
				switch (status) {
				case apnAlreadyActive:
					log.warn("------------APN_ALREADY_ACTIVE"+ "-----------------");
					isOpen = true;
					break;

				default:
					isOpen = false;
					break;
				}
			}
			break;
		case 19: // 19
			if (connectivityManager != null) {
				int status;
				log.debug("::::::Spreadtrum8810_'ConnectivityManager.TYPE_MOBILE' : "
						+ ConnectivityManager.TYPE_MOBILE);
				log.debug("::::::Spreadtrum8810__'feature' : "
						+ wapFeatureAlt);

				status = connectivityManager
						.startUsingNetworkFeature(
								ConnectivityManager.TYPE_MOBILE,
								wapFeatureAlt);
				log.debug("::::::Spreadtrum8810__startUsingNetworkFeature_status : "
						+ status);

				switch (status) {
				case apnAlreadyActive: {
					log.debug("::::::DCOpenSpreadtrum8810___APN_ALREADY_ACTIVE");

					int hostAddress = CommonUtil.packIpv4(hostName);

					// DBG
					log.debug("::::::DCOpenSpreadtrum8810___requestRouteToHost()");
					log.debug("::::::DCOpenSpreadtrum8810___hostAddress : " + hostAddress);
					log.debug("::::::DCOpenSpreadtrum8810_'ConnectivityManager.TYPE_MOBILE' : "+ ConnectivityManager.TYPE_MOBILE);
					log.debug("::::::DCOpenSpreadtrum8810_requestRouteToHost " + hostName);

					// Routes the packed host over the TYPE_MOBILE_MMS network type; isOpen is
					// whatever requestRouteToHost reports.
					isOpen = connectivityManager.requestRouteToHost(
							ConnectivityManager.TYPE_MOBILE_MMS, hostAddress);
				}
					break;
				default:
					isOpen = false;
					break;
				}
			}
			break;

		case 17:
			// Any connected active network counts here, Wi-Fi included; connectivityManager is
			// used unchecked.
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			isOpen = info != null ? info.isConnected() : false;
			break;
		default:
			// True only when a default proxy host is set and the TYPE_MOBILE network is connected
			// with extra info exactly "cmwap". Every other path ends at false.
			if (Proxy.getDefaultHost() != null) {
				NetworkInfo netInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo != null && netInfo.getExtraInfo() != null
						&& netInfo.getExtraInfo().equals("cmwap")
						&& netInfo.isConnected()) {
					log.info("isDCOpened()--wap---is---connected--->");
					isOpen = true;
					// This break skips the reset to false below.
					break;
				}
			}
			isOpen = false;
			log.info("isDCOpened()--wifi---or---net---is---connected->");
		}

		return isOpen;
	}

	private boolean isDefaultNetworkConnected() {
		// Checks TYPE_MOBILE specifically, not the active network: null or unavailable info gives
		// false, otherwise its connected flag; any exception also gives false.
		try {
			final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			} else {
				final NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info == null || !info.isAvailable())
					return false;
				return info.isConnected();
			}
		} catch (Exception e) {
			return false;
		}
	}

}
