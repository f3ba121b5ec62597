/*
 * Loads a downloaded avatar archive into an edit scene and copies part display IDs onto the
 * player's body. tickRetry counts a pending retry down. When the count reaches zero, it snapshots
 * the player's current part IDs into six anchor pairs, downloads the archive unless offline, and
 * unpacks it. unpackZip reads the archive's entry list and sorts each entry by name into a part
 * type and key. It loads models and bitmaps natively, registers everything on a fresh
 * AvatarEditScene, and then marks the manager ready. The setAnchor methods write only after that,
 * and applyAnchors pushes the snapshot pairs back through them.
 */
package app.player;

import app.ui2.AvatarEditScene;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.PartKeys;

import app.config2.FileSizeTable;

public class AvatarManager {
    /**
     * Created eagerly, so the constructor's dialog and scene setup runs when the class is first
     * used.
     */
    private static AvatarManager instance = new AvatarManager();
    /**
     * Positions of each pair's first and second value in the anchor arrays.
     */
    private static int FIRST = 0;
    private static int SECOND = 1;
    private AvatarEditScene bundle;
    /**
     * Six two-value snapshots of the player's body IDs, filled by loadAnchors; each pair is zeros
     * until then.
     */
    private int[] anchorA;
    private int[] anchorB;
    private int[] anchorC;
    private int[] anchorD;
    private int[] anchorE;
    private int[] anchorF;
    /**
     * Guards onDisconnected so that its notice appears once.
     */
    private boolean disconnected;
    private String fileName;
    private DialogWidget loader;
    /**
     * Set only when unpackZip finishes, and every setAnchor method checks it.
     */
    private boolean ready;
    /**
     * Countdown read by update and tickRetry; the load starts on the tick that takes it from 1 to
     * 0.
     */
    private int retryCount;
    /**
     * When true, tickRetry unpacks fileName without downloading it first.
     */
    private boolean offline;

    /**
     * The ordinals are passed to the native loaders as the part type, and bone entries pass -1
     * instead.
     */
    private enum AvatarPartType {
        TYPE_HEAD,
        TYPE_HAIR,
        TYPE_HAT,
        TYPE_WEAPON,
        TYPE_BODY
    }

    private AvatarManager() {
        this.ready = false;
        this.disconnected = false;
        this.retryCount = 0;
        this.offline = false;
        DialogWidget dialogWidget = new DialogWidget();
        this.loader = dialogWidget;
        dialogWidget.reset();
        this.loader.loadResources();
        // Placeholder scene that unpackZip replaces on every load.
        this.bundle = new AvatarEditScene(2, 35);
        this.anchorA = new int[2];
        this.anchorE = new int[2];
        this.anchorF = new int[2];
        this.anchorB = new int[2];
        this.anchorD = new int[2];
        this.anchorC = new int[2];
    }

    /**
     * Pairs match the setters: A holds body and weapon display, B face and effect, C head key and
     * id, D back key and id, E base variant and hair, F dress and face variant.
     */
    private void loadAnchors() {
        this.anchorA = new int[]{PlayerActor.getInstance2().body.bodyDisplayId, PlayerActor.getInstance2().body.weaponDisplayId};
        this.anchorB = new int[]{PlayerActor.getInstance2().body.faceDisplayId, PlayerActor.getInstance2().body.effectDisplayId};
        this.anchorC = new int[]{PlayerActor.getInstance2().body.headDisplayKey, PlayerActor.getInstance2().body.headDisplayId};
        this.anchorD = new int[]{PlayerActor.getInstance2().body.backDisplayKey, PlayerActor.getInstance2().body.backDisplayId};
        this.anchorE = new int[]{PlayerActor.getInstance2().body.baseVariant, PlayerActor.getInstance2().body.hairStyle};
        this.anchorF = new int[]{PlayerActor.getInstance2().body.dressId, PlayerActor.getInstance2().body.faceVariant};
    }

    /**
     * A failure is logged on chat channel 8, which this class uses for errors, while 7 is used for
     * successes.
     */
    private boolean verifyDownload(String url, String name) {
        if (FileSizeTable.downloadFile(url, name)) {
            return true;
        }
        ChatLogView.getInstance().onLogHit(8, 0, "通信に失敗しました");
        return false;
    }

    /**
     * Any exception from unpackZip ends up here, including a NumberFormatException from an entry
     * name without digits. ready then keeps its previous value, and the new scene stays partly
     * filled.
     */
    private boolean loadArchive(String name) {
        try {
            unpackZip(name);
            return true;
        } catch (Exception e) {
            ChatLogView.getInstance().onLogHit(8, 0, name + "の読み込みに失敗しました");
            return false;
        }
    }

    /**
     * The parts are joined with no separators added, so the base and folder must carry their own
     * slashes.
     */
    private final String buildUrl() {
        return "http://" + FileSizeTable.buildServerBase() + FileSizeTable.buildFolder2D() + this.fileName;
    }

    public static AvatarManager getInstance() {
        return instance;
    }

    // Loads every avatar part listed in the archive into a fresh edit scene.
    private void unpackZip(String zipPath) throws IOException {
        (this.bundle = new AvatarEditScene(2, 35)).reset();
        // The scene is replaced before the archive is read, so a failure later leaves the manager
        // holding a partial scene.
        this.bundle.load();
        this.bundle.setZipPath(zipPath);
        this.bundle.prepareZip(zipPath);
        // The entry list arrives as an int count followed by that many strings, which the loop
        // below reads in order.
        byte[] zipFilesName = NativeUnzip.getZipFilesName(zipPath);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(zipFilesName);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        int count = NativeConnection.readInt(dataInputStream);
        GlTextRenderer.getGl().glMatrixMode(5888);
        ChatLogView.getInstance().onLogHit(7, 0, this.fileName + "を読み込みました");
        for (int i = 0; i < count; i++) {
            String entryName = NativeConnection.readString(dataInputStream);
            String partKey = "";
            // Example: "Hips_7.d4d" loses ".d4d" first, so the 4 in the extension is not merged
            // in; removing all non-digits then leaves 7. replaceAll takes a regex, so the dot
            // matches any character.
            int partId = Integer.parseInt(entryName.replaceAll(".d4d", "").replaceAll("[^0-9]", ""));
            int partType;
            // The first match wins, and these checks run before the bone names, so an entry
            // containing "hat_" counts as a hat even if it also names a bone.
            if (entryName.indexOf("body_") != -1) {
                partType = AvatarPartType.TYPE_BODY.ordinal();
                partKey = "body";
            } else if (entryName.indexOf("hair_") != -1) {
                partType = AvatarPartType.TYPE_HAIR.ordinal();
                partKey = "hair";
            } else if (entryName.indexOf("hat_") != -1) {
                partType = AvatarPartType.TYPE_HAT.ordinal();
                partKey = "hat";
            } else if (entryName.indexOf("weapon_") != -1) {
                partType = AvatarPartType.TYPE_WEAPON.ordinal();
                partKey = "weapon";
            } else {
                // Bone entries keep part type -1 and take their key from PartKeys.boneNames at the
                // given index; index 0 is not used here.
                partType = -1;
                if (entryName.indexOf("Hips_") != -1) {
                    partKey = PartKeys.boneNames[1];
                } else if (entryName.indexOf("Spine_") != -1) {
                    partKey = PartKeys.boneNames[2];
                } else if (entryName.indexOf("RightShoulder_") != -1) {
                    partKey = PartKeys.boneNames[9];
                } else if (entryName.indexOf("LeftShoulder_") != -1) {
                    partKey = PartKeys.boneNames[3];
                } else if (entryName.indexOf("LeftArm_") != -1) {
                    partKey = PartKeys.boneNames[4];
                } else if (entryName.indexOf("LeftForeArm_") != -1) {
                    partKey = PartKeys.boneNames[5];
                } else if (entryName.indexOf("LeftHand_") != -1) {
                    partKey = PartKeys.boneNames[6];
                } else if (entryName.indexOf("bow_lower_") != -1) {
                    partKey = PartKeys.boneNames[7];
                } else if (entryName.indexOf("bow_upper_") != -1) {
                    partKey = PartKeys.boneNames[8];
                } else if (entryName.indexOf("RightArm_") != -1) {
                    partKey = PartKeys.boneNames[10];
                } else if (entryName.indexOf("RightForeArm_") != -1) {
                    partKey = PartKeys.boneNames[11];
                } else if (entryName.indexOf("RightHand_") != -1) {
                    partKey = PartKeys.boneNames[12];
                } else if (entryName.indexOf("Head_") != -1) {
                    partKey = PartKeys.boneNames[13];
                } else if (entryName.indexOf("LeftUpLeg_") != -1) {
                    partKey = PartKeys.boneNames[14];
                } else if (entryName.indexOf("RightUpLeg_") != -1) {
                    partKey = PartKeys.boneNames[15];
                } else if (entryName.indexOf("LeftLeg_") != -1) {
                    partKey = PartKeys.boneNames[16];
                } else if (entryName.indexOf("LeftFoot_") != -1) {
                    partKey = PartKeys.boneNames[17];
                } else if (entryName.indexOf("RightLeg_") != -1) {
                    partKey = PartKeys.boneNames[18];
                } else if (entryName.indexOf("RightFoot_") != -1) {
                    partKey = PartKeys.boneNames[19];
                } else if (entryName.indexOf("throw_") != -1) {
                    partKey = PartKeys.boneNames[20];
                } else if (entryName.indexOf("uv_") == -1) {
                    // anything else that is not a uv animation is a head part
                    partType = AvatarPartType.TYPE_HEAD.ordinal();
                    partKey = "head";
                }
            }
            // The file name decides the loader. .mbac and .bmp files go through native loading and
            // are registered only when that returns 0. A name containing "uv_" becomes a UV
            // animation by id, a .d4d file becomes a motion under partKey, and any other entry is
            // skipped without a message.
            if (entryName.indexOf(".mbac") != -1) {
                if (NativeGraphics.DeleteAndLoadAvatarMbac(zipPath, entryName, partId, partType) == 0) {
                    ChatLogView.getInstance().onLogHit(7, 0, entryName + "を読み込みました");
                    this.bundle.registerModel(partKey, partId);
                }
            } else if (entryName.indexOf(".bmp") != -1) {
                if (NativeGraphics.DeleteAndLoadAvatarBmp(zipPath, entryName, partId, 0, partType) == 0) {
                    ChatLogView.getInstance().onLogHit(7, 0, entryName + "を読み込みました");
                    this.bundle.registerTexture(partKey, partId);
                }
            } else if (entryName.indexOf("uv_") != -1) {
                ChatLogView.getInstance().onLogHit(7, 0, entryName + "を読み込みました");
                this.bundle.registerUvAnimation(partId);
            } else if (entryName.indexOf(".d4d") != -1) {
                ChatLogView.getInstance().onLogHit(7, 0, entryName + "を読み込みました");
                this.bundle.registerMotion(partKey, partId);
            }
        }
        dataInputStream.close();
        byteArrayInputStream.close();
        // Reached only after every entry was processed without an exception.
        this.ready = true;
        this.bundle.setLoaded(true);
    }

    public void release() {
        this.bundle.reset();
    }

    /**
     * The loading dialog is drawn only while a retry countdown is pending.
     */
    public void update() {
        if (this.retryCount > 0) {
            this.loader.draw();
        }
    }

    /**
     * Renders the scene's UV animations.
     */
    public void suspend() {
        this.bundle.renderUvAnimations();
    }

    /**
     * Commits the scene's current edit.
     */
    public void resume() {
        this.bundle.commitEdit();
    }

    public void stop() {
        this.bundle.stop();
    }

    /**
     * Draws the scene.
     */
    public void pause() {
        this.bundle.draw();
    }

    /**
     * Calls load on the current scene without creating a new one.
     */
    public void clear() {
        this.bundle.load();
    }

    /**
     * Writes the loadAnchors snapshot back onto the player, and before that snapshot runs every
     * pair is zeros. If the manager is not ready, each pair only logs a message.
     */
    public void applyAnchors() {
        int[] anchor = this.anchorA;
        setAnchorA(anchor[FIRST], anchor[SECOND]);
        int[] anchor2 = this.anchorB;
        setAnchorB(anchor2[FIRST], anchor2[SECOND]);
        int[] anchor3 = this.anchorC;
        setAnchorC(anchor3[FIRST], anchor3[SECOND]);
        int[] anchor4 = this.anchorD;
        setAnchorD(anchor4[FIRST], anchor4[SECOND]);
        int[] anchor5 = this.anchorE;
        setAnchorE(anchor5[FIRST], anchor5[SECOND]);
        int[] anchor6 = this.anchorF;
        setAnchorF(anchor6[FIRST], anchor6[SECOND]);
    }

    /**
     * Gets the answer by passing a null event to the scene's onTouchEvent.
     */
    public boolean isLoading() {
        return this.bundle.onTouchEvent(null);
    }

    /**
     * Example: with retryCount 2, the first call leaves 1 and the second call loads; at 0 nothing
     * loads. Pending scene input is processed on every call either way.
     */
    public void tickRetry() {
        int count = this.retryCount;
        if (count > 0) {
            int remaining = count - 1;
            this.retryCount = remaining;
            if (remaining == 0) {
                // The snapshot is taken before unpacking, from the player's values at this moment.
                loadAnchors();
                // Short-circuit evaluation skips the download when offline is true.
                if (this.offline || verifyDownload(buildUrl(), this.fileName)) {
                    loadArchive(this.fileName);
                }
            }
        }
        this.bundle.processPendingInput();
    }

    public void startLoading() {
        this.bundle.start();
    }

    /**
     * Only the first call after construction shows the toast and chat message, because this class
     * never clears the flag.
     */
    public void onDisconnected() {
        if (this.disconnected) {
            return;
        }
        this.disconnected = true;
        ISFramework.showLongToast("通信が切れました。");
        ChatLogView.getInstance().addMessage(8, 0, "通信が切れました。通信には再起動が必要です。");
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Each setter writes two body fields only when ready; otherwise it logs a prompt on channel 8
     * and changes nothing.
     */
    public void setAnchorA(int first, int second) {
        if (!this.ready) {
            ChatLogView.getInstance().onLogHit(8, 0, "/dlavaを使用してください");
        } else {
            PlayerActor.getInstance2().body.bodyDisplayId = first;
            PlayerActor.getInstance2().body.weaponDisplayId = second;
        }
    }

    public void setAnchorD(int first, int second) {
        if (!this.ready) {
            ChatLogView.getInstance().onLogHit(8, 0, "/dlavaを使用してください");
        } else {
            PlayerActor.getInstance2().body.backDisplayKey = first;
            PlayerActor.getInstance2().body.backDisplayId = second;
        }
    }

    public void setAnchorE(int first, int second) {
        if (!this.ready) {
            ChatLogView.getInstance().onLogHit(8, 0, "/dlavaを使用してください");
        } else {
            PlayerActor.getInstance2().body.baseVariant = first;
            PlayerActor.getInstance2().body.hairStyle = second;
        }
    }

    public void setAnchorF(int first, int second) {
        if (!this.ready) {
            ChatLogView.getInstance().onLogHit(8, 0, "/dlavaを使用してください");
        } else {
            PlayerActor.getInstance2().body.dressId = first;
            PlayerActor.getInstance2().body.faceVariant = second;
        }
    }

    public void setAnchorB(int first, int second) {
        if (!this.ready) {
            ChatLogView.getInstance().onLogHit(8, 0, "/dlavaを使用してください");
        } else {
            PlayerActor.getInstance2().body.faceDisplayId = first;
            PlayerActor.getInstance2().body.effectDisplayId = second;
        }
    }

    /**
     * Besides the head key and id, this sets looping, which AfterImageEmitter.drawItem ORs into
     * head visibility.
     */
    public void setAnchorC(int first, int second) {
        if (!this.ready) {
            ChatLogView.getInstance().onLogHit(8, 0, "/dlavaを使用してください");
        } else {
            PlayerActor.getInstance2().body.headDisplayKey = first;
            PlayerActor.getInstance2().body.headDisplayId = second;
            PlayerActor.getInstance2().body.looping = true;
        }
    }
}
