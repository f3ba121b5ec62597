/*
 * A jukebox-based screen whose OK action moves the guild home to the selected area. onOk checks
 * the selected index and looks up the current player's guild member record. It requires an
 * authority level of at least 3, then matches the guild home's server name against the parsed
 * server list to get a server id. On success it sends the edit and sets result to 2; any failed
 * lookup sets result to 1. Too little authority instead opens a dialog, sets state to 2 and
 * pendingAction to 10. onCancel drives that dialog until it closes.
 */
package app.renbetra;

import android.util.Pair;

import app.config.ResourcePaths;
import app.player.PlayerActor;
import app.skill.GuildHomeData;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.ServerEntry;
import app.ui2.JukeboxScreen;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Iterator;
import java.util.Vector;

public class GuildHomeScreen extends JukeboxScreen {

    /**
     * Holds 10, the same value onOk stores in pendingAction when it shows the authority error
     * dialog.
     */
    private final int authorityErrorAction;

    public GuildHomeScreen(int i) {
        super(i);
        this.authorityErrorAction = 10;
    }

    @Override
    protected void onOk() {
        if (!isValidIndex(this.selectedIndex)) {
            if (ResourcePaths.getDebugMode() == 1) {
                ISFramework.showLongToast("selectIndex : out of bounds");
            }
            this.result = 1;
            return;
        }
        GuildMember guildMember = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
        if (guildMember == null) {
            if (ResourcePaths.getDebugMode() == 1) {
                ISFramework.showLongToast("guild is null");
            }
            this.result = 1;
            return;
        }
        // Authority levels 3 and above may edit. For example, a level-2 member falls through to
        // the error dialog below.
        if (3 <= guildMember.getAuthorityLevel()) {
            GuildHomeData guildHome = NativeConnection.getGuildHomeServer();
            if (guildHome != null) {
                // i stays -1 when no server entry's name matches, which aborts below. If several
                // entries match, the loop keeps the id of the last one.
                int i = -1;
                Vector slotFoodCategoryList = NativeConnection.parseServerList();
                Iterator it = slotFoodCategoryList.iterator();
                while (it.hasNext()) {
                    ServerEntry serverEntry = (ServerEntry) it.next();
                    if (serverEntry.name.equals(guildHome.getServerName())) {
                        i = serverEntry.id;
                    }
                }
                if (i < 0) {
                    this.result = 1;
                    return;
                }
                // Each entry is a Pair, and its second element is an Integer holding the area
                // value sent to the server.
                NativeConnection.sendEditGuildHomeArea(guildHome.getId(), i, ((Integer) ((Pair) this.entries.get(this.selectedIndex)).second).intValue());
                this.result = 2;
                return;
            }
            if (ResourcePaths.getDebugMode() == 1) {
                ISFramework.showLongToast("guildhomedata is null");
            }
            this.result = 1;
            return;
        }
        // After this dialog closes, onCancel sees pendingAction 10, which is not 1, so it returns
        // to state 0.
        this.dialog.open(ISFramework.getString("guildhome_authority_error"), ISFramework.getString("back"), 1);
        this.state = 2;
        this.pendingAction = 10;
    }

    @Override
    protected void onCancel() {
        this.dialog.process();
        if (this.dialog.isClosed()) {
            // Only pendingAction 1 gives a choice. Selection 0 replays originalId and sets result
            // to 1; any other selection goes back to state 0. Every other pendingAction also
            // resets to state 0.
            if (this.pendingAction != 1) {
                this.state = 0;
                this.pendingAction = 0;
            } else if (this.dialog.getSelection() == 0) {
                playTrack(this.originalId);
                this.result = 1;
            } else {
                this.state = 0;
                this.pendingAction = 0;
            }
        }
    }
}
