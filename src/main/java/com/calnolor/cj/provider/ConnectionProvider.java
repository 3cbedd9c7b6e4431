/*
 * Contract for asking whether a server may be reached and for reading the current connection
 * state.
 */
package com.calnolor.cj.provider;

import com.calnolor.cj.apn.ConnectionState;

public interface ConnectionProvider {

	/**
	 * @describe 判断服务器是否被允许联通
	 * @param uri
	 */
	boolean isAllowed(String uri);

	/**
	 * @describe 获取当前连接状态
	 */
	ConnectionState getConnection();
}
