/*
 * Models one item held in a bag or a shop. It keeps master data copied from an ItemCategory
 * record, per-copy values such as refine level, attack, defense, star rating and two slot card
 * ids, and two bit sets: optionFlags from master data and the small flagBits byte. Category codes
 * drive most behaviour: hasSlots separates slotted equipment from plain items, and for plain items
 * slotNum holds the amount rather than a slot count. Names and info rows are built on demand,
 * while infoLines is a cached six-line summary rebuilt by the category, flag, slot, attack and
 * defense setters, or lazily by getDetails. setAttack and setDefense read optionFlags and
 * category, so those must be set first for the bound rules to apply.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config.GameConfig;
import app.ui.GlTextRenderer;
import app.ui2.DressupScreen;
import app.renbetra.ScriptManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShopItem {
    private int itemId;
    /**
     * Single-bit masks for bits 14, 15, 16 and 19, declared as instance constants, so each
     * ShopItem holds its own copy of them.
     */
    public final int FLAG_BIT_14 = 16384;
    public final int FLAG_BIT_15 = 32768;
    public final int FLAG_BIT_16 = 65536;
    public final int FLAG_BIT_19 = 524288;
    /**
     * The ItemCategory constructor sets this to a random value from 0 to 999; getId returns it and
     * isSpecialVariant passes it to DressupScreen, so it tells copies apart in a way itemId does
     * not.
     */
    private int variant;
    // 0 = unsellable.
    private int price;
    private int sellValue;
    private int durability;
    private int optionFlags;
    private int category; // type
    private short starRating;
    private String itemName;
    private int expireTime;
    /**
     * Holds ten lines once setComments has run and is null until then.
     */
    private String[] comments;
    /**
     * Holds six lines once refreshInfoLines has run and is null until then.
     */
    private String[] infoLines; // For item info display
    // Equipment enhancement level
    private byte refineLevel;
    /**
     * Holds two card ids, where zero means an empty slot; setSlotCards can replace the whole
     * array.
     */
    private int[] slotCards = new int[2]; // Slot for card
    /**
     * Holds the slot count for slotted items and the amount for plain items; see
     * getDisplayedSlots.
     */
    private short slotNum;
    private short attack;
    private short defense;
    private int count;
    private byte dirty; // Pending update, moved back into bit 1 of flagBits by markUpdated
    private int weight;

    private byte flagBits; // bit 0: marked, bit 1: updated

    public ShopItem() {
    }

    /**
     * Leaves category and optionFlags at zero, so hasSlots is false and the item counts as plain
     * until setCategory runs.
     */
    public ShopItem(int itemId, int variant, byte flags, short slotNum) {
        this.itemId = itemId;
        this.variant = variant;
        this.flagBits = flags;
        this.slotNum = slotNum;
    }

    /**
     * Row selectors for buildInfoRows. Each emits one string, except COMMENT and INFO, which emit
     * the whole comment and info arrays.
     */
    public enum InfoRow {
        NAME, ITEM_NAME, ITEM_REFINE_NAME, TYPE, TYPE_AND_SELL_PRICE, ATK, DEF, ATK_AND_DEF, TRADE, SLOT_NUM, SLOT_ONE,
        SLOT_TWO, STAR, COMMENT, INFO, SELL_PRICE, BUY_PRICE, BLANK, ISLAND_WEAPON
    }

    // bit0
    public boolean isMarked() {
        return (flagBits & 1) != 0;
    }

    /**
     * Restores bit 1 only if clearUpdated parked it in dirty. For example, flagBits 3 becomes 1
     * with dirty 1 after clearUpdated, and markUpdated turns it back into 3. Without a prior clear
     * it changes nothing.
     */
    public void markUpdated() {
        if (dirty == 0) {
            return;
        }
        dirty = 0;
        flagBits = (byte) (flagBits | 2);
    }

    /**
     * Clears bit 1 and remembers it in dirty. If the bit is already clear, nothing changes, so a
     * later markUpdated also does nothing.
     */
    public void clearUpdated() {
        int bits = flagBits;
        if ((bits & 2) != 0) {
            dirty = 1;
            flagBits = (byte) (bits ^ 2);
        }
    }

    // bit1
    public boolean isUpdated() {
        return (flagBits & 2) != 0;
    }

    /**
     * Needs both a tradeable item, meaning bit 0x8 of optionFlags is clear, and a clear lock bit
     * in flagBits.
     */
    public boolean isSelectable() {
        return (optionFlags & 8) == 0 && !isUpdated();
    }

    // Tradeable when bit 0x8 is clear
    public boolean isTradeAllowed() {
        return (optionFlags & 8) == 0;
    }

    // Highest bit (0x80000000)
    public boolean isBound() {
        // Bit 31 is the int sign bit, so this is true exactly when optionFlags is negative.
        return (optionFlags & 0x80000000) != 0;
    }

    // The lock: bit 1 of the bag's flags byte, which trade and production read as isUpdated
    public boolean isLocked() {
        return isUpdated();
    }

    /**
     * Checks bit 0x100000 of optionFlags; isSellable also refuses items that have it.
     */
    public boolean isUnremovable() {
        return (optionFlags & 0x100000) != 0;
    }

    // Can you sell your NPC (Bit 1) = 0 → sellable
    public boolean isSellableToNpc() {
        return (optionFlags & 2) == 0;
    }

    /**
     * Looks only at price and the unremovable bit. The NPC bit that isSellableToNpc reads is
     * separate, so an item can pass one check and fail the other.
     */
    public boolean isSellable() {
        return price != 0 && !isUnremovable();
    }

    public boolean isConsumable() {
        int category = getCategory();
        if (category == 10) {
            return true;
        }
        return false;
    }

    /**
     * Every category above 10 except 118 and 128 counts as slotted; categories 10 and below, 6
     * included, do not. isPlainItem is the negation, and the two decide whether slotNum means
     * slots or an amount.
     */
    public boolean hasSlots() {
        int category = getCategory();
        if (category > 10 && category != 118 && category != 128) {
            return true;
        }
        return false;
    }

    public boolean isSocketable() {
        int category = getCategory();
        if (category == 6) {
            return true;
        }
        return false;
    }

    public boolean isAdditionalEquip() {
        int category = getCategory();
        if (category == 36 || category == 148) {
            return true;
        }
        return false;
    }

    public boolean isBasicBody() {
        int category = getCategory();
        if (category == 20 || category == 132) {
            return true;
        }
        return false;
    }

    public boolean isCrystaCategory() {
        int category = getCategory();
        if (category == 128) {
            return true;
        }
        return false;
    }

    public boolean isAvatarEquip() {
        int category = getCategory();
        if (category == 132 || category == 148) {
            return true;
        }
        return false;
    }

    public boolean isEvent() {
        int category = getCategory();
        if (category == 118) {
            return true;
        }
        return false;
    }

    /**
     * Needs category 6 and bit 0x4000000 in optionFlags; 67108864 is that same mask written in
     * decimal.
     */
    public boolean isTimedItem() {
        int category = getCategory();
        if (category == 6 && (optionFlags & 0x4000000) == 67108864) {
            return true;
        }
        return false;
    }

    /**
     * All six codes have 3 in their low four bits, for example 19 is 0x13, 83 is 0x53 and 147 is
     * 0x93, which is why getCategoryLabel gives them the weapon label.
     */
    public boolean isWeaponPart() {
        int category = getCategory();
        if (category == 19 || category == 147 || category == 99 || category == 115 || category == 83 || category == 131) {
            return true;
        }
        return false;
    }

    /**
     * All five codes have 8 in their low four bits, for example 88 is 0x58 and 136 is 0x88, so
     * getCategoryLabel gives them one shared label.
     */
    public boolean isMultiSlot() {
        int category = getCategory();
        if (category == 24 || category == 88 || category == 104 || category == 120 || category == 136) {
            return true;
        }
        return false;
    }

    public boolean isPlainItem() {
        return !hasSlots();
    }

    public boolean isSpecialVariant() {
        return DressupScreen.isItemEquipped(variant);
    }

    /**
     * Matches id, attack, defense, refine level and star rating. Slot cards are compared only for
     * slotted items and only up to slotNum, and variant, flags, prices and count are ignored. For
     * plain items slotNum is the amount, so two stacks of different sizes still match.
     */
    public boolean isSameItem(ShopItem other) {
        if (itemId == other.getItemId() && attack == other.getAttack() && defense == other.getDefense()
                && refineLevel == other.getRefineLevel() && starRating == other.getStarRating()) {
            if (hasSlots()) {
                if (slotNum != other.getSlotNum()) {
                    return false;
                }
                short otherSlotNum = other.getSlotNum();
                for (int i = 0; i < otherSlotNum; i++) {
                    if (other.getSlotCards()[i] != slotCards[i]) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public ShopItem clone() {
        ShopItem copy = new ShopItem();
        copy.itemId = itemId;
        copy.slotCards = slotCards;
        copy.slotNum = slotNum;
        copy.attack = attack;
        copy.defense = defense;
        copy.refineLevel = refineLevel;
        copy.flagBits = flagBits;
        copy.variant = variant;
        copy.sellValue = sellValue;
        copy.durability = durability;
        copy.optionFlags = optionFlags;
        copy.category = category;
        copy.expireTime = expireTime;
        copy.price = price;
        copy.starRating = starRating;
        copy.itemName = itemName;
        copy.comments = comments;
        copy.infoLines = infoLines;
        copy.count = count;
        copy.dirty = dirty;
        return copy;
    }

    // Category of the item
    public ItemCategoryTable.CategoryInfo getTypeInfo() {
        return ItemCategoryTable.getInstance().getCategoryForItem(this);
    }

    /**
     * Tests exact codes first and then the low four bits, so the order matters. 118 (0x76) reaches
     * the bit test and gets the crysta label through value 6, and 83 (0x53) gets the weapon label
     * through 3. Any other code falls back to the table name, with "???" shown as an empty string.
     */
    public String getCategoryLabel() {
        int category = getCategory();
        return category == 20 ? ISFramework.getString("premium_item_move_category_body")
                : category == 36 ? ISFramework.getString("premium_item_move_category_additional")
                : category == 52 ? ISFramework.getString("premium_item_move_category_special")
                : category == 132 ? ISFramework.getString("premium_item_move_category_avatar_body")
                : category == 148 ? ISFramework.getString("premium_item_move_category_avatar_additional")
                : category == 7 ? ISFramework.getString("item_category_collect")
                : category == 128 ? ISFramework.getString("item_category_crysta")
                : (category & 15) == 3 ? ISFramework.getString("premium_item_move_category_weapon")
                : (category & 15) == 6 ? ISFramework.getString("item_category_crysta")
                : (category & 15) == 8 ? ISFramework.getString("premium_item_move_category_avatar_weapon")
                : getCategoryName().equals("???") ? "" : getCategoryName();
    }

    public String getCategoryName() {
        return ItemCategoryTable.getInstance().getCategoryForItem(this).getLocalizedName();
    }

    /**
     * Example: itemName "Sword", refineLevel 3, two slots holding cards {5, 0} and starRating 1
     * give "Sword+3◆◇☆". A plain item with the same values gives only "Sword+3".
     */
    public String getFullName() {
        String name;
        String name2;
        if (isPlainItem()) {
            return getRefinedName();
        }
        name = getNameWithSlots();
        name2 = getStarRating() > 0 ? name + "☆" : name;
        return name2;
    }

    /**
     * Appends one mark for each slot below slotNum: a filled mark for a positive card id, and a
     * hollow mark for zero or a negative id. slotNum must not exceed the length of slotCards.
     */
    public String getNameWithSlots() {
        String name = getRefinedName();
        if (isPlainItem()) {
            return name;
        }
        short slotNum = getSlotNum();
        int[] slotCards = getSlotCards();
        for (int i = 0; i < slotNum; i++) {
            if (slotCards[i] > 0) {
                name += "◆";
            } else {
                name += "◇";
            }
        }
        return name;
    }

    // Item name, refinement shows +N
    public String getRefinedName() {
        String str = itemName;
        if (refineLevel > 0) {
            str = str + "+" + refineLevel;
        }
        return str;
    }

    // Item name with up to two slot marks and a star
    public String getShortName() {
        String str = getRefinedName();
        if (hasSlots()) {
            short slotNum = getSlotNum();
            for (int i = 0; i < 2 && i < slotNum; i++) {
                if (getSlotCards()[i] == 0) {
                    str += "◇";
                } else {
                    str += "◆";
                }
            }
            if (getStarRating() > 0) {
                str += "☆";
            }
        }
        return str;
    }

    /**
     * Draws the refined name, then draws ▲ at the same x and y. For event items the marker colour
     * comes from attack: 1 is red, 2 green, 3 blue, and any other value keeps the current colour.
     * Ids 8019, 8020 and 8021 get a second ▲ in red, blue and green. Each colour change is undone
     * afterwards.
     */
    public void drawNameLabel(int x, int y) {
        GlTextRenderer.drawText(getRefinedName(), x, y);
        if (isEvent()) {
            int lastColor = GlTextRenderer.getTextColor();
            switch (getAttack()) {
                case 1:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 2:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
                case 3:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
            GlTextRenderer.setTextColor(lastColor);
        }
        if (itemId >= 8019 && itemId <= 8021) {
            int lastColor2 = GlTextRenderer.getTextColor();
            switch (itemId) {
                case 8019:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 8020:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
                case 8021:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
            GlTextRenderer.setTextColor(lastColor2);
        }
    }

    /**
     * Draws the same markers as drawNameLabel, but over the full name, and adds a green ◇ for
     * category 6 items.
     */
    public void drawMarkers(int x, int y) {
        GlTextRenderer.drawText(getFullName(), x, y);
        if (isEvent()) {
            int lastColor = GlTextRenderer.getTextColor();
            switch (getAttack()) {
                case 1:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 2:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
                case 3:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
            GlTextRenderer.setTextColor(lastColor);
        }
        if (itemId >= 8019 && itemId <= 8021) {
            int lastColor2 = GlTextRenderer.getTextColor();
            switch (itemId) {
                case 8019:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 8020:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
                case 8021:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
            GlTextRenderer.setTextColor(lastColor2);
        }
        if (isSocketable()) {
            int lastColor3 = GlTextRenderer.getTextColor();
            GlTextRenderer.setTextColor(0xFF00FF00);
            GlTextRenderer.drawText("◇", x, y);
            GlTextRenderer.setTextColor(lastColor3);
        }
    }

    /**
     * Draws the short name in getNameColor and adds only the event marker. The colour is saved
     * once at the start and restored at the end, which undoes both the name colour and the marker
     * colour.
     */
    public void drawCategoryBar(int x, int y) {
        int lastColor = GlTextRenderer.getTextColor();
        GlTextRenderer.setTextColor(getNameColor());
        GlTextRenderer.drawText(getShortName(), x, y);
        if (isEvent()) {
            switch (getAttack()) {
                case 1:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 2:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
                case 3:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
        }
        GlTextRenderer.setTextColor(lastColor);
    }

    /**
     * Works like drawNameLabel, except that the name includes slot marks and the star.
     */
    public void drawItemName(int x, int y) {
        GlTextRenderer.drawText(getFullName(), x, y);
        if (isEvent()) {
            int lastColor = GlTextRenderer.getTextColor();
            switch (getAttack()) {
                case 1:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 2:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
                case 3:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
            GlTextRenderer.setTextColor(lastColor);
        }
        if (itemId >= 8019 && itemId <= 8021) {
            int lastColor2 = GlTextRenderer.getTextColor();
            switch (itemId) {
                case 8019:
                    GlTextRenderer.setTextColor(0xFFFF0000);
                    break;
                case 8020:
                    GlTextRenderer.setTextColor(0xFF0000FF);
                    break;
                case 8021:
                    GlTextRenderer.setTextColor(0xFF00FF00);
                    break;
            }
            GlTextRenderer.drawText("▲", x, y);
            GlTextRenderer.setTextColor(lastColor2);
        }
    }

    // Grayed-out name with a dimmed marker
    public void drawCompactInfo(int x, int y) {
        int lastColor = GlTextRenderer.getTextColor();
        GlTextRenderer.setTextColor(0xFF777777);
        GlTextRenderer.drawText(getRefinedName(), x, y);
        // The marker is drawn for every item, event or not; an attack outside 1 to 3 leaves it
        // grey.
        switch (getAttack()) {
            case 1:
                GlTextRenderer.setTextColor(0xFFA05050);
                break;
            case 2:
                GlTextRenderer.setTextColor(0xFF50A050);
                break;
            case 3:
                GlTextRenderer.setTextColor(0xFF5050A0);
                break;
        }
        GlTextRenderer.drawText("▲", x, y);
        GlTextRenderer.setTextColor(lastColor);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getVariant() {
        return variant;
    }

    public void setVariant(int val) {
        variant = val;
    }

    /**
     * Returns ARGB values. Slotted items take their colour from the slot count alone, never from
     * their cards. Category 6 can reach the green branch because hasSlots is false for it, and
     * everything else is white.
     */
    public int getNameColor() {
        if (hasSlots()) {
            // When multiSlotColor is 1, items with two or more slots take precedence over the blue
            // used for one slot. Items with no slots are red.
            if (GameConfig.multiSlotColor == 1 && getSlotNum() > 1) {
                return 0xFFFFF082;
            }
            if (getSlotNum() > 0) {
                return 0xFF1E90FF;
            }
            return 0xFFFF0000;
        }
        if (getCategory() == 6) {
            return 0xFF00FF00;
        }
        return 0xFFFFFFFF;
    }

    public String[] getInfoLines() {
        return infoLines;
    }

    public int getOptionFlags() {
        return optionFlags;
    }

    /**
     * Rebuilds infoLines because infoLines[3] shows the cannot-trade text taken from bit 0x8.
     */
    public void setOptionFlags(int newFlags) {
        optionFlags = newFlags;
        refreshInfoLines();
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Buy and sell prices share the price field, so setBuyPrice and setPrice overwrite each other;
     * sellValue is a separate field.
     */
    public int getBuyPrice() {
        return price;
    }

    public void setBuyPrice(int buyPrice) {
        price = buyPrice;
    }

    public int getSellValue() {
        return sellValue;
    }

    public void setSellValue(int newSellValue) {
        sellValue = newSellValue;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int newWeight) {
        weight = newWeight;
    }

    public int getDurability() {
        return durability;
    }

    public void setDurability(int newDurability) {
        durability = newDurability;
    }

    public int getCategory() {
        return category;
    }

    /**
     * The category decides hasSlots, so infoLines is rebuilt here. setAttack and setDefense read
     * the category too, so set it before them.
     */
    public void setCategory(int newCategory) {
        category = newCategory;
        refreshInfoLines();
    }

    /**
     * Pairs each weapon-part category with the multi-slot category 5 above it, so 83 and 88 both
     * give 5. 147 and every other code give 0.
     */
    public int getPartCode() {
        int category = getCategory();
        if (category == 19 || category == 24) {
            return 1;
        }
        if (category == 83 || category == 88) {
            return 5;
        }
        if (category == 99 || category == 104) {
            return 6;
        }
        if (category == 115 || category == 120) {
            return 7;
        }
        if (category == 131 || category == 136) {
            return 8;
        }
        return 0;
    }

    /**
     * Covers only the weapon-part codes and numbers them in a different order from getPartCode: 99
     * gives 2 here but 6 there, and 83 gives 3 here but 5 there.
     */
    public int getWeaponSlotCode() {
        int category = getCategory();
        if (category == 19) {
            return 1;
        }
        if (category == 83) {
            return 3;
        }
        if (category == 99) {
            return 2;
        }
        if (category == 115) {
            return 4;
        }
        if (category == 131) {
            return 5;
        }
        return 0;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int newExpireTime) {
        expireTime = newExpireTime;
    }

    public byte getRefineLevel() {
        return refineLevel;
    }

    public void setRefineLevel(byte newRefineLevel) {
        refineLevel = newRefineLevel;
    }

    public short getStarRating() {
        return starRating;
    }

    public void setStarRating(short newStarRating) {
        starRating = newStarRating;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String name) {
        itemName = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int newCount) {
        count = newCount;
    }

    public byte getFlagBits() {
        return flagBits;
    }

    public void setFlagBits(byte flags) {
        flagBits = flags;
    }

    public short getSlotNum() {
        return slotNum;
    }

    /**
     * Plain items report slotNum, which holds their amount, and slotted items report 1. For
     * example, a plain item with slotNum 12 gives 12, and a weapon with 2 slots gives 1.
     */
    public int getDisplayedSlots() {
        return isPlainItem() ? slotNum : 1;
    }

    public void setSlotNum(short newSlotNum) {
        slotNum = newSlotNum;
        refreshInfoLines();
    }

    // Attack
    public short getAttack() {
        return attack;
    }

    /**
     * For a bound item that is not an event item, the argument is discarded: weapon parts get 1
     * and everything else gets 0. Bound status and category are read at call time, so values set
     * earlier decide the outcome.
     */
    public void setAttack(short newAttack) {
        if (isBound() && !isEvent()) {
            attack = isWeaponPart() ? (short) 1 : 0;
        } else {
            attack = newAttack;
        }
        refreshInfoLines();
    }

    // Defense
    public short getDefense() {
        return defense;
    }

    /**
     * Bound items always store 0 here, event items included, unlike in setAttack.
     */
    public void setDefense(short newDefense) {
        if (isBound()) {
            defense = 0;
        } else {
            defense = newDefense;
        }
        refreshInfoLines();
    }

    public int[] getSlotCards() {
        return slotCards;
    }

    /**
     * Keeps the caller's array itself. countLoadedSlots and countFilledSlots walk its whole
     * length, not just the first slotNum entries.
     */
    public void setSlotCards(int[] newSlotCards) {
        slotCards = newSlotCards;
    }

    public String[] getComments() {
        return comments;
    }

    /**
     * Always starts from ten empty lines. Full-width spaces become ASCII spaces, and the
     * ideographic comma becomes its half-width form. A null text throws NullPointerException at
     * replace.
     */
    public void setComments(String text) {
        String[] split;
        comments = new String[10];
        for (int i = 0; i < comments.length; i++) {
            comments[i] = "";
        }
        String sentence = text.replace("　", " ").replace("、", "､");
        // An empty text shows the item name instead, so itemName must already be set for it to be
        // used.
        if (sentence.length() == 0) {
            comments[0] = itemName;
        } else if (sentence.charAt(0) == '@') {
            // "@"-separated parts go to every other line
            int part = 0, index;
            for (split = sentence.substring(1).split("@"); part < split.length && (index = part * 2) < comments.length; part++) {
                comments[index] = split[part];
            }
        } else {
            comments[0] = sentence;
        }
    }

    /**
     * Returns the eleven-row shop layout with only name, price, category and trade filled in. Both
     * modes show getBuyPrice, which is price; the flag only picks the format string. The &
     * evaluates both sides but gives the same result as &&.
     */
    public String[] buildBasicInfo(boolean isSellMode) {
        return new String[] { getRefinedName(), "", (!isConsumable() & isSellableToNpc()) ? String.format(ISFramework.getString(isSellMode ? "shop_information_price" : "shop_information_buyprice"), new Object[] { Integer.valueOf(getBuyPrice()) }) : "", "【" + getCategoryName() + "】", "", "", "", "", "", "", (!isTradeAllowed() ? ISFramework.getString("cant_trade") : "") };
    }

    /**
     * Uses the same eleven rows as buildBasicInfo, adding slot count at index 4, the first card at
     * 5, attack and defense at 6 and 7, the second card at 8 and the star text at 9. It reads a
     * card for each index below slotNum without checking hasSlots, so slotNum must be at most 2.
     */
    public String[] buildShopInfo(boolean isSellMode) {
        String[] slotNames = new String[2];
        short starRating = getStarRating();
        slotNames[0] = "";
        slotNames[1] = "";
        short slotNum = getSlotNum();
        for (int i = 0; i < slotNum; i++) {
            int cardId = getSlotCards()[i];
            slotNames[i] = cardId == 0 ? ISFramework.getString("shop_information_empty_slot") : NativeConnection.getItemData(cardId).name;
        }
        return new String[] { getRefinedName(), "", (!isConsumable() & isSellableToNpc()) ? String.format(ISFramework.getString(isSellMode ? "shop_information_price" : "shop_information_buyprice"), new Object[] { Integer.valueOf(getBuyPrice()) }) : "", "【" + getCategoryName() + "】", String.format(ISFramework.getString("shop_information_slot"), new Object[] { Integer.valueOf(slotNum) }), slotNames[0], String.format(ISFramework.getString("shop_information_atk"), new Object[] { Short.valueOf(getAttack()) }), String.format(ISFramework.getString("shop_information_def"), new Object[] { Short.valueOf(getDefense()) }), slotNames[1], ScriptManager.getInstance().getState().getStarGradeText(starRating), !isTradeAllowed() ? ISFramework.getString("cant_trade") : "" };
    }

    /**
     * Emits rows in the given order, and rows that do not apply add an empty string so positions
     * stay aligned. Example: (NAME, COMMENT, INFO) on an item whose comments are set gives 1 + 10
     * + 6 = 17 strings; no rows give an empty array.
     */
    public String[] buildInfoRows(InfoRow... rows) {
        List<String> list = new ArrayList<>();
        if (rows.length > 0) {
            for (InfoRow infoRow : rows) {
                // str is reset for each row, so a failed condition leaves an empty string rather
                // than the previous row's text.
                String str = "";
                switch (infoRow) {
                    case NAME:
                        list.add(getShortName());
                        break;
                    case ITEM_NAME:
                        list.add(itemName);
                        break;
                    case ITEM_REFINE_NAME:
                        list.add(getRefinedName());
                        break;
                    case TYPE:
                        list.add("【" + getCategoryName() + "】");
                        break;
                    case TYPE_AND_SELL_PRICE:
                        // Unlike buildBasicInfo, this row and SELL_PRICE show price regardless of
                        // the NPC-sell bit.
                        list.add("【" + getCategoryName() + "】 " + String.format(ISFramework.getString("shop_information_price"), new Object[] { Integer.valueOf(getPrice()) }));
                        break;
                    case ATK:
                        if (hasSlots()) {
                            str = String.format(ISFramework.getString("shop_information_atk"), new Object[] { Short.valueOf(getAttack()) });
                        }
                        list.add(str);
                        break;
                    case DEF:
                        if (hasSlots()) {
                            str = String.format(ISFramework.getString("shop_information_def"), new Object[] { Short.valueOf(getDefense()) });
                        }
                        list.add(str);
                        break;
                    case ATK_AND_DEF:
                        if (!hasSlots()) {
                            list.add("");
                            break;
                        } else {
                            list.add(String.format(ISFramework.getString("shop_information_atk"), new Object[] { Short.valueOf(getAttack()) }) + " " + String.format(ISFramework.getString("shop_information_def"), new Object[] { Short.valueOf(getDefense()) }));
                            break;
                        }
                    case TRADE:
                        if (!isTradeAllowed()) {
                            str = ISFramework.getString("trade") + "×";
                        }
                        list.add(str);
                        break;
                    case SLOT_NUM:
                        if (hasSlots()) {
                            str = String.format(ISFramework.getString("shop_information_slot"), new Object[] { Short.valueOf(getSlotNum()) });
                        }
                        list.add(str);
                        break;
                    case SLOT_ONE:
                        if (hasSlots()) {
                            if (getSlotNum() > 0) {
                                str = NativeConnection.getItemData(getSlotCards()[0]).name;
                            }
                            list.add(str);
                            break;
                        } else {
                            list.add("");
                            break;
                        }
                    case SLOT_TWO:
                        if (hasSlots()) {
                            if (getSlotNum() > 1) {
                                str = NativeConnection.getItemData(getSlotCards()[1]).name;
                            }
                            list.add(str);
                            break;
                        } else {
                            list.add("");
                            break;
                        }
                    case STAR:
                        if (hasSlots()) {
                            str = ScriptManager.getInstance().getState().getStarGradeText(starRating);
                        }
                        list.add(str);
                        break;
                    case COMMENT:
                        // comments must have been set, since the array is null on items built with
                        // the no-argument constructor.
                        for (String comment : comments) {
                            list.add(comment);
                        }
                        break;
                    case INFO:
                        // Builds infoLines first for items never passed through a refreshing
                        // setter.
                        for (String line : getDetails()) {
                            list.add(line);
                        }
                        break;
                    case SELL_PRICE:
                        list.add(String.format(ISFramework.getString("shop_information_price"), new Object[] { Integer.valueOf(getPrice()) }));
                        break;
                    case BUY_PRICE:
                        list.add(String.format(ISFramework.getString("shop_information_buyprice"), new Object[] { Integer.valueOf(getBuyPrice()) }));
                        break;
                    case BLANK:
                        list.add("");
                        break;
                    case ISLAND_WEAPON:
                        // Formats the buy price into the island weapon change text.
                        list.add(String.format(ISFramework.getString("shortcutmenu_island_wepapon_change"), new Object[] { Integer.valueOf(getBuyPrice()) }));
                        break;
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Counts nonzero ids across the whole slotCards array, ignoring slotNum. countFilledSlots
     * counts only positive ids, so the two differ only when an id is negative.
     */
    public int countLoadedSlots() {
        int i = 0;
        int loaded = 0;
        if (!hasSlots()) {
            return 0;
        }
        while (true) {
            int[] cards = slotCards;
            if (i >= cards.length) {
                return loaded;
            }
            if (cards[i] != 0) {
                loaded++;
            }
            i++;
        }
    }

    public int countFilledSlots() {
        int i = 0;
        int filled = 0;
        if (isPlainItem()) {
            return 0;
        }
        while (true) {
            int[] cards = slotCards;
            if (i >= cards.length) {
                return filled;
            }
            if (cards[i] > 0) {
                filled++;
            }
            i++;
        }
    }

    public void refreshInfoLines() {
        infoLines = new String[]{"", "", "", "", "", ""};
        if (hasSlots()) {
            int slot = 0;
            while (true) {
                if (slot >= ((int) slotNum)) {
                    break;
                }
                int line = slot * 2;
                if (line >= infoLines.length) {
                    break;
                }
                int cardId = slotCards[slot];
                // Empty slots leave their line blank instead of looking up card 0.
                if (cardId != 0) {
                    ItemCategory cardInfo = NativeConnection.getItemData(cardId);
                    infoLines[line] = cardInfo.name;
                }
                slot++;
            }
            // Attack, Defense
            infoLines[1] = "ATK:" + ((int) attack) + " DEF:" + ((int) defense);
        }
        // Can you trade? (0x8)
        String str = (optionFlags & 8) != 0 ? ISFramework.getString("cant_trade") : "";
        // Plain items add no slot text, because for them slotNum is the amount.
        if (hasSlots() && slotNum > 0) {
            str = str + ISFramework.getString("slot") + ((int) slotNum);
        }
        infoLines[3] = infoLines[3] + str;
    }

    /**
     * Copies only the eight fields below. price, name, attack, defense, cards, comments and
     * infoLines stay as they were, and infoLines is not rebuilt even though the category may have
     * changed.
     */
    public void copyFrom(ShopItem shopItem) {
        this.itemId = shopItem.itemId;
        this.variant = shopItem.variant;
        this.slotNum = shopItem.slotNum;
        this.flagBits = shopItem.flagBits;
        this.sellValue = shopItem.sellValue;
        this.durability = shopItem.durability;
        this.optionFlags = shopItem.optionFlags;
        this.category = shopItem.category;
    }

    /**
     * The master-data names do not match the fields they feed; for example, duration becomes
     * slotNum, cost becomes attack and level becomes price. attack and defense are assigned
     * directly, so the bound rule in setAttack does not apply, and infoLines stays null until
     * getDetails builds it.
     */
    public ShopItem(ItemCategory itemCategory) {
        // Makes a fresh Random on each call, so items built from the same record get unrelated
        // variants.
        Random random = new Random();
        this.itemId = itemCategory.index;
        this.itemName = itemCategory.name;
        this.variant = random.nextInt(1000);
        this.slotNum = (short) itemCategory.duration;
        this.attack = (short) itemCategory.cost;
        this.defense = (short) itemCategory.power;
        // The narrowing cast keeps only the low 8 bits of flags, less the not-sellable-to-NPC bit
        // that would read as the lock, while optionFlags keeps all 32.
        this.flagBits = (byte) (itemCategory.flags & ~2);
        this.optionFlags = itemCategory.flags;
        this.sellValue = itemCategory.slot;
        this.durability = itemCategory.tier;
        this.category = itemCategory.category;
        this.expireTime = itemCategory.range;
        // Runs after itemName is set, so an empty description falls back to the name.
        setComments(itemCategory.description);
        this.price = itemCategory.level;
    }

    // Other names that callers use for the members above.
    public int getId() {
        return getVariant();
    }


    public int getItemType() {
        return getCategory();
    }

    public int getType() {
        return getCategory();
    }

    public int getKind() {
        return getCategory();
    }

    public String getName() {
        return getItemName();
    }

    public void setName(String name) {
        setItemName(name);
    }

    /**
     * Stackable means the item has no slots.
     */
    public boolean isStackable() {
        return isPlainItem();
    }


    public int getStackCount() {
        return getDisplayedSlots();
    }

    /**
     * Writes slotNum, the field that holds the slot count for equipment, and rebuilds infoLines.
     */
    public void setStackCount(short count) {
        setSlotNum(count);
    }

    public int getQuantity() {
        return getDisplayedSlots();
    }

    public void setQuantity(short count) {
        setSlotNum(count);
    }

    public short getSlotCount() {
        return getSlotNum();
    }

    public int[] getSlots() {
        return getSlotCards();
    }


    public void drawName(int x, int y) {
        drawItemName(x, y);
    }

    public void setType(int type) {
        setCategory(type);
    }


    /**
     * The int is narrowed to short, so values above 32767 wrap; for example, 40000 becomes -25536
     * before setAttack sees it.
     */
    public void setAttackPower(int attackPower) {
        setAttack((short) attackPower);
    }

    public void setDefensePower(int defensePower) {
        setDefense((short) defensePower);
    }

    public void setRarity(int rarity) {
        setStarRating((short) rarity);
    }

    // ---- Item records from the server ----
    // Every item record carries two card ids, two shorts, a byte and a short after the amount;
    // the readers name them after what the record is for (sockets, gems, damage, slots,
    // attributes …), and they land in slotCards, attack, defense, refineLevel and starRating.
    // The master data that a reader copies in is kept in the fields below.
    private int iconId;
    private int itemLevel;
    private int grade;
    private int rank;
    private int nameId;
    private int maxStack;
    private int subType;
    private int chargeType;
    private int effect;
    private int craftCount;
    private int optionCount;
    private int totalAttackCount;
    private int magicPower;
    private int sortIndex;
    private int crystaGem;
    private short augmentCount;
    private short paramSum;
    private short crystaEffective;
    private short upgradeLevel;
    private short upgradeExp;
    private short nameColor = -1;
    private byte effective;
    private byte crystaDurability;

    public void setSlots(int[] slots) { setSlotCards(slots); }

    /**
     * All three go through setAttack, so a bound non-event item keeps 0 or 1 whatever value is
     * passed.
     */
    public void setSkillId(short skillId) { setAttack(skillId); }
    public void setStar(short star) { setAttack(star); }
    public void setPower(short power) { setAttack(power); }

    /**
     * Reads defense, the field the next three setters write, so bound items always read 0 here.
     */
    public int getSlotIndex() { return getDefense(); }
    public void setStartTime(short startTime) { setDefense(startTime); }
    public void setSkillLevel(short skillLevel) { setDefense(skillLevel); }
    public void setLevel(short level) { setDefense(level); }

    /**
     * These write refineLevel, so any positive value also shows as +N in getRefinedName.
     */
    public void setSkillCount(byte skillCount) { setRefineLevel(skillCount); }
    public int getSkillCount() { return getRefineLevel(); }
    public void setFlag(byte flag) { setRefineLevel(flag); }
    public int getFlag() { return getRefineLevel(); }

    public void setParamSum(short paramSum) { this.paramSum = paramSum; }
    /**
     * Writes starRating, so a positive value adds ☆ to the names of slotted items.
     */
    public void setSlot(short slot) { setStarRating(slot); }

    /** Stackable items keep their amount where equipment keeps its slot count. */
    public void setAmount(int amount) { setSlotNum((short) amount); }
    /**
     * Both overloads end in setSlotNum and rebuild infoLines. The int one narrows, so 70000 is
     * stored as 4464.
     */
    public void setAmount(short amount) { setSlotNum(amount); }

    /**
     * Every weapon-part category is above 10 and is neither 118 nor 128, so this always equals
     * hasSlots.
     */
    public boolean isForgeable() { return hasSlots() || isWeaponPart(); }
    public boolean isTradable() { return isTradeAllowed(); }
    /**
     * True while the lock bit is clear; see isLocked.
     */
    public boolean isAvailable() { return !isUpdated(); }
    /** Bound items swap only into a place that takes bound items. */
    public boolean isRestricted() { return isBound(); }

    public void setIconId(int iconId) { this.iconId = iconId; }
    public void setIcon(int icon) { this.iconId = icon; }
    public int getIcon() { return this.iconId; }
    /**
     * Overloads setLevel(short). An int argument such as a literal 5 lands here in itemLevel,
     * while a short argument goes to defense through setDefense.
     */
    public void setLevel(int level) { this.itemLevel = level; }
    /** The kind is the category (getKind reads it back). */
    public void setKind(int kind) { setCategory(kind); }
    public void setGrade(int grade) { this.grade = grade; }
    /** Items built from master data keep the tier as their durability. */
    public int getTier() { return getDurability(); }
    public void setRank(int rank) { this.rank = rank; }
    public void setNameId(int nameId) { this.nameId = nameId; }
    public void setMaxStack(int maxStack) { this.maxStack = maxStack; }
    public void setSubType(int subType) { this.subType = subType; }
    /**
     * Both this and getGroup read subType as stored by setSubType.
     */
    public int getSubCategory() { return this.subType; }
    public int getGroup() { return this.subType; }
    public void setChargeType(int chargeType) { this.chargeType = chargeType; }
    public void setEffect(int effect) { this.effect = effect; }
    /**
     * Writes sellValue, not price; getPrice and the shop rows read price.
     */
    public void setSellPrice(int sellPrice) { setSellValue(sellPrice); }
    /**
     * Goes through setComments, so the same splitting and fallback to the item name apply.
     */
    public void setComment(String comment) { setComments(comment); }
    public void setCraftCount(int craftCount) { this.craftCount = craftCount; }
    public void setOptionCount(int optionCount) { this.optionCount = optionCount; }
    public void setTotalAttackCount(int totalAttackCount) { this.totalAttackCount = totalAttackCount; }
    public void setMagicPower(int magicPower) { this.magicPower = magicPower; }
    public void setAugmentCount(short augmentCount) { this.augmentCount = augmentCount; }
    public void setCrystaEffective(short crystaEffective) { this.crystaEffective = crystaEffective; }
    public void setEffective(byte effective) { this.effective = effective; }
    public void setCrystaDurability(byte crystaDurability) { this.crystaDurability = crystaDurability; }
    public void setCrystaGem(int crystaGem) { this.crystaGem = crystaGem; }
    public void setUpgradeLevel(short upgradeLevel) { this.upgradeLevel = upgradeLevel; }
    public void setUpgradeExp(short upgradeExp) { this.upgradeExp = upgradeExp; }
    public void setSortIndex(int sortIndex) { this.sortIndex = sortIndex; }
    public int getSortIndex() { return this.sortIndex; }
    public int getTypeId() { return getCategory(); }
    public int getCode() { return getItemId(); }
    /**
     * Returns the value that setEffect stored.
     */
    public int getMapId() { return this.effect; }

    /** A mail colour of -1 keeps the slot colour. */
    public void setNameColor(short nameColor) { this.nameColor = nameColor; }

    /**
     * Returns attack, the value the draw methods switch on for the event marker colour.
     */
    public int getColor() { return getAttack(); }

    public String getDisplayName() { return getFullName(); }

    /**
     * Builds infoLines on first use when no refreshing setter has run, as after the ItemCategory
     * constructor. Later calls return the cached array, which those setters replace.
     */
    public String[] getDetails() {
        if (getInfoLines() == null) {
            refreshInfoLines();
        }
        return getInfoLines();
    }

    public void drawAt(int x, int y) { drawItemName(x, y); }
    public void draw(int x, int y) { drawItemName(x, y); }
    public void drawLabel(int x, int y) { drawNameLabel(x, y); }

    // The weapon-category reads in NativeConnection: I() the category, v() the option flags,
    // g0() whether the flag bits stay out of the category, B() the category for cast times.
    public int I() { return getCategory(); }
    public int v() { return getOptionFlags(); }
    /**
     * True for every category outside the six weapon-part codes.
     */
    public boolean g0() { return !isWeaponPart(); }
    public int B() { return getCategory(); }
}
