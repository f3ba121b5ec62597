/*
 * Shows a blocking error dialog and then ends the app. load posts a non-cancelable alert whose
 * message joins the first two entries of the "auth_cancel" string array with a newline. Its OK
 * button switches to a WaitScene, which finishes the activity. Until then, each frame clears touch
 * ring effects and the screen.
 */
package app.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import app.ui.GlTextRenderer;
import app.ui.TouchRingEffect;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

public class AuthErrorScene extends BaseScene {
	

	@Override
	public void onTouch2(MotionEvent event){}
	
	@Override
	public void update() {
		TouchRingEffect.clear();
	}
	
	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
	}

	@Override
	public void load() {
		final Activity activity = ISFramework.getActivity();
		// Android dialogs must be created on the UI thread, so the builder work is posted there
		// instead of running on the calling thread.
		activity.runOnUiThread( new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				String[] msg_auth_cancel = ISFramework.getStringArray(
						"auth_cancel");
				builder.setMessage(msg_auth_cancel[0] + "\n" +
									msg_auth_cancel[1]);
				
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								SceneManager.getInstance().setScene(
										new WaitScene());
							}
				});

				// Without this, back or an outside tap could close the dialog without reaching the
				// scene switch in the OK handler.
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	@Override
	public void dispose() {
	}
}
