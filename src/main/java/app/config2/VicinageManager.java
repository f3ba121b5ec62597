package app.config2;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import app.config.FrameTimer;
import app.config.GameConfig;

import app.field.MapManager;

import app.island.IslandManager;

import app.player.FamiliarAi;
import app.player.FieldCharacter;
import app.player.PlayerActor;

import app.skill.BoneCache;
import app.skill.CharaNameCache;
import app.skill.EffectScheduler;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.MascotSettings;
import app.skill.OnlineStatusManager;

import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.DrawQueue;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;

import app.ui2.BlacklistScreen;
import app.ui2.SettingsManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.renbetra.ScriptManager;

import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class VicinageManager {
    private static final VicinageManager instance = new VicinageManager();
    public static int searchLimit = 10;
    public static int searchRadius = 10;
    private boolean active;
    private final EffectScheduler drawer;
    private boolean drawFlag;
    private int drawLimit;
    private byte drawMode;
    private List effectList;
    private boolean hideGm;
    private int maxDraw;
    private SparseIntArray nameIds;
    private final ConcurrentHashMap players;
    private double periodTimer;
    private int selectedId;
    private double tickTimer;
    private int usePlayer;

    private VicinageManager() {
        this.active = true;
        this.periodTimer = 1000.0d;
        this.hideGm = false;
        this.players = new ConcurrentHashMap();
        this.selectedId = -1;
        this.usePlayer = 0;
        this.effectList = new ArrayList();
        this.nameIds = new SparseIntArray();
        this.drawer = new EffectScheduler();
    }

    public static VicinageManager getInstance() {
        return instance;
    }

    public static void clearAll() {
        synchronized (instance.players) {
            while (instance.players.size() != 0) {
                Integer key = (Integer) instance.players.keySet().iterator().next();
                ((FieldCharacter) instance.players.get(key)).resetTarget();
                instance.players.remove(key);
                EffectManager.getInstance().removeSkipId(key.intValue());
            }
        }
        NativeConnection.clearVicinage();
    }

    public void setPlayerMotionDefault(int skillId, int sx, int sy, int vx, int vy) {
        applyPlayerUpdate(skillId, sx, sy, vx, vy, true);
    }

    public void applyPlayerUpdate(int skillId, int sx, int sy, int vx, int vy, boolean flipX) {
        FieldCharacter player = getPlayer(skillId);
        if (player != null) {
            player.performAttack(sx, sy, vx, vy, flipX);
        }
    }

    public void addDraw(int kind, int sub, EffectScheduler.EffectType effectType, Object... params) {
        this.drawer.schedule(kind, sub, effectType, params);
    }

    public EffectScheduler getDrawer() {
        return this.drawer;
    }

    public FieldCharacter findNearest(Vector3 pos, double maxDist) {
        int bestId = -1;
        double bestScore = 24.0d;
        for (FieldCharacter player : (Collection<FieldCharacter>) getVisiblePlayers().values()) {
            Vector3 playerPos = player.getPosition();
            if (maxDist == -1.0d || maxDist < Vector3.distance(playerPos, pos)) {
                if (Math.abs(pos.y - playerPos.y) < 10.0f) {
                    double score = Vector3.distance(pos, playerPos);
                    if (score < bestScore) {
                        bestId = player.getId();
                        bestScore = score;
                    }
                }
            }
        }
        return (FieldCharacter) this.players.get(Integer.valueOf(bestId));
    }

    public FieldCharacter getPlayer(int id) {
        return (FieldCharacter) this.players.get(Integer.valueOf(id));
    }

    public ConcurrentHashMap getPlayers() {
        return this.players;
    }

    public int getNameId(int id) {
        return this.nameIds.get(id);
    }

    public String getName(int id) {
        int nameCode = this.nameIds.get(id);
        if (nameCode != 0) {
            return CharaNameCache.getInstance().getCharaName(nameCode);
        }
        return "???";
    }

    public void requestCustomerUuid(int NativeId) {
        if (GameConfig.customerUuidEnabled == 1) {
            VicinageManager inst = getInstance();
            if (inst.getNameId(NativeId) == 0) {
                NativeConnection.sendGetVicinageCustomerUuid(NativeId);
            }
        }
    }

    public void setSearchRadius(int radius) {
        searchRadius = radius;
    }

    public HashMap getVisiblePlayers() {
        HashMap map = new HashMap();
        synchronized (this.players) {
            for (Iterator iterator = this.players.keySet().iterator(); iterator.hasNext();) {
                Integer key = (Integer) iterator.next();
                FieldCharacter player = (FieldCharacter) this.players.get(key);
                if (!BlacklistScreen.containsAcid(player.getId())) {
                    map.put(key, player);
                }
            }
        }
        return map;
    }

    public void loadSettings() {
        this.tickTimer = 0.0d;
        this.players.clear();
        if (GameConfig.onlineStatusEnabled == 1) {
            NativeConnection.RequestVicinagePlayerOnlineStatus();
        }
        if (GameConfig.prefsMode == 0) {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            int drawCount = prefs.getInt("PLAYER_DRAW_COUNT", 5);
            boolean storedDraw;
            if (drawCount < 0 || drawCount > 5) {
                drawCount = 0;
            }
            if (drawCount != 5) {
                this.maxDraw = (prefs.getInt("PLAYER_DRAW_COUNT", 5) * 4) + 4;
            } else {
                this.maxDraw = 30;
            }
            this.drawLimit = this.maxDraw;
            this.drawFlag = prefs.getInt("PLAYER_DRAW_FLAG", 0) == 1;
            if (!FileSizeTable.getInstance().isReady()) {
                storedDraw = true;
            } else {
                storedDraw = prefs.getInt("DRAW_PARTY_ONLY", 1) == 1;
            }
            this.active = storedDraw;
        }
    }

    public boolean isGm(String name) {
        return name.contains("[GM]");
    }

    public int findClosestId(float tx, float ty) {
        if (ISFramework.hasDisplayCutout()) {
            tx += (float) GlTextRenderer.getViewportX();
        }
        synchronized (this.players) {
            float bestDist = 1.0f;
            int bestId = -1;
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                float dist = player.getHitAreaScale(tx, ty);
                if (dist < bestDist) {
                    bestId = player.getId();
                    bestDist = dist;
                }
            }
            return bestId;
        }
    }

    public int findIndexAt(TouchPoint tp) {
        return findClosestId(tp.x, tp.y);
    }

    public void remove(int id) {
        FieldCharacter player = getPlayer(id);
        if (player != null) {
            if (player.isSummonUnit()) {
                player.setFadingOut(true);
                return;
            }
            this.players.remove(Integer.valueOf(id));
            player.resetTarget();
            EffectManager.getInstance().removeSkipId(player.getId());
        }
    }

    public void setNameId(int id, int nameId) {
        this.nameIds.put(id, nameId);
    }

    public void updatePosition(int id, short charaTabNo, int figureStyle, short figureState, float xPos, float yPos, int knockbackVX, int knockbackVY, int abnormalType, short status, short attack) {
        float f = xPos;
        float f2 = yPos;
        if (!FileSizeTable.getInstance().hasAllFlags()) {
            FieldCharacter changePosePlayer = getPlayer(id);
            if (!NativeConnection.isOfflineMode() && IslandManager.getInstance().getHeightField().getHeightAt(f, f2) >= 25.5f) {
                f = IslandManager.getInstance().getOffsetX();
                f2 = IslandManager.getInstance().getOffsetY();
            }
            if (changePosePlayer == null) {
                if (GameConfig.summonUnitEnabled != 1 || !FieldCharacter.hasSummonFlag(id)) {
                    changePosePlayer = new FieldCharacter();
                } else {
                    changePosePlayer = new FamiliarAi(figureStyle, figureState);
                }
                changePosePlayer.initialize();
                changePosePlayer.setId(id);
                changePosePlayer.setCharaTabNo(charaTabNo);
                changePosePlayer.setDisplayTabNo(charaTabNo + 1);
                changePosePlayer.resetMotion();
                if (NativeConnection.getMapType() == 0) {
                    changePosePlayer.setPosition(new Vector3(f, MapManager.getInstance().getGroundHeight(f, f2), f2));
                } else {
                    changePosePlayer.setPosition(new Vector3(f, IslandManager.getInstance().getHeightField().getHeightAt(f, f2), f2));
                }
                if (GuildInfo.getInstance().getInviteList().findById(id) != null) {
                    changePosePlayer.addDisplayFlag('\u0001');
                }
                if (GuildInfo.getInstance().getMemberList().findById(id) != null) {
                    changePosePlayer.addDisplayFlag('\u0002');
                }
                if (GuildInfo.getInstance().getApplicantList().findById(id) != null) {
                    changePosePlayer.addDisplayFlag('\u0004');
                }
                if (BlacklistScreen.containsAcid(changePosePlayer.getId())) {
                    changePosePlayer.addDisplayFlag('\b');
                }
                if (!NativeConnection.isOfflineMode()) {
                    NativeConnection.getAroundCookie();
                }
                if (GameConfig.transformEnabled == 1) {
                    if (GameConfig.userTransformEnabled != 1) {
                        NativeConnection.getAroundTransform();
                    } else if (MapManager.getInstance().isNormalField()) {
                        NativeConnection.getUserTransform(id);
                    }
                }
                if (GameConfig.mascotEnabled == 1 && !MapManager.getInstance().isChannelField()) {
                    if ((changePosePlayer.getDisplayFlags() & 1) != 0) {
                        if (MascotSettings.getInstance().getValue(5) > 0) {
                            NativeConnection.requestVicinageMascotInfo(id);
                        }
                    } else if (MascotSettings.getInstance().getValue(7) > 0) {
                        NativeConnection.requestVicinageMascotInfo(id);
                    }
                }
                if (GameConfig.abnormalTimeEnabled == 1 && abnormalType != 0) {
                    NativeConnection.getVicinageAbnormalTime(id);
                }
                this.players.put(Integer.valueOf(id), changePosePlayer);
            }
            changePosePlayer.setTargetPos(f, f2);
            changePosePlayer.setKnockback(knockbackVX, knockbackVY, abnormalType);
            GuildMember inviteId = GuildInfo.getInstance().getInviteList().findById(id);
            if (inviteId != null) {
                inviteId.setFlags(abnormalType);
            }
            if (status == 0) {
                status = attack;
            }
            if (!changePosePlayer.isFrozen()) {
                changePosePlayer.handleAttackInput(status);
            }
            if (!changePosePlayer.getForcedFlag()) {
                NativeConnection.setFigureStateReset(changePosePlayer.getId());
            }
        }
    }

    public void update() {
        if (FileSizeTable.getInstance().hasAllFlags()) {
            this.players.clear();
            return;
        }
        Vector v = new Vector();
        v.clear();
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                if (player.updateAndCheckDead()) {
                    v.add(player);
                } else {
                    player.updateMovement();
                    player.updateAnimation();
                }
            }
        }
        synchronized (this.players) {
            for (int i = 0; i < v.size(); i++) {
                ((FieldCharacter) v.get(i)).resetTarget();
                this.players.remove(Integer.valueOf(((FieldCharacter) v.get(i)).getId()));
                EffectManager.getInstance().removeSkipId(((FieldCharacter) v.get(i)).getId());
            }
        }
        this.drawer.update();
        this.tickTimer += FrameTimer.getFrameDelta();
        if (500.0d <= this.tickTimer) {
            this.tickTimer = 0.0d;
            NativeConnection.requestVicinageUpdate();
        }
        if (GameConfig.onlineStatusEnabled == 1 && OnlineStatusManager.getInstance().isReady()) {
            NativeConnection.requestOnlineStatus();
        }
    }

    public boolean isDisplayAllowed(FieldCharacter picker) {
        if (this.hideGm && (picker.getDisplayFlags() & 8) != 0) {
            GuildMember target = GuildInfo.getInstance().getInviteList().findById(picker.getId());
            GuildMember me = GuildInfo.getInstance().getInviteList().findById(PlayerActor.getInstance2().getJobId());
            if (target == null || me == null || me.isDisabled()) {
                return false;
            }
        }
        return true;
    }

    public void updateDrawLimits() {
        Integer saveListCount = 0;
        this.effectList.clear();
        drawAll(saveListCount, saveListCount, saveListCount);
        this.periodTimer += FrameTimer.getFrameDelta();
        boolean timeUp = 1000.0d < this.periodTimer;
        if (timeUp) {
            this.periodTimer = 0.0d;
            int fps = FrameTimer.getFps();
            if (fps < 15) {
                searchRadius = Math.min(80, searchRadius);
                searchLimit = Math.min(80, searchLimit);
                if (fps < 10) {
                    searchLimit--;
                }
                if (!this.drawFlag) {
                    // lower bound is half the maximum, capped at 8
                    int minLimit = this.maxDraw / 2;
                    if (minLimit > 8) {
                        minLimit = 8;
                    }
                    this.drawLimit = Math.max(this.drawLimit - 1, minLimit);
                }
            } else if (fps < 20) {
                if (!this.drawFlag) {
                    int fpsBand = fps - 10;
                    int i = this.drawLimit;
                    if (i < fpsBand) {
                        this.drawLimit = Math.min(i + 1, this.maxDraw);
                    } else if (i > fpsBand) {
                        int minLimit2 = this.maxDraw / 2;
                        if (minLimit2 > 8) {
                            minLimit2 = 8;
                        }
                        this.drawLimit = Math.max(this.drawLimit - 1, minLimit2);
                    }
                }
                searchLimit++;
            } else {
                this.drawLimit = !this.drawFlag ? Math.min(this.drawLimit + 1, this.maxDraw) : this.drawLimit;
                searchLimit++;
            }
            if (searchLimit < 20) {
                searchLimit = 20;
            } else if (searchLimit > 20000) {
                searchLimit = 2000;
            }
            if (20000 < searchRadius) {
                searchRadius = 2000;
            }
        }
        if (this.drawLimit > 0) {
            searchRadius++;
        }
    }

    public void drawSeparated() {
        int shortRange = (int) PlayerActor.getInstance2().getPosition().x;
        int longRange = (int) PlayerActor.getInstance2().getPosition().z;
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                char info = player.getDisplayFlags();
                boolean pass = isDisplayAllowed(player);
                if ((info & 1) != 0 || isGm(player.getName()) || (!player.isSummonUnit() && player.isPartyMember() && this.active)) {
                    if (GameConfig.rangeCheckEnabled == 1) {
                        if (player.checkDistanceRange(shortRange, longRange, searchRadius) != 0 && pass) {
                            player.setHovered(true);
                            if (GameConfig.separateDrawEnabled == 1) {
                                DrawQueue.getInstance().drawAt(player, FieldCharacter.DrawMode.Draw_Separation.ordinal());
                            } else {
                                player.applyHitFlash(0);
                            }
                        } else {
                            player.setHovered(false);
                            player.setLabelVisible(false);
                        }
                    } else {
                        player.setHovered(true);
                        player.setLabelVisible(true);
                        if (GameConfig.separateDrawEnabled == 1) {
                            DrawQueue.getInstance().drawAt(player, FieldCharacter.DrawMode.Draw_Separation.ordinal());
                        } else {
                            player.applyHitFlash(0);
                        }
                    }
                }
            }
        }
    }

    private void drawAll(Integer shortRangeCount, Integer longRangeCount, Integer overflowCount) {
        int userPos_x = (int) PlayerActor.getInstance2().getPosition().x;
        int userPos_y = (int) PlayerActor.getInstance2().getPosition().z;
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                char info = player.getDisplayFlags();
                boolean pass = isDisplayAllowed(player);
                if (player.isSummonUnit()) {
                    this.effectList.add(player);
                } else if ((info & 1) != 0 || isGm(player.getName())) {
                    if (GameConfig.rangeCheckEnabled == 1) {
                        if (player.checkDistanceRange(userPos_x, userPos_y, searchRadius) == 0 || !pass) {
                            player.setHovered(false);
                            player.setLabelVisible(false);
                        } else {
                            player.setHovered(true);
                            player.drawWithPass(0, true);
                            if (GameConfig.mascotEnabled == 1) {
                                BoneCache.getInstance().drawBones(player);
                            }
                        }
                    } else {
                        player.setHovered(true);
                        player.setLabelVisible(true);
                        player.drawWithPass(0, true);
                        if (GameConfig.mascotEnabled == 1) {
                            BoneCache.getInstance().drawBones(player);
                        }
                    }
                } else if (this.active) {
                    int pickDistance = player.hitTestZone(userPos_x, userPos_y, searchRadius);
                    if (!(this.drawMode == 2 || (this.drawFlag && this.maxDraw == 30))) {
                        if (pickDistance == 0 || !pass) {
                            player.setHovered(false);
                            player.setLabelVisible(false);
                        } else if (pickDistance == 1) {
                            if (shortRangeCount.intValue() < this.drawLimit) {
                                shortRangeCount = Integer.valueOf(shortRangeCount.intValue() + 1);
                                player.setHovered(true);
                                if (GameConfig.drawPassEnabled == 1) {
                                    player.drawWithPass(0, true);
                                } else {
                                    player.drawNormal(0);
                                }
                                if (GameConfig.mascotEnabled == 1) {
                                    BoneCache.getInstance().drawBones(player);
                                }
                            } else {
                                player.setHovered(false);
                            }
                        } else if (pickDistance == 2) {
                            if (shortRangeCount.intValue() < this.drawLimit) {
                                shortRangeCount = Integer.valueOf(shortRangeCount.intValue() + 1);
                                player.setHovered(true);
                                if (GameConfig.drawPassEnabled == 1) {
                                    player.drawWithPass(0, true);
                                } else {
                                    player.drawNormal(0);
                                }
                                if (GameConfig.mascotEnabled == 1) {
                                    BoneCache.getInstance().drawBones(player);
                                }
                            } else {
                                player.setHovered(false);
                                overflowCount = Integer.valueOf(overflowCount.intValue() + 1);
                            }
                        } else if (pickDistance == 3) {
                            longRangeCount = Integer.valueOf(longRangeCount.intValue() + 1);
                            player.setHovered(false);
                            player.setLabelVisible(true);
                        } else {
                            player.setHovered(false);
                            player.setLabelVisible(true);
                        }
                    } else if (pickDistance != 0 && pass) {
                        if (pickDistance == 1) {
                            if (shortRangeCount.intValue() < this.drawLimit) {
                                shortRangeCount = Integer.valueOf(shortRangeCount.intValue() + 1);
                                player.setLabelVisible(true);
                            }
                        } else if (pickDistance == 2) {
                            if (shortRangeCount.intValue() < this.drawLimit) {
                                shortRangeCount = Integer.valueOf(shortRangeCount.intValue() + 1);
                                player.setLabelVisible(true);
                            } else {
                                overflowCount = Integer.valueOf(overflowCount.intValue() + 1);
                            }
                        } else if (pickDistance == 3) {
                            longRangeCount = Integer.valueOf(longRangeCount.intValue() + 1);
                            player.setLabelVisible(false);
                        }
                        player.setHovered(true);
                        if (GameConfig.drawPassEnabled == 1) {
                            player.drawWithPass(0, true);
                        } else {
                            player.drawNormal(0);
                        }
                        if (GameConfig.mascotEnabled == 1) {
                            BoneCache.getInstance().drawBones(player);
                        }
                    } else {
                        player.setHovered(false);
                        player.setLabelVisible(false);
                    }
                }
            }
        }
    }

    public void drawSummonUnits() {
        boolean isMove = ScriptManager.getInstance().isMoving();
        for (FieldCharacter player : (List<FieldCharacter>) this.effectList) {
            if (player.isSummonUnit() && !isMove) {
                if (GameConfig.separateDrawEnabled == 1) {
                    DrawQueue.getInstance().drawAt(player, FieldCharacter.DrawMode.Draw_sepFlag_false.ordinal());
                } else {
                    player.drawNormal(0);
                }
            }
        }
    }

    public void setSelectedId(int userid) {
        this.selectedId = userid;
    }

    public void toggleActive() {
        if (isPassive()) {
            NativeConnection.setPartyOnly(0);
            this.active = true;
            SettingsManager.getInstance().saveInt(SettingsManager.KEYS[6], 1);
        } else {
            NativeConnection.setPartyOnly(1);
            this.active = false;
            SettingsManager.getInstance().saveInt(SettingsManager.KEYS[6], 0);
        }
        String str = isPassive() ? ISFramework.getString("log_on") : ISFramework.getString("log_off");
        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("change_passive_skill"), ISFramework.getString("party_only_setting"), str));
    }

    public boolean hasOwnedPlayer(int skillId) {
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                if (player.isSummonUnit() && player.getOwnerId() == skillId) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isOwnedByMe(int jobId) {
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                if (player.getId() == jobId && player.getOwnerId() == PlayerActor.getInstance2().getJobId()) {
                    return true;
                }
            }
            return false;
        }
    }

    public FamiliarAi findPlayerByIds(int slot, int style) {
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                if (player.isSummonUnit()) {
                    FamiliarAi unit = (FamiliarAi) player;
                    if (unit.getSlot() == slot && unit.getSubType() == style) {
                        return unit;
                    }
                }
            }
            return null;
        }
    }

    public boolean isPassive() {
        return !this.active;
    }

    public void requestMascotInfos() {
        int mode = MascotSettings.getInstance().getMode();
        synchronized (this.players) {
            for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
                if (!player.isSummonUnit()) {
                    char info = player.getDisplayFlags();
                    if (mode == 1) {
                        if ((info & 1) != 0) {
                            NativeConnection.requestVicinageMascotInfo(player.getId());
                        }
                    } else if (mode == 2) {
                        if ((info & 0xfe) != 0) {
                            NativeConnection.requestVicinageMascotInfo(player.getId());
                        }
                    } else if (mode == 0) {
                        NativeConnection.requestVicinageMascotInfo(player.getId());
                    }
                }
            }
        }
    }

    public void resetFlag() {
        for (FieldCharacter player : (Collection<FieldCharacter>) this.players.values()) {
            player.clearDisplayFlag('\b');
        }
    }

    public void setGroup(int teamId) {
        this.usePlayer = teamId;
    }

    public void releaseAll() {
        synchronized (this.players) {
            for (Iterator iterator = this.players.keySet().iterator(); iterator.hasNext();) {
                Integer key = (Integer) iterator.next();
                ((FieldCharacter) this.players.get(key)).resetTarget();
                this.players.remove(key);
                EffectManager.getInstance().removeSkipId(key.intValue());
            }
        }
    }

    public FieldCharacter findNearestSummon(int skillId) {
        FieldCharacter result;
        synchronized (this.players) {
            FieldCharacter bestActor = null;
            double bestDistance = Double.MAX_VALUE;
            for (FieldCharacter movingObj : (Collection<FieldCharacter>) this.players.values()) {
                if (movingObj.isSummonUnit() && movingObj.getOwnerId() == skillId) {
                    double dist = Vector3.distance(PlayerActor.getInstance2().getPosition(), movingObj.getPosition());
                    if (bestDistance > dist) {
                        bestDistance = dist;
                        bestActor = movingObj;
                    }
                }
            }
            result = bestActor;
        }
        return result;
    }

    public int countOwned(int skillId) {
        int count;
        synchronized (this.players) {
            count = 0;
            for (FieldCharacter movingObj : (Collection<FieldCharacter>) this.players.values()) {
                if (movingObj.isSummonUnit() && movingObj.getOwnerId() == skillId) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public byte getMode() {
        return this.drawMode;
    }

    public void setMode(byte drawMode2) {
        this.drawMode = drawMode2;
    }

    public void setDrawFlag(boolean flag) {
        this.drawFlag = flag;
        this.drawLimit = this.maxDraw;
    }

    public boolean isDrawFlag() {
        return this.drawFlag;
    }

    public void setMaxDraw(int value) {
        if (value != 5) {
            this.maxDraw = (value * 4) + 4;
        } else {
            this.maxDraw = 30;
        }
        this.drawLimit = this.maxDraw;
    }

    public void setGmHidden(int value) {
        if (value == 0) {
            this.hideGm = true;
        } else {
            this.hideGm = false;
        }
    }

    public void drawNames() {
        GlTextRenderer.setTextColor(-1);
        boolean isMove = ScriptManager.getInstance().isMoving();
        synchronized (this.players) {
            for (FieldCharacter vicinageUnit : (Collection<FieldCharacter>) this.players.values()) {
                char info = vicinageUnit.getDisplayFlags();
                if (!vicinageUnit.isSummonUnit() || !isMove) {
                    if (!isDisplayAllowed(vicinageUnit)) {
                        vicinageUnit.setLabelVisible(false);
                    } else if (this.active) {
                        if (this.drawMode != 0) {
                            if (this.drawMode == 2 && (info & 1) == 0 && !vicinageUnit.isGuildMate()) {
                                vicinageUnit.setLabelVisible(false);
                            } else {
                                vicinageUnit.drawName();
                            }
                        } else if ((info & 1) != 0 || vicinageUnit.isPartyMember()) {
                            vicinageUnit.drawName();
                        }
                    } else {
                        boolean online;
                        int status = NativeConnection.getOnlineStatus(vicinageUnit.getId());
                        if (status == 2 || status == 4 || status == 5) {
                            online = true;
                        } else {
                            online = false;
                        }
                        if ((info & 1) != 0 || isGm(vicinageUnit.getName()) || online) {
                            vicinageUnit.drawName();
                        }
                    }
                }
            }
        }
    }

    // Names the scenes, packets and menus use for the same lookups and passes.

    public FieldCharacter getCharacter(int id) {
        return getPlayer(id);
    }


    public FieldCharacter findActor(int id) {
        return getPlayer(id);
    }


    public FieldCharacter find(int id) {
        return getPlayer(id);
    }

    public FieldCharacter getStatus(int id) {
        return getPlayer(id);
    }










    public void addEffect(int kind, int sub, EffectScheduler.EffectType effectType, Vector3 pos, float a, float b, float c, float d) {
        addDraw(kind, sub, effectType, pos, a, b, c, d);
    }

    /** Resets the vicinity and reloads the draw settings, as on entering the game scene. */
    public void init() {
        loadSettings();
    }

    /** The "draw every player" setting also lifts the per-channel and tap limits. */
    public boolean isShowAll() {
        return this.drawFlag;
    }

    public boolean isUnrestricted() {
        return this.drawFlag;
    }

    /** Per-frame world pass: nearby players within the draw limits. */
    public void draw() {
        updateDrawLimits();
    }


    public void drawShadows() {
        drawSeparated();
    }


    /** Others' damage numbers are drawn with flag 15, so any lower damage draw flag hides them. */
    public boolean isOtherDamageHidden() {
        return DamageTextManager.getDrawFlag() < 15;
    }

}
