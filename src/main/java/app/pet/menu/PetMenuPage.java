package app.pet.menu;

import app.ui2.SkillData;

/**
 * PetMenuPage is the common base for the pet-menu pages.
 * Each implementation handles one UI page and its input/draw logic.
 */
public abstract class PetMenuPage {

    /** Index of the currently selected pet entry. */
    protected int selectedIndex;

    /** Scrollable view over the pet list, shared between pages. */
    protected SkillData scrollView;

    /**
     * Copies selection and scroll view from the previous page so switching pages keeps the cursor
     * and scroll position; a null source leaves index 0 and no scroll view, which init creates on
     * demand.
     */
    protected PetMenuPage(PetMenuPage other) {
        if (other != null) {
            selectedIndex = other.selectedIndex;
            scrollView = other.scrollView;
        }
    }

    // -----------------------------------------------------------------------
    // Each page implements its own draw/init/update/input logic
    // -----------------------------------------------------------------------

    /**
     * Render the page.
     */
    public abstract void draw();

    /**
     * Page initialization: selects frames and sets up the scroll view.
     * Returns: next state, or -1.
     */
    public abstract int init();

    /**
     * Update scroll state.
     * Returns: next state, or -1.
     */
    public abstract int updateScroll();

    /**
     * Process touch input for this page.
     * Returns: next state, or -1 if no transition.
     */
    public abstract int handleInput();
}
