/*
 * Marks the migration as in progress in shared preferences, resets the native migration state and
 * builds a two-field dialog on the UI thread. Either button sets finished, which update picks up
 * to clear the preference and switch to the title; OK first passes both fields to submit. The
 * dialog cannot be cancelled by back or an outside tap, so only one of its two buttons ends the
 * screen.
 */
package app.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.GlTextRenderer;
import app.ui.TitleBackdrop;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * Character migration, opened from the title menu: asks for the migration key and its six-digit
 * code and hands them to importMigrationCharacter, then goes back to the title. While the dialog
 * is open PROGRESS_MIGRATION_KEY is 1, so a title screen reached before it closed opens this
 * screen again.
 */
public class MigrationScreen extends BaseScene {
	private static final int CODE_LENGTH = 6;

	private boolean finished = false;

	@Override
	public void load() {
		setInProgress(true);
		NativeConnection.InitializeMigrationCharacter();
		final Activity activity = ISFramework.getActivity();
		// Android views must be built on the UI thread, so the dialog is posted there; its button
		// callbacks then set finished from that thread, and update reads it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText keyField = new EditText(activity);
				keyField.setHint(ISFramework.getString("migration_key"));
				final EditText codeField = new EditText(activity);
				codeField.setHint(ISFramework.getString("migration_code"));
				codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(keyField);
				layout.addView(codeField);
				new AlertDialog.Builder(activity)
						.setView(layout)
						.setCancelable(false)
						.setPositiveButton(ISFramework.getString("ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								submit(keyField.getText().toString(), codeField.getText().toString());
							}
						})
						.setNegativeButton(ISFramework.getString("cancel"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finished = true;
							}
						})
						.show();
			}
		});
	}

	/**
	 * The code is sent digit by digit; a code that is not six digits sends nothing.
	 */
	private void submit(String key, String code) {
		// The key only has to be non-empty, while the code must be exactly six characters from 0
		// to 9, so "12345" or "12a456" sends nothing, yet finished is still set and the screen
		// returns to the title.
		if (key.length() > 0 && code.matches("[0-9]{" + CODE_LENGTH + "}")) {
			short[] digits = new short[CODE_LENGTH];
			for (int index = 0; index < CODE_LENGTH; index++) {
				// Subtracting '0' from each digit character gives its value: "402913" becomes 4,
				// 0, 2, 9, 1, 3.
				digits[index] = (short) (code.charAt(index) - '0');
			}
			NativeConnection.importMigrationCharacter(key, digits[0], digits[1], digits[2], digits[3], digits[4], digits[5]);
		}
		finished = true;
	}

	private void setInProgress(boolean inProgress) {
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		// commit writes synchronously, so the flag is stored before the dialog is posted and
		// before update later clears it.
		prefs.edit().putInt("PROGRESS_MIGRATION_KEY", inProgress ? 1 : 0).commit();
	}

	@Override
	public void update() {
		if (finished) {
			// finished is cleared first, so the preference write and the switch to the title
			// happen only once.
			finished = false;
			setInProgress(false);
			SceneManager.getInstance().setScene(new TitleScene());
		}
	}

	@Override
	public void onTouch2(MotionEvent event) {
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
		GlTextRenderer.setupOrtho2D();
		TitleBackdrop.getInstance().draw();
	}

	@Override
	public void dispose() {
	}
}
