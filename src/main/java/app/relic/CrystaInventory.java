/*
 * Keeps one process-wide list of CrystaItem stacks, created lazily by getInstance. addItem merges
 * an incoming item into a stored stack with the same item id, map id and colour index by adding
 * its count; otherwise it stores the item object itself. consume and consumeMatching take one unit
 * from a stack and drop the stack once its count reaches zero or below.
 */
package app.relic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CrystaInventory {
	private static CrystaInventory _instance;
	private List items;

	private CrystaInventory() {
		items =  new ArrayList();
	}
	public static CrystaInventory getInstance(){
		if (_instance == null) {
			_instance = new CrystaInventory();
		}
		return _instance;
	}

	public void addItem(CrystaItem item) {
		// Null items and zero counts are ignored, but a negative count is still merged or stored.
		if (item == null || item.getCount() == 0) {
			return;
		}
		Iterator it = items.iterator();

		while(it.hasNext()){
			CrystaItem storedItem = (CrystaItem) it.next();

			if(item.getItemId() == storedItem.getItemId() &&
				item.getMapId() == storedItem.getMapId() &&
			    item.getColorIndex() == storedItem.getColorIndex()){
				storedItem.addCount(item.getCount());
				return;
			}
		}

		// The caller's object is stored, not a copy, so later changes to it show up in the
		// inventory.
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	public List getItemsById(int crystaId) {
		List results = new ArrayList();
		Iterator it = items.iterator();

		while (it.hasNext()) {
			CrystaItem item = (CrystaItem) it.next();
			if (item.getItemId() == crystaId) {
				results.add(item);
			}
		}

		return results;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Returns the first list position of a matching stack, or -1; the parameters come colour then
	 * map, unlike consumeMatching.
	 */
	public int indexOf(int itemId, short colorIndex, short mapId) {
		for (int i = 0; i < items.size(); i++) {
			CrystaItem item = (CrystaItem) items.get(i);

			if (item.getItemId() == itemId &&
			    item.getColorIndex() == colorIndex &&
				item.getMapId() == mapId) {

				return i;
			}
		}
		return -1;
	}

	public CrystaItem get(int index) {
		return (CrystaItem) items.get(index);
	}

	public boolean consumeMatching(int itemId, short mapId, short colorIndex) {
		Iterator it = items.iterator();

		while(it.hasNext()){
			CrystaItem storedItem = (CrystaItem) it.next();

			if(itemId == storedItem.getItemId() &&
					mapId == storedItem.getMapId() &&
					colorIndex == storedItem.getColorIndex()){
				return consume(storedItem);
			}
		}
		return false;
	}

	public boolean consume(CrystaItem crysta) {
		// contains compares by identity because CrystaItem does not override equals. A different
		// object with the same keys goes to consumeMatching, which finds the stored stack and
		// calls back here with it, so the recursion ends after one step.
		if (items.contains(crysta)) {
			crysta.addCount(-1);
			if (crysta.getCount() <= 0) {
				items.remove(crysta);
			}
			return true;
		}
		return consumeMatching(crysta.getItemId(), crysta.getMapId(), crysta.getColorIndex());
	}

}
