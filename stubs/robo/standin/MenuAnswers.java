// Stand-in: the native client's answers for the field's menus (party, friends, blacklist, mails,
// invites, production skills, area modes, character ids) from the menu sections of the world
// file, in the layouts that NativeConnection's parsers read; the menus' requests change those
// sections and raise the change flag after which the field reads the list again. The launcher's
// "invite TYPE ID [NAME]" is another character's invite arriving, which the native client hands
// to NativeConnection.updatePartyInvites.
package standin;

import com.galnenia.iruna_alpha.Native.NativeConnection;


final class MenuAnswers {
    // The change flags after which the field reads the friends, the party and the blacklist again
    // (GameScene).
    private static final long FRIENDS = 128, PARTY = 256, BLACKLIST = 131072;

    private MenuAnswers() {}

    static void install() {
        // The party and the friends: int count, then id, name, level, job, status bits, extra; the
        // party only for a player in it. A leave takes the player out, a kick the member named.
        NativeCalls.serve("NativeConnection.getPartyList", args -> find("party", World.number("player.character", 0)) != null ? ConnectionAnswers.list("party", "itssbi") : new Packet().i(0).bytes());
        NativeCalls.serve("NativeConnection.getFriendList", args -> ConnectionAnswers.list("friends", "itssbi"));
        ConnectionAnswers.request("partyKick", args -> remove("party", args[0], PARTY));
        ConnectionAnswers.request("partyRemove", args -> remove("party", World.number("player.character", 0), PARTY));
        ConnectionAnswers.request("partyDissolution", args -> remove("party", null, PARTY));
        ConnectionAnswers.request("friendRemove", args -> remove("friends", args[0], FRIENDS));

        // The blacklist: int count, then id and name (the full list: the ids alone).
        NativeCalls.serve("NativeConnection.getblacklistList", args -> ConnectionAnswers.list("blacklist", "it"));
        NativeCalls.serve("NativeConnection.getblacklistFull", args -> ConnectionAnswers.list("blacklist", "i"));
        ConnectionAnswers.request("blacklistList", args -> Connection.flag(BLACKLIST));
        NativeCalls.serve("NativeConnection.blacklistAdd", args -> {
            Listing.request("NativeConnection.blacklistAdd", args);
            World.rows("blacklist").add(new String[] {String.valueOf(args[0]), (String) args[1]});
            Connection.flag(BLACKLIST);
            return 1;
        });
        ConnectionAnswers.request("blacklistErase", args -> remove("blacklist", args[0], BLACKLIST));

        // Mails, each known by its sender's id and its time: the titles (int count, then sender id,
        // sender name, time, title, kind, the item's amount) and one mail's body (those and the
        // text before the kind, then the attached item); amount 0: the item is taken (or none).
        NativeCalls.serve("NativeConnection.getMiniMailMax", args -> World.number("mailbox.max", 0));
        NativeCalls.serve("NativeConnection.getMiniMailTitleList", args -> ConnectionAnswers.list("mails", "itttii"));
        NativeCalls.serve("NativeConnection.getMailBody", args -> {
            String[] mail = mail(args);
            return mail == null ? null : new Packet().row("ittttiii", new String[] {mail[0], mail[1], mail[2], mail[3], mail[6], mail[4], mail[5], mail[7]}, 0).bytes();
        });
        ConnectionAnswers.request("deleteMiniMail", args -> World.rows("mails").remove(mail(args)));
        ConnectionAnswers.request("sendGetMailItem", args -> {
            String[] mail = mail(args);
            if (mail != null) mail[5] = "0";
        });

        // The trade's state (getTradeState): the player's side, then the partner's (0 none, 1 invite
        // sent, 2 invited, 3 trading).
        NativeCalls.serve("NativeConnection.getTradeState", args -> new int[] {World.number("trade.mine", 0), World.number("trade.partner", 0)});
        ConnectionAnswers.request("tradeInvite", args -> trade(1, 0));
        ConnectionAnswers.request("tradeAccept", args -> trade(3, 3));
        ConnectionAnswers.request("tradeCancel", args -> trade(0, 0));

        // The production skills' levels (getProductSkillData): six shorts, level * 100 + exp.
        NativeCalls.serve("NativeConnection.getProductSkillData", args -> {
            Packet p = new Packet();
            for (String level : World.value("production.skills", "0,0,0,0,0,0").split(",")) p.s(Long.parseLong(level.trim()));
            return p.bytes();
        });

        // An area's mode (GetDBAreaMode; 1 is a normal field, where the party and production menus
        // act): the world's [area modes], 0 for an area not listed.
        NativeCalls.serve("NativeConnection.GetDBAreaMode", args -> {
            String[] area = find("area modes", args[0]);
            return area == null ? 0 : Integer.parseInt(area[1]);
        });

        // A character's id as the names show it (convertCharaID): its number, as a string.
        NativeCalls.serve("NativeConnection.convertCharaID", args -> new Packet().str(String.valueOf(args[0])).bytes());

        // Invites waiting for the player: int count, then type, inviter, id, name (and a colour
        // in the new format); each is answered once.
        NativeCalls.serve("NativeConnection.getPartyInvite", args -> take("iiit"));
        NativeCalls.serve("NativeConnection.getPartyInviteNew", args -> take("iiiti"));
        PhoneRun.commands.put("invite", rest -> {
            String[] word = rest.split("\\s+", 3);
            World.rows("invites").add(new String[] {word[0], word[1], "0", word.length > 2 ? word[2] : "", "16777215"});
            if (word[0].equals("3")) trade(2, 1);
            NativeConnection.updatePartyInvites();
        });
    }

    private static void trade(int mine, int partner) {
        World.set("trade.mine", String.valueOf(mine));
        World.set("trade.partner", String.valueOf(partner));
    }

    /** Drops the row of an id from a section (every row when id is null) and raises a change flag. */
    private static void remove(String section, Object id, long flag) {
        World.rows(section).removeIf(row -> id == null || row[0].equals(String.valueOf(id)));
        Connection.flag(flag);
    }

    // The [mails] row of a sender's id and a time.
    private static String[] mail(Object[] args) {
        for (String[] row : World.rows("mails")) {
            if (row[0].equals(String.valueOf(args[0])) && row[2].equals(args[1])) return row;
        }
        return null;
    }

    private static String[] find(String section, Object id) {
        for (String[] row : World.rows(section)) {
            if (row[0].equals(String.valueOf(id))) return row;
        }
        return null;
    }

    private static byte[] take(String kinds) {
        byte[] list = ConnectionAnswers.list("invites", kinds);
        World.rows("invites").clear();
        return list;
    }
}
