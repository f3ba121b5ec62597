// Stand-in: the native client's answers for the field's social menus beyond MenuAnswers' lists:
// the group search, join and leave (the request channels that getGroupChatState answers, the
// groups found, the group joined; a room's password), a group's create and settings change, its
// invite and kick, the guild search, the guild's member pages (its profile,
// applicants, the players found and scouted), a friend invite accepted (the friend joins the list), the
// trade's end (the partner decides with the player) and the party lottery that a character
// holds, from the social sections of stubs/world.txt. The launcher's "arrive ID X Z
// [NAME [LEVEL]]" is another character coming near (a row of [players around]); "row LAYOUT N [TOUCH
// VIEWPORT ROW]" lays the list's touch area (TOUCH, scroll_hit unless named: one cell of the
// layout renderer's grid) over the list's row N (its VIEWPORT and ROW size: viewport,
// singlesize), where the layout files have it, so that "tap LAYOUT scroll_hit" picks that row.
package standin;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;

final class SocialAnswers {
    private SocialAnswers() {}

    static void install() {
        // The group's request channels (getGroupChatState N): 0 none, 1 waiting, 2 answered, 3
        // read; a request answers its channel, the menu marks it read.
        NativeCalls.serve("NativeConnection.getGroupChatState", args -> World.number("group.state" + args[0], 0));
        NativeCalls.serve("NativeConnection.setGroupChatState", args -> {
            World.set("group.state" + args[0], String.valueOf(args[1]));
            return null;
        });
        // The groups found (getGroupListData): int count, then id, name, category id, label,
        // category, members, capacity, password flag.
        NativeCalls.serve("NativeConnection.getGroupListData", args -> ConnectionAnswers.list("groups", "ititssss"));
        NativeCalls.serve("NativeConnection.getGroupJoinResult", args -> World.number("group.join", 0));
        ConnectionAnswers.request("requestGroupList", args -> World.set("group.state1", "2"));
        // A join answers the join (channel 3), puts the player among the group's [group members]
        // and enters the group (channel 16): its info (getGroupInfoData) is the [groups] row of the
        // group joined, then its members (int count, then id, name, level); the player leaves with
        // requestGroupRemove, which answers the remove (channel 4) and pushes the info again (16).
        // A group with a password (its [groups] row's ninth field) lets in only that password: a
        // wrong one answers the join with 6 and joins nothing.
        ConnectionAnswers.request("requestGroupJoin", args -> {
            String[] group = group(String.valueOf(args[0]));
            boolean wrong = group != null && group.length > 8 && !group[8].equals(args[1]);
            World.set("group.join", wrong ? "6" : "0");
            World.set("group.state3", "2");
            if (wrong) return;
            String[] me = ConnectionAnswers.character(World.number("player.character", 0));
            World.rows("group members").add(new String[] {String.valueOf(args[0]), me[0], me[1], me[10]});
            World.set("group.id", String.valueOf(args[0]));
            World.set("group.state16", "2");
        });
        // A create (requestGroupCreate: category, name, password, capacity) of a player in no
        // group makes a [groups] row of the next id, the player its master (its first member), and
        // enters it; of a player in a group it is the settings change, which gives the player's
        // group those values. Either answers the create (channel 0, getGroupCreateResult 0) and
        // pushes the group's info (16).
        NativeCalls.serve("NativeConnection.getGroupCreateResult", args -> 0);
        ConnectionAnswers.request("requestGroupCreate", args -> {
            String[] group = group(World.value("group.id", "0"));
            if (group == null) {
                String id = String.valueOf(World.rows("groups").stream().mapToInt(row -> Integer.parseInt(row[0])).max().orElse(300) + 1);
                group = new String[] {id, "", "", "", "", "1"};
                World.rows("groups").add(group);
                String[] me = ConnectionAnswers.character(World.number("player.character", 0));
                World.rows("group members").add(new String[] {id, me[0], me[1], me[10]});
                World.set("group.id", id);
            }
            String category = String.valueOf(args[0]), password = (String) args[2];
            World.rows("groups").set(World.rows("groups").indexOf(group), new String[] {group[0], (String) args[1], category, group[3],
                category, group[5], String.valueOf(args[3]), password.isEmpty() ? "0" : "1", password});
            World.set("group.state0", "2");
            World.set("group.state16", "2");
        });
        // An invite (requestGroupInvite: a player around) is the invitee's accept that the server
        // passes on: the invitee (the [players around] row: its name and level) joins the player's
        // group; a kick (requestGroupKick) takes that member out. Both push the group's info (16).
        ConnectionAnswers.request("requestGroupInvite", args -> {
            String id = String.valueOf(args[0]);
            String[] other = World.rows("players around").stream().filter(row -> row[0].equals(id)).findFirst().orElse(new String[] {id, "", "", "", "", id, "1"});
            World.rows("group members").add(new String[] {World.value("group.id", "0"), id, other[5], other[6].isEmpty() ? "1" : other[6]});
            World.set("group.state16", "2");
        });
        ConnectionAnswers.request("requestGroupKick", args -> {
            World.rows("group members").removeIf(row -> row[0].equals(World.value("group.id", "0")) && row[1].equals(String.valueOf(args[0])));
            World.set("group.state16", "2");
        });
        ConnectionAnswers.request("requestGroupRemove", args -> {
            World.rows("group members").removeIf(row -> row[1].equals(World.value("player.character", "0")));
            World.set("group.id", "0");
            World.set("group.state4", "2");
            World.set("group.state16", "2");
        });
        NativeCalls.serve("NativeConnection.getGroupInfoData", args -> {
            String id = World.value("group.id", "0");
            String[] group = group(id);
            if (group == null) return new Packet().i(0).str("").s(0).s(0).i(0).bytes();
            List<String[]> members = World.rows("group members").stream().filter(row -> row[0].equals(id)).toList();
            Packet p = new Packet().row("it", group, 0).row("s", group, 4).row("s", group, 6).i(members.size());
            for (String[] member : members) p.row("its", member, 1);
            return p.bytes();
        });

        // The guild search of a player in no guild (sendRequestSearchGuildList; its state, 2 when
        // answered, getStateSearchGuildList): int count, then id, name, play time, policy, level,
        // comment, members of the [guilds] rows.
        ConnectionAnswers.request("sendRequestSearchGuildList", args -> World.set("guilds.state", "2"));
        NativeCalls.serve("NativeConnection.getStateSearchGuildList", args -> World.number("guilds.state", 0));
        NativeCalls.serve("NativeConnection.setStateSearchGuildList", args -> {
            World.set("guilds.state", String.valueOf(args[0]));
            return null;
        });
        NativeCalls.serve("NativeConnection.getSearchGuildList", args -> ConnectionAnswers.list("guilds", "itbbsts"));

        // The guild's pages for a member (GuildMenu): each request answers its channel (state 2,
        // getStateX/setStateX) and getX reads the section: the guild's profile (one row: id, pvp,
        // power, level, introduction, recruiting), the applicants and the players that a search
        // finds (int count, then id, name, two bytes, two shorts, a byte, comment) and the players
        // scouted (a count, read as that of the players, then int ids); sendGuildToUserApply, the
        // scout (the guild's invite), adds its player to the scouted.
        guildChannel("GuildProfile", "guild profile", null);
        NativeCalls.serve("NativeConnection.getGuildProfile", args -> new Packet().row("ibbstb", World.rows("guild profile").get(0), 0).bytes());
        guildChannel("ApplyUserList", "guild applicants", "itbbssbt");
        guildChannel("SearchUserList", "guild search users", "itbbssbt");
        guildChannel("WaitScoutList", "guild scouts", "i");
        NativeCalls.serve("NativeConnection.getWaitScoutUuidList", args -> ConnectionAnswers.list("guild scouts", "i"));
        ConnectionAnswers.request("sendGuildToUserApply", args -> World.rows("guild scouts").add(new String[] {String.valueOf(args[0])}));

        // A friend invite accepted (friendJoin, with the inviter's id): the inviter is a friend.
        ConnectionAnswers.request("friendJoin", args -> {
            World.rows("friends").add(new String[] {String.valueOf(args[0]), String.valueOf(args[0]), "1", "0", "1", "0"});
            Connection.flag(128); // the friend list's change flag (GameScene)
        });

        // The trade's end (MenuAnswers keeps its states): the partner decides as the player does
        // (4), the final decision ends it (5), the spina offered (tradeSetMoney) going for the
        // partner's, and tradeInit clears it (0); the partner's offer (getTradeOtherItemList): its
        // id and spina ([trade offer]), no items.
        ConnectionAnswers.request("tradeSetMoney", args -> World.set("trade offer.money", String.valueOf(args[0])));
        ConnectionAnswers.request("tradeDecide", args -> trade("4"));
        ConnectionAnswers.request("tradeFinalDecide", args -> {
            trade("5");
            ConnectionAnswers.purse(World.number("trade offer.partnerMoney", 0) - World.number("trade offer.money", 0));
        });
        ConnectionAnswers.request("tradeInit", args -> trade("0"));
        NativeCalls.serve("NativeConnection.getTradeOtherItemList", args ->
            new Packet().i(World.number("trade offer.partnerId", 0)).i(World.number("trade offer.partnerMoney", 0)).i(0).bytes());

        // The party lottery that a character holds (GetIsPartyLottery): the [lottery] ids.
        NativeCalls.serve("NativeConnection.GetIsPartyLottery", args ->
            World.rows("lottery").stream().anyMatch(row -> row[0].equals(String.valueOf(args[0]))));

        PhoneRun.commands.put("arrive", rest -> {
            String[] word = rest.split("\\s+");
            World.rows("players around").add(new String[] {word[0], "0", word[1], word[2], "90",
                word.length > 3 ? word[3] : "", word.length > 4 ? word[4] : ""});
        });
        PhoneRun.commands.put("row", rest -> {
            String[] word = (rest + " scroll_hit viewport singlesize").split("\\s+");
            int[] view = ShadowNativeUImanager.rect(word[0], word[3]), item = ShadowNativeUImanager.rect(word[0], word[4]);
            NativeUImanager.changePosition(word[0], word[2], 0, 0);
            int[] origin = ShadowNativeUImanager.rect(word[0], word[2]);
            NativeUImanager.changePosition(word[0], word[2], 0, 100);
            float scale = (ShadowNativeUImanager.rect(word[0], word[2])[1] - origin[1]) / 100f;
            int top = view[1] + Integer.parseInt(word[1]) * (item[3] - item[1]);
            NativeUImanager.changePosition(word[0], word[2], Math.round((view[0] - origin[0]) / scale), Math.round((top - origin[1]) / scale));
            // A touch area that spans the whole list is cut to the row's height, so its middle is in the row.
            int[] moved = ShadowNativeUImanager.rect(word[0], word[2]);
            NativeUImanager.changeScale(word[0], word[2], 1f, (item[3] - item[1]) / (float) (moved[3] - moved[1]));
        });
    }

    private static void guildChannel(String name, String section, String kinds) {
        ConnectionAnswers.request("sendRequest" + name, args -> World.set(section + ".state", "2"));
        NativeCalls.serve("NativeConnection.getState" + name, args -> World.number(section + ".state", 0));
        NativeCalls.serve("NativeConnection.setState" + name, args -> {
            World.set(section + ".state", String.valueOf(args[0]));
            return null;
        });
        if (kinds != null) NativeCalls.serve("NativeConnection.get" + name, args -> ConnectionAnswers.list(section, kinds));
    }

    /** The [groups] row of that id, or null. */
    private static String[] group(String id) {
        return World.rows("groups").stream().filter(row -> row[0].equals(id)).findFirst().orElse(null);
    }

    private static void trade(String state) {
        World.set("trade.mine", state);
        World.set("trade.partner", state);
    }
}
