/*
 * Runs the pet storage screen. enter creates the dialog and asks the native side for the storage
 * list and the money bank, and loadList parses the list lazily on the first draw or check after it
 * arrives. Touches in updateScreen change the picked row and the mode, while depositPet polls the
 * native deposit state and reloads the list once the pet is stored. Every message uses one
 * DialogWidget, which beginFrame updates and drawScreen or endDraw draws, so enter must run before
 * any method that uses the dialog.
 */
package app.island2;

import android.util.Pair;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.input.TouchInput;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import geometry.TouchPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The island's pet storage, shown from the pet house: the pets kept in storage, the deposit of
 * the house pet (paid from the money bank, or with an import ticket) and the pick-up of a stored
 * pet. getMode is 3 while the list is browsed, 1 once a pet is picked and 0 when the list is
 * closed.
 *
 * The storage list (NativeConnection.GetPetStorageListFromNative) holds the capacity (int), the
 * import tickets held (int), the deposit fee (long) and the pet count (int), then per pet its id
 * (int) and name.
 */
public class IslandPetStorageScreen {
    private static final int MODE_CLOSED = 0;
    private static final int MODE_PICKED = 1;
    private static final int MODE_BROWSE = 3;

    private DialogWidget dialog;
    private final ArrayList<Integer> petIds = new ArrayList<Integer>();
    private final ArrayList<String> petNames = new ArrayList<String>();
    private boolean listLoaded;
    private int capacity;
    private int tickets;
    private long fee;
    private boolean useTicket;
    private int mode;
    private int selected = -1;
    private int scrollTop;
    private int rowsPerPage = 1;
    private String petName = "";

    public void enter() {
        this.dialog = new DialogWidget();
        this.dialog.loadResources();
        this.petIds.clear();
        this.petNames.clear();
        this.listLoaded = false;
        this.useTicket = false;
        this.mode = MODE_BROWSE;
        this.selected = -1;
        // Both answers arrive later; loadList and checkDepositMoney pick them up once the native
        // side has them.
        NativeConnection.GetPetStorageListRequest();
        NativeConnection.GetDepositMoneyInfo();
    }

    /** Takes the storage list once the server has sent it. */
    private void loadList() {
        // The list is parsed only once per request; enter and a successful deposit clear
        // listLoaded so that it is parsed again.
        if (this.listLoaded) {
            return;
        }
        byte[] data = NativeConnection.GetPetStorageListFromNative();
        // With no data yet, listLoaded stays false, so every later draw or check tries again.
        if (data == null || data.length == 0) {
            return;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        try {
            this.capacity = NativeConnection.readInt(dis);
            this.tickets = NativeConnection.readInt(dis);
            this.fee = dis.readLong();
            // The pet count follows the fixed header. For example, capacity 10, tickets 1, fee
            // 5000 and count 2 are followed by two id and name pairs.
            int count = NativeConnection.readInt(dis);
            // The lists are cleared before they are filled, so a retry after a failed parse starts
            // empty.
            this.petIds.clear();
            this.petNames.clear();
            for (int i = 0; i < count; i++) {
                this.petIds.add(NativeConnection.readInt(dis));
                this.petNames.add(NativeConnection.readString(dis));
            }
            this.listLoaded = true;
        } catch (IOException e) {
            // A short or unreadable list is treated as not yet loaded and is parsed again on the
            // next call.
            this.listLoaded = false;
        }
    }

    public void setCounts(int top, int rows) {
        this.scrollTop = top;
        // There is at least one row per page, so drawScreen always allows up to 8 rows.
        this.rowsPerPage = Math.max(rows, 1);
    }

    public void resetPetScroll() {
        this.scrollTop = 0;
    }

    /** True while the storage has room for one more pet. */
    public boolean checkStorageFull() {
        loadList();
        // False until the list has loaded. For example, 9 pets with capacity 10 leave room, and 10
        // pets do not.
        return this.listLoaded && this.petIds.size() < this.capacity;
    }

    /** True when an import ticket can pay for the deposit. */
    public boolean isImporting() {
        loadList();
        return this.tickets > 0;
    }

    /** True when the money bank holds the deposit fee. */
    public boolean checkDepositMoney() {
        Pair<Integer, Long> bank = NativeConnection.getDepositMoneyResult();
        // The bank's second value is compared with the fee from the storage list, so the check
        // needs both answers; no bank answer gives false.
        return bank != null && bank.second != null && bank.second >= this.fee;
    }

    /** Asks whether the pet in the house should be deposited, for the fee. */
    public void setPetName(String name) {
        this.petName = name;
        this.dialog.reset();
        // The fee is shown with grouping in the default locale, for example 12345 as 12,345s.
        this.dialog.setupInputDialog(new String[] { name, ISFramework.getString("island_is_pet_deposit"), String.format("%1$,d", this.fee) + "s" },
                ISFramework.getString("yes"), ISFramework.getString("no"));
    }

    /** The next deposit is paid with an import ticket instead of the fee. */
    public void loadDepositTicket() {
        this.useTicket = true;
    }

    public void requestDeposit(int islandIndex) {
        if (this.useTicket) {
            NativeConnection.IslImportPetStorage();
        }
        // With a ticket, the import request is sent before the deposit, and the current pet count
        // from the list is sent as well.
        NativeConnection.IslandPetDeposit(islandIndex, this.petIds.size());
    }

    /** 0 once the pet is stored, a positive value when the storage refused it, -1 while waiting. */
    public int depositPet() {
        int state = NativeConnection.getPetHouseComState();
        // State 1 means the answer is still pending. The state is reset only once an answer is in,
        // so polling can go on each frame.
        if (state == 1) {
            return -1;
        }
        NativeConnection.resetPetHouseComState();
        if (state == 2) {
            this.dialog.reset();
            this.dialog.setupMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("isnalnd_ok"));
            return 1;
        }
        // Any state other than 1 and 2 counts as stored: the ticket choice is dropped, and the
        // list is requested and parsed again.
        this.useTicket = false;
        this.listLoaded = false;
        NativeConnection.GetPetStorageListRequest();
        return 0;
    }

    public void beginFrame() {
        this.dialog.update();
    }

    public boolean isDialogActive() {
        return this.dialog.isFinished();
    }

    public int getDialogResult() {
        return this.dialog.getResult();
    }

    public boolean isDialogShown() {
        return this.dialog.isShown();
    }

    public void endDialog() {
        this.dialog.reset();
    }

    public void handleBackPress() {
        this.dialog.processTouch();
    }

    private int rowHeight() {
        return GlTextRenderer.getScreenHeight() / 12;
    }

    public void drawMoneyAndCount() {
        loadList();
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setFontSize(rowHeight() / 2);
        GlTextRenderer.drawText(this.petIds.size() + "/" + this.capacity, rowHeight(), rowHeight());
        GlTextRenderer.drawText(String.format("%1$,d", this.fee) + "s", rowHeight(), rowHeight() * 2);
    }

    public void drawTicketInfo() {
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("ticket_one_use") + " " + this.tickets, rowHeight(), rowHeight() * 3);
    }

    public void endDraw() {
        this.dialog.draw();
    }

    /** The stored pets, one row each, from scrollTop on. */
    public void drawScreen() {
        loadList();
        int h = rowHeight();
        GlTextRenderer.setFontSize(h / 2);
        // Draws from scrollTop for at most rowsPerPage * 8 rows. With h = screen height / 12, for
        // example 720 / 12 = 60, the first pet shown sits at y 120, two rows down.
        for (int i = this.scrollTop; i < this.petNames.size() && i < this.scrollTop + this.rowsPerPage * 8; i++) {
            // The picked row is drawn in its own colour and the others in the default one.
            GlTextRenderer.setTextColor(i == this.selected ? -16711936 : -1);
            GlTextRenderer.drawText(this.petNames.get(i), h, h * (i - this.scrollTop + 2));
        }
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("back"), h, GlTextRenderer.getScreenHeight() - h);
        this.dialog.draw();
    }

    public void updateAndDraw() {
        this.dialog.update();
        drawScreen();
    }

    /** A tap on a row picks that pet; a tap on the back row closes the list. */
    public void updateScreen() {
        // An open dialog takes every touch, so rows can't be picked behind it.
        if (this.dialog.isShown()) {
            this.dialog.processTouch();
            return;
        }
        int h = rowHeight();
        for (int i = 0; i < TouchInput.MAX_TOUCHES; i++) {
            if (TouchInput.getAction(i) != TouchInput.Action.DOWN) {
                continue;
            }
            TouchPoint p = TouchInput.getPoint(i);
            // Any press in the bottom two rows closes the list before the rows are tested.
            if (p.y >= GlTextRenderer.getScreenHeight() - h * 2) {
                this.mode = MODE_CLOSED;
                return;
            }
            // Row i stands at h * (i - scrollTop + 2), as drawScreen draws it.
            int row = (int) (p.y / h) - 2 + this.scrollTop;
            // For example, with h 60, y 130 and scrollTop 0: 130 / 60 = 2, and minus 2 gives pet
            // 0. Presses above the first row shown give row < scrollTop and are ignored.
            if (row >= this.scrollTop && row < this.petNames.size()) {
                this.selected = row;
                this.mode = MODE_PICKED;
                this.dialog.reset();
                this.dialog.setupMessage(new String[] { this.petNames.get(row) }, ISFramework.getString("isnalnd_ok"));
                return;
            }
        }
    }

    public int getMode() {
        return this.mode;
    }

    public String getSelectedPetName() {
        // Before any pick, this returns the name given to setPetName, the house pet offered for
        // deposit.
        return this.selected < 0 ? this.petName : this.petNames.get(this.selected);
    }

    public int getSelectedPetId() {
        return this.selected < 0 ? -1 : this.petIds.get(this.selected);
    }

    public void deleteAnimFiles() {
        // The dialog exists only after enter, so this can also run on a screen that was never
        // entered.
        if (this.dialog != null) {
            this.dialog.onStop();
        }
    }
}
