// Stand-in: the island server's answers for what the island sends on arrival (the objects' sync,
// the island's pets) and for its money bank, from the sections [island packs] and [bank] of
// stubs/world.txt, in the formats that the client's parsers read. The island's objects are
// SideAnswers' [island objects]; its slots and their lands are [island lands].
package standin;

import app.config2.FileSizeTable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

final class IslandAnswers {
    private IslandAnswers() {}

    static void install() {
        // "shift LAYOUT X Y": the launcher lays the layout at X, Y (layout units), for a layout
        // whose parts stand on the same cells as another's that is shown with it (the island's
        // move menu under the planter's menu), as the real layouts stand apart.
        PhoneRun.commands.put("shift", rest -> {
            String[] word = rest.trim().split("\\s+");
            com.galnenia.iruna_alpha.Native.NativeUImanager.setPosition(word[0], Integer.parseInt(word[1]), Integer.parseInt(word[2]));
        });
        // The objects' sync: the land packs that the island's objects are drawn from ([island
        // packs], zips of the resource server) come with them into the root path.
        NativeCalls.serve("NativeConnection.syncIslandObjects", a -> {
            Listing.request("NativeConnection.syncIslandObjects", a);
            for (String[] r : World.rows("island packs")) fetch(r[0]);
            return null;
        });
        // The island's slots (IslandManager.init): int count, short island code (the login's two
        // slots, right * 100 + left), then per slot two ints, short slot number, int land's item id.
        NativeCalls.serve("NativeConnection.getislandListfromNative", a -> {
            List<String[]> rows = World.rows("island lands");
            Packet p = new Packet().i(rows.size()).s(World.number("island lands.code", 101));
            for (String[] r : rows) p.i(0).i(0).row("si", r, 0);
            return p.bytes();
        });
        bank();
    }

    // The money bank ([bank]): the deposit's reply (the capacity step, the amount deposited), and
    // deposits and withdrawals, answered at once, from and into the money held ([purse]).
    private static void bank() {
        NativeCalls.serve("NativeConnection.GetDepositMoneyInfo", a -> {
            Listing.request("NativeConnection.GetDepositMoneyInfo", a);
            World.set("bank.state", "0");
            return null;
        });
        NativeCalls.serve("NativeConnection.GetMoneyComState", a -> World.number("bank.state", 0));
        NativeCalls.serve("NativeConnection.GetResultDepositMoneyInfo", a -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeInt(World.number("bank.capacity", 0));
                out.writeLong(Long.parseLong(World.value("bank.deposit", "0")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        });
        for (String[] move : new String[][] {{"DepositMoney", "1"}, {"PickupMoney", "-1"}}) {
            NativeCalls.serve("NativeConnection." + move[0], a -> {
                Listing.request("NativeConnection." + move[0], a);
                long deposit = Long.parseLong(World.value("bank.deposit", "0"));
                World.set("bank.deposit", String.valueOf(deposit + Integer.parseInt(move[1]) * ((Number) a[0]).longValue()));
                ConnectionAnswers.purse(-Integer.parseInt(move[1]) * ((Number) a[0]).longValue());
                return null;
            });
        }
        // The money-ticket exchanges (the box's kind, the tickets): a ticket (item 11759 of
        // [items]) is worth 1,000,000,000 of the deposit or of the money held, and the plain box
        // (kind 1) keeps 1,000,000 a ticket; a ticket cashed leaves the bag, one bought joins it.
        // Where the bag lacks the tickets, or the deposit or the money held the price, nothing
        // changes and the exchange answers an error (state 2, until the deposit is asked again).
        for (String[] exchange : new String[][] {{"MoneyTicketToDepositSupina", "-1", "bank.deposit"},
                {"MoneyTicketToSupina", "-1", "purse.held"}, {"DepositSupinaToMoneyTicket", "1", "bank.deposit"},
                {"SupinaToMoneyTicket", "1", "purse.held"}}) {
            ConnectionAnswers.request("SendExchange" + exchange[0], a -> {
                int tickets = Integer.parseInt(exchange[1]) * (Integer) a[1];
                long change = -tickets * 1000000000L - Math.abs(tickets) * ((Character) a[0] == 1 ? 1000000L : 0);
                String[] held = World.rows("items").stream().filter(r -> r[0].equals("11759")).findFirst().orElse(null);
                long money = Long.parseLong(World.value(exchange[2], "0"));
                boolean refused = tickets < 0 && (held == null || Integer.parseInt(held[3]) < -tickets) || money + change < 0;
                World.set("bank.state", refused ? "2" : "0");
                if (refused) return;
                if (exchange[2].equals("purse.held")) ConnectionAnswers.purse(change);
                else World.set(exchange[2], String.valueOf(money + change));
                if (tickets < 0) ItemAnswers.take(held[1], -tickets);
                else if (held != null) held[3] = String.valueOf(Integer.parseInt(held[3]) + tickets);
                else World.rows("items").add(new String[] {"11759", String.valueOf(World.rows("items").stream()
                    .mapToInt(r -> Integer.parseInt(r[1])).max().orElse(0) + 1), "0", String.valueOf(tickets), "0", "0", "0"});
                Connection.flag(4);
            });
        }
    }

    private static void fetch(String name) {
        File target = ShadowNativeUnzip.file(name);
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(FileSizeTable.getHostUrl() + name).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Listing.event("download", name + " failed: " + e.getMessage());
        }
    }
}
