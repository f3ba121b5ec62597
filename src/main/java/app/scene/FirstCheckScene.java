/*
 * Shows the first-launch agreement screens and records acceptance before moving on to AuthScene.
 * load picks a terms URL from ReportConfig. With a URL it starts in phase 2 (terms text with web,
 * no and yes buttons); without one it starts in phase 1 (a scrolling caution text with one
 * button). onTouch2 only sets nextPhase, or on acceptance writes F_CHECK=1 to the "IRUNA_ALPHA"
 * preferences and switches scene. update applies a pending phase change to the UI frame and
 * creates or drops the NewsPanel used by phase 4, and draw renders the text for the current phase.
 * Phase numbers are also used as frame numbers of the UI file.
 */
package app.scene;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;

import app.config.ReportConfig;
import app.input.TouchInput;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui.TitleBackdrop;
import app.ui2.NewsPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

public class FirstCheckScene extends BaseScene {

	private static final String dataNameList = "/ui/first_check.dat";

	private static final String[] shapeList = {
			"/ui/parts01.dat",
			"/ui/parts_icon01.dat",
	};

	/**
	 * Part names whose positions become strPos rows in phase 1: index 0 is the heading, 1 to 12
	 * are the twelve visible caution rows, and 13 to 14 are button labels.
	 */
	private static final String[] nameList = {
			"text_str0",
			"text_str1",
			"text_str2",
			"text_str3",
			"text_str4",
			"text_str5",
			"text_str6",
			"text_str7",
			"text_str8",
			"text_str9",
			"text_str10",
			"text_str11",
			"text_str12",
			"button_str0",
			"button_str1",
	};

	private static String[] cautionStr;
	private static String[] termsStr;
	private static String[] choiceStr;

	/**
	 * Empty means phase 1 is used; load rewrites it on each entry to the scene.
	 */
	private static String Terms_of_Service_URL = "";

		/**
		 * Text positions as {x, y} per row; the row count is termsStr.length in phase 2 and
		 * nameList.length in phase 1.
		 */
		private int[][] strPos;

	private int strPos_Title[];
	private int str_h;
	private int str_w_Button;
	private int str_w_Button_Str[];

	/**
	 * phase is what is drawn; nextPhase is what touch requests. They differ only until the next
	 * update applies the change.
	 */
	private int phase = 0;
	private int nextPhase = 0;

	/**
	 * Vertical distance between two caption rows, used to turn drag distance into whole rows of
	 * scroll.
	 */
	private int str_space;

	/**
	 * Drag anchor, set to touchPositions[i+1] on DOWN over "text_hit" and advanced by each whole
	 * row consumed on MOVE.
	 */
	private int m_iTouch_X;
	private int m_iScroll = 0;
	private int Scroll_Bar_Y = 0;

	/**
	 * Set when the scroll offset changes, so update moves the scroll bar part only once per
	 * change.
	 */
	private boolean bDraw_Scroll = false;

	private NewsPanel news_view = null;

	@Override
	public void onTouch2(MotionEvent event) {

		TouchInput.onTouchEvent(event);

		int iTouch_Num = NativeUImanager.updateTouchParts(dataNameList);

		// touchNames holds pairs of part name and event mode, so the loop steps by two and
		// iTouch_Num counts both entries of each pair.
		for (int i=0; i<iTouch_Num; i+=2) {

			String strData = NativeUImanager.touchNames[i];
			String strMode = NativeUImanager.touchNames[i+1];

			if(strMode.equals("DOWN")){
				if(strData.equals("button_hit0")) {
					ISFramework.moveToPart(i);

					// Button 0 means accept in phase 1, open the web terms in phase 2 (to 4), and
					// return to the terms screen from phases 3 and 4.
					switch (phase) {
					case 1:
						Activity activity = ISFramework.getActivity();
						SharedPreferences pref = activity.getSharedPreferences(
								"IRUNA_ALPHA",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// Storing 1 marks the check as done; StorageCheckScene reads this key and
						// passes the value to TitleScene.setMode.
						final int F_CHECK_LOCK = 1;
						editor.putInt("F_CHECK", F_CHECK_LOCK);
						editor.commit();

						SceneManager.getInstance().setScene( new AuthScene() );

						break;

					case 2:
						nextPhase = 4;
						break;

					case 3:
						nextPhase = 2;
						break;

					case 4:
						nextPhase = 2;
						break;

					default:
						break;
					}

				} else if(strData.equals("button_hit1")) {
					ISFramework.moveToPart(i);

					switch (phase) {
					case 2:
						nextPhase = 3;
						break;

					default:
						break;
					}

				} else if(strData.equals("button_hit2")) {
					ISFramework.moveToPart(i);

					switch (phase) {
					case 2:
						Activity activity = ISFramework.getActivity();
						SharedPreferences pref = activity.getSharedPreferences(
								"IRUNA_ALPHA",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						final int F_CHECK_LOCK = 1;
						editor.putInt("F_CHECK", F_CHECK_LOCK);
						editor.commit();

						SceneManager.getInstance().setScene( new AuthScene() );
						break;

					default:
						break;
					}

				}


				if(strData.equals ("text_hit")){
					m_iTouch_X = NativeUImanager.touchPositions[i+1];
				}

			}
			else if(NativeUImanager.touchNames[i+1].equals("MOVE")) {

				if(strData.equals("text_hit")){
					// Only the caution text scrolls; drags in other phases are ignored.
					if( phase != 1 )continue;

					// Integer division keeps whole rows and carries the remainder in the anchor.
					// With str_space 30, a press at 200 and a move to 135 give 65/30 = 2 rows, the
					// anchor becomes 140, and the view scrolls two rows forward. Dragging the
					// other way gives a negative count, which scrolls back.
					int iStar_Y = m_iTouch_X - NativeUImanager.touchPositions[i+1];

					iStar_Y /= str_space;
					m_iTouch_X -= iStar_Y*str_space;
					if( 0 != iStar_Y )
					{
						// Clamped to 0..length-12 so the twelve visible rows never run past the
						// end; the 51 lines loaded in load allow offsets 0 to 39.
						int iScroll = Math.min( m_iScroll + iStar_Y , cautionStr.length - 12 );
						iScroll = Math.max( iScroll, 0 );
						if( m_iScroll != iScroll )
						{
							m_iScroll = iScroll;
							// Maps the offset linearly onto 0..171: offset 13 of 39 gives
							// 171*13/39 = 57.
							Scroll_Bar_Y = (171*m_iScroll/(cautionStr.length - 12));
							bDraw_Scroll = true;
						}
					}
				}

			}

		}

	}

	@Override
	public void dispose() {
		// Calls onStart on any remaining panel and drops it before the UI file is deleted.
		if( news_view != null ) {
			news_view.onStart();
			news_view = null;
		}
		releaseResources();
	}

	@Override
	public void update() {
		TitleBackdrop.getInstance().update();
		
		// Phase changes run here, not in the touch handler; first the old phase is torn down, then
		// the new one is set up.
		if(phase != nextPhase) {
			switch (phase) {
			// Leaving phase 4 calls onStart on the panel and releases it, so a later entry builds
			// a fresh one.
			case 4:
				if( news_view != null ) {
					news_view.onStart();
					news_view = null;
				}
				break;
			default:
				break;
			}
			switch (nextPhase) {
			case 2:
				NativeUImanager.gotoFrame( dataNameList, nextPhase );
				break;

			case 3:
				NativeUImanager.gotoFrame( dataNameList, nextPhase );
				break;

			// Replaces any panel made in load with one sized to the "terms_of_service" part
			// rectangle {left, top, right, bottom} of frame 4, and loads the URL into it.
			case 4:
				NativeUImanager.gotoFrame( dataNameList, nextPhase );

				int pos_terms[] = NativeUImanager.getPartsPosition(dataNameList, "terms_of_service");
				news_view = new NewsPanel( pos_terms[0], pos_terms[1], pos_terms[2]-pos_terms[0], pos_terms[3]-pos_terms[1] );
				news_view.showUrlWithColor(
						Terms_of_Service_URL, Color.WHITE );
				news_view.gotoFrame(2);
				break;

			default:
				break;
			}

			phase = nextPhase;
		}

		// Moves the scroll bar part by the current offset once per change.
		if( phase == 1 && bDraw_Scroll)
		{
			NativeUImanager.changePosition(dataNameList, "part 1",
					284, 21+Scroll_Bar_Y);
			NativeUImanager.changePosition(dataNameList, "part 1",
					0, Scroll_Bar_Y);
			bDraw_Scroll = false;
		}
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
		GlTextRenderer.setupOrtho2D();
		TitleBackdrop.getInstance().draw();
		NativeUImanager.drawSsaOne( dataNameList );

		// Uses the height of the text_str0 part as the font size, so the text fits the layout
		// boxes.
		GlTextRenderer.setFontSize(str_h);
		GlTextRenderer.setTextColor(Color.WHITE);
		switch (phase) {
		case 1:
			String string = ISFramework.getString("caution_readme");

			GlTextRenderer.drawText(string,
					strPos[0][0],
					strPos[0][1]);

			// i is the visible row and i+m_iScroll the source line. At most twelve rows are drawn,
			// and fewer near the end of the text.
			for(int i=0,j=0;i+m_iScroll<cautionStr.length && i < 12;i++,j++) {
				GlTextRenderer.drawText(cautionStr[i + m_iScroll],
						strPos[1][0],
						strPos[j + 1][1]);
			}

			GlTextRenderer.setTextColor(Color.WHITE);

			string = ISFramework.getString("understanding" );
			// Centres the label in the button: the button's left edge plus half its width, minus
			// half the measured label width.
			GlTextRenderer.drawText(string,
					strPos[13][0] + (str_w_Button/2) -
					(str_w_Button_Str[0]/2),
					strPos[13][1]);

			// Restores white as the text color for the next draw.
			GlTextRenderer.setTextColor(0xffffffff);

			break;
		case 2:
			string = ISFramework.getString("terms_of_service_title");

			GlTextRenderer.drawTextCentered( string,
					strPos_Title[0],
					strPos_Title[1] );

			// Draws at most ten terms lines, each at the position read from text_str1 and the
			// following parts in load.
			for(int i=0;i<termsStr.length && i < 10;i++) {
				GlTextRenderer.drawText(termsStr[i],
						strPos[i][0],
						strPos[i][1]);
			}

			GlTextRenderer.setTextColor(Color.WHITE);

			GlTextRenderer.drawTextCenteredAtPart(
					ISFramework.getString("terms_of_service_button_web"),
					dataNameList,
					"button_center0");

			GlTextRenderer.drawTextCenteredAtPart(
					ISFramework.getString("terms_of_service_button_no"),
					dataNameList,
					"button_center1");

			GlTextRenderer.drawTextCenteredAtPart(
					ISFramework.getString("terms_of_service_button_yes"),
					dataNameList,
					"button_center2");

			GlTextRenderer.setTextColor(0xffffffff);

			break;
		case 3:

			// The choice lines are placed directly at text_str1 and the following parts of the
			// current frame.
			for(int i=0;i<choiceStr.length && i < 10;i++) {
				GlTextRenderer.drawTextAtPart(choiceStr[i],
						dataNameList,
						"text_str"+(i+1) );
			}

			GlTextRenderer.setTextColor(Color.WHITE);

			GlTextRenderer.drawTextCenteredAtPart(
					ISFramework.getString("terms_of_service_button_return"),
					dataNameList,
					"button_center0");

			GlTextRenderer.setTextColor(0xffffffff);

			break;
		case 4:
			GlTextRenderer.setTextColor(Color.WHITE);

			GlTextRenderer.drawTextCenteredAtPart(
					ISFramework.getString("terms_of_service_button_return"),
					dataNameList,
					"button_center0");

			// news_view is always set on this path, because update creates it when entering phase
			// 4.
			news_view.reset();
			break;
		default:
			break;
		}

	}

	@Override
	public void load() {
		// Only test mode 0 with distribution code 0 or 1 gets a non-empty URL; every other
		// combination falls back to the caution text.
		switch ( ReportConfig.getTestMode() ) {
		case 0:
			switch ( ReportConfig.getDistributionCode() ) {
			case 0:
			case 1:
				Terms_of_Service_URL = "http://android.game.example/riyoukiyaku";
				break;
			default:
				Terms_of_Service_URL = "";
				break;
			}
			break;
		case 4:
		default:
			Terms_of_Service_URL = "";
			break;
		}

		cautionStr = new String[]{
				"GAMECO, Inc. (\"GAMECO\") owns and",
				"operates Starfield Quest (\"APPLICATION\").",

				"Please read the terms and conditions of",
				"End User License Agreement (\"EULA\")",
				"before using the APPLICATION.",

				"",

				"By using the APPLICATION, you are",
				"agreeing to be bound by the terms and",
				"conditions of EULA.",

				"",

				"IF YOU DO NOT AGREE TO THESE TERMS,",
				"THEN YOU HAVE NO RIGHT TO ACCESS OR USE",
				"OUR SERVICES OR CONTENTS",
				"(INCLUDING OUR WEBSITES).",

				"",

				"Service can be used for free of charge",
				"excluding some services.",

				"",

				"Information fee for this service are",
				"the following;",
				"Monthly Free to Play",
				"Monthly Gold Ticket US$5.99,",
				"Monthly Silver Ticket US$4.99,",
				"Monthly Bronze Ticket US$3.99,",
				"and individual US$0.99, US$4.99,",
				"US$9.99, US$19.99, US$49.99, US$99.99",
				"including tax.",

				"",

				"Download and gameplay for APPLICATION",
				"will require communication fees on the",
				"transmission method you use.",

				"",

				"If the game does not start, please",
				"delete this application and reinstall",
				"it from Google Play(TM) for",
				"free of charge.",

				"",

				"If a problem cannot be solved,",
				"Please contact us from our website.",

				"",

				"This service or our website will",
				"require you to register \"Google ID\"",
				"for indentifying you or acquire",
				"contact information.",

				"",

				"Information you have provided will be",
				"used according to our Privacy Policy.",

				"",

				"*Android and Google Play are registered",
				"trademarks of Google, Inc.",

				"                                       ",
		};		// end of cautionStr

		// Both arrays come from string resources; the caution text above is built in code instead.
		termsStr = ISFramework.getStringArray( "terms_of_service_first" );

		choiceStr = ISFramework.getStringArray( "terms_of_service_chice_no" );

		// Loads the layout and the two part images under dataNameList; every later position lookup
		// and draw uses this name.
		byte[] sci_mc = NativeUImanager.loadRawResource( R.raw.first_check );
		byte[] temp_bs = NativeUImanager.loadRawResource( R.drawable.parts01 );
		NativeUImanager.loadSSaFromByteB( dataNameList, shapeList[0],
				sci_mc, temp_bs, 2.0f);

		sci_mc = NativeUImanager.loadRawResource( R.drawable.parts_icon01 );
		NativeUImanager.addBmpFromByte( dataNameList, shapeList[1], sci_mc );

		// Positions are read after switching to the frame that holds the parts, so the frame order
		// below matters.
		if( 0 < Terms_of_Service_URL.length() ) {
			this.strPos = new int[termsStr.length][2];
			this.phase = 2;
			this.nextPhase = 2;
			NativeUImanager.gotoFrame( dataNameList, 2 );

			this.strPos_Title = NativeUImanager.getPartsPosition(dataNameList, "text_str0");
			// Turns the title's left edge into its horizontal centre: left 100 and right 300 give
			// 200, for drawTextCentered.
			strPos_Title[0] += (strPos_Title[2] - strPos_Title[0])/2;

			for(int k=0;k<termsStr.length;k++) {
				strPos[k] = NativeUImanager.getPartsPosition(dataNameList,
						"text_str" + (k+1));
			}

			NativeUImanager.gotoFrame( dataNameList, 4 );
			int pos_terms[] = NativeUImanager.getPartsPosition(dataNameList, "terms_of_service");
			// This first panel is shifted down by the renderer's base height.
			pos_terms[1] += GlTextRenderer.getBaseHeight();
			pos_terms[3] += GlTextRenderer.getBaseHeight();
			news_view = new NewsPanel(
					pos_terms[0], pos_terms[1],
					pos_terms[2]-pos_terms[0],
					pos_terms[3]-pos_terms[1]
					);
		} else {
			this.strPos = new int[nameList.length][2];
			this.phase = 1;
			this.nextPhase = 1;
			NativeUImanager.gotoFrame( dataNameList, 1 );
			for(int k=0;k<nameList.length;k++) {
				int pos_terms[] = NativeUImanager.getPartsPosition(
						dataNameList, nameList[k] );
				// Row 0 is centred for the heading text, and rows 1 to 12 for a fixed sample
				// string. The remaining rows keep the part's left edge.
				if( 0 == k ) {
					this.strPos[k][0] =
							GlTextRenderer.centerTextX(
									pos_terms[0],
									pos_terms[2],
									(pos_terms[3] - pos_terms[1]),
								ISFramework.getString("caution_readme"));
				} else if( 1 <= k && k < 13 ) {
					this.strPos[k][0] =
							GlTextRenderer.centerTextX(
									pos_terms[0],
									pos_terms[2],
									(pos_terms[3] - pos_terms[1]),
									"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042");
				} else {
					this.strPos[k][0] = pos_terms[0];
				}

				this.strPos[k][1] = pos_terms[1];
			}
			// Overrides the x of row 1, which the draw loop uses for every caution row: the screen
			// centre minus half the width of the last caution line, which is all spaces.
			this.strPos[1][0] = (int) ((GlTextRenderer.getScreenWidth()/2) -
					(GlTextRenderer.measureTextWidth( cautionStr[cautionStr.length-1] )/2));

			int pos_terms_h[] = NativeUImanager.getPartsPosition(
					dataNameList, "text_str1" );
			int pos_terms[] = NativeUImanager.getPartsPosition(
					dataNameList, "text_str2" );
			// abs keeps the spacing positive whichever way the two parts are ordered.
			str_space = pos_terms[1] - pos_terms_h[1];
			str_space = Math.abs(str_space);
		}

		// Text height and button metrics are always taken from frame 1, whichever phase was
		// chosen.
		NativeUImanager.gotoFrame( dataNameList, 1 );

		int pos_terms[] = NativeUImanager.getPartsPosition(
				dataNameList, nameList[0] );
		str_h = pos_terms[3]-pos_terms[1];

		pos_terms = NativeUImanager.getPartsPosition(
				dataNameList, nameList[nameList.length-2] );
		str_w_Button = pos_terms[2]-pos_terms[0];

		str_w_Button_Str = new int[2];

			// Label widths are measured at the same font size draw uses, so the centring in phase
			// 1 lines up.
			GlTextRenderer.setFontSize( str_h );

			str_w_Button_Str[0] = (int)GlTextRenderer.measureTextWidth(
					ISFramework.getString(
					"understanding" ) );
			str_w_Button_Str[1] = (int)GlTextRenderer.measureTextWidth(
					ISFramework.getString(
					"back" ) );

		ScreenFade.fadeOut(15);

		// Returns the UI to the chosen phase's frame after the measuring steps moved it.
		NativeUImanager.gotoFrame( dataNameList, phase );

	}

	/**
	 * Frees the UI file loaded in load; dispose calls it on exit.
	 */
	public void releaseResources() {
		NativeUImanager.deleteSsaFile( dataNameList );
	}

}
