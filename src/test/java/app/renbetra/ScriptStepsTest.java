/*
 * Runs the field play, then ten script plays, through PhoneRun once, capturing everything it
 * prints. Each test then checks that listing and the World tables. Tests search the shared listing
 * for requests and texts, and use indexOf from an earlier match to prove order. A missing line
 * gives -1, which fails the "greater than" checks. Because the plays share one run, the order in
 * scripts() is the order the assertions assume.
 */
package app.renbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.PhoneRun;
import standin.PhoneRunner;
import standin.World;

/**
 * What the native library's script opens over the field (ItemScreen's views, SceneController's
 * sub-scenes), as the launcher's commands stand in for its steps: the plays script-*.txt, from the
 * field as plays/field.txt enters it, with the stand-ins' world.
 */
@RunWith(PhoneRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class ScriptStepsTest {
    // The listing of plays/field.txt and then the plays named, on the phone.
    private static String play(String... plays) throws Exception {
        // Standard input becomes field.txt, then the plays in order, then "quit", and PhoneRun
        // reads them as one stream.
        List<InputStream> input = new java.util.ArrayList<>();
        input.add(Files.newInputStream(Paths.get("plays/field.txt")));
        for (String play : plays) input.add(Files.newInputStream(Paths.get("plays/" + play + ".txt")));
        input.add(new ByteArrayInputStream("quit\n".getBytes()));
        // System.in is left pointing at this stream after the run.
        System.setIn(new SequenceInputStream(Collections.enumeration(input)));
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush is on and the charset is UTF-8, so the listing decodes with the same charset
        // below.
        System.setOut(new PrintStream(listing, true, "UTF-8"));
        try {
            new PhoneRun().play();
        } finally {
            System.setOut(out);
        }
        return listing.toString("UTF-8");
    }

    // The plays' one run, which the tests check: the program keeps its singletons (and the stand-ins
    // their accounts) from one run to the next, so the plays run once, in this order.
    private static String scripts;

    private static String scripts() throws Exception {
        // Built on the first call only. Whichever test runs first pays for the run, and every test
        // then reads the same text.
        if (scripts == null) {
            scripts = play("script-shops", "script-views", "script-scenes", "script-warp", "script-minigame-questions",
                "script-stall", "script-stall-password", "script-jukebox", "script-minigame-member", "script-synthesis");
        }
        return scripts;
    }

    // The amount of the bag's row of that field (1 the unique id, 0 the item id).
    private static String bag(int field, String value) {
        // Column 3 holds the amount, the first matching row wins, and null means no row matched.
        // For example, bag(1, "9001") reads the row whose unique id column is 9001.
        for (String[] item : World.rows("items")) if (item[field].equals(value)) return item[3];
        return null;
    }

    /**
     * The views: at the NPC shop two goods are bought from the money held, one more past it is
     * refused and one item is sold; the guild shop buys two for its points and refuses a third; the news opens and closes; the stall menu
     * lists the stores; a guild is made with a name, and an empty name is not taken. The
     * sub-scenes each answer the script and close, and the event that opened them then ends.
     */
    @Test
    public void theScriptsViewsAndSubScenes() throws Exception {
        String listing = scripts();
        assertTrue(listing.contains("request: NativeConnection.addBuyItem(1, 2)"));
        assertTrue(listing.contains("text: \"shop_not_enough_money\""));
        assertTrue(listing.contains("request: NativeConnection.addSellItem(9001, 1)"));
        // After the sale, the row with unique id 9001 holds 4, and the player's money ends at 210.
        assertEquals("4", bag(1, "9001"));
        assertEquals(210, app.player.PlayerActor.getInstance2().money);
        assertTrue(listing.contains("request: NativeConnection.sendBuyGuildShop([1, 2])"));
        assertTrue(listing.contains("text: \"guildshop_not_enough_point\""));
        // The guild points end at 0. The -1 default, given when the value is absent, would fail
        // the check.
        assertEquals(0, World.number("guild shop.points", -1));
        // The notice layout must load after the view-100 script line, not merely somewhere in the
        // listing.
        int news = listing.indexOf("script: view 100");
        assertTrue(listing.indexOf("layout: load /ui/NoticeView.dat", news) > news);
        assertTrue(listing.contains("request: NativeConnection.islandGetOtherList(11, 1)"));
        // Splitting on the request counts its occurrences: exactly one guildCreate, so the empty
        // name sent nothing.
        assertEquals(1, listing.split("request: NativeConnection.guildCreate\\(").length - 1);
        assertTrue(World.rows("guilds").stream().anyMatch(guild -> guild[1].equals("Moonlit Anglers")));

        // Each entry is a scene number, "answers", and the value that sub-scene returned to the
        // script, with any listed data in brackets.
        for (String answer : new String[] {"3 answers 1", "5 answers 0", "6 answers 0",
                "2 answers 0 [9001, 12, 25, 0, 180]", "4 answers 1", "10 answers -1", "9 answers 2", "8 answers 0"}) {
            assertTrue(answer, listing.contains("script: scene " + answer));
        }
        // The common synthesis sends its recipe, fragment, material and crysta.
        assertTrue(listing.contains("request: NativeConnection.sendCommonRelicCrysta(1, 7101, 7102, 7002, 1)"));
        assertTrue(listing.contains("text: \"generate_success\""));
        assertTrue(listing.contains("text: \"generate_failure_not_enough_material\""));
        // The bag's row with item id 7002 ends at 1.
        assertEquals("1", bag(0, "7002"));
        assertTrue(listing.contains("request: NativeConnection.sendEditGuildHomeArea(1, 1, 7)"));
        assertTrue(listing.contains("text: \"minigame_not_gameready\""));
        // Once the plays end, no script is running and the camera is not under script control.
        assertTrue(!ScriptManager.getInstance().isRunning() && !ScriptManager.getInstance().isCameraScripted());
    }

    /**
     * The mini game's and the jukebox's questions show their text and act on the button
     * picked: the leave's no keeps the leader in the room, the hand-over's no keeps the lead, yes
     * leaves; the jukebox's back no keeps the pick that OK then sets, yes leaves, and the button of
     * Bren's authority error gives the jukebox back.
     */
    @Test
    public void theQuestionsActOnTheButtonPicked() throws Exception {
        String listing = scripts();
        // The search starts at the "> scene 8 2" echo, so texts from earlier plays do not count.
        int asked = listing.indexOf("text: \"minigame_quitroom\"", listing.indexOf("> scene 8 2"));
        // Each search starts from the previous match, so the four lines must appear in this order.
        int kept = listing.indexOf("request: NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2)", asked);
        int handOver = listing.indexOf("text: \"minigame_check_transfer_leader\"", kept);
        int left = listing.indexOf("script: scene 8 answers 0", handOver);
        assertTrue(asked > 0 && kept > asked && handOver > kept && left > handOver);
        // No hand-over request appears anywhere in the listing.
        assertTrue(!listing.contains("sendNextGuildHomeMiniGameRoomLeader"));
        int set = listing.indexOf("request: NativeConnection.sendEditGuildHomeArea(1, 1, 7)", left);
        assertTrue(set > 0 && listing.indexOf("script: scene 9 answers 2", set) > set);
        // The request found after the leave is also the last of its kind, so the back "no" and the
        // refused pick never send it again.
        assertEquals(set, listing.lastIndexOf("request: NativeConnection.sendEditGuildHomeArea("));
        // "answers 1" must occur once before the authority error text and again after it.
        int back = listing.indexOf("script: scene 9 answers 1", set), refused = listing.indexOf("text: \"guildhome_authority_error\"", back);
        assertTrue(back > set && refused > back && listing.indexOf("script: scene 9 answers 1", refused) > refused);
    }

    /**
     * The warp list (modes 0 and 1, ark.zip): a page past the last wraps to the first, sealed warps
     * are left out, a "no" answers nothing, a warp picked answers with its id and place.
     */
    @Test
    public void theWarpListAnswersTheWarpPicked() throws Exception {
        String listing = scripts();
        int west = listing.indexOf("text: \"Westreach\"");
        // Only order is checked: Eastreach must come after Westreach and before the first Gull
        // Cliffs.
        assertTrue(west > 0 && listing.indexOf("text: \"Eastreach\"", west) < listing.indexOf("text: \"Gull Cliffs\""));
        assertTrue(!listing.contains("Sunken Pier") && !listing.contains("Molten Hall"));
        // The warp dialog text shows a second time after the first ask and before the warp 102
        // answer.
        int ask = listing.indexOf("text: \"wind_ark_dialog_message\"", west), again = listing.indexOf("text: \"wind_ark", ask + 1);
        assertTrue(ask > 0 && again > ask && again < listing.indexOf("script: scene 0 answers 102"));
        for (String answer : new String[] {"0 answers 102 [1102, 18, 77]", "1 answers 301 [3101, 50, 50]", "0 answers -1"}) {
            assertTrue(answer, listing.contains("script: scene " + answer));
        }
    }

    /**
     * The stall menu: a look into a store with an empty shelf says so, into another lists its goods,
     * and its move goes to that store's island with the password given.
     */
    @Test
    public void theStallMenuLooksIntoAStoreAndMovesToItsIsland() throws Exception {
        String listing = scripts();
        assertTrue(listing.contains("text: \"stall_no_goods\""));
        // A priced line must show after this shelf request.
        int look = listing.indexOf("request: NativeConnection.requestOtherShelfList(1)");
        assertTrue(look > 0 && listing.indexOf("text: \"100s\" at", look) > look);
        int move = listing.indexOf("request: NativeConnection.islandLogin(7002, 2, \"1234\")", look);
        // Searching back from the login finds a character select for 1001 that falls between the
        // look and the move.
        assertTrue(listing.lastIndexOf("request: NativeConnection.characterSelectRequest(1001)", move) > look);
        assertTrue(listing.indexOf("text: \"island_now_invit\"", move) > move);
    }

    /**
     * The relic synthesis' named and faded-memory tabs, as Bren: each lists the world's
     * recipes and makes its crysta from the bag once; again, or from a memory not held, it is refused.
     */
    @Test
    public void theNamedAndFadedSynthesesMakeTheirCrystas() throws Exception {
        String listing = scripts();
        // The same named request appears twice: success shows between them, and the second is
        // refused for material.
        int named = listing.indexOf("request: NativeConnection.sendNamedRelicCrysta(2, 7103, 7104, 7004)");
        int again = listing.indexOf("request: NativeConnection.sendNamedRelicCrysta(2, 7103, 7104, 7004)", named + 1);
        int made = listing.indexOf("text: \"generate_success\"", named);
        assertTrue(named > 0 && made > named && again > made);
        assertTrue(listing.indexOf("text: \"generate_failure_not_enough_material\"", again) > again);
        int faded = listing.indexOf("request: NativeConnection.sendFadedMemory(8040, 7005)", again);
        assertTrue(faded > again && listing.indexOf("text: \"generate_success\"", faded) > faded);
        // The prefix leaves the crysta id open, and 8039's request is followed by the material
        // failure.
        int none = listing.indexOf("request: NativeConnection.sendFadedMemory(8039, ", faded);
        assertTrue(none > faded && listing.indexOf("text: \"generate_failure_not_enough_material\"", none) > none);
        // One each of the two crystas made is in the bag.
        assertEquals("1", bag(0, "7004"));
        assertEquals("1", bag(0, "7005"));
        // Both tabs found their recipes, since neither not-found text appears.
        assertFalse(listing.contains("not_found_named_relic_crysta") || listing.contains("faded_memory_relic_crysta_not_found"));
    }

    /**
     * The stall menu's move with a wrong password is refused, which shows over the
     * store's shelf; its OK leaves the shelf, whose move with the right password goes on.
     */
    @Test
    public void theStallMenusMoveWithAWrongPasswordSaysSoAndTheRightOneMoves() throws Exception {
        String listing = scripts();
        // The wrong password is tried first, and its failure text and then the right password's
        // login follow in order.
        int refused = listing.indexOf("request: NativeConnection.islandLogin(7002, 2, \"9999\")");
        int said = listing.indexOf("text: \"island_cant_login\"", refused);
        int move = listing.indexOf("request: NativeConnection.islandLogin(7002, 2, \"1234\")", said);
        assertTrue(refused > 0 && said > refused && move > said);
        assertTrue(listing.indexOf("text: \"island_now_invit\"", move) > move);
    }

    /**
     * The mini game as Bren, a member: one tap on ready sends it once; the rounds are judged from
     * the choices made (Bren calls 2 and raises a runa) until the result shows.
     */
    @Test
    public void theMiniGamesRoundsAreJudgedFromTheChoicesMade() throws Exception {
        String listing = scripts();
        // With no ready(false) in the listing, the one tap was not toggled back off by a second
        // send.
        assertFalse(listing.contains("request: NativeConnection.changeGuildHomeMiniGameReady(false)"));
        assertTrue(listing.contains("request: NativeConnection.sendguildHomeMiniGameChoiceRuna(1, 2, 2)"));
        assertTrue(listing.contains("text: \"minigame_parent_judge_good\""));
        assertTrue(listing.contains("text: \"minigame_final_result\""));
    }
}
