/*
 * Keeps, for each int key, a set of six familiar AI rules in memory and persists them to a text
 * file chosen for the current player. reload clears the map, then resolveFilePath picks or creates
 * that file by scanning numbered names and matching their two header lines against the player's
 * name and resource index, then loadFromFile fills the map through getRules. Callers edit rules
 * through getRules and swapRules, which hand out the same arrays held in rulesByKey, and
 * saveToFile writes every valid rule back. filePath is set only by resolveFilePath, so reload must
 * run before saveToFile.
 */
package app.skill;

import android.util.Log;
import android.util.SparseArray;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.player.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FamiliarAiStore {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FamiliarAiStore instance;
    private String filePath;
    /**
     * Maps a key to an AiRule array of length six; getRules returns the stored array itself, so
     * edits to its elements change what saveToFile writes.
     */
    SparseArray rulesByKey = null;

    private FamiliarAiStore() {
        this.rulesByKey = new SparseArray();
    }

    private AiConstants.AiRule createDefaultRule() {
        // Rule placed in slot 0 when a default is requested: ally target TARGET_MYSELF, condition
        // NEAR, target ENEMY, action ATTACK, with id 0 matching its slot.
        return new AiConstants.AiRule(0, ISFramework.getString("ai_default_name_near_enemy_attack"),
                AiConstants.AiAllyTargetType.TARGET_MYSELF, AiConstants.AiCondition.CONDITION_NEAR,
                AiConstants.AiTargetType.TARGET_ENEMY, AiConstants.AiAction.ACTION_ATTACK);
    }

    public static String getUnregisteredName() {
        return ISFramework.getString("ai_default_name_unregistered");
    }

    // File layout: two header lines (name, resource index), then seven lines per rule.
    private void loadFromFile() {
        File file = new File(this.filePath);
        // A missing file leaves the map untouched, which after reload means empty.
        if (file.exists()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;

            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // The two header lines were already matched by resolveFilePath, so they are only
                // skipped here.
                bufferedReader.readLine();
                bufferedReader.readLine();

                while (true) {
                    String keyLine = bufferedReader.readLine();
                    // Reaching end of file at a key line ends loading normally; a group cut short
                    // hands null to parseInt or valueOf, which throws and ends loading with the
                    // rules read so far kept.
                    if (keyLine == null) {
                        break;
                    }

                    int key = Integer.parseInt(keyLine);
                    int id = Integer.parseInt(bufferedReader.readLine());
                    String name = bufferedReader.readLine();
                    AiConstants.AiAllyTargetType allyTargetType = AiConstants.AiAllyTargetType.valueOf(bufferedReader.readLine());
                    AiConstants.AiCondition condition = AiConstants.AiCondition.valueOf(bufferedReader.readLine());
                    AiConstants.AiTargetType targetType = AiConstants.AiTargetType.valueOf(bufferedReader.readLine());
                    AiConstants.AiAction action = AiConstants.AiAction.valueOf(bufferedReader.readLine());
                    AiConstants.AiRule rule = new AiConstants.AiRule(id, name, allyTargetType, condition, targetType, action);
                    // Passing false creates a placeholder array for a new key without a default
                    // rule; the rule then goes to the slot named by its id, so lines "3" then "2"
                    // put it at index 2 of key 3, and an id outside 0 to 5 throws and stops
                    // loading.
                    AiConstants.AiRule[] rules = this.getRules(key, false);
                    rules[id] = rule;
                }
            } catch (Exception e) {
                // Errors are only logged when release mode is 1; otherwise they are dropped
                // silently.
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", String.valueOf(e));
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

            }
        }

    }

    public static FamiliarAiStore getInstance() {
        if (instance == null) {
            instance = new FamiliarAiStore();
        }

        return instance;
    }

    /**
     * Sets filePath to the numbered file belonging to the current player, creating one if none
     * matches.
     */
    private void resolveFilePath() {
        String reportDir = ReportConfig.reportDir;
        int fileIndex = 0;
        String separator = File.separator;
        this.filePath = reportDir + separator + "FamiliarAI";
        // In folder mode 1 the files live in a familiar subfolder of the report directory instead
        // of the report directory itself.
        if (GameConfig.familiarFolderMode == 1) {
            String familiarDir = reportDir + separator + "familiar";
            String familiarPath = familiarDir + separator + "FamiliarAI";
            File familiarFolder = new File(familiarDir);
            if (!familiarFolder.exists()) {
                // Files are moved only on the run that creates the folder; each report file whose
                // path contains FamiliarAI keeps the name from that point on, so
                // report/FamiliarAI2.txt becomes report/familiar/FamiliarAI2.txt.
                familiarFolder.mkdirs();
                // move files saved before the familiar folder existed into it
                File reportFolder = new File(reportDir);
                if (reportFolder.exists()) {
                    File[] files = reportFolder.listFiles();
                    int fileCount = files.length;

                    for (int i = 0; i < fileCount; ++i) {
                        File oldFile = files[i];
                        String oldPath = oldFile.getPath();
                        int nameStart = oldPath.indexOf("FamiliarAI");
                        if (nameStart != -1) {
                            String newPath = familiarDir + File.separator + oldPath.substring(nameStart, oldPath.length());
                            File newFile = new File(newPath);
                            if (oldFile.exists()) {
                                oldFile.renameTo(newFile);
                            }
                        }
                    }
                }
            }

            this.filePath = familiarPath;
        }

        // Tries FamiliarAI0.txt, FamiliarAI1.txt and so on in order; the first matching file wins,
        // or the first free number becomes a new file. Example: 0 belongs to another player and 1
        // does not exist, so 1 is created and used.
        while (true) {
            String candidatePath = this.filePath + fileIndex + ".txt";
            File candidate = new File(candidatePath);
            if (!candidate.exists()) {
                this.filePath = candidatePath;

                try {
                    FileOutputStream stream = new FileOutputStream(candidate);
                    OutputStreamWriter streamWriter = new OutputStreamWriter(stream, "UTF-8");
                    PrintWriter printWriter = new PrintWriter(streamWriter);
                    // The header is written at once so later scans see this number as taken by
                    // this player even before any rules are saved.
                    printWriter.println(PlayerActor.getInstance2().getName());
                    printWriter.println(FileSizeTable.getResourceIndex());
                    printWriter.close();
                } catch (Exception e) {
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.e("TEST", String.valueOf(e));
                    }
                }

                return;
            }

            FileReader fileReader = null;
            BufferedReader bufferedReader = null;

            try {
                fileReader = new FileReader(candidate);
                bufferedReader = new BufferedReader(fileReader);
                String savedName = bufferedReader.readLine();
                String savedIndex = bufferedReader.readLine();
                boolean matches;
                // An empty file gives a null savedName, which throws here; the catch logs it and
                // the loop moves on to the next number.
                if (savedName.equals(PlayerActor.getInstance2().getName())) {
                    // relaxedMatch 1 makes the resource index irrelevant, so only the name must
                    // match.
                    matches = GameConfig.relaxedMatch == 1
                            || savedIndex.equals(String.valueOf(FileSizeTable.getResourceIndex()));
                } else {
                    // the saved name may lack the suffix that the cache appends
                    matches = GameConfig.nameLookupEnabled == 1
                            && CharaNameCache.getInstance().appendCharaNameIfEnabled(savedName, PlayerActor.getInstance2().getJobId()).equals(PlayerActor.getInstance2().getName())
                            && (GameConfig.relaxedMatch == 1
                            || savedIndex.equals(String.valueOf(FileSizeTable.getResourceIndex())));
                }

                if (matches) {
                    this.filePath = candidatePath;
                    fileReader.close();
                    bufferedReader.close();
                    return;
                }
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", String.valueOf(e));
                }
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

            }

            // Unreadable or non-matching files are skipped, never overwritten.
            ++fileIndex;
        }

    }

    /**
     * Clearing first keeps rules of a previous file out of the map, and the path must be resolved
     * before loading reads it.
     */
    public void reload() {
        this.rulesByKey.clear();
        this.resolveFilePath();
        this.loadFromFile();
    }

    /**
     * Returns the key's rules, creating them on first request: six slots of unregistered
     * placeholders with null fields, except that withDefault puts the default rule in slot 0.
     * Example: first call for key 3 with true gives the default followed by five placeholders.
     */
    public AiConstants.AiRule[] getRules(int key, boolean withDefault) {
        AiConstants.AiRule[] rules = (AiConstants.AiRule[]) this.rulesByKey.get(key);
        if (rules == null) {
            rules = new AiConstants.AiRule[6];
            int start = 0;
            if (withDefault) {
                rules[0] = this.createDefaultRule();
                start = 1;
            }

            for (int i = start; i < 6; ++i) {
                AiConstants.AiRule rule = new AiConstants.AiRule(i, getUnregisteredName(), (AiConstants.AiAllyTargetType) null, (AiConstants.AiCondition) null, (AiConstants.AiTargetType) null, (AiConstants.AiAction) null);
                rules[i] = rule;
            }

            this.rulesByKey.put(key, rules);
        } else if (withDefault) {
            // An existing array gets the default rule only when none of its six rules is valid,
            // and it then replaces whatever is in slot 0.
            boolean hasValid = false;
            for (AiConstants.AiRule rule : rules) {
                if (isValidRule(rule)) {
                    hasValid = true;
                    break;
                }
            }

            if (!hasValid) {
                rules[0] = this.createDefaultRule();
            }
        }

        return rules;
    }

    /**
     * A rule counts only when all four of its fields are set; placeholders from getRules never do.
     */
    public static boolean isValidRule(AiConstants.AiRule rule) {
        if (rule == null) {
            return false;
        } else {
            return rule.getCondition() != null &&
                    rule.getTargetType() != null &&
                    rule.getAction() != null &&
                    rule.getAllyTargetType() != null;
        }
    }

    public void swapRules(int key, int from, int to) {
        // Negative, equal or out-of-range positions do nothing; with six slots only 0 to 5 can be
        // swapped.
        if (from >= 0 && to >= 0) {
            if (from != to) {
                // Passing true means a key with no rules yet gets the default in slot 0 before the
                // swap.
                AiConstants.AiRule[] rules = this.getRules(key, true);
                if (rules != null && rules.length > from && rules.length > to) {
                    AiConstants.AiRule rule = rules[to];
                    rules[to] = rules[from];
                    rules[from] = rule;
                    // Ids are reset to the new slots because saveToFile writes the id and
                    // loadFromFile puts each rule back at that index, which keeps the swapped
                    // order across a reload.
                    if (rule != null) {
                        rule.setId(from);
                    }

                    rule = rules[to];
                    if (rule != null) {
                        rule.setId(to);
                    }

                    // The array is already the stored one, so this only keeps the same mapping.
                    this.rulesByKey.put(key, rules);
                }
            }

        }
    }

    /**
     * Overwrites the whole file, header included, with the current contents of the map.
     */
    public void saveToFile() {
        File file = new File(this.filePath);
        FileOutputStream stream = null;
        OutputStreamWriter streamWriter = null;
        PrintWriter printWriter = null;

        try {
            stream = new FileOutputStream(file);
            streamWriter = new OutputStreamWriter(stream, "UTF-8");
            printWriter = new PrintWriter(streamWriter);
            printWriter.println(PlayerActor.getInstance2().getName());
            printWriter.println(FileSizeTable.getResourceIndex());
            // SparseArray iterates keys in ascending order, so the file lists keys that way.
            int size = this.rulesByKey.size();

            for (int i = 0; i < size; ++i) {
                int key = this.rulesByKey.keyAt(i);
                AiConstants.AiRule[] rules = (AiConstants.AiRule[]) this.rulesByKey.get(key);

                for (AiConstants.AiRule rule : rules) {
                    // Placeholders and any rule with a null field are left out; after a reload
                    // their slots come back as placeholders from getRules.
                    if (isValidRule(rule)) {
                        printWriter.println(key);
                        printWriter.println(rule.getId());
                        printWriter.println(rule.getName());
                        printWriter.println(rule.getTargetType().name());
                        printWriter.println(rule.getCondition().name());
                        printWriter.println(rule.getAllyTargetType().name());
                        printWriter.println(rule.getAction().name());
                    }
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", String.valueOf(e));
            }
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }

            if (streamWriter != null) {
                try {
                    streamWriter.close();
                } catch (IOException ignored) {
                    ;
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

    }
}
