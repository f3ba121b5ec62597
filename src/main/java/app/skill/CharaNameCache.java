/*
 * Maps character ids to name strings fetched from the native layer, keeping each answer in one
 * shared instance, and appends that name to display names. A stored setting read at construction,
 * together with GameConfig.charaIdMode, decides whether the conditional append runs. findCharaId
 * goes the other way, from a name to an id, and can add to the same map.
 */
package app.skill;

import android.content.SharedPreferences;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.GameConfig;
import app.ui2.SettingsManager;
import app.config2.VicinageManager;

public class CharaNameCache {

	/**
	 * Built lazily by getInstance, so the stored setting is read on the first call only.
	 */
	private static CharaNameCache instance;
	/**
	 * Stays false unless charaIdMode is 1 and setEnabled receives 0.
	 */
	private boolean nameLookupEnabled = false;
	/**
	 * Keys are boxed Integer ids and values are names; filled by getCharaName and by findCharaId
	 * when registering, and never cleared here.
	 */
	private Map charaNames;

	private CharaNameCache() {
		this.charaNames = new HashMap();
		// The preference defaults to 1 when the key is missing, which setEnabled turns into lookup
		// off.
		if (GameConfig.charaIdMode == 1) {
			SharedPreferences pref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
			int enabled = pref.getInt(SettingsManager.KEYS[39], 1);
			setEnabled(enabled);
		}
	}

	public static CharaNameCache getInstance() {
		if (instance == null)
			instance = new CharaNameCache();
		return instance;
	}

	public String getCharaName(int charaId) {
		String dest = "";

		// A cache hit returns without calling the native layer.
		if (charaNames.containsKey(charaId))
			return (String) charaNames.get(charaId);
		else {
			byte[] response = NativeConnection.convertCharaID(charaId);

			ByteArrayInputStream bais = new ByteArrayInputStream(response);
			DataInputStream dis = new DataInputStream(bais);

			try {
				dest = "" + NativeConnection.readString(dis);
			} catch (IOException e) {
				Log.e("TEST", e.getMessage());
			}
			// If reading fails, dest is still "" and that empty name is cached, so the id is not
			// fetched again.
			charaNames.put(charaId, dest);
		}
		return dest;
	}

	public String appendCharaNameIfEnabled(String name, int charaId) {
		String dest = name;
		if (dest == null) {
			return null;
		}
		// GM names come back unchanged even when the lookup is on.
		if (VicinageManager.getInstance().isGm(dest))
			return dest;
		// A charaId of 0 or below, or the lookup being off, leaves the name as given.
		if ((charaId > 0) && (nameLookupEnabled)) {
			dest = dest + String.format(ISFramework.getString("chara_id_format_add_space"), new Object[] { getCharaName(charaId) });
		}
		return dest;
	}

	/**
	 * Unlike appendCharaNameIfEnabled, this skips both the GM check and the enabled flag.
	 */
	public String appendCharaName(String name, int charaId) {
		String dest = name;
		if (dest == null) {
			return null;
		}
		if (charaId > 0) {
			dest = dest + String.format(ISFramework.getString("chara_id_format_add_space"), new Object[] { getCharaName(charaId) });
		}
		return dest;
	}

	public int findCharaId(String name, boolean isRegist) {
		// Returns the first entry whose value equals name; if several ids share a name, HashMap
		// iteration order picks one.
		if (charaNames.containsValue(name)) {
			Iterator it = charaNames.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				if (((String) e.getValue()).equals(name)) {
					return ((Integer) e.getKey()).intValue();
				}
			}
		}
		// On a cache miss the native layer is asked; a negative answer becomes -1 and is not
		// cached.
		int uuid = NativeConnection.convertUuidFromCharaID(name);
		if (uuid < 0) {
			return -1;
		}
		if (isRegist) {
			charaNames.put(Integer.valueOf(uuid), name);
		}
		return uuid;
	}

	public boolean isEnabled() {
		return this.nameLookupEnabled;
	}

	public void setEnabled(int enable) {
		// a stored setting of 0 switches the lookup on
		if (GameConfig.charaIdMode == 0)
			this.nameLookupEnabled = false;
		else
			this.nameLookupEnabled = (enable == 0);
	}

	public String decorateCharaName(String name, int charaId) {
		return appendCharaNameIfEnabled(name, charaId);
	}

	public String getCharaId(int charaId) {
		return getCharaName(charaId);
	}
}
