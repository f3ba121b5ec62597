/*
 * Singleton that reacts to ids in a fixed list. Only 11682 is registered, and handling it checks
 * guild membership before asking for request 151. The request goes through ChatSender when the
 * native connection is up, or opens the island screens when it isn't.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.ui.ChatLogView;
import app.ui2.ChatSender;

import java.util.ArrayList;
import java.util.List;

public class IndependentsNotifier {
    private static IndependentsNotifier instance = new IndependentsNotifier();
    private boolean enabled = false;
    private List enabledIds = new ArrayList();

    IndependentsNotifier() {
        this.enabledIds.add(Integer.valueOf(11682));
    }

    public static IndependentsNotifier getInstance() {
        return instance;
    }

    private static void sendRequest(int requestId) {

        if (NativeConnection.isConnected()) {
            ChatSender.send(requestId);
        } else {
            IslandDetailScreen.setMode(2);
            IslandDetailScreen.setTab(2);
            IslandMainScreen.open(requestId);
        }
    }

    /**
     * Returns whether the id is registered, whether or not it has a handler.
     */
    boolean tryHandle(int id) {
        if (!this.enabledIds.contains(Integer.valueOf(id))) {
            return false;
        } else {
            if (id == 11682) {
                this.checkGuildStatus();
            }

            return true;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * A guild id of 0 means no guild. The method requests guild info and re-reads the id right
     * away; if it is still 0, it posts a notice to chat log channel 8 and sends no request.
     */
    void checkGuildStatus() {
        if (GuildInfo.getInstance().getGuildId() == 0) {
            NativeConnection.requestGuildInfo();
            if (GuildInfo.getInstance().getGuildId() == 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("independents_guild"));
                return;
            }

            sendRequest(151);
        } else {
            sendRequest(151);
        }

    }
}
