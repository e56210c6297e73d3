/*
 * Logs an exception and its message at error level under one tag.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(Exception ex) {
		Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
	}
}
