// Stand-in: the native client's answers for the relic glass (app/relic/RelicCrystaMenu) from the
// world's [relic glass], [relic crystas], [relic board], [relic db] and [relic open]: the glass's
// state and contents and the crystas' records, which the game's server answers at once
// (getRelicGlassComState stays 0), the unlock, which opens the cells asked for at their cost, a
// crysta set by hand, moved or stored, a relic opened, a crysta re-sealed, and the status that a
// held crysta gives (the player's). The start
// command's `quest N` is the native library's script giving the player the story quest N
// (GuildQuestMenu.assignQuest, which only the native library calls; its result listed) and its
// title of the world's [quests] (setMissionText); the main menu's relic button opens from quest
// stage 169 on.
package standin;

import app.ui2.GuildQuestMenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

final class RelicAnswers {
    private RelicAnswers() {}

    static void install() {
        NativeCalls.serve("NativeConnection.getRelicGlassInfo", args ->
            new Packet().i(World.number("relic glass.cursor", 0)).i(World.number("relic glass.points", 0)).bytes());
        NativeCalls.serve("NativeConnection.getDBRelicCrystalAll", args -> rows("relic db", "itttiii"));
        NativeCalls.serve("NativeConnection.getRelicCrystaItemList", args -> rows("relic crystas", "isss"));
        NativeCalls.serve("NativeConnection.getRelicCrystaPuzzleData", args -> rows("relic board", "issbbb"));
        // Each cell opened takes the relic points that the resource server's release table
        // (relic.zip's RelicCrystaReleasePoint.dat: cells open, cost of the next) names for it.
        NativeCalls.serve("NativeConnection.sendRelicGlassUnlock", args -> {
            Listing.request("NativeConnection.sendRelicGlassUnlock", args);
            for (int k = 0; k < (Integer) args[0]; k++) {
                int cursor = World.number("relic glass.cursor", 0);
                World.set("relic glass.points", String.valueOf(World.number("relic glass.points", 0) - cost(cursor + 1)));
                World.set("relic glass.cursor", String.valueOf(cursor + 1));
            }
            return null;
        });
        // A crysta set by hand (item id, shape type, colour, cell x, cell y, facing) stays on the
        // board; the menu takes each placed one out of the bag's list as it reads the board.
        NativeCalls.serve("NativeConnection.sendRelicCrystalSet", args -> {
            Listing.request("NativeConnection.sendRelicCrystalSet", args);
            String[] row = new String[6];
            for (int k = 0; k < 6; k++) row[k] = String.valueOf(args[k] instanceof Character ? (int) (Character) args[k] : args[k]);
            World.rows("relic board").add(row);
            return null;
        });
        // A crysta stored from the board (the same fields as a set) leaves [relic board]; the bag's
        // list, from which the menu took it while it was placed, has it again.
        NativeCalls.serve("NativeConnection.sendRelicCrystalUnset", args -> {
            Listing.request("NativeConnection.sendRelicCrystalUnset", args);
            World.rows("relic board").removeIf(row -> row[0].equals(String.valueOf(args[0]))
                && row[3].equals(String.valueOf((int) (Character) args[3])) && row[4].equals(String.valueOf((int) (Character) args[4])));
            return null;
        });
        // A crysta moved on the board (its fields, then the new cell and facing) keeps its row there.
        NativeCalls.serve("NativeConnection.sendRelicCrystalMove", args -> {
            Listing.request("NativeConnection.sendRelicCrystalMove", args);
            for (String[] row : World.rows("relic board")) {
                if (!row[0].equals(String.valueOf(args[0])) || !row[3].equals(String.valueOf((int) (Character) args[3]))
                    || !row[4].equals(String.valueOf((int) (Character) args[4]))) continue;
                for (int k = 3; k < 6; k++) row[k] = String.valueOf((int) (Character) args[k + 3]);
                break;
            }
            return null;
        });
        // A relic of the bag (bit 0 of its flags) that [relic open] names: its script names the
        // crysta it opens into (getRelic, as RelicOpenMenu reads it); its use (itemUse, see open)
        // puts that crysta in the bag, and the open's result (loadRelicResult) is that crysta.
        NativeCalls.serve("NativeConnection.getDBItemScriptData", args -> World.rows("relic open").stream()
            .filter(row -> row[0].equals(String.valueOf(args[0]))).map(row -> new Packet().str("getRelic " + row[1]).bytes()).findFirst().orElse(null));
        NativeCalls.serve("NativeConnection.getRelicOpenResultItem", args -> World.value("relic open.crysta", "").isEmpty() ? null
            : new Packet().i(World.number("relic open.crysta", 0)).s(World.number("relic open.shape", 0)).s(World.number("relic open.colour", 0)).s(1).bytes());
        // A crysta re-sealed into its relic (the relic's item id, shape type, colour): the crysta
        // leaves the bag, the relic joins it ([items]: the next unique id, flags 1; the item change
        // raised) and the relic points pay the seal (300, one percent more a point of the crysta's
        // power, the third [relic db] value, as RelicCrystaReseal counts it); the result
        // (getComResultRelicCrystaItem) is the relic: id, count, durability, gems.
        NativeCalls.serve("NativeConnection.sendRelicCrystalToItem", args -> {
            Listing.request("NativeConnection.sendRelicCrystalToItem", args);
            String id = String.valueOf(args[0]);
            crysta(id, String.valueOf(args[1]), String.valueOf(args[2]), -1);
            int power = World.rows("relic db").stream().filter(row -> row[0].equals(id)).mapToInt(row -> Integer.parseInt(row[6])).findFirst().orElse(0);
            World.set("relic glass.points", String.valueOf(World.number("relic glass.points", 0) - Math.max(300, 300 * (100 + Math.max(power, -99)) / 100)));
            int uid = World.rows("items").stream().mapToInt(row -> Integer.parseInt(row[1])).max().orElse(0) + 1;
            World.rows("items").add(new String[] {id, String.valueOf(uid), "1", "1", "0", "0", "0"});
            World.set("relic glass.sealed", id);
            Connection.flag(4);
            return null;
        });
        NativeCalls.serve("NativeConnection.getComResultRelicCrystaItem", args ->
            new Packet().i(World.number("relic glass.sealed", 0)).s(1).b(0).i(0).bytes());
        // The status that a held crysta would give (RelicManager.computeRelicStatus): the player's
        // status as its parser reads it (getUserStatus: hp, mp, then the eight bonus values that
        // the menu's rows compare); the calculation before it takes nothing.
        NativeCalls.serve("NativeConnection.calcTmpStatus", args -> null);
        NativeCalls.serve("NativeConnection.getUserTmpStatus", args -> java.util.stream.IntStream.range(0, 10)
            .map(k -> World.number("status." + (k == 0 ? "hp" : k == 1 ? "mp" : "bonus" + (k - 1)), 0)).toArray());
        PhoneRun.commands.put("quest", rest -> {
            String id = rest.trim();
            Listing.event("script", "story quest " + id + ": " + GuildQuestMenu.getInstance().assignQuest(0, Integer.parseInt(id)));
            GuildQuestMenu.getInstance().setMissionText(0, Integer.parseInt(id),
                World.rows("quests").stream().filter(row -> row[0].equals(id)).map(row -> row[1]).findFirst().orElse(""));
        });
    }

    /** A relic of the bag used (its unique id): the crysta that [relic open] names for it joins the bag; any other use opens nothing (no result). */
    static void open(Object uid) {
        World.set("relic open.crysta", "");
        for (String[] item : World.rows("items")) {
            if (!item[1].equals(String.valueOf(uid))) continue;
            for (String[] relic : World.rows("relic open")) {
                if (!relic[0].equals(item[0])) continue;
                World.set("relic open.crysta", relic[1]);
                World.set("relic open.shape", relic[2]);
                World.set("relic open.colour", relic[3]);
                crysta(relic[1], relic[2], relic[3], 1);
            }
        }
    }

    // COUNT more of a crysta (item id, shape type, colour) in the bag ([relic crystas]); none left, its row goes.
    private static void crysta(String id, String shape, String colour, int count) {
        List<String[]> rows = World.rows("relic crystas");
        for (String[] row : rows) {
            if (row[0].equals(id) && row[1].equals(shape) && row[2].equals(colour)) {
                row[3] = String.valueOf(Integer.parseInt(row[3]) + count);
                if (Integer.parseInt(row[3]) <= 0) rows.remove(row);
                return;
            }
        }
        if (count > 0) rows.add(new String[] {id, shape, colour, String.valueOf(count)});
    }

    private static int cost(int cells) {
        try {
            for (String line : Files.readAllLines(ResourceServer.ROOT.resolve("release_english/relic/RelicCrystaReleasePoint.dat"))) {
                String[] pair = line.split("//")[0].split(",");
                if (pair.length == 2 && Integer.parseInt(pair[0].trim()) == cells) return Integer.parseInt(pair[1].trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return 0;
    }

    private static byte[] rows(String section, String letters) {
        List<String[]> rows = World.rows(section);
        Packet p = new Packet().i(rows.size());
        for (String[] row : rows) p.row(letters, row, 0);
        return p.bytes();
    }
}
