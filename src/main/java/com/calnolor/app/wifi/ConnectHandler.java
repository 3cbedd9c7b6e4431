/*
 * Steps one connection attempt through messages posted to the connector's own handler. Message 0
 * clears connectionHandled, cancels any pending timeout, starts EnableNetworkTask and posts
 * message 1 after 50 ms. Message 1 arms a 90-second timeout as message 2.
 */
package com.calnolor.app.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;

final class ConnectHandler extends Handler {
	final WifiConnector connector;

	ConnectHandler(WifiConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			connector.connectionHandled = false;
			// An earlier attempt's timeout must not fail this one.
			connector.connectHandler.removeMessages(2);
			new EnableNetworkTask(connector).execute(new WifiConfiguration[] { (WifiConfiguration) msg.obj });
			connector.connectHandler.sendEmptyMessageDelayed(1, 50);
			break;
		case 1:
			WifiConnector.logger
					.info("::::::::::::::::::::::::::::::::::::::::::::::connectHandler::::::"
							+ connector.connectionHandled);
			// 90秒后检查连接是否超时
			connector.connectHandler.sendEmptyMessageDelayed(2, 90000);
			break;
		case 2:
			WifiConnector.logger
					.info("::::::::::::::::::::::::::::::::::::::::::::::deal with timeOut::::::"
							+ connector.connectionHandled);
			// Any receiver event or enableNetwork failure that sets the flag within the 90 seconds
			// suppresses this failure report. Otherwise the callback gets 100, the network is
			// disabled and the receiver is removed.
			if (connector.connectionHandled == false) {
				connector.sendState(100);
				connector.wifiManager
						.disableNetwork(connector.wifiConfig.networkId);
				connector.unregister();
			}
			break;
		default:
			break;
		}
	}
}
