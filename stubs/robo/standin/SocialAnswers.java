// Stand-in: the native client's answers for the field's social menus beyond MenuAnswers' lists:
// the group search, join and leave (the request channels that getGroupChatState answers, the
// groups found of a category, the group joined; a room's password), a group's create and
// settings change, its invite, kick and master's handover, the guild search, the guild's member
// pages (its profile, its lock and edit, applicants accepted or rejected, the players found and
// scouted, a player's profile), a friend invite accepted (the friend joins the list), the
// trade's end (the partner decides with the player) and the party lottery that a character
// holds, from the social sections of stubs/world.txt. The launcher's "arrive ID X Z
// [NAME [LEVEL]]" is another character coming near (a row of [players around]); "row LAYOUT N [TOUCH
// VIEWPORT ROW]" lays the list's touch area (TOUCH, scroll_hit unless named: one cell of the
// layout renderer's grid) over the list's row N (its VIEWPORT and ROW size: viewport,
// singlesize), where the layout files have it, so that "tap LAYOUT scroll_hit" picks that row.
package standin;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;
import java.util.stream.Stream;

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
        // The groups found (getGroupListData) of the category searched (requestGroupList's first
        // value; 0: all): int count, then id, name, category id, label, category, members,
        // capacity, password flag.
        NativeCalls.serve("NativeConnection.getGroupListData", args -> {
            String category = World.value("group.category", "0");
            List<String[]> rows = World.rows("groups").stream().filter(row -> category.equals("0") || row[4].equals(category)).toList();
            Packet p = new Packet().i(rows.size());
            for (String[] row : rows) p.row("ititssss", row, 0);
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.getGroupJoinResult", args -> World.number("group.join", 0));
        ConnectionAnswers.request("requestGroupList", args -> {
            World.set("group.category", String.valueOf(args[0]));
            World.set("group.state1", "2");
        });
        // A join answers the join (channel 3), puts the player among the group's [group members]
        // and enters the group (channel 16): its info (getGroupInfoData) is the [groups] row of the
        // group joined, then its members (int count, then id, name, level); the player leaves with
        // requestGroupRemove, which answers the remove (channel 4) and pushes the info again (16).
        // A group with a password (its [groups] row's ninth field) lets in only that password: a
        // wrong one answers the join with 6 and joins nothing; a full one (its members at its
        // capacity) answers 5.
        // Each join, invite, kick and leave keeps the members of the group's [groups] row.
        ConnectionAnswers.request("requestGroupJoin", args -> {
            String[] group = group(String.valueOf(args[0]));
            boolean wrong = group != null && group.length > 8 && !group[8].equals(args[1]);
            boolean full = group != null && Integer.parseInt(group[5]) >= Integer.parseInt(group[6]);
            World.set("group.join", wrong ? "6" : full ? "5" : "0");
            World.set("group.state3", "2");
            if (wrong || full) return;
            String[] me = ConnectionAnswers.character(World.number("player.character", 0));
            World.rows("group members").add(new String[] {String.valueOf(args[0]), me[0], me[1], me[10]});
            count(String.valueOf(args[0]), 1);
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
        // An invite (requestGroupInvite: a player around, or one of the party, friend or guild
        // list) is the invitee's accept that the server passes on: the invitee (the [players
        // around] row, else the list's row: its name and level) joins the player's group, unless
        // already a member or the group is full; a kick (requestGroupKick) takes that member out.
        // Both push the group's info (16).
        ConnectionAnswers.request("requestGroupInvite", args -> {
            String id = String.valueOf(args[0]), gid = World.value("group.id", "0");
            String[] group = group(gid);
            if (group == null || Integer.parseInt(group[5]) >= Integer.parseInt(group[6])
                || World.rows("group members").stream().anyMatch(row -> row[0].equals(gid) && row[1].equals(id))) return;
            String[] other = World.rows("players around").stream().filter(row -> row[0].equals(id)).findFirst().orElseGet(() ->
                Stream.of("party", "friends", "guild").flatMap(list -> World.rows(list).stream()).filter(row -> row[0].equals(id))
                    .map(row -> new String[] {id, "", "", "", "", row[1], row[2]}).findFirst().orElse(new String[] {id, "", "", "", "", id, "1"}));
            World.rows("group members").add(new String[] {gid, id, other[5], other[6].isEmpty() ? "1" : other[6]});
            count(gid, 1);
            World.set("group.state16", "2");
        });
        ConnectionAnswers.request("requestGroupKick", args -> {
            if (World.rows("group members").removeIf(row -> row[0].equals(World.value("group.id", "0")) && row[1].equals(String.valueOf(args[0])))) count(World.value("group.id", "0"), -1);
            World.set("group.state16", "2");
        });
        // A master's handover (requestGroupAssignment: a member) makes that member the group's
        // first, its master, and pushes the group's info (16).
        ConnectionAnswers.request("requestGroupAssignment", args -> {
            String id = World.value("group.id", "0");
            List<String[]> rows = World.rows("group members");
            rows.stream().filter(row -> row[0].equals(id) && row[1].equals(String.valueOf(args[0]))).findFirst().ifPresent(member -> {
                int first = rows.indexOf(rows.stream().filter(row -> row[0].equals(id)).findFirst().get());
                rows.remove(member);
                rows.add(first, member);
            });
            World.set("group.state16", "2");
        });
        ConnectionAnswers.request("requestGroupRemove", args -> {
            if (World.rows("group members").removeIf(row -> row[1].equals(World.value("player.character", "0")))) count(World.value("group.id", "0"), -1);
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
        // comment, members of the [guilds] rows of the play time and policy asked for (65535: any)
        // whose level is in the range asked for.
        ConnectionAnswers.request("sendRequestSearchGuildList", args -> searched("guilds", args));
        NativeCalls.serve("NativeConnection.getStateSearchGuildList", args -> World.number("guilds.state", 0));
        NativeCalls.serve("NativeConnection.setStateSearchGuildList", args -> {
            World.set("guilds.state", String.valueOf(args[0]));
            return null;
        });
        NativeCalls.serve("NativeConnection.getSearchGuildList", args -> rows(World.rows("guilds").stream().filter(row ->
            asked("guilds", 0, row[2]) && asked("guilds", 1, row[3]) && levels("guilds", row[4])).toList(), "itbbsts"));

        // The guild's pages for a member (GuildMenu): each request answers its channel (state 2,
        // getStateX/setStateX) and getX reads the section: the guild's profile (the [guild profile]
        // row of the player's guild: id, pvp, power, level, introduction, recruiting), the
        // applicants (int count, then id, name, two bytes, two shorts, a byte, comment) and the ids
        // of the players scouted (getWaitScoutUuidList: int count, then int ids);
        // sendGuildToUserApply, the scout (the guild's invite), adds its player to the scouted.
        guildChannel("GuildProfile", "guild profile", null);
        NativeCalls.serve("NativeConnection.getGuildProfile", args -> new Packet().row("ibbstb", guildProfile(), 0).bytes());
        guildChannel("ApplyUserList", "guild applicants", "itbbssbt");
        // The master's player search (sendRequestSearchUserList: play time, policy, least and most
        // level, job; getStateSearchUserList): the [guild search users] rows, as the applicants, of
        // the play time, policy and job asked for (65535, a -1: any) whose level is in the range.
        guildChannel("SearchUserList", "guild search users", null);
        ConnectionAnswers.request("sendRequestSearchUserList", args -> searched("guild search users", args));
        NativeCalls.serve("NativeConnection.getSearchUserList", args -> rows(World.rows("guild search users").stream().filter(row ->
            asked("guild search users", 0, row[3]) && asked("guild search users", 1, row[6]) && asked("guild search users", 4, row[5])
                && levels("guild search users", row[4])).toList(), "itbbssbt"));
        guildChannel("WaitScoutList", "guild scouts", null);
        NativeCalls.serve("NativeConnection.getWaitScoutUuidList", args -> ConnectionAnswers.list("guild scouts", "i"));
        ConnectionAnswers.request("sendGuildToUserApply", args -> World.rows("guild scouts").add(new String[] {String.valueOf(args[0])}));
        // The players scouted as whole records (getWaitScoutList, as the applicants): their rows of
        // [guild search users], where the scout found them; a cancel (sendScoutCancel, its state
        // getStateScoutCancel) takes the player out of [guild scouts].
        NativeCalls.serve("NativeConnection.getWaitScoutList", args -> rows(World.rows("guild search users").stream().filter(user ->
            World.rows("guild scouts").stream().anyMatch(id -> id[0].equals(user[0]))).toList(), "itbbssbt"));
        guildAnswer("sendScoutCancel", "ScoutCancel", "guild scouts", scout -> { });
        // An applicant accepted (sendRecruitGuildAcceptApply; getStateGuildAcceptApply, its result
        // getGuildAcceptApply 0) leaves [guild applicants] for [guild], as a member of the player's
        // guild (authority 1), and the server says that the member list changed; one rejected
        // (sendRecruitGuildRejectApply) leaves it.
        guildAnswer("sendRecruitGuildAcceptApply", "GuildAcceptApply", "guild applicants", applicant -> {
            World.rows("guild").add(new String[] {applicant[0], applicant[1], applicant[4], applicant[6], "1", "0", guild()});
            FieldAnswers.guildChanged();
        });
        NativeCalls.serve("NativeConnection.getGuildAcceptApply", args -> 0);
        guildAnswer("sendRecruitGuildRejectApply", "GuildRejectApply", "guild applicants", applicant -> { });
        // The profile's lock for an edit (sendGuildProfileLock 1, its state getStateGuildProfileLock):
        // granted (getGuildProfileLock 1) unless another member holds it ([guild profile] lock, the
        // holder's id); 0 releases it. The edit (sendChangeGuildProfile: play time, policy,
        // introduction, recruiting) changes [guild profile] and answers its channel with it.
        ConnectionAnswers.request("sendGuildProfileLock", args -> {
            String me = World.value("player.character", "0"), holder = World.value("guild profile.lock", "0");
            boolean granted = holder.equals("0") || holder.equals(me);
            if (granted) World.set("guild profile.lock", (Integer) args[0] == 1 ? me : "0");
            World.set("guild profile.granted", granted ? "1" : "0");
            World.set("guild profile.lockState", "2");
        });
        NativeCalls.serve("NativeConnection.getStateGuildProfileLock", args -> World.number("guild profile.lockState", 0));
        NativeCalls.serve("NativeConnection.setStateGuildProfileLock", args -> {
            World.set("guild profile.lockState", String.valueOf(args[0]));
            return null;
        });
        NativeCalls.serve("NativeConnection.getGuildProfileLock", args -> World.number("guild profile.granted", 0));
        ConnectionAnswers.request("sendChangeGuildProfile", args -> {
            String[] profile = guildProfile();
            if (!World.rows("guild profile").contains(profile)) World.rows("guild profile").add(profile);
            profile[1] = String.valueOf((int) (char) args[0]);
            profile[2] = String.valueOf((int) (char) args[1]);
            profile[4] = (String) args[2];
            profile[5] = String.valueOf((int) (char) args[3]);
            World.set("guild profile.state", "2");
        });
        // A player's profile (sendRequestPlayerProfile ID; its state getStatePlayerProfile): the
        // [player profiles] row of that id (getPlayerProfile), a blank one if it has none;
        // sendChangePlayerProfile (play time, policy, introduction, scout flag) changes the
        // player's own row.
        ConnectionAnswers.request("sendRequestPlayerProfile", args -> {
            World.set("player profiles.id", String.valueOf(args[0]));
            World.set("player profiles.state", "2");
        });
        NativeCalls.serve("NativeConnection.getStatePlayerProfile", args -> World.number("player profiles.state", 0));
        NativeCalls.serve("NativeConnection.setStatePlayerProfile", args -> {
            World.set("player profiles.state", String.valueOf(args[0]));
            return null;
        });
        NativeCalls.serve("NativeConnection.getPlayerProfile", args -> new Packet().row("ibbssbtb",
            playerProfile(World.value("player profiles.id", "0")), 0).bytes());
        ConnectionAnswers.request("sendChangePlayerProfile", args -> {
            String[] profile = playerProfile(World.value("player.character", "0"));
            if (!World.rows("player profiles").contains(profile)) World.rows("player profiles").add(profile);
            profile[1] = String.valueOf((int) (char) args[0]);
            profile[2] = String.valueOf((int) (char) args[1]);
            profile[6] = (String) args[2];
            profile[7] = String.valueOf((int) (char) args[3]);
        });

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

        guildless();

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

    /** Adds n to the members of the [groups] row of that id, as a member joins or leaves it. */
    private static void count(String id, int n) {
        String[] group = group(id);
        if (group != null) group[5] = String.valueOf(Integer.parseInt(group[5]) + n);
    }

    /**
     * A request on a guild list's row (its id the request's argument): answers its channel NAME
     * (state 2, getStateNAME/setStateNAME) and takes the row out of SECTION, handing it to CHANGE.
     */
    private static void guildAnswer(String request, String name, String section, java.util.function.Consumer<String[]> change) {
        ConnectionAnswers.request(request, args -> {
            World.rows(section).stream().filter(row -> row[0].equals(String.valueOf(args[0]))).findFirst().ifPresent(row -> {
                World.rows(section).remove(row);
                change.accept(row);
            });
            World.set(section + ".state" + name, "2");
        });
        NativeCalls.serve("NativeConnection.getState" + name, args -> World.number(section + ".state" + name, 0));
        NativeCalls.serve("NativeConnection.setState" + name, args -> {
            World.set(section + ".state" + name, String.valueOf(args[0]));
            return null;
        });
    }

    /**
     * The guild pages of a player in no guild: the guilds that the logged-in character applied to
     * ([guild applications]) and those that scouted it ([guild offers]), each list answered (state 2)
     * as the [guilds] rows of its guild ids, in loadWaitApplyList's layout; an application
     * (sendUserToGuildApply) adds a row, its cancel (sendApplyCancel) drops it; a scout's answer
     * drops its row, and an accept (result 0; 6 for a character already in a guild) makes that guild
     * the character's (its [status ID] jobInfo2, and a [guild] row among its members) and raises the
     * status change and the member list's, which the field reads.
     */
    private static void guildless() {
        guildChannel("WaitApplyList", "guild applications", null);
        NativeCalls.serve("NativeConnection.getWaitApplyList", args -> guildsOf("guild applications"));
        guildChannel("ScoutGuildList", "guild offers", null);
        NativeCalls.serve("NativeConnection.getScoutGuildList", args -> guildsOf("guild offers"));
        ConnectionAnswers.request("sendUserToGuildApply", args ->
            World.rows("guild applications").add(new String[] {World.value("player.character", "0"), String.valueOf(args[0])}));
        answer("sendApplyCancel", "ApplyCancel", "guild applications", null);
        answer("sendRecruitUserRejectScout", "UserRejectScout", "guild offers", null);
        answer("sendRecruitUserAcceptScout", "UserAcceptScout", "guild offers", guild -> {
            boolean inGuild = Integer.parseInt(guild()) > 0;
            World.set("guild offers.result", inGuild ? "6" : "0");
            if (inGuild) return false;
            String[] me = ConnectionAnswers.character(World.number("player.character", 0));
            World.set("status " + me[0] + ".jobInfo2", guild);
            World.rows("guild").add(new String[] {me[0], me[1], me[10], me[9], "1", World.value("player.area", "0"), guild});
            Connection.flag(FieldAnswers.STATUS);
            FieldAnswers.guildChanged();
            return true;
        });
        NativeCalls.serve("NativeConnection.getUserAcceptScout", args -> World.number("guild offers.result", 0));
    }

    /**
     * A request on a guild id that drops the logged-in character's row of it from the section (unless
     * THEN, given the guild id, keeps it) and answers its channel NAME (getStateNAME, setStateNAME).
     */
    private static void answer(String request, String name, String section, java.util.function.Predicate<String> then) {
        ConnectionAnswers.request(request, args -> {
            String me = World.value("player.character", "0"), guild = String.valueOf(args[0]);
            if (then == null || then.test(guild)) World.rows(section).removeIf(row -> row[0].equals(me) && row[1].equals(guild));
            World.set(section + "." + name, "2");
        });
        NativeCalls.serve("NativeConnection.getState" + name, args -> World.number(section + "." + name, 0));
        NativeCalls.serve("NativeConnection.setState" + name, args -> {
            World.set(section + "." + name, String.valueOf(args[0]));
            return null;
        });
    }

    /** Keeps a search's arguments as SECTION.askedK, each as its 16 bits unsigned, and answers its channel. */
    private static void searched(String section, Object[] args) {
        for (int k = 0; k < args.length; k++) World.set(section + ".asked" + k, String.valueOf(args[k] instanceof Character c ? (int) c : (Short) args[k] & 0xFFFF));
        World.set(section + ".state", "2");
    }

    /** Whether the search's argument K (a play time, policy or job; 65535 any) takes VALUE. */
    private static boolean asked(String section, int k, String value) {
        int asked = World.number(section + ".asked" + k, 65535);
        return asked == 65535 || asked == Integer.parseInt(value);
    }

    /** Whether LEVEL is in the search's range (its arguments 2 and 3, the least and the most). */
    private static boolean levels(String section, String level) {
        return World.number(section + ".asked2", 1) <= Integer.parseInt(level) && Integer.parseInt(level) <= World.number(section + ".asked3", 100);
    }

    /** ROWS as int count, then each row's fields of the given kinds. */
    private static byte[] rows(List<String[]> rows, String kinds) {
        Packet p = new Packet().i(rows.size());
        for (String[] row : rows) p.row(kinds, row, 0);
        return p.bytes();
    }

    /** The logged-in character's guild id: its [status ID] jobInfo2 over [status]'s (0: none). */
    static String guild() {
        return World.value("status " + World.value("player.character", "0") + ".jobInfo2", World.value("status.jobInfo2", "0"));
    }

    /** The guild's members (getGuildMemberListRevise): the [guild] rows of the player's guild. */
    static byte[] members() {
        return rows(World.rows("guild").stream().filter(row -> row[6].equals(guild())).toList(), "itssbi");
    }

    /** The [guild profile] row of the player's guild, or a blank one. */
    private static String[] guildProfile() {
        return World.rows("guild profile").stream().filter(row -> row[0].equals(guild())).findFirst()
            .orElse(new String[] {guild(), "0", "0", "1", "", "0"});
    }

    /** The [player profiles] row of character ID, or a blank one. */
    private static String[] playerProfile(String id) {
        return World.rows("player profiles").stream().filter(row -> row[0].equals(id)).findFirst()
            .orElse(new String[] {id, "0", "0", "1", "0", "0", "", "0"});
    }

    /** The [guilds] rows of the logged-in character's guild ids in the section: int count, then each row. */
    private static byte[] guildsOf(String section) {
        String me = World.value("player.character", "0");
        List<String> ids = World.rows(section).stream().filter(row -> row[0].equals(me)).map(row -> row[1]).toList();
        List<String[]> rows = World.rows("guilds").stream().filter(row -> ids.contains(row[0])).toList();
        Packet p = new Packet().i(rows.size());
        for (String[] row : rows) p.row("itbbsts", row, 0);
        return p.bytes();
    }

    private static void trade(String state) {
        World.set("trade.mine", state);
        World.set("trade.partner", state);
    }
}
