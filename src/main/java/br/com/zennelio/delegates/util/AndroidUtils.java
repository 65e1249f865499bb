/*
 * Small Android helpers: a connectivity check that delegates to Util, and a reader that turns a
 * raw resource into a string.
 */
package br.com.zennelio.delegates.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class AndroidUtils {

	/**
	 * A network that is still connecting counts as connected, as in Util.hasConnectivity.
	 */
	public static boolean isConnected(Context context) {
		return Util.hasConnectivity(context);
	}

	/**
	 * Reads a raw resource as UTF-8 text. A read error is logged and gives what was read so far.
	 */
	public static String readRaw(Context context, int rawId) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			// copyStream closes both streams, so the resource stream is not left open, even on
			// error.
			FileUtil.copyStream(context.getResources().openRawResource(rawId), outputStream);
		} catch (IOException e) {
			SystemLog.log(e);
		}
		return new String(outputStream.toByteArray(), Charset.forName("UTF-8"));
	}
}
