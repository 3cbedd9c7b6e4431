/*
 * Writes log lines to Android Log under one fixed tag, gated by a static enabled flag and the
 * public static logLevel threshold. One shared instance serves all callers. Each instance method
 * prefixes the message with the caller's thread, file and line when a caller frame can be found on
 * the stack.
 */
package com.calnolor.cj.logging;

import android.util.Log;

/**
 * level: VERBOSE(2) < DEBUG(3) < INFO(4) < WARN(5)
 * 
 */
public final class Logger {
	

	/**
	 * With the default Log.ERROR, every check below (WARN at most) fails, so nothing is written
	 * until logLevel is lowered.
	 */
	public static int logLevel = Log.ERROR;
	private static boolean enabled = true;
	private static final Logger instance = new Logger();
	private Logger(){}
	public static Logger getInstance() {
		return instance;
	}
	
	
	/**
	 * Static and gated at WARN, and it passes the exception so Android Log prints its stack trace.
	 */
	public static void logError(Exception e) {
		if (enabled && Logger.logLevel <= Log.WARN) {
			Log.w("[MobileVideo]", "error", e);
		}
	}
	
	/**
	 * Walks the current stack and skips native frames, Thread frames (the getStackTrace call) and
	 * Logger's own frames. The first frame left is the caller, giving a prefix like [ main:
	 * DownloadTask.java:134 ]; it returns null when no frame qualifies.
	 */
	private String getCallerTag() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (stackTrace != null) {
			for (StackTraceElement elm : stackTrace) {
				if (!elm.isNativeMethod()) {
					if (!elm.getClassName().equals(Thread.class.getName())) {
						if (!elm.getClassName().equals(getClass().getName())) {
							StringBuilder sb = new StringBuilder();
							sb.append("[ ");
							sb.append(Thread.currentThread().getName());
							sb.append(": ");
							sb.append(elm.getFileName());
							sb.append(":");
							sb.append(elm.getLineNumber());
							sb.append(" ]");
							
							return sb.toString();
						}
					}
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * 记录INFO级别的日志
	 * @param obj
	 */
	public final void info(Object obj) {
		if (enabled && Logger.logLevel <= Log.INFO) {
			String tag = getCallerTag();
			if (tag != null) {
				String message = new StringBuilder(tag).append(" - ").append(obj).toString();
				Log.i("[MobileVideo]", message);
			} else {
				// With no caller frame found, the message is written without a prefix.
				Log.i("[MobileVideo]", obj.toString());
			}
		}
	}

	/**
	 * 记录VERBOSE级别的日志
	 * @param obj
	 */
	public final void verbose(Object obj) {
		if (enabled && Logger.logLevel <= Log.VERBOSE) {
			String tag = getCallerTag();
			if (tag != null) {
				String message = new StringBuilder(tag).append(" - ").append(obj).toString();
				Log.v("[MobileVideo]", message);
			} else {
				Log.v("[MobileVideo]", obj.toString());
			}
		}
	}

	/**
	 * 记录WARN级别的日志
	 * @param obj
	 */
	public final void warn(Object obj) {
		if (enabled && Logger.logLevel <= Log.WARN) {
			String tag = getCallerTag();
			if (tag != null) {
				String message = new StringBuilder(tag).append(" - ").append(obj).toString();
				Log.w("[MobileVideo]", message);
			} else {
				Log.w("[MobileVideo]", obj.toString());
			}
		}
	}

	/**
	 * 记录DEBUG级别的日志
	 * @param obj
	 */
	public final void debug(Object obj) {
		if (enabled && Logger.logLevel <= Log.DEBUG) {
			String tag = getCallerTag();
			if (tag != null) {
				String message = new StringBuilder(tag).append(" - ").append(obj).toString();
				Log.d("[MobileVideo]", message);
			} else {
				Log.d("[MobileVideo]", obj.toString());
			}
		}
	}
}
