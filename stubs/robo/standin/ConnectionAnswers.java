// Stand-in: the game's login, game and island servers as the native client (NativeConnection) sees
// them. It moves the login state as the scenes' requests arrive (see Connection), and answers the
// getters of the server list, the account's characters and the logged-in player (status,
// equipment, skills, items, shortcuts, chat, the start area) from the world file, in the layouts
// that NativeConnection's parsers read. Requests that change a later answer change the world.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

final class ConnectionAnswers {
    /** getUserStatus's fields in the order its parser reads them, with their kinds (see Packet.row). */
    private static final String[] STATUS = {"hp", "mp", "ex", "nx", "str", "dex", "agi", "mag", "vit", "luk",
        "statusPoint", "skillPoint", "held", "exp", "nexp", "base10", "bonus1", "bonus2", "bonus3", "bonus4",
        "bonus5", "bonus6", "bonus7", "bonus8", "jobClass", "jobInfo1", "jobInfo2", "jobInfo3"};
    private static final String STATUS_KINDS = "iiiisssssssssiisssssssssiiis";

    /** Set by "server maintenance": the game server answers a customer login with CONNECTION_SERVER_STOP. */
    private static boolean maintenance;

    private ConnectionAnswers() {}

    static void install() {
        // The connection: each request moves the login state one step (FileSizeTable.ConnectionState).
        NativeCalls.serve("NativeConnection.getLoginState", args -> Connection.state());
        request("startConnectServer", args -> Connection.open());
        request("serverList", args -> Connection.step(Connection.CONNECT, Connection.NO));
        request("serverEnviromentValue", args -> Connection.step(Connection.CONNECT, Connection.ENVIROMENT));
        // The server's environment (getEnviromentValue ID): the [environment] value of that id, 0 unset.
        NativeCalls.serve("NativeConnection.getEnviromentValue", args -> World.number("environment." + args[0], 0));
        request("customerLoginRequest", args -> authenticate());
        request("loginRequest", args -> authenticate());
        request("closeConnectServer", args -> Connection.close());
        request("characterSelectRequest", args -> {
            int from = Connection.state();
            if (from != Connection.AUTHENTICATE && from != Connection.LOGIN_NG) return;
            // A character that the account doesn't have is refused (CONNECTION_LOGIN_NG).
            if (character((Integer) args[0]) == null) {
                Connection.step(from, Connection.LOGIN_NG);
                return;
            }
            World.set("player.character", String.valueOf(args[0]));
            // The character is in its own group (its [group members] row; none: 0), pushed (16).
            World.set("group.id", World.rows("group members").stream().filter(row -> row[1].equals(String.valueOf(args[0]))).map(row -> row[0]).findFirst().orElse("0"));
            World.set("group.state16", "2");
            Connection.step(from, Connection.LOGIN);
        });
        PhoneRun.commands.put("server", rest -> {
            if (rest.equals("drop")) Connection.drop();
            else if (rest.equals("maintenance")) maintenance = true;
            else System.out.println("server: drop | maintenance");
        });

        // The server list: int count, then id, name, host, port, users, status for each server.
        NativeCalls.serve("NativeConnection.getServerList", args -> list("servers", "sttsss"));
        // The account's characters: int counter, int count, then the rows of [characters].
        NativeCalls.serve("NativeConnection.getAvatarCatalog", args -> {
            if (Connection.state() < Connection.AUTHENTICATE) return null;
            List<String[]> rows = World.rows("characters");
            Packet p = new Packet().i(1).i(rows.size());
            for (String[] row : rows) p.row("itiiiisssss", row, 0);
            return p.bytes();
        });

        // The logged-in player.
        NativeCalls.serve("NativeConnection.getAvatarUUID", args -> World.number("player.character", 0));
        NativeCalls.serve("NativeConnection.getUserJob", args -> fieldShort(9));
        NativeCalls.serve("NativeConnection.getUserStatus", args -> {
            // A field of the character's own [status ID] goes over [status]'s.
            String own = "status " + World.value("player.character", "0") + ".";
            Packet p = new Packet();
            for (int k = 0; k < STATUS.length; k++) p.row(STATUS_KINDS.substring(k, k + 1), new String[] {World.value(own + STATUS[k], World.value("status." + STATUS[k], "0"))}, 0);
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.getEquipList", args -> {
            List<String[]> rows = World.rows("equipment");
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) p.row("i", row, 1);
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.getSkillList", args -> {
            List<String[]> normal = new ArrayList<>(), cash = new ArrayList<>();
            for (String[] row : World.rows("skills")) (row[2].equals("1") ? cash : normal).add(row);
            Packet p = new Packet().i(normal.size());
            for (String[] row : normal) p.row("sb", row, 0);
            p.i(cash.size());
            for (String[] row : cash) p.row("sb", row, 0);
            return p.bytes();
        });
        // A skill's record: int id, name, 11 ints, text (see NativeConnection.loadSkill).
        NativeCalls.serve("NativeConnection.getDBSkill", args -> {
            for (String[] row : World.rows("skills")) {
                if (Integer.parseInt(row[0]) != (Integer) args[0]) continue;
                Packet p = new Packet().i(Integer.parseInt(row[0])).str(row[3]);
                for (String n : row[4].split("\\s+")) p.i(Long.parseLong(n));
                return p.str(row[5]).bytes();
            }
            return null;
        });
        // Lists that the client reads without a null check: empty (int count 0).
        for (String list : new String[] {"getExtraStatusData"}) {
            NativeCalls.serve("NativeConnection." + list, args -> new Packet().i(0).bytes());
        }
        // The inventory: int count, then item id, unique id, flags, amount, 2 ints, 2 shorts, a byte,
        // slot; then the storage's (int count 0).
        NativeCalls.serve("NativeConnection.getItemList", args -> {
            List<String[]> rows = World.rows("items");
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) p.row("iibsii", row, 0).s(0).s(0).b(0).row("s", row, 6);
            return p.i(0).bytes();
        });
        // The shortcut bar (version 2): int size, byte 2, 20 slots (byte type, int id, short count),
        // then the stage and sub-mode bytes.
        NativeCalls.serve("NativeConnection.clientDataBinChecknet", args -> 1);
        NativeCalls.serve("NativeConnection.getclientDataBin", args -> {
            if ((Integer) args[0] != 100) return null;
            String[][] slots = new String[20][];
            for (String[] row : World.rows("shortcuts")) slots[Integer.parseInt(row[0])] = row;
            Packet p = new Packet().i(143).b(2);
            for (String[] slot : slots) p.row("bis", slot == null ? new String[0] : slot, 1);
            return p.b(0).b(0).bytes();
        });
        NativeCalls.serve("NativeConnection.getFortuneState", args -> -1);

        // Pushes: the types of data waiting (int count, int types), then the start area.
        NativeCalls.serve("NativeConnection.GetRecievedDataFromServerListFromNative", args -> Connection.takePushes());
        NativeCalls.serve("NativeConnection.getForceChangeAreaData", args -> new Packet()
            .i(World.number("player.area", 0)).i(World.number("player.x", 0)).i(World.number("player.z", 0)).bytes());
        // Where the player stands: the area that a login or warp enters, and the position there.
        NativeCalls.serve("NativeConnection.getWarpArea", args -> new int[] {World.number("player.area", 0)});
        NativeCalls.serve("NativeConnection.getWarpPosition", args -> new Packet()
            .i(World.number("player.x", 0)).i(0).i(World.number("player.z", 0)).bytes());
        // The server's warp table here is plain: an area warps to itself.
        NativeCalls.serve("NativeConnection.resolveWarpArea", args -> args[0]);
        request("areaChange", args -> World.set("player.area", String.valueOf(args[0])));
        // The client's own data obfuscation; the stand-ins' data is plain, so it is the XOR with 0.
        NativeCalls.serve("NativeConnection.XORConversion", args -> args[0]);
        NativeCalls.serve("NativeConnection.refreshChangeFlag", args -> {
            Connection.refreshFlags();
            return null;
        });
        NativeCalls.serve("NativeConnection.getChangeFlag", args -> Connection.flags());
        // Sent every 500 ms on the field: listed when the position changes.
        NativeCalls.serve("NativeConnection.playerMove", args -> {
            String x = String.valueOf(Math.round((Float) args[0])), z = String.valueOf(Math.round((Float) args[1]));
            if (x.equals(World.value("player.x", "0")) && z.equals(World.value("player.z", "0"))) return null;
            Listing.request("NativeConnection.playerMove", args);
            World.set("player.x", x);
            World.set("player.z", z);
            return null;
        });

        // Chat: the lines waiting (int count, then name, text, int channel, int id); a line said
        // comes back in the next poll on the channel it was sent to.
        NativeCalls.serve("NativeConnection.getChatInfo", args -> {
            List<String[]> rows = World.rows("chat");
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) p.row("ttii", row, 0);
            rows.clear();
            return p.bytes();
        });
        say("chatSay", 1);
        say("chatShout", 2);
        say("chatTell", 3);
        say("chatParty", 4);
        say("chatGuild", 5);
        say("chatTrade", 12);
        say("chatGroup", 18);

        // Polled every frame: nothing to list; the player's sync (syncPlayerState, as the game
        // enters and each frame on the field) brings the money held.
        NativeCalls.serve("NativeConnection.syncPlayerState", args -> {
            purse(0);
            return null;
        });
        for (String poll : new String[] {"receive", "flushSend", "sendKeepAlive", "updateArea",
            "processQueue", "AdvanceTime", "updateTimers", "pollTrade", "pollMail", "requestVicinageUpdate"}) {
            NativeCalls.serve("NativeConnection." + poll, args -> null);
        }
        setting("SetClientScriptState");
    }

    /** A setter sent every frame: listed when its value changes. */
    static void setting(String name) {
        String[] last = {null};
        NativeCalls.serve("NativeConnection." + name, args -> {
            String now = Arrays.deepToString(args);
            if (!now.equals(last[0])) Listing.request("NativeConnection." + name, args);
            last[0] = now;
            return null;
        });
    }

    /** Serves a request: lists it, then does what it changes. */
    static void request(String name, Consumer<Object[]> change) {
        NativeCalls.serve("NativeConnection." + name, args -> {
            Listing.request("NativeConnection." + name, args);
            change.accept(args);
            return null;
        });
    }

    private static void authenticate() {
        int to = maintenance ? Connection.SERVER_STOP : Connection.AUTHENTICATE;
        if (!Connection.step(Connection.CONNECT, to)) Connection.step(Connection.ENVIROMENT, to);
    }

    private static void say(String name, int channel) {
        request(name, args -> World.rows("chat").add(new String[] {
            field(1), (String) args[0], String.valueOf(channel), String.valueOf(World.number("player.character", 0))}));
    }

    /**
     * The player's money held ([purse] held), CHANGE more (a trade, a purchase): the native client
     * writes it into the field that the client's screens read (PlayerActor.money, also getDelay),
     * which no Java parser fills.
     */
    static void purse(long change) {
        long held = Long.parseLong(World.value("purse.held", "0")) + change;
        World.set("purse.held", Long.toString(held));
        app.player.PlayerActor.getInstance2().money = (int) held;
    }

    /** The [characters] row of a character id, or null. */
    static String[] character(int id) {
        for (String[] row : World.rows("characters")) {
            if (Integer.parseInt(row[0]) == id) return row;
        }
        return null;
    }

    /** A field of the logged-in character's row; "0" (or "") before one is chosen. */
    private static String field(int index) {
        String[] row = character(World.number("player.character", 0));
        return row == null ? (index == 1 ? "" : "0") : row[index];
    }

    private static short fieldShort(int index) {
        return Short.parseShort(field(index));
    }

    /** A section's rows as int count, then each row's fields of the given kinds. */
    static byte[] list(String section, String kinds) {
        List<String[]> rows = World.rows(section);
        Packet p = new Packet().i(rows.size());
        for (String[] row : rows) p.row(kinds, row, 0);
        return p.bytes();
    }
}
