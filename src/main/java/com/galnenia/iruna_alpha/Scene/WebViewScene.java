/*
 * Shows a web page inside a WebView laid over the game screen, with five natively drawn buttons
 * that close the page, load fixed pages or go back. The constructor picks the page by index into
 * urls. onStart reads the stored ids, builds the button layout (which also fixes the WebView
 * rectangle) and then builds the views on the UI thread in showWebView. The static state field is
 * a state machine that onUpdate advances once per frame: it waits while the activity is busy,
 * turns READY into RUNNING once loading reaches 100, and steps through EXIT, EXITING and EXITED
 * before leaving the scene. The lock guards webView and webContainer, which both the game thread
 * and UI-thread runnables use.
 */
package com.galnenia.iruna_alpha.Scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnenia.billing.PurchaseResult;
import com.galnenia.iruna_alpha.GameState;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.PlatformConfig;
import com.galnenia.iruna_en.R;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.graphics.ScreenUtil;
import com.galnenia.iruna_alpha.graphics.UiButton;
import com.galnenia.iruna_alpha.input.TouchInput;
import com.galnenia.iruna_alpha.data.GameData;

import java.io.File;
import java.net.URLDecoder;

public class WebViewScene extends BaseScene {
	/**
	 * Registered with the page under the name "iruna" in showWebView; a page call to startGame
	 * puts the scene into STATE_EXIT, and the next onUpdate starts the close sequence.
	 */
	public class JavaScriptObject {
		public void startGame() {
			setStateFinished();
		}
	}

	/**
	 * Catches file-input requests from the page and sends them to a system image picker. The
	 * callback is kept in the static fileCallback so that the activity's result handling can fetch
	 * it through getFileCallback.
	 */
	public class WebChromeChooserClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> filePathCallback) {
			fileCallback = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			// The same request code, 3, is given to startActivityForResult below, so the result
			// that comes back carries the code stored here.
			ISFramework.requestCode = 3;
			try {
				// If no app can handle the chooser, the exception is swallowed: nothing opens, and
				// fileCallback still holds this callback.
				ISFramework.getActivity().startActivityForResult(
						Intent.createChooser(i, "Image Browser"), 3);
			} catch (android.content.ActivityNotFoundException ex) {
			}
		}

		/**
		 * The accept type is ignored, so this overload always asks for images.
		 */
		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType) {
			this.openFileChooser(filePathCallback);
		}

		/**
		 * The accept type and capture hint are both ignored, and the request goes to the
		 * single-argument overload.
		 */
		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType, String capture) {
			this.openFileChooser(filePathCallback);
		}
	}

    // ローカルリソースパス
    private static final String[] buttonPaths = new String[] {"/ui/web_button.dat"};
    private static final String[] partsPaths = new String[] {"/ui/parts01.dat"};

    /**
     * These match the layout part names "hit0".."hit4" that loadResources reads. By index,
     * onTouchEvent uses 0 for close, 1 to 3 to load urls[5], urls[6] and urls[7], and 4 for back.
     */
    private static final String[] hitNames = new String[] { "hit0", "hit1", "hit2", "hit3", "hit4" };
    /**
     * Listed in the same order as hitNames, so hits[i] gets hitDrawables[i].
     */
    static final int[] hitDrawables = new int[] { R.drawable.fix_02, R.drawable.fix_03, R.drawable.fix_04,
											  R.drawable.fix_05, R.drawable.fix_06 };
    private UiButton[] hits = null;

	/**
	 * Only its initializer sets it, so the progress box and spinner are always built, shown and
	 * removed.
	 */
	private static boolean progressEnabled = true;
	/**
	 * The progress views are static and are rebuilt on every showWebView call; hideProgress and
	 * showProgress assume they exist.
	 */
	private static ProgressBar progressBar;
	private static LinearLayout progressRow;
	private static LinearLayout progressBox;
	private static LinearLayout progressHolder;
	/**
	 * Set by the chooser client or by setFileCallback, and read back through getFileCallback.
	 */
	private static ValueCallback<Uri> fileCallback;

	private LinearLayout webContainer;
	private WebView webView;
	private static Bitmap boxBitmap;

    /**
     * iid and aid are read from preferences in onStart and sent in the page URL as the s= and a=
     * query values.
     */
    private String iid;
    private String aid;
    /**
     * Index into urls for the first page. Index 4 is never filled, so a scene built with type 4
     * would load a null-based URL.
     */
    private int sceneType = 0;
    /**
     * Static, so the static setStateFinished, and with it the page script, can drive it. Every
     * constructor resets it to STATE_READY.
     */
    private static int state = 0;

    /**
     * Appended only to the sceneType 9 URL. Since it is static, a value from the two-argument
     * constructor stays for later scenes made with the other one.
     */
    private static String extraQuery = new String();
    private static String store = new String();
    private static String version = new String();

    // scene state
	private static final int STATE_READY = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_EXIT = 2;
	private static final int STATE_EXITING = 3;
	private static final int STATE_EXITED = 4;
	private static final int STATE_FINISHED = 5;
    /**
     * onTouchEvent ignores all button touches in PURCHASED, PURCHASING and EXIT_CHECK.
     */
    private static final int STATE_PURCHASED = 6;
    private static final int STATE_PURCHASING = 7;
    private static final int STATE_PURCHASE_RESULT = 8;
    private static final int STATE_EXIT_CHECK = 9;

    /**
     * The UI-thread runnables create and destroy webView, and the game thread checks it for null,
     * so both sides take this lock. hideWebView sets webView to null under it so later checks skip
     * the view.
     */
    private final Object lock = new Object();
    /**
     * Holds the most recently constructed scene; the constructors overwrite it and nothing here
     * clears it.
     */
    private static WebViewScene instance = null;

    private ProgressDialog progressDialog = null;
    private AlertDialog.Builder purchaseDialog = null;
    private View touchBlocker = null;
    private FrameLayout frame = null;
    /**
     * Stays -1 in this code, so setHitAlpha(0) always dims the buttons.
     */
    private int pendingAction = -1;

    /**
     * The WebView rectangle in screen pixels, taken from the "size_hit0" part in loadResources;
     * showWebView also uses it to centre the progress box.
     */
    private int left;
    private int top;
	private int width;
	private int height;

	/**
	 * Filled only for subscription purchases on platforms 1 and 5, because startSubscription takes
	 * no item id; the id is read back with getPendingItemId.
	 */
	private static String pendingItemId = "";

	/**
	 * Slots 0 to 3, 8 and 9 end in "a=", so the stored aid and then the other query values are
	 * appended after them. Slots 5 to 7 are loaded as they are by the buttons, 10 is only
	 * reachable through getUrl, and 4 stays null. Debug level 1 picks the other host set.
	 */
	private static String[] urls = new String[11];
	static {
		if (PlatformConfig.getDebugLevel() == 1) {
			urls[0] = "http://staging.game-site.example/shop.php?act=login&l=shop&a=";
			urls[1] = "http://staging.game-site.example/shop.php?act=login&l=shop&a=";
			urls[2] = "http://staging.game-site.example/shop.php?act=login&l=shop&a=";
			urls[3] = "http://staging.game-site.example/shop.php?act=login&l=shop&a=";
			urls[5] = "http://staging.game-site.example/shop.php?act=addPoint";
			urls[6] = "http://staging.game-site.example/shop.php?act=shop";
			urls[7] = "http://staging.game-site.example/shop.php?act=index#top";
			urls[8] = "http://staging.game-site.example/shop.php?act=login&l=shop&a=";
			urls[9] = "http://staging.game-site.example/shop.php?act=login&a=";
			urls[10] = "http://staging.game-site.example/download";
		} else {
			urls[0] = "https://game-site.example/shop.php?act=login&l=shop&a=";
			urls[1] = "https://game-site.example/shop.php?act=login&l=shop&a=";
			urls[2] = "https://game-site.example/shop.php?act=login&l=shop&a=";
			urls[3] = "https://game-site.example/shop.php?act=login&l=shop&a=";
			urls[5] = "http://game-site.example/shop.php?act=addPoint";
			urls[6] = "http://game-site.example/shop.php?act=shop";
			urls[7] = "http://game-site.example/shop.php?act=index#top";
			urls[8] = "https://game-site.example/shop.php?act=login&l=shop&a=";
			urls[9] = "https://game-site.example/shop.php?act=login&a=";
			urls[10] = "https://game-site.example/download";
		}
	}

    /**
     * Resets the shared state, registers this as the instance and works out the version and store
     * strings that showWebView puts in the URL. If the package lookup throws, version stays
     * "9.9.9". A store code outside 0, 1, 2 and 5 leaves store at whatever an earlier scene set,
     * because it is static.
     */
    public WebViewScene(int type) {
    	state = STATE_READY;
        sceneType = type;
        hits = new UiButton[5];
        instance = this;

        PackageManager pm = ISFramework.getActivity().getPackageManager();
        version = "9.9.9";
        try {
            version = String.valueOf(pm.getPackageInfo(ISFramework.getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        Log.i("DEBUG", "version " + version);

        if (PlatformConfig.getStore() == 1) {
            store = "googleplay";
        } else if (PlatformConfig.getStore() == 2) {
            store = "amazon";
        } else if (PlatformConfig.getStore() == 0) {
            store = "galnenia";
        } else if (PlatformConfig.getStore() == 5) {
            store = "qme";
        } else {
            return;
        }
    }

    /**
     * Works like the one-argument constructor but also stores extra, which showWebView appends
     * after "&" when sceneType is 9.
     */
    public WebViewScene(int type, String extra) {
        state = STATE_READY;
        sceneType = type;
        hits = new UiButton[5];
        extraQuery = extra;
        instance = this;

        PackageManager pm = ISFramework.getActivity().getPackageManager();
        version = "9.9.9";
        try {
            version = String.valueOf(pm.getPackageInfo(ISFramework.getActivity().getPackageName(), 0).versionCode);
       } catch (Exception e) {
        }
        Log.i("DEBUG", "version " + version);

        if (PlatformConfig.getStore() == 1) {
            store = "googlePlay";
        } else if (PlatformConfig.getStore() == 2) {
            store = "amazon";
        } else if (PlatformConfig.getStore() == 0) {
            store = "galnenia";
        } else if (PlatformConfig.getStore() == 5) {
            store = "qme";
        } else {
            return;
        }
    }

    /**
     * Called once per frame from onUpdate. The game thread only checks whether a view exists; the
     * progress reading happens on the UI thread. Once loading reaches 100, READY becomes RUNNING,
     * the buttons go back to full alpha and the spinner hides. Until then the buttons are dimmed
     * and the spinner shows. Only READY is promoted, so the exit states pass through unchanged.
     */
    private void updateProgressState() {
    	synchronized(lock) {
    		if (webView == null) {
    			return;
    		}
		}

		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized(lock) {
					// A webView destroyed between the two checks counts as finished, so the
					// spinner is hidden, not left on screen.
					if (webView == null || webView.getProgress() >= 100) {
						if (state == STATE_READY) {
							state = STATE_RUNNING;
						}
						setHitAlpha(-1);
						hideProgress();
					} else {
						setHitAlpha(0);
						showProgress();
					}
				}
			}
		});
	}

	/**
	 * Builds the overlay on the UI thread. The touch blocker, container and WebView are created
	 * only when the container or WebView is missing, so a view that is still alive is reused. The
	 * progress views are rebuilt on every call.
	 */
	private void showWebView() {
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(lock) {
						if (webContainer == null || webView == null) {
							if (touchBlocker == null) {
								touchBlocker = new View(ISFramework.getActivity());
								// Half-transparent and consumes every touch, so nothing underneath
								// reacts while it is visible; it starts hidden and is added to the
								// root layout only once.
								touchBlocker.setBackgroundColor(0x80010101);
								touchBlocker.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										return true;
									}
								});
								touchBlocker.setVisibility(View.GONE);
								ISFramework.getRootLayout().addView(touchBlocker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							}

							webContainer = new LinearLayout(ISFramework.getActivity());
							webContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

							webView = new WebView(ISFramework.getActivity());
							webView.setWebViewClient(new WebViewClient() {
								@Override
								public void onPageStarted(WebView view, String url, Bitmap favicon) {
									// Every page start, including a button load or a link, drops
									// the state back to READY, which dims the buttons until
									// updateProgressState sees 100 again.
									state = STATE_READY;
								}

								@Override
								public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							    }

								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
					                try {
					                    if (url.startsWith("mailto:")) {
                                            Uri uri = Uri.parse(url);
                                            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                                            try {
                                                ISFramework.getActivity().startActivity(i);
                                            } catch (android.content.ActivityNotFoundException ex) {
                                            }
                                            // The page reloads after the mail app is opened.
                                            view.reload();
                                        } else if (url.startsWith("asobimobrowser://")) {
                                            // 17 is the length of the scheme prefix, so urlBody is
                                            // the rest. It is decoded twice, so "%2541" becomes
                                            // "%41" and then "A". After the external view is
                                            // launched, System.exit ends the whole process.
                                            String urlBody = url.substring(17);
                                            String decoded = URLDecoder.decode(URLDecoder.decode(urlBody, "utf-8"), "utf-8");
                                            Uri uri = Uri.parse(decoded);
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            try {
                                                ISFramework.getActivity().startActivity(i);
                                            } catch (android.content.ActivityNotFoundException ex) {
                                            }
                                            System.exit(0);
					                    } else if (url.startsWith("http://twitter")) {
	                                        Uri uri = Uri.parse(url);
					                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
				                            try {
				                                ISFramework.getActivity().startActivity(i);
				                            } catch (android.content.ActivityNotFoundException e) {
				                            }
					                    } else if (url.startsWith("asobimopayment:")) {
                                            // Split on ":". For example
                                            // "<scheme>://item1:onetime_payment" gives
                                            // ["<scheme>", "//item1", "onetime_payment"], and
                                            // removing "//" leaves "item1". Anything that does not
                                            // split into exactly three parts, such as an id
                                            // containing ':', is ignored.
                                            String[] subs = url.split(":");
                                            if (subs.length == 3) {
                                                String id = subs[1].replace("//", "");
                                                if ("onetime_payment".equals(subs[2])) {
                                                    ((ISFramework) ISFramework.getActivity()).purchase(id, "inapp");
                                                } else if ("subscription_payment".equals(subs[2])) {
                                                    if (PlatformConfig.getPlatform() == 1
                                                            || PlatformConfig.getPlatform() == 5) {
                                                        pendingItemId = id;
                                                        ((ISFramework) ISFramework.getActivity()).startSubscription();
                                                    } else {
                                                        ((ISFramework) ISFramework.getActivity()).purchase(id, "subs");
                                                    }
                                                }
                                            }
                                        } else if (url.startsWith("gmoney:")) {
                                            // 7 is the length of "gmoney:", so itemId is
                                            // everything after it. It is sent to the external shop
                                            // page together with the stored aid and iid.
                                            String itemId = url.substring(7);
                                            final String urlDomain = new String("http://mobile-shop.example/shop.php");
                                            Uri uri = Uri.parse(urlDomain + "?act=login&l=gmoney&item_id=" + itemId + "&a=" + aid + "&s=" + iid);
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            try {
                                                ISFramework.getActivity().startActivity(i);
                                            } catch (android.content.ActivityNotFoundException e) {
                                            }
                                        } else if (url.startsWith("subscriptioncancel:")) {
                                            // Opens the store app activity named here; if it is
                                            // missing, nothing happens.
                                            Intent i = new Intent("com.google.android.finsky.VIEW_MY_DOWNLOADS");
                                            i.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                            try {
                                                ISFramework.getActivity().startActivity(i);
                                            } catch (android.content.ActivityNotFoundException e) {
                                            }
					                    } else {
	                                        // On platform 5 with an allow list, the URL must
	                                        // contain at least one listed entry as a substring; an
	                                        // entry "shop" would accept any URL containing "shop".
	                                        // Otherwise a fixed message is shown and the current
	                                        // page stays.
	                                        if (PlatformConfig.getPlatform() == 5
	                                                && GameData.allowedUrls != null) {
                                                boolean isMyCard = false;
                                                if (PlatformConfig.getDebugLevel() == 1) {
                                                    Log.i("DEBUG", "URL: " + url);
                                                }
                                                for (int i = 0; i < GameData.allowedUrls.size(); ++i) {
                                                    if (url.indexOf(GameData.allowedUrls.get(i)) >= 0) {
                                                        isMyCard = true;
                                                        if (PlatformConfig.getDebugLevel() == 1) {
                                                            Log.i("DEBUG", "URL OK! " + i);
                                                        }
                                                        break;
                                                    }
                                                }
                                                if (!isMyCard) {
                                                    ISFramework.showMessage("คุณไม่ได้ไปที่ลิงค์นี้");
                                                    return true;
                                                }
                                            }
	                                        view.loadUrl(url);
	                                    }
					                } catch (Exception e) {
                                        ErrorLogger.log(e, "UrlLoading");
                                        view.loadUrl(url);
					                }
									return true;
								}
							});
							webView.setWebChromeClient(new WebChromeChooserClient());
							webContainer.addView(webView);

							final WebSettings settings = webView.getSettings();
							settings.setJavaScriptEnabled(true);
                            // For example, with aid "A1", iid "S2" and version "120", the default
                            // branch loads urls[type] +
                            // "A1&s=S2&p=android&d=googleplay&world=1&version=120". Type 9 instead
                            // sends the store label and then "&" plus extraQuery.
                            if (sceneType == 9) {
                                String tempUrl = urls[sceneType] + aid
                                        + "&s=" + iid + "&d=" + store + "&world=1&version=" + version + "&" + extraQuery;
                                webView.loadUrl(tempUrl);
                            } else {
                                webView.loadUrl(urls[sceneType] + aid
                                        + "&s=" + iid + "&p=android&d=googleplay&world=1&version=" + version);
                            }

							LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(width, height);
							llLayoutParams.leftMargin = left;
							llLayoutParams.topMargin = top;
							webView.setLayoutParams(llLayoutParams);
							webView.requestFocus();
			                webView.requestFocus();
						    JavaScriptObject jsObject = new JavaScriptObject();
						    webView.addJavascriptInterface(jsObject, "iruna");
						}
					}

					// Runs on every call, whether the container was just built or reused.
					ISFramework.getRootLayout().addView(webContainer);
					if (progressEnabled) {
					    boxBitmap = BitmapFactory.decodeResource(ISFramework.getRootLayout().getResources(), R.drawable.box);
					    progressBox = new LinearLayout(ISFramework.getRootLayout().getContext());
	                    // 64 px at a screen height of 480, scaled: a 1080-high screen gives 144,
	                    // centred in the WebView rectangle at left + width/2 - 72.
	                    int boxSize = (int) (ScreenUtil.getHeight() / 480.0f * 64.0f);
	                    LinearLayout.LayoutParams imagePos
	                            = new LinearLayout.LayoutParams(boxSize, boxSize);
	                    imagePos.leftMargin = left + width / 2 - boxSize / 2;
	                    imagePos.topMargin = top + height / 2 - boxSize / 2;
	                    progressBox.setLayoutParams(imagePos);
	                    progressBox.setBackgroundDrawable(new BitmapDrawable(boxBitmap));

	                    progressRow = new LinearLayout(ISFramework.getRootLayout().getContext());
	                    progressRow.setOrientation(LinearLayout.HORIZONTAL);
	                    progressRow.addView(progressBox);

                        // The spinner uses the same layout parameters as the box so it sits on it;
                        // progressHolder is brought to the front so the spinner draws over the box
                        // row.
                        progressBar = new ProgressBar(ISFramework.getRootLayout().getContext(), null, android.R.attr.progressBarStyle);
	                    progressBar.setLayoutParams(imagePos);
	                    progressBar.bringToFront();
	                    progressBar.setVisibility(View.VISIBLE);

	                    progressHolder = new LinearLayout(ISFramework.getRootLayout().getContext());
	                    progressHolder.addView(progressBar);
	                    ISFramework.getRootLayout().addView(progressHolder);
                        ISFramework.getRootLayout().addView(progressRow);
                        ISFramework.getRootLayout().bringChildToFront(progressHolder);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
    }

	/**
	 * Removes the container, then stops, clears and destroys the WebView under the lock, and sets
	 * it to null so touch and progress code skip it. Called when the exit sequence starts and
	 * again from onDestroy; the second call finds webView null and only removes views that are
	 * already gone.
	 */
	private void hideWebView() {
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ISFramework.getRootLayout().removeView(webContainer);
					synchronized(lock) {
						if (webView != null) {
							webView.stopLoading();
							webView.clearCache(true);
							webView.clearView();
							ISFramework.getActivity().unregisterForContextMenu(webView);
							webView.destroy();
							webView = null;
						}
					}

					if (progressEnabled) {
						if (progressRow != null) {
	                        ISFramework.getRootLayout().removeView(progressRow);
						}
						if (progressHolder != null) {
							ISFramework.getRootLayout().removeView(progressHolder);
						}
						if (boxBitmap != null) {
                            boxBitmap.recycle();
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}        

    /**
     * Reads the last login from preferences, where -1 means none stored. With multiWorld 1, the
     * world must also be nonzero: world 0, server 2, avatar 7 is rejected there but accepted
     * otherwise. It returns true only when it has switched to LoginInfo.
     */
    private boolean restoreLogin() {
        SharedPreferences sp = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
        int prev_world = sp.getInt("PREV_LOGIN_WORLD", 0);
        int prev_server = sp.getInt("PREV_LOGIN_SERVER", -1);
        int prev_avatar = sp.getInt("PREV_LOGIN_AVATAR_UUID", -1);

        boolean pushed = false;
        if (GameState.multiWorld == 1) {
            if (prev_world != 0) {
                if (prev_server != -1) {
                    if (prev_avatar != -1) {
                        SceneManager.getInstance().changeScene(new LoginInfo(prev_world, prev_server, prev_avatar));
                        pushed = true;
                    }
                }
            }
        } else {
            if (prev_server != -1) {
                if (prev_avatar != -1) {
                    SceneManager.getInstance().changeScene(new LoginInfo(prev_world, prev_server, prev_avatar));
                    pushed = true;
                }
            }
        }
        return pushed;
    }

	public static void setFileCallback(ValueCallback<Uri> file) {
		fileCallback = file;
	}

	private void logWebView(WebView v) {
	}

    /**
     * Index 4 returns null, and an index outside 0..10 throws.
     */
    public static String getUrl(int index) {
        return urls[index];
    }

    /**
     * Turns the result into a fixed message, where an unlisted result leaves it empty, and shows a
     * dialog that cannot be cancelled. Pressing OK returns to RUNNING and hides the touch blocker,
     * which makes the buttons respond again.
     */
    private void showPurchaseResult(PurchaseResult result) {
        String message = new String();
        switch (result) {
            case SUCCESS : {
                message = "購入しました";
                break;
            }
            case ERROR_PURCHASE_NOT_LOGIN : {
                message = "Amazonアカウントにログインしていないため、購入出来ません。";
                break;
            }
            case ERROR_PURCHASE_NOT_GALNENIA_LOGIN : {
                message = "ログインしていないため、購入出来ません。";
                break;
            }
            case ERROR_PURCHASE_CANSELLED : {
                message = "キャンセルされました。";
                break;
            }
            case ERROR_PURCHASE_INVALID_PRODUCT : {
                message = "リクエストされた商品はありません。";
                break;
            }
            case ERROR_PURCHASE_ALREADY_ENTITLED : {
                message = "既に購入済みです。";
                break;
            }
            case ERROR_PURCHASE_NETWORK : {
                message = "ネットワークエラーが発生しました。";
                break;
            }
            case ERROR_PURCHASE_INVALID_RECEIPT : {
                message = "購入情報が不正です。";
                break;
            }
            case ERROR_PURCHASE_UNKNOWN : {
                message = "購入に失敗しました。";
                break;
            }
        }

        purchaseDialog = new AlertDialog.Builder(ISFramework.getActivity());
        purchaseDialog.setCancelable(false);
        purchaseDialog.setTitle("購入処理");
        purchaseDialog.setMessage(message);
        purchaseDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    state = STATE_RUNNING;
                    touchBlocker.setVisibility(View.GONE);
                }
        });
        purchaseDialog.show();
    }

    public static WebViewScene getInstance() {
        return instance;
    }

    /**
     * Sets STATE_EXIT, not STATE_FINISHED; the next onUpdate starts the close sequence.
     */
    public static void setStateFinished() {
        state = STATE_EXIT;
    }

    public static String getPendingItemId() {
        return pendingItemId;
    }

    public static ValueCallback<Uri> getFileCallback() {
        return fileCallback;
    }

	/**
	 * Assumes showWebView has built progressRow and progressHolder; if it has not, the null access
	 * is caught and logged.
	 */
	private void hideProgress() {
		if (progressEnabled == true) {
			ISFramework.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progressRow.setVisibility(View.INVISIBLE);
						progressHolder.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						ErrorLogger.log(e);
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Like hideProgress, it depends on views built in showWebView, and failures are only logged.
	 */
	private void showProgress() {
		if (progressEnabled == true) {
			ISFramework.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progressRow.setVisibility(View.VISIBLE);
						progressHolder.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						ErrorLogger.log(e);
						e.printStackTrace();
					}
				}
			});
		}
	}

    /**
     * The order matters. The ids must be read before showWebView builds the URL from them, and
     * loadResources must set the rectangle and buttons before the view is placed. STATE_EXIT_CHECK
     * blocks touches and makes onUpdate wait until the activity is no longer busy.
     */
    @Override
    public void onStart() {
        SharedPreferences sp = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
        iid = sp.getString("IID", "");
        aid = sp.getString("AID", "");

        loadResources();
        setHitAlpha(0);
        state = STATE_EXIT_CHECK;
        ((ISFramework) ISFramework.getActivity()).onWebViewStart();
        showWebView();
    }

	/**
	 * 0 dims to 128 unless pendingAction is 0, 1 always dims, and any other value, such as the -1
	 * from updateProgressState, restores 255. All five hits must already exist from loadResources.
	 */
	public void setHitAlpha(int alpha) {
	    switch (alpha) {
            case 0:
                if (pendingAction != 0) {
                    for (int i = 0; i < 5; ++i) {
                        hits[i].setAlpha(128);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 5; ++i) {
                    hits[i].setAlpha(128);
                }
                break;
            default:
                for (int i = 0; i < 5; ++i) {
                    hits[i].setAlpha(255);
                }
                break;
	    }
	}

    @Override
    public void onTouchEvent(MotionEvent event) {
        TouchInput.onTouch(event);

        if (state == STATE_PURCHASED
                || state == STATE_PURCHASING
                || state == STATE_EXIT_CHECK) {
            return;
        }

        NativeUImanager.hitTest(buttonPaths[0]);
        final String hitName = NativeUImanager.hitResult[0];
        final String hitAction = NativeUImanager.hitResult[1];

        // Returns early when there is no view, so no runnable is posted after hideWebView.
        if (hitAction.equals("DOWN")) {
        	synchronized(lock) {
        		if (webView == null) {
        			return;
        		}
			}
            ISFramework.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                	synchronized(lock) {
                		if (state == STATE_RUNNING) {
                			if (webView != null && webView.getProgress() < 100) {
                				return;
                			}
                		} else {
                			return;
                		}
					}

                    if (hitName.equals(hitNames[0])) {
                        ISFramework.playSound(0);

                        // Dims the buttons right away so repeated presses during the exit frames
                        // look inactive.
                        setHitAlpha(1);
                        setStateFinished();
                    } else if (hitName.equals(hitNames[1])) {
                        ISFramework.playSound(0);
                        // loadUrl sets READY first, so the RUNNING check ignores further presses
                        // until the new page finishes loading.
                        loadUrl(urls[5]);
                    } else if (hitName.equals(hitNames[2])) {
                        ISFramework.playSound(0);
                        loadUrl(urls[6]);
                    } else if (hitName.equals(hitNames[3])) {
                        ISFramework.playSound(0);
                        loadUrl(urls[7]);
                    } else if (hitName.equals(hitNames[4])) {
                        ISFramework.playSound(0);
                        synchronized(lock) {
                        	if (webView != null) {
                                if (PlatformConfig.getDebugLevel() == 1) {
                                    logWebView(webView);
                                }
                                webView.goBack();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires showPurchaseProgress to have run first, since progressDialog must not be null.
     * Until OK is pressed the state is PURCHASE_RESULT, not RUNNING, so the buttons stay inert.
     */
    public void onPurchaseResult(PurchaseResult result) {
        progressDialog.cancel();
		state = STATE_PURCHASE_RESULT;
        showPurchaseResult(result);
    }

	/**
	 * State and alpha change right away on the caller's thread, while the load itself is posted to
	 * the UI thread and skipped if the view is gone.
	 */
	public void loadUrl(final String url) {
		state = STATE_READY;
		setHitAlpha(0);
		ISFramework.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				synchronized(lock) {
					if (webView != null) {
						webView.loadUrl(url);
					}
				}
			}
		});
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
    
    @Override
    public void onUpdate() {
        if (state == STATE_FINISHED) {
            SceneManager.getInstance().setScene(new TitleScene());
            return;
        }

        if (state == STATE_EXIT_CHECK) {
            if (((ISFramework) ISFramework.getActivity()).isBusy()) {
                return;
            }
            state = STATE_READY;
        }

		updateProgressState();
        if (state == STATE_EXIT) {
            hideWebView();
            GameData.getInstance().onWebViewClosed();
    		state = STATE_EXITING;
        } else if (state == STATE_EXITING) {
        	state = STATE_EXITED;
        } else if (state == STATE_EXITED) {
        	state = STATE_RUNNING;
            // Only type 3 with both login flags on tries restoreLogin. If it finds nothing stored,
            // the previous scene is restored.
            if (sceneType == 3 && GameState.autoLoginEnabled == 1 && GameState.restoreLoginEnabled == 1 && restoreLogin()) {
                return;
            } else {
                SceneManager.getInstance().changeScene(SceneManager.getInstance().getPreviousScene());
            }
        }
    }

    @Override
    public boolean onKeyBack (int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
        	synchronized(lock) {
				if (webView != null) {
					if (webView.canGoBack() == true) {
						if (PlatformConfig.getDebugLevel() == 1) {
							logWebView(webView);
						}
						webView.goBack();
					} else {
						setStateFinished();
					}
				}
			}
            return true;
        }
        return false;
    }

    @Override
    public void onDraw() {
    	ScreenUtil.clearScreen();

        ScreenUtil.resetTransform();
		if (state == STATE_FINISHED) {
			return;
 		}

        NativeUImanager.drawSsaOne(buttonPaths[0]);
        for (int i = 0; i < 5; ++i) {
            hits[i].draw();
        }
    }
    
    @Override
    public void onDestroy() {
        hideWebView();
        clearSsa();
        for (int i = 0; i < 5; ++i) {
            hits[i].release();
        }

        File cookie = new File(PlatformConfig.cookiePath);
        if (cookie.exists()) {
            cookie.delete();
        }
    }
    
    public void clearSsa() {
        NativeUImanager.deleteSsaFile(buttonPaths[0]);
    }

    /**
     * If a dialog is already showing, nothing happens. Otherwise a new non-cancellable spinner
     * dialog appears and the state becomes PURCHASING, which blocks the buttons until
     * onPurchaseResult.
     */
    public void showPurchaseProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        progressDialog = new ProgressDialog(ISFramework.getActivity());
        progressDialog.setTitle("購入処理中");
        progressDialog.setMessage("通信中");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        state = STATE_PURCHASING;
    }

    @Override
    public void loadResources() {
        clearSsa();
        byte[] ssa_data = NativeUImanager.loadResource(R.raw.web_button_left);
        byte[] img_data = NativeUImanager.loadResource(R.drawable.parts01);
        if (ssa_data.length != 0 && img_data.length != 0) {
            NativeUImanager.loadSSaFromByteB(buttonPaths[0], partsPaths[0], ssa_data, img_data, 2.0f);
        }

    	int[] size = NativeUImanager.getPartsPosition(buttonPaths[0], "size_hit0");
        size[1] += ScreenUtil.getOffsetY();
        size[3] += ScreenUtil.getOffsetY();
    	left = size[0];
    	top = size[1];
		width = size[2] - size[0];
		height = size[3] - size[1];

		for (int i = 0; i < 5; ++i) {
			int[] pos = NativeUImanager.getPartsPosition(buttonPaths[0], "hit" + i);
			hits[i] = new UiButton();
			hits[i].setImage(hitDrawables[i], true);
			// square button centred horizontally in its hit area
			hits[i].setPosition(pos[0] + ((pos[2] - pos[0]) - (pos[3] - pos[1])) / 2, pos[1]);
			// The side equals the hit height. For pos [100, 50, 220, 110] the side is 60 and x =
			// 100 + (120 - 60) / 2 = 130.
			hits[i].setSize((pos[3] - pos[1]), (pos[3] - pos[1]));
		}
    }
}
