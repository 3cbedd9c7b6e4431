/*
 * Reads and changes the Android APN table through the telephony carriers content provider, and
 * reads network state to tell which APN is active. selectApnId is the main path. It looks up a row
 * by APN name plus the SIM's mcc and mnc, then falls back to a name-only match whose mcc, mnc and
 * numeric it rewrites to the SIM's values. If still nothing is found it inserts a row through
 * createApn, then makes that row the preferred APN unless a preferred row with that name already
 * exists. getMcc, getMnc and getNumeric derive operator codes from the SIM operator string, with
 * fixed defaults for CDMA phones or short strings.
 */
package com.calnolor.cj.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.logging.Logger;
import com.calnolor.app.util.CommonUtil;

public final class ApnHelper {
	
	private static final Logger logger = Logger.getInstance();
	
	/** URI */
    public static final Uri apnUri = Uri.parse("content://telephony/carriers");
    /**
     * Single row naming the preferred APN; it is read for its _id and apn columns and written with
     * an apn_id value in setDefaultApn.
     */
    public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
   
    /**
	 *  获取APN ID
	 * @param contentResolver
	 * @return
	 */
	public static int getPreferredApnId(ContentResolver contentResolver) {
		// Stays -1 when the cursor is null or empty, when no column is named _id, or when any
		// exception occurs, including a non-numeric _id.
		int ret = -1;
		Cursor preferredApnCursor = null;
		try {
			preferredApnCursor = contentResolver.query(preferApnUri, null, null, null, null);
			if (preferredApnCursor != null && preferredApnCursor.moveToFirst()) {
				String[] colNames = preferredApnCursor.getColumnNames();
				// Only the first row is read; of all its columns, only the one named _id sets the
				// result.
				for (String colName : colNames) {
					int colIndex = preferredApnCursor.getColumnIndex(colName);
					if ("_id".equals(colName)) {
						ret = Integer.parseInt(preferredApnCursor.getString(colIndex));
						logger.warn("----....----....---->>>>>>old--current---apn---id---"+ret); 
					}				
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (preferredApnCursor != null) {
				preferredApnCursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * 获取APN ID，没有则创建并设置为当前连接的APN
	 * @param apnName
	 * @param context
	 * @return
	 */
	public static int selectApnId(String apnName,Context context){
	
	    // In auto-login mode nothing is queried or changed and -1 is returned.
	    if (AppConfig.isAutoLogin) {
	        return -1;
	    }
	    
		int apnId = -1;
		Cursor apnCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		String pref = "apn=?";
		// The three placeholders are filled in order by apnName, getMcc and getMnc, so only a row
		// matching the name and the SIM's operator codes is found here.
		pref = pref + " and mcc=? and mnc=?";
		String sapnId = null;
		try {
			apnCursor = contentResolver.query(apnUri,
					new String[]{"_id","mcc","mnc"},
					pref,new String[]{apnName,getMcc(context),getMnc(context)}, null);
			if ((apnCursor != null) && (apnCursor.getCount() != 0)) {
				apnCursor.moveToFirst();
				// If several rows match, the first one the provider returns is used.
				sapnId = apnCursor.getString(apnCursor.getColumnIndex("_id"));
			} else {
				if (apnCursor != null) {
					apnCursor.close();
				}
				// Fallback match on the APN name alone, for rows saved under another operator's
				// codes.
				apnCursor = contentResolver.query(apnUri,
						new String[]{"_id","mcc","mnc"},
						"apn=?",new String[]{apnName}, null);
				if ((apnCursor != null) && (apnCursor.getCount() > 0)) {
					apnCursor.moveToFirst();
					sapnId = apnCursor.getString(apnCursor.getColumnIndex("_id"));
					String mcc = apnCursor.getString(apnCursor.getColumnIndex("mcc"));
					String mnc = apnCursor.getString(apnCursor.getColumnIndex("mnc"));
					
					// Rows with other operator codes are rewritten to the SIM's codes; e.g. a SIM
					// operator of "46000" gives mcc "460" and mnc "00", so a row with mnc "02" is
					// updated to mcc "460", mnc "00", numeric "46000".
					if ((!getMcc(context).equalsIgnoreCase(mcc)) || (!getMnc(context).equalsIgnoreCase(mnc))) {
						ContentValues values = new ContentValues();
						values.put("mcc", getMcc(context));
						values.put("mnc", getMnc(context));
						values.put("numeric", getNumeric(context));
						contentResolver.update(apnUri, values, "_id="+ sapnId, null);
					}
					logger.warn("---------default------------apn-----" + sapnId);
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (apnCursor != null) {
				apnCursor.close();
			}
		}
		
		// createApn returns null for any name other than cmmm, cmnet or cmwap (ignoring case), so
		// such names end with -1 below.
		if (sapnId == null) {
			sapnId = createApn(apnName, context);
			logger.warn("-------create------new-----apn-----::::" + sapnId);
		}
		
		if (sapnId != null) {
			apnId = Integer.parseInt(sapnId);
		} else {
			logger.warn("--create----apn--------failed----");
			return -1;
		}
		Cursor preferredApnCursor = null;
		try {
			// The check is by APN name, not by id, so another row with the same name already being
			// preferred also counts as selected and nothing is changed.
			preferredApnCursor = contentResolver.query(preferApnUri,
					new String[]{"apn"},"apn=?", new String[]{apnName}, null);
			if ((preferredApnCursor != null) && (preferredApnCursor.getCount() > 0)) {
				logger.warn("--cmwap----apnid----is----already----selected-----" + sapnId);
				return apnId;
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (preferredApnCursor != null) {
				preferredApnCursor.close();
			}
		}
		logger.warn("---select------cmwap------apnid------" + sapnId);
		// The boolean result of setDefaultApn is not used; apnId is returned either way.
		setDefaultApn(contentResolver, apnId);
		return apnId;
	
	}
	
	/**
	 * 获取当前apn名称
	 * @param context
	 * @return
	 */
	public static String getCurrentApnName(Context context) {
		String currentApn = null;
		// Below SDK 17 the preferred APN row is read directly; from 17 on only the mobile
		// NetworkInfo extra info is used.
		if (CommonUtil.getSdkVersion() < 17) {
			Cursor apnCursor = context.getContentResolver().query(preferApnUri,
							null, null, null,null);
			// Each row overwrites currentApn, so the apn of the last row is returned.
			while (apnCursor != null) {
				if (!apnCursor.moveToNext())
					break;
				currentApn = apnCursor.getString(apnCursor.getColumnIndex("apn"));
			}
			if (apnCursor != null) {
				apnCursor.close();
			}
		} else {
			ConnectivityManager manage = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = manage
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
			// Only a connected mobile network whose extra info is exactly "cmnet" or "cmwap"
			// (case-sensitive) yields a name; anything else returns null.
			if (mobNetInfo != null && mobNetInfo.getExtraInfo() != null) {
				if (mobNetInfo.getExtraInfo().equals("cmnet")
						&& mobNetInfo.isConnected()) {
					currentApn = "cmnet";
				} else if (mobNetInfo.getExtraInfo().equals("cmwap")
						&& mobNetInfo.isConnected()) {
					currentApn = "cmwap";
				}
			}
		}
		return currentApn;
	}
	
	/**
	 *  设置默认APN
	 * @param contentResolver
	 * @param apnId
	 * @return
	 */
	private static boolean setDefaultApn(ContentResolver contentResolver,int apnId) {
		Cursor c = null;
		boolean isSucceed = false;
		ContentValues values = new ContentValues();
		// Writing apn_id to the preferapn URI is how the provider is asked to switch the preferred
		// APN to that row.
		values.put("apn_id", apnId);
		logger.debug("------setDefaultAPN--------" + apnId);
		try {
			contentResolver.update(preferApnUri, values, null, null);
			c = contentResolver.query(preferApnUri,
					new String[]{"name","apn"},"_id=" + apnId, null, null);
			// Success means only that the follow-up query returned a cursor, even an empty one;
			// the row count and update result are not checked.
			if (c != null) {
				isSucceed = true;
			}
		} catch (SQLException e) {
			Logger.logError(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isSucceed;
	}
	
	/**
	 *  是否存在代理
	 * @param networkInfo
	 * @param contentResolver
	 * @return
	 */
	public static boolean hasWapProxyApn(NetworkInfo networkInfo,
			ContentResolver contentResolver) {
		Cursor apnCursor = null;
		String extraInfo = networkInfo.getExtraInfo();
		String apType;
		try {
			// getApType is looked up by reflection; if it cannot be found or invoked, apType
			// becomes null and the method returns false without querying.
			apType = (String) Class
					.forName("android.net.NetworkInfo")
					.getMethod("getApType").invoke(networkInfo);
		} catch (Exception e) {
			Logger.logError(e);
			apType = null;
		}
		if (extraInfo != null && apType != null) {
			// Placeholders are filled by apType then extraInfo, so rows must match both the APN
			// type and the APN name.
			String sap = "(type = ? ) AND ( apn = ? )";
			String[] projection = new String[] {"type", "apn", "proxy", "port", "mcc", "mnc"};
			try {
				apnCursor = contentResolver.query(apnUri, projection, sap, new String[] {apType, extraInfo}, null);
	
				if ((apnCursor != null) && (apnCursor.getCount() > 0)) {	
					String apn;
					String proxy;
					String port;
					String mcc;
					String mnc;
					String type;
					while (apnCursor.moveToNext()) {						
						// Columns are read by position, so these indexes must follow the
						// projection order above.
						type = apnCursor.getString(0);
						apn = apnCursor.getString(1);
						proxy = apnCursor.getString(2);
						port = apnCursor.getString(3);
						mcc = apnCursor.getString(4);
						mnc = apnCursor.getString(5);
						logger.info("-----find-----");
						// A row counts as a WAP proxy APN when its proxy equals
						// AppConfig.proxyHost or the padded literal address string, and its port
						// equals AppConfig.proxyPortString; the first such row returns true.
						if ((AppConfig.proxyHost.equals(proxy) || "010.000.000.172".equals(proxy)) && AppConfig.proxyPortString.equals(port)) {
							logger.warn("info:"+apn  + "--" + type + "--" + proxy + "----" + port +"--"+mcc+"--"+mnc);
							return true;
						}
					}
				} else {
					logger.warn("-----------can not found apn in apn table--------");
				}
			} catch (Exception e) {
				Logger.logError(e);
			} finally {
		        if (apnCursor != null) {
		        	apnCursor.close();
		        }
			}
		}
		return false;
	}
	
	/**
	 * 获取国别码
	 * @param context
	 * @return
	 */
	private static String getMcc(Context context) {
		// "460" is used for CDMA phones and when the SIM operator string is null or shorter than
		// five characters.
		String mcc = "460";
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (phone.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			mcc = "460";
		} else {
			String str = phone.getSimOperator();
			if ((str != null) && (str.length() > 4)) {
				// The mcc is the first three characters, e.g. "46000" gives "460".
				mcc = str.substring(0, 3);
				logger.info(mcc);
			}
		}
		return mcc;
	}
	
	/**
	 *  创建APN
	 * @param apnName
	 * @param context
	 * @return
	 */
	private static String createApn(String apnName,Context context) {
		ContentValues values = new ContentValues();
		// cmmm and cmwap rows get a type list and proxy fields, with only cmwap pointing at the
		// configured proxy; cmnet gets just a name and apn.
		if (apnName.equalsIgnoreCase("cmmm")) {
			values.put("name", "CMMM");
			values.put("apn", "cmmm");
			values.put("proxy", "");
			values.put("port", "");
			values.put("type", "default,internet,httpproxy,cmmm");
		} else if (apnName.equalsIgnoreCase("cmnet")) {
			values.put("name", "CMNET");
			values.put("apn", "cmnet");
		} else if (apnName.equalsIgnoreCase("cmwap")) {
			values.put("name", "MV_CMWAP");
			values.put("apn", "cmwap");
			values.put("proxy", AppConfig.proxyHost);
			values.put("port", AppConfig.proxyPortString);
			values.put("type", "default,internet,httpproxy,wap");
		} else {
			return null;
		}
		// Non-cmnet rows get empty MMS and login fields rather than leaving those columns unset.
		if (!apnName.equalsIgnoreCase("cmnet")) {
			values.put("mmsproxy", "");
			values.put("mmsport", "");
			values.put("user", "");
			values.put("server", "");
			values.put("password", "");
			values.put("mmsc", "");
		}
		values.put("mcc", getMcc(context));
		values.put("mnc", getMnc(context));
		values.put("numeric", getNumeric(context));
		ContentResolver contentResolver = context.getContentResolver();
		// insert returns the new row's URI, which is queried to read back its _id as a string.
		Uri newRow = contentResolver.insert(apnUri, values);
		Cursor apnCursor = null;
		String apnId = null;
		try {
			apnCursor = contentResolver.query(newRow,new String[]{"_id"}, null,null, null);
			if ((apnCursor != null) && (apnCursor.getCount() > 0)) {
				apnCursor.moveToFirst();
				apnId = apnCursor.getString(apnCursor.getColumnIndex("_id"));
				logger.warn("----------------createAPN-----------" + apnId);
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (apnCursor != null) {
				apnCursor.close();
			}
		}
		return apnId;
	}
	
	/**
	 *  获取网络码
	 * @param context
	 * @return
	 */
	private static String getMnc(Context context) {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// "02" is used for CDMA phones and when the SIM operator string is null or shorter than
		// five characters.
		String mnc = "02";
		if (phone.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			mnc = "02";
		} else {
			String str = phone.getSimOperator();
			if ((str != null) && (str.length() > 4)) {
				// Everything after the first three characters becomes the mnc, e.g. "46000" gives
				// "00".
				mnc = str.substring(3, str.length());
				logger.info(mnc);
			}
		}
		return mnc;
	}
	
	/**
	 *  获取完整码
	 * @param context
	 * @return
	 */
	private static String getNumeric(Context context) {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getMcc and getMnc, no default applies here, so on CDMA phones numeric may not
		// equal mcc plus mnc.
		return phone.getSimOperator();
	}
	
}
