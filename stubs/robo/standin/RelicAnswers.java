// Stand-in: the native client's answers for the relic glass (app/relic/RelicCrystaMenu) from the
// world's [relic glass], [relic crystas], [relic board] and [relic db]: the glass's state and
// contents and the crystas' records, which the game's server answers at once
// (getRelicGlassComState stays 0), the unlock, which opens the cells asked for at their cost, a
// crysta set by hand, and the status that a held crysta gives (the player's). The start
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
