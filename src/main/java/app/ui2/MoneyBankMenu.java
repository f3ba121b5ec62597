/*
 * Runs a banking screen as a state machine of MenuState steps. Those steps deposit and withdraw
 * amounts and trade TICKET_ITEM_ID items against the banked deposit or against getDelay(), through
 * NativeConnection calls. open loads the layouts and sets InitState. Each frame the caller then
 * uses handleTouch to pass touches to the step's update, advance to swap in the step's nextState,
 * and draw to paint the fixed menu with the step on top. The deposit and capKey fields are filled
 * by loadMoneyInfo from native replies and feed the limits, button gates and preview figures.
 * advance returns true only once ErrorState's dialog is confirmed and DoneState becomes current.
 */
package app.ui2;

import android.util.Pair;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.NumericKeypad;
import app.input.TextInput;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class MoneyBankMenu {
    /**
     * Shared by every instance. When false, the next drawDepositDialog call repositions the amount
     * panel above the keypad and sets it true again. MainMenuState clears it when it opens the
     * deposit or pickup keypad.
     */
    static boolean POS;
    /**
     * Full-screen dimming rectangle, built lazily by getOverlayRect and shared by all instances
     * and by every dialog step's draw.
     */
    private static ColorPolygon cp;
    private final String ssa_file1 = "/ui/money_manager_menu.dat";
    /**
     * Index 0 is the base bitmap passed to loadSsaFile in open; indexes 1 and 2 are added to each
     * layout after it.
     */
    private final String[] bmp_file = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    /**
     * Both layouts are loaded in open and deleted in close; the first is also ssa_file1, the menu
     * layout.
     */
    private final String[] ssa_files = new String[]{"/ui/money_manager_menu.dat", "/ui/money_bank_draw_supina.dat"};
    /**
     * Stays NONE until open sets it. NORMAL or GOLD then selects commission, ticket price, greyed
     * labels and which menu buttons respond.
     */
    private BoxType BOX_TYPE = BoxType.NONE;
    /**
     * Worth of one ticket. Ticket counts are multiplied by it, and capacity grows in steps of it.
     */
    private final long ONE_KK = 1000000000;
    private final float FEE_RATE = 0.001f;
    /**
     * Per-ticket commission in the NORMAL box, added when tickets are bought and held back when
     * they are cashed; for example 3 tickets add 3,000,000.
     */
    private final long COMISSION_UNIT = 1000000;
    private final long THRESHOLD_MONEY = 1000000000;
    private final long THRESHOLD_MONEY_GOLD = 1000000000;
    /**
     * Item id counted in the inventory by every ticket check and limit in this class.
     */
    private final int TICKET_ITEM_ID = 11759;
    /**
     * Promotion id whose value is formatted into TicketPromotionState's message.
     */
    private final int TICKET_PROM_ID = 210574;
    /**
     * Lazily built overlay over the deposit_max_hit area, kept for the menu's lifetime once
     * created.
     */
    private ColorPolygon cp2;
    /**
     * Integer from the native money info. Capacity is (capKey + 1) * ONE_KK, and hasEnoughLevel
     * compares capKey with GameConfig.requiredLevel.
     */
    private int capKey;
    /**
     * Banked amount from the native money info; open resets it to 0 until the first reply is
     * loaded.
     */
    private long deposit;
    /**
     * Current step. It is null until open runs, so draw, handleTouch, advance and isModal need
     * open first.
     */
    private MenuState state;

    /**
     * Keypad limit for deposits: the smaller of getDelay() and the room left under capacity, cast
     * to int. For example, getDelay() 500,000,000 with capacity 2,000,000,000 and deposit
     * 1,800,000,000 gives 200,000,000.
     */
    private int maxDepositAmount() {
        return (int) Math.min(PlayerActor.getInstance2().getDelay(), getCapacity() - deposit);
    }

    /**
     * Keypad limit for pickups: the smaller of getTimeLeft() and the current deposit, cast to int.
     */
    private int maxPickupAmount() {
        return (int) Math.min(PlayerActor.getInstance2().getTimeLeft(), deposit);
    }

    /**
     * Draws a keypad step. It dims the screen, places the amount panel, writes a fixed heading
     * plus the given title and value into named parts, then draws the keypad under buttonTitle.
     * Being static, it reads only its arguments, the shared overlay and POS.
     */
    public static void drawDepositDialog(
            NumericKeypad kp, String title, String value1, String buttonTitle) {
        getOverlayRect().draw();
        int[] pos = kp.getPosition();

        // Part rectangles hold left, top, right, bottom, so [3] - [1] is the height; multiplied by
        // the screen scale it gives the on-screen height used to lift the panel.
        int[] p0 = NativeUImanager.getPartsPositionCached(
                "/ui/money_bank_draw_supina.dat", "draw_supina");
        float s = GlTextRenderer.getScreenInfo().getScale();
        int destSizeY = (int) ((p0[3] - p0[1]) * s);
        // Runs once per keypad session. The panel's top moves up by its own height so it sits
        // directly above the keypad; for example, a 40-unit part at scale 1.5 lands 60 above
        // pos[1].
        if (!POS) {
            NativeUImanager.setPosition(
                    "/ui/money_bank_draw_supina.dat", pos[0], pos[1] - destSizeY);
            POS = true;
        }
        NativeUImanager.drawSsaOne("/ui/money_bank_draw_supina.dat");
        String s2 = ISFramework.getString("money_bank_input_supina");
        GlTextRenderer.drawTextCenteredAtPart(
                s2, "/ui/money_bank_draw_supina.dat", "draw_supina_over_center_top");
        GlTextRenderer.drawTextRightAtPart(
                title, "/ui/money_bank_draw_supina.dat", "draw_supina_over_left");
        GlTextRenderer.drawTextCenteredAtPart(
                value1, "/ui/money_bank_draw_supina.dat", "draw_supina_center");

        // The keypad is drawn last so it paints over the panel.
        kp.drawTitle(buttonTitle);
        kp.draw();
    }

    /**
     * Paints the fixed menu layer under every step. Each label's font size comes from its part's
     * height. Text color persists between calls, so it is set before each group.
     */
    private void drawMenu() {
        NativeUImanager.drawSsaOne(ssa_file1);
        GlTextRenderer.setTextColor(-1);
        int[] p0 = NativeUImanager.getPartsPosition(ssa_file1, "title_center");
        GlTextRenderer.setFontSize(p0[3] - p0[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("money_bank_title"), p0[0], p0[1]);
        // NORMAL draws the deposit and capacity figures grey; GOLD leaves them in the white set
        // above.
        if (BOX_TYPE == BoxType.NORMAL) {
            GlTextRenderer.setTextColor(0xff888888);
        }
        int[] p1 = NativeUImanager.getPartsPosition(ssa_file1, "deposit_center");
        GlTextRenderer.setFontSize(p1[3] - p1[1]);
        GlTextRenderer.drawTextCentered(TextInput.formatNumber(deposit), p1[0], p1[1]);
        GlTextRenderer.drawTextRightAtPart(
                ISFramework.getString("money_bank_deposit_title"), ssa_file1, "deposit_title_right");
        int[] partsPosition = NativeUImanager.getPartsPosition(ssa_file1, "deposit_max_center");
        GlTextRenderer.setFontSize(partsPosition[3] - partsPosition[1]);
        GlTextRenderer.drawTextCentered(
                TextInput.formatNumber(getCapacity()), partsPosition[0], partsPosition[1]);
        GlTextRenderer.drawTextRightAtPart(
                ISFramework.getString("money_bank_deposit_max_title"),
                ssa_file1,
                "deposit_max_title_right");

        // Back to white so the getDelay() figure is never greyed by the NORMAL branch.
        GlTextRenderer.setTextColor(-1);
        int[] partsPosition1 = NativeUImanager.getPartsPosition(ssa_file1, "money_center");
        GlTextRenderer.setFontSize(partsPosition1[3] - partsPosition1[1]);
        GlTextRenderer.drawTextCentered(
                TextInput.formatNumber(PlayerActor.getInstance2().getDelay()),
                partsPosition1[0],
                partsPosition1[1]);
        GlTextRenderer.drawTextRightAtPart(
                ISFramework.getString("money_bank_supina_title"), ssa_file1, "money_title_right");
        // The deposit and pickup labels exist only for GOLD, and each is greyed when
        // hasDepositable or hasPickupable is false. When the deposit label is enabled it keeps the
        // white set above.
        if (BOX_TYPE == BoxType.GOLD) {
            if (!hasDepositable()) {
                GlTextRenderer.setTextColor(0xff777777);
            }
            int[] partsPosition2 =
                    NativeUImanager.getPartsPosition(ssa_file1, "deposit_button_center");
            GlTextRenderer.setFontSize(partsPosition2[3] - partsPosition2[1]);
            GlTextRenderer.drawTextCentered(
                    ISFramework.getString("money_bank_deposit_button"),
                    partsPosition2[0],
                    partsPosition2[1]);
            if (!hasPickupable()) {
                GlTextRenderer.setTextColor(0xff777777);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
            partsPosition2 = NativeUImanager.getPartsPosition(ssa_file1, "pickup_button_center");
            GlTextRenderer.setFontSize(partsPosition2[3] - partsPosition2[1]);
            GlTextRenderer.drawTextCentered(
                    ISFramework.getString("money_bank_pickup_button"),
                    partsPosition2[0],
                    partsPosition2[1]);
        }
        // Both ticket buttons are drawn for either box type, always in white.
        GlTextRenderer.setTextColor(-1);
        int[] partsPosition3 =
                NativeUImanager.getPartsPosition(ssa_file1, "ticket_pickup_button_center");
        GlTextRenderer.setFontSize(partsPosition3[3] - partsPosition3[1]);
        GlTextRenderer.drawTextCentered(
                ISFramework.getString("gold_note_cash_button"),
                partsPosition3[0],
                partsPosition3[1]);

        GlTextRenderer.setTextColor(-1);
        partsPosition3 = NativeUImanager.getPartsPosition(ssa_file1, "ticket_button_center");
        GlTextRenderer.setFontSize(partsPosition3[3] - partsPosition3[1]);
        GlTextRenderer.drawTextCentered(
                ISFramework.getString("gold_note_create_button"),
                partsPosition3[0],
                partsPosition3[1]);

        if (hasEnoughLevel()) {
            // Dims the "deposit max" button once the capacity is fully expanded
            if (cp2 == null) {
                // Built once from the hit part's rectangle, converted from corner coordinates to
                // x, y, width and height, and filled with black at alpha 0x80.
                int[] p2 = NativeUImanager.getPartsPosition(ssa_file1, "deposit_max_hit");
                cp2 = new ColorPolygon(p2[0], p2[1], p2[2] - p2[0], p2[3] - p2[1]);
                cp2.setAllColors(0x80000000);
            }

            cp2.draw();
        }
        // Leaves white as the color for the step drawn next.
        GlTextRenderer.setTextColor(-1);
    }

    /**
     * Built on the first call from the render target size at that moment, then reused; a later
     * change of target size does not resize it.
     */
    public static ColorPolygon getOverlayRect() {
        if (cp == null) {
            cp = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
            cp.setAllColors(0xb0000000);
        }
        return cp;
    }

    /**
     * Only 57639 gives NORMAL. Every other value, including 0 and negatives, gives GOLD, and NONE
     * is never returned.
     */
    public static BoxType fromCode(int code) {
        if (code == 57639) {
            return BoxType.NORMAL;
        } else {
            return BoxType.GOLD;
        }
    }

    /**
     * Reads the latest native reply. first must be an Integer and second a Long, otherwise the
     * casts throw. The wait steps call this only after the communication state reports 0.
     */
    private void loadMoneyInfo() {
        Pair pair = NativeConnection.getDepositMoneyInfoResult();
        capKey = (Integer) pair.first;
        deposit = (Long) pair.second;
    }

    /**
     * Capacity starts at one ONE_KK and rises by ONE_KK per capKey step; for example, capKey 2
     * gives 2 × 1,000,000,000 + 1,000,000,000 = 3,000,000,000. The product is a long because
     * ONE_KK is long.
     */
    private long getCapacity() {
        return capKey * ONE_KK + ONE_KK;
    }

    // Price of one ticket; the normal box adds the commission
    private long getTicketCost() {
        // 1,001,000,000 equals ONE_KK plus one COMISSION_UNIT; GOLD pays ONE_KK alone.
        if (BOX_TYPE == BoxType.NORMAL) {
            return 1001000000L;
        }
        return ONE_KK;
    }

    /**
     * GOLD-only gate for cashing tickets into the deposit. It needs at least ONE_KK of free
     * capacity and at least one ticket. For example, capacity 3,000,000,000 with deposit
     * 2,500,000,000 leaves 500,000,000, so the result is false.
     */
    private boolean canPickupGold() {
        if (BOX_TYPE == BoxType.NORMAL) {
            return false;
        }
        if (getAvailableDeposit() < ONE_KK) {
            return false;
        }
        return getTicketCount() != 0;
    }

    /**
     * Gate for cashing tickets into getDelay(). It needs getTimeLeft() of at least ONE_KK and at
     * least one ticket; the box type is not checked.
     */
    private boolean canDepositGold() {
        if (PlayerActor.getInstance2().getTimeLeft() < ONE_KK) {
            return false;
        }
        return getTicketCount() != 0;
    }

    /**
     * Enables buying a ticket from the deposit. The deposit must cover one getTicketCost() and a
     * ticket must fit. For example, NORMAL with deposit 1,000,500,000 is below 1,001,000,000, so
     * the result is false.
     */
    private boolean canExchangeSupinaToTicket() {
        if (deposit < getTicketCost()) {
            return false;
        }
        if (!hasTicketSpace()) {
            return false;
        }
        return true;
    }

    /**
     * The same test against getDelay(), for buying a ticket with it.
     */
    private boolean canDepositMoney() {
        if (PlayerActor.getInstance2().getDelay() < getTicketCost()) {
            return false;
        }
        if (!hasTicketSpace()) {
            return false;
        }
        return true;
    }

    // A full inventory still has room when a ticket stack is below 99
    private boolean hasTicketSpace() {
        // With a full inventory, 150 tickets give 150 % 99 = 51, so true, and 198 tickets give 0,
        // so false. With no tickets the count 0 also gives 0, so a full inventory returns false.
        return !ItemInventory.getInstance().isFull()
                || ItemInventory.getInstance().countItemsOfId(TICKET_ITEM_ID) % 99 != 0;
    }

    /**
     * The one place that builds the idle menu step; closeModal and ResultWaitState use it.
     */
    private MenuState createMenuState() {
        return new MainMenuState();
    }

    /**
     * Deposit left after buying count tickets from it, with NORMAL adding the commission. For
     * example, count 3 subtracts 3,000,000,000 + 3,000,000 = 3,003,000,000. It is used only as a
     * preview figure in a confirmation.
     */
    private long subtractDeposit(long count) {
        long amount = ONE_KK * count;
        long total = BOX_TYPE == BoxType.NORMAL ? amount + count * COMISSION_UNIT : amount;
        return deposit - total;
    }

    /**
     * The same preview against getDelay(), shown by SupinaToMoneyTicketState's confirmation.
     */
    private long subtractPossession(long count) {
        long amount = ONE_KK * count;
        long total = BOX_TYPE == BoxType.NORMAL ? amount + count * COMISSION_UNIT : amount;
        return PlayerActor.getInstance2().getDelay() - total;
    }

    /**
     * Deposit after cashing count tickets into it, with NORMAL holding back the commission. For
     * example, 2 tickets add 2,000,000,000 − 2,000,000 = 1,998,000,000.
     */
    private long addDeposit(long count) {
        long amount = ONE_KK * count;
        long total = BOX_TYPE == BoxType.NORMAL ? amount - count * COMISSION_UNIT : amount;
        return deposit + total;
    }

    /**
     * The same preview for getDelay(), shown by MoneyTicketToSupinaState's confirmation.
     */
    private long addPossession(long count) {
        long amount = ONE_KK * count;
        long total = BOX_TYPE == BoxType.NORMAL ? amount - count * COMISSION_UNIT : amount;
        return PlayerActor.getInstance2().getDelay() + total;
    }

    /**
     * Free room under capacity, not the banked amount. For example, capacity 3,000,000,000 less
     * deposit 1,200,000,000 leaves 1,800,000,000.
     */
    private long getAvailableDeposit() {
        return getCapacity() - deposit;
    }

    /**
     * Whole tickets money can pay for, rounded down by integer division, with NORMAL using the
     * price that includes commission. For example, 2,001,000,000 gives 1 in NORMAL, which needs
     * 2,002,000,000 for two, and 2 in GOLD.
     */
    public int toUnits(long money) {
        return (int) (money / (BOX_TYPE == BoxType.NORMAL ? 1001000000L : ONE_KK));
    }

    /**
     * Leaves a dialog or keypad step. onExit releases that step's dialog or keypad, then a fresh
     * menu takes over. Non-modal steps such as waits, errors, the promotion and the shop page are
     * left running.
     */
    public void closeModal() {
        if (state.isModal()) {
            state.onExit();
            state = createMenuState();
        }
    }

    /**
     * Sums tickets across all stacks of TICKET_ITEM_ID.
     */
    public int getTicketCount() {
        return ItemInventory.getInstance().countItemsOfId(TICKET_ITEM_ID);
    }

    public boolean isModal() {
        return state.isModal();
    }

    /**
     * Passes this frame's touches to the current step; the result is always false.
     */
    public boolean handleTouch() {
        state.update();
        return false;
    }

    /**
     * GOLD only: true when the deposit keypad limit is nonzero.
     */
    public boolean hasDepositable() {
        if (BOX_TYPE == BoxType.NORMAL) {
            return false;
        }
        return maxDepositAmount() != 0;
    }

    /**
     * GOLD only: true when the pickup keypad limit is nonzero.
     */
    public boolean hasPickupable() {
        if (BOX_TYPE == BoxType.NORMAL) {
            return false;
        }
        return maxPickupAmount() != 0;
    }

    /**
     * Undoes open. The current step's onExit frees its dialog, keypad or shop page; state is null
     * when open never ran, hence the check.
     */
    public void close() {
        for (String file : ssa_files) {
            NativeUImanager.deleteSsaFile(file);
        }
        if (state != null) {
            state.onExit();
        }
        NumericKeypad.releaseResources();
        MoneyBankDialog.releaseResources();
        ISFramework.hideLoading();
    }

    /**
     * drawMenu changes the font size, so the caller's size is saved and restored around both
     * layers.
     */
    public void draw() {
        int fontSize = GlTextRenderer.getFontSize();
        drawMenu();
        state.draw();
        GlTextRenderer.setFontSize(fontSize);
    }

    /**
     * Must run before the per-frame calls, and NONE is rejected. Each layout is loaded with the
     * base bitmap and 2.0f, given the other two bitmaps and set to frame 1. NORMAL then moves the
     * menu layout to frame 2, the ordinal of ButtonMode.TWO_BUTTON.
     */
    public void open(BoxType type) {
        if (type == BoxType.NONE) {
            throw new IllegalArgumentException("box type is none");
        }
        for (String file : ssa_files) {
            String path = ReportConfig.dataPath;
            NativeUImanager.loadSsaFile(path, file, bmp_file[0], 2.0f);
            NativeUImanager.AddBmpFile(path, file, bmp_file[1]);
            NativeUImanager.AddBmpFile(path, file, bmp_file[2]);
            NativeUImanager.gotoFrame(file, 1);
        }
        if (type == BoxType.NORMAL) {
            NativeUImanager.gotoFrame(ssa_file1, ButtonMode.TWO_BUTTON.ordinal());
        }
        // Clearing deposit and setting InitState makes the first advance request fresh info. The
        // loading indicator shown here stays up until ResultWaitState leaves.
        deposit = 0L;
        state = new InitState();
        BOX_TYPE = type;
        ISFramework.showLoading();
    }

    /**
     * False only while the current step is exactly WaitState and its shop page reports logged in;
     * every other step allows closing.
     */
    public boolean canClose() {
        if (state.getClass() == WaitState.class) {
            return !((WaitState) state).isReady();
        }
        return true;
    }

    /**
     * Compares the capacity step count, not the amount. For example, requiredLevel 3 is reached at
     * capKey 3, which is capacity 4,000,000,000.
     */
    public boolean hasEnoughLevel() {
        return capKey >= GameConfig.requiredLevel;
    }

    // Advances the state machine; true once it has finished
    public boolean advance() {
        // The new step is stored before the class test. Once DoneState is current its nextState
        // returns itself, so every later call also returns true.
        return (state = state.nextState()).getClass() == DoneState.class;
    }

    // The names the island caller uses for the bank's steps.
    public void start(BoxType type) {
        open(type);
    }

    public void cleanup() {
        close();
    }

    /**
     * Gives the same answer as canClose.
     */
    public boolean isNotProcessing() {
        return canClose();
    }

    // Returns true once the bank has finished.
    public boolean advanceState() {
        return advance();
    }

    // A step with a dialog open steps back to the menu; the menu itself cannot.
    public boolean canGoBack() {
        // True exactly for the modal keypad, count-input and confirmation steps.
        return isModal();
    }

    public void goBack() {
        closeModal();
    }

    /**
     * The ordinal is sent with exchange requests cast to char: NORMAL is 1 and GOLD is 2.
     */
    public enum BoxType {
        NONE,
        NORMAL,
        GOLD,
    }

    /**
     * Chooses how a new ticket is paid for. Button 0 uses the deposit and is enabled by
     * canExchangeSupinaToTicket; button 1 uses getDelay() and is enabled by canDepositMoney. Both
     * gates are evaluated once, at construction.
     */
    private class CreateMoneyTicketState extends MenuState {
        private ConfirmDialog dialog;

        public CreateMoneyTicketState() {
            dialog = new ConfirmDialog();
            String[] text = ISFramework.getStringArray("money_bank_create_money_ticket");
            String deposit = ISFramework.getString("money_bank_create_money_ticket_deposit");
            String supina = ISFramework.getString("money_bank_create_money_ticket_supina");
            dialog.showTwoButtonDialog(
                    text, deposit, canExchangeSupinaToTicket(), supina, canDepositMoney());
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            // onDismiss is called every frame before hasResult, and the step stays current until a
            // result exists.
            dialog.onDismiss();
            if (dialog.hasResult()) {
                if (dialog.getResult() == 0) {
                    return new DepositSupinaToMoneyTicketState();
                } else {
                    return new SupinaToMoneyTicketState();
                }
            }
            return this;
        }
    }

    /**
     * Used only through its ordinal, as a frame number of the menu layout: TWO_BUTTON is frame 2.
     */
    private enum ButtonMode {
        NONE,
        FOUR_BUTTON,
        TWO_BUTTON,
    }

    /**
     * Cashes tickets into the deposit. createDialog asks for a count, and a positive count opens a
     * DialogState confirmation. There, answer 0 calls createDialog again, and any other answer
     * calls sendRequest.
     */
    private class MoneyTicketToDepositState extends ExchangeState {
        private ConfirmDialog dialog;

        public MoneyTicketToDepositState() {
            createDialog();
        }

        /**
         * The count is capped both by whole tickets that fit in free capacity and by tickets held.
         * For example, free room of 1,800,000,000 allows 1, so holding 5 tickets still gives a
         * maximum of 1.
         */
        private int getMaxExchange() {
            int ticket_count =
                    ItemInventory.getInstance()
                            .countItemsOfId(TICKET_ITEM_ID);
            return (int)
                    Math.min(
                            getAvailableDeposit() / ONE_KK,
                            ticket_count);
        }

        /**
         * Builds the confirmation for getAmount(). NORMAL shows four rows: ticket value, negative
         * commission and the deposit after addDeposit; GOLD shows only ticket value. For example,
         * 2 tickets in NORMAL show 2,000,000,000, −2,000,000 and deposit + 1,998,000,000.
         */
        private MoneyBankDialog buildDialog(BoxType type) {
            MoneyBankDialog dialog = new ConfirmDialog();
            if (type == BoxType.NORMAL) {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showFourValueDialog(
                        ISFramework.getStringArray("supina_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_commission"),
                                getAmount()),
                        TextInput.formatNumber(-getAmount() * COMISSION_UNIT),
                        ISFramework.getString("supina_exchange_dialog_sum_supina"),
                        TextInput.formatNumber(addDeposit(getAmount())),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            } else {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showTwoValueDialog(
                        ISFramework.getStringArray("supina_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            }
            return dialog;
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.onDismiss();
            if (dialog.hasResult()) {
                // A result with count 0 returns to a new menu instead of confirming.
                if (dialog.getValue() > 0) {
                    return new DialogState(this, buildDialog(BOX_TYPE));
                } else {
                    return new MainMenuState();
                }
            } else {
                return this;
            }
        }

        @Override
        public void createDialog() {
            // The limit is fixed when the input is created and recomputed whenever the
            // confirmation's answer 0 calls back here.
            int max_num = getMaxExchange();
            dialog = new ConfirmDialog();
            dialog.showInputDialog(
                    ISFramework.getStringArray(
                            "supina_exchange_money_ticket_to_deposit_supina_message"),
                    ISFramework.getString("money_bank_fix"),
                    max_num,
                    1000000000);
        }

        /**
         * Sends the box ordinal and the count cast to int, then polls in ExchangeWaitState.
         */
        @Override
        public MenuState sendRequest() {
            NativeConnection.SendExchangeMoneyTicketToDepositSupina(
                    (char) BOX_TYPE.ordinal(), (int) getAmount());
            return new ExchangeWaitState();
        }

        public long getAmount() {
            return dialog.getValue();
        }
    }

    /**
     * Confirmation step shared by the exchange, deposit and pickup flows. Answer 0 rebuilds the
     * owning ExchangeState's input and returns to it; any other answer submits that owner's
     * request and moves to the wait step it names.
     */
    private class DialogState extends MenuState {
        private ExchangeState exchange;
        private MoneyBankDialog dialog;

        public DialogState(ExchangeState exchange, MoneyBankDialog dialog) {
            this.exchange = exchange;
            this.dialog = dialog;
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.onDismiss();
            if (dialog.hasResult()) {
                if (dialog.getResult() == 0) {
                    // The input is rebuilt before returning so its limit reflects current values.
                    exchange.createDialog();
                    return exchange;
                } else {
                    return exchange.sendRequest();
                }
            }

            return this;
        }
    }

    /**
     * Cashes tickets into getDelay(), with the same input, confirmation and request cycle as
     * MoneyTicketToDepositState.
     */
    private class MoneyTicketToSupinaState extends ExchangeState {
        private ConfirmDialog dialog;

        public MoneyTicketToSupinaState() {
            createDialog();
        }

        /**
         * Caps the count so that getDelay() plus whole tickets stays within Integer.MAX_VALUE, and
         * by tickets held. For example, getDelay() 500,000,000 leaves 1,647,483,647, which divides
         * by ONE_KK to 1 ticket.
         */
        private int getMaxExchange() {
            int ticket_count =
                    ItemInventory.getInstance()
                            .countItemsOfId(TICKET_ITEM_ID);
            return (int)
                    Math.min(
                            (Integer.MAX_VALUE
                                            - PlayerActor.getInstance2()
                                                    .getDelay())
                                    / ONE_KK,
                            ticket_count);
        }

        /**
         * Same layout as the deposit variant, except the NORMAL total row previews getDelay()
         * after addPossession.
         */
        private MoneyBankDialog buildDialog(BoxType type) {
            MoneyBankDialog dialog = new ConfirmDialog();
            if (type == BoxType.NORMAL) {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showFourValueDialog(
                        ISFramework.getStringArray("supina_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_commission"),
                                getAmount()),
                        TextInput.formatNumber(-getAmount() * COMISSION_UNIT),
                        ISFramework.getString("supina_exchange_dialog_sum_supina"),
                        TextInput.formatNumber(addPossession(getAmount())),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            } else {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showTwoValueDialog(
                        ISFramework.getStringArray("supina_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            }
            return dialog;
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.onDismiss();
            if (dialog.hasResult()) {
                if (dialog.getValue() > 0) {
                    return new DialogState(this, buildDialog(BOX_TYPE));
                } else {
                    return new MainMenuState();
                }
            } else {
                return this;
            }
        }

        @Override
        public void createDialog() {
            int max_num = getMaxExchange();
            dialog = new ConfirmDialog();
            dialog.showInputDialog(
                    ISFramework.getStringArray(
                            "supina_exchange_money_ticket_to_deposit_supina_message"),
                    ISFramework.getString("money_bank_fix"),
                    max_num,
                    1000000000);
        }

        @Override
        public MenuState sendRequest() {
            // Same request shape as the deposit variant, through a different native call.
            NativeConnection.SendExchangeMoneyTicketToSupina(
                    (char) BOX_TYPE.ordinal(), (int) getAmount());
            return new ExchangeWaitState();
        }

        public long getAmount() {
            return dialog.getValue();
        }
    }

    /**
     * The confirm button stays disabled while getValue() is 0 or less, in addition to the base
     * class's own condition.
     */
    private class ConfirmDialog extends MoneyBankDialog {
        @Override
        protected boolean isCenterEnabled() {
            return super.isCenterEnabled() && getValue() > 0;
        }
    }

    /**
     * First step after open. It is not modal and draws nothing, so only the menu layer shows.
     */
    private class InitState extends MenuState {
        private InitState() {}

        @Override
        public MenuState nextState() {
            // Requests the money info once and hands polling to ResultWaitState.
            NativeConnection.GetDepositMoneyInfo();
            return new ResultWaitState();
        }
    }

    /**
     * Keypad withdrawal from the deposit. When the keypad finishes, a three-row confirmation shows
     * the amount, the current deposit and the deposit minus the amount.
     */
    private class PickupState extends ExchangeState {
        private NumericKeypad keypad;

        public PickupState() {
            createDialog();
        }

        private MoneyBankDialog buildPickupDialog() {
            MoneyBankDialog dialog = new ConfirmDialog();
            dialog.showThreeValueDialog(
                    ISFramework.getStringArray("pickup_dialog_title"),
                    TextInput.formatNumber(getAmount()),
                    ISFramework.getString("money_bank_deposit_title"),
                    TextInput.formatNumber(deposit),
                    ISFramework.getString("after_pickup_supina"),
                    TextInput.formatNumber(deposit - getAmount()),
                    ISFramework.getString("money_bank_modify"),
                    true,
                    ISFramework.getString("money_bank_fix"),
                    true);
            return dialog;
        }

        @Override
        public void onExit() {
            keypad.dispose();
            keypad = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.drawDepositDialog(
                    keypad,
                    ISFramework.getString("money_bank_deposit_title"),
                    TextInput.formatNumber(deposit),
                    ISFramework.getString("money_bank_pickup_supina"));
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            keypad.handleTouch();
        }

        @Override
        public MenuState nextState() {
            // keypad.update runs every frame before the isFinished check decides whether to
            // confirm.
            keypad.update();
            if (!keypad.isFinished()) {
                return this;
            } else {
                return new DialogState(this, buildPickupDialog());
            }
        }

        @Override
        public void createDialog() {
            keypad =
                    new NumericKeypad(
                            NumericKeypad.KeypadLayout
                                    .BUTTON_FOUR_FOUR);
            // Placed at (150, 50) and capped by maxPickupAmount as it stands when the keypad is
            // created.
            keypad.setPosition(150, 50);
            keypad.setLimit(maxPickupAmount());
        }

        @Override
        public MenuState sendRequest() {
            // The limit is checked again because deposit or getTimeLeft() can change between
            // keypad and confirmation. For example, a limit now of 200 with an amount of 300
            // returns to the menu and sends nothing.
            long amount = getAmount();
            if (maxPickupAmount() >= amount) {
                NativeConnection.PickupMoney(amount);
                return new ConnectState();
            } else {
                return new MainMenuState();
            }
        }

        public long getAmount() {
            return keypad.getValue();
        }
    }

    /**
     * Shown when deposit_max_hit is touched while capKey is below requiredLevel. Answer 0 opens
     * the shop page in WaitState, and any other answer returns to the menu. It is not modal, so
     * goBack does not leave it.
     */
    private class TicketPromotionState extends MenuState {
        private PopupDialog dialog;

        public TicketPromotionState() {
            String info_text = ISFramework.getString("ticket_sales_promotion_dialog");
            // The multiplier is 10 when getTestMode() is 0 and 1 otherwise. The second value
            // becomes (requiredLevel + 1) × multiplier, for example 40 or 4 when requiredLevel is
            // 3.
            int testMode = ReportConfig.getTestMode() == 0 ? 10 : 1;
            String[] init_text =
                    ISFramework.splitStrings(
                            String.format(
                                    info_text,
                                    NativeConnection.getPromotionInfo(TICKET_PROM_ID)
                                            .value,
                                    GameConfig.requiredLevel * testMode + testMode));

            dialog = new PopupDialog();
            dialog.loadResources();
            dialog.showInputsWithLabels(
                    init_text,
                    ISFramework.getString("check_buy_yes"),
                    ISFramework.getString("check_buy_no"));
        }

        @Override
        public void draw() {
            dialog.drawWithInput();
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            // dialog.update must run before isConfirmed is read.
            dialog.update();
            if (dialog.isConfirmed()) {
                if (dialog.getSelection() == 0) {
                    return new WaitState();
                } else {
                    return new MainMenuState();
                }
            } else {
                return this;
            }
        }
    }

    /**
     * Waits after PickupMoney. State 0 requests refreshed info and hands over to ResultWaitState,
     * 1 counts frame deltas down from 10000 and fails at 0 or below, 2 and 3 fail at once, and any
     * other value keeps waiting.
     */
    private class ConnectState extends MenuState {
        private final int connectLimit = 10000;
        private int remainingMs = connectLimit;
        private PopupDialog dialog;

        public ConnectState() {
            dialog = new PopupDialog();
            dialog.loadResources();
            dialog.showChoices(ISFramework.getStringArray("connect"));
        }

        @Override
        public void draw() {
            dialog.drawWithInput();
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.update();
            int com_state = NativeConnection.GetMoneyComState();
            switch (com_state) {
                case 0:
                    NativeConnection.GetDepositMoneyInfo();
                    return new ResultWaitState();
                case 1:
                    // Each frame's FrameTimer.getFrameDelta() is subtracted, so the limit spans
                    // the sum of deltas rather than a frame count.
                    remainingMs -= FrameTimer.getFrameDelta();
                    if (remainingMs <= 0) {
                        return new ErrorState();
                    }
                    return this;
                case 2:
                case 3:
                    return new ErrorState();
                default:
                    return this;
            }
        }
    }

    /**
     * Buys tickets with the deposit, using the same input, confirmation and request cycle as the
     * other exchange steps.
     */
    private class DepositSupinaToMoneyTicketState extends ExchangeState {
        private ConfirmDialog dialog;

        public DepositSupinaToMoneyTicketState() {
            createDialog();
        }

        /**
         * Partly filled stacks are counted only when no slot is free; each then adds 99 −
         * getSlotNum() % 99. Each free slot adds 99, and the total is capped by tickets the
         * deposit pays for. For example, no free slots and stacks of 40 and 70 give 59 + 29 = 88,
         * while three free slots give 297.
         */
        private int getMaxExchange() {
            int max_num = 0;
            if (ItemInventory.getInstance().getRemainingCapacity() == 0) {
                Vector items =
                        ItemInventory.getInstance()
                                .findItemsById(TICKET_ITEM_ID);
                if (items.isEmpty()) {
                    return 0;
                }
                for (ShopItem item : (Vector<ShopItem>) items) {
                    max_num += 99 - item.getSlotNum() % 99;
                }
            }
            max_num += ItemInventory.getInstance().getRemainingCapacity() * 99;
            return Math.min(max_num, toUnits(deposit));
        }

        /**
         * The NORMAL rows show the commission as a positive cost and preview the deposit after
         * subtractDeposit.
         */
        private MoneyBankDialog buildDialog(BoxType type) {
            MoneyBankDialog dialog = new ConfirmDialog();
            if (type == BoxType.NORMAL) {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showFourValueDialog(
                        ISFramework.getStringArray("ticket_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_commission"),
                                getAmount()),
                        TextInput.formatNumber(getAmount() * COMISSION_UNIT),
                        ISFramework.getString("supina_exchange_dialog_sum_supina"),
                        TextInput.formatNumber(subtractDeposit(getAmount())),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            } else {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showTwoValueDialog(
                        ISFramework.getStringArray("ticket_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            }
            return dialog;
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.onDismiss();
            if (dialog.hasResult()) {
                // getAmount reads the same dialog value the other exchange steps test.
                if (getAmount() > 0) {
                    return new DialogState(this, buildDialog(BOX_TYPE));
                } else {
                    return new MainMenuState();
                }
            } else {
                return this;
            }
        }

        @Override
        public void createDialog() {
            int max_num = getMaxExchange();
            dialog = new ConfirmDialog();
            dialog.showInputDialog(
                    ISFramework.getStringArray(
                            "supina_exchange_deposit_supina_to_money_ticket_message"),
                    ISFramework.getString("money_bank_fix"),
                    max_num,
                    1000000000);
        }

        @Override
        public MenuState sendRequest() {
            // Sends the box ordinal and the count cast to int; the reply is read by
            // ExchangeWaitState.
            NativeConnection.SendExchangeDepositSupinaToMoneyTicket(
                    (char) BOX_TYPE.ordinal(), (int) getAmount());
            return new ExchangeWaitState();
        }

        public long getAmount() {
            return dialog.getValue();
        }
    }

    /**
     * Polls after an exchange request. State 0 loads the money info from the current reply and
     * returns to the menu without a new info request. The timeout fires once remainingMs drops
     * below zero; 2 and 3 fail at once.
     */
    private class ExchangeWaitState extends MenuState {
        private final int timeoutMs;
        private int remainingMs;

        private ExchangeWaitState() {
            timeoutMs = 10000;
            remainingMs = timeoutMs;
        }

        @Override
        public MenuState nextState() {
            int state = NativeConnection.GetMoneyComState();
            switch (state) {
                case 0:
                    loadMoneyInfo();
                    return new MainMenuState();
                case 1:
                    remainingMs -= FrameTimer.getFrameDelta();
                    if (remainingMs < 0) {
                        return new ErrorState();
                    }
                    return this;
                case 2:
                case 3:
                    return new ErrorState();
                default:
                    return this;
            }
        }
    }

    /**
     * Waits for the money info reply. Every exit path hides the loading indicator, and state 0
     * loads deposit and capKey before the menu takes over.
     */
    private class ResultWaitState extends MenuState {
        private final int timeoutMs;
        private int remainingMs;

        public ResultWaitState() {
            timeoutMs = 10000;
            remainingMs = timeoutMs;
        }

        @Override
        public MenuState nextState() {
            int state = NativeConnection.GetMoneyComState();
            switch (state) {
                case 0:
                    loadMoneyInfo();
                    ISFramework.hideLoading();
                    return createMenuState();
                case 1:
                    remainingMs -= FrameTimer.getFrameDelta();
                    if (remainingMs <= 0) {
                        ISFramework.hideLoading();
                        return new ErrorState();
                    }
                    return this;
                case 2:
                case 3:
                    ISFramework.hideLoading();
                    return new ErrorState();
                default:
                    return this;
            }
        }
    }

    /**
     * Keypad deposit from getDelay(). When the keypad finishes, the confirmation shows the amount,
     * getDelay() and getDelay() minus the amount.
     */
    private class DepositState extends ExchangeState {
        private NumericKeypad keypad;

        public DepositState() {
            createDialog();
        }

        private MoneyBankDialog buildDepositDialog() {
            MoneyBankDialog dialog = new ConfirmDialog();
            dialog.showThreeValueDialog(
                    ISFramework.getStringArray("deposit_dialog_title"),
                    TextInput.formatNumber(getAmount()),
                    ISFramework.getString("money_bank_possession_supina"),
                    TextInput.formatNumber(PlayerActor.getInstance2().getDelay()),
                    ISFramework.getString("after_deposit_supina"),
                    TextInput.formatNumber(PlayerActor.getInstance2().getDelay() - getAmount()),
                    ISFramework.getString("money_bank_modify"),
                    true,
                    ISFramework.getString("money_bank_fix"),
                    true);
            return dialog;
        }

        @Override
        public void onExit() {
            keypad.dispose();
            keypad = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.drawDepositDialog(
                    keypad,
                    ISFramework.getString("money_bank_possession_supina"),
                    TextInput.formatNumber(PlayerActor.getInstance2().getDelay()),
                    ISFramework.getString("money_bank_deposit_supina"));
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            keypad.handleTouch();
        }

        @Override
        public MenuState nextState() {
            keypad.update();
            if (!keypad.isFinished()) {
                return this;
            } else {
                return new DialogState(this, buildDepositDialog());
            }
        }

        @Override
        public void createDialog() {
            keypad =
                    new NumericKeypad(
                            NumericKeypad.KeypadLayout
                                    .BUTTON_FOUR_FOUR);
            // Placed at (120, 50) and capped by maxDepositAmount as it stands when the keypad is
            // created.
            keypad.setPosition(120, 50);
            keypad.setLimit(maxDepositAmount());
        }

        @Override
        public MenuState sendRequest() {
            long amount = getAmount();
            // Checked again because getDelay(), capacity or deposit can change before
            // confirmation. An amount above the current limit returns to the menu and sends
            // nothing.
            if (maxDepositAmount() >= amount) {
                NativeConnection.DepositMoney(amount);
                return new AfterDepositState();
            } else {
                return new MainMenuState();
            }
        }

        public long getAmount() {
            return keypad.getValue();
        }
    }

    /**
     * Asks which way to cash tickets. Button 0 goes into the deposit and is enabled by
     * canPickupGold; button 1 goes into getDelay() and is enabled by canDepositGold.
     */
    private class PickupTicketState extends MenuState {
        private ConfirmDialog dialog;

        public PickupTicketState() {
            createDialog();
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.onDismiss();
            if (dialog.hasResult()) {
                if (dialog.getResult() == 0) {
                    return new MoneyTicketToDepositState();
                } else {
                    return new MoneyTicketToSupinaState();
                }
            }
            return this;
        }

        public void createDialog() {
            dialog = new ConfirmDialog();
            String[] text =
                    ISFramework
                            .getStringArray("money_bank_convert_supina");
            String deposit =
                    ISFramework.getString("money_bank_convert_deposit_supina");
            String supina =
                    ISFramework.getString("money_bank_convert_get_supina");
            dialog.showTwoButtonDialog(
                    text, deposit, canPickupGold(), supina, canDepositGold());
        }
    }

    /**
     * Idle menu step. It stays current until a touch picks another step.
     */
    private class MainMenuState extends MenuState {
        private MenuState nextState;

        private MainMenuState() {
            nextState = this;
        }

        @Override
        public void update() {
            // touchNames holds name and status pairs, so the loop steps by 2 over num entries.
            // Only DOWN events act, the first matching button wins, and later pairs that frame are
            // ignored.
            int num = NativeUImanager.updateTouchParts(ssa_file1);
            for (int i = 0; i < num; i += 2) {
                String parts = NativeUImanager.touchNames[i];
                String status = NativeUImanager.touchNames[i + 1];
                if (status.equals("DOWN")) {
                    // Deposit and pickup respond only when hasDepositable or hasPickupable holds,
                    // so they never respond in NORMAL.
                    if (parts.equals("deposit_button_hit") && hasDepositable()) {
                        ISFramework.moveTo(
                                (int) TouchInput.getTouchPoint(i).x,
                                (int) TouchInput.getTouchPoint(i).y);
                        nextState = new DepositState();
                        // Clearing POS makes drawDepositDialog place the panel against this new
                        // keypad.
                        POS = false;
                        return;
                    } else if (parts.equals("pickup_button_hit") && hasPickupable()) {
                        ISFramework.moveTo(
                                (int) TouchInput.getTouchPoint(i).x,
                                (int) TouchInput.getTouchPoint(i).y);
                        nextState = new PickupState();
                        POS = false;
                        return;
                    } else if (parts.equals("ticket_pickup_button_hit")) {
                        ISFramework.moveTo(
                                (int) TouchInput.getTouchPoint(i).x,
                                (int) TouchInput.getTouchPoint(i).y);
                        nextState = new PickupTicketState();
                        return;
                    } else if (parts.equals("ticket_create_button_hit")) {
                        ISFramework.moveTo(
                                (int) TouchInput.getTouchPoint(i).x,
                                (int) TouchInput.getTouchPoint(i).y);
                        nextState = new CreateMoneyTicketState();
                        return;
                    } else if (parts.equals("deposit_max_hit")) {
                        ISFramework.moveTo(
                                (int) TouchInput.getTouchPoint(i).x,
                                (int) TouchInput.getTouchPoint(i).y);
                        // At or above requiredLevel a message step is shown; below it, the
                        // promotion.
                        if (hasEnoughLevel()) {
                            nextState = new NotExpansionState();
                            return;
                        } else {
                            nextState = new TicketPromotionState();
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public MenuState nextState() {
            // Returns this until update picks a button; advance then installs the chosen step.
            return nextState;
        }
    }

    /**
     * Waits after DepositMoney, with the same state handling as ConnectState.
     */
    private class AfterDepositState extends MenuState {
        private int timeoutMs = 10000;
        private int remainingMs = timeoutMs;
        private PopupDialog dialog;

        public AfterDepositState() {
            dialog = new PopupDialog();
            dialog.loadResources();
            dialog.showChoices(ISFramework.getStringArray("connect"));
        }

        @Override
        public void draw() {
            dialog.drawWithInput();
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.update();
            int com_state = NativeConnection.GetMoneyComState();
            switch (com_state) {
                case 0:
                    NativeConnection.GetDepositMoneyInfo();
                    remainingMs = timeoutMs;
                    return new ResultWaitState();
                case 1:
                    remainingMs -= FrameTimer.getFrameDelta();
                    if (remainingMs <= 0) {
                        return new ErrorState();
                    }
                    return this;
                case 2:
                case 3:
                    return new ErrorState();
                default:
                    return this;
            }
        }
    }

    /**
     * End point for communication failures and timeouts. Confirming leads to DoneState, which
     * makes advance report finished.
     */
    private class ErrorState extends MenuState {
        private PopupDialog dialog;

        public ErrorState() {
            dialog = new PopupDialog();
            dialog.loadResources();
            String[] msg =
                    ISFramework.getStringArray("money_com_error_dialog_message");
            dialog.showTextsWithLabel(msg, ISFramework.getString("ok"));
        }

        @Override
        public void draw() {
            dialog.drawWithInput();
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.update();
            if (dialog.isConfirmed()) {
                return new DoneState();
            } else {
                return this;
            }
        }
    }

    /**
     * Shown when deposit_max_hit is touched at or above requiredLevel; confirming returns to the
     * menu.
     */
    private class NotExpansionState extends MenuState {
        private PopupDialog dialog;

        public NotExpansionState() {
            dialog = new PopupDialog();
            dialog.loadResources();
            String[] msg = ISFramework.getStringArray("not_expansion_message");
            dialog.showTextsWithLabel(msg, ISFramework.getString("ok"));
        }

        @Override
        public void draw() {
            dialog.drawWithInput();
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.update();
            if (dialog.isConfirmed()) {
                return new MainMenuState();
            } else {
                return this;
            }
        }
    }

    private class WaitState extends MenuState {
        /**
         * The shop page is created and opened as soon as this step is constructed.
         */
        private DirectShopPage shopPage = new DirectShopPage();

        public WaitState() {
            shopPage.open();
        }

        @Override
        public void onExit() {
            if (shopPage != null) {
                shopPage.close();
            }
        }

        @Override
        public void draw() {
            shopPage.draw();
        }

        @Override
        public void update() {
            // Touches only reach the page's close button.
            shopPage.checkCloseButton();
        }

        @Override
        public MenuState nextState() {
            // The countdown ticks on every advance; once the page finishes it is closed here and
            // the menu returns.
            shopPage.tickCountdown();
            if (!shopPage.isFinished()) return this;
            shopPage.close();
            return new MainMenuState();
        }

        /**
         * canClose reads this to decide whether the bank may close.
         */
        public boolean isReady() {
            if (shopPage == null) return false;
            return shopPage.isLoggedIn();
        }
    }

    /**
     * Overrides nothing, so it draws nothing, is not modal and returns itself from nextState,
     * keeping advance true.
     */
    private class DoneState extends MenuState {
        private DoneState() {}
    }

    /**
     * Base step whose defaults do nothing, report non-modal and stay current.
     */
    private abstract class MenuState {
        public void onExit() {}

        public void draw() {}

        public boolean isModal() {
            return false;
        }

        public void update() {}

        public MenuState nextState() {
            return this;
        }
    }

    /**
     * Steps DialogState can return to. createDialog rebuilds the input for another attempt, and
     * sendRequest issues the native call and names the next step.
     */
    private abstract class ExchangeState extends MenuState {
        private ExchangeState() {}

        public abstract void createDialog();

        public abstract MenuState sendRequest();
    }

    /**
     * Buys tickets with getDelay(), through the same input, confirmation and request cycle.
     */
    private class SupinaToMoneyTicketState extends ExchangeState {
        private ConfirmDialog dialog;

        public SupinaToMoneyTicketState() {
            createDialog();
        }

        /**
         * With no free slot, the room left in existing stacks caps the count together with what
         * getDelay() pays for. With a free slot only the getDelay() cap applies. For example, in
         * GOLD with getDelay() 3,500,000,000 and a free slot, the maximum is 3.
         */
        private int getMaxExchange() {
            if (ItemInventory.getInstance().getRemainingCapacity() == 0) {
                Vector items =
                        ItemInventory.getInstance()
                                .findItemsById(TICKET_ITEM_ID);
                int max_num = 0;
                if (items.isEmpty()) {
                    return 0;
                }
                for (ShopItem item : (Vector<ShopItem>) items) {
                    max_num += 99 - item.getSlotNum() % 99;
                }
                return Math.min(max_num, toUnits(PlayerActor.getInstance2().getDelay()));
            }
            return toUnits(PlayerActor.getInstance2().getDelay());
        }

        /**
         * The NORMAL rows show the commission as a cost and preview getDelay() after
         * subtractPossession.
         */
        private MoneyBankDialog buildDialog(BoxType type) {
            MoneyBankDialog dialog = new ConfirmDialog();
            if (type == BoxType.NORMAL) {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showFourValueDialog(
                        ISFramework.getStringArray("ticket_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_commission"),
                                getAmount()),
                        TextInput.formatNumber(getAmount() * COMISSION_UNIT),
                        ISFramework.getString("supina_exchange_dialog_sum_supina"),
                        TextInput.formatNumber(subtractPossession(getAmount())),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            } else {
                String title =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_title_value"),
                                getAmount());
                String value =
                        String.format(
                                ISFramework.getString(
                                        "supina_exchange_dialog_supina_value"),
                                getAmount());
                dialog.showTwoValueDialog(
                        ISFramework.getStringArray("ticket_exchange_dialog_title"),
                        title,
                        value,
                        TextInput.formatNumber(getAmount() * ONE_KK),
                        ISFramework.getString("money_bank_modify"),
                        true,
                        ISFramework.getString("money_bank_fix"),
                        true);
            }
            return dialog;
        }

        @Override
        public void onExit() {
            dialog.release();
            dialog = null;
        }

        @Override
        public void draw() {
            MoneyBankMenu.getOverlayRect().draw();
            dialog.draw();
        }

        @Override
        public boolean isModal() {
            return true;
        }

        @Override
        public void update() {
            dialog.handleTouch();
        }

        @Override
        public MenuState nextState() {
            dialog.onDismiss();
            if (dialog.hasResult()) {
                if (dialog.getValue() > 0) {
                    return new DialogState(this, buildDialog(BOX_TYPE));
                } else {
                    return new MainMenuState();
                }
            } else {
                return this;
            }
        }

        @Override
        public void createDialog() {
            int max_num = getMaxExchange();
            dialog = new ConfirmDialog();
            dialog.showInputDialog(
                    ISFramework.getStringArray(
                            "supina_exchange_supina_to_money_ticket_message"),
                    ISFramework.getString("money_bank_fix"),
                    max_num,
                    1000000000);
        }

        @Override
        public MenuState sendRequest() {
            // Sends the box ordinal and the count cast to int, then polls in ExchangeWaitState.
            NativeConnection.SendExchangeSupinaToMoneyTicket(
                    (char) BOX_TYPE.ordinal(), (int) getAmount());
            return new ExchangeWaitState();
        }

        public long getAmount() {
            return dialog.getValue();
        }
    }
}
