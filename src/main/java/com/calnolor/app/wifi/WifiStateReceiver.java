/*
 * Translates Wi-Fi broadcasts during a connect attempt into state codes sent to the connector's
 * callback handler. Supplicant state changes yield 103 when Wi-Fi is off, 100 on a supplicant
 * error, and otherwise 102 with a progress string. Network state changes yield 101 on connection,
 * or 100 when the target network drops. A supplicant connection change with Wi-Fi off yields 103.
 * Each terminal outcome calls unregister, which drops the callback handler and the receiver so no
 * later broadcasts arrive.
 */
package com.calnolor.app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calnolor.net.R;

final class WifiStateReceiver extends BroadcastReceiver {
	final WifiConnector connector;

	WifiStateReceiver(WifiConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		WifiConnector.logger.info(":::::::|>BroadcastReceiver : ," +
				" Wifi event ACTION: " + action);

		if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			WifiConnector.logger.info(":::::::|>::::::::B E G I N:::::::::::>>>>>");
			// The live connection info is read here only for the log line that follows.
			WifiInfo myWifiInfo = connector.wifiManager.getConnectionInfo();
			SupplicantState state = (SupplicantState) intent
					.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			WifiConnector.logger.info(" workinfo SupplicantState : "
					+ myWifiInfo.getSupplicantState());
			WifiConnector.logger.info(" extra SupplicantState : "
					+ state.toString());

			WifiConnector.logger.info(" extra DetailedState : "
					+ WifiInfo.getDetailedStateOf(state).toString());

			WifiConnector.logger.warn(" extra Supplicant_error : "
					+ intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)
					+ " ,, code"
					+ intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
			WifiConnector.logger.info("***************************************");

			// 判定连接状态
			NetworkInfo.DetailedState stateDetail = WifiInfo
					.getDetailedStateOf(state);
			// Only the presence of the error extra decides failure; its value is logged, with 0 as
			// the fallback, but never checked.
			boolean hasError = intent
					.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR);
			// 先判断是否手动禁用掉了Wifi
			if (!connector.wifiManager.isWifiEnabled()) {
				// 说明手动停止了wifi
				connector.connectionHandled = true;// 标识manager已经处理了事件
				// Checked before the error flag, so a supplicant error while Wi-Fi is off is
				// reported as 103, not 100. The network is not disabled in this case.
				connector.sendState(103);
				connector.unregister();
				// 处理中的wifi连接过程被外部中断了
			}

			// 如果有错误信息
			else if (hasError) {
				connector.connectionHandled = true;// 标识manager已经处理了事件
				WifiConnector.logger.info("updateConnectionState error");
				connector.sendState(100);
				connector.wifiManager.disableNetwork(connector.wifiConfig.networkId);
				connector.unregister();
			} else {
				// Each progress state sets connectionHandled, so the pending timeout no longer
				// fails the attempt. Detailed states not listed here, such as SCANNING or
				// CONNECTED, send nothing and leave the flag unchanged.
				if (stateDetail == DetailedState.CONNECTING
						|| stateDetail == DetailedState.AUTHENTICATING) {
					connector.connectionHandled = true;
					connector.sendStateWithArg(102, R.string.wifi_authenticating);
				}
				if (stateDetail == DetailedState.OBTAINING_IPADDR) {
					// /获取ip地址
					connector.connectionHandled = true;
					connector.sendStateWithArg(102, R.string.wifi_obtainIPing);
				}
				if (stateDetail == DetailedState.DISCONNECTING) {
					connector.connectionHandled = true;
					connector.sendStateWithArg(102, R.string.wifi_disconnect);
				}
				if (stateDetail == DetailedState.SUSPENDED) {
					connector.connectionHandled = true;
					connector.sendStateWithArg(102, R.string.wifi_connect_suspended);
				}
			}
		}

		/************ 当工作中的wifi链接发生改变 **********************/
		else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			WifiConnector.logger.warn(" NETWORK_STATE_CHANGED SupplicantState : "
					+ connector.wifiManager.getConnectionInfo()
							.getSupplicantState());
			WifiConnector.logger.warn(" EXTRA_NETWORK_INFO : "
					+ ((NetworkInfo) intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
							.toString());
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			WifiInfo wifiInfo = connector.wifiManager.getConnectionInfo();

			// 如果链接已经断开
			if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED
					&& networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
				// WifiConfiguration.SSID holds the SSID in quotes, so quotes are added to the
				// reported SSID before comparing, where the platform has not added them.
				String uiSSID = "\"" + wifiInfo.getSSID() + "\"";
				// If getSSID already returns "\"Home\"", wrapping yields "\"\"Home\"\"". That
				// starts with two quotes, so the raw value is kept. A bare Home becomes
				// "\"Home\"", which matches the quoted form in WifiConfiguration.SSID.
				if (uiSSID.startsWith("\"\"")) {
					uiSSID = wifiInfo.getSSID();
				}
				// 判定是连接抖动还是wifi事件结果
				if (uiSSID.equals(connector.wifiConfig.SSID)
						&& wifiInfo.getSupplicantState() != SupplicantState.SCANNING
						&& wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
					// Only a disconnect of the target SSID counts as failure, and only when the
					// supplicant is neither SCANNING nor COMPLETED. Any other disconnect is
					// treated as a transient drop and ignored. This branch does not set
					// connectionHandled.
					connector.sendState(100);
					connector.wifiManager
							.disableNetwork(connector.wifiConfig.networkId);
					connector.unregister();
				}
			}

			// 连接已经成功建立
			else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				// The flag is set even when the supplicant state blocks the success report. In
				// that case the timeout is suppressed and the receiver stays registered to wait
				// for a later CONNECTED event.
				connector.connectionHandled = true;
				if (wifiInfo.getSupplicantState() != SupplicantState.SCANNING
						&& wifiInfo.getSupplicantState() != SupplicantState.DISCONNECTED) {
					connector.sendStateWithArg(101,
							R.string.wifi_connected_successed);
					connector.unregister();
				}
			}
		}

		// 当WIFI功能主动开启或关闭时的回调
		else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION
				.equals(action)) {
			WifiConnector.logger.warn(" SUPPLICANT_CONNECTION_CHANGE_ACTION : "
					+ connector.wifiManager.isWifiEnabled());
			// Wi-Fi being switched off ends the attempt with 103. Unlike the supplicant branch, it
			// leaves connectionHandled unchanged and does not disable the network.
			if (!connector.wifiManager.isWifiEnabled()) {
				connector.sendState(103);
				connector.unregister();
			}
		}
	}
}
