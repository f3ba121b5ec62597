// Stand-in: the island server's stall (露店) channels, as StallManager polls them: channel state
// 0 idle, 1 sent, 2 answered, 3 read. Each request answers at once from the sections [stall] and
// [stall items] (or [stall items OWNER] on another's island, or for the store that the stall
// menu's list looks into, channel 10) of stubs/world.txt, in the formats that NativeConnection's
// stall parsers read; one's own shelf's edits change [stall items], and a purchase pays from the
// player's money ([purse]).
package standin;

import java.util.List;

final class StallAnswers {
    private static final int[] channels = new int[11];
    private static int buyResult, moneyResult, updateResult;
    // The owner of the store that the stall menu looked into last (requestOtherShelfList).
    private static String shelfOwner = "";

    private StallAnswers() {}

    // The island logged in to: another's stall is [stall items OWNER], one's own [stall items].
    private static List<String[]> items() {
        String owner = World.value("island.owner", "");
        boolean other = World.rows("other islands").stream().anyMatch(r -> r[0].equals(owner));
        return World.rows(other ? "stall items " + owner : "stall items");
    }

    private static void answer(String name, int channel) {
        NativeCalls.serve("NativeConnection." + name, a -> {
            Listing.request("NativeConnection." + name, a);
            channels[channel] = 2;
            return null;
        });
    }

    // The shelf (readItemsInto): short slots, int count, then per item short key, int id, int bag
    // position, byte sockets, short amount, two socket ids, short use limit, short slot index, byte
    // skills, short expiry, int price. Row: key | item id | amount | price.
    private static byte[] shelf(List<String[]> rows) {
        Packet p = new Packet().s(World.number("stall.slots", 1)).i(rows.size());
        for (String[] r : rows) {
            p.s(Integer.parseInt(r[0])).i(Integer.parseInt(r[1])).i(Integer.parseInt(r[0])).b(0)
                    .s(Integer.parseInt(r[2])).i(0).i(0).s(0).s(0).b(0).s(0).i(Integer.parseInt(r[3]));
        }
        return p.bytes();
    }

    static void install() {
        NativeCalls.serve("NativeConnection.InitializeStall", a -> {
            java.util.Arrays.fill(channels, 0);
            return 0;
        });
        NativeCalls.serve("NativeConnection.getStallState", a -> channels[(Integer) a[0]]);
        NativeCalls.serve("NativeConnection.setStallState", a -> {
            channels[(Integer) a[0]] = (Integer) a[1];
            return null;
        });
        answer("requestStallShelfItemList", 0);
        answer("requestStallInfo", 1);
        answer("requestStallItemList", 6);
        answer("requestStallDialog", 8);
        NativeCalls.serve("NativeConnection.getStallShelfItemListData", a -> shelf(items()));
        // A listed store's shelf (the stall menu's look, IslandScreen's entry): the row of [other
        // islands] with that shelf id, its owner's [stall items OWNER].
        ConnectionAnswers.request("requestOtherShelfList", a -> {
            shelfOwner = World.rows("other islands").stream().filter(r -> r[1].equals(a[0].toString()))
                    .map(r -> r[0]).findFirst().orElse("");
            channels[10] = 2;
        });
        NativeCalls.serve("NativeConnection.getOtherShelfItemListData", a -> shelf(World.rows("stall items " + shelfOwner)));
        // The stall's info (loadStallShelfInfo): short slots, int owner, three messages, int count of
        // (int shelf, short slot count) pairs; and its messages alone (loadStallDialog).
        NativeCalls.serve("NativeConnection.getStallShelfInfoData", a -> new Packet()
                .s(World.number("stall.slots", 1)).i(World.number("stall.owner", 0))
                .str(World.value("stall.open", "")).str(World.value("stall.close", ""))
                .str(World.value("stall.full", "")).i(0).bytes());
        NativeCalls.serve("NativeConnection.getStallDialogData", a -> new Packet()
                .str(World.value("stall.open", "")).str(World.value("stall.close", ""))
                .str(World.value("stall.full", "")).bytes());
        // A purchase (shelf, panel, item key, quantity): 1 sold out when the stall has fewer, else
        // the row's amount goes down (the row goes at 0) and the price goes to the stall's takings.
        NativeCalls.serve("NativeConnection.requestStallItemBuy", a -> {
            Listing.request("NativeConnection.requestStallItemBuy", a);
            buyResult = 1;
            List<String[]> rows = items();
            for (String[] r : rows) {
                int left = Integer.parseInt(r[2]) - ((Number) a[3]).intValue();
                if (Integer.parseInt(r[0]) != ((Number) a[2]).intValue() || left < 0) continue;
                r[2] = Integer.toString(left);
                if (left == 0) rows.remove(r);
                long total = Long.parseLong(World.value("stall.total", "0"));
                World.set("stall.total", Long.toString(total + Long.parseLong(r[3]) * ((Number) a[3]).intValue()));
                ConnectionAnswers.purse(-Long.parseLong(r[3]) * ((Number) a[3]).intValue());
                buyResult = 0;
                break;
            }
            channels[7] = 2;
            return null;
        });
        NativeCalls.serve("NativeConnection.getStallItemBuy", a -> buyResult);
        // Collecting the takings clears them.
        NativeCalls.serve("NativeConnection.requestStallMoney", a -> {
            Listing.request("NativeConnection.requestStallMoney", a);
            World.set("stall.total", "0");
            moneyResult = 0;
            channels[4] = 2;
            return null;
        });
        NativeCalls.serve("NativeConnection.getStallMoneyResult", a -> moneyResult);
        NativeCalls.serve("NativeConnection.requestStallUpdate", a -> {
            Listing.request("NativeConnection.requestStallUpdate", a);
            updateResult = 0;
            channels[2] = 2;
            return null;
        });
        NativeCalls.serve("NativeConnection.getStallUpdateResult", a -> updateResult);
        // One's own shelf (Stall.displayItem, editExhibit, removeItem): an item of the bag put on a
        // row (row key, the item's unique id in the bag ([items]), amount, price), its row changed,
        // or the row taken back.
        for (String name : new String[] {"editStall", "editExhibitStallItem"}) {
            NativeCalls.serve("NativeConnection." + name, a -> {
                Listing.request("NativeConnection." + name, a);
                String key = a[0].toString();
                World.rows("stall items").removeIf(r -> r[0].equals(key));
                for (String[] bag : World.rows("items")) {
                    if (!bag[1].equals(a[1].toString())) continue;
                    World.rows("stall items").add(new String[] {key, bag[0], a[2].toString(), a[3].toString()});
                    break;
                }
                return null;
            });
        }
        NativeCalls.serve("NativeConnection.removeStall", a -> {
            Listing.request("NativeConnection.removeStall", a);
            World.rows("stall items").removeIf(r -> r[0].equals(a[0].toString()));
            return null;
        });
    }
}
