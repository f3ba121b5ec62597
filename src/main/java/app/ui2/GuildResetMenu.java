/*
 * open sends the list request and moves to 0. update, called each frame, polls the status only in
 * state 0; it either loads the items and moves to 1, or logs a timeout line and closes.
 * processInput and release both end in close, which tells the server only when the state is not
 * already -1, so repeated closes send one message.
 */
package app.ui2;

import app.input.KeyInput;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

/**
 * The guild storage that the guild skill dialog opens (its state 6, once the storage warning has
 * been read): it asks the server for the storage list, holds the items once the list has come,
 * and closes the storage on the server when it is left. getState is -1 while closed, 0 while the
 * list is on its way and 1 while the storage is open.
 */
public class GuildResetMenu {
    private int state = -1;
    private Vector<ShopItem> items = new Vector<ShopItem>();

    public void open() {
        NativeConnection.guildSkillGetGuildStorageList();
        this.state = 0;
    }

    public int getState() {
        return this.state;
    }

    // The list status reads as the other server checks do: 0 done, 1 still waiting, else failed.
    public void update() {
        if (this.state != 0) {
            return;
        }
        int status = NativeConnection.guildSkillCheckGuildStorageStatus();
        if (status == 0) {
            // The loaded list replaces the held one; closing keeps it, and only release empties
            // it.
            this.items = NativeConnection.loadGuildStorageItems();
            this.state = 1;
        } else if (status != 1) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
            close();
        }
    }

    // The back key leaves the storage.
    public void processInput() {
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            close();
        }
    }

    // With automatic submission the list is asked for again, so the storage shown is the
    // server's after the dialog closed it.
    public void submit() {
        // The state goes back to 0 without a close, so the held items stay until the new list
        // replaces them.
        open();
    }

    public void close() {
        if (this.state != -1) {
            NativeConnection.guildSkillCloseGuildStorage();
            this.state = -1;
        }
    }

    public void release() {
        close();
        this.items.clear();
    }
}
