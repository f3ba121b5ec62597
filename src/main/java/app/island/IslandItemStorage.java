/*
 * Keeps the island's item lists in one shared singleton. inventory, storedList and pendingList
 * hold the owned stacks, and findItem searches them in that order. receivedItems holds one entry
 * per received unit keyed by group id, while stackedItems keeps one counted stack per item id, and
 * discardItem moves such a stack into the owned lists. Adding fills each new IslandItem from
 * NativeConnection item data and splits counts into stacks of at most 99; shopList is rebuilt from
 * the general inventory's island items.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.BattleState;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;

import app.ui.ChatLogView;

import java.util.Vector;

public class IslandItemStorage {
	/**
	 * Upper end of the island item id range, 70001 through this value, that loadShopList accepts.
	 */
	public static int maxIslandItemId = 70068;

	private Vector inventory = new Vector(); 
	private Vector receivedItems = new Vector();
	private Vector stackedItems = new Vector();
	private Vector storedList = new Vector();
	private Vector shopList = new Vector();
	private Vector pendingList = new Vector();
	private static IslandItemStorage instance = new IslandItemStorage();

	private IslandItemStorage() {
	}

	public static IslandItemStorage getInstance() {
		return instance;
	}

	/**
	 * Replaces the list reference, so later changes go into the caller's Vector.
	 */
	public void setPendingList(Vector pendingList) {
		this.pendingList = pendingList;
	}

	/**
	 * Rebuilds shopList from scratch from ItemInventory category 2, skipping entries whose own
	 * category is 2 and ids outside 70001 to maxIslandItemId; with the default bound, id 70069 is
	 * skipped.
	 */
	public void loadShopList() {
		this.shopList.clear();
		Vector items = ItemInventory.getInstance().getItemsByCategory(2);
		for (int i = 0; i < items.size(); ++i) {
			if (((ShopItem) items.get(i)).getCategory() == 2) continue;
			if (((ShopItem) items.get(i)).getItemId() < 70001 || ((ShopItem) items.get(i)).getItemId() > maxIslandItemId) continue;
			ItemCategory category = NativeConnection.lookupItemData(((ShopItem) items.get(i)).getItemId());
			IslandItem item = new IslandItem();
			item.setItemId(((ShopItem) items.get(i)).getItemId());
			item.setSlot(((ShopItem) items.get(i)).getVariant());
			item.setCount((short) ((ShopItem) items.get(i)).getDisplayedSlots());
			item.setName(((ShopItem) items.get(i)).getRefinedName());
			item.setCost(((ShopItem) items.get(i)).getExpireTime());
			// Items whose data has the sign bit set get the island_not_using_item text as
			// attributes and flags holding only that bit, so isUnusable is true and isTradable
			// stays true.
			if ((category.flags & 0x80000000) != 0) {
				item.parseAttributes(ISFramework.getString("island_not_using_item"));
				item.setFlags(Integer.MIN_VALUE);
			} else {
				item.parseAttributes(category.description);
			}
			this.shopList.add(item);
		}
	}

	/**
	 * Records the unit in the received and stacked lists under group id count, then takes one unit
	 * from the owned stack, removing the stack when it held one; the result is false on every
	 * path, found or not.
	 */
	public boolean consumeItem(int itemId, int count) {
		IslandItem item = findItem(itemId);
		if (item != null) {
			if (item.getCount() > 1) {
				addItemStack(item, count);
				item.reduceCount(1);
			} else {
				addItemStack(item, count);
				removeItem(itemId);
			}
			return false;
		}
		return false;
	}

	public void addPendingItem(int pendingItemId) {
		// Adds only when no owned list has the id and item data exists. The new entry has count 1
		// and its slot set to the id. Its level comes from category.category, where addItem uses
		// category.type.
		IslandItem existing = findItem(pendingItemId);
		if (existing == null) {
			ItemCategory category;
			IslandItem item = new IslandItem();
			if ((category = NativeConnection.getItemData(pendingItemId)) != null) {
				item.setName(category.name);
				item.parseAttributes(category.description);
				item.setRank(category.slot);
				item.setDuration(category.tier);
				item.setFlags(category.flags);
				item.setLevel(category.category);
				item.setCost(category.range);
				item.setCharges(category.cooldown);
				item.setItemId(pendingItemId);
				item.setSlot(pendingItemId);
				item.setCount((short) 1);
				this.pendingList.add(item);
			}
		}
	}

	public void clearPendingLists() {
		this.storedList.clear();
		this.pendingList.clear();
	}

	public void clearStackedLists() {
		this.receivedItems.clear();
		this.stackedItems.clear();
	}

	/**
	 * Takes one unit from the first owned stack that findItem finds and removes the stack at count
	 * 1; returns false in each case.
	 */
	public boolean reduceItem(int itemId) {
		IslandItem existing = findItem(itemId);
		if (existing != null) {
			if (existing.getCount() > 1) {
				existing.reduceCount(1);
			} else {
				removeItem(itemId);
			}
			return false;
		}
		return false;
	}

	public void addAndReduceItem(int reduceItemId, int addItemId) {
		// The add runs first, so when both ids are equal and no stack exists yet, the new pending
		// entry is the one reduced and removed.
		addPendingItem(addItemId);
		reduceItem(reduceItemId);
	}

	/**
	 * count serves as the group id: a received entry is added only if none has that group id yet.
	 * The passed item is filled from item data and changed in place before it is cloned.
	 */
	public void addItemStack(IslandItem item, int count) {
		IslandItem existing = findReceivedItem(count);
		if (existing == null) {
			ItemCategory category;
			if ((category = NativeConnection.getItemData(item.getItemId())) == null) {
				// With no item data it returns here, before stackedItems is touched.
				return;
			}
			item.setName(category.name);
			item.parseAttributes(category.description);
			item.setRank(category.slot);
			item.setDuration(category.tier);
			item.setFlags(category.flags);
			item.setLevel(category.type);
			item.setCost(category.range);
			item.setCharges(category.cooldown);
			IslandItem isi = item.clone();
			isi.setGroupId(count);
			isi.setCount((short) 1);
			this.receivedItems.add(isi);
		}
		existing = null;

		// The loop does not stop at the first match, so every stacked entry with this item id is
		// raised by one.
		for (int i = 0; i < this.stackedItems.size(); i++) {
			if (((IslandItem) this.stackedItems.get(i)).getItemId() == item.getItemId()) {
				existing = (IslandItem) this.stackedItems.get(i);

				((IslandItem) this.stackedItems.get(i)).setCount((short) (existing.getAmount() + 1));
			}
		}

		if (existing == null) {
			ItemCategory category;
			if ((category = NativeConnection.getItemData(item.getItemId())) != null) {
				item.setName(category.name);
				item.parseAttributes(category.description);
				item.setRank(category.slot);
				item.setDuration(category.tier);
				item.setFlags(category.flags);
				item.setLevel(category.type);
				item.setCost(category.range);
				item.setCharges(category.cooldown);

				IslandItem isi = item.clone();
				isi.setGroupId(count);
				isi.setCount((short) 1);
				// A new stack starts at 1, like the received entry, so stackedItems counts
				// received units per item id.
				this.stackedItems.add(isi);
			}
		}
	}

	public void addInventoryItem(IslandItem item) {
		addItem(item, 0);
	}

	/**
	 * Under type 0, a charge item (nonzero checkIslandChargeItem) goes to storedList. A non-charge
	 * item goes to inventory when its item data is missing or its category is 2, and to storedList
	 * otherwise. Types other than 0 and 2 go to inventory.
	 */
	public void addItem(IslandItem item, int type) {
		// Type 0 decides the target list from the item data, type 2 always stores
		boolean toStored = true;
		switch (type) {
			case 0:
				int chargeType = NativeConnection.checkIslandChargeItem(item.getItemId());
				if (chargeType == 0) {
					ItemCategory category = NativeConnection.lookupItemData(item.getItemId());
					if (category == null || category.category == 2) {
						toStored = false;
					}
				}
			break;
			case 2:
				toStored = true;
			break;
			default:
				toStored = false;
			break;
		}

		IslandItem existing = findItem(item.getItemId());
		if (existing == null) {
			ItemCategory category;
			if ((category = NativeConnection.getItemData(item.getItemId())) == null) {
				return;
			}
			item.setName(category.name);
			item.parseAttributes(category.description);
			item.setRank(category.slot);
			item.setDuration(category.tier);
			item.setFlags(category.flags);
			item.setLevel(category.type);
			item.setCost(category.range);
			item.setCharges(category.cooldown);
			// Split into stacks of at most 99
			if (item.getAmount() > 99) {
				while (item.getAmount() > 99) {
					IslandItem itemClone = item.clone();
					itemClone.setCount((short) 99);

					item.setCount((short) (item.getAmount() - 99));
					if (!toStored) {
						this.inventory.add(itemClone);
					} else {
						this.storedList.add(itemClone);
					}
				}
			}
			if (!toStored) {
				this.inventory.add(item);
			} else {
				this.storedList.add(item);
			}
		} else {
			// Takes out the existing stack and re-adds the merged total, re-split into stacks of
			// 99. The removal takes the stack from whichever list holds it.
			if (!this.inventory.remove(existing) && !this.storedList.remove(existing)) {
				this.pendingList.remove(existing);
			}
			// Only the stack that findItem returned is merged, and other stacks of the same id
			// stay. Example: an existing 60 plus a new 70 gives 130, stored as a clone of 99 and
			// the item at 31. Counts are shorts, so a total above 32767 wraps.
			item.setCount((short) (existing.getAmount() + item.getAmount()));
			if (item.getAmount() > 99) {
				while (item.getAmount() > 99) {
					IslandItem itemClone = item.clone();
					itemClone.setCount((short) 99);

					item.setCount((short) (item.getAmount() - 99));
					if (!toStored) {
						this.inventory.add(itemClone);
					} else {
						this.storedList.add(itemClone);
					}
				}
			}
			if (!toStored) {
				this.inventory.add(item);
			} else
				this.storedList.add(item);
		}
	}

	/**
	 * The null checks cover lists that setPendingList or setStoredList replaced with null.
	 */
	public void clearAll() {
		if (this.inventory != null) {
			this.inventory.clear();
		}
		if (this.receivedItems != null) {
			this.receivedItems.clear();
		}
		if (this.stackedItems != null) {
			this.stackedItems.clear();
		}
		if (this.pendingList != null) {
			this.pendingList.clear();
		}
		if (this.storedList != null)
			this.storedList.clear();
	}

	public void clearInventory() {
		this.inventory.clear();
	}

	public void removeItem(int itemId) {
		IslandItem item = findItem(itemId);
		if (item != null) {
			// findItem runs again before each removal, so each removal takes whatever stack it
			// finds at that point; a list that does not hold that stack is left as it is.
			this.inventory.remove(findItem(itemId));
		}
		if (item != null) {
			this.storedList.remove(findItem(itemId));
		}
		if (item != null) {
			this.pendingList.remove(findItem(itemId));
		}
	}

	/**
	 * Does nothing when no received entry has this group id. A stack of one unit is removed; a
	 * bigger stack is replaced by a copy with one less unit.
	 */
	public void removeStack(int itemId) {
		// Looked up by group id, since findReceivedItem matches group ids.
		IslandItem receivedItem = findReceivedItem(itemId);
		if (receivedItem != null) {
			this.receivedItems.remove(findReceivedItem(itemId));
		} else {
			return;
		}

		for (int i = 0; i < this.stackedItems.size(); i++) {
			if (((IslandItem) this.stackedItems.get(i)).getItemId() == receivedItem.getItemId()) {
				IslandItem existing = (IslandItem) this.stackedItems.get(i);
				IslandItem itemClone = existing.clone();
				short qty = existing.getAmount();
				if (qty > 1) {
					itemClone.setCount((short) (qty - 1));
					// The reduced copy is appended at the end before the old entry is removed.
					this.stackedItems.add(itemClone);
				}
				this.stackedItems.remove(existing);
				return;
			}
		}
	}

	/**
	 * Moves the whole stack into the inventory, then removes up to that many received entries with
	 * the same item id, releasing each one's group id in IslandManager2.
	 */
	public void discardItem(int itemId) {
		IslandItem existing = null;
		short qty = 0;

		// qty stays 0 when no stack has this item id, so then no received entry is removed.
		for (int i = 0; i < this.stackedItems.size(); i++) {
			if (((IslandItem) this.stackedItems.get(i)).getItemId() == itemId) {
				existing = (IslandItem) this.stackedItems.get(i);
				qty = existing.getAmount();
				IslandItem itemClone = existing.clone();

				// addInventoryItem goes through addItem with type 0, so the target list still
				// depends on the item data.
				addInventoryItem(itemClone);

				this.stackedItems.remove(existing);
				break;
			}
		}

		for (int i = 0; i < qty; i++)
		{
			for (int j = 0; j < this.receivedItems.size(); j++) {
				if (((IslandItem) this.receivedItems.get(j)).getItemId() == itemId) {
					existing = (IslandItem) this.receivedItems.get(j);
					this.receivedItems.remove(existing);

					IslandManager2.getInstance().releaseEntry(existing.getGroupId());
					break;
				}
			}
		}
	}

	public IslandItem findInventoryItem(int itemId) {
		for (int i = 0; i < this.inventory.size(); i++) {
			if (((IslandItem) this.inventory.get(i)).getItemId() == itemId) {
				return (IslandItem) this.inventory.get(i);
			}
		}
		return null;
	}

	public IslandItem findPendingItem(int itemId) {
		for (int i = 0; i < this.pendingList.size(); i++) {
			if (((IslandItem) this.pendingList.get(i)).getItemId() == itemId) {
				return (IslandItem) this.pendingList.get(i);
			}
		}
		return null;
	}

	public IslandItem findStoredItem(int itemId) {
		for (int i = 0; i < this.storedList.size(); i++) {
			if (((IslandItem) this.storedList.get(i)).getItemId() == itemId) {
				return (IslandItem) this.storedList.get(i);
			}
		}
		return null;
	}

	/**
	 * The order decides which stack is returned when several lists hold the same id: inventory,
	 * then storedList, then pendingList.
	 */
	public IslandItem findItem(int itemId) {
		IslandItem existing = null;
		if ((existing = findInventoryItem(itemId)) == null) {
			existing = findStoredItem(itemId);
		}
		if (existing == null) {
			existing = findPendingItem(itemId);
		}
		return existing;
	}

	/**
	 * Matches the group id that addItemStack set on each received entry.
	 */
	public IslandItem findReceivedItem(int itemId) {
		for (int i = 0; i < this.receivedItems.size(); i++) {
			if (((IslandItem) this.receivedItems.get(i)).getGroupId() == itemId) {
				return (IslandItem) this.receivedItems.get(i);
			}
		}
		return null;
	}

	public Vector getStoredList() {
		return this.storedList;
	}

	public Vector getPendingList() {
		return this.pendingList;
	}

	public Vector getInventoryList() {
		return this.inventory;
	}

	/**
	 * 0 is stacked, 1 inventory, 2 received and 3 shop; any other number gets a new empty Vector,
	 * so changes to it are not kept.
	 */
	public Vector getListByType(int listType) {
		switch (listType) {
			case 0:
				return this.stackedItems;
			case 1:
				return this.inventory;
			case 2:
				return this.receivedItems;
			case 3:
				return this.shopList;
		}

		return new Vector();
	}

	/**
	 * Sums inventory and storedList only, leaving pendingList out. Example: stacks of 99 and 31
	 * give 130.
	 */
	public int countItem(int itemId) {
		int total = 0;
		for (int i = 0; i < this.inventory.size(); i++) {
			if (((IslandItem) this.inventory.get(i)).getItemId() == itemId) {
				total += ((IslandItem) this.inventory.get(i)).getAmount();
			}
		}
		for (int i = 0; i < this.storedList.size(); i++) {
			if (((IslandItem) this.storedList.get(i)).getItemId() == itemId) {
				total += ((IslandItem) this.storedList.get(i)).getAmount();
			}
		}
		return total;
	}

	/**
	 * Returns true only when the item exists, BattleState.canUseItem() is false and its rank is
	 * above 0, after setting the land pack. A rank of 0 or less clears the land pack to -1 values
	 * and returns false.
	 */
	public boolean useItemOnIsland(int itemId) {
		IslandItem existing = findItem(itemId);
		if (existing == null) {
			return false;
		}
		// A true canUseItem result blocks the use and writes the stan_cannot_use message to the
		// chat log.
		if (BattleState.getInstance().canUseItem()) {
			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));

			return false;
		}
		existing.getLevel();
		if (existing.getRank() > 0) {
			// The pack is the low 16 bits of the charges value, as the island's load reads it.
			IslandManager2.getInstance().setLandPack(existing.getCharges() & 0xFFFF, existing.getRank(), existing.getItemId(), existing.getDuration());
			return true;
		}

		IslandManager2.getInstance().setLandPack(-1, -1, -1, -1);
		return false;
	}

	/**
	 * Replaces the list reference, so later changes go into the caller's Vector.
	 */
	public void setStoredList(Vector storedList) {
		this.storedList = storedList;
	}
}
