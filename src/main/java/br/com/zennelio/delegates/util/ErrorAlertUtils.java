/*
 * Shows a ManagerError as an alert whose title and message come from the error and whose single
 * neutral button carries the platform OK label, built through GUIUtils.
 */
package br.com.zennelio.delegates.util;

import android.content.Context;
import android.content.DialogInterface;

import br.com.zennelio.delegates.manager.ManagerError;

public class ErrorAlertUtils {

	public static void showError(Context context, ManagerError error) {
		// A null listener means tapping OK runs no callback of its own; the dialog just closes.
		showError(context, error, null);
	}

	public static void showError(Context context, ManagerError error,
			DialogInterface.OnClickListener listener) {
		String title = error.getTitle();
		String message = error.getDescription();
		GUIUtils.showAlertDialog(context, title, message,
				context.getString(android.R.string.ok), listener);
	}

}
