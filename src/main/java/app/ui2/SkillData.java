/*
 * Drives a vertically scrolling list built from native UI parts. It measures row height and the
 * view rectangle from those parts, turns touch events on the list and its scroll bar into a pixel
 * scroll offset, and tracks the selected row. setParts must run before setup, because setup lets
 * the bar measure parts whose names setParts stores. Each frame, one handleTouch variant consumes
 * NativeUImanager's touch list and moves scrollTarget; onItemCountChanged then applies inertia,
 * clamps the offset and repositions the bar.
 */
package app.ui2;

import android.util.Log;

import app.config.FrameTimer;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class SkillData {
    /**
     * Multiplier from finger travel to scroll distance: dragging 10 px upward adds 18 to
     * scrollTarget.
     */
    private static float dragScale = 1.8f;
    /**
     * Share of velocity kept per frame after release. The product is truncated to int, so a
     * velocity of 10 decays 6, 3, 1, 0.
     */
    private static float decelFactor = 0.6f;
    private static boolean scaleEnabled = true;

    private int selectedIndex;
    /**
     * Row under the press in TOUCH_UP mode; it becomes the selection on release only if the press
     * stayed a tap.
     */
    private int pendingIndex;
    private int itemCount;
    private String panelPart;
    private String touchPart;
    /**
     * lastX and lastY are -1 while no finger is on the list; onItemCountChanged uses lastY < 0 to
     * switch from following the drag to inertia.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;

    private String trackPart;
    private String itemPart;

    /**
     * Pixels per frame. While dragging it holds the last frame's movement, which becomes the fling
     * speed after release.
     */
    private int velocity;
    /**
     * x, y measured up from the bottom of the render target, width, height; derived from
     * partBounds.
     */
    private int[] viewBounds;
    private int[] partBounds;

    /**
     * scrollTarget is where input wants the list to be; scrollOffset is the applied, clamped
     * value. Both are pixels from the top of the first row.
     */
    private int scrollTarget;
    private int scrollOffset;
    private int lastIndex;
    private boolean dragging;
    private boolean barTouched;
    ScrollBar scrollBar = new ScrollBar();
    /**
     * Stays true from a DOWN on the list until movement exceeds tapSlop; only checked in TOUCH_UP
     * mode.
     */
    private boolean clickPending;
    private boolean changed;
    /**
     * itemSpan is the item part's width and itemSize its height; itemSize is the step for every
     * row and scroll calculation.
     */
    private int itemSpan;
    private int itemSize;
    private int visibleCount;
    private boolean forwardInput = true;
    private float tapSlop = 20.0f;
    /**
     * Last event kind seen: 1 DOWN, 2 MOVE, 3 UP, 0 when the panel reported no touches.
     */
    int touchPhase;
    private int repeatCount;
    /**
     * Sum of horizontal movement while dragging; cleared only when no touch remains on the panel.
     */
    private int dragDistance;
    private float longTapSlop = 20.0f;
    boolean holding;
    long pressTime;

    TouchMode touchMode;

    public void clearHold(){
        holding=false;
        pressTime=-1;
    }
    public void clearSelection() {
        selectedIndex = -1;
        pendingIndex = -1;
        lastIndex = -1;
        repeatCount = 0;
    }
    /**
     * Clears touch and scroll state and the bar, but keeps the selection, the item count and the
     * measured geometry.
     */
    public void reset(){
        dragging = false;
        barTouched = false;
        scrollOffset = 0;
        scrollTarget = 0;
        lastX = -1;
        lastY = -1;
        clickPending = false;
        touchPhase = 0;
        velocity = 0;
        dragDistance = 0;
        holding=false;
        pressTime=-1;
        changed=false;
        scrollBar.resetBar();
    }
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    public void scrollTo(int offset) {
        // Clamps to [0, itemSize * (itemCount - visibleCount)]; with itemSize 40, 10 items and 4
        // visible, scrollTo(300) lands on 240. When every item fits, the upper bound is zero or
        // negative and the result is 0.
        scrollTarget = Math.max(0,Math.min( itemSize *(itemCount-visibleCount),offset));
        scrollOffset = scrollTarget;
        velocity = 0;
    }
    /**
     * Stores part names and measures them immediately; setup must follow, because
     * ScrollBar.measureParts reads the bar names set here.
     */
    public void setParts(String touchPanel, String touchPart, String track, String item, String barTrack, String barThumb, String barTouch) {
        this.panelPart = touchPanel;
        this.touchPart = touchPart;
        this.trackPart = track;
        this.itemPart = item;
        scrollBar.setNames(barTrack, barThumb, barTouch);
        initParts();
    }
    private void initParts() {
        this.partBounds = NativeUImanager.getPartsPosition(this.panelPart, this.trackPart);
        // Flips y to a bottom origin: bounds (10, 100, 210, 260) on a 720-high target give (10,
        // 460, 200, 160).
        this.viewBounds = new int[]{this.partBounds[0], GlTextRenderer.getTargetHeight() - this.partBounds[3], this.partBounds[2] - this.partBounds[0], this.partBounds[3] - this.partBounds[1]};
        if (this.viewBounds[2] == 0 || this.viewBounds[3] == 0) {
            logPartError(this.panelPart, this.trackPart);
        }
        int[] pos = NativeUImanager.getPartsPosition(this.panelPart, this.itemPart);
        this.itemSize = pos[3] - pos[1];
        if (this.itemSize == 0) {
            logPartError(this.panelPart, this.itemPart);
        }
        this.itemSpan = pos[2] - pos[0];
        if (this.itemSpan == 0) {
            logPartError(this.panelPart, this.itemPart);
        }
    }
    public void setInitialSelection(int index) {
        this.selectedIndex = index;
        this.lastIndex = index;
        this.repeatCount = 1;
        this.changed = true;
        // A negative index means no selection, so isChanged and getRepeatCount report nothing.
        if (index < 0) {
            this.repeatCount = 0;
            this.changed = false;
        }
    }
    // Applies inertia while no finger is down, then clamps the offset to the scrollable range.
    public void onItemCountChanged(int newCount) {
        this.itemCount = newCount;
        int visible = this.visibleCount;
        if (visible < newCount) {
            // No finger down: coast with decaying velocity.
            if (this.lastY < 0) {
                this.velocity = (int) (this.velocity * decelFactor);
                this.scrollTarget += this.velocity;
            } else {
                // Finger down: the movement added by this frame's drag becomes the velocity used
                // after release.
                this.velocity = this.scrollTarget - this.scrollOffset;
            }
            this.scrollOffset = this.scrollTarget;
            int unitSize = this.itemSize;
            // Largest offset: with itemSize 40, 10 items and 4 visible it is 240; hitting either
            // bound also stops inertia.
            int maxHeight = unitSize * (newCount - visible);
            if (this.scrollTarget < 0) {
                this.velocity = 0;
                this.scrollTarget = 0;
                this.scrollOffset = 0;
            } else if (maxHeight < this.scrollTarget) {
                this.velocity = 0;
                this.scrollTarget = maxHeight;
                this.scrollOffset = maxHeight;
            }
            this.scrollBar.updateFromScroll();
        } else {
            // A list that fits entirely never scrolls, and its bar is hidden by the zero ratio.
            this.scrollOffset = 0;
            this.scrollTarget = 0;
            this.velocity = 0;
            this.scrollBar.resetBar();
        }
    }
    /**
     * Absolute, not relative: it puts row items at the top, clamped by scrollTo.
     */
    public void scrollByItems(int items) {
        this.scrollTo(this.itemSize * items);
    }



    /**
     * TOUCH_DOWN selects on press, TOUCH_UP selects on release of an unmoved tap, and TOUCH_NONE
     * never selects.
     */
    public enum TouchMode {
        TOUCH_NONE, TOUCH_DOWN, TOUCH_UP
    }

    /**
     * The part stored as trackPart is the one moved and scaled, so it acts as the visible thumb;
     * the part stored as thumbPart provides the range it travels in, which measureParts stores as
     * trackBounds and trackLength.
     */
    public class ScrollBar {
        private String trackPart;
        private String thumbPart;
        private String touchPart;
        private float thumbRatio;
        private int thumbOffset;
        private int thumbLength;
        private int trackLength;
        private int[] thumbBounds = new int[4];
        private int[] trackBounds = new int[4];

        private void applyLayout() {
            // thumbOffset is in layout pixels and is converted to screen units with scaleY before
            // moving the part.
            NativeUImanager.changePosition(SkillData.this.panelPart, this.trackPart, 0, (int)((float)this.thumbOffset * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.changeScale(SkillData.this.panelPart, this.trackPart, 1.0f, this.thumbRatio);
            // Re-reads the moved, scaled bounds so that a DOWN on the bar can tell whether it hit
            // the thumb.
            this.thumbBounds = NativeUImanager.getPartsPositionCached(SkillData.this.panelPart, this.trackPart);
            if (!scaleEnabled) {
                float scale = this.thumbRatio == 0.0f ? 0.0f : 1.0f;
                NativeUImanager.changeScale(SkillData.this.panelPart, this.thumbPart, scale, scale);
            }
        }

        private void setNames(String track, String thumb, String touch) {
            this.trackPart = track;
            this.thumbPart = thumb;
            this.touchPart = touch;
        }
        private void moveThumbTo(int touchY) {
            // Thumb height in pixels. Example: track top 100, length 300, unscaled thumb 100,
            // ratio 0.5 give h = 50; touchY 250 maps to (250 - 25 - 100) / 250 = 0.5, so a max
            // scroll of 240 gives offset 120.
            int halfThumbH = (int)(this.thumbLength * this.thumbRatio);
            float clamped = Math.max(0.0f, Math.min(1.0f, (float)(touchY - halfThumbH / 2 - this.trackBounds[1]) / (float)(this.trackLength - halfThumbH)));
            int maxScroll = SkillData.this.itemSize * (SkillData.this.itemCount - SkillData.this.visibleCount);
            SkillData.this.scrollOffset = (int)(maxScroll * clamped);
            SkillData.this.scrollTarget = SkillData.this.scrollOffset;
            // Offset and target are set equal and velocity cleared, so the list follows the thumb
            // with no inertia.
            SkillData.this.velocity = 0;
        }

        public void measureParts() {
            int[] pos;
            // Resets the scale first so thumbLength is the unscaled height that later ratios are
            // based on.
            NativeUImanager.changeScale(SkillData.this.panelPart, this.trackPart, 1.0f, 1.0f);
            pos = NativeUImanager.getPartsPosition(SkillData.this.panelPart, this.trackPart);
            this.thumbLength = pos[3] - pos[1];
            if (this.thumbLength == 0) {
                SkillData.this.logPartError(SkillData.this.panelPart, this.trackPart);
            }
            pos = NativeUImanager.getPartsPosition(SkillData.this.panelPart, this.thumbPart);
            this.trackBounds = pos;
            this.trackLength = pos[3] - pos[1];
            if (this.trackLength == 0) {
                SkillData.this.logPartError(SkillData.this.panelPart, this.thumbPart);
            }
            this.resetBar();
        }
        public void resetBar() {
            this.thumbOffset = 0;
            this.thumbRatio = 0.0f;
            this.applyLayout();
        }
        public void updateFromScroll() {
            // Scales the thumb to trackLength * visible / count: a track of 300, a thumb of 100, 4
            // of 10 visible give ratio 1.2, a 120 px thumb. At offset 240 with itemSize 40, the
            // thumb offset is 300 * 6 / 10 = 180, so its bottom meets the track end.
            this.thumbRatio = (float)this.trackLength / (float)this.thumbLength * ((float) SkillData.this.visibleCount / (float) SkillData.this.itemCount);
            float offsetRatio = SkillData.this.getScrollRatio() / (float) SkillData.this.itemCount;
            this.thumbOffset = (int)((float)this.trackLength * offsetRatio);
            this.applyLayout();
        }
    }



    private void selectIndex(int index) {
        this.selectedIndex = index;
        this.changed = true;
        // repeatCount counts consecutive selections of the same row, so a second tap on row 3
        // gives 2, and tapping row 5 starts over at 1.
        if (index != this.lastIndex) {
            this.repeatCount = 1;
        } else {
            this.repeatCount++;
        }
        this.lastIndex = index;
    }

    private boolean trySelectAt(int count) {
        // Relies on lastY, which the DOWN branch sets just before calling this.
        int index = this.indexAtPoint();
        if (index == -1) {
            return false;
        }
        this.selectIndex(index);
        return true;
    }

    private void logPartError(String ssaName, String partName) {
        Log.i((String)"mytest", (String)("Scrollクラス :  " + ssaName + " , " + partName + "  SSAから情報取得に失敗しました。\n原因として、SSAのフレームが違うか、SSA名・パーツ名を間違えているか、リソースが更新されていないかが挙げられます。\n確認してください。"));
    }


    /**
     * Full handler: dragging the list scrolls it, the bar can be dragged or tapped, and selection
     * follows touchMode. changed is cleared first, so isChanged is true only in a frame that
     * selected.
     */
    public void handleTouchFull(int itemCount) {
        this.itemCount = itemCount;
        this.changed = false;
        int count = NativeUImanager.updateTouchParts((String)this.panelPart);
        // The panel reports no touches: all drag, tap and hold state is released, including
        // dragDistance.
        if (count == 0) {
            this.dragging = false;
            this.barTouched = false;
            this.clickPending = false;
            this.lastY = -1;
            this.lastX = -1;
            touchPhase = 0;
            this.dragDistance = 0;
            holding=false;
            pressTime=-1;

            return;
        }
        // touchNames holds name/action pairs and touchPositions holds x/y pairs at the same
        // indices.
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            int x = NativeUImanager.touchPositions[i];
            int y = NativeUImanager.touchPositions[i + 1];
            if (action.equals("DOWN")) {
                touchPhase = 1;
                if (partName.equals(this.touchPart)) {
                    this.dragging = true;
                    this.downY = y;
                    this.lastY = y;
                    this.downX = x;
                    this.lastX = x;
                    this.clickPending = true;
                    holding=true;
                    pressTime= (long) FrameTimer.getCurrentTimeMs();
                    if (this.touchMode == TouchMode.TOUCH_UP) {
                        // Remembers the row under the press; the selection waits for release.
                        this.pendingIndex = this.indexAtPoint();
                    }
                    if (this.touchMode == TouchMode.TOUCH_DOWN && this.trySelectAt(itemCount) && forwardInput) {
                        ISFramework.moveToPart((int)i);
                    }
                    continue;
                }
                if (!partName.equals(this.scrollBar.touchPart)) continue;
                // When the list fits, a bar press ends processing of the whole frame, and any
                // remaining entries are skipped.
                if (itemCount <= this.visibleCount) {
                    return;
                }
                // A press inside the thumb starts a thumb drag; a press elsewhere on the bar jumps
                // the thumb there at once.
                if (this.scrollBar.thumbBounds[1] <= y && y <= this.scrollBar.thumbBounds[3]) {
                    this.barTouched = true;
                } else {
                    this.scrollBar.moveThumbTo(y);
                }
                if (!forwardInput) continue;
                ISFramework.moveToPart((int)i);
                continue;
            }
            if (action.equals("MOVE")) {
                touchPhase = 2;
                if (this.dragging) {
                    // Moving up scrolls forward: lastY 300 to y 290 adds 10 * 1.8 = 18 to
                    // scrollTarget.
                    this.scrollTarget = (int)((float)this.scrollTarget + (float)(this.lastY - y) * dragScale);
                    this.dragDistance += x - this.lastX;
                    this.lastY = y;
                    this.lastX = x;
                    // Outside TOUCH_UP mode, the tap and hold checks below are skipped, so holding
                    // survives any drag.
                    if (this.touchMode != TouchMode.TOUCH_UP) continue;
                    // Vertical slop is tapSlop and horizontal slop is twice that, both compared in
                    // screen-scaled units; crossing either cancels the pending tap.
                    if (this.tapSlop < (float)Math.abs(y - this.downY) * GlTextRenderer.getScreenInfo().getScaleY()) {
                        this.clickPending = false;
                    }
                    if (this.tapSlop * 2.0f < (float)Math.abs(this.lastX - this.downX) * GlTextRenderer.getScreenInfo().getScaleX()) {
                        this.clickPending = false;
                    }
                    // Moving past longTapSlop on either axis ends the hold, so getPressDuration
                    // returns -1 from then on.
                    if(this.longTapSlop < (float)Math.abs(this.lastX - this.downX) * GlTextRenderer.getScreenInfo().getScaleX()||this.longTapSlop < (float)Math.abs(this.lastY - this.downY) * GlTextRenderer.getScreenInfo().getScaleY()) {
                        holding = false;
                        pressTime=-1;
                    }
                    continue;
                }
                if (!this.barTouched) continue;
                this.scrollBar.moveThumbTo(y);
                continue;
            }
            if (!action.equals("UP")) continue;
            touchPhase = 3;
            // pendingIndex is checked against the current item count, because the list may have
            // shrunk since the press.
            if (this.touchMode == TouchMode.TOUCH_UP && this.clickPending && this.pendingIndex != -1 && this.pendingIndex < this.itemCount) {
                this.selectIndex(this.pendingIndex);
                if (forwardInput) {
                    ISFramework.moveToPart((int)i);
                }
            }
            this.dragging = false;
            this.barTouched = false;
            this.clickPending = false;
            // Clearing lastY hands scrolling over to inertia in onItemCountChanged.
            this.lastY = -1;
            this.lastX = -1;
            holding = false;
            pressTime = -1;
        }
    }

    /**
     * Light handler: it never sets dragging, so finger movement does not scroll the list. It still
     * tracks lastX and lastY and the hold timeout, and a release selects the pressed row without
     * any tap-slop check and without forwarding input.
     */
    public void handleTouchLite(int itemCount) {
        this.itemCount = itemCount;
        this.changed = false;
        int count = NativeUImanager.updateTouchParts((String)this.panelPart);
        if (count == 0) {
            this.dragging = false;
            this.barTouched = false;
            this.clickPending = false;
            this.lastY = -1;
            this.lastX = -1;
            touchPhase = 0;
            this.dragDistance = 0;
            holding = false;
            pressTime = -1;

            return;
        }
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            int x = NativeUImanager.touchPositions[i];
            int y = NativeUImanager.touchPositions[i + 1];
            if (action.equals("DOWN")) {
                touchPhase = 1;
                if (partName.equals(this.touchPart)) {
                    this.downY = y;
                    this.lastY = y;
                    this.downX = x;
                    this.lastX = x;
                    this.clickPending = true;
                    holding = true;
                    pressTime = (long) FrameTimer.getCurrentTimeMs();
                    if (this.touchMode == TouchMode.TOUCH_UP) {
                        this.pendingIndex = this.indexAtPoint();
                    }
                    if (this.touchMode == TouchMode.TOUCH_DOWN && this.trySelectAt(itemCount) && forwardInput) {
                        ISFramework.moveToPart((int) i);
                    }
                    continue;
                }
                if (!partName.equals(this.scrollBar.touchPart)) continue;
                if (itemCount <= this.visibleCount) {
                    return;
                }
                if (this.scrollBar.thumbBounds[1] <= y && y <= this.scrollBar.thumbBounds[3]) {
                    this.barTouched = true;
                } else {
                    this.scrollBar.moveThumbTo(y);
                }
                if (!forwardInput) continue;
                ISFramework.moveToPart((int)i);
                continue;
            }
            if (action.equals("MOVE")) {
                touchPhase = 2;
                this.lastY = y;
                this.lastX = x;
                if(this.longTapSlop < (float)Math.abs(this.lastX - this.downX) * GlTextRenderer.getScreenInfo().getScaleX()||this.longTapSlop < (float)Math.abs(this.lastY - this.downY) * GlTextRenderer.getScreenInfo().getScaleY()) {
                    holding = false;
                    pressTime=-1;
                }
                if (!this.barTouched) continue;
                this.scrollBar.moveThumbTo(y);
                continue;
            }
            if (!action.equals("UP")) continue;
            touchPhase = 3;
            // Unlike handleTouchFull, clickPending is not required here, so a press that wandered
            // still selects its starting row.
            if (this.touchMode == TouchMode.TOUCH_UP && this.pendingIndex != -1 && this.pendingIndex < this.itemCount) {
                this.selectIndex(this.pendingIndex);
            }
            this.dragging = false;
            this.barTouched = false;
            this.clickPending = false;
            this.lastY = -1;
            this.lastX = -1;
            holding = false;
            pressTime = -1;
        }
    }

    /**
     * Same behaviour as handleTouchFull, but entries on other parts of the panel are skipped and
     * counted, so touches elsewhere neither drive this list nor keep it from being released.
     */
    public void handleTouchIndexed(int itemCount) {
        this.itemCount = itemCount;
        this.changed = false;
        int count = NativeUImanager.updateTouchParts((String)this.panelPart);
        int processed = 0;
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (!(partName.equals(this.touchPart) || partName.equals(this.scrollBar.touchPart))) {
                processed += 2;
                continue;
            }
            String action = NativeUImanager.touchNames[i + 1];
            int x = NativeUImanager.touchPositions[i];
            int y = NativeUImanager.touchPositions[i + 1];
            if (action.equals("DOWN")) {
                touchPhase = 1;
                if (partName.equals(this.touchPart)) {
                    this.dragging = true;
                    this.downY = y;
                    this.lastY = y;
                    this.downX = x;
                    this.lastX = x;
                    this.clickPending = true;
                    holding=true;
                    pressTime= (long) FrameTimer.getCurrentTimeMs();
                    if (this.touchMode == TouchMode.TOUCH_UP) {
                        this.pendingIndex = this.indexAtPoint();
                    }
                    if (this.touchMode == TouchMode.TOUCH_DOWN && this.trySelectAt(itemCount) && forwardInput) {
                        ISFramework.moveToPart((int)i);
                    }
                    continue;
                }
                if (!partName.equals(this.scrollBar.touchPart)) continue;
                if (itemCount <= this.visibleCount) {
                    // This early return also skips the release check below for the frame.
                    return;
                }
                if (this.scrollBar.thumbBounds[1] <= y && y <= this.scrollBar.thumbBounds[3]) {
                    this.barTouched = true;
                } else {
                    this.scrollBar.moveThumbTo(y);
                }
                if (!forwardInput) continue;
                ISFramework.moveToPart((int)i);
                continue;
            }
            if (action.equals("MOVE")) {
                touchPhase = 2;
                if (this.dragging) {
                    this.scrollTarget = (int)((float)this.scrollTarget + (float)(this.lastY - y) * dragScale);
                    this.dragDistance += x - this.lastX;
                    this.lastY = y;
                    this.lastX = x;
                    if (this.touchMode != TouchMode.TOUCH_UP) continue;
                    if (this.tapSlop < (float)Math.abs(y - this.downY) * GlTextRenderer.getScreenInfo().getScaleY()) {
                        this.clickPending = false;
                    }
                    if (this.tapSlop * 2.0f < (float)Math.abs(this.lastX - this.downX) * GlTextRenderer.getScreenInfo().getScaleX()) {
                        this.clickPending = false;
                    }
                    if(this.longTapSlop < (float)Math.abs(this.lastX - this.downX) * GlTextRenderer.getScreenInfo().getScaleX()||this.longTapSlop < (float)Math.abs(this.lastY - this.downY) * GlTextRenderer.getScreenInfo().getScaleY()) {
                        holding = false;
                        pressTime=-1;
                    }
                    continue;
                }
                if (!this.barTouched) continue;
                this.scrollBar.moveThumbTo(y);
                continue;
            }
            if (!action.equals("UP")) continue;
            touchPhase = 3;
            if (this.touchMode == TouchMode.TOUCH_UP && this.clickPending && this.pendingIndex != -1 && this.pendingIndex < this.itemCount) {
                this.selectIndex(this.pendingIndex);
                if (forwardInput) {
                    ISFramework.moveToPart((int)i);
                }
            }
            this.dragging = false;
            this.barTouched = false;
            this.clickPending = false;
            this.lastY = -1;
            this.lastX = -1;
            holding= false;
            pressTime=-1;
        }
        // No touch on this list's own parts: treat as released.
        if (count - processed == 0) {
            this.dragging = false;
            this.barTouched = false;
            this.clickPending = false;
            this.lastY = -1;
            this.lastX = -1;
            touchPhase = 0;
            this.dragDistance = 0;
            holding = false;
            pressTime = -1;
        }
    }




    /**
     * Re-reads the list bounds only; call it if the panel moved. Row size is not re-measured.
     */
    public void updatePartRect() {
        this.partBounds = NativeUImanager.getPartsPosition((String)this.panelPart, (String)this.trackPart);
        this.viewBounds = new int[]{this.partBounds[0], GlTextRenderer.getTargetHeight() - this.partBounds[3], this.partBounds[2] - this.partBounds[0], this.partBounds[3] - this.partBounds[1]};
        if (this.viewBounds[2] == 0 || this.viewBounds[3] == 0) {
            this.logPartError(this.panelPart, this.trackPart);
        }
    }
    public void addOffset(int delta) {
        // Not clamped here; the next onItemCountChanged clamps it and stops any inertia at the
        // bound.
        this.scrollTarget += delta;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getVisibleCount() {
        return this.visibleCount;
    }
    public int[] getDragDelta() {
        int[] delta = new int[]{0, 0};
        // Returns (0, 0) while no finger is down or before itemSize is known.
        if (this.lastX != -1 && this.lastY != -1 && this.itemSize != 0.0f) {
            delta[0] = this.lastX - this.partBounds[0];
            // Finger position within its row relative to the row centre: lastY 230, top 100,
            // offset 40, itemSize 40 give 170 % 40 = 10, then 10 - 20 = -10.
            delta[1] = (this.lastY - this.partBounds[1] + this.scrollOffset) % this.itemSize;
            delta[1] = delta[1] - this.itemSize / 2;
        }
        return delta;
    }
    public int getDragDistance() {
        return dragDistance;
    }
    public int getPendingIndex() {
        return this.pendingIndex;
    }
    public int[] getDownOffset() {
        int[] offset = new int[]{0, 0};
        if (this.downX != -1 && this.downY != -1 && this.itemSize != 0.0f) {
            offset[0] = this.downX - this.partBounds[0];
            // Same as getDragDelta but for the press point, measured from the row's top edge
            // rather than its centre.
            offset[1] = (this.downY - this.partBounds[1] + this.scrollOffset) % this.itemSize;
        }
        return offset;
    }
    public int[] getDownPosition() {
        int[] pos = new int[]{0, 0};
        if (this.downX != -1 && this.downX != -1) {
            pos[0] = this.downX;
            pos[1] = this.downY;
        }
        return pos;
    }
    public boolean canScroll() {
        return this.itemCount > this.visibleCount;
    }
    public void scrollToSelected() {
        // Without a selection the scroll position is left unchanged; otherwise the selected row is
        // brought to the top, clamped at the end of the list.
        if (this.selectedIndex < 0) {
            return;
        }
        this.scrollTo(this.itemSize * this.selectedIndex);
    }

    public void setForwardInput(boolean forward) {
        this.forwardInput = forward;
    }
    public void setup(int visibleCount, TouchMode touchMode) {
        // Clears touch, scroll and selection state, then measures the bar with the part names from
        // setParts.
        this.reset();
        this.clearSelection();
        this.visibleCount = visibleCount;
        this.touchMode = touchMode;
        this.scrollBar.measureParts();
    }

    public void setTapSlop(float slop) {
        this.tapSlop = slop;
    }

    // Item index under the last touch position, or -1 when outside the visible rows.
    public int indexAtPoint() {
        int offsetY;
        // Example: lastY 230, top 100, offset 40, itemSize 40 and 4 visible give offsetY 130,
        // within 160, so the row is 170 / 40 = 4; with only 4 items this becomes -1.
        if ((offsetY = this.lastY - this.partBounds[1]) < 0 || offsetY > this.visibleCount * this.itemSize) {
            return -1;
        }
        int selectedIndex = (offsetY + this.scrollOffset) / this.itemSize;
        if (selectedIndex >= this.itemCount) {
            selectedIndex = -1;
        }
        return selectedIndex;
    }
    public boolean isAtEnd() {
        // Exact equality: with 4 items and 4 visible the bound is 0, so an unscrolled list counts
        // as at the end; with fewer items than visible the bound is negative and this is false.
        int maxScroll = this.itemSize * (this.itemCount - this.visibleCount);
        return this.scrollOffset == maxScroll;
    }

    public int getItemSize() {
        return this.itemSize;
    }

    public int getScrollOffset() {
	return this.scrollOffset;
    }

    public int getItemSpan() {
        return this.itemSpan;
    }
    public long getPressDuration() {
        // Milliseconds since the press while the hold is alive; -1 after release or once the
        // finger moves past longTapSlop.
        if(holding){
            return (long) FrameTimer.getCurrentTimeMs()-pressTime;
        }
        return -1;
    }

    public float getScrollRatio() {
        // Offset in rows as a fraction: 60 / 40 = 1.5; 0 before itemSize is known.
        return this.itemSize == 0.0f ? 0.0f : (float)this.scrollOffset / (float)this.itemSize;
    }

    public int getScrollIndex() {
        // Whole rows scrolled past, for example 60 / 40 = 1, which is the index of the row partly
        // visible at the top.
        return this.itemSize == 0.0f ? 0 : this.scrollOffset / this.itemSize;
    }

    public int[] getPartBounds() {
        // Returns the internal array itself, so callers see later updates and any writes they make
        // change this object's state.
        return this.partBounds;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int[] getViewBounds() {
        return this.viewBounds;
    }

}
