/*
 * A caller makes it with a character id, calls open or show once, then calls update, draw and
 * handleInput each frame until isFinished reports true. open builds and resets the dialog before
 * it sends the profile request. update polls that request in state 1, fills the dialog with the
 * profile's name, guild and message or with an error line, and then drives the dialog in state 2
 * until it finishes. The other methods forward to these, so any of their names reaches the same
 * step.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import profile.CharaProfile;

/**
 * The profile popup of a character picked from a list: asks the server for the character's
 * profile, shows it in a message dialog once it comes, and finishes when the dialog closes.
 */
public class ButtonBar {
    // 0 not open, 1 waiting for the profile, 2 showing, 3 finished.
    private int state;
    private final int charaId;
    /**
     * Null before open and again after release; draw and handleInput touch it only in state 2,
     * while it is set.
     */
    private DialogWidget dialog;

    public ButtonBar(int charaId) {
        this.charaId = charaId;
    }

    public void open() {
        this.dialog = new DialogWidget();
        this.dialog.loadResources();
        this.dialog.reset();
        NativeConnection.requestCharaProfileAppend(this.charaId);
        this.state = 1;
    }

    public void show() {
        open();
    }

    public void update() {
        if (this.state == 1) {
            int netState = NativeConnection.getStateCharaProfile();
            // The poll reads 2 as a ready reply and -1 as a failure; any other value stays in
            // state 1 and is polled again next frame.
            if (netState == 2) {
                CharaProfile profile = NativeConnection.readCharaProfile();
                // A ready reply that still yields no profile shows the same error line as a failed
                // request.
                if (profile == null) {
                    this.dialog.setupMessage(new String[]{ISFramework.getString("chara_profile_error")}, ISFramework.getString("close"));
                } else {
                    this.dialog.setupMessage(new String[]{profile.getName(), profile.getGuildName(), profile.getMessage()}, ISFramework.getString("close"));
                }
                this.state = 2;
            } else if (netState == -1) {
                this.dialog.setupMessage(new String[]{ISFramework.getString("chara_profile_error")}, ISFramework.getString("close"));
                this.state = 2;
            }
        } else if (this.state == 2) {
            this.dialog.update();
            if (this.dialog.isFinished()) {
                release();
                this.state = 3;
            }
        }
    }

    public void tick() {
        update();
    }

    public boolean isFinished() {
        return this.state == 3;
    }

    public boolean isClosed() {
        return isFinished();
    }

    public void draw() {
        if (this.state == 2) {
            this.dialog.draw();
        }
    }

    public void render() {
        draw();
    }

    public void handleInput() {
        if (this.state == 2) {
            this.dialog.processTouch();
        }
    }

    public void processInput() {
        handleInput();
    }

    public void onTouch() {
        handleInput();
    }

    public void handleTouch() {
        handleInput();
    }

    // The back key closes the popup.
    public void onBackPressed() {
        close();
    }

    // Back from a pause: the dialog's layout is loaded again.
    public void resume() {
        if (this.dialog != null) {
            this.dialog.loadResources();
        }
    }

    public void release() {
        if (this.dialog != null) {
            this.dialog.onStop();
            this.dialog = null;
        }
    }

    public void dispose() {
        release();
    }

    public void close() {
        // May run in any state: release skips a null dialog, so closing twice, or before open,
        // only sets state 3 again.
        release();
        this.state = 3;
    }
}
