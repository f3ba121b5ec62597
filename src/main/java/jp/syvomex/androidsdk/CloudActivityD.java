/*
 * Shows a pushed pop-up as a screen built at run time from a JSON description passed in the
 * launching intent. Each entry of the "frm" array adds a title, a line of text or a button, and
 * buttons get click listeners that open a URL or another activity, all sharing one ClickReporter.
 * Once the layout is built, a Tracker reports CloudFinish with the message id. Any failure while
 * parsing or building is reported as CloudError instead.
 */
package jp.syvomex.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

// インライン画面の処理
public class CloudActivityD extends Activity {
	
	private static final ViewGroup.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private static final ViewGroup.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the POP_UP JSON, PACK and MESSAGE_ID extras that CloudReceiver puts in the intent;
		// a missing MESSAGE_ID becomes 0, and a missing POP_UP skips the layout but still reports
		// CloudFinish.
		super.onCreate(savedInstanceState);
		final ClickReporter cTypeDialog = new ClickReporter();
		// Window features must be requested before any setContentView call, and both the title
		// entry and the final scroll view make one later.
		requestWindowFeature( Window.FEATURE_LEFT_ICON );
		
		Intent intent = getIntent();
		String pop_up = intent.getStringExtra( "POP_UP" );
		String packName = intent.getStringExtra( "PACK" );
		int idCloud = intent.getIntExtra( "MESSAGE_ID", 0 );
		// PACK becomes the tracker's app key, so when it is null send returns early and this
		// screen reports nothing.
		final Tracker rest = new Tracker( CloudActivityD.this, packName );
		try {
			if( pop_up != null ){
				LinearLayout ll = new LinearLayout( CloudActivityD.this );
				ll.setOrientation( LinearLayout.VERTICAL );
				JSONObject selfData = new JSONObject( pop_up );
				
				JSONArray frm = selfData.getJSONArray( "frm" );
				int frmSize = frm.length();
				// Entries are handled in array order, so texts and buttons appear top to bottom as
				// listed. An unknown typ is skipped, but a missing key inside a known entry throws
				// and leads to CloudError.
				for( int i = 0; i < frmSize; i++ ){
					JSONObject formParts = frm.getJSONObject( i );
					int type = formParts.getInt( "typ" );
					switch( type ){
					case 1:
						// type 1 = title
						setTitle( formParts.getString( "ttl" ) );
						
						// This 1-pixel gray line is the content view only until the scroll view is
						// set after the loop, which replaces it.
						LinearLayout gLine = new LinearLayout( CloudActivityD.this );
						gLine.setBackgroundColor( Color.GRAY );
						gLine.setMinimumHeight( 1 );
						setContentView( gLine );
						break;
					case 2:
						// type 2 = message
						TextView tx = new TextView( CloudActivityD.this );
						tx.setText( formParts.getString( "mes" ) );
						tx.setTextSize( 20 );
						tx.setTextColor( Color.WHITE );
						tx.setPadding( 0, 20, 0, 20 );
						ll.addView( tx, fullWidthParams );
						break;
					case 8:
						// type 8 = button
						Button btn = new Button( CloudActivityD.this );
						btn.setText( formParts.getString( "lab" ) );
						int ev = formParts.getInt( "evt" );
						// Only evt values 1, 2 and 3 attach a listener; any other value leaves a
						// button that does nothing when tapped.
						switch( ev ){
						case 1:
							btn.setOnClickListener( new Familiar( CloudActivityD.this ) );
							break;
						case 2: {
							// goto browse
							String dest = formParts.getString( "url" );
							View.OnClickListener xxx = new MessageDialog( CloudActivityD.this, cTypeDialog, dest );
							btn.setOnClickListener( xxx );
							break;
						}
						// The activity target needs both pack and clas; if either is missing, the
						// button is still added but has no listener.
						case 3:
							// goto activity
							boolean isD = formParts.has( "pack" );
							boolean isK = formParts.has( "clas" );
							if( isD && isK ){
								String p = formParts.getString( "pack" );
								String c = formParts.getString( "clas" );
								View.OnClickListener xxx = new BaseScene( CloudActivityD.this, cTypeDialog, p, c );
								btn.setOnClickListener( xxx );
							}
							break;
						}
						ll.addView( btn, fullWidthParams );
						break;
					default:
						break;
					}
				}
				
				// The scroll view wraps the vertical list so long content can scroll, and the left
				// icon can only be set once a content view exists.
				ScrollView sl = new ScrollView( CloudActivityD.this );
				ll.setPadding( 20, 0, 20, 20 );
				sl.addView( ll );
				setContentView( sl, wrapParams );
				getWindow().setFeatureDrawableResource( Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_more );
				
			}
			// Sent as a k/v pair that Tracker.sendEventWithParams turns into k1=MessageID&p1=<id>.
			String eve2 = "&k=MessageID&v="+ idCloud;
			rest.sendEventWithParams( "CloudFinish", eve2 );
		} catch( Exception e ){
			// The exception text is sent in the same k/v form, followed by the message id read
			// from the intent.
			String eveName = "&k=Error&v="+ e.toString() +"&k=MessageID&v="+ idCloud;
			rest.sendEventWithParams( "CloudError", eveName );
		}
	}
}
