/*
 * Shows guild-member entries one category at a time in a six-row list clipped to a screen
 * rectangle, with two arrow animations that switch categories and a cancel button. open() loads
 * three native layouts, reads the text origin and row height, and turns the caller's touch
 * rectangle into a viewport; setItems() builds the rows. handleInput() turns touches into changes
 * of scrollOffset and selected, updateScroll() moves scrollPos after it with momentum and
 * clamping, and draw() paints from scrollPos. open() must run before draw() or handleInput(),
 * which divide by rowHeight and read touchArea.
 */
package app.ui2;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.GuildMember;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

/**
 * Scrollable, categorized list panel.
 * Shows the entries of one category at a time; arrow buttons switch between categories.
 */
public class MessageListView {
    /**
     * Index 0 is the list body, which is also the only file deleteFiles() removes; indices 1 and 2
     * are the arrow animations, placed at anime_pos0 and anime_pos1 and advanced in
     * updateScroll().
     */
    private static final String[] animationFiles = {
        "/ui/message_list2.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
    };
    /**
     * Index 0 is passed as the parts file when each layout is loaded; index 1 is added to each
     * layout as a bitmap file.
     */
    private static final String[] partsFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    /**
     * Part names touched in "/ui/message_list1.dat": anime_hit0 steps back one category,
     * anime_hit1 steps forward, button_hit0 cancels.
     */
    private static final String[] hitNames = {
        "anime_hit0", "anime_hit1", "button_hit0"
    };

    // Layout fields
    private int[] bounds;
    /**
     * Screen rectangle {left, top, right, bottom} from open(); a touch counts only when it lies
     * strictly inside it.
     */
    private int[] touchArea;
    /**
     * Position of row 0, read from the text_str1 part of the list layout.
     */
    private int textX, textY;
    /**
     * Vertical distance from text_str1 to text_str2; also the finger travel beyond which a press
     * stops counting as a tap.
     */
    private int rowHeight;

    // Category fields
    private int categoryIndex;
    /**
     * One Vector of ListEntry per source category; null before setItems() and after release().
     */
    private Vector[] categories;

    // Touch/scroll fields
    private int touchStartY, lastTouchX;
    /**
     * scrollOffset is the target moved by drags and momentum, scrollVelocity its change per
     * update, and scrollPos the clamped copy that draw() and the tap hit test use.
     */
    private int scrollOffset, scrollVelocity, scrollPos;

    // Animation state
    private int animOffset;

    // Selection state
    private int pressY, lastPressX;
    /**
     * True while the current press can still select a row; cleared once the finger moves more than
     * rowHeight from pressY.
     */
    private boolean dragging;
    /**
     * Row index in the current category drawn in white and reported by getSelectedId().
     */
    private int selected;

    /**
     * Advance or retreat the active category tab, wrapping cyclically.
     * Resets scroll state on every category change.
     */
    private void switchCategory(int delta) {
        // Wraps to the opposite end instead of using a modulo, so with three categories index 0
        // and delta -1 becomes 2, and index 2 and delta +1 becomes 0.
        if (this.categories != null) {
            this.categoryIndex += delta;
            if (this.categoryIndex < 0) {
                this.categoryIndex = this.categories.length - 1;
            }
            if (this.categories.length <= this.categoryIndex) {
                this.categoryIndex = 0;
            }
            // The new category starts at its top with its first row selected; touchStartY -1 ends
            // any drag so the next MOVE does not scroll the new list.
            this.scrollOffset = 0;
            this.scrollPos = 0;
            this.selected = 0;
            this.scrollVelocity = 0;
            this.touchStartY = -1;
            this.lastPressX = this.lastTouchX;
        }
    }

    /**
     * Deletes the list's native SSA file.
     */
    private void deleteFiles() {
        // Removes the layout loaded under animationFiles[0] in open().
        NativeUImanager.deleteSsaFile(animationFiles[0]);
    }

    /**
     * Unloads the native list resource and clears category data.
     */
    public void release() {
        // With categories null, draw() skips the rows and taps cannot select; updateScroll() and
        // the getters fall into their catch blocks.
        this.categories = null;
        deleteFiles();
    }

    /**
     * Renders the message list panel.
     * Draws SSA animations and text items for the active category.
     */
    public void draw() {
        // Reset every frame, so the list layout and text have no horizontal shift.
        this.animOffset = 0;
        // Clips the list to bounds, whose y was measured from the bottom of the screen in open().
        GlTextRenderer.setupViewportRect(this.bounds);
        boolean haveCategories = this.categories != null;
        // With fewer than six rows the layout moves up one rowHeight per missing row; for 4 rows,
        // rowHeight 30, scrollPos 0 and scale 1 it sits at y = -60.
        if (haveCategories && this.categories[this.categoryIndex].size() < 6) {
            String path = animationFiles[0];
            int x = (int) ((float) this.animOffset * GlTextRenderer.getScreenInfo().getDrawScaleX());
            // Only the part of the scroll inside one row moves the layout; scrollPos 75 with
            // rowHeight 30 gives mod 15, so the layout is drawn at -15 times scaleY.
            int mod = this.scrollPos % this.rowHeight;
            NativeUImanager.setPosition(path, x,
                (int) (-mod - this.rowHeight * (6 - this.categories[this.categoryIndex].size())
                    * GlTextRenderer.getScreenInfo().getDrawScaleY()));
        } else {
            String path = animationFiles[0];
            int x = (int) ((float) this.animOffset * GlTextRenderer.getScreenInfo().getDrawScaleX());
            int mod = this.scrollPos % this.rowHeight;
            NativeUImanager.setPosition(path, x,
                (int) (-(float) mod * GlTextRenderer.getScreenInfo().getDrawScaleY()));
        }
        if (this.categories != null) {
            // First visible row plus up to seven rows, the extra one for the partly shown row;
            // scrollPos 75 and rowHeight 30 give rows 2 to 8, capped at the list size.
            int start = this.scrollPos / this.rowHeight;
            int end = Math.min(this.categories[this.categoryIndex].size(), start + 7);
            int i = start;
            while (i < end) {
                if (i == this.selected) {
                    GlTextRenderer.setColor(0xFFFFFFFF);
                } else {
                    GlTextRenderer.setColor(0xFF777777);
                }
                // Row y is textY + rowHeight * i - scrollPos; textY 40, row 3, scrollPos 75 gives
                // 40 + 90 - 75 = 55.
                GlTextRenderer.drawText(
                    ((ListEntry) this.categories[this.categoryIndex].get(i)).text,
                    this.textX + this.animOffset,
                    this.textY + this.rowHeight * i - this.scrollPos);
                i++;
            }
        }
        // The viewport is reset first so the cancel label and arrows are not clipped to the list.
        GlTextRenderer.resetViewport();
        int[] pos = NativeUImanager.getPartsPosition("/ui/message_list1.dat", "button_center0");
        GlTextRenderer.setColor(0xFFFFFFFF);
        GlTextRenderer.drawTextCentered(ISFramework.getString("cancel"), pos[0], pos[1]);
        NativeUImanager.drawSsaOne(animationFiles[1]);
        NativeUImanager.drawSsaOne(animationFiles[2]);
    }

    /**
     * Opens the message list panel.
     * Loads SSA layout, reads part positions, and stores the touch/visibility bounds.
     */
    public void open(int[] touchBounds) {
        String reportDir = ReportConfig.reportDir;
        // The list layout must be loaded and on frame 1 before its parts are read below.
        NativeUImanager.loadSsaFileB(reportDir, animationFiles[0], partsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(reportDir, animationFiles[0], partsFiles[1]);
        NativeUImanager.gotoFrame(animationFiles[0], 1);
        reset();
        // Placed at the origin so the text_str positions read next are unscrolled layout
        // coordinates.
        NativeUImanager.setPosition(animationFiles[0], 0, 0);
        int[] item0Pos = NativeUImanager.getPartsPosition(animationFiles[0], "text_str1");
        int[] item1Pos = NativeUImanager.getPartsPosition(animationFiles[0], "text_str2");
        this.textX = item0Pos[0];
        this.textY = item0Pos[1];
        // text_str1 at y 40 and text_str2 at y 70 give a rowHeight of 30.
        this.rowHeight = item1Pos[1] - this.textY;
        // Keeps the caller's array itself, not a copy.
        this.touchArea = touchBounds;
        this.bounds = new int[4];
        // Converts {left, top, right, bottom} to {x, y from bottom, width, height}; {10, 100, 310,
        // 280} on a 480-high screen gives {10, 200, 300, 180}.
        this.bounds[0] = touchBounds[0];
        this.bounds[1] = GlTextRenderer.getScreenHeight() - touchBounds[3];
        this.bounds[2] = touchBounds[2] - touchBounds[0];
        this.bounds[3] = touchBounds[3] - touchBounds[1];

        // Load arrow animations
        NativeUImanager.loadSsaFileB(reportDir, animationFiles[1], partsFiles[0], 1.0f);
        // Both arrow layouts load the same parts and bitmap files as the list body.
        NativeUImanager.AddBmpFile(reportDir, animationFiles[1], partsFiles[1]);
        NativeUImanager.loadSsaFileB(reportDir, animationFiles[2], partsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(reportDir, animationFiles[2], partsFiles[1]);

        // Positions come from message_list1.dat and are scaled by the parts scale; reset() applies
        // the same placement again.
        int[] part0Pos = NativeUImanager.getPartsPosition("/ui/message_list1.dat", "anime_pos0");
        NativeUImanager.setPosition(animationFiles[1],
            (int) ((float) part0Pos[0] * GlTextRenderer.getScreenInfo().getPartsScaleX()),
            (int) ((float) part0Pos[1] * GlTextRenderer.getScreenInfo().getPartsScaleY()));
        int[] part1Pos = NativeUImanager.getPartsPosition("/ui/message_list1.dat", "anime_pos1");
        NativeUImanager.setPosition(animationFiles[2],
            (int) ((float) part1Pos[0] * GlTextRenderer.getScreenInfo().getPartsScaleX()),
            (int) ((float) part1Pos[1] * GlTextRenderer.getScreenInfo().getPartsScaleY()));
    }

    /**
     * Resets dialog state to initial defaults.
     * Returns animations to their start positions and clears all touch/scroll state.
     */
    public void reset() {
        // Puts both arrows back at their layout positions.
        int[] pos0 = NativeUImanager.getPartsPosition("/ui/message_list1.dat", "anime_pos0");
        NativeUImanager.setPosition(animationFiles[1],
            (int) ((float) pos0[0] * GlTextRenderer.getScreenInfo().getPartsScaleX()),
            (int) ((float) pos0[1] * GlTextRenderer.getScreenInfo().getPartsScaleY()));
        int[] pos1 = NativeUImanager.getPartsPosition("/ui/message_list1.dat", "anime_pos1");
        NativeUImanager.setPosition(animationFiles[2],
            (int) ((float) pos1[0] * GlTextRenderer.getScreenInfo().getPartsScaleX()),
            (int) ((float) pos1[1] * GlTextRenderer.getScreenInfo().getPartsScaleY()));
        // Leaves categories untouched, so the list keeps its rows after a cancel.
        this.categoryIndex = 0;
        this.scrollOffset = 0;
        // -1 marks that no press is tracked; with touchStartY at -1 a MOVE goes to the area check
        // instead of scrolling.
        this.pressY = -1;
        this.touchStartY = -1;
        this.lastPressX = -1;
        this.lastTouchX = -1;
        this.selected = 0;
        this.scrollVelocity = 0;
        this.dragging = false;
        this.animOffset = 0;
    }

    /**
     * Populates category item lists from the provided source vectors.
     * Skips the player's own id and the ids returned by PlayerActor.getSlotIds().
     */
    public void setItems(Vector[] sourceCategories) {
        // Builds new vectors each call; each source element must be a GuildMember or the cast
        // throws.
        this.categories = new Vector[sourceCategories.length];
        for (int i = 0; i < sourceCategories.length; i++) {
            this.categories[i] = new Vector();
            for (int j = 0; j < sourceCategories[i].size(); j++) {
                if (((GuildMember) sourceCategories[i].get(j)).getId()
                        != PlayerActor.getInstance2().getJobId()) {
                    // Slot ids are fetched for each entry; null means no extra ids are skipped.
                    int[] slotIds = PlayerActor.getSlotIds();
                    if (slotIds != null) {
                        boolean skip = false;
                        for (int k = 0; k < slotIds.length; k++) {
                            if (((GuildMember) sourceCategories[i].get(j)).getId() == slotIds[k]) {
                                skip = true;
                                break;
                            }
                        }
                        if (skip) {
                            continue;
                        }
                    }
                    // The entry copies the member's id and formatted name at this moment.
                    this.categories[i].add(new ListEntry((GuildMember) sourceCategories[i].get(j)));
                }
            }
        }
    }

    /**
     * Updates the scroll animation state.
     * Runs momentum scrolling when released, then syncs animation timers.
     */
    public void updateScroll() {
        try {
            // Lists of six rows or fewer never scroll. After release the speed shrinks by 0.9 each
            // update with int truncation, so 10 becomes 9, 8, 7, ... and 1 becomes 0, which stops
            // it.
            if (6 < this.categories[this.categoryIndex].size()) {
                if (this.touchStartY < 0) {
                    this.scrollVelocity = (int) ((float) this.scrollVelocity * 0.9f);
                    this.scrollOffset += this.scrollVelocity;
                } else {
                    // While a finger is down the velocity is the distance moved since the last
                    // update, so momentum after release carries on at that speed.
                    this.scrollVelocity = this.scrollOffset - this.scrollPos;
                }
                this.scrollPos = this.scrollOffset;
                // At the top edge the speed turns positive at one eighth of its size; -40 becomes
                // 5.
                if (this.scrollPos < 0) {
                    this.scrollVelocity = Math.abs(this.scrollVelocity / 8);
                    this.scrollPos = 0;
                    this.scrollOffset = 0;
                } else if (this.textY + this.rowHeight * (this.categories[this.categoryIndex].size() - 6)
                        < this.scrollPos) {
                    this.scrollVelocity = -Math.abs(this.scrollVelocity / 8);
                    this.scrollPos = this.textY + this.rowHeight * (this.categories[this.categoryIndex].size() - 6);
                    this.scrollOffset = this.textY + this.rowHeight * (this.categories[this.categoryIndex].size() - 6);
                }
            }
        } catch (Exception e) {
            // Reports which of a null list, an out-of-range index or a null category caused the
            // failure; any other exception is dropped without a report.
            if (this.categories == null) {
                CrashReporter.reportWithMessage(e, "s = n");
            } else if (this.categories.length <= this.categoryIndex) {
                CrashReporter.reportWithMessage(e, "sl:" + this.categories.length + ",c:" + this.categoryIndex);
            } else if (this.categories[this.categoryIndex] == null) {
                CrashReporter.reportWithMessage(e, "c:" + this.categoryIndex + " = n");
            }
        }
        // Kept outside the try so the arrows keep animating even when the scroll step fails.
        NativeUImanager.addAnimTime(animationFiles[1], (int) FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime(animationFiles[2], (int) FrameTimer.getFrameDelta());
    }

    /**
     * Returns the maximum number of visible rows in the list (always 6).
     */
    public int getVisibleCount() {
        // Matches the six-row limit used in draw() and updateScroll().
        return 6;
    }

    /**
     * Returns the maximum scroll offset for the current category's item list.
     * Returns 0 on index error.
     */
    public int getMaxScroll() {
        try {
            // Negative for short lists; 4 rows with textY 40 and rowHeight 30 give -20.
            return this.textY + this.rowHeight * (this.categories[this.categoryIndex].size() - 6);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "category(3)=" + this.categoryIndex);
            return 0;
        }
    }

    /**
     * Returns the current vertical scroll offset in pixels.
     */
    public int getScrollOffset() {
        // Returns the target, which may lie outside the clamped range until updateScroll() runs.
        return this.scrollOffset;
    }

    /**
     * Returns the active category index (0-based).
     */
    public int getCategory() {
        return this.categoryIndex;
    }

    /**
     * Returns the id of the currently selected list item.
     * Returns 0 on index error.
     */
    public int getSelectedId() {
        try {
            // An empty category makes get() throw, so this returns 0.
            return ((ListEntry) this.categories[this.categoryIndex].get(this.selected)).key;
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "category(2)=" + this.categoryIndex);
            return 0;
        }
    }

    /**
     * Returns the number of items in the current category.
     * Returns 0 on index error.
     */
    public int getItemCount() {
        try {
            return this.categories[this.categoryIndex].size();
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "category =" + this.categoryIndex);
            return 0;
        }
    }

    /**
     * Processes touch input for this panel.
     * Returns 1 if the already selected item was tapped again, 2 if cancelled, 0 otherwise.
     */
    public int handleInput() {
        // Touched parts arrive as name and state pairs; only DOWN acts. Cancel resets and returns
        // 2 at once, skipping the remaining pairs and the raw touch handling.
        int count = NativeUImanager.updateTouchParts("/ui/message_list1.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (name.equals(hitNames[0])) {
                    ISFramework.moveToPart(i);
                    switchCategory(-1);
                } else if (name.equals(hitNames[1])) {
                    ISFramework.moveToPart(i);
                    switchCategory(1);
                } else if (name.equals(hitNames[2])) {
                    ISFramework.moveToPart(i);
                    reset();
                    return 2;
                }
            }
        }
        // A DOWN inside the touch area starts tracking and marks a possible tap.
        if (TouchInput.getAction(0) == TouchInput.TouchAction.DOWN) {
            if (this.touchArea[0] < TouchInput.getPoint(0).x && TouchInput.getPoint(0).x < this.touchArea[2]
                    && this.touchArea[1] < TouchInput.getPoint(0).y && TouchInput.getPoint(0).y < this.touchArea[3]) {
                int touchX = (int) TouchInput.getPoint(0).x;
                int y = (int) TouchInput.getPoint(0).y;
                this.lastTouchX = touchX;
                this.touchStartY = y;
                this.pressY = y;
                this.lastPressX = touchX;
                this.dragging = true;
            }
        } else if (TouchInput.getAction(0) == TouchInput.TouchAction.MOVE) {
            // Only a positive touchStartY counts as tracking. Moving the finger up scrolls down: y
            // 200 to 180 adds 20 to scrollOffset.
            if (this.touchStartY > 0) {
                this.scrollOffset += this.touchStartY - TouchInput.getPoint(0).y;
                this.touchStartY = (int) TouchInput.getPoint(0).y;
                this.lastTouchX = (int) TouchInput.getPoint(0).x;
                if (this.dragging && this.rowHeight
                        < Math.abs(this.pressY - (int) TouchInput.getPoint(0).y)) {
                    this.dragging = false;
                }
            } else if (this.touchArea[0] < TouchInput.getPoint(0).x && TouchInput.getPoint(0).x < this.touchArea[2]
                    && this.touchArea[1] < TouchInput.getPoint(0).y && TouchInput.getPoint(0).y < this.touchArea[3]) {
                int touchX = (int) TouchInput.getPoint(0).x;
                int y = (int) TouchInput.getPoint(0).y;
                this.lastTouchX = touchX;
                this.touchStartY = y;
                this.pressY = y;
                this.lastPressX = touchX;
                this.dragging = false;
            }
        } else if (TouchInput.getAction(0) == TouchInput.TouchAction.UP) {
            if (this.dragging && this.categories != null) {
                // Uses the last tracked y in content coordinates: scrollPos 75, touchStartY 190,
                // textY 40, top 100 and rowHeight 30 give 125 / 30 = 4. Division truncates toward
                // zero, so a small negative sum still gives row 0.
                int rowIndex = (this.scrollPos + this.touchStartY - this.textY - this.touchArea[1])
                        / this.rowHeight;
                if (rowIndex >= 0 && rowIndex < this.categories[this.categoryIndex].size()) {
                    int touchX = (int) TouchInput.getPoint(0).x;
                    int y = (int) TouchInput.getPoint(0).y;
                    ISFramework.moveTo(touchX, y);
                    // Tapping the row already selected reports 1; tapping another row only selects
                    // it.
                    if (this.selected == rowIndex) {
                        return 1;
                    }
                    this.selected = rowIndex;
                    this.dragging = false;
                } else {
                    this.dragging = false;
                }
            }
            // Every UP ends tracking, so later MOVEs must re-enter the area to scroll.
            this.touchStartY = -1;
            this.lastPressX = this.lastTouchX;
        }
        return 0;
    }

    /**
     * Represents a single list row with a guild member identifier and display text.
     */
    public class ListEntry {
        /**
         * Member id, returned by getSelectedId().
         */
        int key;
        String text;

        /** Creates a list entry from a guild member object. */
        public ListEntry(GuildMember member) {
            // Both values are read once here and are not refreshed later.
            this.key = member.getId();
            this.text = member.getFormattedName();
        }
    }
}
