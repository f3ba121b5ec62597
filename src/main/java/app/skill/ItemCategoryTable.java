/*
 * Maps item category codes to icon files and string keys for display. A static table keyed by ids
 * 0–35 holds an IconEntry per id. getCategoryForItem turns a ShopItem's category code into a table
 * id, with overrides from option flags when GameConfig.equipIconMode is 1. getCategory then wraps
 * the entry in a new CategoryInfo, which resolves its icon through IconCache and its text through
 * ISFramework.getString.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

import app.config.GameConfig;
import app.ui.Sprite;

import java.util.HashMap;

public class ItemCategoryTable {
	/**
	 * Static initializers run in textual order, so this must stay above the static block; that
	 * block uses instance to create the inner IconEntry objects and would hit a null instance
	 * otherwise.
	 */
	private static ItemCategoryTable instance = new ItemCategoryTable();
	/**
	 * Integer id to IconEntry; filled only in the static block, and several ids share one icon
	 * file.
	 */
	private static HashMap categories;

	static {
		categories = new HashMap();
		// IconEntry is an inner class, so each one needs an outer object, supplied here by
		// instance.
		categories.put(Integer.valueOf(0), instance.new IconEntry("icon/33.dat", "item_category_heal"));
		categories.put(Integer.valueOf(1), instance.new IconEntry("icon/33.dat", "item_category_use"));
		categories.put(Integer.valueOf(2), instance.new IconEntry("icon/33.dat", "item_category_collect"));
		categories.put(Integer.valueOf(3), instance.new IconEntry("icon/33.dat", "item_category_alcrysta"));
		categories.put(Integer.valueOf(4), instance.new IconEntry("icon/33.dat", "item_category_mineral"));
		categories.put(Integer.valueOf(5), instance.new IconEntry("icon/33.dat", "item_category_crysta"));
		categories.put(Integer.valueOf(6), instance.new IconEntry("icon/33.dat", "item_category_pet"));
		categories.put(Integer.valueOf(7), instance.new IconEntry("icon/33.dat", "item_category_charge"));
		categories.put(Integer.valueOf(8), instance.new IconEntry("icon/33.dat", "item_category_relic_crysta"));
		categories.put(Integer.valueOf(9), instance.new IconEntry("icon/111.dat", "item_category_sword"));
		categories.put(Integer.valueOf(10), instance.new IconEntry("icon/113.dat", "item_category_bow"));
		categories.put(Integer.valueOf(11), instance.new IconEntry("icon/114.dat", "item_category_nail"));
		categories.put(Integer.valueOf(12), instance.new IconEntry("icon/112.dat", "item_category_rod"));
		categories.put(Integer.valueOf(13), instance.new IconEntry("icon/115.dat", "item_category_throw"));
		categories.put(Integer.valueOf(14), instance.new IconEntry("icon/111.dat", "magic_equip_item_category_sword"));
		categories.put(Integer.valueOf(15), instance.new IconEntry("icon/113.dat", "magic_equip_item_category_bow"));
		categories.put(Integer.valueOf(16), instance.new IconEntry("icon/114.dat", "magic_equip_item_category_nail"));
		categories.put(Integer.valueOf(17), instance.new IconEntry("icon/112.dat", "magic_equip_item_category_rod"));
		categories.put(Integer.valueOf(18), instance.new IconEntry("icon/115.dat", "magic_equip_item_category_throw"));
		categories.put(Integer.valueOf(19), instance.new IconEntry("icon/111.dat", "special_equip_item_category_sword"));
		categories.put(Integer.valueOf(20), instance.new IconEntry("icon/113.dat", "special_equip_item_category_bow"));
		categories.put(Integer.valueOf(21), instance.new IconEntry("icon/114.dat", "special_equip_item_category_nail"));
		categories.put(Integer.valueOf(22), instance.new IconEntry("icon/112.dat", "special_equip_item_category_rod"));
		categories.put(Integer.valueOf(23), instance.new IconEntry("icon/115.dat", "special_equip_item_category_throw"));
		categories.put(Integer.valueOf(24), instance.new IconEntry("icon/11.dat", "item_category_body"));
		categories.put(Integer.valueOf(25), instance.new IconEntry("icon/116.dat", "item_category_head"));
		categories.put(Integer.valueOf(26), instance.new IconEntry("icon/11.dat", "item_category_shield"));
		categories.put(Integer.valueOf(27), instance.new IconEntry("icon/117.dat", "item_category_special"));
		categories.put(Integer.valueOf(28), instance.new IconEntry("icon/111.dat", "item_category_sword_island"));
		categories.put(Integer.valueOf(29), instance.new IconEntry("icon/11.dat", "item_category_body_island"));
		categories.put(Integer.valueOf(30), instance.new IconEntry("icon/116.dat", "item_category_head_island"));
		categories.put(Integer.valueOf(31), instance.new IconEntry("icon/11.dat", "item_category_island_sword"));
		categories.put(Integer.valueOf(32), instance.new IconEntry("icon/11.dat", "item_category_island_bow"));
		categories.put(Integer.valueOf(33), instance.new IconEntry("icon/11.dat", "item_category_island_nail"));
		categories.put(Integer.valueOf(34), instance.new IconEntry("icon/11.dat", "item_category_island_rod"));
		categories.put(Integer.valueOf(35), instance.new IconEntry("icon/11.dat", "item_category_island_throw"));
	}

	private ItemCategoryTable() {
	}

	public static ItemCategoryTable getInstance() {
		return instance;
	}

	/**
	 * Unknown ids return null; a known id gives a new CategoryInfo whose name is the icon file
	 * path.
	 */
	public CategoryInfo getCategory(int id) {
		if (!categories.containsKey(Integer.valueOf(id))) {
			return null;
		}
		IconEntry entry = (IconEntry) categories.get(Integer.valueOf(id));
		return new CategoryInfo(id, entry.getIconFile(), entry.getKey());
	}

	public CategoryInfo getCategoryForItem(ShopItem item) {
		// In icon mode 1, a weapon part with flag 16384 maps to ids 14–18, and one with flag
		// 32768, 65536 or 524288 maps to 19–23, e.g. category 83 with flag 32768 gives id 22; a
		// non-weapon part with flag 256 gives id 26.
		if (GameConfig.equipIconMode == 1) {
			if (item.isWeaponPart()) {
				if ((item.getOptionFlags() & 16384) != 0) {
					int category = item.getCategory();
					if (category == 19) {
						return getCategory(14);
					} else if (category == 83) {
						return getCategory(17);
					} else if (category == 99) {
						return getCategory(15);
					} else if (category == 115) {
						return getCategory(16);
					} else if (category == 131) {
						return getCategory(18);
					}
				}
				// This check runs only after the 16384 block, so an item with both kinds of flag
				// and a listed category takes an id from 14–18.
				if ((item.getOptionFlags() & 32768) != 0 || (item.getOptionFlags() & 65536) != 0 || (item.getOptionFlags() & 524288) != 0) {
					int category = item.getCategory();
					if (category == 19) {
						return getCategory(19);
					} else if (category == 83) {
						return getCategory(22);
					} else if (category == 99) {
						return getCategory(20);
					} else if (category == 115) {
						return getCategory(21);
					} else if (category == 131) {
						return getCategory(23);
					}
				}
			} else if ((item.getOptionFlags() & 256) != 0) {
				return getCategory(26);
			}
		}

		// Plain code-to-id mapping; unlisted codes return null, and ids 14–23 and 26 are reachable
		// only through the mode 1 overrides above.
		switch (item.getCategory()) {
		case 0:
			return getCategory(0);
		case 1:
			return getCategory(1);
		case 2:
			return getCategory(2);
		case 5:
			return getCategory(4);
		case 6:
			return getCategory(5);
		case 7:
			return getCategory(6);
		case 10:
			return getCategory(7);
		case 19:
			return getCategory(9);
		case 20:
			return getCategory(24);
		case 24:
			return getCategory(31);
		case 36:
			return getCategory(25);
		case 52:
			return getCategory(27);
		case 83:
			return getCategory(12);
		case 88:
			return getCategory(34);
		case 99:
			return getCategory(10);
		case 104:
			return getCategory(32);
		case 115:
			return getCategory(11);
		case 118:
			return getCategory(3);
		case 120:
			return getCategory(33);
		case 128:
			return getCategory(8);
		case 131:
			return getCategory(13);
		case 132:
			return getCategory(29);
		case 136:
			return getCategory(35);
		case 147:
			return getCategory(28);
		case 148:
			return getCategory(30);
		default:
			return null;
		}
	}

	public class CategoryInfo {
		private String name;
		private int id;
		private String key;

		/**
		 * getCategory passes the icon file path as name, so getName returns that path.
		 */
		public CategoryInfo(int id, String name, String key) {
			this.id = id;
			this.name = name;
			this.key = key;
		}

		/**
		 * IconCache receives this object itself and builds the icon from it.
		 */
		public Sprite resolveItemInfo() {
			return IconCache.getInstance().getShortcutIcon(this);
		}

		/**
		 * Same result as resolveItemInfo.
		 */
		public Sprite getIcon() {
			return resolveItemInfo();
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		/**
		 * The key is looked up again on every call, so nothing is cached here.
		 */
		public String getLocalizedName() {
			return ISFramework.getString(key);
		}
	}

	public class IconEntry {
		private String iconFile;
		private String key;

		public IconEntry(String iconFile, String key) {
			this.iconFile = iconFile;
			this.key = key;
		}

		public String getIconFile() {
			return iconFile;
		}

		public String getKey() {
			return key;
		}
	}
}
