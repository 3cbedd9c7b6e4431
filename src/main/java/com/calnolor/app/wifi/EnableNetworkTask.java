/*
 * Runs WifiManager.enableNetwork in the background for the configuration that ConnectHandler
 * passes in. On success it registers the connector's receiver for seven Wi-Fi broadcasts and
 * reports 102 with the initial-connection string. On failure it reports 100 and disables the
 * network.
 */
package com.calnolor.app.wifi;

import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.calnolor.net.R;

final class EnableNetworkTask extends AsyncTask {
	final WifiConnector connector;
	
	EnableNetworkTask(WifiConnector connector) {
		this.connector = connector;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		WifiConfiguration[] args = (WifiConfiguration[])params;
		// Passing true asks the platform to disable the other configured networks, so the device
		// attempts only this one.
		return connector.wifiManager.enableNetwork(args[0].networkId, true);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The result is the boxed boolean returned by doInBackground.
		if ((Boolean)result) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter
					.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			intentFilter
					.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

			// The receiver is registered only on success, so the failure branch has nothing to
			// unregister; WifiConnector.unregister removes it later.
			connector.context.registerReceiver(connector.wifiReceiver, intentFilter);

			connector.sendStateWithArg(102,
					R.string.wifi_init_connection);

		} else {
			WifiConnector.logger.info("enableNetwork failed");
			// Reported here, so the timeout does not report it again.
			connector.connectionHandled = true;
			connector.sendState(100);
			connector.wifiManager.disableNetwork(connector.wifiConfig.networkId);
		}

	}
}
