package br.com.zennelio.delegates.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Responsável por manipular os logs gerados no sistema.
 */
public class Logs {

	/** TAGs usadas para identificação dos logs */
	private static final String TAG = "PQN";

	/** Flag que define se a classe que gerou o log será ou não exibida */
	private static final boolean CALLER = false;

	/** Divisor de valores de LOG */
	private static final String DIVISOR = ": ";

	// -------------------------------------------------------------------------
	// LOGGER
	// -------------------------------------------------------------------------

	/**
	 * Gerador de logs para Object's. Concatena todos os parametros passados
	 * e adiciona como log do sistema.
	 * 
	 * @param object
	 *            Valores a serem logados no LOG.
	 */
	public static void log(Object... object) {

		// Writes at ERROR level under tag "PQN", joining the arguments with ": ". For example,
		// log("a", 1, null) logs "a: 1: null".
		if (shouldLog()) {

			ArrayList<Object> objects = new ArrayList<Object>();
			for (Object obj : object) {
				objects.add(obj);
			}

			Log.e(TAG, TextUtils.join(DIVISOR, objects));

		}

	}

	/**
	 * Gerador de logs para Exception's.
	 * 
	 * @param throwable
	 *            Exception a ser logada no LOG.
	 */
	public static void log(Throwable throwable) {
		if (shouldLog()) {
			// The exception's own message is used, which can be null.
			Log.e(TAG, throwable.getMessage(), throwable);
		}
	}

	/**
	 * Gerador de logs para Exception's e Object's, nesta ordem. Concatena o
	 * Object passado a mensagem padrão da Exception junto como log do sistema.
	 * 
	 * @param object
	 *            Objeto a ser logada no LOG
	 * @param throwable
	 *            Exception a ser logada no LOG.
	 */
	public static void log(Object object, Throwable throwable) {
		if (shouldLog()) {
			// String.valueOf makes a null object log as "null".
			Log.e(TAG, String.valueOf(object), throwable);
		}
	}

	/**
	 * Prints a message with the given log level and tag.
	 * 
	 * @param logLevel
	 * @param source
	 * @param msg
	 */
	public static void log(int logLevel, String source, String msg) {
		// logLevel is an android.util.Log priority such as Log.DEBUG. source becomes the tag.
		if (shouldLog()) {
			Log.println(logLevel, source, msg);
		}
	}

	// -------------------------------------------------------------------------
	// GETTERS / SETTERS
	// -------------------------------------------------------------------------

	/**
	 * Checks if the logging is enabled.
	 * 
	 * @return
	 */
	public static boolean shouldLog() {
		// Always true, so every method here logs unconditionally.
		return true;
	}

}
