/*
 * Keeps the items and money offered in a trade and sends them through NativeConnection. addItem
 * merges entries of the same variant, keeping each entry's count between 0 and 99. confirmTrade
 * resets the native trade data, sends each item in list order and then the money, and then
 * requests the item list and the decision. finalizeTrade only sends the final decision. state and
 * limit are only stored and returned here.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

public class TradeSession {
    private int limit;
    private Vector items = new Vector();
    private int money = 0;
    private int state = 0;

    private void sendTradeData() {
        // The reset comes first so the native side holds only the items sent below.
        NativeConnection.tradeResetTerm();
        for (int i = 0; i < this.items.size(); i++) {
            NativeConnection.tradeSetItem(((ShopItem) this.items.get(i)).getVariant(), ((ShopItem) this.items.get(i)).getCount());
        }
        NativeConnection.tradeSetMoney(this.money);
    }

    /**
     * Scans from the end for entries of the same variant. The sum is clamped to 0..99, and the
     * excess or shortfall is carried to the next earlier match. Emptied entries are removed, and
     * any positive remainder is written into item and appended as a clone. For example, an
     * existing 95 plus 10 becomes 99, and a new entry of 6 is added. An existing 3 plus -5 removes
     * that entry and carries -2 onward.
     */
    public void addItem(ShopItem item) {
        int extra;
        int n = item.getCount();
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (item.getVariant() == ((ShopItem) this.items.get(i)).getVariant()) {
                ShopItem existing = (ShopItem) this.items.get(i);
                if (existing.getCount() + n > 99) {
                    extra = (existing.getCount() + n) - 99;
                    n = 99;
                } else if (existing.getCount() + n < 0) {
                    extra = (existing.getCount() + n) - 0;
                    n = 0;
                } else {
                    extra = 0;
                    n = existing.getCount() + n;
                }
                if (n > 0) {
                    existing.setCount(n);
                } else {
                    this.items.remove(i);
                }
                if (extra == 0) {
                    return;
                }
                n = extra;
            }
        }
        item.setCount(n);
        if (item.getCount() > 0) {
            this.items.add(item.clone());
        }
    }

    /**
     * Returns the last matching entry, or null if there is none.
     */
    public ShopItem findItem(int variant) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (variant == ((ShopItem) this.items.get(i)).getVariant()) {
                return (ShopItem) this.items.get(i);
            }
        }
        return null;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Returns the live Vector, so changes made by the caller affect what is sent to the native
     * side.
     */
    public Vector getItems() {
        return this.items;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getMoney() {
        return this.money;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void confirmTrade() {
        sendTradeData();
        NativeConnection.tradeItemList();
        NativeConnection.tradeDecide();
    }

    public void finalizeTrade() {
        NativeConnection.tradeFinalDecide();
    }
}
