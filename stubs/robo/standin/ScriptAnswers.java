// Stand-in: the native library's script steps that open ItemScreen's views and SceneController's
// sub-scenes (which no Java code calls), as launcher commands, each run as a server event, and the
// native client's answers that those screens read, from the world's [npc shop], [guild shop],
// [guilds], [field titles], [guild home], [labyrinth], [daily raid], [relic synthesis] and [mini
// game]. `view V` opens the script's view V (ScriptManager's state: prepareArea(2, V); 100 news,
// 120 stall, 140 guild shop, below 100 a shop of that type, whose goods the step hands on first);
// `guildcreate` opens the guild's creation (ItemScreen.handleDialog); `scene MODE [EXTRA]` opens a
// sub-scene (SceneController.switchMode), which the script then waits on each frame: it passes the
// touches on (ScriptManager.updateEntities) and, once the sub-scene's status is an answer (not -2,
// nor the number selector's -1), lists it and closes the sub-scene; `data TEXT` hands the result
// screen its text (SceneController.onData).
package standin;

import app.renbetra.SceneController;
import app.renbetra.ScriptManager;
import app.ui2.ShopScreen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ScriptAnswers {
    private static int mode = -1;

    private ScriptAnswers() {}

    static void install() {
        mode = -1;
        PhoneRun.commands.put("view", rest -> {
            int view = Integer.parseInt(rest.trim());
            step("view " + view);
            if (view < 100) {
                ShopScreen shop = (ShopScreen) field(ScriptManager.getInstance().getState(), "shopScreen");
                List<String[]> goods = World.rows("npc shop");
                shop.initPageLists(1);
                for (String[] row : goods) shop.addItemToList(Integer.parseInt(row[0]), Integer.parseInt(row[1]), 0);
                shop.setTitle(World.value("npc shop.title", ""));
            }
            ScriptManager.getInstance().getState().prepareArea(2, view, World.number("player.area", 0));
        });
        PhoneRun.commands.put("guildcreate", rest -> {
            step("guild create");
            ScriptManager.getInstance().getState().handleDialog();
        });
        PhoneRun.commands.put("scene", rest -> {
            String[] words = rest.trim().split(" ");
            mode = Integer.parseInt(words[0]);
            step("scene " + rest.trim());
            // the labyrinth opens the floor groups that the player reached (the script's counter)
            if (mode == 2) set(ScriptManager.getInstance().getState(), "counterL5", World.number("labyrinth.reached", 0));
            SceneController.getInstance().clearCurrentScene();
            SceneController.getInstance().switchMode(mode, words.length > 1 ? Integer.parseInt(words[1]) : 0);
        });
        PhoneRun.commands.put("data", rest -> SceneController.getInstance().onData(rest.trim().getBytes(StandardCharsets.UTF_8)));
        // Each frame (the native library's time step, served here after ConnectionAnswers' poll) the
        // script waits on the sub-scene it opened.
        NativeCalls.serve("NativeConnection.AdvanceTime", args -> {
            if (mode < 0) return null;
            ScriptManager.getInstance().updateEntities();
            int status = SceneController.getInstance().getStatus();
            if (status == -2 || status == -1 && mode == 3) return null;
            // a floor picked in the labyrinth: the script warps to it (seal, x, y, turn x, z); a
            // warp picked in the warp list (modes 0 and 1): its warp id, x, y
            String floor = mode <= 2 && status >= 0 ? " " + SceneController.getInstance().getItems(mode, status) : "";
            Listing.event("script", "scene " + mode + " answers " + status + floor);
            SceneController.getInstance().clearCurrentScene();
            mode = -1;
            return null;
        });

        // The NPC shop (ShopScreen): a sale takes the items sold from the bag and pays their sum
        // into the money held, a purchase puts the goods in and pays for them; each answers at once
        // (getShopState 2), done (getShopResult 0).
        ConnectionAnswers.request("shopInit", args -> World.set("npc shop.state", "0"));
        ConnectionAnswers.request("addSellItem", args -> ItemAnswers.take(args[0], (Integer) args[1]));
        ConnectionAnswers.request("addBuyItem", args -> give((Integer) args[0], (Integer) args[1]));
        ConnectionAnswers.request("setSellMoney", args -> World.set("npc shop.sum", String.valueOf(args[0])));
        ConnectionAnswers.request("setBuyMoney", args -> World.set("npc shop.sum", String.valueOf(-(Integer) args[0])));
        for (String deal : new String[] {"shopSell", "shopBuy"}) {
            ConnectionAnswers.request(deal, args -> {
                ConnectionAnswers.purse(World.number("npc shop.sum", 0));
                World.set("npc shop.state", "2");
            });
        }
        NativeCalls.serve("NativeConnection.getShopState", args -> World.number("npc shop.state", 0));
        NativeCalls.serve("NativeConnection.getShopResult", args -> 0);

        // The guild shop (GuildShopView): its goods and the player's guild points; a purchase
        // (item id, count pairs) spends the points and puts the goods in the bag, answered at once
        // (getGuildHomeConState 1).
        NativeCalls.serve("NativeConnection.getGuildShopData", args -> ConnectionAnswers.list("guild shop", "ii"));
        NativeCalls.serve("NativeConnection.getPrivateGuildPoint", args -> World.number("guild shop.points", 0));
        NativeCalls.serve("NativeConnection.getGuildHomeConState", args -> World.number("guild shop.state", 0));
        ConnectionAnswers.request("sendBuyGuildShop", args -> {
            int[] pairs = (int[]) args[0];
            for (int k = 0; k + 1 < pairs.length; k += 2) {
                for (String[] row : World.rows("guild shop")) {
                    if (Integer.parseInt(row[0]) != pairs[k]) continue;
                    World.set("guild shop.points", String.valueOf(World.number("guild shop.points", 0) - Integer.parseInt(row[1]) * pairs[k + 1]));
                    give(pairs[k], pairs[k + 1]);
                }
            }
            World.set("guild shop.state", "1");
        });

        // The guild's creation (GuildCreateDialog): a name that [guilds] holds is taken (5), any
        // other makes the guild (0), which the guild search then finds.
        ConnectionAnswers.request("guildCreate", args -> {
            List<String[]> guilds = World.rows("guilds");
            boolean taken = guilds.stream().anyMatch(row -> row[1].equals(args[0]));
            if (!taken) guilds.add(new String[] {String.valueOf(401 + guilds.size()), (String) args[0], "0", "0", "1", "", "1"});
            World.set("guild create.state", taken ? "5" : "0");
        });
        NativeCalls.serve("NativeConnection.getGuildCreateState", args -> (char) World.number("guild create.state", 0));

        // The field's names (MapManager.getFieldName, the jukebox's rows): [field titles].
        NativeCalls.serve("NativeConnection.GetDBAreaName", args -> World.rows("field titles").stream()
            .filter(row -> row[0].equals(String.valueOf(args[0]))).map(row -> new Packet().str(row[1]).bytes()).findFirst().orElse(null));
        // The guild home where the player stands (its world, channel and line), which the jukebox
        // opens on.
        NativeCalls.serve("NativeConnection.getGuildHomeData", args -> World.rows("guild home").isEmpty() ? null
            : new Packet().row("iii", World.rows("guild home").get(0), 0).bytes());
        ConnectionAnswers.request("sendEditGuildHomeArea", args -> { });

        // The daily raid (RaidInfoScreen): each time slot's participants and chance, the elected
        // players, and the slot now; the information is answered at once.
        ConnectionAnswers.request("DailyRaidOpenUI", args -> { });
        ConnectionAnswers.request("DailyRaidChangeSetting", args -> { });
        NativeCalls.serve("NativeConnection.DailyRaidGetNewInformation", args -> World.number("daily raid.news", 0));
        NativeCalls.serve("NativeConnection.DailyRaidGetUIInformation", args -> {
            Packet p = new Packet().i(World.rows("daily raid").size());
            for (String[] row : World.rows("daily raid")) p.row("ii", row, 0);
            p.i(World.rows("daily raid elected").size());
            for (String[] row : World.rows("daily raid elected")) p.row("ttisb", row, 0);
            return p.i(World.number("daily raid.rotate", 0)).bytes();
        });

        // Relic synthesis (app/renbetra/RelicCrystaMenu): the common, named and faded-memory
        // recipes ([relic synthesis], [relic synthesis named], [relic synthesis faded]); a
        // synthesis takes the fragments and materials (or the memories) from the bag and gives
        // the crysta asked for, answered at once (state 2; result 0 and the item, or 2 when the
        // bag lacks them).
        NativeCalls.serve("NativeConnection.getDBCommonRelicCrystaItemAll", args -> {
            Packet p = new Packet().i(World.rows("relic synthesis").size());
            for (String[] row : World.rows("relic synthesis")) {
                String[] crystas = row[3].split(" ");
                p.row("iii", row, 0).i(crystas.length);
                for (String crysta : crystas) p.i(Integer.parseInt(crysta));
            }
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.getDBNamedRelicCrystaItemAll", args -> ConnectionAnswers.list("relic synthesis named", "iiii"));
        NativeCalls.serve("NativeConnection.getDBFadedMemoryItemAll", args -> ConnectionAnswers.list("relic synthesis faded", "ii"));
        ConnectionAnswers.request("sendCommonRelicCrysta", args -> {
            for (String[] row : World.rows("relic synthesis")) {
                if (!row[0].equals(String.valueOf(args[0]))) continue;
                // a normal synthesis (kind 0) takes ten fragments and a material, a chosen one three
                int kind = (Integer) args[4];
                synthesize(row[1], kind == 1 ? 20 : 10, row[2], kind == 1 ? 3 : 1, (Integer) args[3]);
            }
        });
        // A named synthesis (recipe id, fragment, material, crysta) takes thirty fragments and ten
        // materials; a faded memory's (memory, crysta) forty of the memory.
        ConnectionAnswers.request("sendNamedRelicCrysta", args -> {
            for (String[] row : World.rows("relic synthesis named")) {
                if (row[0].equals(String.valueOf(args[0]))) synthesize(row[1], 30, row[2], 10, (Integer) args[3]);
            }
        });
        ConnectionAnswers.request("sendFadedMemory", args -> synthesize(String.valueOf(args[0]), 40, String.valueOf(args[0]), 0, (Integer) args[1]));
        NativeCalls.serve("NativeConnection.getCommonAndNamedRelicCrystaConnectState", args -> World.number("relic synthesis.state", 0));
        NativeCalls.serve("NativeConnection.setCommonAndNamedRelicCrystaConnectState", args -> {
            World.set("relic synthesis.state", String.valueOf(args[0]));
            return null;
        });
        NativeCalls.serve("NativeConnection.getCommonAndNamedRelicCrystaResult", args -> World.number("relic synthesis.result", 0));
        // The item made, as readItem reads it: id, count, attribute, durability, two gems, forge
        // level, start time, remake, augments.
        NativeCalls.serve("NativeConnection.getCommonAndNamedRelicCrystaResultItem", args ->
            new Packet().i(World.number("relic synthesis.item", 0)).i(1).b(0).s(0).i(0).i(0).s(0).s(0).b(0).b(0).bytes());

        // The guild home's mini game (GuildHomeMiniGame), its room as the game server plays it:
        // joining a room ([mini game ROOM], or [mini game]: character id | joined, the first the
        // leader) puts the player in it and brings its members; the room stays connected (state 2).
        // Each change comes as a flag that the screen polls, one a frame, with what it brings.
        miniRoom = "mini game";
        miniMe = 0;
        miniPushes.clear();
        miniChoices.clear();
        ConnectionAnswers.request("joinguildHomeMiniGame", args -> {
            miniRoom = World.rows("mini game " + args[1]).isEmpty() ? "mini game" : "mini game " + args[1];
            miniMe = (Integer) args[0];
            if (miniMember(miniMe) == null) World.rows(miniRoom).add(new String[] {String.valueOf(miniMe), "0"});
            miniPush(1, () -> { });
        });
        ConnectionAnswers.request("quitguildHomeMiniGame", args -> { });
        NativeCalls.serve("NativeConnection.sendGuildHomeMiniGameSurvive", args -> null);
        NativeCalls.serve("NativeConnection.getGuildHomeMiniGameState", args -> 2);
        NativeCalls.serve("NativeConnection.guildHomeMiniGameGetChangeFlag", args -> {
            Object[] push = miniPushes.poll();
            if (push == null) return 0;
            ((Runnable) push[1]).run();
            return push[0];
        });
        NativeCalls.serve("NativeConnection.getguildHomeMiniGameParticipant", args -> ConnectionAnswers.list(miniRoom, "is"));
        NativeCalls.serve("NativeConnection.GetGuildHomeMiniGameLeader", args -> Integer.parseInt(World.rows(miniRoom).get(0)[0]));
        // The lead handed over (sendNextGuildHomeMiniGameRoomLeader): the member named leads from
        // then on (its row first), and the room hears of the transfer (0x100, its state 3).
        ConnectionAnswers.request("sendNextGuildHomeMiniGameRoomLeader", args -> {
            String[] next = miniMember((Integer) args[0]);
            World.rows(miniRoom).remove(next);
            World.rows(miniRoom).add(0, next);
            miniPush(0x100, () -> { });
        });
        NativeCalls.serve("NativeConnection.GetChangeGuildHomeMiniGameLeaderState", args -> 3);
        // A ready (joined) refreshes the members (2); where the leader is another, it starts as soon
        // as two members are ready, as the leader's own start and yes below.
        ConnectionAnswers.request("changeGuildHomeMiniGameReady", args -> {
            miniMember(miniMe)[1] = (Boolean) args[0] ? "1" : "0";
            miniPush(2, () -> { });
            if (Integer.parseInt(World.rows(miniRoom).get(0)[0]) != miniMe && miniJoined().size() >= 2) {
                miniStart(0);
                miniBegin();
                miniPush(0x400, () -> { });
            }
        });
        // The leader's start (0 asked, 1 yes, 2 refused, 4 after the result) comes back to the
        // room as its start state (0x10); the yes begins the game: each joined member holds two
        // runa, the parent is the first of them (the leader), the parents' order theirs, which
        // the leader asks for in the countdown (0x400).
        ConnectionAnswers.request("NoticeGuildHomeMiniGameLeaderReady", args -> {
            if ((Integer) args[0] == 1) miniBegin();
            else miniStart((Integer) args[0]);
        });
        ConnectionAnswers.request("RequestGuildHomeMiniGameParentList", args -> miniPush(0x400, () -> { }));
        NativeCalls.serve("NativeConnection.GetGameStartState", args -> miniStartState);
        NativeCalls.serve("NativeConnection.getguildHomeMiniGameRoomParent", args -> miniParent);
        NativeCalls.serve("NativeConnection.GetGuildHomeMiniGameParentList", args -> {
            Packet p = new Packet().i(miniParents.size());
            for (int id : miniParents) p.i(id);
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.CheckEmergencyParentList", args -> false);
        // The player's choice (runa raised, the number that the parent calls, which runa: 1 left,
        // 2 right, 3 both), from a member in play, is taken with the other members' in play, from
        // [mini game ROOM choices] (character id | which runa | the number called as the parent;
        // each row once, in turn); they come back to the room (0x200, who chose which) and the
        // round is judged (4): good when the runa raised in all are the number called, which
        // takes one of the parent's runa; a parent with none left takes the next rank; the next
        // parent is the next in the order that holds runa; the round's count goes on.
        ConnectionAnswers.request("sendguildHomeMiniGameChoiceRuna", args -> {
            if (miniRuna.getOrDefault(miniMe, 0) == 0) return;
            miniChoices.put(miniMe, new int[] {(Integer) args[0], (Integer) args[1], (Integer) args[2]});
            for (int id : miniRuna.keySet()) {
                if (id == miniMe || miniRuna.get(id) == 0) continue;
                String[] row = World.rows(miniRoom + " choices").stream().filter(r -> r[0].equals(String.valueOf(id))).findFirst()
                    .orElse(new String[] {String.valueOf(id), "0", "0"});
                World.rows(miniRoom + " choices").remove(row);
                // the left runa is raised only while two are held, the right one while one is
                int which = Integer.parseInt(row[1]) & (miniRuna.get(id) == 2 ? 3 : 2);
                miniChoices.put(id, new int[] {Integer.bitCount(which), id == miniParent ? Integer.parseInt(row[2]) : -1, which});
            }
            int raised = miniChoices.values().stream().mapToInt(c -> c[0]).sum(), called = miniChoices.get(miniParent)[1];
            boolean good = raised == called;
            int rank = 1 + (int) miniRank.values().stream().filter(r -> r != 0).count();
            if (good) miniRuna.put(miniParent, miniRuna.get(miniParent) - 1);
            if (miniRuna.get(miniParent) == 0) miniRank.put(miniParent, rank);
            int next = miniParent;
            for (int k = 1; k <= miniParents.size(); k++) {
                next = miniParents.get((miniParents.indexOf(miniParent) + k) % miniParents.size());
                if (miniRuna.get(next) > 0) break;
            }
            Packet runa = new Packet().i(miniChoices.size());
            for (Map.Entry<Integer, int[]> c : miniChoices.entrySet()) runa.i(c.getKey()).i(c.getValue()[2]);
            int nextParent = next, round = ++miniRound;
            miniChoices.clear();
            miniPush(0x200 | 4, () -> {
                miniRunaData = runa.bytes();
                miniJudge = new int[] {raised, called, good ? 1 : 0, nextParent, rank, round};
            });
            miniParent = next;
        });
        NativeCalls.serve("NativeConnection.GetGuildHomeMiniGameRunaData", args -> miniRunaData);
        NativeCalls.serve("NativeConnection.getguildHomeMiniGamePlayerChoiceRuna", args -> (short) miniJudge[0]);
        NativeCalls.serve("NativeConnection.getguildHomeMiniGamePlayerParentChoiceRuna", args -> miniJudge[1]);
        NativeCalls.serve("NativeConnection.getguildHomeMiniGameJudge", args -> miniJudge[2] == 1);
        NativeCalls.serve("NativeConnection.getguildHomeMiniGameRoomNextParent", args -> miniJudge[3]);
        NativeCalls.serve("NativeConnection.getguildHomeMiniGameRank", args -> miniJudge[4]);
        NativeCalls.serve("NativeConnection.GetGuildHomeMiniGameGlanceCount", args -> miniJudge[5]);
    }

    // The mini game's room: its section, the player, the flags waiting ({flag, what it brings}),
    // the start state, each member's runa held and rank, the parents' order, the parent, the
    // round, this round's choices ({runa raised, number called, which runa}) and the last judge
    // ({raised, called, good, next parent, rank, round}) with who chose which.
    private static String miniRoom;
    private static int miniMe, miniStartState, miniParent, miniRound;
    private static final java.util.ArrayDeque<Object[]> miniPushes = new java.util.ArrayDeque<>();
    private static final Map<Integer, Integer> miniRuna = new LinkedHashMap<>(), miniRank = new LinkedHashMap<>();
    private static final List<Integer> miniParents = new ArrayList<>();
    private static final Map<Integer, int[]> miniChoices = new LinkedHashMap<>();
    private static int[] miniJudge = new int[6];
    private static byte[] miniRunaData = new Packet().i(0).bytes();

    private static void miniPush(int flag, Runnable brings) {
        miniPushes.add(new Object[] {flag, brings});
    }

    private static void miniStart(int state) {
        miniPush(0x10, () -> miniStartState = state);
    }

    private static void miniBegin() {
        miniRuna.clear();
        miniRank.clear();
        miniChoices.clear();
        miniParents.clear();
        for (int id : miniJoined()) {
            miniRuna.put(id, 2);
            miniRank.put(id, 0);
            miniParents.add(id);
        }
        miniParent = miniParents.get(0);
        miniRound = 1;
        miniStart(1);
    }

    private static String[] miniMember(int id) {
        return World.rows(miniRoom).stream().filter(row -> row[0].equals(String.valueOf(id))).findFirst().orElse(null);
    }

    private static List<Integer> miniJoined() {
        List<Integer> joined = new ArrayList<>();
        for (String[] row : World.rows(miniRoom)) if (row[1].equals("1")) joined.add(Integer.parseInt(row[0]));
        return joined;
    }

    /** A step of the script, which runs as a server event (ScriptManager.runServerRequest). */
    private static void step(String what) {
        Listing.event("script", what);
        if (!ScriptManager.getInstance().isRunning()) ScriptManager.getInstance().runServerRequest(0, World.number("player.area", 0));
    }

    private static void give(int itemId, int count) {
        List<String[]> bag = World.rows("items");
        int uid = 0;
        for (String[] item : bag) uid = Math.max(uid, Integer.parseInt(item[1]));
        bag.add(new String[] {String.valueOf(itemId), String.valueOf(uid + 1), "0", String.valueOf(count), "0", "0", "0"});
        Connection.flag(4);
    }

    // A synthesis: the fragments and materials taken and the crysta given, when the bag holds them.
    private static void synthesize(String fragment, int fragments, String material, int materials, int crysta) {
        boolean enough = count(fragment) >= fragments && count(material) >= materials;
        if (enough) {
            takeItem(fragment, fragments);
            takeItem(material, materials);
            give(crysta, 1);
        }
        World.set("relic synthesis.result", enough ? "0" : "2");
        World.set("relic synthesis.state", "2");
        World.set("relic synthesis.item", String.valueOf(crysta));
    }

    private static int count(String itemId) {
        return World.rows("items").stream().filter(item -> item[0].equals(itemId)).mapToInt(item -> Integer.parseInt(item[3])).sum();
    }

    // Takes count of an item id from the bag, by its rows' unique ids.
    private static void takeItem(String itemId, int count) {
        for (String[] item : new java.util.ArrayList<>(World.rows("items"))) {
            if (!item[0].equals(itemId) || count <= 0) continue;
            int taken = Math.min(count, Integer.parseInt(item[3]));
            ItemAnswers.take(item[1], taken);
            count -= taken;
        }
    }

    /** Sets a field of the script's state, as the native library writes it. */
    private static void set(Object owner, String name, int value) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of the script's state, as the native library reaches it. */
    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // the next class up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
