// Stand-in: the game server's answers for play on the field, from stubs/world.txt: the monsters
// near the start and their records, the players around (the logged-in character left out) and
// their figures, the friend and party lists, pushed on each entry into the game (enter), death and
// revival, and the server's events in the area. Installed from Answers.install(). The launcher's
// "die" drops the player's HP to 0 and "event ID" starts a server event in the player's area.
package standin;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.ArrayList;
import java.util.List;

final class FieldAnswers {
    // Change flags (GameScene's poll): status, monsters, friends, party, blacklist, a server event.
    static final long STATUS = 1, MONSTERS = 32, FRIENDS = 128, PARTY = 256, BLACKLIST = 131072, EVENT = 0x200000000L;

    static final int GUILD_MEMBERS = 37;
    private static final List<Integer> MESSAGES = new ArrayList<>();

    private FieldAnswers() {}

    static void install() {
        // The pad at the bottom left of this phone's screen, clear of the shortcut bar; its camera
        // area falls in the right half, where a camera drag stays.
        NativeUImanager.setPosition("/ui/keypad.dat", 60, 270);
        // The friend list's touch area over its rows (FriendListScreen: a whisper's target) is
        // named before its buttons, as the list draws it, so that they keep their cells.
        ShadowNativeUImanager.rect("/ui/target_command.dat", "scroll_hit");
        // The start area's ground (HeightField, BitmapGrid): the height map's size, then one cell
        // value everywhere (a larger value is lower ground; 0 would be a wall the camera stops at).
        NativeCalls.serve("NativeGraphics.BitmapLoadZip", args -> {
            int size = Integer.parseInt(World.value("ground.size", "0"));
            return new Packet().i(size).i(size).bytes();
        });
        NativeCalls.serve("NativeGraphics.getPix", args -> Integer.parseInt(World.value("ground.cell", "0")));
        // The area's monsters, on entering (applyMonsterData): int count, (entity, actor, owner)
        // each, the actor the entity itself and the owner the one it turned on (0 none); then no
        // effects, moves, abnormal states or removals.
        NativeCalls.serve("NativeConnection.getMonsterData", args -> {
            List<String[]> rows = World.rows("monsters");
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) p.row("i", row, 0).row("i", row, 0).i(World.number("monsters.owner" + row[0], 0));
            return p.i(0).i(0).i(0).i(0).bytes();
        });
        // The monster that the player attacks turns on the player: its owner is the player's
        // party (its leader, status bit 1, as the client names a party) or the player alone; the
        // field reads the monsters again.
        ConnectionAnswers.request("monsterToAttack", args -> {
            String me = World.value("player.character", "0"), owner = me;
            List<String[]> party = World.rows("party");
            if (party.stream().anyMatch(row -> row[0].equals(me))) {
                for (String[] row : party) {
                    if ((Integer.parseInt(row[4]) & 1) != 0) {
                        owner = row[0];
                        break;
                    }
                }
            }
            World.set("monsters.owner" + args[0], owner);
            Connection.flag(MONSTERS);
        });
        // One monster (loadMonsterInternal): kind, x, z (1/256), short scale, x, z, then the point
        // it walks to (1/256), here where it stands.
        NativeCalls.serve("NativeConnection.getMonster", args -> {
            String[] row = find("monsters", (Integer) args[0]);
            if (row == null) return null;
            int x = Integer.parseInt(row[2]), z = Integer.parseInt(row[3]);
            return new Packet().row("i", row, 1).i(x * 256).i(z * 256).s(1).i(x).i(z).i(x * 256).i(z * 256).bytes();
        });
        // A kind's record (readItemRecord): 2 ints, name, model, element, 2 ints, attack, 6 ints,
        // max HP, size, 3 ints, text.
        NativeCalls.serve("NativeConnection.getDBMonster", args -> {
            String[] row = find("monster kinds", (Integer) args[1] * 100 + (Integer) args[0]);
            if (row == null) return null;
            return new Packet().i(0).i(0).row("tii", row, 1).i(0).i(0).row("i", row, 4).i(0).i(0).i(0).i(0)
                .row("i", row, 6).i(0).row("i", row, 5).row("i", row, 7).i(0).i(0).i(0).str("").bytes();
        });
        // The players around (applyVicinagePosition): id, short tab, int look, short kind, x, z
        // (1/256), byte HP (of 255), byte, int abnormal state, short motion, short motion.
        NativeCalls.serve("NativeConnection.getVicinagePosition", args -> {
            List<String[]> rows = around();
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) {
                p.row("is", row, 0).i(0).s(0).i(Long.parseLong(row[2]) * 256).i(Long.parseLong(row[3]) * 256)
                    .row("b", row, 4).b(0).i(0).s(0).s(0);
            }
            return p.bytes();
        });
        // Their figures (loadPlayerFigures): id, name, 4 ints of looks, 3 shorts (directions,
        // attribute), short level, int npc type and its flag, short, 3 ints (pvp).
        NativeCalls.serve("NativeConnection.getPlayerFigure", args -> {
            List<String[]> rows = around();
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) {
                p.row("i", row, 0).row("t", row, 5).i(0).i(0).i(0).i(0).s(0).s(0).s(0).row("s", row, 6)
                    .i(0).i(0).s(0).i(0).i(0).i(0);
            }
            return p.bytes();
        });
        // The friend, party and guild lists (loadFriendList, refreshParty, refreshGuildMembers):
        // int count, then id, name, short level, short job, byte state, int area.
        // Asked again after each position update of a player around: nothing to list.
        NativeCalls.serve("NativeConnection.setFigureStateReset", args -> null);
        // The friend list and the party are MenuAnswers'; the guild's members (SocialAnswers: those
        // of the player's guild) are in their layout.
        NativeCalls.serve("NativeConnection.getGuildMemberListRevise", args -> SocialAnswers.members());
        // The server's messages (processServerMessages): int type and its fields each, then 0.
        // On entering, message 37 says the guild's member list is to be read.
        NativeCalls.serve("NativeConnection.getServerMessage", args -> {
            Packet p = new Packet();
            synchronized (MESSAGES) {
                for (Integer type : MESSAGES) p.i(type);
                MESSAGES.clear();
            }
            return p.i(0).bytes();
        });
        NativeCalls.serve("NativeConnection.getChangeFlagNotFlagReset", args -> Connection.flags());

        // Revival: the player comes back with the HP the world gives.
        ConnectionAnswers.request("respawn", args -> {
            World.set("status.hp", World.value("revival.hp", "1"));
            Connection.flag(STATUS);
        });
        PhoneRun.commands.put("die", rest -> {
            Listing.event("server", "the player's HP drops to 0");
            World.set("status.hp", "0");
            Connection.flag(STATUS);
        });

        // Server events (loadServerEventRequests): int count, then area and event id each.
        NativeCalls.serve("NativeConnection.getServerEventRequest", args -> {
            List<String[]> rows = World.rows("server events");
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) p.row("ii", row, 0);
            rows.clear();
            return p.bytes();
        });
        PhoneRun.commands.put("event", rest -> {
            Listing.event("server", "event " + rest + " starts in area " + World.value("player.area", "0"));
            World.rows("server events").add(new String[] {World.value("player.area", "0"), rest});
            Connection.flag(EVENT);
        });
    }

    /** On each entry into the game (Connection's login), the server sends these lists. */
    static void enter() {
        synchronized (MESSAGES) {
            MESSAGES.add(GUILD_MEMBERS);
        }
        // The field pets' list (SideAnswers: native state slot 0 answered).
        World.set("pet.state0", "2");
        // The blacklist check reads the flags again.
        Connection.flag(MONSTERS | FRIENDS | PARTY | BLACKLIST);
    }

    /** The server's message that the guild's member list changed: the field reads it again. */
    static void guildChanged() {
        synchronized (MESSAGES) {
            MESSAGES.add(GUILD_MEMBERS);
        }
    }

    /** [players around] without the logged-in character. */
    private static List<String[]> around() {
        List<String[]> rows = new ArrayList<>(World.rows("players around"));
        rows.removeIf(row -> Integer.parseInt(row[0]) == World.number("player.character", 0));
        return rows;
    }

    private static String[] find(String section, int id) {
        for (String[] row : World.rows(section)) {
            if (Integer.parseInt(row[0]) == id) return row;
        }
        return null;
    }

}
