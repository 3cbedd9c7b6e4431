/*
 * Static helpers for clock time, character-wise XOR coding, the Android SDK level and packing a
 * four-part address into an int. getServerTimeOffset slices AppConfig.serverTime into a date
 * string and parses it with parseDateMillis. It stores that string in serverDateText and subtracts
 * now(), which gives the server clock's lead over the device clock. ResponseParser uses that
 * offset to filter live programs and uses xorDecode to decode the login token. toDigitString and
 * decodeTripleDigits convert XOR results to and from decimal digit strings, using a key held in a
 * local variable.
 */
package com.calnolor.app.util;

import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.logging.Logger;

/**
 * 不太常用的工具类
 */
public final class CommonUtil {
    private static final Logger logger = Logger	.getInstance();
    /**
     * Set to the rebuilt date string on every getServerTimeOffset call that parses a server time.
     */
    private static String serverDateText = null;

    // 获取当前时间毫秒数
    public static long now() {
        // Milliseconds since the epoch, the same base as the Date.getTime values returned by
        // parseDateMillis, so the two can be subtracted.
        return new Date().getTime();
    }

    /**
     * 将字符串与密钥逐位异或，并把各结果拼接为数字串
     */
    public static String toDigitString(String code) {

        // One XOR result per input character, filled in the first loop and formatted in the
        // second.
        int[] temp = new int[code.length()];
        String res = "";
        String k = "";
        String S = "";
        // i walks the input while i2 walks the key and wraps to 0 at the key's length, so the key
        // repeats: with a 3-character key and 5 input characters the key indices are 0,1,2,0,1.
        for (int i = 0, i2 = 0; i < code.length(); i++, i2++) {
            if (i2 == S.length()) {
                i2 = 0;
            }
            temp[i] = ((int) code.charAt(i)) ^ ((int) S.charAt(i2));
        }
        // Each result is appended as plain decimal digits with no padding, so 7 followed by 42
        // gives "742".
        for (int i = 0; i < code.length(); i++) {
            if (temp[i] < 10) {
                k = "";
                k += temp[i];
            } else if (temp[i] < 100) {
                k = "";
                k += temp[i];
            }

            res += k;
        }
        return res;
    }

    /**
     * 用密码逐字符循环异或解码
     */
    public static String xorDecode(String src, String passwd) {
        // Returns null for a null src. Because XOR is its own inverse, the same call with the same
        // password also encodes.
        char[] ret = null;
        StringBuffer strb = new StringBuffer();
        if (src != null) {
            ret = src.toCharArray();
            char[] p = passwd.toCharArray();
            int k = 0;
            // k cycles through the password indices from 0 to p.length-1 and back, so a
            // 2-character password over 3 source characters uses indices 0,1,0.
            for (int i = 0; i < ret.length; i++) {
                strb.append((char) (ret[i] ^ p[k]));
                if (k < p.length - 1)
                    k++;
                else
                    k = 0;
            }
            return strb.toString();
        }
        return null;

    }

    /**
     * Returns server time minus device time in milliseconds, and 0 when the server-time branch is
     * skipped.
     */
    public static long getServerTimeOffset() {
        long time = 0;
        if ("" != AppConfig.serverTime) {
            // serverTime must hold at least 14 characters: year (0-3), month (4-5), day (6-7),
            // hour (8-9), minute (10-11) and second (12-13), with a space between the date part
            // and the time part. Shorter text throws StringIndexOutOfBoundsException. If parsing
            // fails, parseDateMillis returns 0, so the result becomes the negative of now().
            time = CommonUtil
                    .parseDateMillis(serverDateText = AppConfig.serverTime
                            .subSequence(0, 4)
                            + ""
                            + AppConfig.serverTime.subSequence(4, 6)
                            + ""
                            + AppConfig.serverTime.subSequence(6, 8)
                            + " "
                            + AppConfig.serverTime.subSequence(8, 10)
                            + ""
                            + AppConfig.serverTime.subSequence(10, 12)
                            + ""
                            + AppConfig.serverTime.subSequence(12, 14))
                    - CommonUtil.now();
        }
        return time;
    }

    /**
     * 每三位数字还原为一个字符，并与密钥逐位异或
     */
    public static String decodeTripleDigits(String code) {
        // Reads code in groups of three characters and parses each group as an int, so values must
        // be zero-padded (65 as "065"). Each value is XORed with the cycling key and becomes one
        // char. Integer division drops trailing characters: a length of 10 gives 3 chars and
        // ignores the last character. A non-numeric group throws NumberFormatException.
        String ret = "";
        char[] temp = new char[code.length() / 3];

        String str = code;
        String S = "";
        for (int i = 0, i2 = 0; i < code.length() / 3; i++, i2++) {
            if (i2 == S.length()) {
                i2 = 0;
            }
            temp[i] = (char) (Integer
                    .parseInt(str.substring(i * 3, i * 3 + 3)) ^ S.charAt(i2));
        }

        for (int i = 0; i < code.length() / 3; i++) {
            ret += temp[i];
        }

        return ret;
    }

    /**
     * Parses the string form of the SDK level and returns 1 if it is not a number.
     */
    public static int getSdkVersion() {
        int ret = 1;
        try {
            ret = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns -1 for null input, for a split that does not yield exactly four pieces, or for any
     * non-numeric piece.
     */
    public static int packIpv4(String ipAddr) {
        int ret = -1;
        if (ipAddr == null) {
            ret = -1;
        } else {
            String[] stBuff = ipAddr.split("");
            int len = stBuff.length;
            if (len == 4) {
                int[] value = new int[len];
                for (int i = 0; i < len; i++) {
                    try {
                        value[i] = Integer.parseInt(stBuff[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
                logger.debug("" + value[0] + "" + value[1] + ""
                        + value[2] + "" + value[3]);
                // The first piece goes in the lowest byte: pieces 192,168,1,2 give 0x0201A8C0. The
                // & 0xff keeps only 8 bits of each piece, so 256 contributes 0.
                ret = (value[3] & 0xff) << 24 | (value[2] & 0xff) << 16
                        | (value[1] & 0xff) << 8 | (value[0] & 0xff);
            } else {
                logger.debug("" + ipAddr);
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the text does not match the pattern, so callers get epoch zero instead of an
     * exception.
     */
    public static long parseDateMillis(String dateString) {
        long dateTime = 0;
        DateFormat df = new SimpleDateFormat("");
        try {
            dateTime = df.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

}
