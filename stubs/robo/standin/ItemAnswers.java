// Stand-in: the native client's answers for the player's items on the field (the item list's
// requests: sort, use, discard, lock, recycle; the equipment's crysta and dress-up presets) from
// the world's [items], [crysta] and [dressup presets].
// Each request changes the world and raises the change flag after which the field reads the list
// again (GameScene: 4), as the game's server answers.
package standin;

import java.util.List;

final class ItemAnswers {
    private static final long ITEMS = 4, RECYCLED = 0x20000000;

    private ItemAnswers() {}

    static void install() {
        // The bag's items can be used, discarded and locked while no trade is open.
        NativeCalls.serve("NativeConnection.canOperateItems", args -> World.number("trade.mine", 0) == 0);
        // Sorting the bag (ItemSetInOrder, sent as the field starts) answers with the list.
        ConnectionAnswers.request("ItemSetInOrder", args -> Connection.flag(ITEMS));
        // Use one (a relic opens, see RelicAnswers), discard a count of the item with that unique
        // id; lock: bit 1 of its flags byte. A use of an item not in the bag is refused: the use's
        // state (getItemUseComState) 2, and no relic opens.
        NativeCalls.serve("NativeConnection.getItemUseComState", args -> World.number("item use.state", 0));
        ConnectionAnswers.request("itemUse", args -> {
            World.set("item use.state", item(args[0]) == null ? "2" : "0");
            RelicAnswers.open(args[0]);
            take(args[0], 1);
        });
        ConnectionAnswers.request("ItemDispose", args -> take(args[0], ((Number) args[1]).intValue()));
        // Crysta (EquipMenu): the feature as the world's [crysta] has it; attaching one (its unique
        // id, 0 to destroy the slot's) sets the item's slot (attribute1, attribute2) to the crysta's
        // item id and takes the crysta from the bag; the result (crystaCheck, 1 done) comes once
        // the field has read the changed bag (the item flag raised, then down), until the menu
        // clears it.
        NativeCalls.serve("NativeConnection.isCrystaEnabled", args -> World.number("crysta.enabled", 0) == 1);
        NativeCalls.serve("NativeConnection.crystaCheck", args -> {
            int wait = World.number("crysta.wait", 0);
            boolean raised = (Connection.flags() & ITEMS) != 0;
            if (wait == 1 && raised || wait == 2 && !raised) World.set("crysta.wait", String.valueOf((wait + 1) % 3));
            return wait == 0 ? World.number("crysta.result", 0) : 0;
        });
        NativeCalls.serve("NativeConnection.clearCrystaCheck", args -> {
            World.set("crysta.result", "0");
            return null;
        });
        ConnectionAnswers.request("crystaAttach", args -> {
            String[] item = item(args[0]), crysta = item(args[1]);
            if (item != null) item[4 + ((Number) args[2]).intValue()] = crysta == null ? "0" : crysta[0];
            if (crysta != null) take(args[1], 1);
            World.set("crysta.result", "1");
            World.set("crysta.wait", "1");
            Connection.flag(ITEMS);
        });
        // Recycling (RecycleScreen: the item's unique id, the reward kind, the reward item): the
        // item leaves the bag, and the recycle's result (getRecycleResult, 0 done) is raised with it.
        ConnectionAnswers.request("requestRecycle", args -> {
            take(args[0], 1);
            Connection.flag(RECYCLED);
        });
        ConnectionAnswers.request("ItemLock", args -> {
            String[] item = item(args[0]);
            if (item != null) item[2] = String.valueOf(Integer.parseInt(item[2]) & ~2 | ((Number) args[1]).intValue() << 1);
            Connection.flag(ITEMS);
        });
        // Dress-up (DressupScreen): the saved presets 1 to 3 ([dressup presets]: preset | the unique
        // ids of its weapon, body, append and accessory, 0 none); an import or an export is answered
        // at once (the connect state 2), and an export keeps the presets that it sends.
        NativeCalls.serve("NativeConnection.getDressupConnectState", args -> World.number("dressup.state", 0));
        NativeCalls.serve("NativeConnection.setDressupConnectState", args -> {
            World.set("dressup.state", String.valueOf(args[0]));
            return null;
        });
        ConnectionAnswers.request("sendDressupImportData", args -> World.set("dressup.state", "2"));
        ConnectionAnswers.request("sendDressupExportData", args -> {
            for (int k = 0; args[0] != null && k < 12; k++) preset(k / 4 + 1)[1 + k % 4] = String.valueOf(((int[]) args[0])[k]);
            World.set("dressup.state", "2");
        });
        NativeCalls.serve("NativeConnection.getDressupImportPreset", args -> {
            int[] ids = new int[12];
            for (int k = 0; k < 12; k++) ids[k] = Integer.parseInt(preset(k / 4 + 1)[1 + k % 4]);
            return ids;
        });
    }

    // The [dressup presets] row of a preset, added empty if the world has none.
    private static String[] preset(int preset) {
        for (String[] row : World.rows("dressup presets")) if (row[0].equals(String.valueOf(preset))) return row;
        String[] row = {String.valueOf(preset), "0", "0", "0", "0"};
        World.rows("dressup presets").add(row);
        return row;
    }

    // The [items] row of a unique id (its second field).
    private static String[] item(Object uid) {
        for (String[] row : World.rows("items")) if (row[1].equals(String.valueOf(uid))) return row;
        return null;
    }

    static void take(Object uid, int count) {
        String[] item = item(uid);
        if (item != null) {
            int left = Integer.parseInt(item[3]) - count;
            List<String[]> rows = World.rows("items");
            if (left > 0) item[3] = String.valueOf(left);
            else rows.remove(item);
        }
        Connection.flag(ITEMS);
    }
}
