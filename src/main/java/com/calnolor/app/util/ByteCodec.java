package com.calnolor.app.util;

import android.util.Base64;

/**
 * 服务器应答的文本编码（Base64）
 */
public final class ByteCodec {

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
