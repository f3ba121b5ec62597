/*
 * Runs the in-game web shop as a scene. load reads the stored IDs and calls onHide, which works
 * out the web view rectangle and the five overlay buttons; then createWebView builds the WebView
 * on the UI thread and opens the page chosen by pageType. Every frame, update polls load progress
 * through updateProgress and drives the static state field, which the page, the JavaScript bridge,
 * the purchase callbacks and the touch and key handlers all write. Leaving is staged over three
 * frames: STATE_BACK tears the view down, then STATE_WAIT_CREATE and STATE_WAIT_LOAD pass before
 * the next scene is chosen.
 */
package app.scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.callback.MenuListener;
import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.input.TouchInput;
import app.purchase.PurchaseManager;
import app.purchase.PurchaseResult;
import app.purchase.PurchaseStep;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import billing.BillingManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_en.R;

import java.io.File;
import java.net.URLDecoder;

public class ShopScene extends BaseScene
{
	/**
	 * Key under which the overlay button layout is loaded, drawn, hit-tested and deleted; only
	 * index 0 is used.
	 */
	private static final String[] buttonDataFiles = {	"/ui/web_button.dat",		};
	private static final String[] partsDataFiles = {	"/ui/parts01.dat",			};
	/**
	 * Part names returned by touch hit-testing. The order matches the HIT_* indices and
	 * hitDrawables, and onHide looks each part up by the same "hit" + i name.
	 */
	private static final String[] hitNames = {			"hit0", "hit1","hit2",	"hit3",	"hit4"		};
	static final int[] hitDrawables = {					R.drawable.fix_02,R.drawable.fix_03,R.drawable.fix_04,R.drawable.fix_05,R.drawable.fix_06	};

	private WebView webView;
	private FrameLayout frameLayout;
	private LinearLayout webContainer;
	/**
	 * Guards every read and write of webView, because the game thread checks it while the UI
	 * thread creates and destroys it.
	 */
	private final Object lock = new Object();
	/**
	 * Static, so JsBridge, setStateDone and the WebView callbacks can change it without an
	 * instance; a new ShopScene resets it to STATE_LOADING.
	 */
	private static int state;
	private int alphaLevel;
	private Sprite buttons[];
	private int width;
	private int height;
	private int originX;
	private int originY;
	private static final int HIT_BACK = 0;
	private static final int HIT_ITEM = 1;
	private static final int HIT_SHOP = 2;
	private static final int HIT_HELP = 3;
	private static final int HIT_PREV = 4;
	private int pageType;
	private String iid;
	private String aid;
	private static ProgressBar progressBar;
	private static LinearLayout progressContainer;
	private static LinearLayout iconContainer;
	private static LinearLayout iconView;
	private static Bitmap boxBitmap;
	private ProgressDialog progressDialog = null;
	private AlertDialog.Builder alertBuilder = null;
	private static ValueCallback fileChooserCallback;
	private View blocker;
	private static final int STATE_LOADING = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_BACK = 2;
	private static final int STATE_WAIT_CREATE = 3;
	private static final int STATE_WAIT_LOAD = 4;
	private static final int STATE_CHANGE_SCENE = 5;
	private static final int STATE_WAIT_PURCHASE = 6;
	private static final int STATE_PROGRESS = 7;
	private static final int STATE_PURCHASE_DONE = 8;
	private static final int STATE_POSTING = 9;
	private static boolean iconEnabled = true;
	/**
	 * Indexed by pageType for the first page and by fixed slots 5, 6 and 7 for the item, shop and
	 * help buttons. The static block fills every slot except 4.
	 */
	private static String[] urls = new String[13];
	private static String userId = new String();
	private static String platform = new String();
	private static String version = new String();
	
	// ＵＲＬ定義
	static {
		// Release mode 1 picks the plain-http host set; any other value picks the production set.
		if(ReportConfig.getReleaseMode() == 1) {		// 開発ＵＲＬに変更する
			urls[0] = "http://test.shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[1] = "http://test.shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[2] = "http://test.shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[3] = "http://test.shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[5] = "http://test.shop-portal.example/shop.php?act=addPoint";
			urls[6] = "http://test.shop-portal.example/shop.php?act=shop";
			urls[7] = "http://test.shop-portal.example/shop.php?act=index#top";
			urls[8] = "http://test.shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[9] = "http://test.shop-portal.example/shop.php?act=login&a=";
			urls[10] = "http://test.shop-portal.example/download";
			urls[11] = "http://test.shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[12] = "http://test.shop-portal.example/shop.php?act=login&a=";
		}
		else {
			urls[0] = "https://shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[1] = "https://shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[2] = "https://shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[3] = "https://shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[5] = "http://shop-portal.example/shop.php?act=addPoint";
			urls[6] = "http://shop-portal.example/shop.php?act=shop";
			urls[7] = "http://shop-portal.example/shop.php?act=index#top";
			urls[8] = "https://shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[9] = "https://shop-portal.example/shop.php?act=login&a=";
			urls[10] = "https://shop-portal.example/download";
			urls[11] = "https://shop-portal.example/shop.php?act=login&l=shop&a=";
			urls[12] = "https://shop-portal.example/shop.php?act=login&a=";

        }
	}

	private void hideIcon() {
		// With iconEnabled false the icon and progress views are never created, so there is
		// nothing to hide.
		if(iconEnabled == false) {
			return;
		}
		// View visibility may only change on the UI thread, while this is called from the game
		// loop through updateProgress.
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					iconContainer.setVisibility(View.INVISIBLE);
					progressContainer.setVisibility(View.INVISIBLE);
				} catch(Exception e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
		});
	}
	
	public static String getUrl(int no) {
		return urls[no];
	}
	
	public static ShopScene getInstance() {
		return instance;
	}
	
	public static ValueCallback getFileChooserCallback() {
		return fileChooserCallback;
	}

	/**
	 * Only requests the exit; update performs the teardown on its next frame while in STATE_BACK.
	 */
	public static void setStateDone() {
		state = STATE_BACK;
	}
	
	public static void setFileChooserCallback(ValueCallback callback){
		fileChooserCallback = callback;
	}
	
	private void showIcon(){
		if(iconEnabled == false) {
			return;
		}
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					iconContainer.setVisibility(View.VISIBLE);
					progressContainer.setVisibility(View.VISIBLE);
				} catch(Exception e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Set by each constructor, so getInstance returns the most recently built shop scene, or null
	 * before the first one.
	 */
	private static ShopScene instance = null;
	
	private void showPurchaseResult(PurchaseResult result){

		String message = new String();
		
		// Maps each result to a fixed message. A result not listed leaves the message empty, and
		// the dialog still shows.
		switch(result) {
		case  SUCCESS:
			message = "購入しました";
			break;
		case  ERROR_PURCHASE_NOT_LOGIN:
			message = "Amazonアカウントにログインしていないため、購入出来ません。";
			break;
		case  ERROR_PURCHASE_NOT_GALNENIA_LOGIN:
			message = "ログインしていないため、購入出来ません。";
			break;
		case ERROR_PURCHASE_CANSELLED:
			message = "キャンセルされました。";
			break;
		case ERROR_PURCHASE_INVALID_PRODUCT:
			message = "リクエストされた商品はありません。";
			break;
		case ERROR_PURCHASE_ALREADY_ENTITLED:
			message = "既に購入済みです。";
			break;
		case ERROR_PURCHASE_NETWORK:
			message = "ネットワークエラーが発生しました。";
			break;
		case ERROR_PURCHASE_INVALID_RECEIPT:
			message = "購入情報が不正です。";
			break;
		case ERROR_PURCHASE_UNKNOWN:
			message = "購入に失敗しました。";
			break;
		}
		
		alertBuilder = new AlertDialog.Builder(ISFramework.getActivity());
        // Not cancelable, so only OK ends the dialog; OK reopens touch input by setting
        // STATE_READY and hides the touch blocker.
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle("購入処理");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 state = STATE_READY;
            	 blocker.setVisibility(View.GONE);
             }
        });
        alertBuilder.show();
	}

	public class JsBridge {
		@JavascriptInterface
		public void startGame() {
			setStateDone();
		}
	}
	
	// ChromeClient
    public class ChromeClient extends WebChromeClient{
		// The page's image chooser; ISFramework.onActivityResult hands the choice back.
		public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
			// Kept static so the activity's result handler can reach the callback after the
			// chooser returns.
			setFileChooserCallback(callback);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			try {
				// If no app can handle the request, the callback stays stored and is never
				// answered.
				ISFramework.getActivity().startActivityForResult(Intent.createChooser(intent, null), ISFramework.FILE_CHOOSER_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// do nothing
			}
		}
    }

    private void destroyWebView(){
    	ISFramework.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() { 
				try {
					// Queued on the UI thread, so the actual teardown happens after the calling
					// frame has returned.
					ISFramework.getRootLayout().removeView(webContainer);
					synchronized(lock) {
						// stopLoading and the clears run before destroy; webView is then nulled
						// under the lock so touch, key and progress code see it as gone.
						if (webView != null) {
							webView.stopLoading();
							webView.clearCache(true);
							webView.clearView();
							ISFramework.getActivity().unregisterForContextMenu(webView);
							webView.destroy();
							webView = null;
						}
					}
					if(ShopScene.iconEnabled) {
						if(iconContainer != null) {
							ISFramework.getRootLayout().removeView(iconContainer);
						}
						if(progressContainer != null) {
							ISFramework.getRootLayout().removeView(progressContainer);
						}
						// The bitmap is decoded again on every createWebView, so each teardown
						// recycles the copy that was last shown.
						if(boxBitmap != null) {
							if(iconEnabled) {
								boxBitmap.recycle();
							}
						}
					}
				} catch(Exception e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
		});
    }
	
    /**
     * All view work runs on the UI thread. The view is built only if the container or WebView is
     * missing, and the blocker only once. originX, originY, width and height must already be set
     * by onHide, which load runs first.
     */
    private void createWebView() {
		// この中のwebviewを作成する（非同期）
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// webViewを生成する
					synchronized (lock) {
						// The check and the assignments share the lock with destroyWebView, so a
						// teardown can't interleave with a half-built view.
						if (webContainer == null || webView == null) {
							// ブロッカーを作成する
							if (blocker == null) {
								blocker = new View(ISFramework.getActivity());
								// ARGB colour with alpha 0x80, a half-transparent layer.
								blocker.setBackgroundColor(0x80010101);
								// Returning true swallows every touch while the blocker is
								// visible, so nothing under it can be pressed during a purchase.
								blocker.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										return true;
									}
								});
								blocker.setVisibility(View.GONE);
								// 他のViewの影響を受けないようにする
								ISFramework.getRootLayout().addView(blocker, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							}			
							
							// リニアレイアウトを作成する
							webContainer = new LinearLayout(ISFramework.getActivity());
							// Full-screen host; the WebView inside it gets its real size and
							// position through margins below.
							webContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));

							// webViewを作成する
							webView = new WebView(ISFramework.getActivity());
							// shouldOverrideUrlLoading always returns true, so the WebView never
							// follows a link by itself: each branch starts an external activity,
							// hands off a purchase, or calls loadUrl explicitly. If any branch
							// throws, the catch logs it and loads the URL as is.
							webView.setWebViewClient(new WebViewClient() {
								// URL切り替え時に呼び出された（新規URLが適切か判定する）
								public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
									try {
										if (url.startsWith("mailto:")) {
											Uri uri = Uri.parse(url);
											Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// do nothing
											}
											view.reload();
										}
										else if (url.startsWith("asobimobrowser://")) {
											// The rest after the scheme prefix is decoded twice
											// before it is parsed as the target URI.
											String path = url.substring("asobimobrowser://"
													.length());
											path = URLDecoder.decode(path, "utf-8");
											path = URLDecoder.decode(path, "utf-8");
											Uri uri = Uri.parse(path);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// do nothing
											}
											System.exit(0);
										}
										else if (url.startsWith("http://twitter")) {
											Uri uri = Uri.parse(url);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// do nothing
											}
										}
										else if (url.startsWith("gmoney:")) {
											// Builds an external shop URL from the code after the
											// prefix plus the stored aid and iid, and opens it
											// outside the app.
											String code = url.substring("gmoney:".length());
											String cityCode = new String();
											Uri uri = Uri.parse("http://android.mobile-shop.example/shop.php?act=login&l=gmoney&item_id="
													+ code + "&a=" + aid + "&s=" + iid);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// do nothing
											}
										}
										else if (url.startsWith("asobimopayment:")) {
											// The whole URL, prefix included, is decoded twice and
											// then passed to billing as the payment description.
											String json = url;
											json = URLDecoder.decode(json, "utf-8");
											final String payment = URLDecoder.decode(json, "utf-8");
											// purchase2 may wait for a dialog on this (the UI) thread, so it runs on its own.
											new Thread(new Runnable() {
												public void run() {
													BillingManager.getInstance().purchase2(payment);
												}
											}).start();
										}
										else if (url.startsWith("subscriptioncancel:")) {
											// Opens an explicit activity in the Play Store
											// package; if that activity is not present, nothing
											// happens.
											Intent intent = new Intent("com.google.android.finsky.VIEW_MY_DOWNLOADS");
											intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// do nothing
											}
										}
										else {
											// 登録済みのパターンに一致するか判断する
											if(ReportConfig.getTestMode() == 5 && FileSizeTable.currentEvents != null) {
												// Only when test mode is 5 and an event list exists:
												// a URL loads if it contains any listed entry as a
												// substring; otherwise it is blocked and a toast is
												// shown instead.
												boolean found = false;
												if(ReportConfig.getReleaseMode() == 1) {
													Log.i("DEBUG", "URL: " + url);
												}														
												for(int i=0;i<FileSizeTable.currentEvents.size();i++) {
																									
													if(url.indexOf((String) FileSizeTable.currentEvents.get(i)) >= 0) {
														found = true;
														if(ReportConfig.getReleaseMode() == 1) {															
															Log.i("DEBUG", "URL OK! " + i);
														}
														break;
													}
												}
												
												if(found) {
													view.loadUrl(url);
												}
												else {									
													ISFramework.showToast("คุณไม่ได้ไปที่ลิงค์นี้");
												}
											}
											else {
												view.loadUrl(url);
											}										
										}
									}
									catch(Exception e) {
										CrashReporter.reportWithMessage(e, "UrlLoading");
										view.loadUrl(url);
									}
									return true;
								}
								// URL切り替わり時に呼び出された（開始時）
								public void onPageStarted(WebView view, String url, Bitmap favicon) {
									// 待機の状態（カレント）にする
									state = STATE_LOADING;									
								}
								// URL切り替わり時に呼び出された（終了時）
								public void onPageFinished(WebView view, String url) {

								}
								// URL切り替わり時に呼び出された（エラー）
								public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {

								}
							});

							webView.setWebChromeClient(new ChromeClient());

							// webViewをレイアウトする
							webContainer.addView(webView);						
							
							// 各種設定を行う
							webView.getSettings().setJavaScriptEnabled(true);
							
							// Page 9 adds the platform string and the raw userId from the
							// two-argument constructor; page 12 opens a form anchor; every other
							// page uses a fixed query. For example, pageType 0 loads urls[0] + aid
							// + "&s=" + iid + "&p=android&..." + version.
							if(pageType == 9){
								final String url = urls[pageType] + aid + "&s=" + iid + "&d=" + platform + "&world=1&version=" + version + "&" + userId;
								webView.loadUrl(url);
							}
							else if(pageType == 12){
								webView.loadUrl(urls[12] + aid + "&s=" + iid + "&p=android&d=asobimo&world=1&l=inquiry&kbn=AD&version="+ version + "#form");
							}
							else {
								webView.loadUrl(urls[pageType] + aid + "&s=" + iid + "&p=android&d=googleplay&world=1&version=" + version);
							}

							
							// 初期のレイアウトを指定する
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
							// Places the page inside the frame part measured in onHide; the
							// container fills the screen, so the margins act as absolute screen
							// coordinates.
							params.leftMargin = originX;
							params.topMargin = originY;
							webView.setLayoutParams(params);

							// 初回フォーカスを設定する
							webView.requestFocus();
							webView.requestFocus();
							
							JsBridge jsBridge = new JsBridge();
							// Registered after the first loadUrl but in the same UI-thread task,
							// so the bridge is in place before that page can run script.
							webView.addJavascriptInterface(jsBridge, "iruna");
						}
					}
		    		
		    		// レイアウトに追加する
		    		ISFramework.getRootLayout().addView(webContainer);		    		
		    		
					// The loading icon is centred on the web view rectangle. It is 64 px at a
					// screen width of 480 and scales with width: at width 960, iconSize is
					// 960/480*64 = 128, giving a left margin of originX + width/2 - 64.
					if(ShopScene.iconEnabled) {
						boxBitmap = BitmapFactory.decodeResource(ISFramework.getRootLayout().getResources(),R.drawable.box);
						iconView = new LinearLayout(ISFramework.getRootLayout().getContext());
						int iconSize = (int)(GlTextRenderer.getScreenWidth()/480.0f*64);
						LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(iconSize,iconSize);
						lpIcon.leftMargin = originX+width/2-iconSize/2;
						lpIcon.topMargin = originY+height/2-iconSize/2;
						iconView.setLayoutParams(lpIcon);
						iconView.setBackgroundDrawable(new BitmapDrawable(boxBitmap));
						// 枠作成
						iconContainer = new LinearLayout(ISFramework.getRootLayout().getContext());
						iconContainer.setOrientation(LinearLayout.HORIZONTAL);
						iconContainer.addView(iconView);
						// The spinner reuses the icon's layout params, so it sits exactly over the
						// box image; progressContainer is then raised above iconContainer.
						progressBar = new ProgressBar( ISFramework.getRootLayout().getContext(),null,android.R.attr.progressBarStyle );
						progressBar.setLayoutParams(lpIcon);
	
						progressBar.bringToFront();
						progressBar.setVisibility(View.VISIBLE);
	
						progressContainer = new LinearLayout(ISFramework.getRootLayout().getContext());
						progressContainer.addView(progressBar);
						ISFramework.getRootLayout().addView(progressContainer);
						ISFramework.getRootLayout().addView(iconContainer);
						ISFramework.getRootLayout().bringChildToFront(progressContainer);
					}
				} catch(Exception e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
		});
	}
    
    private void onBackHook(WebView view) { }

	private void updateProgress() {
		// An early exit skips queueing a UI task once the view is gone; the check is repeated
		// inside the task because the view may be destroyed in between.
		synchronized (lock) {
			if (webView == null){
				return;
			}
		}
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// While the page is below 100 % the buttons are dimmed and the icon shown.
					// Once loading is done, a first STATE_LOADING becomes STATE_READY, which is
					// what lets touches through; other states are left as they are.
					if (webView != null && webView.getProgress() < 100) {
						setOverlayAlpha(0);
						showIcon();
					} else {
						// 初回のプログレス
						if(ShopScene.state == STATE_LOADING) {
							ShopScene.state = STATE_READY;
						}
						setOverlayAlpha(-1);
						hideIcon();
					}
				}
			}
		});
	}

	private boolean tryLoginFromPrefs()
	{
		// Returns true only when it has started a TitleScene from the selection saved under
		// WORLD_NUMBER and SELECT_SERVER.
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences(
				"IRUNA_ALPHA", Context.MODE_PRIVATE);
		int worldNumber = prefs.getInt("WORLD_NUMBER", 0);
		int serverNumber = prefs.getInt("SELECT_SERVER", -1);
		// サーバモードに応じてのチェック
		if(GameConfig.serverMode == 1) {
			// serverMode 1 needs both a world and a server; other modes need only the server, and
			// the world is passed as stored, defaulting to 0.
			if (worldNumber != 0 && serverNumber != -1) {
				SceneManager.getInstance().changeScene(new TitleScene(worldNumber, serverNumber, true));
				return true;
			}
		}
		else {
			if (serverNumber != -1) {
				SceneManager.getInstance().changeScene(new TitleScene(worldNumber, serverNumber));
				return true;
			}
		}
		return false;
	}

	private boolean tryLoginPrevious()
	{
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences(
				"IRUNA_ALPHA", Context.MODE_PRIVATE);
		// Same test as tryLoginFromPrefs over the last-login keys, and an avatar UUID of -1
		// (absent) always fails.
		int worldNumber = prefs.getInt("PREV_LOGIN_WORLD", 0);
		int serverNumber = prefs.getInt("PREV_LOGIN_SERVER", -1);
		int avatarUUID = prefs.getInt("PREV_LOGIN_AVATAR_UUID", -1);
		// サーバモードに応じてのチェック
		if(GameConfig.serverMode == 1) {
			if (worldNumber != 0 && serverNumber != -1 && avatarUUID != -1) {
				SceneManager.getInstance().changeScene(new TitleScene(worldNumber, serverNumber, avatarUUID));
				return true;
			}
		}
		else {
			if (serverNumber != -1 && avatarUUID != -1) {
				SceneManager.getInstance().changeScene(new TitleScene(worldNumber, serverNumber, avatarUUID));
				return true;
			}
		}
		return false;
	}
	
	public void onPurchaseFinished(PurchaseResult result){
		// Expects showPurchaseProgress to have run first, since progressDialog starts as null.
		progressDialog.cancel();
		state = STATE_PURCHASE_DONE;
		showPurchaseResult(result);
	}
		
	public ShopScene(int pageType) {
		state = STATE_LOADING;
		this.pageType = pageType;
		this.alphaLevel = -1;
		this.buttons = new Sprite[5];
		instance = this;
		// Version取得
		version = "9.9.9";
		// "9.9.9" stays as the version if the package lookup throws; otherwise the numeric
		// versionCode is sent in the page URL.
		PackageManager pm = ISFramework.getActivity().getPackageManager();
		try {
			version = String.valueOf(pm.getPackageInfo(ISFramework.getActivity()
					.getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		Log.i("DEBUG", "version " + version);
		
		// Distribution codes other than 1, 2, 0 and 5 leave the static platform unchanged from any
		// earlier scene.
		if(ReportConfig.getDistributionCode() == 1) {
			platform = "googleplay";
		}
		else if(ReportConfig.getDistributionCode() == 2) {
			platform = "amazon";
		}
		else if(ReportConfig.getDistributionCode() == 0) {
			platform = "galnenia";
		}
		else if(ReportConfig.getDistributionCode() == 5) {
			platform = "qme";
		}			
	}

	// UserID指定あり
	public ShopScene(int pageType, String userIdSet) {
		state = STATE_LOADING;
		this.pageType = pageType;
		this.alphaLevel = -1;
		this.buttons = new Sprite[5];
		
		// Static and appended raw to the pageType 9 URL; scenes built with the one-argument
		// constructor reuse whatever was set last.
		userId = userIdSet;
		instance = this;
		
		// Version取得
		version = "9.9.9";
		PackageManager pm = ISFramework.getActivity().getPackageManager();
		try {
			version = String.valueOf(pm.getPackageInfo(ISFramework.getActivity()
					.getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		Log.i("DEBUG", "version " + version);
		
		if(ReportConfig.getDistributionCode() == 1) {
			platform = "googlePlay";
		}
		else if(ReportConfig.getDistributionCode() == 2) {
			platform = "amazon";
		}
		else if(ReportConfig.getDistributionCode() == 0) {
			platform = "galnenia";
		}
		else if(ReportConfig.getDistributionCode() == 5) {
			platform = "qme";
		}			
	}

	public void showPurchaseProgress(){
		// A second purchase step while the dialog is up doesn't stack another dialog.
		if(	progressDialog != null && progressDialog.isShowing() == true){
			return;
		}
		progressDialog = new ProgressDialog(ISFramework.getActivity());
        progressDialog.setTitle("購入処理中");
        progressDialog.setMessage("通信中");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // STATE_PROGRESS makes onTouch2 ignore all touches until onPurchaseFinished replaces it.
        state = STATE_PROGRESS;
	}

	public void deleteButtonData() {
		NativeUImanager.deleteSsaFile(buttonDataFiles[0]);
	}
	
	@Override
	public void dispose() {
		// Runs after onHide has filled buttons; every slot is released, so a null sprite here
		// would throw.
		destroyWebView();
		deleteButtonData();
		for(int i=0;i<5;i++) {
			buttons[i].release();
		}
		// レポートファイルを削除する
		File f = new File(ReportConfig.reportPath);
		// Deletes the report file at ReportConfig.reportPath, if it exists.
		if(f.exists()) {
			f.delete();
		}
	}

	@Override
	public void draw() {
		// 画面クリア
		GlTextRenderer.clearScreen();
		// The screen is cleared even while changing scene, so the last frame is blank rather than
		// stale.
		GlTextRenderer.setupOrtho2D();		
		
		if(ShopScene.state == STATE_CHANGE_SCENE) {
			return;
		}
				
		NativeUImanager.drawSsaOne(buttonDataFiles[0]);

		for(int i=0;i<5;i++) {
			buttons[i].draw();
		}
	}

	@Override
	public void load() {
		// Missing IDs become empty strings and are still placed in the URL.
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA",Context.MODE_PRIVATE);
		iid = prefs.getString("IID", "");
		aid = prefs.getString("AID", "");		
		// Must come before createWebView, which is queued next and reads the rectangle and buttons
		// this sets up.
		onHide();
		setOverlayAlpha(0);
		// The store's purchase steps and results come to this page.
		PurchaseManager.getInstance().setPurchaseCallback(new MenuListener() {
			public void onEntry(PurchaseResult result) {
				onPurchaseFinished(result);
			}
			public void onDialog(PurchaseStep remainingSteps) {
				showPurchaseProgress();
			}
		});
		
		// If the billing receipt is still being sent, update holds the scene in STATE_POSTING,
		// blocking touches, until it finishes.
		if(BillingManager.getInstance().isFinishedReceipt() == false) {
			state = STATE_POSTING;
		}
		else {
			state = STATE_LOADING;
		}
		createWebView();
	}

	public void loadUrlInWebView(final String url) {
		// Sets STATE_LOADING at once so touches are refused until updateProgress sees 100 % and
		// moves to STATE_READY.
		state = STATE_LOADING;
		setOverlayAlpha(0);
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				synchronized (lock) {
					if (webView != null) {
						webView.loadUrl(url);
					}
				}
			}
		});
	}

	/**
	 * 1 always dims to 128; 0 dims only when alphaLevel is not 0; any other value, such as -1,
	 * restores full 255.
	 */
	public void setOverlayAlpha(int o) {		
		switch(o) {
		case 1: // disabled
			for (int i=0;i<5; i++) {
				buttons[i].setAlpha(128);
			}						
			break;
		case 0: // transe
			if (alphaLevel != 0) {
				for (int i=0;i<5;i++) {
					buttons[i].setAlpha(128);
				}
			}
			break;
		default: // normal
			for (int i=0;i<5;i++) {
				buttons[i].setAlpha(255);
			}
			break;
		}
	}

	@Override
	public void onHide() {		
		
		deleteButtonData();
		
		byte defFile[] = NativeUImanager.loadRawResource(R.raw.web_button_left);
		byte ssfFile[] = NativeUImanager.loadRawResource(R.drawable.parts01);
		
		// An empty resource skips loading, but the part lookups below still run against whatever
		// layout the key holds.
		if(defFile.length == 0 || ssfFile.length == 0) {
			// 保存データなどでＵＩが無い場合は直接的に新しく作成しない
		}
		else {
			NativeUImanager.loadSSaFromByteB(buttonDataFiles[0],partsDataFiles[0],defFile,ssfFile,2);			
		}
		
		// 座標系を統一する（ヒット領域）
		int[] size = NativeUImanager.getPartsPosition(buttonDataFiles[0],"size_hit0");
		// Part y values are shifted by the base height into screen space; x gets the viewport
		// offset below. Example: size {0,40,480,700} with base height 20 and viewport X 0 gives
		// originY 60, width 480, height 660.
		size[1] += GlTextRenderer.getBaseHeight();
		size[3] += GlTextRenderer.getBaseHeight();

		
		// タッチ領域の計算
		originX = size[0] + GlTextRenderer.getViewportX();
		originY = size[1];
		width = size[2] - size[0];
		height = size[3] - size[1];
		
		// ヒットボタン
		for(int i=0;i<5;i++) {
			// Each button is a square as tall as its hit part, centred horizontally in it.
			// Example: rc {10,20,110,60} gives side 40 and x offset 10 + (100 - 40)/2 = 40.
			int[] rc = NativeUImanager.getPartsPosition(buttonDataFiles[0], "hit" + i);
			buttons[i] = new Sprite();
			buttons[i].loadResourceFiltered(hitDrawables[i], true);
			buttons[i].setOffset(rc[0]+(rc[2]-rc[0]-rc[3]+rc[1])/2, rc[1]);
			buttons[i].setSize(rc[3]-rc[1], rc[3]-rc[1]);
		}
	}

	@Override
	public void onTouch2(MotionEvent event) {
		// Touches are always passed to TouchInput, even in the states below that block the shop
		// buttons.
		TouchInput.dispatch(event);

		if(ShopScene.state == STATE_WAIT_PURCHASE ||
				ShopScene.state == STATE_PROGRESS ||
				ShopScene.state == STATE_POSTING) {
			return;
		}

		NativeUImanager.updateTouchParts(buttonDataFiles[0]);
		final String[] names = NativeUImanager.touchNames;
		final String touchName = names[0];
		// Acts on DOWN only, so one press triggers a button once.
		if(!names[1].equals("DOWN")){
			return;
		}

		synchronized (lock) {
			if (webView == null) {
				return;
			}
		}
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// Checked on the UI thread, which runs later than the touch, so a page that
					// started loading in between cancels the press.
					if((state != STATE_READY) || (webView != null && webView.getProgress() < 100)) {
						return;
					}
				}
				if(touchName.equals(hitNames[HIT_BACK])) {
					// The back button dims the overlay and requests exit; the next update then
					// begins the staged teardown.
					ISFramework.moveToPart(0);
					setOverlayAlpha(1);
					ShopScene.setStateDone();
				}
				else if(touchName.equals(hitNames[HIT_ITEM])) {
					ISFramework.moveToPart(0);
					loadUrlInWebView(urls[5]);
				}
				else if(touchName.equals(hitNames[HIT_SHOP])) {
					ISFramework.moveToPart(0);
					loadUrlInWebView(urls[6]);
				}
				else if(touchName.equals(hitNames[HIT_HELP])) {
					ISFramework.moveToPart(0);
					loadUrlInWebView(urls[7]);
				}
				else if(touchName.equals(hitNames[HIT_PREV])) {
					ISFramework.moveToPart(0);
					synchronized (lock) {
						if (webView != null) {
							if(ReportConfig.getReleaseMode() == 1) {
								onBackHook(webView);
							}
							// goBack at the start of history does nothing, unlike the hardware
							// back key, which leaves the shop.
							webView.goBack();
						}
					}
				}
			}
		});
	}

	@Override
	public void update() {

		if(ShopScene.state == STATE_CHANGE_SCENE) {
			// Uses setScene rather than changeScene, which the leave path below uses.
			SceneManager.getInstance().setScene(new StorageCheckScene());
			return;
		}

		if(ShopScene.state == STATE_POSTING) {
			if(BillingManager.getInstance().isFinishedReceipt() == false) {
				return;
			}
			// Once the receipt is done, loading continues as usual from STATE_LOADING.
			ShopScene.state = STATE_LOADING;
		}

		updateProgress();
		
		// 戻るが押下された状態
		if(state == STATE_BACK) {
			// Teardown is queued on the UI thread; the two wait states below give it frames to run
			// before the next scene is created.
			destroyWebView();			
			FileSizeTable.getInstance().authenticateFromPrefs();
			state = STATE_WAIT_CREATE;
			return;
		}
		else if(state == STATE_WAIT_CREATE) {
			state = STATE_WAIT_LOAD;
			return;
		}		
		else if(state == STATE_WAIT_LOAD) {
			state = STATE_READY;
			// Page 3 resumes the previous login and page 11 the saved server choice, if shop login
			// and its check are both 1. If the attempt fails, or on any other page, the initial
			// scene starts.
			if(pageType == 3 && 
					GameConfig.shopLoginEnabled == 1 &&
					GameConfig.shopLoginCheck == 1) {
				if(tryLoginPrevious() == false) {
					SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
				}
			}
			else if(pageType == 11 &&
					GameConfig.shopLoginEnabled == 1 &&
					GameConfig.shopLoginCheck == 1) {
				if(tryLoginFromPrefs() == false) {
					SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
				}
			}
			else {			
				SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {			// 戻るキーイベント消費のみ
				// Consuming the down event keeps the default back handling from running, so
				// onKeyUp alone decides.
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {			// webView側へ
				synchronized (lock) {
					if (webView != null) {
						// Steps back through page history, and leaves the shop only when there is
						// none.
						if (webView.canGoBack()) {
							if(ReportConfig.getReleaseMode() == 1) {
								onBackHook(webView);
							}
							webView.goBack();
						}
						else {
							setStateDone();
						}
					}
				}
				return true;
			}
		}
		return false;
	}
}
