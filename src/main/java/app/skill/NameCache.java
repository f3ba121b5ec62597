/*
 * Keeps player names in a sparse array keyed by player id, each held in a ProfileText. A lookup
 * that misses returns an empty string. Unless the mode is NONE, a miss also sends one native name
 * request and records the id in a pending list, so repeated misses do not resend it. When a reply
 * is stored through setName, the id leaves the pending list, so a later miss for that id (for
 * example after removeName) can request again.
 */
package app.skill;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

public class NameCache {
	public enum NameRequestMode {
		NONE,
		REQUEST,
		REQUEST_IGNORE_DELETE_AVATAR
	}
	
	private static NameCache instance = new NameCache();
	private SparseArray nameCache = new SparseArray();
	private Vector pendingIds = new Vector();
	
	private NameCache() {
		
	}
	
	public static NameCache getInstance() {
		if (instance == null) {
			instance = new NameCache();
		}
		return instance;
	}
	
	public boolean hasName(int playerId) {
		return nameCache.get(playerId) != null;
	}
	
	public void removeName(int playerId) {
		if (nameCache.get(playerId) != null) {
			nameCache.remove(playerId);
		}
	}
	
	public void removePending(int playerId) {
		// The boxed Integer is looked up to get its position, because Vector.remove with a bare
		// int would treat the player id as an index.
		int findIndex = pendingIds.indexOf(Integer.valueOf(playerId));
		if (findIndex == -1) {
			
		} else {
			pendingIds.remove(findIndex);
		}
	}
	
	public void setName(int playerId, String name) {
		ProfileText profileText = (ProfileText)nameCache.get(playerId);
		if (profileText != null) {
			profileText.setText(name);
		} else {
			profileText = new ProfileText(playerId);			
			profileText.setText(name);
			nameCache.put(playerId, profileText);
		}
		// Clearing the pending mark here means a later miss for this id, after removeName, sends a
		// fresh request.
		this.removePending(playerId);
	}
	
	public String getName(int playerId) {
		return getNameWithMode(playerId, NameRequestMode.REQUEST);
	}
	
	public String getNameWithMode(int playerId, NameRequestMode requestMode) {
		ProfileText profileText = (ProfileText)nameCache.get(playerId);
		if (profileText != null) {
			return profileText.getText();
		} else {
			switch (requestMode) {
			case REQUEST:
				requestName(playerId);
				break;
			case REQUEST_IGNORE_DELETE_AVATAR:
				requestNameIgnoreDeleteAvatar(playerId);
				break;
			default:
				break;
			}
		}
		return "";
	}
	
	public String getDisplayName(int playerId) {
		return getDisplayNameWithMode(playerId, NameRequestMode.REQUEST);
	}
	
	public String getDisplayNameWithMode(int playerId, NameRequestMode requestMode) {
		ProfileText profileText = (ProfileText)nameCache.get(playerId);
		if (profileText != null) {
			String text = profileText.getText();
			// An empty stored name is returned as is, with no suffix; otherwise the name gets the
			// CharaNameCache text for this id, formatted by the chara_id_format_add_space string.
			if (text.equals("") == true) {
				return text;
			} else {
				String idText = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(playerId));
				return text + idText;
			}
		} else {
			switch (requestMode) {
			case REQUEST:
				requestName(playerId);
				break;
			case REQUEST_IGNORE_DELETE_AVATAR:
				requestNameIgnoreDeleteAvatar(playerId);
				break;
			default:
				break;
			}
		}
		return "";
	}
	
	public void requestName(int playerId) {
		// contains autoboxes the int to an Integer, matching the Integer values added below, so
		// each id is sent at most once until removePending or setName clears it.
		if (this.pendingIds.contains(playerId) == false) {
			NativeConnection.sendRequestAvatarName(playerId);
			pendingIds.add(Integer.valueOf(playerId));
		}
	}
	
	public void requestNameIgnoreDeleteAvatar(int playerId) {
		if (this.pendingIds.contains(playerId) == false) {
			NativeConnection.sendRequestAvatarNameIgnoreDeleteAvatar(playerId);
			pendingIds.add(Integer.valueOf(playerId));
		}
	}
}
