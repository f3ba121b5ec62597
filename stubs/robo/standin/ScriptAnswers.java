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
import java.util.List;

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

        // Relic synthesis (app/renbetra/RelicCrystaMenu): the common recipes (the named and faded
        // ones are none); a synthesis takes the fragments and materials from the bag and gives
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
        NativeCalls.serve("NativeConnection.getDBNamedRelicCrystaItemAll", args -> new Packet().i(0).bytes());
        NativeCalls.serve("NativeConnection.getDBFadedMemoryItemAll", args -> new Packet().i(0).bytes());
        ConnectionAnswers.request("sendCommonRelicCrysta", args -> {
            for (String[] row : World.rows("relic synthesis")) {
                if (!row[0].equals(String.valueOf(args[0]))) continue;
                // a normal synthesis (kind 0) takes ten fragments and a material, a chosen one three
                int kind = (Integer) args[4], fragments = kind == 1 ? 20 : 10, materials = kind == 1 ? 3 : 1;
                boolean enough = count(row[1]) >= fragments && count(row[2]) >= materials;
                if (enough) {
                    takeItem(row[1], fragments);
                    takeItem(row[2], materials);
                    give((Integer) args[3], 1);
                }
                World.set("relic synthesis.result", enough ? "0" : "2");
                World.set("relic synthesis.state", "2");
                World.set("relic synthesis.item", String.valueOf(args[3]));
            }
        });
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

        // The guild home's mini game (GuildHomeMiniGame): joining a room brings its members
        // ([mini game]: character id | joined), the first the leader; the room stays connected
        // (state 2) and its members changed once (the change flag 1).
        ConnectionAnswers.request("joinguildHomeMiniGame", args -> World.set("mini game.flag", "1"));
        ConnectionAnswers.request("quitguildHomeMiniGame", args -> { });
        NativeCalls.serve("NativeConnection.sendGuildHomeMiniGameSurvive", args -> null);
        NativeCalls.serve("NativeConnection.getGuildHomeMiniGameState", args -> 2);
        NativeCalls.serve("NativeConnection.guildHomeMiniGameGetChangeFlag", args -> {
            int flag = World.number("mini game.flag", 0);
            World.set("mini game.flag", "0");
            return flag;
        });
        NativeCalls.serve("NativeConnection.getguildHomeMiniGameParticipant", args -> ConnectionAnswers.list("mini game", "is"));
        NativeCalls.serve("NativeConnection.GetGuildHomeMiniGameLeader", args -> Integer.parseInt(World.rows("mini game").get(0)[0]));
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
