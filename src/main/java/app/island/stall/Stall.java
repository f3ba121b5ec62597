/*
 * Keeps a player's stall as three lists: every stocked entry (items), the entries on the shelf
 * (displayed), and ShopItems taken off stock (removed). Item ids encode category * 100 + index,
 * and restock moves entries whose index is past maxSlots into the first free index of their
 * category. displayItem, editExhibit and removeItem update the lists, set changed and send the
 * matching NativeConnection call. The class also holds three messages that fall back to defaults,
 * and per-slot counts with a running totalCount.
 */
package app.island.stall;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.ShopItem;

import java.util.Vector;

public class Stall implements Cloneable {
	public static int defaultSlot = -1;
	/**
	 * Number of indices per category; restock treats an index at or above this as overflow.
	 */
	public static int maxSlots = 10;
	private static final String defaultOpenMessage = ISFramework.getString("stall_mes_open");
	private static final String defaultBuyMessage = ISFramework.getString("stall_mes_buy");
	private static final String defaultNoBuyMessage = ISFramework.getString("stall_mes_nobuy");

	public Vector<StallItem> items;
	public Vector<StallItem> displayed;
	public Vector<ShopItem> removed;
	// Bag items shown beside the shelf (StallScreen.rebuildShelfEntries).
	public Vector<ShopItem> pending;
	public long total;
	private String openMessage;
	private String buyMessage;
	private String noBuyMessage;
	public Boolean changed;
	// Cleared when collecting the shelf's items into the bag stops because the bag is full.
	public boolean collectEnabled = true;

	public short defaultCount;
	public Boolean messageChanged;
	public int totalCount;
	public int slotCount;
	/**
	 * Per-slot counts; getSlotCount stores 1 for a slot it has not seen.
	 */
	private SparseArray<Short> counts;

	/**
	 * Maps item variant to item id; it is filled only by rebuildIndex, so adding or removing items
	 * leaves it stale until the next rebuild.
	 */
	private SparseArray<Short> slotIndex;

	public Stall() {
		this.items = new Vector<StallItem>();
		this.displayed = new Vector<StallItem>();
		this.removed = new Vector<ShopItem>();
		this.pending = new Vector<ShopItem>();
		this.total = 0L;
		this.openMessage = "";
		this.buyMessage = "";
		this.noBuyMessage = "";
		this.counts = new SparseArray<Short>();
		this.changed = Boolean.valueOf(false);
		this.messageChanged = Boolean.valueOf(false);
		this.totalCount = 0;
		this.slotCount = 0;
		this.slotIndex = new SparseArray<Short>();
	}

	/**
	 * Adds an entry to the item list without notifying the server.
	 */
	public void addItem(short itemId, ShopItem item, int count) {
		StallItem entry = new StallItem(itemId, item, count);
		this.items.add(entry);
	}

	/**
	 * Example: id 312 is category 3, index 12; if 300 is taken and 301 is free, the entry becomes
	 * 301. removeItem drops it from items, which shifts later entries down, so i-- re-examines
	 * position i. The moved copy is appended with a low index and is skipped later. Because both
	 * calls notify the server, the move is sent as a removal plus a new listing. An entry with no
	 * free index stays as it is.
	 */
	public void restock() {
		for (int i = 0; i < this.items.size(); i++) {
			StallItem stallItem = (StallItem) this.items.get(i);

			if (stallItem.getIndex() >= Stall.maxSlots) {
				for (int x = 0; x < Stall.maxSlots; x++) {
					short slot = (short) (stallItem.getCategory() * 100 + x);

					if (findItem(slot) == null) {
						ShopItem copy = stallItem.item.clone();
						int count = stallItem.count;
						removeItem(stallItem.itemId);
						displayItem(slot, copy, count);
						i--;
						break;
					}

				}

			}
		}

	}

	/**
	 * Shallow copy: the clone shares the vectors and sparse arrays with the original.
	 */
	@Override
	public Stall clone() {
		try {
			Stall clone = (Stall) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * The old displayed entry is replaced by one appended at the end, so display order changes; an
	 * item not yet on display is added anyway. The items entry keeps its ShopItem object and gets
	 * only the new slot number and count.
	 */
	public void editExhibit(short itemId, ShopItem shopItem, int count) {
		this.changed = Boolean.valueOf(true);

		for (int i = 0; i < this.displayed.size(); i++) {
			StallItem entry = (StallItem) this.displayed.get(i);

			if (entry.itemId == itemId) {
				this.displayed.remove(i);
				break;
			}
		}

		StallItem entry = new StallItem(itemId, shopItem, count);
		this.displayed.add(entry);

		for (StallItem si : this.items) {
			if (si.itemId == itemId) {
				si.item.setSlotNum(shopItem.getSlotNum());
				si.count = count;
				break;
			}
		}

		NativeConnection.editExhibitStallItem(itemId, shopItem.getVariant(), shopItem.getSlotNum(), count);
	}

	/**
	 * Both lists receive the same ShopItem object; duplicate ids are not checked.
	 */
	public void displayItem(short itemId, ShopItem shopItem, int count) {
		this.changed = Boolean.valueOf(true);
		StallItem entry = new StallItem(itemId, shopItem, count);
		this.displayed.add(entry);
		addItem(itemId, shopItem, count);
		NativeConnection.editStall(itemId, shopItem.getVariant(), shopItem.getSlotNum(), count);
	}

	/**
	 * Sums count × displayed slots, e.g. count 3 with 50 slots adds 150. The cast to long comes
	 * before the multiply, so the product cannot overflow int.
	 */
	public long valueInCategory(int category) {
		long val = 0L;
		for (StallItem i : this.items){
			if (i.getCategory() == category)
				val += (long) i.count * i.item.getDisplayedSlots();
		}
		return val;
	}

	public long totalValue() {
		long val = 0L;
		for (StallItem i : this.items) {
			val += (long) i.count * i.item.getDisplayedSlots();
		}

		return val;
	}

	/**
	 * Returns the first match or null; restock treats null as "id free".
	 */
	public ShopItem findItem(short itemId) {
		for (StallItem entry : this.items) {
			if (entry.itemId == itemId) {
				return entry.item;
			}
		}
		return null;
	}

	public int itemCount() {
		return this.items.size();
	}

	/**
	 * 0 is the open message, 1 the buy message and 2 the no-buy message; any other value gives "".
	 */
	public String getMessage(int which) {
		switch (which) {
		case 0:
			return this.openMessage;
		case 1:
			return this.buyMessage;
		case 2:
			return this.noBuyMessage;
		}
		return "";
	}

	/**
	 * A message equal to its default shows as "", mirroring setMessages, which turns "" into the
	 * default.
	 */
	public String getDisplayMessage(int which) {
		switch (which) {
		case 0:
			return this.openMessage.equals(defaultOpenMessage) ? "" : this.openMessage;
		case 1:
			return this.buyMessage.equals(defaultBuyMessage) ? "" : this.buyMessage;
		case 2:
			return this.noBuyMessage.equals(defaultNoBuyMessage) ? "" : this.noBuyMessage;
		}
		return "";
	}

	/**
	 * Splits after 20 characters, e.g. 25 characters gives 20 and 5; the second part is not
	 * shortened.
	 */
	public String[] splitMessage(int which) {
		final String[] result = new String[2];
		final String mes = getMessage(which);
		if (mes.length() > 20) {
			result[0] = mes.substring(0, 20);
			result[1] = mes.substring(20, mes.length());
		} else {
			result[0] = mes;
			result[1] = "";
		}
		return result;
	}

	/**
	 * Scans in list order, so the result is the nearest category only when items is sorted by id.
	 */
	public int findAdjacentCategory(int index, boolean direction)
	{
		int lastBest = index;
		for (StallItem item : this.items) {
			int currentValue = item.getCategory();
			
			if (direction) {
				// increment mode: the first category above index is returned
				if (currentValue > index) 
					return currentValue;
			} else {
				// decrement mode: remember the last category below index
				if (currentValue < index)
					lastBest = currentValue;
			}
			
			
		}
		// index itself when nothing matched
		return lastBest;
	}
	
	/**
	 * -1 when no entry has this id.
	 */
	public int getCount(short itemId) {
		for (StallItem entry : this.items) {
			if (entry.itemId == itemId) {
				return entry.count;
			}
		}
		return -1;
	}

	/**
	 * -1 when the variant has no entry in slotIndex.
	 */
	public short getItemId(int slot) {
		return ((Short) this.slotIndex.get(slot, Short.valueOf((short) -1))).shortValue();
	}

	/**
	 * The stored 1 goes through setSlotCount, which changes totalCount by 1 - defaultCount.
	 */
	public short getSlotCount(int index) {
		if (this.counts.get(index) != null) {
			return ((Short) this.counts.get(index)).shortValue();
		}
		setSlotCount(index, (short) 1);
		return ((Short) this.counts.get(index)).shortValue();
	}

	public StallItem findItemEntry(short itemId) {
		for (StallItem entry : this.items) {
			if (entry.itemId == itemId) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Counts, total, messages and collectEnabled survive; nothing is sent to the server.
	 */
	public void clear() {
		this.items.clear();
		this.displayed.clear();
		this.removed.clear();
		this.pending.clear();
		this.changed = Boolean.valueOf(false);
		this.slotIndex.clear();
	}

	/**
	 * Only the first matching entry is removed, and the server hears of it only if a match was
	 * found, yet changed is set even on a miss.
	 */
	public void removeItem(short itemId) {
		this.changed = Boolean.valueOf(true);
		int count = this.items.size();
		int index = 0;
		for (; index < count; index++) {
			if (((StallItem) this.items.get(index)).itemId == itemId) {
				boolean wasDisplayed = false;
				for (int j = 0; j < this.displayed.size(); j++) {
					if (((StallItem) this.displayed.get(j)).itemId == itemId) {
						this.displayed.remove(j);
						wasDisplayed = true;
						break;
					}
				}
				// only items not in the displayed list are recorded as removed
				if (!wasDisplayed) {
					this.removed.add(((StallItem) this.items.get(index)).item);
				}
				break;
			}
		}
		if (index != count) {
			this.items.remove(index);

			NativeConnection.removeStall(itemId);
		}
	}

	/**
	 * Stores the given array itself. totalCount restarts at 0 and is not recomputed from the
	 * array's contents.
	 */
	public void setCounts(SparseArray<Short> slots) {
		this.totalCount = 0;
		this.counts = slots;
	}

	/**
	 * An empty argument selects the default; close and full fill the buy and no-buy messages.
	 */
	public void setMessages(String open, String close, String full) {
		this.messageChanged = Boolean.valueOf(false);
		if (open.length() == 0)
			this.openMessage = defaultOpenMessage;
		else {
			this.openMessage = open;
		}
		if (close.length() == 0)
			this.buyMessage = defaultBuyMessage;
		else {
			this.buyMessage = close;
		}
		if (full.length() == 0)
			this.noBuyMessage = defaultNoBuyMessage;
		else
			this.noBuyMessage = full;

	}

	/**
	 * An entry with the same variant as an earlier one overwrites it.
	 */
	public void rebuildIndex() {
		if ((this.items != null) && (this.slotIndex != null)) {
			this.slotIndex.clear();
			for (StallItem item : this.items) {
				this.slotIndex.put(item.item.getVariant(), Short.valueOf(item.itemId));
			}
		}
	}

	/**
	 * totalCount moves by new - previous, where a new slot counts as defaultCount. With
	 * defaultCount 0, setting 3 adds 3, then setting 5 adds 2.
	 */
	public void setSlotCount(int index, short inc) {
		int prev = this.defaultCount;
		if (this.counts.get(index) != null) {
			prev = getSlotCount(index);
		}
		this.totalCount += inc - prev;
		this.counts.put(index, Short.valueOf(inc));
	}

	/**
	 * messageChanged is set only on a real change. Unlike setMessages, "" is stored as is.
	 */
	public void setMessage(int which, String message) {
		switch (which) {
		case 0:
			if (!this.openMessage.equals(message)) {
				this.openMessage = message;
				this.messageChanged = Boolean.valueOf(true);
			}
			break;
		case 1:
			if (!this.buyMessage.equals(message)) {
				this.buyMessage = message;
				this.messageChanged = Boolean.valueOf(true);
			}
			break;
		case 2:
			if (!this.noBuyMessage.equals(message)) {
				this.noBuyMessage = message;
				this.messageChanged = Boolean.valueOf(true);
			}
			break;
		}
	}

	public class StallItem {
		public short itemId;
		public ShopItem item;
		public int count;

		/**
		 * 312 gives 12; values up to 99 are possible, above maxSlots.
		 */
		public int getIndex() {
			return this.itemId % 100;
		}

		/**
		 * 312 gives 3.
		 */
		public int getCategory() {
			return this.itemId / 100;
		}

		public StallItem(short itemId, ShopItem item, int count) {
			this.itemId = itemId;
			this.item = item;
			this.count = count;
		}
	}
}
