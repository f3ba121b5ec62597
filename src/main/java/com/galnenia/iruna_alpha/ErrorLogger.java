/*
 * Static forwards to CrashReporter. log and logException do the same thing, and the two-argument
 * log also passes a text saying where the error was caught.
 */
package com.galnenia.iruna_alpha;

import app.config.CrashReporter;

/**
 * Hands caught exceptions to CrashReporter, under the names the web pages use.
 */
public class ErrorLogger {
	public static void log(Throwable e) {
		CrashReporter.report(e);
	}

	public static void log(Throwable e, String where) {
		CrashReporter.reportWithMessage(e, where);
	}

	public static void logException(Throwable e) {
		CrashReporter.report(e);
	}
}
