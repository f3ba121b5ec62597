// Stand-in: the native client's answers for the channel raid's ranking (ChannelRaidRankingScreen)
// from the world's [raid ranking]: the ranking request, which the game's server answers at once
// (state 2), and the ranking of the raid and type asked for.
package standin;

import java.util.ArrayList;
import java.util.List;

final class RankingAnswers {
    private static int state, raid, type;

    private RankingAnswers() {}

    static void install() {
        state = 0;
        NativeCalls.serve("NativeConnection.requestChannelRaidRanking", args -> {
            Listing.request("NativeConnection.requestChannelRaidRanking", args);
            raid = (Integer) args[0];
            type = (Character) args[1];
            state = 2;
            return null;
        });
        NativeCalls.serve("NativeConnection.getChannelRaidRankingConnectionState", args -> state);
        // The raid, the type, the count, then each row's rank, points and name.
        NativeCalls.serve("NativeConnection.getChannelRaidRankingData", args -> {
            List<String[]> rows = new ArrayList<>();
            for (String[] row : World.rows("raid ranking")) {
                if (row[0].equals(String.valueOf(raid)) && row[1].equals(String.valueOf(type))) rows.add(row);
            }
            Packet p = new Packet().i(raid).i(type).i(rows.size());
            for (String[] row : rows) p.row("iit", row, 2);
            return p.bytes();
        });
    }
}
