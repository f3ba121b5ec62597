/*
 * Checks whether external storage is mounted before starting the game. When it is not, it loads a
 * separate UI file and shows an error with a button that moves to WaitScene, which ends the app.
 * When it is mounted, it reads the stored F_CHECK flag, passes it to TitleScene and routes to
 * AuthScene or FirstCheckScene. step is 1 only in the error case and gates both drawing and touch
 * handling.
 */
package app.scene;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import app.input.TouchInput;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

/**
 * 外部ストレージの利用判定を行うためのシーン.
 * 外部ストレージにアクセスできる場合はAuthScene/FirstCheckSceneに遷移する.
 * 外部ストレージにアクセスできない場合は、エラー表示を行う.
 *
 */
public class StorageCheckScene extends BaseScene {

	private static final String[] shapeList = {
			"/ui/parts01.dat",
			"/ui/parts_icon01.dat",
	};

	private static final String[] nameList = {
		"text_str0",
		"text_str1",
		"button_str0",
		"button_str1",
		"button_str2",
	};

	int step = 0;

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public void update() {
		// do nothing
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();

		if (step == 1) {
			// Each message is drawn twice, first in black and then in red shifted by 2 pixels.
			NativeUImanager.drawSsaOne( "/ui/version_check.dat" );
			GlTextRenderer.setTextColor(0xff000000);
			// Font size scales with the screen height: 720 pixels give 24.
			GlTextRenderer.setFontSize( GlTextRenderer.getScreenHeight()/30 );

			int pos[] = NativeUImanager.getPartsPosition(
					"/ui/version_check.dat", nameList[0] );
			GlTextRenderer.drawText( ISFramework.getString( "fs_no_sd" ),
					pos[0], pos[1] );

			pos = NativeUImanager.getPartsPosition(
					"/ui/version_check.dat", nameList[1] );
			GlTextRenderer.drawText( ISFramework.getString( "fs_need_sd" ),
					pos[0], pos[1] );

			GlTextRenderer.setTextColor(0xffff0000);

			pos = NativeUImanager.getPartsPosition(
					"/ui/version_check.dat", nameList[0] );
			GlTextRenderer.drawText( ISFramework.getString( "fs_no_sd" ),
					pos[0]+2, pos[1]+2 );

			pos = NativeUImanager.getPartsPosition(
					"/ui/version_check.dat", nameList[1] );
			GlTextRenderer.drawText( ISFramework.getString( "fs_need_sd" ),
					pos[0]+2, pos[1]+2 );

			GlTextRenderer.setTextColor(0xffffffff);

			pos = NativeUImanager.getPartsPosition(
					"/ui/version_check.dat", nameList[4] );
			// Centres the label in the button_str2 part: left 100, right 300 and a text width of
			// 80 give x = 100 + (200-80)/2 = 160.
			pos[0] =
				(int)(pos[0] + (pos[2]-pos[0]-GlTextRenderer.measureTextWidth(
					ISFramework.getString( "fs_app_end" )))/2.0f);
			GlTextRenderer.drawText( ISFramework.getString( "fs_app_end" ),
					pos[0], pos[1] );

		}
	}

	@Override
	public void load() {
		String state = Environment.getExternalStorageState();
		if( !state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) )
		{
			byte[] sci_mc = NativeUImanager.loadRawResource( R.raw.version_check );
			byte[] temp_bs = NativeUImanager.loadRawResource( R.drawable.parts01 );
			// The layout loads only if both resources are non-empty; the icon image is added
			// either way.
			if( sci_mc.length != 0 && temp_bs.length != 0 )
			{
				NativeUImanager.loadSSaFromByteB(
						"/ui/version_check.dat", shapeList[0],
						sci_mc, temp_bs, 2.0f);
			}

			sci_mc = NativeUImanager.loadRawResource( R.drawable.parts_icon01 );
			NativeUImanager.addBmpFromByte(
					"/ui/version_check.dat", shapeList[1], sci_mc );

			step=1;
			NativeUImanager.gotoFrame( "/ui/version_check.dat", 2 );

		} else {
			Activity activity = ISFramework.getActivity();
			SharedPreferences pref = activity.getSharedPreferences(
					"IRUNA_ALPHA",
					Context.MODE_PRIVATE);

			// A missing key reads as 0, meaning the first check has not been done yet.
			int fCheck = pref.getInt("F_CHECK", 0);

			TitleScene.setMode( fCheck );
			// FirstCheckScene is used only when the flag is unset, firstCheckMode is 1, and test
			// mode is 4 or distribution code is 2. With the same ReportConfig values,
			// FirstCheckScene picks an empty URL and opens on its caution page.
			if ( fCheck == 0 && GameConfig.firstCheckMode == 1 ) {
				if ( ReportConfig.getTestMode() != 4
						&& ReportConfig.getDistributionCode() != 2 ) {
					SceneManager.getInstance().setScene( new AuthScene() );
				} else {
					SceneManager.getInstance().setScene(
							new FirstCheckScene() );
				}

			} else {
				SceneManager.getInstance().setScene( new AuthScene() );
			}
		}

		// Runs in both branches after the next scene has been requested.
		TextInput.initialize();

	}

	@Override
	public void onTouch2(MotionEvent event) {

		TouchInput.onTouchEvent(event);

		if (step == 1) {
			int iTouch_Num = NativeUImanager.updateTouchParts( "/ui/version_check.dat" );

			for (int i=0; i < iTouch_Num; i+=2) {

				String strData = NativeUImanager.touchNames[i];
				String strMode = NativeUImanager.touchNames[i+1];

				if(strMode.equals("DOWN")){
					// Only button 2, labelled with the app-end string, reacts.
					if(strData.equals("button_hit2")) {
						ISFramework.moveToPart(i);
						SceneManager.getInstance().setScene(
								new WaitScene());
					}
				}
			}
		}
	}
}
