package br.com.zennelio.delegates.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Esta é uma classe simples de logger de mensagens.
 */
public final class SystemLog {

	/** TAGs usadas para identificação dos logs */
	private static final String TAG = "PQN";

	/**
	 * Public and mutable. It gates showLog and info only. log always writes.
	 */
	public static boolean isDebugging = true;

	public static void showLog(String stage, String error) {
		if (isDebugging) {
			Log.i(stage, error);
		}
	}

	// -------------------------------------------------------------------------
	// LOGGER
	// -------------------------------------------------------------------------

	/**
	 * Gerador de logs para Object's. Concatena todos os parametros passados e
	 * adiciona como log do sistema.
	 * 
	 * @param object
	 *            Valores a serem logados no LOG.
	 */
	public static void log(Object... object) {

		ArrayList<Object> objects = new ArrayList<Object>();
		for (Object obj : object) {
			objects.add(obj);
		}
		Log.e(TAG, TextUtils.join(": ", objects));

		// Index 3 is taken as the caller of log(). Calling log through another helper method
		// shifts which frame is reported.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		String className = trace[3].getClassName();
		String fileName = trace[3].getFileName();
		int lineNumber = trace[3].getLineNumber();

		Log.w(TAG,
				String.format("\n     at %s(%s:%d)", className, fileName,
						lineNumber));
	}

	/**
	 * Handle info logs. Same as {@link #log}, but only logged when
	 * {@link #isDebugging} is <tt>true</tt>.
	 * 
	 * @param object
	 */
	public static void info(Object... object) {
		if (isDebugging) {
			// Joins the array directly with ": ", like log but at INFO level.
			Log.i(TAG, TextUtils.join(": ", object));
		}
	}

}
