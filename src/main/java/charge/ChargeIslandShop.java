/*
 * Keeps both item lists in one instance made when the class loads. The setters store the vectors
 * they are given, and clear swaps in two new empty ones.
 */
package charge;

import java.util.Vector;

/**
 * The island's charge shop: its normal item list and the special list (the weapon augment items,
 * ids 50001 to 50100), as loadChargeIslandItems fills them.
 */
public class ChargeIslandShop {
    private static final ChargeIslandShop instance = new ChargeIslandShop();

    private Vector<ChargeIslandItem> items = new Vector<>();
    private Vector<ChargeIslandItem> specialItems = new Vector<>();

    public static ChargeIslandShop getInstance() {
        return instance;
    }

    /**
     * The old vectors are replaced rather than emptied, so a list handed to a setter earlier keeps
     * its items.
     */
    public void clear() {
        this.items = new Vector<>();
        this.specialItems = new Vector<>();
    }

    public void setItems(Vector<ChargeIslandItem> items) {
        this.items = items;
    }

    public void setSpecialItems(Vector<ChargeIslandItem> specialItems) {
        this.specialItems = specialItems;
    }
}
