package app.ui2;

import android.util.Log;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.renbetra.ScriptManager;
import app.field.MapManager;
import app.field.RouteFinder;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.IdRegistry;
import app.skill.OnlineStatusManager;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.MobCache;
import geometry.TouchPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class TargetMenu extends Screen {

    private static boolean needsRefresh;
    public static final int reportEnabled = GameConfig.reportFlag;
    private static final String[] menuFiles = { "/ui/target_command.dat", "/ui/arrow_anime3.dat", "/ui/arrow_anime4.dat" };
    private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
    static final String[] leftButtonNames = { "left_button_center0", "left_button_hit0" };
    static final String[] sortButtonNames = { "sort_button_center", "sort_button_hit" };
    public static int sendByMail = 0;
    private static ColorPolygon overlay = null;
    private int mode;
    private LinkedHashMap<Integer, FieldCharacter> players;
    private boolean busy;
    private int commandFrame;
    private int selectedIndex;
    private FieldCharacter target;
    private ScrollPanel scroll;
    private HashMap<Integer, Short> statusMap;
    private double elapsedTime;
    private ButtonBar profilePanel;
    private byte pendingAction;
    private DialogWidget dialog;
    private MailComposer subPanel;
    private int[][] rowRects;
    private int[][] nameRects;
    private int[][] buttonRects;
    private int[][] iconRects;

    public TargetMenu() {
        selectedIndex = -1;
        target = null;
        scroll = new ScrollPanel();
        rowRects = new int[6][4];
        nameRects = new int[6][4];
        buttonRects = new int[12][4];
        iconRects = new int[6][4];
    }

    private void selectIndex(final int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            if (selectedIndex < 0) {
                target = null;
                busy = false;
                return;
            }
            target = players.values().toArray(new FieldCharacter[0])[selectedIndex];
            if (target != null) {
                busy = VicinageManager.getInstance().isGm(target.getName());
                if (busy) {
                    NativeConnection.SendIsPartyLottery(target.getCharId());
                }
            }
        }
    }

    // Checks the current target, not the passed id
    private boolean isLotteryPending(final int charId) {
        return NativeConnection.GetIsPartyLottery(target.getCharId()) && GuildInfo.getInstance().getInviteList().getEntries().size() == 0;
    }

    private void load() {
        commandFrame = 0;
        if (GameConfig.onlineStatusEnabled == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 22);
        }
        else if (GameConfig.layoutVariantFlag == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 11);
        }
        else {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 0);
        }
        NativeUImanager.animation(TargetMenu.menuFiles[0], 1);
        scroll.clearSelection();
        scroll.reset();
        selectIndex(-1);
        players = new LinkedHashMap<Integer, FieldCharacter>();
        final ConcurrentHashMap nearby = VicinageManager.getInstance().getPlayers();
        synchronized (nearby) {
            final Iterator<Integer> iterator = nearby.keySet().iterator();
            while (iterator.hasNext()) {
                final Integer key = iterator.next();
                final FieldCharacter fieldCharacter = (FieldCharacter)nearby.get(key);
                final int flag = GameConfig.baseFlag;
                if (fieldCharacter.isSummonUnit()) {
                    continue;
                }
                if (GameConfig.drawCheckFlag == 1 && !VicinageManager.getInstance().isDisplayAllowed(fieldCharacter)) {
                    continue;
                }
                this.players.put(key, fieldCharacter);
            }
        }
        if (GameConfig.onlineStatusEnabled == 1) {
            statusMap = new HashMap<Integer, Short>();
            final int size = nearby.size();
            final int[] ids = new int[size];
            synchronized (nearby) {
                final Iterator<Integer> iterator2 = nearby.keySet().iterator();
                for (int i = 0; iterator2.hasNext(); ++i) {
                    ids[i] = iterator2.next();
                }
            }
            if (nearby.size() != 0) {
                NativeConnection.RequestMultiPlayerOnlineStatus(ids, size);
                statusMap = new HashMap<Integer, Short>();
                for (int j = 0; j < size; ++j) {
                    statusMap.put(ids[j], (short)0);
                }
            }
        }
        NativeUImanager.changePosition(TargetMenu.menuFiles[0], "scroll_ber", 0, 0);
    }

    private void handleTouch() {
        scroll.handleTouchFull(players.size());
        if (scroll.isChanged()) {
            if (scroll.getRepeatCount() % 2 == 0) {
                if (GameConfig.customerIdFlag == 1) {
                    if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                        commandFrame = 18;
                    }
                    else {
                        commandFrame = 19;
                    }
                }
                else if (GameConfig.layoutVariantFlag == 1) {
                    commandFrame = 10;
                }
                else if (GameConfig.filterFlag == 1) {
                    commandFrame = 7;
                }
                else {
                    commandFrame = 5;
                }
                if (GameConfig.customerIdFlag == 1) {
                    final FieldCharacter fieldCharacter = players.values().toArray(new FieldCharacter[0])[selectedIndex];
                    VicinageManager.getInstance().requestCustomerUuid(fieldCharacter.getCharId());
                }
            }
            else {
                selectIndex(scroll.getSelectedIndex());
                commandFrame = 0;
            }
            if (GameConfig.layoutVariantFlag == 1 && commandFrame == 0) {
                if (GameConfig.onlineStatusEnabled == 1) {
                    NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 22);
                }
                else {
                    NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 11);
                }
            }
            else {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], commandFrame);
            }
        }
        final int updateTouchParts = NativeUImanager.updateTouchParts(TargetMenu.menuFiles[0]);
        // touchNames holds pairs of part name and touch state
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String s = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (s.equals(TargetMenu.leftButtonNames[1])) {
                    ISFramework.moveToPart(i);
                    ChatCommandSender.send(4);
                    IslandMainScreen.setBannerMode(7);
                    return;
                }
                if (s.equals(TargetMenu.sortButtonNames[1])) {
                    if (GameConfig.onlineStatusEnabled == 1) {
                        final TreeMap<Float, Object> treeMap = new TreeMap<Float, Object>();
                        final Iterator<Integer> iterator = players.keySet().iterator();
                        int n = 0;
                        while (iterator.hasNext()) {
                            final FieldCharacter character = players.get(iterator.next());
                            final short shortValue = statusMap.get(character.getCharId());
                            final float offset = n * 0.01f;
                            Log.d("online_status_test", "statusid=" + shortValue + offset + "  uuid:" + character.getCharId() + "  name:" + character.getName() + "  num:" + n);
                            treeMap.put(shortValue + offset, character);
                            ++n;
                        }
                        players.clear();
                        for (final Float sortKey : treeMap.keySet()) {
                            final FieldCharacter sorted = (FieldCharacter)treeMap.get(sortKey);
                            Log.d("online_status_test", "sortkey=" + sortKey + "  uuid:" + sorted.getCharId() + "  name:" + sorted.getName());
                            players.put(sorted.getCharId(), sorted);
                        }
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_online_status"));
                    }
                    else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("button_error"));
                    }
                }
                else if (s.equals("friend_hit")) {
                    if (!busy) {
                        ISFramework.moveToPart(i);
                        if (GuildInfo.getInstance().getApplicantList().getEntries().size() >= 100) {
                            dialog.setupActiveMessage(new String[] { "", ISFramework.getString("targetmenu_frined_max"), "" }, ISFramework.getString("ok"));
                        }
                        else {
                            final Iterator<Integer> iterator = players.keySet().iterator();
                            for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                                iterator.next();
                            }
                            if (iterator.hasNext()) {
                                final Integer key = iterator.next();
                                if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                                    return;
                                }
                                if (TargetMenu.sendByMail == 0) {
                                    NativeConnection.friendInvite(players.get(key).getCharId());
                                    ChatCommandSender.send(0);
                                    if (GameConfig.sessionResetFlag == 1) {
                                        IslandMainScreen.clearSession();
                                        IslandDetailScreen.setMode(0);
                                    }
                                    else {
                                        IslandMainScreen.setBannerMode(1);
                                    }
                                }
                                else {
                                    subPanel.sendNewMail(players.get(key).getCharId(), "", '\u0004', PlayerActor.getInstance2().getJobId(), 0, "");
                                }
                            }
                        }
                    }
                }
                else if (s.equals("party_hit")) {
                    if (MapManager.getInstance().isNormalField()) {
                        if (isLotteryPending(target.getCharId())) {
                            if (target == null) {
                                return;
                            }
                            dialog.setupInputDialog(ISFramework.getFormattedStringArray("targetmenu_party_application_dialog", new String[] { target.getName() }), ISFramework.getString("yes"), ISFramework.getString("no"));
                            pendingAction = 3;
                            return;
                        }
                        if (!busy) {
                            ISFramework.moveToPart(i);
                            final Iterator<Integer> iterator = players.keySet().iterator();
                            for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                                iterator.next();
                            }
                            if (iterator.hasNext()) {
                                final Integer key = iterator.next();
                                if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                                    return;
                                }
                                if (TargetMenu.sendByMail == 0) {
                                    NativeConnection.inviteToParty(players.get(key).getCharId());
                                    ChatCommandSender.send(0);
                                    if (GameConfig.sessionResetFlag == 1) {
                                        IslandMainScreen.clearSession();
                                        IslandDetailScreen.setMode(0);
                                    }
                                    else {
                                        IslandMainScreen.setBannerMode(1);
                                    }
                                }
                                else {
                                    subPanel.sendNewMail(players.get(key).getCharId(), "", '\u0002', PlayerActor.getInstance2().getJobId(), 0, "");
                                }
                            }
                        }
                    }
                }
                else if (s.equals("trade_button")) {
                    if (!busy) {
                        ISFramework.moveToPart(i);
                        if (FileSizeTable.getInstance().isReady()) {
                            if (FileSizeTable.getInstance().isNotHidden() && !FileSizeTable.getInstance().hasAllFlags()) {
                                final Iterator<Integer> iterator = players.keySet().iterator();
                                for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                                    iterator.next();
                                }
                                if (iterator.hasNext()) {
                                    final Integer key = iterator.next();
                                    if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                                        return;
                                    }
                                    final FieldCharacter partner = players.get(key);
                                    if (partner != null) {
                                        if (MapManager.getInstance().isSpecialArea()) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_partyfield"));
                                        }
                                        else if (GuildInfo.getInstance().getMemberList().find(partner.getCharId()) == null && GuildInfo.getInstance().getInviteList().find(partner.getCharId()) == null && GuildInfo.getInstance().getApplicantList().find(partner.getCharId()) == null && GuildInfo.getInstance().getRenderParams().findMember(partner.getCharId()) == null) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_other_trade"));
                                        }
                                        else if (MobCache.getInstance().hasActiveMob()) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_battle_trade"));
                                        }
                                        else {
                                            NativeConnection.tradeInvite(partner.getCharId());
                                            ChatCommandSender.send(72);
                                            IslandMainScreen.setBannerMode(72);
                                        }
                                    }
                                }
                            }
                            else {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                            }
                        }
                        else {
                            ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
                        }
                    }
                }
                else if (s.equals("blacklist_hit")) {
                    if (!busy) {
                        ISFramework.moveToPart(i);
                        final Iterator<Integer> iterator = players.keySet().iterator();
                        for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                            iterator.next();
                        }
                        if (iterator.hasNext()) {
                            final Integer key = iterator.next();
                            if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_fail"));
                                return;
                            }
                            String[] splitStrings;
                            if (GameConfig.customerIdFlag == 1) {
                                final FieldCharacter selected = players.values().toArray(new FieldCharacter[0])[selectedIndex];
                                splitStrings = ISFramework.splitStrings(String.format(ISFramework.getString("acid_format_blacklist"), selected.getName(), VicinageManager.getInstance().getName(selected.getCharId())));
                            }
                            else {
                                splitStrings = new String[] { "", players.get(key).getName(), ISFramework.getString("blacklist_add_question") };
                            }
                            dialog.setupInputDialog(splitStrings, ISFramework.getString("yes"), ISFramework.getString("no"));
                        }
                        pendingAction = 1;
                    }
                }
                else if (s.equals("group_hit")) {
                    if (!busy && GuildInfo.getInstance().getRenderParamA() > 0) {
                        ISFramework.moveToPart(i);
                        final Iterator<Integer> iterator = players.keySet().iterator();
                        for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                            iterator.next();
                        }
                        if (iterator.hasNext()) {
                            final Integer key = iterator.next();
                            final FieldCharacter invitee = players.get(key);
                            final EquipState renderParams = GuildInfo.getInstance().getRenderParams();
                            if (renderParams.getMembers().size() < renderParams.maxMembers) {
                                if (!renderParams.hasMember(invitee.getCharId())) {
                                    if (GameConfig.newGroupRequestFlag == 1) {
                                        NativeConnection.requestGroupInviteNew(invitee.getCharId());
                                    }
                                    else {
                                        NativeConnection.requestGroupInvite(invitee.getCharId());
                                    }
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_invite_target"), invitee.getName()));
                                    ChatCommandSender.send(0);
                                    if (GameConfig.sessionResetFlag == 1) {
                                        IslandMainScreen.clearSession();
                                        IslandDetailScreen.setMode(0);
                                    }
                                    else {
                                        IslandMainScreen.setBannerMode(1);
                                    }
                                }
                                else {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_already_join"));
                                }
                            }
                            else {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                            }
                        }
                    }
                }
                else if (s.equals("guild_hit")) {
                    if (!busy) {
                        ISFramework.moveToPart(i);
                        final GuildMember member = GuildInfo.getInstance().getMemberList().find(PlayerActor.getInstance2().getJobId());
                        if (member != null) {
                            if (1 < member.getAuthorityLevel()) {
                                final Iterator<Integer> iterator = players.keySet().iterator();
                                for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                                    iterator.next();
                                }
                                if (iterator.hasNext()) {
                                    final Integer key = iterator.next();
                                    if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                                        return;
                                    }
                                    if (TargetMenu.sendByMail == 0) {
                                        if (GameConfig.newGuildInviteFlag == 1) {
                                            NativeConnection.guildInviteNew(players.get(key).getCharId());
                                        }
                                        else {
                                            NativeConnection.guildInvite(players.get(key).getCharId());
                                        }
                                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
                                        ChatCommandSender.send(0);
                                        if (GameConfig.sessionResetFlag == 1) {
                                            IslandMainScreen.clearSession();
                                            IslandDetailScreen.setMode(0);
                                        }
                                        else {
                                            IslandMainScreen.setBannerMode(1);
                                        }
                                    }
                                    else {
                                        subPanel.sendNewMail(players.get(key).getCharId(), "", '\u0003', PlayerActor.getInstance2().getJobId(), 0, "");
                                    }
                                }
                            }
                            else if (GameConfig.guildPermissionEnabled == 1 && member.isAllowed(4)) {
                                final Iterator<Integer> iterator = players.keySet().iterator();
                                for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                                    iterator.next();
                                }
                                if (iterator.hasNext()) {
                                    final Integer key = iterator.next();
                                    if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                                        return;
                                    }
                                    if (TargetMenu.sendByMail == 0) {
                                        if (GameConfig.newGuildInviteFlag == 1) {
                                            NativeConnection.guildInviteNew(players.get(key).getCharId());
                                        }
                                        else {
                                            NativeConnection.guildInvite(players.get(key).getCharId());
                                        }
                                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
                                        ChatCommandSender.send(0);
                                        if (GameConfig.sessionResetFlag == 1) {
                                            IslandMainScreen.clearSession();
                                            IslandDetailScreen.setMode(0);
                                        }
                                        else {
                                            IslandMainScreen.setBannerMode(1);
                                        }
                                    }
                                    else {
                                        subPanel.sendNewMail(players.get(key).getCharId(), "", '\u0003', PlayerActor.getInstance2().getJobId(), 0, "");
                                    }
                                }
                            }
                        }
                    }
                }
                else if (s.equals("message_hit")) {
                    if (!busy) {
                        ISFramework.moveToPart(i);
                        if (FileSizeTable.getInstance().isNotHidden()) {
                            if (FileSizeTable.getInstance().isReady()) {
                                final Iterator<Integer> iterator = players.keySet().iterator();
                                for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                                    iterator.next();
                                }
                                if (iterator.hasNext()) {
                                    final Integer key = iterator.next();
                                    if (BlacklistScreen.containsAcid(players.get(key).getCharId())) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                                        return;
                                    }
                                    MailScreen.pendingKey = players.get(key).getCharId();
                                }
                                if (NativeConnection.isFieldMode()) {
                                    ChatCommandSender.send(48);
                                }
                                else {
                                    IslandMainScreen.setBannerMode(48);
                                }
                            }
                            else {
                                ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
                            }
                        }
                        else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                        }
                    }
                }
                else if (s.equals("anime_hit0")) {
                    if (players != null && players.size() != 0) {
                        if (players.size() <= 6) {
                            return;
                        }
                        ISFramework.moveToPart(i);
                        scroll.scrollTo(scroll.getScrollOffset() - scroll.getItemSize() * 6);
                    }
                }
                else if (s.equals("anime_hit1")) {
                    if (players != null && players.size() != 0) {
                        if (players.size() <= 6) {
                            return;
                        }
                        ISFramework.moveToPart(i);
                        scroll.scrollTo(scroll.getScrollOffset() + scroll.getItemSize() * 6);
                    }
                }
                else if (GameConfig.filterFlag == 1 && s.equals("filter_hit")) {
                    if (!busy) {
                        final Iterator<Integer> iterator = players.keySet().iterator();
                        for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                            iterator.next();
                        }
                        if (iterator.hasNext()) {
                            final Integer key = iterator.next();
                            if (IdRegistry.getInstance().contains(players.get(key).getCharId())) {
                                return;
                            }
                            ISFramework.moveToPart(i);
                            final String[] lines = new String[6];
                            final String[] description = ISFramework.getStringArray("individual_filter_description");
                            final String[] question = ISFramework.getFormattedStringArray("individual_filter_question", new String[] { players.get(key).getName() });
                            lines[0] = description[0];
                            lines[1] = description[1];
                            lines[2] = description[2];
                            lines[3] = description[3];
                            lines[4] = question[0];
                            lines[5] = question[1];
                            dialog.setupSelectList(lines, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -3966, -3966, -3966, -3966, -1, -1 });
                            pendingAction = 2;
                            return;
                        }
                        return;
                    }
                }
                else if (s.equals("report_hit")) {
                    if (!busy && TargetMenu.reportEnabled == 1) {
                        ISFramework.moveToPart(i);
                        final Iterator<Integer> iterator = players.keySet().iterator();
                        for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                            iterator.next();
                        }
                        if (iterator.hasNext()) {
                            final Integer key = iterator.next();
                            subPanel.load();
                            subPanel.openCompose(players.get(key).getCharId(), players.get(key).getName(), 5);
                            mode = 1;
                            return;
                        }
                    }
                }
                else if (s.equals("hoge_hit")) {
                    if (!busy) {
                        if (GameConfig.targetChaseFlag != 1 || RouteFinder.getInstance().isSearching()) {
                            return;
                        }
                        if (!PlayerActor.getInstance2().canAttack()) {
                            if (!PlayerActor.getInstance2().body.isEmotionFinished()) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_use_auto_move_while_emotion"));
                                return;
                            }
                            return;
                        }
                        ISFramework.moveToPart(i);
                        ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("route_search_start"));
                        ISFramework.getBackgroundHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                final Iterator<Integer> iterator = TargetMenu.this.players.keySet().iterator();
                                for (int n = 0; n < TargetMenu.this.selectedIndex && iterator.hasNext(); ++n) {
                                    iterator.next();
                                }
                                if (iterator.hasNext()) {
                                    final Integer key = iterator.next();
                                    final TouchPoint start = new TouchPoint(PlayerActor.getInstance2().getPosition().x, PlayerActor.getInstance2().getPosition().z);
                                    final float distance = (float)ScriptManager.getInstance().getState().setState(139) + ScriptManager.getInstance().getState().setState(149);
                                    PlayerActor.getInstance2().getAutoMover().setStopDistance(distance);
                                    PlayerActor.getInstance2().getAutoMover().startChase(start, TargetMenu.this.players.get(key).getCharId());
                                }
                            }
                        });
                    }
                }
                else if (s.equals("profile_hit") && !busy) {
                    if (GameConfig.charaProfileEnabled == 1) {
                        ISFramework.moveToPart(i);
                        final Iterator<Integer> iterator = players.keySet().iterator();
                        for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                            iterator.next();
                        }
                        if (iterator.hasNext()) {
                            final int intValue = iterator.next();
                            (profilePanel = new ButtonBar(intValue)).open();
                            mode = 2;
                        }
                    }
                    else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("button_error"));
                    }
                }
            }
        }
    }

    private void updateProfile() {
        if (profilePanel != null) {
            profilePanel.processInput();
        }
    }

    private void updateSubPanel() {
        if (subPanel.handleInput()) {
            mode = 0;
        }
    }

    @Override
    protected void onStart() {
        onStop();
        if (subPanel != null) {
            subPanel.release();
        }
        if (dialog != null) {
            dialog.reset();
        }
        if (profilePanel != null) {
            profilePanel.dispose();
            profilePanel = null;
        }
    }

    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile(TargetMenu.menuFiles[0]);
        if (players != null) {
            players.clear();
        }
    }

    public void draw() {
        NativeUImanager.drawSsaOne(TargetMenu.menuFiles[0]);
        final int size = players.size();
        final int[] partBounds = scroll.getPartBounds();
        final int[] viewBounds = scroll.getViewBounds();
        final int scrollOffset = scroll.getScrollOffset();
        final int itemSize = scroll.getItemSize();
        final int scrollIndex = scroll.getScrollIndex();
        final int max = Math.max(6, Math.min(scrollIndex + 6 + 1, size));
        if (scrollOffset > 0) {
            NativeUImanager.drawSsaOne(TargetMenu.menuFiles[1]);
        }
        if (scroll.getScrollIndex() < size - 6) {
            NativeUImanager.drawSsaOne(TargetMenu.menuFiles[2]);
        }
        GlTextRenderer.setTextColor(-1);
        final int[] partsPosition = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], TargetMenu.leftButtonNames[0]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), partsPosition[0], partsPosition[1]);
        int defaultColor;
        if (GameConfig.onlineStatusEnabled == 1) {
            final int[] partsPosition2 = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], TargetMenu.sortButtonNames[0]);
            GlTextRenderer.drawTextCentered(ISFramework.getString("sort"), partsPosition2[0], partsPosition2[1]);
            defaultColor = -1;
        }
        else {
            GlTextRenderer.setTextColor(-6515564);
            final int[] partsPosition3 = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], TargetMenu.sortButtonNames[0]);
            GlTextRenderer.drawTextCentered("???", partsPosition3[0], partsPosition3[1]);
            defaultColor = -1;
        }
        GlTextRenderer.setTextColor(defaultColor);
        GlTextRenderer.drawText(ISFramework.getString("targetmenu_target"), buttonRects[0][0], buttonRects[0][1]);
        int commandColor = -1;
        if (busy) {
            commandColor = -6515564;
        }
        switch (commandFrame) {
            case 1:
            case 5:
            case 7:
            case 10:
            case 18:
            case 19: {
                if (GameConfig.customerIdFlag == 1) {
                    GlTextRenderer.drawTextCentered(target.getName(), buttonRects[1][0], buttonRects[1][1]);
                    GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("acid_format"), VicinageManager.getInstance().getName(target.getCharId())), TargetMenu.menuFiles[0], "acid_center0");
                    if (GameConfig.onlineStatusEnabled == 1) {
                        final List<Integer> list = new ArrayList<Integer>(players.keySet());
                        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("online_status_target_menu") + ":", TargetMenu.menuFiles[0], "acid_center1");
                        final String statusName = OnlineStatusManager.statusNames[statusMap.get(list.get(selectedIndex))];
                        String statusText;
                        if (OnlineStatusManager.getInstance().isIconVisible()) {
                            statusText = statusName;
                        }
                        else {
                            statusText = ISFramework.getString("online_status_NoDisplay");
                        }
                        GlTextRenderer.drawTextCenteredAtPart(statusText, TargetMenu.menuFiles[0], "acid_center2");
                    }
                }
                else {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_targetcommand"), buttonRects[1][0], buttonRects[1][1]);
                }
                GlTextRenderer.setTextColor(commandColor);
                GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_write_letter"), buttonRects[4][0], buttonRects[4][1]);
                GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_friend"), buttonRects[2][0], buttonRects[2][1]);
                if (!MapManager.getInstance().isNormalField()) {
                    GlTextRenderer.setTextColor(-6515564);
                }
                else if (isLotteryPending(target.getCharId())) {
                    GlTextRenderer.setTextColor(-5592576);
                }
                else {
                    GlTextRenderer.setTextColor(commandColor);
                }
                if (isLotteryPending(target.getCharId())) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_party_application"), buttonRects[3][0], buttonRects[3][1]);
                }
                else {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_party"), buttonRects[3][0], buttonRects[3][1]);
                }
                GlTextRenderer.setTextColor(commandColor);
                GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_blacklist"), buttonRects[7][0], buttonRects[7][1]);
                if (FileSizeTable.getInstance().isNotHidden()) {
                    GlTextRenderer.setTextColor(commandColor);
                }
                else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                GlTextRenderer.drawTextCentered(ISFramework.getString("trade"), buttonRects[6][0], buttonRects[6][1]);
                final GuildMember member = GuildInfo.getInstance().getMemberList().find(PlayerActor.getInstance2().getJobId());
                if (member != null) {
                    if (1 < member.getAuthorityLevel()) {
                        GlTextRenderer.setTextColor(commandColor);
                    }
                    else if (GameConfig.guildPermissionEnabled == 1 && member.isAllowed(4)) {
                        GlTextRenderer.setTextColor(commandColor);
                    }
                    else {
                        GlTextRenderer.setTextColor(-6515564);
                    }
                }
                else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_guild"), buttonRects[5][0], buttonRects[5][1]);
                if (TargetMenu.reportEnabled == 1) {
                    GlTextRenderer.setTextColor(commandColor);
                }
                else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_report"), buttonRects[8][0], buttonRects[8][1]);
                GlTextRenderer.setTextColor(commandColor);
                if (commandFrame == 5 || commandFrame == 7 || commandFrame == 10 || commandFrame == 18 || commandFrame == 19) {
                    GlTextRenderer.setTextColor(-6515564);
                    if (GuildInfo.getInstance().getRenderParamA() > 0) {
                        GlTextRenderer.setTextColor(commandColor);
                    }
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_group"), TargetMenu.menuFiles[0], "group_center");
                    GlTextRenderer.setTextColor(commandColor);
                }
                if (GameConfig.filterFlag == 1) {
                    final Iterator<Integer> iterator = players.keySet().iterator();
                    for (int n = 0; n < selectedIndex && iterator.hasNext(); ++n) {
                        iterator.next();
                    }
                    if (iterator.hasNext()) {
                        final Integer key = iterator.next();
                        if (IdRegistry.getInstance().contains(players.get(key).getCharId())) {
                            GlTextRenderer.setTextColor(-6515564);
                        }
                    }
                    GlTextRenderer.drawTextCentered(ISFramework.getString("individual_filter"), buttonRects[9][0], buttonRects[9][1]);
                    GlTextRenderer.setTextColor(commandColor);
                    if (GameConfig.targetChaseFlag != 1) {
                        GlTextRenderer.setTextColor(-6515564);
                        GlTextRenderer.drawTextCentered("???", buttonRects[10][0], buttonRects[10][1]);
                    }
                    else {
                        GlTextRenderer.setTextColor(commandColor);
                        GlTextRenderer.drawTextCentered(ISFramework.getString("target_chase"), buttonRects[10][0], buttonRects[10][1]);
                    }
                    if (GameConfig.charaProfileEnabled == 1) {
                        GlTextRenderer.setTextColor(commandColor);
                        GlTextRenderer.drawTextCentered(ISFramework.getString("chara_profile"), buttonRects[11][0], buttonRects[11][1]);
                    }
                    else if (GameConfig.onlineStatusEnabled == 1) {
                        GlTextRenderer.setTextColor(-6515564);
                        GlTextRenderer.drawTextCentered(ISFramework.getString("question_mark"), buttonRects[11][0], buttonRects[11][1]);
                    }
                }
                break;
            }
            default: {
                dialog.reset();
                break;
            }
        }
        GlTextRenderer.setFontSize(rowRects[0][3] - rowRects[0][1]);
        GlTextRenderer.setupViewportRect(viewBounds);
        try {
            for (int j = scrollIndex; j < max; ++j) {
                GlTextRenderer.drawTextRightAligned(String.valueOf(j + 1), nameRects[0][2] - partBounds[0], nameRects[0][1] - partBounds[1] + itemSize * j - scrollOffset);
            }
            if (players.size() != 0) {
                final Iterator<Integer> iterator = players.keySet().iterator();
                int skipped = 0;
                while (skipped < scrollIndex) {
                    try {
                        iterator.next();
                        ++skipped;
                        continue;
                    }
                    catch (Exception ex) {
                        CrashReporter.reportWithMessage(ex, "A offset" + scrollIndex + ",array" + size);
                    }
                    break;
                }
                int row = scrollIndex;
                for (int k = 0, rowCount = max - scrollIndex; iterator.hasNext(); row = scrollIndex + k) {
                    GlTextRenderer.setTextColor((selectedIndex != row) ? -6515564 : -1);
                    final int x = rowRects[0][0] - partBounds[0];
                    final int y = rowRects[0][1] - partBounds[1] + itemSize * row - scrollOffset;
                    final FieldCharacter fieldCharacter = players.get(iterator.next());
                    if (GameConfig.hideNamesFlag == 1) {
                        GlTextRenderer.drawText("", x, y);
                    }
                    else {
                        GlTextRenderer.drawText(fieldCharacter.getName(), x, y);
                    }
                    if (GameConfig.onlineStatusEnabled == 1 && OnlineStatusManager.getInstance().isIconVisible() && k < 6 && commandFrame != 19) {
                        final int iconX = iconRects[0][0] - partBounds[0];
                        final int iconY = iconRects[0][1] - partBounds[1] + itemSize * row - scrollOffset;
                        final int charId = fieldCharacter.getCharId();
                        OnlineStatusManager.getInstance().drawPanel(iconX, iconY, iconRects[0][2] - iconRects[0][0], iconRects[0][3] - iconRects[0][1], statusMap.get(charId), true);
                    }
                    ++k;
                    if (rowCount <= k) {
                        break;
                    }
                }
            }
            else if (GameConfig.noPeopleMessageFlag == 1) {
                GlTextRenderer.setTextColor(-6515564);
                GlTextRenderer.drawText(ISFramework.getString("no_people_around"), rowRects[0][0] - partBounds[0], rowRects[0][1] - partBounds[1]);
            }
        }
        catch (Exception ex) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("TargetMenu Exception " + ex);
            }
            CrashReporter.reportWithMessage(ex, "B offset" + scrollIndex + ",array" + size);
        }
        GlTextRenderer.refreshLayout();
        switch (mode) {
            case 1: {
                subPanel.draw();
                break;
            }
            case 2: {
                if (profilePanel != null) {
                    profilePanel.render();
                    break;
                }
                break;
            }
        }
        if (dialog.isShown()) {
            if (TargetMenu.overlay != null) {
                TargetMenu.overlay.draw();
            }
            dialog.draw();
        }
        else if (TargetMenu.needsRefresh) {
            if (TargetMenu.overlay != null) {
                TargetMenu.overlay.draw();
            }
            TargetMenu.needsRefresh = false;
        }
    }

    public void init() {
        dialog = new DialogWidget();
        dialog.reset();
        dialog.loadResources();
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, TargetMenu.menuFiles[0], TargetMenu.partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, TargetMenu.menuFiles[0], TargetMenu.partFiles[1]);
        commandFrame = 0;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, TargetMenu.menuFiles[1], TargetMenu.partFiles[1], 2.0f);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, TargetMenu.menuFiles[2], TargetMenu.partFiles[1], 2.0f);
        if (GameConfig.customerIdFlag == 1) {
            if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 18);
            }
            else {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 19);
            }
        }
        else if (GameConfig.layoutVariantFlag == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 10);
        }
        for (int i = 0; i < 6; ++i) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "PC" + (i + 1) + "_str");
            rowRects[i][0] = partsPosition[0];
            rowRects[i][1] = partsPosition[1];
            rowRects[i][2] = partsPosition[2];
            rowRects[i][3] = partsPosition[3];
            final int[] partsPosition2 = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "no_str" + (i + 1));
            nameRects[i][0] = partsPosition2[0];
            nameRects[i][1] = partsPosition2[1];
            nameRects[i][2] = partsPosition2[2];
            nameRects[i][3] = partsPosition2[3];
            if (GameConfig.onlineStatusEnabled == 1) {
                final int[] partsPosition3 = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "PC" + (i + 1) + "_icon");
                iconRects[i][0] = partsPosition3[0];
                iconRects[i][1] = partsPosition3[1];
                iconRects[i][2] = partsPosition3[2];
                iconRects[i][3] = partsPosition3[3];
            }
        }
        if (GameConfig.customerIdFlag == 1) {
            if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 18);
            }
            else {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 19);
            }
        }
        else if (GameConfig.layoutVariantFlag == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 11);
        }
        else {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 0);
        }
        buttonRects[0] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "target_str");
        if (GameConfig.customerIdFlag == 1) {
            if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 18);
            }
            else {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 19);
            }
        }
        else if (GameConfig.layoutVariantFlag == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 10);
        }
        else {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 1);
        }
        buttonRects[1] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "cw_frame_center");
        buttonRects[2] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "friend_center");
        buttonRects[3] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "party_center");
        buttonRects[4] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "message_center");
        buttonRects[5] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "guild_center");
        buttonRects[6] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "trade_center");
        buttonRects[7] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "blacklist_center");
        buttonRects[8] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "report_center");
        if (GameConfig.filterFlag == 1) {
            if (GameConfig.customerIdFlag == 1) {
                if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                    NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 18);
                }
                else {
                    NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 19);
                    buttonRects[11] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "profile_center");
                }
            }
            else if (GameConfig.layoutVariantFlag == 1) {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 10);
            }
            else {
                NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 7);
            }
            buttonRects[9] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "filter_center");
            buttonRects[10] = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "hoge_center");
        }
        scroll.setParts(TargetMenu.menuFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        scroll.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
        if (GameConfig.onlineStatusEnabled == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 22);
        }
        else if (GameConfig.layoutVariantFlag == 1) {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 11);
        }
        else {
            NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], 0);
        }
        final int[] partsPosition4 = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "anime_pos0");
        NativeUImanager.setPosition(TargetMenu.menuFiles[1], (int)(partsPosition4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)(partsPosition4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        final int[] partsPosition5 = NativeUImanager.getPartsPosition(TargetMenu.menuFiles[0], "anime_pos1");
        NativeUImanager.setPosition(TargetMenu.menuFiles[2], (int)(partsPosition5[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)(partsPosition5[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        this.load();
        subPanel = new MailComposer();
        mode = 0;
        if (GameConfig.filterFlag == 1) {
            (TargetMenu.overlay = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight())).setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        TargetMenu.needsRefresh = false;
        profilePanel = null;
    }

    public void update() {
        NativeUImanager.addAnimTime(TargetMenu.menuFiles[1], (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime(TargetMenu.menuFiles[2], (int)FrameTimer.getFrameDelta());
        dialog.update();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                switch (pendingAction) {
                    case 1: {
                        if (target != null) {
                            int result;
                            if (GameConfig.customerIdFlag == 1) {
                                result = NativeConnection.customerBlackListAdd(target.getCharId(), target.getName2());
                            }
                            else {
                                result = NativeConnection.blacklistAdd(target.getCharId(), target.getName2());
                            }
                            if (result == 0) {
                                dialog.setupActiveMessage(new String[] { "", ISFramework.getString("targetmenu_blacklist_max"), "" }, "OK");
                                TargetMenu.needsRefresh = true;
                            }
                            else {
                                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_blacklist_add"), target.getName()));
                                dialog.setupActiveMessage(new String[] { "", "<" + target.getName() + ">", ISFramework.getString("format_blacklist_added") }, ISFramework.getString("ok"));
                                TargetMenu.needsRefresh = true;
                                if (SettingsManager.getInstance().isKey58Off()) {
                                    final int charId = target.getCharId();
                                    final GuildMember targetMember = GuildInfo.getInstance().getInviteList().find(charId);
                                    final GuildMember ownMember = GuildInfo.getInstance().getInviteList().find(PlayerActor.getInstance2().getJobId());
                                    if (targetMember != null && ownMember.isLeader() && MapManager.getInstance().isNormalField()) {
                                        NativeConnection.partyKick(charId);
                                    }
                                }
                                if (SettingsManager.getInstance().isKey59Off()) {
                                    final int charId2 = target.getCharId();
                                    if (GuildInfo.getInstance().getRenderParamHash() == PlayerActor.getInstance2().getJobId()) {
                                        if (GameConfig.newGroupRequestFlag == 1) {
                                            NativeConnection.requestGroupKickNew(charId2);
                                        }
                                        else {
                                            NativeConnection.requestGroupKick(charId2);
                                        }
                                    }
                                }
                            }
                            pendingAction = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (target != null) {
                            IdRegistry.getInstance().add(target.getCharId());
                            dialog.setupActiveMessage(ISFramework.getFormattedStringArray("individual_filter_added", new String[] { target.getName() }), ISFramework.getString("ok"));
                            TargetMenu.needsRefresh = true;
                        }
                        pendingAction = 0;
                        break;
                    }
                    case 3: {
                        if (target != null) {
                            NativeConnection.SendEnterPartyLottery(target.getCharId());
                            ISFramework.showLoading();
                            mode = 3;
                            elapsedTime = 0.0;
                        }
                        pendingAction = 0;
                        break;
                    }
                    default: {
                        dialog.reset();
                        break;
                    }
                }
            }
            else {
                dialog.reset();
                pendingAction = 0;
            }
        }
        switch (mode) {
            case 1: {
                if (subPanel.isDone()) {
                    mode = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (profilePanel != null) {
                    profilePanel.tick();
                    if (profilePanel.isClosed()) {
                        mode = 0;
                        profilePanel = null;
                        break;
                    }
                    break;
                }
                break;
            }
            case 3: {
                final int partyLotteryState = NativeConnection.GetPartyLotteryState();
                switch (partyLotteryState) {
                    default: {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("connection_error"));
                        mode = 0;
                        ISFramework.hideLoading();
                        break;
                    }
                    case 1: {
                        elapsedTime += FrameTimer.getFrameDelta();
                        if (elapsedTime > 10000.0) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                            elapsedTime = 0.0;
                            mode = 0;
                            ISFramework.hideLoading();
                            break;
                        }
                        break;
                    }
                    case 0: {
                        ChatLogView.getInstance().addMessage(0, 0, String.format(ISFramework.getString("party_recruitment_chat_wait_result"), target.getName()));
                        ChatLogView.getInstance().addMessage(0, 0, String.format(ISFramework.getString("party_recruitment_chat_your_num"), NativeConnection.GetPartyApplicationNumber()));
                        mode = 0;
                        ISFramework.hideLoading();
                        break;
                    }
                    case -1: {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_not_party_application"));
                        mode = 0;
                        ISFramework.hideLoading();
                        break;
                    }
                    case -2: {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_party_application_already_applied"));
                        mode = 0;
                        ISFramework.hideLoading();
                        break;
                    }
                    case -3: {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_party_application_not_exist_game_master"));
                        mode = 0;
                        ISFramework.hideLoading();
                        break;
                    }
                }
                break;
            }
        }
        scroll.onItemCountChanged(players.size());
        if (GameConfig.onlineStatusEnabled == 1 && OnlineStatusManager.getInstance().isIconVisible() && OnlineStatusManager.getInstance().isReady()) {
            for (final Integer key : players.keySet()) {
                final short multiStatus = OnlineStatusManager.getInstance().getMultiStatus(players.get(key).getCharId());
                if (multiStatus != -1) {
                    statusMap.put(players.get(key).getCharId(), multiStatus);
                }
            }
            OnlineStatusManager.getInstance().setReady(false);
        }
    }

    public void updateInput() {
        if (dialog.isShown()) {
            dialog.processTouch();
            return;
        }
        switch (mode) {
            case 0: {
                handleTouch();
                break;
            }
            case 1: {
                updateSubPanel();
                break;
            }
            case 2: {
                updateProfile();
                break;
            }
        }
    }

    public boolean selectByUuid(final int charId) {
        final Iterator<Integer> iterator = players.keySet().iterator();
        int index = 0;
        boolean found = false;
        while (iterator.hasNext()) {
            final Integer key = iterator.next();
            if (players.get(key).getCharId() == charId) {
                found = true;
                selectIndex(index);
                break;
            }
            ++index;
        }
        if (!found) {
            return false;
        }
        if (GameConfig.customerIdFlag == 1) {
            if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
                commandFrame = 18;
            }
            else {
                commandFrame = 19;
            }
        }
        else if (GameConfig.layoutVariantFlag == 1) {
            commandFrame = 10;
        }
        else if (GameConfig.filterFlag == 1) {
            commandFrame = 7;
        }
        else {
            commandFrame = 5;
        }
        NativeUImanager.gotoFrame(TargetMenu.menuFiles[0], commandFrame);
        scroll.setItemCount(players.size());
        scroll.setInitialSelection(selectedIndex);
        scroll.scrollToSelected();
        scroll.onItemCountChanged(players.size());
        if (GameConfig.customerIdFlag == 1) {
            VicinageManager.getInstance().requestCustomerUuid(charId);
        }
        return true;
    }
}
