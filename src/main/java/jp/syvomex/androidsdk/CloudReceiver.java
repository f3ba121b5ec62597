/*
 * Handles cloud-to-device broadcasts, which carry either a registration result or a pushed
 * message. A registration error is counted in ActionController storage, and a retry is scheduled
 * while fewer than ten errors have occurred. A new registration id is sent with SendRegistId. A
 * pushed message is URL-decoded and parsed as JSON, then filtered by which apps are or aren't
 * installed. Its behave value then decides what happens: CloudActivityD opens as a pop-up, a
 * status-bar notification that opens CloudActivity is posted, or an activity launches at once.
 * Outcomes are reported through a Tracker keyed by this app's package name.
 */
package jp.syvomex.androidsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudReceiver extends BroadcastReceiver {
	
	/**
	 * Does nothing unless message, context and packages are all non-null. Any exception while
	 * parsing or acting is reported as CloudError with the message id read so far, which stays 0
	 * if mesID is absent or was not yet read.
	 */
	private static void handleMessage(String message, Context context, String packages){
		
		// JSON チェックし、アプリを呼び出す
		if( message != null && context != null && packages != null ){
			final ClickReporter cTypeDialog = new ClickReporter();
			final Tracker eqsRes = new Tracker( context, packages );
			int idCloud = 0;
			try{
				JSONObject selfData = new JSONObject( message );
				
				if( selfData.has( "mesID") ){
					idCloud = selfData.getInt( "mesID" );
				}
				
				// アプリ未インストールチェック
				if( selfData.has( "usr" ) ){
					// Each "usr" rule names an app: typ 1 stops handling when that app is missing
					// and typ 2 stops it when the app is present, so the message goes on only if
					// every rule passes. Other typ values are ignored.
					PackageLister installedPack = new PackageLister();
					List<String> appList = installedPack.listInstalled( context );
					
					JSONArray usr = selfData.getJSONArray( "usr" );
					int usrSize = usr.length();
					for( int i = 0; i < usrSize; i++ ){
						JSONObject requires = usr.getJSONObject( i );
						int type = requires.getInt( "typ" );
						String appClass = requires.getString( "app" );
						String lMessage = null;
						switch( type ){
						// Reaches the log and return only when the app is missing; otherwise break
						// moves on to the next rule.
						case 1:
							// アプリ未インストールなら以降の処理はしない
							if( !appList.contains( appClass ) ) lMessage = appClass+"is not installed.";
							else break;
							Log.v( "Sdk", lMessage );
							return;
						// Mirror of case 1: stops only when the app is installed.
						case 2:
							// アプリインストール済みなら以降の処理はしない
							if( appList.contains( appClass ) ) lMessage = appClass+"is installed.";
							else break;
							Log.v( "Sdk", lMessage );
							return;
						default:
							break;
						}
					}
				}
				// 動作設定
				if( selfData.has( "behave" ) ){
					int act = selfData.getInt( "behave" );
					switch( act ){
					case 1:
						// ポップアップ通知
						if( selfData.has( "POP_UP" ) ){
							// The pop-up JSON goes to the activity as a string, together with the
							// package and the id. NEW_TASK is needed to start an activity from a
							// receiver's context, and MULTIPLE_TASK gives each pop-up its own
							// task.
							JSONObject pop_up = selfData.getJSONObject( "POP_UP" );
							Intent intent = new Intent( context, CloudActivityD.class );
							intent.setAction( Intent.ACTION_VIEW );
							intent.putExtra( "POP_UP", pop_up.toString() );
							intent.putExtra( "PACK", packages );
							intent.putExtra( "MESSAGE_ID", idCloud );
							intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
							context.startActivity( intent );
						}
						break;
					case 2: {
						// バー通知
						if( selfData.has( "notif" ) ){
							NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
							JSONObject parts = selfData.getJSONObject( "notif" );
							int ico = parts.getInt( "ico" );
							String tick = parts.getString( "tick" );
							final long when = System.currentTimeMillis();
							// ico is used directly as the icon resource id, and tick as the ticker
							// text.
							Notification notification = new Notification( ico, tick, when );
							PendingIntent pendingIntent = null;
							if( parts.has( "clk" ) ){
								JSONObject clk = parts.getJSONObject( "clk" );
								int ctype = clk.getInt( "typ" );
								 // The action "MES"+id makes each message's intent distinct, so
								 // pending intents for different messages are not treated as one.
								 Intent intent = new Intent( context, CloudActivity.class );
								 intent.setAction( "MES"+ idCloud );
								 intent.putExtra( "NOTIF_ID", idCloud );
								 intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
								// typ 2 adds a URL, and typ 3 adds PACK and CLASS only when both
								// are present. Any other typ sends the intent with just the id.
								switch( ctype ){
								case 2:
									String url = clk.getString( "url" );
									intent.putExtra( "URL", url );
									break;
								case 3:
									boolean isD = clk.has( "pack" );
									boolean isK = clk.has( "clas" );
									if( isD && isK ){
										String pack = clk.getString( "pack" );
										intent.putExtra( "PACK", pack );
										String clas = clk.getString( "clas" );
										intent.putExtra( "CLASS", clas );
									}
									break;
								}
								// FLAG_CANCEL_CURRENT drops an earlier pending intent that matches
								// this one before creating it. Without clk, the notification has
								// no click action.
								pendingIntent = PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
							}
							// vib and alm must both be present, but only the value 1 turns on
							// default vibration or the default notification sound.
							int vibb = parts.getInt( "vib" );
							int alm = parts.getInt( "alm" );
							if( vibb == 1 ) notification.defaults |= Notification.DEFAULT_VIBRATE;
							if( alm == 1 ) notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
							String title = parts.getString( "ttl" );
							String txt = parts.getString( "txt" );
							notification.setLatestEventInfo( context, title, txt, pendingIntent );
							// The message id doubles as the notification id, so a later message
							// with the same id replaces this notification.
							notificationManager.notify( idCloud, notification );
							// ログ送信
							if( idCloud > 0 ){
								// Only positive ids are reported on this path. The pop-up path
								// reports from CloudActivityD, and the launch path always reports.
								String eve = "&k=MessageID&v="+ idCloud;
								eqsRes.sendEventWithParams( "CloudFinish", eve );
							}
						} }
						break;
					case 3:
						// 即時起動
						boolean isD = selfData.has( "pack" );
						boolean isK = selfData.has( "clas" );
						// Launches only when both pack and clas are present, but CloudFinish is
						// sent either way.
						if( isD && isK ){
							String pans = selfData.getString( "pack" );
							String klss = selfData.getString( "clas" );
							cTypeDialog.launchActivity( pans, klss, context );
						}
						String eve2 = "&k=MessageID&v="+ idCloud;
						eqsRes.sendEventWithParams( "CloudFinish", eve2 );
						break;
					default:
						break;
					}
				}
			} catch( Exception e ){
				// The error is both reported to the tracker and logged, and the method then
				// returns normally.
				String eve3 = "&k=Error&v="+ e.toString() +"&k=MessageID&v="+ idCloud;
				eqsRes.sendEventWithParams( "CloudError", eve3 );
				Log.v( "SdkTestLog", "CLOUD JSON ERR! " + e.toString() );
			}
		}
	}
	
	/**
	 * Any exception from either branch is caught and dropped, so a bad broadcast ends silently.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try{
			final String packName = context.getPackageName();
			final Tracker eqsRes = new Tracker( context, packName );
			
			String action = intent.getAction();
			
			//set reception of regist_id event.
			if( action.equals( "com.google.android.c2dm.intent.REGISTRATION" ) ){
				Log.v( "SdkTestLog", "Regist Received" );
				String registrationId = intent.getStringExtra( "registration_id" );
				String error = intent.getStringExtra( "error" );
				// 登録に失敗した場合、10回未満ならリトライする
				if( error != null ){
					Log.v( "SdkTestLog", error );
					ActionController storeSurvey = new ActionController();
					final String eCloudErr = "eCloudErr";
					// The stored error count goes up by one after each error.
					// Graphics.scheduleRetry runs only while the count is below 10, so counts 0 to
					// 9 give at most ten retries, while RegistError is sent every time.
					int isRetry = (Integer)storeSurvey.read( eCloudErr, context, 3 );
					if( isRetry < 10 ){
						Graphics events = new Graphics();
						events.scheduleRetry( context );
					}
					eqsRes.sendEvent( "RegistError" );
					storeSurvey.write( eCloudErr, isRetry+1, context, 3 );
					return;
				}
				if( registrationId != null ){
					Log.v( "SdkTestLog", registrationId );
					// The id goes out as k1=registration_id&p1=<id> through sendEventWithData.
					Map<String, String> event = new HashMap<String, String>( 2 );
					event.put( "registration_id", registrationId );
					eqsRes.sendEventWithData( "SendRegistId", event );
				}
			}
			//receive notification
			else if( action.equals( "com.google.android.c2dm.intent.RECEIVE" ) ){
				Log.v( "SdkTestLog", "Data Received" );
				String message = intent.getStringExtra( "message" );
				// The payload arrives URL-encoded and is decoded as UTF-8 before JSON parsing.
				message = URLDecoder.decode( message, "UTF-8" );
				if( message != null ) Log.v( "Sdk", "Message: " + message );
				CloudReceiver.handleMessage( message, context, packName );
			}
		} catch( Exception e ){
		}
		return;
	}
}
