package app.skill;

/**
 * One item's master data as the native item tables hold it. The readers in NativeConnection fill
 * the fields their record carries; the others stay 0 or null.
 */
public class ItemCategory {
    public int index;
    public int id;
    public int itemId;
    public int nameId;
    public String name;
    public String description;
    public String comment;
    public String effectText;
    public int category;
    public int type;
    public int typeCode;
    public int subType;
    public int kind;
    public int flags;
    public int slot;
    public int slotNum;
    public int tier;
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
        return !(this.category > 10 && this.category != 118 && this.category != 128);
    }

    /**
     * The weapon categories of ShopItem.isWeaponPart.
     */
    public boolean isWeaponType() {
        return this.category == 19 || this.category == 147 || this.category == 99 || this.category == 115 || this.category == 83 || this.category == 131;
    }
}
