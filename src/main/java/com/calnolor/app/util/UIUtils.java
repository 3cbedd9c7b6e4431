/*
 * Gathers app-level helpers that read global state from MVApplication and AppConfig rather than
 * taking it as arguments. Request URLs are built by choosing a base address from
 * AppConfig.networkType and appending either the trimmed path or, when encryption is on, a fixed
 * page, while the RSA-encrypted path is stored in AppConfig.extraQuery as a side effect. Other
 * helpers derive text from package data: the signing certificate's modulus, version strings from
 * versionCode, and the MD5 hex of the IMSI source that the activation SMS carries.
 */
package com.calnolor.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;

import com.calnolor.app.main.MVApplication;
import com.calnolor.app.main.MainActivity;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.error.MVException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UIUtils {

	// 获取登录用户名
	public static String getLoginUserId() {

		// Uses the application context, so the PreferenceStore singleton holds no activity.
		PreferenceStore pStore = PreferenceStore.getInstance(MVApplication.getInstance());
		return pStore.getLoginUserId();
	}



	// 获取签名
	public static String getAppSignature(Context context, String pkgName) {
		String modulus = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			// Only the first signature is used; null comes back if the package is not found or the
			// certificate cannot be parsed.
			modulus = extractModulus(info.signatures[0].toByteArray());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return modulus;
	}

	// 组装请求url
	public static String buildUrl(String path) {

		StringBuffer tmpurl = new StringBuffer();
		// Types 1 and 2 use the main base URL; any other type uses the backup base, except upload
		// paths, which are rewritten to the UGC base.
		if (AppConfig.networkType == 1 || AppConfig.networkType == 2) {
			if (AppConfig.encryptionEnabled) {
				// 加密开关
				encryptPath(path);// RSA加密
				tmpurl.append(AppConfig.sdkBaseUrl).append(AppConfig.testPage);
			} else {
				// With encryption off, encryptPath returns the path from its chosen slash onward,
				// which is appended to the base URL.
				tmpurl.append(AppConfig.sdkBaseUrl).append(encryptPath(path));
			}
		} else {
			// Upload paths keep their own form: the ugcUploadUrl part is swapped for ugcBaseUrl
			// and no encryption is applied.
			if (path.contains("/ugcapp/uploadFile/")) {
				tmpurl.append(path.replace(AppConfig.ugcUploadUrl, AppConfig.ugcBaseUrl));
			} else if (AppConfig.encryptionEnabled) {
				// 加密开关
				encryptPath(path);// RSA加密
				tmpurl.append(AppConfig.sdkBackupUrl).append(AppConfig.testPage);
			} else {
				tmpurl.append(AppConfig.sdkBackupUrl).append(encryptPath(path));
			}
		}
		return tmpurl.toString();
	}

	private static String extractModulus(byte[] certBytes) {
		String modulus = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certBytes));
			modulus = cert.getPublicKey().toString();
			if (modulus.contains("modulus:")) {
				// Parses the public key's toString text, whose form depends on the provider: one
				// form has "modulus: " followed by a line break, the other "modulus=" followed by
				// a comma; any other form returns the whole toString text.
				modulus = modulus.substring(modulus.indexOf("modulus: ") + 9, modulus.indexOf("\n", modulus.indexOf("modulus:")));
			} else if (modulus.contains("modulus=")) {
				modulus = modulus.substring(modulus.indexOf("modulus=") + 8, modulus.indexOf(","));
			}
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return modulus;
	}

	/**
	 * 安装APK
	 * 
	 * @param apkFile
	 *            压缩包文件
	 * @param act
	 *            activity
	 */
	public static void installApk(String apkFile, MainActivity act) {
		// A null path does nothing; otherwise the system installer is opened on a file URI for the
		// APK in a new task.
		if (apkFile != null) {
			File file = new File(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			act.startActivity(intent);
		}
	}

	// 获取当前版本号
	public static String getVersionString() {
		MVApplication app = MVApplication.getInstance();
		int versionCode = 0;
		try {
			// If the lookup fails versionCode stays 0 and the result is "00"; otherwise it is "0"
			// plus the code, e.g. 12 gives "012".
			versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return "0" + versionCode;
	}

	private static String encryptPath(String path) {
		String tmpPath = "";
		try {
			// Keeps the text from the second slash found after index 10, e.g. with slashes at
			// indices 5, 6, 14 and 18 the search from 10 finds 14, the next from 15 finds 18, so
			// the result starts at index 18; if that second search finds no slash, substring
			// throws and the original path is returned.
			tmpPath = path.substring(path.indexOf("/", path.indexOf("/", 10) + 1));
		} catch (Exception e) {
			return path;
		}
		// With encryption off the trimmed path is returned as is.
		if (!AppConfig.encryptionEnabled)
			return tmpPath;
		try {
			// Drops the leading slash, e.g. "/rest/x" becomes "rest/x", before encrypting with the
			// configured RSA key and prefixing mi=.
			tmpPath = tmpPath.substring((tmpPath.indexOf("/") + 1));
			tmpPath = "mi=" + RSAUtils.encrypt(tmpPath, AppConfig.rsaModulus, AppConfig.rsaExponent);
			// Stores the query in global AppConfig state, which buildUrl relies on when it appends
			// the test page instead of the path.
			AppConfig.extraQuery = tmpPath;
			System.out.println("加密过后的======" + tmpPath);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
			}
		}
		return tmpPath;
	}

	// 获取版本名
	public static String getVersionName() {

		StringBuffer buf = new StringBuffer();
		MVApplication app = MVApplication.getInstance();
		int versionCode = 0;
		try {
			versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			if (versionCode > 2000000) {
				for (int i = 0; i < 4; i++) {
					int one = versionCode % 100;
					versionCode = versionCode / 100;
					buf.insert(0, "." + one);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Drops the leading dot that every inserted group brings.
		return buf.length() > 1 ? buf.substring(1) : "";
	}
	
	/**
	 * 动态激活发送短信
	 */
	public static void sendActivationSms() throws MVException {
		// Sends the text with no sent or delivery intents, so the result is not reported back; the
		// body joins mvwlan, the MD5 hex of AppConfig.imsiSource and AppConfig.randomSeed with
		// commas.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage("10658423", null, "mvwlan,"+UIUtils.encryptMD5(AppConfig.imsiSource)+","+AppConfig.randomSeed, null, null);
	}
	
	/**
	 * 对IMSI用MD5加密
	 */
	public static String encryptMD5(String imsiSource) throws MVException {
	
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			// Uses the default charset; a null imsiSource throws NullPointerException, which is
			// not turned into MVException.
			md5.update(imsiSource.getBytes());
			byte[] messageDigest = md5.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns negative bytes into 0 to 255 and the padding adds a
				// leading zero, e.g. 0x05 gives "05", so the result is always 32 lowercase hex
				// characters.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() == 1) {
					shaHex = '0' + shaHex;
				}

				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			throw new MVException("IMSI use MD5 is error : NoSuchAlgorithmException");
		}

	}

}
