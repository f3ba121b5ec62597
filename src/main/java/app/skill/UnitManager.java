/*
 * Keeps one shared registry of MessageData units keyed by seed and of MascotInfo entries keyed by
 * id. addUnit either fills a new unit from its NativeConnection message source and appends it, or
 * copies the new data into the existing unit with that seed. putEntry skips ids that
 * isInExcludeList reports, which depends on GameConfig.filterEnabled and GameConfig.messageQueue.
 */
package app.skill;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

import app.config.GameConfig;

public class UnitManager {
	/**
	 * Units added by addUnit. findUnit and getFreeSlots read this vector.
	 */
	private Vector units;
	/**
	 * Searched by findPendingUnit but never filled here.
	 */
	private Vector unitsById;
	private Vector pendingUnits;
	private static UnitManager instance;
	/**
	 * MascotInfo entries keyed by id. getEntries returns this same map.
	 */
	private SparseArray entries;
	/**
	 * getFreeSlots reads this limit, but addUnit does not check it.
	 */
	private int capacity;

	static {
		UnitManager.instance = new UnitManager();
	}

	private UnitManager() {
		this.capacity = 20;
		this.units = new Vector();
		this.unitsById = new Vector();
		this.pendingUnits = new Vector();
		this.entries = new SparseArray();
	}

	public static UnitManager getInstance() {
		if (UnitManager.instance == null) {
			UnitManager.instance = new UnitManager();
		}
		return UnitManager.instance;
	}

	public int getCapacity() {
		return this.capacity;
	}

	public void setCapacity(final int capacity) {
		this.capacity = capacity;
	}

	/**
	 * Seeds are unique across both vectors: an existing unit is updated in place by copyFrom. A
	 * new unit whose index has no message source is dropped without being stored.
	 */
	public void addUnit(final MessageData messageData) {
		final MessageData unit = this.getUnit(messageData.getSeed());
		if (unit == null) {
			final MessageSource messageSource = NativeConnection.getMessageSource(messageData.getIndex());
			if (messageSource == null) {
				return;
			}
			messageData.setText(messageSource.text);
			messageData.setMaxLength(messageSource.maxLength);
			messageData.setFlags(messageSource.flags);
			messageData.setColor(messageSource.color);
			messageData.setStyle(messageSource.style);
			messageData.setWidth(messageSource.width);
			messageData.parseLines(messageSource.lines);
			messageData.updateLimit();
			this.units.add(messageData);
		}
		else {
			unit.copyFrom(messageData);
		}
	}

	/**
	 * For an id that is already stored, only X and Y are taken from the argument and all other
	 * fields stay. Otherwise the argument object itself is stored.
	 */
	public void putEntry(final MascotInfo mascotInfo) {
		if (this.isInExcludeList(mascotInfo.getId())) {
			return;
		}
		if (this.entries.get(mascotInfo.getId()) != null) {
			((MascotInfo)this.entries.get(mascotInfo.getId())).setX(mascotInfo.getX());
			((MascotInfo)this.entries.get(mascotInfo.getId())).setY(mascotInfo.getY());
		}
		else {
			this.entries.put(mascotInfo.getId(), (Object)mascotInfo);
		}
	}

	/**
	 * The MascotInfo entries and pendingUnits are left untouched.
	 */
	public void clearUnits() {
		this.units.clear();
		this.unitsById.clear();
	}

	public MessageData findUnit(final int n) {
		for (int i = 0; i < this.units.size(); ++i) {
			if (((MessageData)this.units.get(i)).getSeed() == n) {
				return (MessageData)this.units.get(i);
			}
		}
		return null;
	}

	public MessageData findPendingUnit(final int n) {
		for (int i = 0; i < this.unitsById.size(); ++i) {
			if (((MessageData)this.unitsById.get(i)).getSeed() == n) {
				return (MessageData)this.unitsById.get(i);
			}
		}
		return null;
	}

	/**
	 * Searches units first, then unitsById, and returns null when neither has the seed.
	 */
	public MessageData getUnit(final int n) {
		final MessageData unit = this.findUnit(n);
		if (unit == null) {
			return this.findPendingUnit(n);
		}
		return unit;
	}

	/**
	 * With the default capacity of 20 and 3 units, this returns 17.
	 */
	public int getFreeSlots() {
		return this.getCapacity() - this.units.size();
	}

	public Vector getUnits() {
		return this.units;
	}

	public int getUnitCount() {
		return this.units.size();
	}

	public SparseArray getEntries() {
		return this.entries;
	}

	/**
	 * When filterEnabled is 0 no id is excluded. Otherwise the method scans
	 * GameConfig.messageQueue for the id, unboxing each element as an Integer.
	 */
	public boolean isInExcludeList(final int n) {
		if (GameConfig.filterEnabled == 0) {
			return false;
		}
		for (int size = GameConfig.messageQueue.size(), i = 0; i < size; ++i) {
			if (n == (Integer) GameConfig.messageQueue.elementAt(i)) {
				return true;
			}
		}
		return false;
	}
}
