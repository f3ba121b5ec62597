/*
 * Widens the fields the avatar reads with the full set of master-data columns, all public and set
 * directly by the table readers. The methods never change state: two classify the item by category
 * number, isValid checks the name, and the getters expose single fields. Some getters read fields
 * with different names: refine level reads level, color reads grade, serial reads id and count
 * reads stackCount.
 */
package app.skill;

/**
 * One item's master data as the native item tables hold it. The readers in NativeConnection fill
 * the fields their record carries; the others stay 0 or null.
 */
public class ItemCategory extends CreatureHolder {
    public int id;
    public int itemId;
    public int nameId;
    public String description;
    public String comment;
    public String effectText;
    public int type;
    public int typeCode;
    public int subType;
    public int kind;
    public int slotNum;
    public int grade;
    public int rank;
    public int rarity;
    public int range;
    public int duration;
    public int cooldown;
    public int cost;
    public int power;
    public int level;
    public int price;
    public int sellPrice;
    public int weight;
    public int attack;
    public int defense;
    public int magicAttack;
    public int magicDefense;
    public int attackPower;
    public int defensePower;
    public int magicPower;
    public int hit;
    public int flee;
    public int critical;
    public int durability;
    public int stackCount;
    public int stackMax;
    public int maxStack;
    public int craftCount;
    public int optionCount;
    public int totalAttackCount;
    public int mainAttributes;
    public int subAttributes;
    public int modelId;
    public int icon;
    public int iconId;
    public int effect;
    public int chargeType;

    /**
     * Items without card slots stack: category 10 and below, and the event (118) and crysta (128)
     * categories, the same rule as ShopItem.isPlainItem.
     */
    public boolean isStackable() {
        // Read without the negation, an item is stackable when its category is at most 10, or
        // exactly 118 or 128. For example, 5 and 118 stack while 11 and 130 do not, and negative
        // categories also count as stackable.
        return !(this.category > 10 && this.category != 118 && this.category != 128);
    }

    /**
     * The weapon categories of ShopItem.isWeaponPart.
     */
    public boolean isWeaponType() {
        // Only these six exact numbers match, so any other value, including 0 in a record that was
        // never filled, returns false.
        return this.category == 19 || this.category == 147 || this.category == 99 || this.category == 115 || this.category == 83 || this.category == 131;
    }

    // The item-get messages in NativeConnection read the name as b.
    public String b;

    /** Master data with a name stands for a real item. */
    public boolean isValid() {
        // The null test comes first, so length is never called on null; a record whose reader left
        // name unset is invalid.
        return this.name != null && this.name.length() > 0;
    }

    // A vendor's item sent back to the server: id, the two card slots, refine, slots, durability,
    // amount, grade, flags and the record id.
    public int getItemId() {
        return this.itemId;
    }

    /**
     * Builds a new two-element array on every call, attack first and magicAttack second, so
     * changing it leaves this record untouched.
     */
    public int[] getDamageRange() {
        return new int[] { this.attack, this.magicAttack };
    }

    public int getRefineLevel() {
        return this.level;
    }

    public int getSlotCount() {
        return this.slotNum;
    }

    public int getDurability() {
        return this.durability;
    }

    public int getCount() {
        return this.stackCount;
    }

    public int getColor() {
        return this.grade;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getSerial() {
        return this.id;
    }

    /** A monster record's hits in one attack; the same for every region. */
    public int getHitCount(int region) {
        return this.hit;
    }

    /** Items of the event category (118) are used without a message. */
    public boolean isSilent() {
        return this.category == 118;
    }
}
