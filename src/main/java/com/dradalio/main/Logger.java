/*
 * Collects messages in one static string, each ending in CRLF; errors are also printed to standard
 * output and prefixed with err=.
 */
package com.dradalio.main;

final class Logger {
	protected static String log = "log\r\n";

	protected static void resetLog() {
	}

	protected static void appendLog(String message) {
		log = log + message + "\r\n";
	}

	protected static void flushLog() {
	}

	protected static void logDebug() {
	}

	protected static void logError(String message) {
		System.out.println(message);
		log = log + "err=" + message + "\r\n";
	}
}
