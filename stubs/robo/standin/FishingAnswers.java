// Stand-in: the native client's answers for the island's fish box (FishingMenu) and harvest list
// (HarvestListScreen), from the world's [fish box], [fish] and [harvest]. Selling a fish takes it
// from the box and sets the sell state (getFishState 3: sold, the box changed); taking or throwing
// a harvested item takes its count from [harvest], and a take puts it in the bag ([items]).
package standin;

import java.util.List;

final class FishingAnswers {
    private FishingAnswers() {}

    static void install() {
        NativeCalls.serve("NativeConnection.getFishList", a -> ConnectionAnswers.list("fish box", "iii"));
        NativeCalls.serve("NativeConnection.getDBFishItem", a -> {
            for (String[] fish : World.rows("fish")) {
                if (fish[0].equals(String.valueOf(a[0]))) return new Packet().row("itiiiiiiit", fish, 0).bytes();
            }
            return null;
        });
        NativeCalls.serve("NativeConnection.getFishState", a -> World.number("fish.state", 0));
        // The fish's id and its box entry (the seed).
        NativeCalls.serve("NativeConnection.FishMenuSell", a -> {
            Listing.request("NativeConnection.FishMenuSell", a);
            World.rows("fish box").removeIf(entry -> entry[0].equals(String.valueOf(a[1])));
            World.set("fish.state", "3");
            return null;
        });
        // The item, its count and the action (2 take, 1 throw away).
        NativeCalls.serve("NativeConnection.setHarvestListUpdate", a -> {
            Listing.request("NativeConnection.setHarvestListUpdate", a);
            List<String[]> harvest = World.rows("harvest");
            for (String[] item : harvest) {
                if (!item[0].equals(String.valueOf(a[0]))) continue;
                item[1] = String.valueOf(Integer.parseInt(item[1]) - ((Number) a[1]).intValue());
                if (Integer.parseInt(item[1]) <= 0) harvest.remove(item);
                break;
            }
            if (((Number) a[2]).intValue() == 2) {
                List<String[]> bag = World.rows("items");
                bag.add(new String[] {String.valueOf(a[0]), String.valueOf(9100 + bag.size()), "0", String.valueOf(a[1]), "0", "0", "0"});
            }
            return null;
        });
    }
}
