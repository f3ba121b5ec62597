/*
 * Shows a scrollable list of servers parsed from the connection layer and lets the player switch
 * servers through a confirmation dialog. loadResources loads two SSA layouts, builds the list and
 * marks the server whose name matches the current title text. update passes touches to the dialog
 * while it shows and otherwise to the scroll list: a first tap highlights a server, and a second
 * tap on the same one opens the dialog. confirmServerSelect polls the dialog. On selection 0 it
 * either refuses while a mob fight is active or stores the choice in shared preferences and
 * changes to a ServerSelectScene. draw renders the list and then the dialog over it.
 */
package app.ui2;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;

import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.field.MapManager;
import app.scene.ServerSelectScene;
import app.skill.ServerEntry;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import game.battle.MobCache;

import java.util.Vector;

public class ServerSelectPanel {
    /**
     * The first entry is the base part file for both layouts; the rest are added to each as extra
     * bitmaps.
     */
    private static final String[] serverSelectParts =
            {
                    "/ui/parts01.dat",
                    "/ui/parts_icon01.dat",
                    "/ui/parts02.dat"
            };
    private Vector servers; // 服务器条目列表
    private ScrollPanel serverList; // 可滚动的服务器列表
    private PopupDialog confirmDialog; // 切换服务器时的确认对话框
    /**
     * Set to -1 when no server name matches the title text, so no row is drawn red and every row
     * can be selected.
     */
    private int currentServerIndex; // 当前已选服务器的索引
    /**
     * -1 until the first tap; a second tap on the same index opens the dialog.
     */
    private int selectedIndex; // 当前高亮选中的服务器索引

    public ServerSelectPanel() {
        servers = null;
    }

    /**
     * Clips to the list's viewport, then draws one row template per visible item, moving the
     * shared template to each row's y.
     */
    private void drawServerList() {
        int visibleRegion[] = serverList.getViewBounds();
        int itemSize = serverList.getItemSize();
        int itemCount = serverList.getItemCount();
        int scrollOffset = serverList.getScrollOffset();
        int startIndex = serverList.getScrollIndex();
        // The +1 draws the row that is only partly visible at the bottom, and the result is capped
        // at the item count.
        int endIndex = Math.min(serverList.getVisibleCount() + startIndex + 1, itemCount);
        GlTextRenderer.setupViewportRect(visibleRegion);
        NativeUImanager.gotoFrame("/ui/server_select_scroll.dat", 1);

        for (int i = startIndex; i < endIndex; i++) {
            // The y comes from the scrolled pixel position divided by the screen scale; itemSize
            // 80, i 3, offset 100 and scale 2 give (240 - 100) / 2 = 70.
            int yPos = (int) ((itemSize * i - scrollOffset) / GlTextRenderer.getScreenInfo().getScale());
            NativeUImanager.setPosition("/ui/server_select_scroll.dat", 0, yPos);
            NativeUImanager.drawSsaOne("/ui/server_select_scroll.dat");

            int textPos[] = NativeUImanager.getPartsPosition("/ui/server_select_scroll.dat", "button_center");
            // The current server's colour takes precedence over the highlight, so the current
            // server stays red even if it is also selectedIndex.
            if (i == currentServerIndex) {
                GlTextRenderer.setTextColor(-65536); // 已选服务器显示红色
            } else if (i == selectedIndex) {
                GlTextRenderer.setTextColor(-10246974); // 高亮选中显示青色
            } else {
                GlTextRenderer.setTextColor(-1); // 默认白色
            }

            GlTextRenderer.drawTextCentered(((ServerEntry) servers.get(i)).name, textPos[0], textPos[1]);
        }

        // Puts the template back at the origin and restores the layout and text colour, so later
        // drawing is not shifted or clipped.
        NativeUImanager.setPosition("/ui/server_select_scroll.dat", 0, 0);
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
    }

    public void unloadResources() {
        NativeUImanager.deleteSsaFile("/ui/server_select.dat");
        NativeUImanager.deleteSsaFile("/ui/server_select_scroll.dat");
        // Dropping the dialog means the next confirmation builds a new one.
        confirmDialog = null;
    }

    public void draw() {
        NativeUImanager.drawSsaOne("/ui/server_select.dat");
        drawServerList();
        GlTextRenderer.setTextColor(-1);
        String text = ISFramework.getString("channel_scene_server");
        GlTextRenderer.drawTextAtPart(text, "/ui/server_select.dat", "text_str0");
        text = ISFramework.getString("channel_scene_server_touch");
        GlTextRenderer.drawTextAtPart(text, "/ui/server_select.dat", "dialogtext_str0");
        text = ISFramework.getString("channel_scene_server_select");
        GlTextRenderer.drawTextAtPart(text, "/ui/server_select.dat", "dialogtext_str1");
        text = ISFramework.getString("import_channel");
        GlTextRenderer.drawTextAtPart(text, "/ui/server_select.dat", "dialogtext_str2");

        PopupDialog dialog = confirmDialog;
        // The showing dialog is drawn over the list; update hands it the touches while it shows.
        if (dialog != null && dialog.isShowing()) {
            confirmDialog.draw();
        }
    }

    public void loadResources() {
        String reportDir = ReportConfig.reportDir;
        int i;
        NativeUImanager.loadSsaFileB(reportDir, "/ui/server_select.dat", serverSelectParts[0], 2.0f);
        NativeUImanager.loadSsaFileB(reportDir, "/ui/server_select_scroll.dat", serverSelectParts[0], 2.0f);

        for (i = 1; i < serverSelectParts.length; i++) {
            NativeUImanager.AddBmpFile(reportDir, "/ui/server_select.dat", serverSelectParts[i]);
            NativeUImanager.AddBmpFile(reportDir, "/ui/server_select_scroll.dat", serverSelectParts[i]);
        }

        NativeUImanager.gotoFrame("/ui/server_select.dat", 6);
        servers = NativeConnection.parseServerList();
        currentServerIndex = -1;

        // The current server is the first entry whose name equals the map manager's title text.
        for (i = 0; i < servers.size(); i++) {
            if (((ServerEntry) servers.get(i)).name.equals(MapManager.getInstance().getTitleText())) {
                currentServerIndex = i;
                break;
            }
        }
        serverList = new ScrollPanel();
        serverList.setParts(
                "/ui/server_select.dat", "sc_hit", "sc_viewport", "sc_singlesize", "sc_bar", "sc_bar_holder", "sc_bar_hit");
        serverList.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
        selectedIndex = -1;
    }

    /**
     * 检查待处理的对话框结果并执行服务器切换。
     */
    public void confirmServerSelect() {
        // Keeps the scroll list's item count in step with the server vector before the dialog is
        // polled.
        serverList.onItemCountChanged(servers.size());
        PopupDialog dialog = confirmDialog;
        if (dialog != null) {
            dialog.update();
            if (confirmDialog.isConfirmed()) {
                // Only selection 0 acts; any other confirmed result just discards the dialog
                // below.
                if (confirmDialog.getSelection() == 0) {
                    // A switch is refused while a mob is active, and the player gets a chat
                    // message instead.
                    if (MobCache.getInstance().hasActiveMob()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                    } else {
                        SharedPreferences sharedPref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                        int worldId = sharedPref.getInt("PREV_LOGIN_WORLD", 0);
                        int serverId = ((ServerEntry) servers.get(selectedIndex)).serverId;
                        int avatarUuid = sharedPref.getInt("PREV_LOGIN_AVATAR_UUID", -1);

                        // In trial mode nothing is written, but the scene still changes with the
                        // chosen server id.
                        if (!FileSizeTable.isTrialMode()) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt("PREV_LOGIN_SERVER", serverId);
                            editor.putInt("SELECT_SERVER", ((ServerEntry) servers.get(selectedIndex)).serverId);
                            editor.putString("SELECT_SERVER_NAME", ((ServerEntry) servers.get(selectedIndex)).name);
                            editor.putBoolean("IS_PREV_LOGIN_ISLAND", false);
                            editor.commit();
                        }

                        SceneManager.getInstance().changeScene(new ServerSelectScene(worldId, serverId, avatarUuid, true));
                    }
                }
                // Cleared after any confirmed result, so draw stops showing the dialog and the
                // next double tap creates a fresh one.
                confirmDialog = null;
            }
        }
    }

    /**
     * 处理触摸输入：滚动列表、点击选择以及对话框的触摸处理。
     */
    public void update() {
        // While the dialog shows, it takes every touch and the list is frozen.
        PopupDialog dialog = confirmDialog;
        if (dialog != null && dialog.isShowing()) {
            confirmDialog.handleTouch();
            return;
        }

        serverList.handleTouchFull(servers.size());
        // Taps on the current server are ignored. A change to a new index only moves the
        // highlight; a change that lands on the already highlighted index opens the dialog.
        if (serverList.isChanged() && currentServerIndex != serverList.getSelectedIndex()) {
            if (serverList.getSelectedIndex() != selectedIndex) {
                selectedIndex = serverList.getSelectedIndex();
            } else {
                // An existing dialog is reused, but its resources are loaded again each time it
                // opens, and the message is formatted with the selected server's name.
                if (confirmDialog == null) {
                    confirmDialog = new PopupDialog();
                }
                confirmDialog.loadResources();
                String inputs[] = new String[1];
                inputs[0] = String.format(ISFramework.getString("change_server_dialog"), ((ServerEntry) servers.get(selectedIndex)).name);
                confirmDialog.showInputsWithLabels(inputs, ISFramework.getString("ok"), ISFramework.getString("cancel"));
            }
        }
    }
}
