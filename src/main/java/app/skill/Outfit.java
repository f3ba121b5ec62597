/*
 * Holds one outfit item: its catalog fields, an AvatarAnimator model with head, body, weapon and
 * back items, a color index, a flag bitmask and four Slot entries. Each Slot carries a type, an
 * HSV color, a position, a scale and an attribute. Slots are filled from construction on, so
 * indexes 0 to 3 never yield null, and out-of-range reads get a fresh empty Slot instead. copy
 * builds a new Outfit whose slot HSV arrays are new arrays and whose model comes from model.copy.
 * isSameAppearance and Slot.sameAs each compare only selected fields.
 */
package app.skill;

import android.graphics.Color;

import app.player.AvatarAnimator;
import geometry.TouchPoint;

public class Outfit {
	private int                				itemId;
	private String            				name;
	private String               			subName;
	private String            				iconName;
	private String                			imageName;
	private int                				level;
	private int                				price;
	private int                 			colorIndex;
	private int                 			flags;
	private AvatarAnimator                  model;
	private Outfit.Slot[]      				slots;
	private int                 			rarity;
	
	public Outfit() {
		// Each of the four slots starts as an empty Slot, so getters and copy never meet a null
		// entry.
		this.slots = new Outfit.Slot[4];
		for (int i = 0; i < 4; i++) {
			this.slots[i] = new Slot();
		}
		this.model = new AvatarAnimator();
		// itemId starts at -1 until setBasic or setFull assigns one.
		this.itemId = -1;
	}
	
	public boolean isSameAppearance(Outfit compare) {
		// Only the model's four item ids and the color index are compared; name, price, flags and
		// slots play no part.
		return this.model.getBodyItemId() == compare.getModel().getBodyItemId() && this.model.getHeadItemId() == compare.getModel().getHeadItemId() && this.model.getWeaponItemId() == compare.getModel().getWeaponItemId() && this.model.getBackItemId() == compare.getModel().getBackItemId() && this.colorIndex == compare.getColorIndex();
	}
	
	public boolean hasFlag(int flagCheck) {
		// True when any bit of flagCheck is also set in flags. With flags 6 (binary 110), a check
		// of 2 is true, 1 is false, and 0 is always false.
		return (flagCheck & this.flags) != 0;
	}
	
	public Outfit copy() {
		Outfit copy = new Outfit();
        copy.setFull(this.itemId, this.name, this.subName, this.iconName, this.rarity, this.imageName, this.level, this.price);
        for (int i = 0; i < this.slots.length; i++) { //copy slot informations
             // The slot type is passed as setSlot expects it, and the
             // HSV values go into a new array rather than the shared one.
             copy.setSlot(i, this.slots[i].type, new float[] { Slot.hsvOf(this.slots[i])[0],
            		 																		 Slot.hsvOf(this.slots[i])[1],
            		 																		 Slot.hsvOf(this.slots[i])[2] },
            											  (int)Slot.positionOf(this.slots[i]).x,
            											  (int)Slot.positionOf(this.slots[i]).y,
                                                          Slot.scaleOf(this.slots[i]),
                                                          Slot.attributeOf(this.slots[i]));
        }
        // The model comes from model.copy and is then given the source model's items. colorIndex
        // and flags are set last because setFull does not carry them.
        copy.model = model.copy();
        copy.model.copyItemsFrom(this.model);
        copy.colorIndex = this.colorIndex;
        copy.flags = this.flags;
        return copy;
	}
	
	public AvatarAnimator getModel() {
		return this.model;
	}
	
	public int getPrice() {
		return this.price;
	}
	
	public int getFlags() {
		return this.flags;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public String getIconName() {
		return this.iconName;
	}
	
	public String getSubName() {
		return this.subName;
	}
	
	public int getRarity() {
		return this.rarity;
	}
	
	public Slot getSlot(int index) {
		// An out-of-range index returns a new empty Slot that is not stored, so changes made to it
		// are lost.
		if (index < 0 || index >= 4) {
			return new Slot();
		}
		return this.slots[index];
	}
	
	public Slot[] getSlots() {
		return this.slots;
	}
	
	public String getImageName() {
		return this.imageName;
	}
	
	public int getColorIndex() {
		return this.colorIndex;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getItemId() {
		return this.itemId;
	}
	
	public void setModel(int headId, int bodyId, int weaponId, int backId, int colorIndex, int faceId, int hairId, int basicId, int playerId) {
		// Unlike setStyle, which changes the current model in place, this replaces the model with
		// a new AvatarAnimator, and colorIndex is also handed to playEmotionAction.
		this.model = new AvatarAnimator(); 
		this.colorIndex = colorIndex;
		this.model.applyItems(faceId, hairId, basicId, headId, bodyId, weaponId, backId, playerId);
		this.model.playEmotionAction(colorIndex);
	}
	
	public void setStyle(int headId, int bodyId, int weaponId, int backId, int colorIndex) {
		this.model.setHeadItem(headId);
		this.model.setBodyItem(bodyId);
		this.model.setWeaponItem(weaponId);
		this.model.setBackItem(backId);
		this.colorIndex = colorIndex;
	}
	
	public void setPrice(int price) {
		this.price = price;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setSlot(int index, int slotType, float[] hsv, int positionX, int positionY, float rotation, int attribute) {
		// An out-of-range index is ignored without error. The new Slot keeps the given hsv array
		// itself, and its index is taken from the slot position.
		if (index >= 0 && index < 4) {
			this.slots[index] = new Slot(slotType, index, hsv, positionX, positionY, rotation, attribute);
		}
	}
	
	public void setImageName(String name) {
		this.imageName = name;
	}
	
	public void setBasic(int itemId, String name, String subName, String iconName, int rarity, String imageName, int level) {
		this.itemId = itemId;
		this.name = name;
		this.subName = subName;
		this.iconName = iconName;
		this.rarity = rarity;
		this.imageName = imageName;
		this.level = level;
	}
	
	/**
	 * Same as setBasic plus price; copy relies on this call to carry the price over.
	 */
	public void setFull(int itemId, String name, String subName, String iconName, int rarity, String imageName, int level, int price) {
		this.itemId = itemId;
		this.name = name;
		this.subName = subName;
		this.iconName = iconName;
		this.rarity = rarity;
		this.imageName = imageName;
		this.level = level;
		this.price = price;
	}
	
	public class Slot {
		private int    				type;
		private int            		index;
		private float[]             hsv;
		private TouchPoint          position;
		private float               scale;
		private int                 attribute;
		
		public Slot() {
			this.hsv = new float[3];
			this.position = new TouchPoint();
		}
		
		public Slot(int type, int index, float[] hsv, int positionX, int positionY, float scale, int attribute) {
			this.type = type;
			this.index = index;
			this.hsv = hsv;
			this.position = new TouchPoint(positionX, positionY);
			this.scale = scale;
			this.attribute = attribute;
		}
		
		static int attributeOf(Slot compare) {
			return compare.attribute;
		}
		
		static float[] hsvOf(Slot compare) {
			return compare.hsv;
		}
		
		static TouchPoint positionOf(Slot compare) {
			return compare.position;
		}
		
		static int indexOf(Slot compare) {
			return compare.index;
		}
		
		static float scaleOf(Slot compare) {
			return compare.scale;
		}
		
		/**
		 * Compares type, index, all three HSV components, position and scale with exact float
		 * equality; attribute is not compared.
		 */
		public boolean sameAs(Slot compare) {
			return this.type == compare.type && this.index == compare.index && this.hsv[0] == compare.hsv[0] && this.hsv[1] == compare.hsv[1] && this.hsv[2] == compare.hsv[2] && this.position.x == compare.position.x && this.position.y == compare.position.y && this.scale == compare.scale;
		}
		
		public int getAttribute() {
			return this.attribute;
		}
		
		public float[] getHsv() {
			return this.hsv;
		}
		
		public int getIndex() {
			return this.index;
		}
		
		public int getPositionX() {
			return (int)this.position.x;
		}
		
		public int getPositionY() {
			return (int)this.position.y;
		}
		
		public int toColor() {
			// Hue is stored as a fraction and scaled by 360 for Color.HSVToColor, so hsv {0.5, 1,
			// 1} gives hue 180, the opaque color 0xFF00FFFF.
			return Color.HSVToColor(new float[] { this.hsv[0] * 360.0f, this.hsv[1], this.hsv[2] });
		}
		
		public int[] toRgb() {
			int rgbColor[] = new int[3];
			int inColor = this.toColor();
			// Alpha is dropped, so the example color above yields {0, 255, 255}.
			rgbColor[0] = inColor >> 16 & 255; //red bits
			rgbColor[1] = inColor >> 8 & 255; //green bits
			rgbColor[2] = inColor & 255; //blue bits
			return rgbColor;
		}
		
		public float getScale() {
			return this.scale;
		}
		
		public boolean isNone() {
			return this.type == 0;
		}
		
		public boolean isSpecialType() {
			return this.type == 2 || this.type == 3;
		}
	}
}
