/*
 * Persists a saved island login in shared preferences and replays it: restoreLogin reads the saved
 * values and sends the island login, then updateLogin is polled each frame until the native island
 * state reports success, failure or timeout. On success it picks the island scene from the saved
 * login type and the avatar's restriction state.
 */
package app.island;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config2.VicinageManager;
import app.island.stall.StallManager;
import app.player.PlayerActor;

public class IslandSession {

	/**
	 * Removes all four saved keys in one commit, so a following restoreLogin returns false.
	 */
	public static void clearSavedLogin() {
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ISL_AVA_UUID");
		editor.remove("ISL_CUS_UUID");
		editor.remove("ISL_LOGIN_TYPE");
		editor.remove("ISL_LOGIN_PASS");
		editor.commit();
	}

	public static void saveLogin(int avaUuid, int cusUuid, int loginType, String loginPass) {
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ISL_AVA_UUID", avaUuid);
		editor.putInt("ISL_CUS_UUID", cusUuid);
		editor.putInt("ISL_LOGIN_TYPE", loginType);
		editor.putString("ISL_LOGIN_PASS", loginPass);
		editor.commit();
	}

	private final int timeoutMs = 15000;
	private int countdown;
	private boolean loginStarted = false;
	private int avaUuid;
	private int cusUuid;
	private int loginType;

	public IslandSession() {
	}

	public boolean isLoginStarted() {
		return loginStarted;
	}

	/**
	 * Call only after restoreLogin returns true, since loginType, avaUuid and countdown come from
	 * it. Returns false on failure or timeout and true otherwise, including after success; any
	 * state besides 0, 1 and 2 just keeps waiting.
	 */
	public boolean updateLogin() {
		int state = 0;
		state = NativeConnection.getislandState();

		switch (state) {
		case 0:
			// ログイン結果に応じてシーンを切り替える
			if (loginType == 1) {

				// Own island: the edit scene.
				NativeConnection.setIslandResult(1);
				SceneManager.getInstance().changeScene(new IslandEditScene());
			}else if (PlayerActor.getInstance2().isRestrictedState(avaUuid) == true){
				//制限状態の場合
				NativeConnection.setIslandResult(3);
				SceneManager.getInstance().changeScene(new IslandInvitScene());
			}else{
				// Otherwise the visit (invite) scene.
				NativeConnection.setIslandResult(2);
				SceneManager.getInstance().changeScene(new IslandInvitScene());
			}
			// Callers tell success from still waiting only through this flag, since both return
			// true.
			loginStarted = true;
			break;

		case 1:
			// タイムアウトカウントダウン
			countdown -= FrameTimer.getFrameDelta();
			// Countdown starts at timeoutMs in restoreLogin and drops by the frame delta per call;
			// with a delta of 16 it is 8 after 937 calls and expires on call 938.
			if (countdown <= 0) {
				return false;
			}
			break;

		case 2:
			// failed.
			return false;
		}
		return true;
	}

	public boolean restoreLogin() {
		// 保存済みのログイン情報を読み込んでログイン処理開始。
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		avaUuid = prefs.getInt("ISL_AVA_UUID", -1);
		cusUuid = prefs.getInt("ISL_CUS_UUID", -1);
		loginType = prefs.getInt("ISL_LOGIN_TYPE", -1);
		String a_pass = prefs.getString("ISL_LOGIN_PASS", "");

		// Each int key defaults to -1, so a missing key, or a stored -1, counts as no saved login;
		// the password alone may be absent.
		if (avaUuid == -1 || cusUuid == -1 || loginType == -1) {
			return false;
		}

		// Type 3 is sent as type 2, and updateLogin then treats it exactly like type 2.
		if (loginType == 3) {
			loginType = 2;
		}
		NativeConnection.islandLogin(avaUuid, loginType, a_pass);
		//ログインのリクエストを送ったタイミングで周辺のカスタマUuidを取得する
		if(GameConfig.vicinageMode == 1){
			VicinageManager.getInstance().requestCustomerUuid(avaUuid);
		}
		//露店管理にカスタマUuidを設定
		StallManager.getInstance().setStallIndex(cusUuid);
		countdown = timeoutMs;
		return true;
	}
}
