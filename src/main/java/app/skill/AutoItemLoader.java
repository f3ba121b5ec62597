/*
 * Runs on its own thread to fetch the auto-item record through NativeConnection and parse it. It
 * pushes four bounds, a charge count and a counter into StanceController, and copies the last two
 * into FriendSettings. idle is false while run is going. loaded is set only when parsing finishes
 * without an IOException. The record's first three values are read back through two getters each.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.config.CrashReporter;
import app.ui2.FriendSettings;

public class AutoItemLoader extends Thread {
    private int recordId;
    private int recordCount;
    private int recordSize;
    public boolean idle = true;
    // Set once a run has read the data; the shortcut bar takes the slot and clears it.
    public boolean loaded;

    /**
     * Makes at most five attempts: calls 0 to 4 each poll, and call 5 returns null. Each attempt
     * polls autoItemDataCheckNet until it gives 1, or until 5000 ms pass or it gives -1. A failed
     * attempt asks for the data again with loadAutoItemData and then recurses.
     */
    private byte[] fetchData(int count) {
        if (count >= 5) {
            return null;
        }
        int newCount = count + 1;
        long startTime = System.currentTimeMillis();
        do {
            if (NativeConnection.autoItemDataCheckNet() == 1) {
                return NativeConnection.getAutoItemData();
            }
        } while (5000 >= System.currentTimeMillis() - startTime && NativeConnection.autoItemDataCheckNet() != -1);
        NativeConnection.loadAutoItemData();
        return fetchData(newCount);
    }

    public int getRecordId() {
        return this.recordId;
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public int getRecordSize() {
        return this.recordSize;
    }

    @Override
    public void run() {
        this.idle = false;
        byte[] fetchData = fetchData(0);
        if (fetchData != null) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fetchData);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // The stream is read in a fixed order: three record values, four bounds, then
                // charges and counter. Changing the order shifts every later field.
                this.recordId = NativeConnection.readRecordId(dataInputStream);
                this.recordCount = NativeConnection.readInt(dataInputStream);
                this.recordSize = NativeConnection.readRecordSize(dataInputStream);
                int readInt = NativeConnection.readInt(dataInputStream);
                int readInt2 = NativeConnection.readInt(dataInputStream);
                int readInt3 = NativeConnection.readInt(dataInputStream);
                int readInt4 = NativeConnection.readInt(dataInputStream);
                for (int i = 0; i < 2; i++) {
                    StanceController.getInstance().setMinX(readInt);
                    StanceController.getInstance().setMaxX(readInt2);
                    StanceController.getInstance().setMinY(readInt3);
                    StanceController.getInstance().setMaxY(readInt4);
                }
                StanceController.getInstance().setCharges(NativeConnection.readInt(dataInputStream));
                StanceController.getInstance().setCounter(NativeConnection.readInt(dataInputStream));
                // The values are read back from StanceController rather than from the stream
                // before being stored as settings 45 and 44.
                int charges = StanceController.getInstance().getCharges();
                int counter = StanceController.getInstance().getCounter();
                FriendSettings.getInstance().setSetting(45, charges);
                FriendSettings.getInstance().setSetting(44, counter);
                this.loaded = true;
            } catch (IOException e) {
                CrashReporter.reportWithMessage(e, "オートアイテムの情報がサーバーに保存されてません。");
            }
        }
        // Reached on success, on failure and when no data came, so idle always returns to true.
        this.idle = true;
    }

    // The slot the auto item goes in: the record's mode, slot index and item id.
    public int getMode() {
        return this.recordId;
    }

    public int getSlotIndex() {
        return this.recordCount;
    }

    public int getItemId() {
        return this.recordSize;
    }
}
