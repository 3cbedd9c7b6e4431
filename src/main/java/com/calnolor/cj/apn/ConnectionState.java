/*
 * Outcomes reported when the app asks the system to open a data connection.
 */
package com.calnolor.cj.apn;

public enum ConnectionState {
	UNKNOWN, ALREADY_ACTIVE, NOT_AVAILABLE, WIFI_NOT_AVAILABLE, NO_SIM_CARD, 
	AIR_MODE
}
