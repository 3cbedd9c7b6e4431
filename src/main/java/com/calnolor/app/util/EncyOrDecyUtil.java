/*
 * Decrypts byte arrays with symmetric keys stored as hex text of a Java-serialized SecretKey.
 * hexToBytes turns the text into bytes, ObjectInputStream rebuilds the key object, and a Cipher
 * obtained from the key's algorithm name decrypts everything in one doFinal call. loadKey uses the
 * key text embedded here and leaves decryption to decrypt, while decryptWithHexKey takes the key
 * text from the caller and runs the whole chain itself.
 */
package com.calnolor.app.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * 加密或解密公用类
 *
 */
public class EncyOrDecyUtil {
	//获取加密或解密KEY
	public static SecretKey loadKey() throws IOException, ClassNotFoundException{
		// Hex of a serialized key object; it must deserialize to a SecretKey or the cast below
		// throws ClassCastException.
		String key="aced0005737200146a6176612e73656375726974792e4b6579526570bdf94fb3889aa5430200044c0009616c676f726974686d7400124c6a6176612f6c616e672f537472696e673b5b0007656e636f6465647400025b424c0006666f726d617471007e00014c00047479706574001b4c6a6176612f73656375726974792f4b657952657024547970653b7870740003444553757200025b42acf317f8060854e0020000787000000008a2891994b6ab8c457400035241577e7200196a6176612e73656375726974792e4b6579526570245479706500000000000000001200007872000e6a6176612e6c616e672e456e756d00000000000000001200007870740006534543524554aced0005737200146a6176612e73656375726974792e4b6579526570bdf94fb3889aa5430200044c0009616c676f726974686d7400124c6a6176612f6c616e672f537472696e673b5b0007656e636f6465647400025b424c0006666f726d617471007e00014c00047479706574001b4c6a6176612f73656375726974792f4b657952657024547970653b7870740003444553757200025b42acf317f8060854e0020000787000000008a2891994b6ab8c457400035241577e7200196a6176612e73656375726974792e4b6579526570245479706500000000000000001200007872000e6a6176612e6c616e672e456e756d00000000000000001200007870740006534543524554";
		ByteArrayInputStream bais = new ByteArrayInputStream(hexToBytes(key));
		ObjectInputStream ois = new ObjectInputStream(bais);
		// readObject throws IOException for malformed data and ClassNotFoundException for an
		// unknown class; both propagate to the caller.
		return (SecretKey) ois.readObject();
	}

	private static byte[] hexToBytes(String src)
	{
	// An empty string yields null rather than an empty array.
	byte[] bytes = null;
	int n;

	if ((n = src.length()) > 0) {
	bytes = new byte[n / 2];

	// Each pair of hex characters makes one byte as high digit times 16 plus low digit, e.g. "a9"
	// gives 10*16+9 = 169, stored as byte -87; an odd trailing character is ignored and a non-hex
	// character throws NumberFormatException.
	for (int i = 0; i < src.length() / 2; i++) // 累加求和法
	{
	bytes[i] = (byte) (Integer.parseInt(src.substring(i * 2, i * 2 + 1), 16)
	* 16 + Integer.parseInt(src.substring(i * 2 + 1, i * 2 + 2), 16));
	}
	}
	return bytes;
	}
	//解密
	public static byte[] decrypt(SecretKey key,byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// Asking only for the algorithm name uses the provider's default mode and padding, so the
		// data must have been encrypted with the same defaults.
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The whole array is decrypted at once; bad padding or a wrong length raises
		// BadPaddingException or IllegalBlockSizeException.
		return cipher.doFinal(data);
	}

	/**
	 * 用十六进制编码的序列化密钥解密数据
	 * 
	 * @param data
	 *            要解密的字节数组
	 * @param enkey
	 *            十六进制编码的序列化密钥
	 */
	public static byte[] decryptWithHexKey(byte[] data,String enkey) throws IOException, ClassNotFoundException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Same steps as loadKey followed by decrypt, but with key text from the caller, so a new
		// key is deserialized on every call.
		ByteArrayInputStream bais = new ByteArrayInputStream(hexToBytes(enkey));
		ObjectInputStream ois = new ObjectInputStream(bais);
		SecretKey key = (SecretKey) ois.readObject();
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
	
	
}
