package com.dradalio.main;

final class Logger {
	protected static String log = "log\r\n";

	protected static void resetLog() {
	}

	protected static void appendLog(String paramString) {
		log = log + paramString + "\r\n";
	}

	protected static void flushLog() {
	}

	protected static void logDebug() {
	}

	protected static void logError(String paramString) {
		System.out.println(paramString);
		log = log + "err=" + paramString + "\r\n";
	}
}
