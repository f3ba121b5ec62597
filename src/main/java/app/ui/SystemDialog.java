/*
 * Keeps one Android dialog at a time in static fields. The dialog is built and dismissed on the UI
 * thread through runOnUiThread, while the id and the closed flag change at once on the caller's
 * thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * A system message over the game (a lost connection, for one), shown as an Android dialog with
 * an OK button. Each dialog has an id; close(id) takes down the dialog of that id. isClosed is
 * true once no dialog is up, by OK or by close.
 */
public abstract class SystemDialog {
	private static Dialog dialog;
	private static int dialogId = -1;
	/**
	 * volatile so that a poll from the game thread sees the change the OK button makes on the UI
	 * thread.
	 */
	private static volatile boolean closed = true;

	public static void show(final int id, final String message) {
		final Activity activity = ISFramework.getActivity();
		closed = false;
		dialogId = id;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A newer show replaces the dialog on screen, and the old one is dismissed without
				// its OK running.
				if (dialog != null) {
					dialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						dialog = null;
						dialogId = -1;
						closed = true;
					}
				});
				dialog = builder.show();
			}
		});
	}

	public static void close(int id) {
		// A stale id does nothing, so it cannot take down a newer dialog.
		if (dialogId != id) {
			return;
		}
		dialogId = -1;
		closed = true;
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	public static boolean isClosed() {
		return closed;
	}
}
