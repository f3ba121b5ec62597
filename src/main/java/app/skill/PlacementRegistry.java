/*
 * Holds a list of StatusSnapshot entries and a two-level sparse map of int values, reached through
 * a singleton made on the first getInstance call. Callers replace both wholesale through
 * setEntries and setValueMap. Entries are then looked up by category, level, index, status,
 * version, group id or a random int key, and the list is reordered with multi-key sorts. The sorts
 * rely on Collections.sort being stable: a base sort by level then category runs first, so a later
 * sort by index, rank or level sum keeps category and level as tie-breakers. It also reads
 * transform descriptions and model ids from zipped binary tables, returning defaults when reading
 * fails.
 */
package app.skill;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.field.MapManager;
import app.player.PlayerActor;
import game.battle.MobCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PlacementRegistry {
	private static PlacementRegistry          	instance = null;
	private Vector								entries = new Vector();
	private SparseArray							valueMap = new SparseArray();
	
	private PlacementRegistry() {
		
	}
	
	public static PlacementRegistry getInstance() {
		if (instance == null) {
			instance = new PlacementRegistry();
		}
		return instance;
	}
	
	public void assignNewKeys() {
		// Gives every entry a fresh key. Each key is checked against all current keys, including
		// ones already reassigned earlier in this loop, so unless generateUniqueKey runs out of
		// tries the new keys do not collide.
		for (int i = 0; i < this.entries.size(); i++) {
			((StatusSnapshot)this.entries.get(i)).lastId = this.generateUniqueKey();
		}
	}
	
	public String[] loadDescriptions(int transformId) {
		// Always returns four strings; any the file does not fill stay empty, and all of them stay
		// empty when reading throws.
		String[] desc = new String[4];
		for (int i = 0; i < desc.length; i++) {
			desc[i] = "";
		}
		try {
			byte[] binData = NativeConnection.readBinFixLen(NativeUnzip.getZipedFile("transform/transform_setting.zip", "transform_description_" + transformId + ".bin"));
			if (binData.length > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(binData);
				DataInputStream dis = new DataInputStream(bais);
				int totalCount = NativeConnection.readInt(dis);
				// At most four lines are taken even when the stored count is larger, and carriage
				// returns are stripped from each line.
				for (int i = 0; i < totalCount && i < desc.length; i++) {
					String lineData = NativeConnection.readString(dis);
					desc[i] = lineData.replace("\r", "");
				}
				dis.close();
				bais.close();
			}
		} catch (Exception e) {
			
		}
		return desc;
	}
	
	public int getModelId(int gameModeId) {
		int modelId = 0;
		try {
			byte[] binData = NativeConnection.readBin(NativeUnzip.getZipedFile("transform/transform_setting.zip", "transform_model_master.bin"));
			if (binData.length > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(binData);
				DataInputStream dis = new DataInputStream(bais);
				int totalCount = NativeConnection.readInt(dis);
				for (int i = 0; i < totalCount; i++) {
					String lineData = NativeConnection.readString(dis);
					String[] parts = lineData.split(",");
					if (parts.length == 2 && Integer.valueOf(parts[0]) == gameModeId) {
						modelId = Integer.valueOf(parts[1]);
						break;
					}
				}
				dis.close();
				bais.close();
			}
		} catch (Exception e) {
			
		}
		return modelId;
	}
	
	public void sortByIndexOrder(int order) {
		this.sortByBaseOrder(order);
		// Order 1 ends with index descending and order 2 with index ascending, each on top of the
		// base order; any other value leaves the list unchanged.
		if (order == 1) {
			Collections.sort(this.entries, new SortByIndexDescending());
		} else if (order == 2) {
			Collections.sort(this.entries, new SortByIndexAscending());
		}
	}
	
	// Sorts by category, entries of the same category keeping their level order
	public void sortByBaseOrder(int order) {
		// Level is sorted first and category second, so under the stable sort category becomes the
		// main key and level only breaks ties; swapping the two calls would reverse those roles.
		if (order == 1) {
			Collections.sort(this.entries, new SortByLevelAscending());
			Collections.sort(this.entries, new SortByCategoryAscending());
		} else if (order == 2) {
			Collections.sort(this.entries, new SortByLevelDescending());
			Collections.sort(this.entries, new SortByCategoryDescending());
		}
	}
	
	public void sortByRankOrder(int order) {
		this.sortByBaseOrder(order);
		if (order == 1) {
			Collections.sort(this.entries, new SortByRankAscending());
		} else if (order == 2) {
			Collections.sort(this.entries, new SortByRankDescending());
		}
	}
	
	public void sortBySumOrder(int order) {
		this.sortByBaseOrder(order);
		if (order == 1) {
			Collections.sort(this.entries, new SortBySumAscending());
		} else if (order == 2) {
			Collections.sort(this.entries, new SortBySumDescending());
		}
	}
	
	public int getNestedValue(int w, int x) {
		// Returns the value at valueMap[w][x], or 0 when either level is absent, so a stored 0 and
		// a missing value look alike; contains tells them apart.
		return valueMap.get(w) != null && ((SparseArray)valueMap.get(w)).get(x) != null ? ((Integer)((SparseArray)valueMap.get(w)).get(x)).intValue() : 0;
	}
	
	public StatusSnapshot findByCategoryAndLevel(int category, int level) {
		for (int i = 0; i < this.entries.size(); i++) {
			// Returns the first match in list order, so which entry comes back depends on the last
			// sort.
			if (((StatusSnapshot)this.entries.get(i)).category == category && ((StatusSnapshot)this.entries.get(i)).level == level) {
				return (StatusSnapshot)this.entries.get(i);
			}
		}
		return null;
	}
	
	public StatusSnapshot findByCategoryLevelAndIndex(int category, int level, int index) {
		for (int x = 0; x < this.entries.size(); x++) {
			if (((StatusSnapshot)this.entries.get(x)).category == category && ((StatusSnapshot)this.entries.get(x)).level == level && ((StatusSnapshot)this.entries.get(x)).index == index) {
				return (StatusSnapshot)this.entries.get(x);
			}
		}
		return null;
	}
	
	public int getCount() {
		return this.entries.size();
	}
	
	public StatusSnapshot getAt(int at) {
		// Negative or too-large positions give null rather than throwing.
		return this.entries.size() > at && at >= 0 ? (StatusSnapshot)this.entries.get(at) : null;
	}
	
	public StatusSnapshot findByKey(int lastId) {
		StatusSnapshot found = null;
		// The whole list is scanned and the last entry with this key wins, unlike the category
		// searches, which stop at the first match.
		for (int i = 0; i < this.entries.size(); i++) {
			if (((StatusSnapshot)this.entries.get(i)).lastId == lastId) {
				found = (StatusSnapshot)this.entries.get(i);
			}
		}
		return found;
	}
	
	public int indexOfKey(int lastId) {
		int idx = -1;
		// Likewise reports the last position holding the key, or -1 when none does.
		for (int i = 0; i < this.entries.size(); i++) {
			if (((StatusSnapshot)this.entries.get(i)).lastId == lastId) {
				idx = i;
			}
		}
		return idx;
	}
	
	// Picks a random key no entry uses yet, giving up after 100000 tries
	public int generateUniqueKey() {
		int lastId = 0;
		boolean conflict = true;
		for (int i = 0; conflict == true && i < 100000; i++) {
			// Math.random times 2147483647, truncated to int, gives a key from 0 to 2147483646. If
			// all 100000 tries collide, the last collided value is what gets returned.
			lastId = (int)(Math.random() * 2.147483647E9D);
			conflict = false;
			for (int j = 0; j < this.entries.size(); j++) {
				if (((StatusSnapshot)this.entries.get(j)).lastId == lastId) {
					conflict = true;
				}
			}
		}
		return lastId;
	}
	
	public boolean isAvailable() {
		// Each check can veto: off a normal field, with live mobs, or with the player dead the
		// answer is false. Only after all three pass does BattleState decide, the result being the
		// negation of canUseItem.
		if (MapManager.getInstance().isNormalField() == false) {
			return false;
		}
		if (MobCache.getInstance().hasLiveMobs() == true) {
			return false;
		}
		if (PlayerActor.getInstance2().isAlive() == false) {
			return false;
		}
		return !BattleState.getInstance().canUseItem();
	}
	
	public boolean contains(int w, int x) {
		return this.valueMap.get(w) != null && ((SparseArray)this.valueMap.get(w)).get(x) != null;
	}
	
	public void setValueMap(SparseArray valueMap) {
		int capacity = this.valueMap.size();
		// Every inner map of the current value map is cleared before the swap. The new map must
		// therefore be a different object, and every value must be a SparseArray; passing the
		// current map would empty it.
		for (int i = 0; i < capacity; i++) {
			((SparseArray)this.valueMap.valueAt(i)).clear();
		}
		this.valueMap.clear();
		this.valueMap = valueMap;
	}
	
	public void setEntries(Vector entries) {
		// The old list is emptied before the new one is kept, so passing the list already held
		// would leave it empty.
		this.entries.clear();
		this.entries = entries;
	}
	
	/**
	 * Each comparator returns -1, 0 or 1 over one StatusSnapshot field. Equal keys give 0, which
	 * leaves those entries in their prior order under the stable sort.
	 */
	public class SortByLevelAscending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.level == q.level) {
				return 0;
			} else if (p.level < q.level) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByCategoryAscending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.category == q.category) {
				return 0;
			} else if (p.category < q.category) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByLevelDescending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.level == q.level) {
				return 0;
			} else if (p.level > q.level) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByCategoryDescending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.category == q.category) {
				return 0;
			} else if (p.category > q.category) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByRankAscending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.rank == q.rank) {
				return 0;
			} else if (p.rank < q.rank) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByRankDescending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.rank == q.rank) {
				return 0;
			} else if (p.rank > q.rank) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Compares level plus bonusLevel: level 10 with bonus 5 (sum 15) sorts after level 12 with
	 * bonus 2 (sum 14) in ascending order.
	 */
	public class SortBySumAscending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.bonusLevel + p.level == q.bonusLevel + q.level) {
				return 0;
			} else if (p.bonusLevel + p.level < q.bonusLevel + q.level) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortBySumDescending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.bonusLevel + p.level == q.bonusLevel + q.level) {
				return 0;
			} else if (p.bonusLevel + p.level > q.bonusLevel + q.level) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByIndexDescending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.index == q.index) {
				return 0;
			} else if (p.index > q.index) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class SortByIndexAscending implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			StatusSnapshot p = (StatusSnapshot)arg0;
			StatusSnapshot q = (StatusSnapshot)arg1;
			if (p.index == q.index) {
				return 0;
			} else if (p.index < q.index) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	// The transform screen looks entries up by status (a), version (h) and group id (i), and
	// sorts by index (b).
	public StatusSnapshot findByAAndH(int status, int version) {
		for (int i = 0; i < this.entries.size(); i++) {
			StatusSnapshot entry = (StatusSnapshot) this.entries.get(i);
			if (entry.status == status && entry.version == version) {
				return entry;
			}
		}
		return null;
	}

	public StatusSnapshot findByAHAndI(int status, int version, int groupId) {
		for (int i = 0; i < this.entries.size(); i++) {
			StatusSnapshot entry = (StatusSnapshot) this.entries.get(i);
			if (entry.status == status && entry.version == version && entry.groupId == groupId) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Delegates to sortByIndexOrder, so order 1 gives index descending and order 2 index
	 * ascending.
	 */
	public void sortByBOrder(int order) {
		sortByIndexOrder(order);
	}
}
