/*
 * Holds one island item stack: its id, count, slot, the values copied from item data and the
 * display text built from them. IslandItemStorage fills instances through the setters and
 * parseAttributes, copies them with clone, and reads their flags through the is- methods.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;

public class IslandItem {
	private int itemId;
	private int[] extraValues = new int[2];
	/**
	 * Stack size; a short, so IslandItemStorage splits what it adds into stacks of at most 99.
	 */
	private short count;
	private short sortKey;
	private short sortOrder;
	private byte refine;
	private byte statusFlags;
	private int slot;
	private int rank;
	private int duration;
	private int flags;
	private int level;
	private int cost;
	private int charges;
	private short extra;
	private String name;
	private String[] attributes;
	private String[] descriptions;
	private byte rarity;
	/**
	 * Backs setCharges and getCharges; the charges field is only copied by clone in this class.
	 */
	private int useCount;
	private int version;
	private int groupId;

	public IslandItem() {
	}

	/**
	 * pos goes to slot and status to the flag byte that isSealed reads.
	 */
	public IslandItem(int itemId, int pos, byte status, short quantity) {
		this.itemId = itemId;

		this.slot = pos;
		this.statusFlags = status;
		this.count = quantity;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void setCharges(int charges) {
		this.useCount = charges;
	}

	/**
	 * No floor on the result: IslandItemStorage only calls this when the count is above 1.
	 */
	public void reduceCount(int amount) {
		this.count -= amount;
	}

	@Override
	public IslandItem clone() {
		// Copies field by field. The three arrays are shared with the original rather than copied.
		// groupId is not copied, so a clone has group id 0 until it is set, as addItemStack does.
		IslandItem dup = new IslandItem();
		dup.itemId = this.itemId;
		dup.extraValues = this.extraValues;
		dup.count = this.count;
		dup.sortKey = this.sortKey;
		dup.sortOrder = this.sortOrder;
		dup.refine = this.refine;
		dup.statusFlags = this.statusFlags;
		dup.slot = this.slot;
		dup.rank = this.rank;
		dup.duration = this.duration;
		dup.flags = this.flags;
		dup.level = this.level;
		dup.cost = this.cost;
		dup.charges = this.charges;
		dup.extra = this.extra;
		dup.name = this.name;
		dup.attributes = this.attributes;
		dup.descriptions = this.descriptions;
		dup.version = this.version;
		dup.rarity = this.rarity;
		dup.useCount = this.useCount;
		return dup;
	}

	public String[] getAttributes() {
		return this.attributes;
	}

	public int getCount() {
		return this.count;
	}

	public int getItemId() {
		return this.itemId;
	}

	public String[] getDescriptions() {
		return this.descriptions;
	}

	/**
	 * Returns eleven lines: the display name first, then nine empty lines, and last the cant_trade
	 * text when the item is not tradable or an empty string otherwise.
	 */
	public String[] toDisplayRow(boolean showExtended) {
		String line1 = getDisplayName();
		String line2 = "";
		String line3 = "";
		String line4 = "";
		String line5 = "";
		String line6 = "";
		String line7 = "";
		String line8 = "";
		String line9 = "";
		String line10 = "";
		String line11 = "";

		line11 = isTradable() ? "" : ISFramework.getString("cant_trade");

		return new String[] { line1, line2, line3, line4, line5, line6, line7, line8, line9, line10, line11 };
	}

	public int getSlot() {
		return this.slot;
	}

	public int getRank() {
		return this.rank;
	}

	public String getDisplayName() {
		String base = this.name;
		// Example: name Axe with refine 3 gives Axe+3; a refine of 0 or below gives the plain
		// name.
		if (this.refine > 0) {
			base = base + "+" + this.refine;
		}
		return base;
	}

	public int getGroupId() {
		return this.groupId;
	}

	public short getAmount() {
		return this.count;
	}

	public int getDuration() {
		return this.duration;
	}

	public int getLevel() {
		return this.level;
	}

	public int getCharges() {
		return this.useCount;
	}

	public boolean isSealed() {
		// Bit 0x2 of the status byte given to the constructor.
		return (this.statusFlags & 0x2) != 0;
	}

	public boolean isUnusable() {
		// The sign bit of flags; loadShopList sets it through Integer.MIN_VALUE for items that
		// cannot be used on the island.
		return (this.flags & 0x80000000) != 0;
	}

	public boolean isTradable() {
		// Tradable while bit 0x8 of flags is clear.
		return (this.flags & 0x8) == 0;
	}

	public void parseAttributes(String rawAttributes) {
		// Every call starts again from six empty slots, so attributes from an earlier call never
		// remain.
		this.attributes = new String[] { "", "", "", "", "", "" };
		if (rawAttributes.length() == 0) {
			this.attributes[0] = this.name;
			return;
		}
		// "@a@b@c" fills every second slot
		if (rawAttributes.charAt(0) == '@') {
			// Example: "@x@y" splits to x and y, placed in slots 0 and 2; any part beyond the
			// third is dropped because there is no slot 6.
			String[] parts = rawAttributes.substring(1).split("@");
			for (int idx = 0; idx < parts.length && idx * 2 < this.attributes.length; idx++) {
				this.attributes[(idx * 2)] = parts[idx];
			}
		} else {
			this.attributes[0] = rawAttributes;
		}
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setCount(short count) {
		this.count = count;
	}

	public void setExtra(short extra) {
		this.extra = extra;
	}
}
