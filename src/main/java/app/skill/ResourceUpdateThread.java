/*
 * Background check for new resources. Unless the player scene is ready, it downloads app.zip from
 * the file host and raises the UPDATE_RESOURCE_VERSION prompt when the app version check is
 * nonzero or files are listed. A static flag makes any run that starts while another is active
 * return at once.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

import app.config2.FileSizeTable;
import app.player.PlayerActor;

public class ResourceUpdateThread extends Thread {
    private static boolean running = false;

    @Override
    public void run() {
        if (!running) {
            running = true;

            if (PlayerActor.getInstance2().isSceneReady()) {
                running = false;
                return;
            }

            FileSizeTable.downloadFile(FileSizeTable.getHostUrl() + "app.zip", "/app.zip");

            // Both outcomes raise the same prompt; the file count is read only if the version
            // check returns 0.
            if (ISFramework.checkAppVersion() != 0) {
                PromptRegistry.getInstance().copy(PromptRegistry.Prompt.UPDATE_RESOURCE_VERSION).increment();
                running = false;
                return;
            }

            if (FileSizeTable.getInstance().getFileCount() > 0) {
                PromptRegistry.getInstance().copy(PromptRegistry.Prompt.UPDATE_RESOURCE_VERSION).increment();
                running = false;
                return;
            }

            running = false;
        }
    }
}
