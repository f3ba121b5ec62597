/*
 * Shows the direct shop web page inside the notice view and tracks whether the player is logged
 * in. buildShopUrl appends account and store parameters from shared preferences to NoticeView2's
 * shop URL. Each countdown tick rechecks the web view's URL on the UI thread. The close button
 * either returns to the title scene when logged in or just closes the view.
 */
package app.ui2;

import android.content.SharedPreferences;

import app.config.ReportConfig;
import app.player.PlayerActor;
import app.scene.TitleScene;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;

public class DirectShopPage extends NoticeView2
{
	// when set, fixedLoggedIn is used instead of checking the web view URL
	public static boolean useFixedLogin = false;
	public static boolean fixedLoggedIn = false;
	private boolean loggedIn = false;
	/**
	 * checkShopPage treats a fully loaded URL that still contains this text as not logged in, and
	 * any other URL as logged in.
	 */
	private String shopQuery = "act=direct_shop";

	public DirectShopPage()
	{
	}

	@Override
	public void draw()
	{
		if(closed)
			return;
		NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
		
		GlTextRenderer.setTextColor(-1);
		String label;
		// When logged in, the button reads "login_again", because closing then restarts at the
		// title scene.
		if(this.isLoggedIn())
			label = ISFramework.getText("login_again");
		else
			label = ISFramework.getText("back");
		int[] loc = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "close_button_str");
		GlTextRenderer.setFontSize(loc[3] - loc[1]);
		// Centres the label in the close button part: for a part from x 100 to 300 and a text
		// width of 80, x becomes 100 + (200 - 80) / 2 = 160. The font height equals the part's
		// height.
		loc[0] += ((int)((((float)(loc[2] - loc[0] - GlTextRenderer.measureTextWidth(label))) / 2f)));
		GlTextRenderer.drawText(label, loc[0], loc[1]);
	}

	public boolean isLoggedIn()
	{
		return this.loggedIn;
	}

	@Override
	protected String buildShopUrl()
	{
		// Get LocalStorage
	    SharedPreferences localStorage = ISFramework.getActivity().
	    		getSharedPreferences("IRUNA_ALPHA", 0);

	    String gid = null;
	    // Store type 2 takes the id from AMA_ID and every other type from GID. A missing key gives
	    // an empty string.
	    if( ReportConfig.getStoreType() == 2 ) { // amazon
	    	gid = localStorage.getString("AMA_ID", "");
	    } else {
	    	gid = localStorage.getString("GID", "");
	    }

	    String sid = localStorage.getString("IID", "");
	    String aid = localStorage.getString("AID", "");
	    String d = "qme";
	    // d names the store for types 1, 2 and 0; any other type keeps "qme".
	    if( ReportConfig.getStoreType() == 1 )
	    {
	    	d = "googleplay"; // google
	    }
	    else if( ReportConfig.getStoreType() == 2 )
	    {
	    	d = "amazon"; // amazon
	    }
	    else if( ReportConfig.getStoreType() == 0 )
	    {
	    	d = "vendor";
	    } // else q&me

	    String p = "android";
	    String l = "direct_shop";
	    String id = "2";

	    // Every parameter is joined with "&", so the base URL must already carry a query. For
	    // store type 1 the URL ends with &d=googleplay&p=android&l=direct_shop&id=2.
	    StringBuffer strbuf = new StringBuffer(String.valueOf(NoticeView2.shopUrl));
	    strbuf.append("&");
	    strbuf.append("a=");
	    strbuf.append(aid);
	    strbuf.append("&");
	    strbuf.append("g=");
	    strbuf.append(gid);
	    strbuf.append("&");
	    strbuf.append("s=");
	    strbuf.append(sid);
	    strbuf.append("&");
	    strbuf.append("d=");
	    strbuf.append(d);
	    strbuf.append("&");
	    strbuf.append("p=");
	    strbuf.append(p);
	    strbuf.append("&");
	    strbuf.append("l=");
	    strbuf.append(l);
	    strbuf.append("&");
	    strbuf.append("id=");
	    strbuf.append(id);

	    return strbuf.toString();
	}

	@Override
	public void tickCountdown()
	{
		super.tickCountdown();
		this.checkShopPage();
	}

	private void checkShopPage()
	{
		if(DirectShopPage.useFixedLogin)
		{
			this.loggedIn = DirectShopPage.fixedLoggedIn;
			return;
		}
		if(this.webView == null)
			return;
		
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				// Waits until the page reaches progress 100 so an intermediate URL does not change
				// the state.
				if (webView.getProgress()<100) return;
				
				int shopindex = webView.getUrl().indexOf(DirectShopPage.this.shopQuery);
				if(shopindex >= 0)
				{
					loggedIn = false;
				}
				else
				{
					loggedIn = true;
				}
			}
		});
	}

	@Override
	public void checkCloseButton()
	{
		int number = 0;
		number = NativeUImanager.updateTouchParts("/ui/NoticeView.dat");

		for(int i = 0; i < number; i += 2)
		{
			String buttonNameTmp = NativeUImanager.touchNames[i];
			String touchType = NativeUImanager.touchNames[i + 1];
			// Only a release on the close button counts, and closed is set in either case. A
			// logged-in player is sent to the title scene with the saved world (default 0) and
			// server (default -1).
			if(!touchType.equals("UP"))
				continue;
			if(!buttonNameTmp.equals("close_button_hit"))
				continue;
			if(this.isLoggedIn())
			{
				this.hide();
				int prevLoginWorldId = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PREV_LOGIN_WORLD", 0);
				int prevLoginServerId = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PREV_LOGIN_SERVER", -1);
				SceneManager.getInstance().changeScene(new TitleScene(prevLoginWorldId, prevLoginServerId, PlayerActor.getInstance2().getJobId()));
			}
			this.closed = true;
		}
	}

}
