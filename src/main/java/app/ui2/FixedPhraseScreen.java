/*
 * Runs a fixed-phrase screen of 60 numbered slots, shown six per page over ten pages. Each slot
 * holds a title and a body that can be spoken into chat, edited, copied, pasted or deleted, and a
 * body can be filled from the player's equipment or active skills. The single instance loads its
 * UI layouts, picks or creates the per-character phrase file and reads it into the phrases map
 * when it is constructed. The public per-frame methods are handleInput, update and draw. Handlers
 * only write nextMode, and update copies it into mode at its end. Every change to a slot rewrites
 * the whole file through saveFile, in the line format that loadFile parses.
 */
package app.ui2;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharaNameCache;
import app.skill.CharacterStats;
import app.skill.MacroParser;
import app.skill.SkillManager;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.config2.FileSizeTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class FixedPhraseScreen {
    /**
     * Screen modes kept in mode and nextMode. IDLE is the slot list and EDIT the edit window.
     * TITLE and TEXT wait for TextInput to finish. DELETE, PASTE, READ_EQUIP and READ_SKILL wait
     * on the confirm dialog.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_EDIT = 1;
    private static final int STATE_DELETE = 2;
    private static final int STATE_PASTE = 3;
    private static final int STATE_TITLE = 4;
    private static final int STATE_TEXT = 5;
    private static final int STATE_READ_EQUIP = 6;
    private static final int STATE_READ_SKILL = 7;

    /**
     * Index 0 is the slot-list layout and index 1 the edit-window layout. Index 2 is one
     * macro-list row, drawn repeatedly at shifting offsets; it is loaded and deleted only when
     * GameConfig.macroFileEnabled is 1.
     */
    private static final String[] SSA_TEXT_FILES = { "/ui/textediter.dat",
            "/ui/textediter_sub.dat", "/ui/macrolist.dat" };
    private static final String[] SSA_ARROW_FILES = { "/ui/arrow_anime1.dat",
            "/ui/arrow_anime2.dat" };
    /**
     * Index 0 is passed as the image set when each SSA file is loaded, and index 1 is added to
     * each as an extra bitmap.
     */
    private static final String[] SSA_PARTS_FILES = { "/ui/parts01.dat",
            "/ui/parts_icon01.dat" };
    /**
     * First line of a phrase file: this prefix followed directly by
     * FileSizeTable.getResourceIndex(). The second line holds the character name, and slot lines
     * follow.
     */
    private static final String HEADER_PREFIX = "FIXED PHRASE USE WORLD:";

    private static final int CHAT_COOLDOWN_MS = 2000;
    /**
     * Title length cap. It is used both as the title TextInput limit and when titles read from the
     * file are truncated.
     */
    private final int maxNameLength = 16;
    /**
     * Body length cap, set in loadAssets to 600 when GameConfig.longMacroMode is 1 and to 224
     * otherwise. It must be set before loadFile, which truncates bodies to it.
     */
    private int maxTextLength;
    /**
     * Created eagerly when the class initializes, so the constructor's asset loading and file
     * reading run on first use of the class.
     */
    private static FixedPhraseScreen instance = new FixedPhraseScreen();

    /**
     * Maps a slot number (Integer) to a Pair of title and body. Being a LinkedHashMap, its
     * iteration follows insertion order: ascending right after loadFile, with slots filled later
     * appended at the end, while re-putting an existing key keeps its place.
     */
    private HashMap phrases;
    /**
     * mode drives update, draw and handleInput. Handlers write only nextMode, and update copies it
     * into mode at its end.
     */
    private int mode;
    private int nextMode;
    /**
     * Row 0 to 5 on the current page, or -1 when no row is selected. Page changes reset it to -1
     * because rows refer to a page.
     */
    private int selectedSlot;
    /**
     * Page 0 to 9; handleSlotTouch wraps it in both directions.
     */
    private int pageIndex;

    /**
     * Working copies edited in the edit window. They reach phrases only when the save button is
     * pressed; cancel and back drop them.
     */
    private String editTitle;
    private String editText;
    /**
     * Copy buffer. While clipboardFilled is true the copy button acts as paste, until a paste, or
     * a press on a slot identical to the buffer, clears it.
     */
    private String clipboardTitle;
    private String clipboardText;
    private boolean clipboardFilled;
    /**
     * Rows of the wrapped text window visible at once. The initializer sets it to 7, and
     * loadAssets raises it to 9 when both the macro file and skill reading are enabled.
     */
    private int visibleTextLines;
    /**
     * Pixel width of the textwindow_str part; wrapText breaks lines at this width.
     */
    private int textLineWidth;
    /**
     * Body text split into display lines by wrapText. It is non-null only when
     * GameConfig.textWindowEnabled is 1, the same condition that creates textScroll; when it is
     * null, the edit screen draws fixed-length segments instead.
     */
    private ArrayList wrappedLines;
    /**
     * Labels drawn right-aligned beside each macro command. Entry i must line up with MacroParser
     * command i, and there must be at least commandCount() entries for drawMacroList.
     */
    private List macroLabels;

    private DialogWidget dialog;
    private ScrollPanel macroListScroll;
    private ScrollPanel textScroll;

    private final int nameDisplayLength = 5;
    private final int textDisplayLength = 14;
    /**
     * Converts pixel offsets of macro rows into the 320-unit layout height. Example: a target
     * height of 640 gives 0.5.
     */
    private final float scale;
    private String phraseFilePath;
    /**
     * uptimeMillis of the last successful speak. loadAssets resets it to 0, so the first speak is
     * allowed once uptime passes two seconds.
     */
    private long lastSpeakTime;
    private int visibleMacroRows;

    {
        // The instance initializer runs before the constructor body, so loadAssets can still
        // override these defaults.
        visibleTextLines = 7;
        visibleMacroRows = 6;
    }

    private FixedPhraseScreen() {
        // scale is set before loadAssets, which does all the remaining setup, including file
        // loading.
        scale = 320.0F / GlTextRenderer.getTargetHeight();
        loadAssets();
    }


    private void buildSkillMacro() {
        Vector statusEffects = BattleState.getInstance().getMergedEffects();
        editText = "";

        for (int i = 0; i < statusEffects.size(); i++) {
            CharacterStats effect = (CharacterStats) statusEffects.get(i);
            if (!effect.isSecondGroup())
                continue;
            if (!SkillManager.getInstance().isNotExcluded(effect.getLimit()))
                continue;

            String macro = "@skill ";
            macro = macro + effect.getName();
            macro = macro + " ";
            macro = macro + effect.getRarity();
            macro = macro + " me";

            // A command is added only while the total stays below maxTextLength. Example: with a
            // cap of 224 and 210 characters built, a 16-character command would give 226, so
            // building stops at 210. break still reaches the layoutText call below.
            if (editText.length() + macro.length() >= maxTextLength)
                break;
            else
                editText = editText + macro;

            // State 5 effects get one extra command per party target PT1, PT2 and PT3. Running out
            // of room here lays out the text and returns at once, skipping any remaining effects.
            if (effect.getState() == 5) {
                for (int j = 1; j <= 3; j++) {
                    String partyMacro = "@skill ";
                    partyMacro = partyMacro + effect.getName();
                    partyMacro = partyMacro + " ";
                    partyMacro = partyMacro + effect.getRarity();
                    partyMacro = partyMacro + " PT" + j;

                    if (editText.length() + partyMacro.length() >= maxTextLength) {
                        layoutText(editText);
                        return;
                    } else
                        editText = editText + partyMacro;
                }
            }
        }

        layoutText(editText);
    }

    /**
     * Removes one leading and one trailing double quote, as saveFile writes around each field.
     * Example: "Hi" in quotes becomes Hi, while an unquoted value is returned unchanged. Null or
     * empty input gives an empty string.
     */
    private String stripQuotes(String value) {
        if (value != null && value.length() >= 1) {
            if (value.charAt(0) == '"') {
                value = value.substring(1);
            }
            return value.charAt(value.length() - 1) == '"' ? value.substring(0, value.length() - 1) : value;
        }
        return "";
    }

    /**
     * Rebuilds wrappedLines from text. It does nothing when the text window is disabled
     * (wrappedLines is null). Empty text leaves the list empty, so drawTextLines shows the
     * placeholder.
     */
    private void layoutText(String text) {
        ArrayList lines = wrappedLines;
        if (lines != null) {
            lines.clear();
            if (text.length() != 0) {
                wrapText(text);
            }
        }
    }

    // Wraps the text to the text window width, breaking after the last space where possible
    private void wrapText(String text) {
        int lineWidth = 0;
        String line = "";
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String charText = new String() + ch;
            float charWidth = GlTextRenderer.measureTextWidth(charText);
            // A character that would push the width past textLineWidth closes the line. Example
            // with a width of 50 and 10-pixel characters: after "abc d" fills 50, the next
            // character "e" carries "d" (after the last space) to a new line, emits "abc " and
            // continues with "de" at width 20.
            if (lineWidth + charWidth > textLineWidth) {
                int lastSpace = line.lastIndexOf(" ");
                String carry;
                if (lastSpace != -1) {
                    lastSpace++;
                    carry = line.substring(lastSpace, line.length());
                    line = line.substring(0, lastSpace);
                    lineWidth = (int) (0 + GlTextRenderer.measureTextWidth(carry));
                } else {
                    lineWidth = 0;
                    carry = "";
                }
                wrappedLines.add(line);
                line = carry;
            }
            line = line + charText;
            // Widths accumulate as int, so the fractional part is dropped at each step.
            lineWidth = (int) (lineWidth + charWidth);
        }
        // The unfinished last line is kept; empty input adds nothing.
        if (line.length() > 0) {
            wrappedLines.add(line);
        }
    }


    /**
     * Chooses phraseFilePath for the current character. It scans FixedPhrase0.txt up to at least
     * FixedPhrase<n-1>.txt, where n is the number of entries in the folder, and on while the next
     * numbered file exists. A file matches when
     * its name line equals the player name or contains the job ID text. The newest modified match
     * wins. With no match, a new file with a header is created.
     */
    private void prepareFixedPhraseFiles() {
        // Base path without number or extension; the scan below appends i and ".txt".
        phraseFilePath = ReportConfig.reportDir + File.separator + "FixedPhrase";

        // With the folder option on, files live in the fixedPhrase subfolder. The first time that
        // folder is missing, it is created and each entry of reportDir whose path contains
        // FixedPhrase is renamed into it, keeping the path from FixedPhrase on. Example:
        // reportDir/FixedPhrase3.txt moves to reportDir/fixedPhrase/FixedPhrase3.txt.
        if (GameConfig.useFixedPhraseFolder == 1) {
            String folderPath = ReportConfig.reportDir + File.separator + "fixedPhrase";
            String legacyPath = folderPath + File.separator + "FixedPhrase";
            File legacyFolder = new File(folderPath);

            if (!legacyFolder.exists()) {
                legacyFolder.mkdirs();
                File oldFolder = new File(ReportConfig.reportDir);

                if (oldFolder.exists()) {
                    File[] oldFiles = oldFolder.listFiles();
                    for (File file : oldFiles) {
                        String filePath = file.getPath();
                        int pos = filePath.indexOf("FixedPhrase");

                        if (pos != -1) {
                            String newPath = folderPath + File.separator + filePath.substring(pos, filePath.length());
                            File newFile = new File(newPath);

                            if (file.exists()) {
                                file.renameTo(newFile);
                            }
                        }
                    }
                }
            }
            phraseFilePath = legacyPath;
        }

        // The directory listed here; its entry count sets how many indices the scan tries at
        // least.
        String rootPath = GameConfig.useFixedPhraseFolder == 1
            ? ReportConfig.reportDir + File.separator + "fixedPhrase" : ReportConfig.reportDir;
        File fixedPhrasePath = new File(rootPath);
        File[] files = fixedPhrasePath.listFiles();
        Date date = new Date(0L);
        int i;
        String selectedPath = "";
        if (files == null)
            files = new File[0];
        // Runs files.length times, then continues while the next numbered file exists, so i ends
        // on the first index past both. Example: two entries plus files 0, 1 and 2 on disk give i
        // = 3. An index with no file throws in FileReader and is skipped by the catch.
        for (i = 0; i < files.length || new File(phraseFilePath + i + ".txt").exists(); ++i) {
            String path = phraseFilePath + i + ".txt";
            File file = new File(path);

            try {
                FileReader reader = new FileReader(file);
                BufferedReader bufReader = new BufferedReader(reader);
                // checkName is the job's character name put through the chara_id_format_add_space
                // format. playerName is the name line this character writes, with the character
                // name appended when appendCharaNames is 1.
                String checkName = String.format(
                    ISFramework.getString("chara_id_format_add_space"),
                    CharaNameCache.getInstance().getCharaName(PlayerActor.getInstance2().getJobId()));
                String playerName;

                if (GameConfig.appendCharaNames==1) {
                    playerName = CharaNameCache.getInstance().appendCharaName(PlayerActor.getInstance2().getName3(), PlayerActor.getInstance2().getJobId());
                }else {
                    playerName = PlayerActor.getInstance2().getName3();
                }
                // peak starts as the first line; an empty file is skipped.
                String peak = bufReader.readLine();

                if (peak == null) {
                    reader.close();
                    bufReader.close();
                    continue;
                } else   if (peak.startsWith(HEADER_PREFIX ) ) {

                     if ( GameConfig.checkWorldMatch == 0 ) {
                    	   	if ( peak.equals(HEADER_PREFIX  + FileSizeTable.getResourceIndex())  ) {
                    	   			peak = bufReader.readLine();
                    	   		if ( peak == null ) {
                                    bufReader.close();
                                    continue;
                    	   		}
                    	   	} else {
                                bufReader.close();
                                continue;
                    	   	}

                     } else {
                      	 peak = bufReader.readLine();
                         if ( peak == null ) {
                             bufReader.close();
                             continue;
                         }
                     }
                }

                // A file matches when its name line contains checkName or equals playerName. The
                // first match sets date and selectedPath; a later match replaces selectedPath only
                // when its modification time is after date.
                if ( peak.contains(checkName) || peak.equals(playerName) ) {
                    if (!selectedPath.equals("")) {
                        long FileTime = file.lastModified();

                        if (new Date(FileTime).after(date)) {
                            selectedPath = path;
                        }
                        reader.close();
                        bufReader.close();
                        continue;
                    }
                    date.setTime(file.lastModified());
                    selectedPath = path;
                    reader.close();
                    bufReader.close();
                    continue;
                }

                // With appended names on, a name line that equals playerName once the job's
                // character name is appended also matches, under the same rule as above.
                if ( GameConfig.appendCharaNames==1 ) {
                	if ( CharaNameCache.getInstance().appendCharaName( peak, PlayerActor.getInstance2().getJobId()).equals(playerName) ){
                     if (!selectedPath.equals("")) {
                         long FileTime = file.lastModified();

                         if (new Date(FileTime).after(date)) {
                             selectedPath = path;
                         }
                         reader.close();
                         bufReader.close();
                         continue;
                     }
                     date.setTime(file.lastModified());
                     selectedPath = path;
                     reader.close();
                     bufReader.close();
                     continue;
               	 }
                }
                reader.close();
                bufReader.close();
            } catch (Exception e) {
            	if ( ReportConfig.getReleaseMode() == 1) {
            		Log.e("TEST", String.valueOf(e));
            	}
			}
        }
        // Empty when no file matched, which leads to creating a new file below.
        phraseFilePath = selectedPath;

        // i is the first unused number after the scanned range, so a new file takes it. An empty
        // folder gives FixedPhrase0.txt.
        if ( files.length == 0 || phraseFilePath == "" ) {
            File file;
            if ( files.length == 0 ) {
                file = new File(rootPath + File.separator + "FixedPhrase0" + ".txt");
                phraseFilePath = rootPath + File.separator + "FixedPhrase0" + ".txt";
            } else {
                file = new File(rootPath + File.separator + "FixedPhrase" + i + ".txt");
                phraseFilePath = rootPath + File.separator + "FixedPhrase" + i + ".txt";
            }

            // The new file gets only the header and name lines; slot lines are added later by
            // saveFile.
            try {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                PrintWriter pw = new PrintWriter(osw);
                pw.println(HEADER_PREFIX  + FileSizeTable.getResourceIndex());

                if ( GameConfig.appendCharaNames==1 ) {
                    pw.println(CharaNameCache.getInstance().appendCharaName(PlayerActor.getInstance2().getName3(), PlayerActor.getInstance2().getJobId()));
                }else {
                     pw.println(PlayerActor.getInstance2().getName3());
                }
                pw.close();
            } catch (Exception ex) {
            	if (ReportConfig.getReleaseMode() == 1) {
            		Log.e("TEST", String.valueOf(ex));
                }
			}
        }
    }


    /**
     * Shared by READ_EQUIP and READ_SKILL. When the overwrite dialog finishes, result 0 rebuilds
     * editText from equipment or skills, and any other result leaves it unchanged. Both return to
     * EDIT, and nothing is saved until the save button is pressed.
     */
    private void handleConfirmState() {
        dialog.update();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                if ( mode == STATE_READ_EQUIP ) {
                    buildEquipMacro();
                } else  {
                    buildSkillMacro();
                }
            }
            nextMode = STATE_EDIT;
        }
    }

    /**
     * When the delete dialog finishes, result 0 removes the selected slot and rewrites the file.
     * Every result returns to IDLE.
     */
    private void handleDeleteState() {
        dialog.update();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                removeCurrentPhrase();
                saveFile();
            }
            nextMode = STATE_IDLE;
        }
    }

    /**
     * When the paste dialog finishes, result 0 overwrites the selected slot with the clipboard;
     * pasteClipboard also saves and empties the buffer. Other results leave the clipboard filled,
     * so the paste button stays.
     */
    private void handlePasteState() {
        dialog.update();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                pasteClipboard();
            }
            nextMode = STATE_IDLE;
        }
    }


    private void saveFile() {
        File file = new File(phraseFilePath);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            PrintWriter pw = new PrintWriter(osw);
            pw.println(HEADER_PREFIX  + FileSizeTable.getResourceIndex() );

            if ( GameConfig.appendCharaNames==1 ) {
            	 pw.println(CharaNameCache.getInstance().appendCharaName(PlayerActor.getInstance2().getName3(), PlayerActor.getInstance2().getJobId()));
            }else {
            	 pw.println(PlayerActor.getInstance2().getName3());
            }
            // Slots are written in ascending order 1 to 60, whatever the map order. Keys outside
            // that range stay in memory but are not written.
            for (int key = 1; key < 61; key++) {
                if (phrases.containsKey(key)) {
                    Pair data = (Pair) phrases.get(key);
                    String line = key + ",\"" + (String) data.first + "\",\"" + (String) data.second + "\"";
                    pw.println(line);
                }
            }

            pw.close();
        } catch (Exception e) {
        	if ( ReportConfig.getReleaseMode() == 1) {
        		Log.e("TEST", String.valueOf(e));
        	}
		}
    }

    /**
     * Removes the selected slot's entry. Nothing happens when no entry is stored.
     */
    private void removeCurrentPhrase() {
        int slotNo = currentSlotIndex();
        if (phrases.containsKey(slotNo))
            phrases.remove(slotNo);
    }


    /**
     * Draws the edit window over the slot list: the fixed button labels, the title or a grey
     * placeholder, the body, the equipment, skill and macro-list extras enabled by GameConfig, and
     * the back label.
     */
    private void drawEditScreen() {
        String ssaFile = SSA_TEXT_FILES[1];
        NativeUImanager.drawSsaOne(ssaFile);

        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("edit_fixed_phrase"), ssaFile,
            "windowtitle_center");
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("sendmes_title"), ssaFile,
            "titlebutton_center");
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("sendmes_main_text"), ssaFile,
            "maintextbutton_center");
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("save"), ssaFile, "preservebutton_center");
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("cancel"), ssaFile, "cancelbutton_center");

        String titleDisplay = editTitle;
        if (editTitle.equals("")) {
            titleDisplay = ISFramework.getString("sendmes_title");
            // Grey is set only for the placeholder, and the colour is reset to white after the
            // title is drawn.
            GlTextRenderer.setTextColor(0xFF888888);
        }
        GlTextRenderer.drawTextCenteredAtPart(titleDisplay, ssaFile,
            "titlewindow_center");

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        if (wrappedLines != null) {
            drawTextLines();
        } else {
            String displayText = editText;
            if (editText.equals("")) {
                displayText = ISFramework.getString("sendmes_main_text");
                GlTextRenderer.setTextColor(0xFF888888);
            }
            // Without the wrapped text window, the body is cut into fixed-length pieces, one per
            // row. Example: 224 / 7 gives 32 characters per row, so a 70-character body draws
            // pieces 0-32, 32-64 and 64-70 at the part position plus 0, 1 and 2 font heights.
            int segmentLength = maxTextLength / visibleTextLines;
            int totalLength = displayText.length();
            int offsetX = 0;
            for (int segmentIndex = 0; offsetX < totalLength; segmentIndex++) {
                String segment = displayText.substring(offsetX,
                    Math.min(totalLength, offsetX + segmentLength));
                int[] pos = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[1],
                    "textwindow_str");
                GlTextRenderer.drawText(segment, pos[0], pos[1]
                    + segmentIndex * GlTextRenderer.getFontSize());
                offsetX += segmentLength;
            }
        }

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        // When equipment reading is off, its button shows a grey "???". The skill label is simply
        // not drawn when skill reading is off.
        if (GameConfig.readEquipEnabled == 0) {
            GlTextRenderer.setTextColor(0xFF888888);
            GlTextRenderer.drawTextCenteredAtPart("???", SSA_TEXT_FILES[1],
                "loadequipmentbutton_center");
            GlTextRenderer.setTextColor(0xFFFFFFFF);
        } else {
            GlTextRenderer.drawTextCenteredAtPart(
                ISFramework.getString("read_equip"), SSA_TEXT_FILES[1],
                "loadequipmentbutton_center");
        }
        if (GameConfig.readSkillEnabled == 1) {
            GlTextRenderer.drawTextCenteredAtPart(
                ISFramework.getString("read_skill"), SSA_TEXT_FILES[1],
                "loadskillbutton_center");
        }

        if (macroListScroll != null) {
            drawMacroList();
        }

        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("back"), SSA_TEXT_FILES[1],
            "backbutton_center");
    }

    /**
     * Draws the scrolling macro reference list. Each row is positioned by its offset minus the
     * scroll offset, and drawing is clipped to the viewport rectangle until refreshLayout.
     */
    private void drawMacroList() {
        int[] viewport = macroListScroll.getViewBounds();
        int lineHeight = macroListScroll.getItemSize();
        int scrollY = macroListScroll.getScrollOffset();

        int totalMacros = MacroParser.commandCount();

        int topIndex = macroListScroll.getScrollIndex();
        // One extra row covers a partly visible row while scrolling. Example: a top index of 3, 6
        // visible rows and 11 commands draw rows 3 to 9.
        int bottomIndex = Math.min(topIndex + visibleMacroRows + 1, totalMacros);

        int[] titlePos = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[1],
            "macrowindow_center");
        GlTextRenderer.drawTextCentered(
            ISFramework.getString("macro_list"), titlePos[0], titlePos[1]);

        GlTextRenderer.setupViewportRect(viewport);

        for (int i = topIndex; i < bottomIndex; i++) {
            // The row offset is converted by scale. Example: row 2 with 40-pixel rows, 10 scrolled
            // and a scale of 0.5 gives (80 - 10) * 0.5 = 35.
            int y = (int) ((i * lineHeight - scrollY) * this.scale);

            NativeUImanager.setPosition(SSA_TEXT_FILES[2], 0, y);
            NativeUImanager.drawSsaOne(SSA_TEXT_FILES[2]);
            int[] rowPos = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[2],
                "macrolist_str");
            // In test mode 0, each command prefix gets a " ～" suffix, except the avoff row when
            // avoff is enabled; otherwise prefixes are drawn bare.
            if ( ReportConfig.getTestMode() == 0 ) {
	            if ( i == MacroParser.avoffIndex && GameConfig.avoffEnabled == 1 ) {
	            	GlTextRenderer.drawText(MacroParser.commandPrefix(i),
	            			rowPos[0], rowPos[1]);
	            } else {
	                GlTextRenderer.drawText(MacroParser.commandPrefix(i) + " ～",
	                		rowPos[0], rowPos[1]);
	            }
            } else {
                GlTextRenderer.drawText(MacroParser.commandPrefix(i),
                		rowPos[0], rowPos[1]);

            }

            // Label i is drawn right-aligned at the row's right edge, rowPos[2].
            GlTextRenderer.drawTextRightAligned(
            		(String) macroLabels.get(i), rowPos[2], rowPos[1]);
        }

        GlTextRenderer.refreshLayout();
    }

    /**
     * Draws the slot-list page: arrows, headers, the page counter, action buttons greyed by state,
     * then the six slots of the current page and the selection highlight.
     */
    private void drawSlotScreen() {
        String ssaFile = SSA_TEXT_FILES[0];
        NativeUImanager.drawSsaOne(ssaFile);

        NativeUImanager.drawSsaOne(SSA_ARROW_FILES[0]);
        NativeUImanager.drawSsaOne(SSA_ARROW_FILES[1]);

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("sendmes_title"),
            ssaFile, "title_str");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("content"),
            ssaFile, "maintext_str");
        GlTextRenderer.drawTextAtPart(
            (pageIndex + 1) + "/" + 10, ssaFile,
            "listnumber_str");

        // Speak is greyed during the cooldown or when the selected slot has neither title nor
        // body. No selection maps to slot -1, which has no entry and so counts as empty.
        if (!canSpeak() || isSlotEmpty(currentSlotIndex())) {
            GlTextRenderer.setTextColor(0xFF888888);
        }
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("speech"), ssaFile, "speakbutton_center");

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        if (selectedSlot == -1) {
            GlTextRenderer.setTextColor(0xFF888888);
        }
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("edit"), ssaFile, "editbutton_center");

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        // While the clipboard is filled, the copy button shows paste, which is never greyed.
        if (!clipboardFilled) {
            if (isSlotEmpty(currentSlotIndex())) {
                GlTextRenderer.setTextColor(0xFF888888);
            }
            GlTextRenderer.drawTextCenteredAtPart(
                ISFramework.getString("copy"), ssaFile, "copybutton_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(
                ISFramework.getString("paste"), ssaFile, "copybutton_center");
        }

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        if (isSlotEmpty(currentSlotIndex())) {
            GlTextRenderer.setTextColor(0xFF888888);
        }
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("delete"), ssaFile, "deletebutton_center");

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextCenteredAtPart(
            ISFramework.getString("back"), ssaFile, "backbutton_center");

        // First slot number of the page. Example: page index 2 shows slots 13 to 18.
        int slotPage = pageIndex * 6 + 1;
        for (int i = 0; i < 6; i++) {
            int slotNo = i + slotPage;
            String numberLabel = String.valueOf(slotNo);
            GlTextRenderer.drawTextAtPart(
                numberLabel, ssaFile, "templatetext_no_str" + i);

            if (phrases.containsKey(slotNo)) {
                String name = (String) ((Pair) phrases.get(slotNo)).first;
                // Titles longer than 5 characters show their first 5 plus "...", and bodies longer
                // than 14 their first 14. With showEmptyPlaceholder on, an empty field shows the
                // grey no_fixed_phrase text instead.
                if ( GameConfig.showEmptyPlaceholder == 1 && name.length() == 0 ) {
                    name = ISFramework.getString("no_fixed_phrase");
                    GlTextRenderer.setTextColor(0xFF888888);
                } else if (name.length() > 5) {
                    name = name.substring(0, 5) + "...";
                }
                GlTextRenderer.drawTextAtPart(name, ssaFile, "templatetext_name_str"
                    + i);
                GlTextRenderer.setTextColor(0xFFFFFFFF);

                String body = (String) ((Pair) phrases.get(slotNo)).second;
                if ( GameConfig.showEmptyPlaceholder == 1 && body.length() == 0 ) {
                    body = ISFramework.getString("no_fixed_phrase");
                    GlTextRenderer.setTextColor(0xFF888888);
                } else if (body.length() > 14) {
                    body = body.substring(0, 14) + "...";
                }
                GlTextRenderer.drawTextAtPart(body, ssaFile, "templatetext_text_str"
                    + i);
                GlTextRenderer.setTextColor(0xFFFFFFFF);
            }else if ( GameConfig.showEmptyPlaceholder == 1) {
                    GlTextRenderer.setTextColor(0xFF888888);
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("no_fixed_phrase"), ssaFile, "templatetext_name_str"+ i);
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("no_fixed_phrase"), ssaFile, "templatetext_text_str"+ i);
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
            }
        }
        drawSelectionHighlight();
    }

    /**
     * Overlays a translucent grey rectangle on the selected row's hit part, reading the part
     * position as left, top, right, bottom.
     */
    private void drawSelectionHighlight() {
        if (selectedSlot != -1) {
            int[] rect = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[0],
                "templatetext_hit" + selectedSlot);
            ColorPolygon highlight = new ColorPolygon(rect[0], rect[1], rect[2]
                - rect[0], rect[3] - rect[1]);
            highlight.setColors(0x66888888, 0x66888888, 0x66888888, 0x66888888);
            highlight.draw();
        }
    }

    /**
     * Draws the wrapped body lines through textScroll, or the grey placeholder when there are
     * none. Two rows past the visible count are drawn so partly scrolled rows appear. Row offsets
     * here are used without scale.
     */
    private void drawTextLines() {
        if (wrappedLines.size() == 0) {
            GlTextRenderer.setTextColor(0xFF888888);
            int[] pos = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[1],
                "textwindow_str");
            GlTextRenderer.drawText(
                ISFramework.getString("sendmes_main_text"), pos[0], pos[1]);
        } else {
            int[] viewport = textScroll.getViewBounds();
            int lineHeight = textScroll.getItemSize();
            int totalLines = wrappedLines.size();
            int scrollY = textScroll.getScrollOffset();

            int topIndex = textScroll.getScrollIndex();
            int bottomIndex = Math.min(topIndex + visibleTextLines + 2, totalLines);

            GlTextRenderer.setupViewportRect(viewport);

            for (int i = topIndex; i < bottomIndex; i++) {
                int y = i * lineHeight - scrollY;
                GlTextRenderer.drawText(
                    (String) wrappedLines.get(i), 0, y);
            }

            GlTextRenderer.refreshLayout();
        }
    }


    /**
     * Handles the slot list. touchNames holds pairs of part name and touch state, so the loop
     * steps by 2 and acts only on DOWN. Most buttons act and return, so later touches in the same
     * frame are ignored. Selecting a row does not return, and the loop carries on.
     */
    private void handleSlotTouch() {
        int touchPartCount = NativeUImanager.updateTouchParts(SSA_TEXT_FILES[0]);
        for (int idx = 0; idx < touchPartCount; idx += 2) {
            String partName = NativeUImanager.touchNames[idx];
            String touchState = NativeUImanager.touchNames[idx + 1];

            if (!touchState.equals("DOWN")) {
                continue;
            }

            // Page arrows wrap: left from 0 goes to 9 and right from 9 goes to 0. The selection is
            // cleared because rows refer to the old page.
            if (partName.equals("leftbutton_hit")) {
                ISFramework.moveToPart(idx);
                if (--pageIndex < 0) {
                    pageIndex = 9;
                }
                selectedSlot = -1;
                return;
            }

            if (partName.equals("rightbutton_hit")) {
                ISFramework.moveToPart(idx);
                pageIndex++;
                if (pageIndex >= 10) {
                    pageIndex = 0;
                }
                selectedSlot = -1;
                return;
            }

            for (int i = 0; i < 6; i++) {
                if (partName.equals("templatetext_hit" + i)) {
                    ISFramework.moveToPart(idx);
                    selectedSlot = i;
                    break;
                }
            }

            if (partName.equals("backbutton_hit")) {
                ISFramework.moveToPart(idx);
                if (NativeConnection.isFieldMode()) {
                    ChatSender.openScreen(4);
                } else {
                    IslandMainScreen.setBannerMode(7);
                }
                return;
            }

            // speak checks the cooldown again. A false result (no entry or an empty body) ends
            // handling with nothing else changed.
            if (partName.equals("speakbutton_hit") && selectedSlot != -1
                && canSpeak()) {
                if (speak(currentSlotIndex())) {
                    ISFramework.moveToPart(idx);
                    lastSpeakTime = SystemClock.uptimeMillis();
                }
                return;
            }

            // Edit opens even for an empty slot, starting from a blank title and body. layoutText
            // makes the wrapped view match editText before the edit window is drawn.
            if (partName.equals("editbutton_hit") && selectedSlot != -1) {
                ISFramework.moveToPart(idx);
                nextMode = STATE_EDIT;
                int slotNo = currentSlotIndex();
                if (phrases.containsKey(slotNo)) {
                    editTitle = (String) ((Pair) phrases.get(slotNo)).first;
                    editText = (String) ((Pair) phrases.get(slotNo)).second;
                } else {
                    editText = "";
                    editTitle = "";
                }
                layoutText(editText);
                return;
            }

            // The first press copies a slot that has a title or body. With a filled clipboard, an
            // empty target is overwritten at once, a different target asks for confirmation
            // through STATE_PASTE, and a target equal to the clipboard just empties it.
            if (partName.equals("copybutton_hit")) {
                if (!clipboardFilled) {
                    if (!isSlotEmpty(currentSlotIndex())) {
                        ISFramework.moveToPart(idx);
                        clipboardTitle = (String) ((Pair) phrases.get(currentSlotIndex())).first;
                        clipboardText = (String) ((Pair) phrases.get(currentSlotIndex())).second;
                        clipboardFilled = true;
                    }
                } else {
                    ISFramework.moveToPart(idx);
                    int targetSlot = currentSlotIndex();

                    if (isSlotEmpty(targetSlot)) {
                        pasteClipboard();
                    } else if (!((String) ((Pair) phrases.get(targetSlot)).first).equals(clipboardTitle)
                        || !((String) ((Pair) phrases.get(targetSlot)).second).equals(clipboardText)) {
                        nextMode = STATE_PASTE;
                        dialog.setupInputDialog(ISFramework.getStringArray("paste_onfirmation"),
                            ISFramework.getString("yes"),
                            ISFramework.getString("no"));
                    } else {
                        clipboardFilled = false;
                    }
                }
                return;
            }

            // Deletion asks for confirmation only when the slot has a non-empty title or body. An
            // entry with both empty is left alone, and the touch falls through.
            if (partName.equals("deletebutton_hit") && selectedSlot != -1) {
                int slotNo = currentSlotIndex();
                if (phrases.containsKey(slotNo)) {
                    if (!((String) ((Pair) phrases.get(slotNo)).first).equals("")
                        || !((String) ((Pair) phrases.get(slotNo)).second).equals("")) {
                        ISFramework.moveToPart(idx);
                        nextMode = STATE_DELETE;
                        dialog.setupInputDialog(ISFramework.getStringArray("recvmes_really_delete"),
                            ISFramework.getString("yes"),
                            ISFramework.getString("no"));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Handles the edit window. The scroll panels get the touch first. If the text panel reports a
     * change, the body TextInput opens at once and buttons are not checked this frame.
     */
    private void handleEditTouch() {
        if (macroListScroll != null) {
            macroListScroll.handleTouchFull(MacroParser.commandCount());
        }

        boolean scrollTapped = false;
        if (textScroll != null) {
            textScroll.handleTouchFull(wrappedLines.size());

            if (textScroll.isChanged()) {
                nextMode = STATE_TEXT;
                TextInput.open(editText, 0, 1, maxTextLength);
                return;
            } else  {
                // When the text can scroll, a tap on the text window is left to scrolling and does
                // not open the editor; the main text button still does.
                scrollTapped = textScroll.canScroll();
            }
        }

        int touchPartCount = NativeUImanager.updateTouchParts(SSA_TEXT_FILES[1]);
        for (int idx = 0; idx < touchPartCount; idx += 2) {
            String partName = NativeUImanager.touchNames[idx];
            String touchState = NativeUImanager.touchNames[idx + 1];

            if (touchState.equals("DOWN")) {
                if (partName.equals("preservebutton_hit")) {
                    ISFramework.moveToPart(idx);
                    // Save stores editTitle and editText in the current slot and rewrites the
                    // file; cancel and back discard both.
                    Pair data = new Pair(editTitle, editText);
                    phrases.put(currentSlotIndex(), data);
                    saveFile();
                    nextMode = STATE_IDLE;
                    return;
                }

                if (partName.equals("cancelbutton_hit")
                    || partName.equals("backbutton_hit")) {
                    ISFramework.moveToPart(idx);
                    nextMode = STATE_IDLE;
                    return;
                }

                if (partName.equals("titlebutton_hit")
                    || partName.equals("titlewindow_hit")) {
                    ISFramework.moveToPart(idx);
                    nextMode = STATE_TITLE;
                    // TextInput opens with the limit of the field being edited. update collects
                    // the result in STATE_TITLE or STATE_TEXT.
                    TextInput.open(editTitle, 0, 1, maxNameLength);
                    return;
                }

                if (partName.equals("maintextbutton_hit")
                    || !scrollTapped && partName.equals("textwindow_hit")) {
                    ISFramework.moveToPart(idx);
                    nextMode = STATE_TEXT;
                    TextInput.open(editText, 0, 1, maxTextLength);
                    return;
                }

                if (GameConfig.readEquipEnabled == 1
                		&& partName.equals("loadequipmentbutton_hit")) {
                    ISFramework.moveToPart(idx);
                    // Filling from equipment asks first when the stored body or the text being
                    // edited is non-empty, so existing text is not replaced without confirmation.
                    // Otherwise the macro replaces editText at once.
                    if (hasBody(currentSlotIndex()) || !editText.equals("")) {
                        dialog.setupInputDialog(
                            ISFramework.getStringArray("read_equip_text_write"),
                            ISFramework.getString("yes"),
                            ISFramework.getString("no"));
                        nextMode = STATE_READ_EQUIP;
                    } else {
                        buildEquipMacro();
                    }
                    return;
                }

                // Skill reading follows the same rule and reuses the same confirmation text.
                if (GameConfig.readSkillEnabled == 1
                    && partName.equals("loadskillbutton_hit")) {
                    ISFramework.moveToPart(idx);
                    if (hasBody(currentSlotIndex()) || !editText.equals("")) {
                        dialog.setupInputDialog(
                            ISFramework.getStringArray("read_equip_text_write"),
                            ISFramework.getString("yes"),
                            ISFramework.getString("no"));
                        nextMode = STATE_READ_SKILL;
                    } else {
                        buildSkillMacro();
                    }
                    return;
                }
            }
        }
    }


    public static FixedPhraseScreen getInstance() {
        return instance;
    }

    /**
     * Maps the selection to a slot number from 1 to 60 as page * 6 + row + 1. Example: page 3, row
     * 4 gives 23. Returns -1 when no row is selected.
     */
    private int currentSlotIndex() {
        if (selectedSlot == -1) {
            return -1;
        }
        return pageIndex * 6 + (selectedSlot + 1);
    }

    /**
     * True when the slot has no entry, or when both its title and body are empty.
     */
    private boolean isSlotEmpty(int slotIndex) {
        if (!phrases.containsKey(slotIndex)) {
            return true;
        }
        return ( ((String) ((Pair) phrases.get(slotIndex)).first).equals("") &&
               ((String) ((Pair) phrases.get(slotIndex)).second).equals("") );
    }

    /**
     * Allows speaking once more than 2000 ms of uptime have passed since lastSpeakTime. Example:
     * after speaking at 10000, the next speak is allowed from 12001.
     */
    private boolean canSpeak() {
        return SystemClock.uptimeMillis() - lastSpeakTime > 2000L;
    }

    /**
     * Writes the clipboard into the selected slot, replacing any entry, then saves the file and
     * empties the clipboard.
     */
    private void pasteClipboard() {
        Pair clipboardData = new Pair(clipboardTitle, clipboardText);
        phrases.put(currentSlotIndex(), clipboardData);
        saveFile();
        clipboardFilled = false;
    }

    private void buildEquipMacro() {
        String macro;
        if ( GameConfig.longMacroMode == 1 ) {
        	macro = "@eq " + PlayerActor.getInstance2().getSlotDescription(2);
            macro += "@eq " + PlayerActor.getInstance2().getSlotDescription(0);
            macro += "@eq " + PlayerActor.getInstance2().getSlotDescription(1);
         	String assassinCloak = PlayerActor.getInstance2().getSlotDescription(4);
            if (assassinCloak.length() > 0) {
                macro += "@ac " + assassinCloak;
            } else if(GameConfig.appendZeroAc == 1) {
            	macro += "@ac 0";
            }
         	String innerArmor = PlayerActor.getInstance2().getSlotDescription(5);
            if (innerArmor.length() > 0) {
                macro += "@eq " + innerArmor;
            }
        } else {
            macro = "@eq " + PlayerActor.getInstance2().getSlotName(2);
            macro += "@eq " + PlayerActor.getInstance2().getSlotName(0);
            macro += "@eq " + PlayerActor.getInstance2().getSlotName(1);
         	String assassinCloak = PlayerActor.getInstance2().getSlotName(4);
            if (assassinCloak.length() > 0) {
                macro += "@ac " + assassinCloak;
            } else if(GameConfig.appendZeroAc == 1) {
            	macro += "@ac 0";
            }
         	String innerArmor = PlayerActor.getInstance2().getSlotName(5);
            if (innerArmor.length() > 0) {
                macro += "@eq " + innerArmor;
            }
        }
        if ( GameConfig.avoffEnabled == 1 ) {
        	macro += "@avoff";
        }
        if (GameConfig.awEnabled == 1) {
            String weapon = PlayerActor.getInstance2().getSlotDescription(8);
            if (weapon.length() > 0) {
                macro += "@aw " + weapon;
            }
        }
        String accessory1 = PlayerActor.getInstance2().getSlotName(6);
        if (accessory1.length() > 0) {
            macro += "@eq " + accessory1;
        }
        String accessory2 = PlayerActor.getInstance2().getSlotName(7);
        if (accessory2.length() > 0) {
            macro += "@eq " + accessory2;
        }
        String shield = PlayerActor.getInstance2().getSlotName(3);
        if (shield.length() > 0) {
            macro += "@ac " + shield;
        }

        editText = macro;
        layoutText(editText);
    }

    /**
     * Fills phrases from phraseFilePath; a missing file leaves the map empty. Data lines have the
     * form slot,"title","body". Blank lines are skipped.
     */
    private void loadFile() {
        File file = new File(phraseFilePath);
        if (!file.exists()) {
            return;
        }
        try {
            Reader reader = new FileReader(file);
            BufferedReader bufReader = new BufferedReader(reader);
            // The first line is consumed either way: a header, after which the name line is
            // skipped too, or the name line of a file without a header.
            String peak = bufReader.readLine();

            // skip the player name line that follows the header
            if (peak.startsWith(HEADER_PREFIX ) ) {
            	bufReader.readLine();
            }
            while (true) {
                String line = bufReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.equals("")) {
                    continue;
                }

                // Only lines with exactly three comma fields are kept. Empty quoted fields still
                // count, so 5,"","" gives three parts.
                String[] parts = line.split(",");
                if (parts.length != 3) {
                    continue;
                }

                String title = stripQuotes(parts[1]);
                // Titles are cut to 16 characters and bodies to maxTextLength, so loaded values
                // fit the input limits.
                if (title.length() > 16) {
                    title = title.substring(0, 16);
                }

                String body = stripQuotes(parts[2]);
                if (body.length() > maxTextLength) {
                    body = body.substring(0, maxTextLength);
                }

                Pair data = new Pair(title, body);
                // A slot field that is not an integer throws into the catch, ending the load with
                // the lines already read kept. A repeated slot number keeps the last line read.
                phrases.put(Integer.parseInt(parts[0]), data);
            }

            bufReader.close();
            reader.close();
        } catch (Exception e) {
        	if (ReportConfig.getReleaseMode() == 1) {
        		Log.e("TEST", String.valueOf(e));
        	}
		}
    }


    /**
     * Sends the slot body to chat after macro expansion. Returns false without sending when the
     * slot has no entry, the cooldown is running or the body is empty. Only a send restarts the
     * cooldown.
     */
    public boolean speak(int slotNo) {
        if (!phrases.containsKey(slotNo) || !canSpeak()) {
            return false;
        }

        String text = (String) ((Pair) phrases.get(slotNo)).second;
        if (text.length() > 0) {
            text = MacroParser.expandMacro(text);
            String remaining = ChatPanel.prepareChatText(text);
            // Feeds each remainder returned by processChatInput back in until it returns an empty
            // string.
            while (remaining.length() > 0) {
                remaining = ChatPanel.processChatInput(1, remaining);
            }
            lastSpeakTime = SystemClock.uptimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Releases the native layout data through deleteSsaFiles.
     */
    public void release() {
        deleteSsaFiles();
    }

    /**
     * Deletes the slot-list and edit layouts. The macro-row layout is deleted only under the same
     * macroFileEnabled condition that loaded it.
     */
    public void deleteSsaFiles() {
        NativeUImanager.deleteSsaFile(SSA_TEXT_FILES[0]);
        NativeUImanager.deleteSsaFile(SSA_TEXT_FILES[1]);
        if ( GameConfig.macroFileEnabled == 1 ) {
        	NativeUImanager.deleteSsaFile(SSA_TEXT_FILES[2]);
        }
    }

    /**
     * Always draws the slot list first. On top of it goes the confirm dialog for the four dialog
     * modes, or the edit window for EDIT, TEXT and TITLE.
     */
    public void draw() {
        drawSlotScreen();
        switch (mode) {
            case STATE_DELETE:
            case STATE_PASTE:
            case STATE_READ_EQUIP:
            case STATE_READ_SKILL:
                dialog.draw();
                break;
            case STATE_EDIT:
            case STATE_TEXT:
            case STATE_TITLE:
                drawEditScreen();
                break;
        }
    }

    /**
     * Loads and positions all layouts, then picks the phrase file, sets the text cap, reloads
     * phrases, resets screen state and builds the scroll panels and macro labels.
     */
    public void loadAssets() {
        String d = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(d, SSA_TEXT_FILES[0], SSA_PARTS_FILES[0], 1.0f);
        NativeUImanager.AddBmpFile(d, SSA_TEXT_FILES[0], SSA_PARTS_FILES[1]);

        NativeUImanager.loadSsaFileB(d, SSA_TEXT_FILES[1], SSA_PARTS_FILES[0], 1.0f);
        NativeUImanager.AddBmpFile(d, SSA_TEXT_FILES[1], SSA_PARTS_FILES[1]);
        // The edit layout frame depends on the enabled extras: 4 with skill reading, 3 with the
        // text window, 2 otherwise, and 1 without the macro list. The skill layout also raises the
        // visible row counts before the scroll panels below are set up with them.
        NativeUImanager.gotoFrame(SSA_TEXT_FILES[0], 1);
        if ( GameConfig.macroFileEnabled == 1 ) {
	        if ( GameConfig.readSkillEnabled == 1 ) {
	        	NativeUImanager.gotoFrame(SSA_TEXT_FILES[1], 4);
	            visibleMacroRows = 8;
	            visibleTextLines = 9;
	        } else if ( GameConfig.textWindowEnabled == 1 ) {
	        	NativeUImanager.gotoFrame(SSA_TEXT_FILES[1],3);
	        } else {
	        	NativeUImanager.gotoFrame(SSA_TEXT_FILES[1],2);
	        }

            NativeUImanager.loadSsaFileB(d, SSA_TEXT_FILES[2], SSA_PARTS_FILES[0], 1.0f);
            NativeUImanager.AddBmpFile(d,  SSA_TEXT_FILES[2],
                SSA_PARTS_FILES[1]);
            NativeUImanager.gotoFrame(SSA_TEXT_FILES[2], 1);
        } else {
            NativeUImanager.gotoFrame(SSA_TEXT_FILES[1], 1);
        }

        NativeUImanager.loadSsaFileB(d, SSA_ARROW_FILES[0], SSA_PARTS_FILES[0], 1.0f);
        NativeUImanager.AddBmpFile(d,  SSA_ARROW_FILES[0],
                SSA_PARTS_FILES[1]);
        NativeUImanager.loadSsaFileB(d, SSA_ARROW_FILES[1], SSA_PARTS_FILES[0], 1.0f);
        NativeUImanager.AddBmpFile(d, SSA_ARROW_FILES[1],
                SSA_PARTS_FILES[1]);

        // The arrow animations are placed at the layout's arrow button centres, scaled to the
        // screen.
        float scaleX = GlTextRenderer.getScreenInfo().getScaleX();
        float scaleY = GlTextRenderer.getScreenInfo().getScaleY();

        int[] leftPos = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[0], "leftbutton_center");
        NativeUImanager.setPosition(SSA_ARROW_FILES[0], (int) (leftPos[0] * scaleX),
            (int) (leftPos[1] * scaleY));

        int[] rightPos = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[0], "rightbutton_center");
        NativeUImanager.setPosition(SSA_ARROW_FILES[1],(int) (rightPos[0] * scaleX),
            (int) (rightPos[1] * scaleY));

        // Order matters here: phraseFilePath, phrases and maxTextLength must all be set before
        // loadFile reads and truncates entries.
        prepareFixedPhraseFiles();
        phrases = new LinkedHashMap();
        dialog = new DialogWidget();
        dialog.loadResources();
        dialog.reset();
        if ( GameConfig.longMacroMode == 1 ) {
        	maxTextLength = 600;
        }else {
        	maxTextLength = 224;
        }
        loadFile();

        // State is reset on each call, so the selection, page, clipboard and cooldown start fresh.
        nextMode = STATE_IDLE;
        mode = STATE_IDLE;
        selectedSlot = -1;
        pageIndex = 0;
        clipboardFilled = false;
        lastSpeakTime = 0L;
        if ( GameConfig.macroFileEnabled == 1 ) {

            macroListScroll = new ScrollPanel();
            macroListScroll.setParts(SSA_TEXT_FILES[1], "macrolist_scroll_hit",
                "macrolist_viewport", "macrolist_singlesize", "macrolist_bar",
                "macrolist_holder", "macrolist_bar_hit");
            // setup receives visibleMacroRows as adjusted above.
            macroListScroll.setup(visibleMacroRows, ScrollPanel.TouchMode.TOUCH_UP);
            macroListScroll.setForwardInput(false);
        }

        if ( GameConfig.textWindowEnabled == 1 ) {
            textScroll = new ScrollPanel();
            textScroll.setParts(SSA_TEXT_FILES[1], "textwindow_hit",
                "textscroll_viewport", "text_singlesize", "textscroll_bar",
                "textscroll_holder", "textscroll_bar_hit");
            textScroll.setup(visibleTextLines, ScrollPanel.TouchMode.TOUCH_UP);
            textScroll.setTapSlop(3f);

            int[] scrollBounds = NativeUImanager.getPartsPosition(SSA_TEXT_FILES[1], "textwindow_str");

            // The line width for wrapText is the part's right edge minus its left edge.
            textLineWidth = scrollBounds[2] - scrollBounds[0];
            wrappedLines = new ArrayList();
        }

        // Entry order must match MacroParser's command indices for drawMacroList. The aw, avoff
        // and skill_use entries depend on GameConfig flags.
        macroLabels = new ArrayList();
        macroLabels.add(ISFramework.getString("macro_tr"));
        macroLabels.add(ISFramework.getString("macro_gr"));
        macroLabels.add(ISFramework.getString("macro_gu"));
        macroLabels.add(ISFramework.getString("macro_sh"));
        macroLabels.add(ISFramework.getString("macro_sa"));
        macroLabels.add(ISFramework.getString("macro_p"));
        macroLabels.add(ISFramework.getString("macro_eq"));
        macroLabels.add(ISFramework.getString("macro_ac"));
        if (GameConfig.awEnabled == 1) {
            macroLabels.add(ISFramework.getString("macro_aw"));
        }
        macroLabels.add(ISFramework.getString("macro_ap"));
        if (GameConfig.avoffEnabled == 1) {
            macroLabels.add(ISFramework.getString("macro_avoff"));
        }
        if ( GameConfig.readSkillEnabled == 1 ) {
        	macroLabels.add(ISFramework.getString("skill_use"));
        }
    }

    /**
     * Advances the arrow animations, runs the per-mode logic, then applies nextMode. EDIT keeps
     * the scroll panels' item counts current, TITLE and TEXT poll TextInput, and the dialog modes
     * poll the dialog.
     */
    public void update() {
        NativeUImanager.addAnimTime(SSA_ARROW_FILES[0],  (int) FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime( SSA_ARROW_FILES[1],
             (int) FrameTimer.getFrameDelta());

        switch (mode) {
            case STATE_EDIT:
                if (macroListScroll != null) {
                    macroListScroll.onItemCountChanged(MacroParser.commandCount());
                }
                if (textScroll != null) {
                    textScroll.onItemCountChanged(wrappedLines.size());
                }
                break;
            case STATE_DELETE:
                handleDeleteState();
                break;
            case STATE_TITLE:
                if (TextInput.isFinished()) {
                    // Commas become full-width commas and newlines are removed. This keeps the
                    // value on one line and lets it split into the three fields loadFile expects.
                    editTitle = TextInput.getText().replaceAll(",", "，")
                        .replaceAll("\n", "");
                    nextMode = STATE_EDIT;
                }
                break;
            case STATE_TEXT:
                if (TextInput.isFinished()) {
                    editText = TextInput.getText().replaceAll(",", "，")
                        .replaceAll("\n", "");
                    // The new body is rewrapped for the text window before returning to EDIT.
                    layoutText(editText);
                    nextMode = STATE_EDIT;
                }
                break;
            case STATE_PASTE:
                handlePasteState();
                break;
            case STATE_READ_EQUIP:
            case STATE_READ_SKILL:
                handleConfirmState();
                break;
        }

        // A mode set by any handler takes effect only here, so update, draw and handleInput all
        // see it from the next call on.
        if (mode != nextMode) {
            mode = nextMode;
        }
    }


    /**
     * True when the slot exists and has a non-empty body. Unlike isSlotEmpty, a title alone does
     * not count.
     */
    public boolean hasBody(int slotNo) {
        if (!phrases.containsKey(slotNo)) {
            return false;
        }
        return !((String) ((Pair) phrases.get(slotNo)).second).equals("");
    }

    /**
     * True when the slot exists and has a non-empty title.
     */
    public boolean hasTitle(int slotNo) {
        if (!phrases.containsKey(slotNo)) {
            return false;
        }
        return !((String) ((Pair) phrases.get(slotNo)).first).equals("");
    }

    /**
     * Returns slot numbers whose body is non-empty, in the map's insertion order.
     */
    public ArrayList getSpeakableSlots() {
        ArrayList slots = new ArrayList();
        Iterator keys = phrases.keySet().iterator();
        while (keys.hasNext()) {
            int slotNo = ((Integer) keys.next()).intValue();
            String body = (String) ((Pair) phrases.get(slotNo)).second;
            if (body.length() > 0) {
                slots.add(slotNo);
            }
        }
        return slots;
    }

    /**
     * Returns the position of slotNo in the map's iteration order, counting entries with empty
     * bodies, or -1 if it is absent. It can therefore differ from the slot's position in
     * getSpeakableSlots.
     */
    public int indexOfSlot(int slotNo) {
        int idx = 0;
        Iterator keys = phrases.keySet().iterator();
        while (keys.hasNext()) {
            if (((Integer) keys.next()).intValue() == slotNo) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * The slot must exist: for a missing slot get returns null and reading first throws
     * NullPointerException. Check hasTitle first.
     */
    public String getTitle(int slotNo) {
        return (String) ((Pair) phrases.get(slotNo)).first;
    }

    // The shortcut bar labels a phrase slot with the phrase's title.
    public boolean hasPhrase(int slotNo) {
        return hasTitle(slotNo);
    }

    /**
     * Same precondition as getTitle.
     */
    public String getPhrase(int slotNo) {
        return getTitle(slotNo);
    }

    /**
     * Routes touches by mode: the slot list in IDLE, the dialog in the four confirm modes and the
     * edit window in EDIT. TITLE and TEXT take no touches here while TextInput is open.
     */
    public void handleInput() {
        switch (mode) {
            case STATE_IDLE:
                handleSlotTouch();
                break;
            case STATE_DELETE:
            case STATE_PASTE:
            case STATE_READ_EQUIP:
            case STATE_READ_SKILL:
                dialog.processTouch();
                break;
            case STATE_EDIT:
                handleEditTouch();
                break;
        }
    }
}
