package com.jalvetra.log;

/**
 * Settings read by UnsLogger, and the way to get a logger (UnsLogger itself is package-private).
 */
public class UnsLoggerHelper {
	public static final String APPNAME = "UnsLog";
	/** When true, UnsLogger dumps logcat to a file on external storage as it loads. */
	public static final boolean SAVE_TO_FILE = false;
	/** When true, the caller's position goes into the log tag instead of the message. */
	public static final boolean TAG_HAS_NAME = false;

	private static final ILogger defaultLogger = new UnsLogger(APPNAME);

	public static ILogger getDefaultLogger() {
		return defaultLogger;
	}
}
