package com.sysarex.your2013cam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts and the help dialog.
 */
public class Dialogs {

	public static void message(Context context, int resId) {
		message(context, context.getString(resId));
	}

	// Shown on the main thread, as savePhoto calls this from its background thread.
	public static void message(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void helpDialog(Context context, int buttonTextId) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.app_name)
			.setMessage(R.string.help_text)
			.setPositiveButton(buttonTextId, null)
			.show();
	}
}
