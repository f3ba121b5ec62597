/*
 * Loads the server message table and turns incoming message ids into chat lines and client
 * actions. loadMessages reads records from bin/ServerMessages.dat inside bin.zip into the static
 * messages map. runMessageEvents, or runMessage with a short id, looks up an entry, fills the
 * text's placeholders from opts, adds each resulting line to the chat log on the entry's channel,
 * and then runs the entry's commands in order. Until loadMessages has parsed a non-empty file, the
 * map is null and every message id is ignored.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.CrashReporter;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.EffectManager;
import app.renbetra.ScriptManager;
import geometry.Vector3;
import java.util.HashMap;
import java.util.Vector;
import audio.SePlayer;
import app.config2.VicinageManager;

public abstract class ServerMessages {
    /**
     * Maps an Integer message id to its MessageEntry; each successful load replaces the whole map.
     */
    static HashMap messages;

    /**
     * Parses and runs a command attached to a server message.
     * <p>
     * Supported commands are {@code EFFECTPLAYER} (spawn an effect group on the player),
     * {@code PLAYSOUND} (route to {@link audio.SePlayer}), {@code SHAKE} (apply a screen shake)
     * and {@code SETCLONE} (set the clone from one of the message parameters). Unknown commands
     * and parse errors are ignored.
     * </p>
     */
    private static final void runCommand(String str, int[] opts) {
        // Each command sizes parts to its field count; extra fields throw and the catch below
        // drops the command, while missing fields stay 0.
        int[] parts;
        try {
            // Commands are matched with contains in this fixed order, so the first keyword found
            // anywhere in the string decides the command.
            if (str.contains("EFFECTPLAYER ")) {
                String[] tables = str.replace("EFFECTPLAYER ", "").split(",");
                parts = new int[5];
                for (int i = 0; i < tables.length; i++) {
                    parts[i] = Integer.parseInt(tables[i]);
                }
                int option = parts[0];
                // Coordinates arrive in hundredths, so "EFFECTPLAYER 12,150,0,-50,2" gives option
                // 12, position (1.5, 0, -0.5) and layer 2.
                Vector3 pos = new Vector3(parts[1] / 100.0f, parts[2] / 100.0f, parts[3] / 100.0f);
                int layer = parts[4];
                Vector3 vector3 = pos;
                // The player's object id fills both id arguments, so the effect is tied to the
                // player.
                EffectManager.getInstance().addGroupEffect(option, 1, layer, PlayerActor.getInstance2().getObjectId(), PlayerActor.getInstance2().getObjectId(), 0.0f, -1.0f, 0, vector3);
            } else if (str.contains("PLAYSOUND ")) {
                String[] strArray = str.replace("PLAYSOUND ", "").split(",");
                parts = new int[2];
                for (int i2 = 0; i2 < strArray.length; i2++) {
                    parts[i2] = Integer.parseInt(strArray[i2]);
                }
                SePlayer.getInstance().enqueue(parts[0], parts[1]);
            } else if (str.contains("SHAKE ")) {
                String[] strArray2 = str.replace("SHAKE ", "").split(",");
                int[] parts2 = new int[2];
                for (int i3 = 0; i3 < strArray2.length; i3++) {
                    parts2[i3] = Integer.parseInt(strArray2[i3]);
                }
                // The second value is in tenths, so "SHAKE 3,25" calls applyShake(3, 2.5f).
                EffectManager.getInstance().applyShake(parts2[0], parts2[1] / 10.0f);
            } else if (str.contains("SETCLONE ")) {
                // The number after SETCLONE is an index into opts, not the id itself: "SETCLONE 1"
                // with opts {5, 77} sets clone 77, and an out-of-range index is swallowed by the
                // catch.
                int itemDataId = opts[Integer.parseInt(str.replace("SETCLONE ", ""))];
                ScriptManager.getInstance().getState().setClone(itemDataId);
            } else {
                for (int opt : opts) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pushes the text of message {@code ntf} into the chat log and runs its attached commands.
     *
     * @param opts parameters substituted into the message's placeholders
     */
    public static void runMessageEvents(int ntf, int[] opts, boolean isLocalName) {
        // Ids missing from the map, or a map that was never loaded, produce no output.
        if (messages != null && messages.containsKey(ntf)) {
            MessageEntry event = (MessageEntry) messages.get(ntf);
            // The text is empty for NOMSG entries, so only their commands run.
            if (event.text.length() > 0) {
                String text = substitutePlaceholders(event.text, opts);
                String[] strTable = ISFramework.splitStrings(text);
                for (int i = 0; i < strTable.length; i++) {
                    ChatLogView.getInstance().addMessageLevel(event.channel, 0, strTable[i], 0);
                }
            }
            // Commands run after the chat text, in the order they appeared in the resource string.
            for (int i2 = 0; i2 < event.extraTexts.size(); i2++) {
                runCommand((String) event.extraTexts.get(i2), opts);
            }
        }
    }

    public static void runMessage(short s, int[] opts) {
        runMessageEvents(s, opts, true);
    }

    /**
     * Replaces the placeholders in {@code text} ({@code (PLAYER)}, {@code (n)}, names of nearby
     * players, party members, transformations and mascots) using values taken from {@code opts}.
     */
    private static String substitutePlaceholders(String text, int[] opts) {
        // (PLAYER) is filled before the indexed placeholders and needs no entry in opts.
        if (text.contains("(PLAYER)")) {
            text = text.replace("(PLAYER)", PlayerActor.getInstance2().getName());
        }
        String errorReportString = ISFramework.getString("server_message_cant_get_player_name");
        // For each index i, only the first placeholder kind in this chain that is present gets
        // replaced, and replace changes every occurrence of it.
        for (int i = 0; i < opts.length; i++) {
            int num = opts[i];
            if (text.contains(String.format("(%d)", Integer.valueOf(i)))) {
                text = text.replace(String.format("(%d)", Integer.valueOf(i)), Integer.toString(num));
            } else if (text.contains(String.format("(VICINAGE%d)", Integer.valueOf(i)))) {
                FieldCharacter character = VicinageManager.getInstance().getPlayer(num);
                if (character != null) {
                    text = text.replace(String.format("(VICINAGE%d)", Integer.valueOf(i)), character.getName());
                } else {
                    text = text.replace(String.format("(VICINAGE%d)", Integer.valueOf(i)), errorReportString);
                }
            } else if (text.contains(String.format("(PARTY%d)", Integer.valueOf(i)))) {
                GuildMember member = GuildInfo.getInstance().getInviteList().findSlot(num);
                if (member != null) {
                    text = text.replace(String.format("(PARTY%d)", Integer.valueOf(i)), member.getFormattedName());
                } else {
                    text = text.replace(String.format("(PARTY%d)", Integer.valueOf(i)), errorReportString);
                }
            } else if (text.contains("(TRANSNAME)")) {
                int modelId = PlacementRegistry.getInstance().getModelId(num);
                String[] strTable = PlacementRegistry.getInstance().loadDescriptions(modelId);
                if (strTable != null) {
                    text = text.replace("(TRANSNAME)", strTable[0]);
                } else {
                    text = text.replace("(TRANSNAME)", ISFramework.getString("server_message_cant_get_trans_name"));
                }
            } else if (text.contains("(MASCOTNAME)")) {
                MascotComment comment = new MascotComment();
                boolean loaded = comment.loadComment(num);
                // The mascot text is used only when loadComment reports success; otherwise the
                // fallback resource string is used.
                String mascotName = loaded ? comment.text : null;
                if (mascotName != null) {
                    text = text.replace("(MASCOTNAME)", mascotName);
                } else {
                    text = text.replace("(MASCOTNAME)", ISFramework.getString("server_message_cant_get_mascot_name"));
                }
            }
        }
        return text;
    }

    /**
     * Loads {@code bin/ServerMessages.dat} from {@code bin.zip} and parses the comma-separated
     * records that associate message IDs with a chat channel, text and commands.
     */
    public static void loadMessages() {
        String rpath = "bin.zip";
        String fpath = "bin/ServerMessages.dat";
        byte[] buffer = NativeUnzip.getZipedFile(rpath, fpath);
        // An empty buffer leaves the previous map, or null, in place.
        if (buffer.length > 0) {
            // Lines are split on the platform separator; the "\r" removed below lets files with
            // CRLF endings still parse.
            String[] l = new String(buffer).split(System.getProperty("line.separator"));
            messages = new HashMap();
            messages.clear();
            MessageEntry event = null;
            try {
                for (int i = 0; i < l.length; i++) {
                    String[] strTable = l[i].split(",");
                    // Only lines with exactly three comma fields (id, channel, resource key) are
                    // records; all other lines are skipped.
                    if (strTable.length == 3) {
                        event = new MessageEntry();
                        int intKey = Integer.parseInt(strTable[0]);
                        int intChanel = Integer.parseInt(strTable[1]);
                        // The third field is a resource key, and the resolved string holds the
                        // message text.
                        String string = ISFramework.getString(strTable[2].replace("\r", ""));
                        if (string.length() > 0) {
                            // Underscores separate the text from its commands: "Hello_SHAKE
                            // 3,25_PLAYSOUND 1,2" gives text "Hello" and two commands.
                            if (string.contains("_")) {
                                String[] argTable = string.split("_");
                                string = argTable[0];
                                for (int j = 1; j < argTable.length; j++) {
                                    event.extraTexts.add(argTable[j]);
                                }
                            }
                            event.channel = intChanel;
                            if (!string.contains("NOMSG")) {
                                event.text = string;
                            }
                            // Keys whose resource string is empty are never stored, and a repeated
                            // id overwrites the earlier entry.
                            messages.put(intKey, event);
                        }
                    }
                }
            } catch (Exception e) {
                // A bad number ends parsing at that line, but entries stored before it stay in the
                // map.
                CrashReporter.reportWithMessage(e, "err RSMD file");
            }
        }
    }

    /**
     * Holds one table record: the chat channel, the display text ("" when there is none), and the
     * command strings that runCommand executes.
     */
    static class MessageEntry {
        int channel = 0;
        Vector extraTexts;
        String text = "";

        MessageEntry() {
            this.extraTexts = new Vector();
            this.extraTexts.clear();
        }
    }
}
