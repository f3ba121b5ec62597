/*
 * Keeps the island's pets in one map keyed by island index, with key 0 holding the visiting wild
 * pet, and runs every pet interaction as a state machine that advances one step per frame. A
 * caller sets a pending mode. update() runs that mode's entry action once, then calls the hatch,
 * release, naming, synthesis or training handler each frame. Each handler moves its own step
 * counter through dialogs, native requests and screen fades. Status records from the native layer
 * are decoded in one fixed field order by readPet and applyPetStatus. After each request, an
 * island-state poll with a countdown decides whether it went through. render, onTouch and
 * drawDialogs follow the same mode value, so initialize must run before any of them.
 */
package app.pet;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.island.IslandManager2;
import app.island.MessageBar;
import app.island.ShadowMap;
import app.island.IslandManager;
import app.island.CameraControl;
import app.island2.IslandDetailScreen;
import app.island2.IslandPanel;
import app.island2.IslandScreen;
import app.input.KeyInput;
import app.input.TextInput;
import app.pet2.PetSkillDb;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.skill.ItemCategory;
import app.skill.PetStatData;
import app.ui.ChatLogView;
import app.ui.DrawQueue;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.PetUnionDialog;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import app.renbetra.ScreenFader;
import geometry.TouchPoint;
import geometry.Vector3;
import terrain.HeightField;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PetManager {
    /**
     * Upper bound for the island pet limit read in loadIslandPets and checked in hasFreeSlot;
     * initialize raises it to 18 when the extended limit is enabled. Being static, the raised
     * value applies to every later check.
     */
    public static byte maxPetCapacity = 6;
    /**
     * Labels indexed by PetActor.getMood() in pickNearestPet(), so a training type must
     * stay within 0..6 to index this seven-entry array.
     */
    private static final String[] trainingNames = new String[]{ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_tr_attack"), ISFramework.getString("pet_tr_medi"), ISFramework.getString("pet_tr_bath"), ISFramework.getString("pet_tr_run"), ISFramework.getString("pet_tr_dance"), ISFramework.getString("pet_tr_play")};
    /**
     * Eagerly created single instance; the constructor sets nothing but the map, so initialize
     * must run before the per-frame methods touch dialogs or actors.
     */
    private static final PetManager instance = new PetManager();
    /**
     * Map key of the second pet in a synthesis pair, set by setSynthPair and removed from the map
     * when synthesis succeeds.
     */
    private int secondSlot;
    /**
     * Skill value sent with the synthesis request; prepareSynthesis sets it to 0 and it takes a
     * pet's training count only when the player keeps a skill.
     */
    private short skillLevel;
    /**
     * Remembered agility of the last wild pet, 0 when none; buildWildPet reuses it for a wild pet
     * that arrives without a level.
     */
    private short savedState;
    /**
     * Remembered byte for the wild pet: its low bit sets total grade and the remaining bits become
     * grade. The value 7 is what resetState writes and what buildWildPet treats as nothing stored.
     */
    private byte savedMode;
    /**
     * Pet id of the last wild pet built without stored values, or -1; when the same id arrives
     * again, the remembered values are reused.
     */
    private short lastWildId;
    /**
     * Squared distance of the pet last picked by pickNearestPet, exposed through getLastDistance.
     */
    private float lastDistance;
    /**
     * Index of the training result being shown; it counts down from the last entry to -1 and is
     * package-visible.
     */
    int trainingCount;
    /**
     * Actor kept at the island center; the hatch and synthesis flows activate it and wait for its
     * state to return to 0.
     */
    private MobEggPet petField;
    /**
     * Actor shown in the interaction flows, usually a clone of a map entry so moving or scaling it
     * leaves the stored pet alone; showVisitDialog and showWildDialog store the map's own actor
     * here instead.
     */
    private PetActor currentPet;
    /**
     * Clone of the second synthesis pet, drawn beside currentPet.
     */
    private PetActor partnerPet;
    /**
     * Item group id last accepted by loadPetModel; -1 after initialize.
     */
    private int targetPetId;
    /**
     * Slot sent with the hatch request in updateHatch.
     */
    private int targetSlot;
    /**
     * Holds the item name shown in the hatch prompt, then the text the player typed. It is sent
     * with renamePet and written to the pet only after the rename result reads 0.
     */
    private String petName;
    /**
     * Step counter of the active flow; each update handler reads it differently, so a value means
     * something only within the current mode.
     */
    private int step;
    /**
     * Mode run by update and render: 0 idle island, 1 hatch, 2 release, 3 and 7 naming, 4 waiting
     * on an error message, 5 synthesis, 6 training results, 8 dialog only.
     */
    private int mode;
    /**
     * Map key of the pet nearest the player, or -1; render highlights it and onTouch hit-tests it.
     */
    private int activePetKey;
    /**
     * Map key of the pet the current flow acts on, or -1; getSelectedPet, applyPetStatus and the
     * rename calls read it.
     */
    private int selectedPetId;
    /**
     * Mode requested for the next update; whenever it differs from mode, update runs that mode's
     * entry action and then switches.
     */
    private int pendingMode;
    private DialogWidget dialog;
    /**
     * Dialog that walks through training results in mode 6.
     */
    private PetDialog trainer;
    /**
     * Dialog for the synthesis prompts, skill choice and naming in mode 5; the dialog field serves
     * the other flows.
     */
    private PetUnionDialog synthDialog;
    /**
     * 0 by default; pollPetNetState sets 1 or 2, and setPendingMode sets it back to 0.
     */
    private int netState;
    /**
     * First of five parallel arrays filled by loadTrainingQueue; one index describes one training
     * result across all five.
     */
    private int[] trainingIds;
    private short[] trainingLevels;
    private short[] trainingSkills;
    private short[] trainingItems;
    private short[] trainingExtras;
    /**
     * Number of owned pets allowed; loadIslandPets keeps it between 3 and maxPetCapacity.
     */
    private byte islandPetLimit;
    /**
     * Countdown used while the island state reads 1. Each frame it drops by the frame delta, and
     * it is reset to 5000 after every result.
     */
    private int islandTimer;
    private PetSkillDb skillDb;
    private Random random;
    private int firstSlot;
    /**
     * All pets, keyed by island index, with key 0 for the wild pet. Loops here lock the map
     * itself; single puts, gets and removes outside those blocks do not take the lock.
     */
    private final ConcurrentHashMap pets = new ConcurrentHashMap();

    private PetManager() {
    }

    // Reads one pet record from the native status stream and applies it to the actor
    private void readPet(DataInputStream dis, PetActor pet) {
        // Every field is read before the first setter, so a read failure leaves the actor
        // untouched and is only reported. applyPetStatus parses the same layout up to the mode
        // byte, so both must change together.
        try {
            int islandIndex = NativeConnection.readInt(dis);
            short petId = NativeConnection.readShort(dis);
            String name = NativeConnection.readString(dis);
            short val = NativeConnection.readShort(dis);
            short savedVal = NativeConnection.readShort(dis);
            short rank = NativeConnection.readShort(dis);
            short flag0 = NativeConnection.readShort(dis);
            short flag1 = NativeConnection.readShort(dis);
            short flag2 = NativeConnection.readShort(dis);
            short flag3 = NativeConnection.readShort(dis);
            short flag4 = NativeConnection.readShort(dis);
            short flag5 = NativeConnection.readShort(dis);
            short trainingCount = NativeConnection.readShort(dis);
            short scale = NativeConnection.readShort(dis);
            short attrFlags = NativeConnection.readShort(dis);
            byte state = NativeConnection.readByte(dis);
            int flags = NativeConnection.readInt(dis);
            short savedTiming = NativeConnection.readShort(dis);
            short bonus0 = NativeConnection.readShort(dis);
            short bonus1 = NativeConnection.readShort(dis);
            short bonus2 = NativeConnection.readShort(dis);
            short bonus3 = NativeConnection.readShort(dis);
            short bonus4 = NativeConnection.readShort(dis);
            short bonus5 = NativeConnection.readShort(dis);
            byte mode = NativeConnection.readByte(dis);
            // Trailing short; any nonzero value marks the pet selected.
            boolean isSelected = NativeConnection.readShort(dis) != 0;
            pet.setVit(val);
            // Base stats fill slots 0 to 5 in stream order; slot 4 is set before slot 3, which
            // changes only the call order.
            pet.setBaseStat(flag0, 0);
            pet.setBaseStat(flag1, 1);
            pet.setBaseStat(flag2, 2);
            pet.setBaseStat(flag4, 4);
            pet.setBaseStat(flag3, 3);
            pet.setBaseStat(flag5, 5);
            pet.setBonusStat(bonus0, 0);
            pet.setBonusStat(bonus1, 1);
            pet.setBonusStat(bonus2, 2);
            pet.setBonusStat(bonus4, 4);
            pet.setBonusStat(bonus3, 3);
            pet.setBonusStat(bonus5, 5);
            pet.setFlags(flags);
            pet.setPenalty(rank);
            // Bit 0 of the attribute flags sets total grade and bit 1 sets cooldown; a clear bit
            // leaves the actor's value as it was.
            if ((attrFlags & 1) != 0) {
                pet.setTotalGrade(1);
            }

            if ((attrFlags & 2) != 0) {
                pet.setCooldown(1);
            }

            // Stance 0 marks an island-owned pet; wild pets built in buildWildPet get stance 1.
            pet.setStance(0);
            pet.setPetId(petId);
            pet.setAgility(savedVal);
            pet.setSavedVal(savedTiming);
            pet.setIslandIndex(islandIndex);
            pet.setState(mode);
            pet.setGrade(state);
            pet.setScalePercent(scale);
            // Scale is a percent, so 150 gives a uniform 1.5 on every axis.
            float f = scale / 100.0F;
            pet.setScale(new Vector3(f, f, f));
            // The model file is named from the pet id; id 12 loads pet/mob_12.d4d from pet.zip.
            pet.loadMbacZip("pet.zip", "pet/mob_" + petId + ".d4d", 2, 15.0F);
            pet.setName2(name);
            pet.setTrainingCount(trainingCount);
            // The training count doubles as the skill id for the label; a null text keeps the
            // current label.
            String skillName = this.skillDb.getSkillText(trainingCount);
            if (skillName != null) {
                pet.setPetLabel(skillName);
            }

            pet.setSpeed(NativeConnection.getPetData(petId).speed);
            pet.setSelected(isSelected);
        } catch (IOException e) {
            CrashReporter.report(e);
        }

    }

    /**
     * Returns the wild memory to the values buildWildPet and restoreSavedState treat as empty:
     * byte 7, agility 0 and no last id.
     */
    private void resetState() {
        this.savedMode = 7;
        this.savedState = 0;
        this.lastWildId = -1;
    }

    /**
     * Rates how well b combines into a; prepareSynthesis warns when the result is below 1.
     * Vitality is capped at 100 and b's penalty is floored at 0, so the divisor 101 - bVit is at
     * least 1. Example: aVit 80, bVit 60 and penalty 120 give 140/20 = 7 plus 120/41 = 2, so 9
     * before the element and flag adjustments.
     */
    private int calcSynthesisScore(PetActor a, PetActor b) {
        a.getPenalty();
        short aVit = a.getVit();
        PetStatData aData = NativeConnection.getPetData(a.getPetId());
        if (aVit > 100) {
            aVit = 100;
        }

        short bLevel = b.getPenalty();
        short bVit = b.getVit();
        PetStatData bData = NativeConnection.getPetData(b.getPetId());
        if (bVit > 100) {
            bVit = 100;
        }

        if (bLevel < 0) {
            bLevel = 0;
        }

        int score = (aVit + bVit) / 20 + bLevel / (101 - bVit);
        int typeA = aData.element;
        int typeB = bData.element;
        // element that counters typeA; a match with typeB lowers the score
        int counter;
        // Elements 1 to 4 form a cycle (1 to 2, 2 to 3, 3 to 4, 4 to 1), and 5 and 6 counter each
        // other; any other element has no counter.
        switch (typeA) {
            case 1:
                counter = 2;
                break;
            case 2:
                counter = 3;
                break;
            case 3:
                counter = 4;
                break;
            case 4:
                counter = 1;
                break;
            case 5:
                counter = 6;
                break;
            case 6:
                counter = 5;
                break;
            default:
                counter = -1;
        }

        int bonus;
        // Matching elements add 1, b holding a's counter subtracts 1, and anything else adds
        // nothing.
        if (typeA == typeB) {
            bonus = 1;
        } else {
            bonus = 0;
            if (typeB == counter) {
                bonus = -1;
            }
        }

        // Bit value 2 in b's data flags adds 2 more; with matching elements and that bit, the 9
        // above becomes 12.
        score = (bData.flags & 2) != 0 ? score + bonus + 2 : score + bonus;
        return score;
    }

    /**
     * Loads status record 0 and stores the actor under its own island index, then drops key 0. The
     * entry at the wild slot is thereby replaced by an owned one. updateNaming calls this once the
     * keep request succeeds.
     */
    private void createStarterPet() {
        PetActor newPet = new PetActor();
        newPet.initialize();
        byte[] data = NativeConnection.GetPetStatusData(0);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.readPet(dis, newPet);
        newPet.updateSavedStats();
        newPet.restoreStatsSnapshot();
        newPet.setGrade((byte)0);
        newPet.randomizePosition();
        // Selection and highlight both point at the new key, so the renamePet and getSelectedPet
        // calls that follow act on it.
        this.selectedPetId = newPet.getIslandIndex();
        this.pets.put(newPet.getIslandIndex(), newPet);
        this.pets.remove(0);
        this.activePetKey = newPet.getIslandIndex();
        // The wild slot is empty now, so the remembered wild values are cleared too.
        this.resetState();
    }

    /**
     * Rebuilds a pet from its status record and places it at the player's position; used after
     * hatching and synthesis. It reads the record for the current selectedPetId, then selects the
     * loaded index, which the later rename calls rely on.
     */
    private void reloadPet() {
        byte[] data = NativeConnection.GetPetStatusData(this.selectedPetId);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        PetActor newPet = new PetActor();
        newPet.initialize();
        this.readPet(dis, newPet);
        newPet.updateSavedStats();
        newPet.restoreStatsSnapshot();
        // Grade 3, total grade 1 and cooldown 1 override whatever the record set.
        newPet.setGrade((byte)3);
        newPet.setTotalGrade(1);
        newPet.setCooldown(1);
        newPet.setPosition(PlayerActor.getInstance2().getPosition());
        this.pets.put(newPet.getIslandIndex(), newPet);
        this.selectedPetId = newPet.getIslandIndex();
    }

    public static PetManager getInstance() {
        return instance;
    }

    /**
     * Handles a wild update that carries no pet id. If a wild pet is present, its agility and
     * total grade are remembered and it is removed. Otherwise any non-default values are stored as
     * given, and the pair (0, 7) changes nothing.
     */
    private void restoreSavedState(short petId, byte savedState) {
        synchronized(this.pets) {
            if (this.pets.containsKey(0)) {
                this.savedState = ((PetActor)this.pets.get(0)).getAgility();
                this.savedMode = ((PetActor)this.pets.get(0)).getTotalGrade();
                this.pets.remove(0);
            } else if (petId > 0 || savedState != 7) {
                this.savedState = petId;
                this.savedMode = savedState;
            }

        }
    }

    /**
     * Builds the key-0 actor from stat data. With no level and the default byte 7, it reuses
     * remembered values when any are stored or the id repeats, and otherwise records the id. An
     * explicit level is applied and remembered.
     */
    private PetActor buildWildPet(short petId, short level, byte savedState) {
        PetActor pet = new PetActor();
        pet.initialize();
        PetStatData stat = NativeConnection.getPetData(petId);
        pet.setName2(stat.name);
        pet.setPetId(petId);
        pet.setIslandIndex(0);
        short flags;
        if (level <= 0 && savedState == 7) {
            if (this.savedState > 0 || this.lastWildId == petId) {
                flags = this.savedState;
                savedState = this.savedMode;
                pet.setAgility(flags);
            } else {
                this.lastWildId = petId;
            }
        } else {
            pet.setAgility(level);
            this.savedMode = pet.getTotalGrade();
            this.savedState = pet.getAgility();
        }

        pet.setStance(1);
        pet.randomizePosition();
        // The low bit of the byte sets total grade and the rest becomes grade: byte 7 gives total
        // grade 1 and grade 3, while byte 4 gives grade 2 only.
        if ((savedState & 1) != 0) {
            pet.setTotalGrade(1);
        }

        pet.setGrade((byte)(savedState >>> 1));
        // Wild pets get scale percent 0 here, while owned pets take theirs from the record.
        pet.setScalePercent((short)0);
        pet.restoreStatsSnapshot();
        pet.setSpeed(stat.speed);
        pet.loadMbacZip("pet.zip", "pet/mob_" + petId + ".d4d", 2, 15.0F);
        return pet;
    }

    /**
     * Returns null for a key with no entry, including -1.
     */
    public PetActor getPet(int key) {
        return (PetActor)this.pets.get(key);
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Combines the pair's agility: 400 and 600 give 1000/20 + 5 = 55. prepareSynthesis subtracts
     * the 5 and clamps to 0..100 before display.
     */
    public int getSynthScore() {
        int scoreA = this.getPet(this.firstSlot).getAgility();
        int scoreB = this.getPet(this.secondSlot).getAgility();
        return (scoreA + scoreB) / 20 + 5;
    }

    /**
     * Entry action for mode 2. It moves currentPet to the island center, then picks the prompt by
     * the selected pet's stance: an owned pet starts updateRelease at step 1 and a wild one at
     * step 5.
     */
    public void showExpelDialog() {
        int mapX = IslandManager.getInstance().getOffsetX();
        int mapY = IslandManager.getInstance().getOffsetY();
        HeightField hf = IslandManager.getInstance().getPrimaryImage();
        float y = hf.getHeightForced(mapX, mapY, true);
        Vector3 spawnPos = new Vector3(mapX, y, mapY);
        this.currentPet.setPosition(spawnPos);
        PetActor petDetail = (PetActor)this.pets.get(this.selectedPetId);
        if (petDetail.getStance() == 0) {
            this.step = 1;
            this.dialog.setupInputDialog(new String[]{String.format(ISFramework.getString("is_wild1_expel"), petDetail.getName()), ISFramework.getString("is_wild2_expel")}, ISFramework.getString("yes"), ISFramework.getString("no"));
        } else {
            this.step = 5;
            this.dialog.setupInputDialog(new String[]{ISFramework.getString("wild_realy1_faraway"), ISFramework.getString("wild_realy2_faraway")}, ISFramework.getString("yes"), ISFramework.getString("no"));
        }

    }

    /**
     * Entry action for mode 3. It places the highlighted pet itself, not a clone, at the island
     * center and asks about keeping it; updateNaming handles the answer from step 1.
     */
    public void showVisitDialog() {
        int centerX = IslandManager.getInstance().getOffsetX();
        int centerZ = IslandManager.getInstance().getOffsetY();
        HeightField header = IslandManager.getInstance().getPrimaryImage();
        float spawnHeight = header.getHeightForced(centerX, centerZ, true);
        Vector3 spawnPoint = new Vector3(centerX, spawnHeight, centerZ);
        this.currentPet = (PetActor)this.pets.get(this.activePetKey);
        this.currentPet.setPosition(spawnPoint);
        this.step = 1;
        this.dialog.setupInputDialog(new String[]{String.format(ISFramework.getString("wild1_is"), this.currentPet.getName()), ISFramework.getString("love_you"), ISFramework.getString("have_you_pet")}, ISFramework.getString("yes"), ISFramework.getString("no"));
    }

    /**
     * Entry action for mode 7; it shows the same prompt as showVisitDialog for the pet at key 0
     * and leaves that pet where it stands.
     */
    public void showWildDialog() {
        this.currentPet = this.getWildPet();
        this.step = 1;
        this.dialog.setupInputDialog(new String[]{String.format(ISFramework.getString("wild1_is"), this.currentPet.getName()), ISFramework.getString("love_you"), ISFramework.getString("have_you_pet")}, ISFramework.getString("yes"), ISFramework.getString("no"));
    }

    /**
     * Entry action for mode 1. It fixes the camera and starts a move between points 10 and 6 units
     * along z from the center, with petField's position raised 1.75 above ground as the target;
     * updateHatch waits at step 1 until the move ends.
     */
    public void spawnWildPet() {
        int centerX = IslandManager.getInstance().getOffsetX();
        int centerZ = IslandManager.getInstance().getOffsetY();
        HeightField header = IslandManager.getInstance().getPrimaryImage();
        float spawnHeight = header.getHeightForced(centerX, centerZ, true) + 1.75F;
        Vector3 fieldPos = new Vector3(this.petField.getPosition().x, spawnHeight, this.petField.getPosition().z);
        Vector3 cameraFrom = new Vector3(centerX, spawnHeight, centerZ + 10);
        Vector3 cameraTo = new Vector3(centerX, spawnHeight, centerZ + 6);
        CameraControl.getMode().setTarget(3, 0);
        CameraControl.getMode().setFixed(true);
        CameraControl.getMode().moveTo(cameraFrom, cameraTo, fieldPos, fieldPos, 20);
        this.step = 1;
    }

    /**
     * Entry action for mode 5. It picks the warning text first, and a first-pet penalty of 303 or
     * more takes priority over a low score. It then shows both clones two units either side of the
     * center, facing each other.
     */
    public void prepareSynthesis() {
        String warningMsg = new String();
        if (this.getPet(this.firstSlot).getPenalty() >= 303) {
            warningMsg = ISFramework.getString("no_more_strong");
        } else if (this.calcSynthesisScore(this.getPet(this.firstSlot), this.getPet(this.secondSlot)) < 1) {
            warningMsg = ISFramework.getString("no_change_this_shnthesize");
        }

        this.skillLevel = 0;
        int score = this.getSynthScore() - 5;
        if (score < 0) {
            score = 0;
        }

        if (score > 100) {
            score = 100;
        }

        this.synthDialog.close();
        int centerX = IslandManager.getInstance().getOffsetX();
        int centerZ = IslandManager.getInstance().getOffsetY();
        HeightField header = IslandManager.getInstance().getPrimaryImage();
        float spawnHeight = header.getHeightForced(centerX, centerZ, true);
        Vector3 pos1 = new Vector3(centerX - 2, spawnHeight, centerZ);
        // Clones leave the stored pets in place; the flow only moves and animates the copies.
        this.currentPet = this.getPet(this.firstSlot).clone();
        this.currentPet.setPosition(pos1);
        this.currentPet.setDirectionAngle(90.0F);
        this.currentPet.setMode(1);
        this.partnerPet = this.getPet(this.secondSlot).clone();
        Vector3 pos2 = new Vector3(centerX + 2, spawnHeight, centerZ);
        this.partnerPet.setPosition(pos2);
        this.partnerPet.setMode(1);
        this.partnerPet.setDirectionAngle(270.0F);
        this.step = 1;
        this.synthDialog.showSynthesize(this.currentPet.getName(), this.partnerPet.getName(), this.currentPet.getVit(), this.partnerPet.getVit(), score, warningMsg);
    }

    /**
     * Also clears the highlight; removing key 0 forgets the remembered wild values as well.
     */
    public void removePet(int petKey) {
        this.pets.remove(petKey);
        this.activePetKey = -1;
        if (petKey == 0) {
            this.resetState();
        }

    }

    /**
     * Sends every pet to a new random position and recenters petField on the island's current
     * offset and ground height.
     */
    public void refreshPetPositions() {
        synchronized(this.pets) {
            Iterator iterator = this.pets.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                ((PetActor)entry.getValue()).randomizePosition();
            }
        }

        int centerX = IslandManager.getInstance().getOffsetX();
        int centerZ = IslandManager.getInstance().getOffsetY();
        HeightField header = IslandManager.getInstance().getPrimaryImage();
        float spawnHeight = header.getHeightForced(centerX, centerZ, true);
        this.petField.getPosition().x = centerX;
        this.petField.getPosition().y = spawnHeight;
        this.petField.getPosition().z = centerZ;
    }

    public void clearSelection() {
        this.selectedPetId = -1;
        this.activePetKey = -1;
    }

    /**
     * Releases the camera, returns the detail screen to mode 0, closes both dialogs and clears
     * selection; mode, pendingMode and step are left to the caller.
     */
    public void endInteraction() {
        CameraControl.getMode().setFixed(false);
        IslandDetailScreen.setPendingMode(0);
        CameraControl.getMode().setTarget(0, 0);
        this.dialog.reset();
        this.synthDialog.close();
        this.selectedPetId = -1;
        this.activePetKey = -1;
    }

    /**
     * Writes a new training type to the selected pet and relabels it from the skill database; with
     * no selected entry, nothing changes.
     */
    public void setPetType(int type) {
        PetActor pet = (PetActor)this.pets.get(this.selectedPetId);
        if (pet != null) {
            pet.setTrainingCount((short)type);
            String typeName = this.skillDb.getSkillText(type);
            if (typeName != null) {
                pet.setPetLabel(typeName);
            }
        }

    }

    /**
     * Prepares currentPet as the model for an item group and returns false, changing nothing, when
     * the item has no data. The item's model id names the file, so modelId 30 loads pet/mob_30.d4d
     * at scale 0.4.
     */
    public boolean loadPetModel(int groupId, int slotId) {
        ItemCategory info = NativeConnection.getItemData(groupId);
        if (info == null) {
            return false;
        } else {
            this.targetPetId = groupId;
            this.targetSlot = slotId;
            int modelId = info.modelId;
            this.petName = info.name;
            this.currentPet.resetPosition();
            this.currentPet.loadMbacZip("pet.zip", "pet/mob_" + modelId + ".d4d", 2, 15.0F);
            this.currentPet.setMode(1);
            this.currentPet.setScale(new Vector3(0.4F, 0.4F, 0.4F));
            return true;
        }
    }

    public void setSelectedId(int id) {
        this.selectedPetId = id;
    }

    /**
     * Setting netState to 0 drops any result left by pollPetNetState.
     */
    public void setPendingMode(int mode) {
        this.pendingMode = mode;
        this.netState = 0;
    }

    public void setSynthPair(int first, int second) {
        this.firstSlot = first;
        this.secondSlot = second;
    }

    /**
     * Reads a count, then that many records of one int and four shorts. trainingCount becomes the
     * last index, and the trainer shows that entry first; updateTransition walks the rest
     * backwards. An IOException is reported and leaves the arrays partly filled.
     */
    public void loadTrainingQueue() {
        try {
            byte[] data = NativeConnection.getPetTrainingResult();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            this.trainingCount = NativeConnection.readInt(dis);
            this.trainingIds = new int[this.trainingCount];
            this.trainingLevels = new short[this.trainingCount];
            this.trainingSkills = new short[this.trainingCount];
            this.trainingItems = new short[this.trainingCount];
            this.trainingExtras = new short[this.trainingCount];

            for(int i = 0; i < this.trainingCount; ++i) {
                this.trainingIds[i] = NativeConnection.readInt(dis);
                this.trainingLevels[i] = NativeConnection.readShort(dis);
                this.trainingSkills[i] = NativeConnection.readShort(dis);
                this.trainingItems[i] = NativeConnection.readShort(dis);
                this.trainingExtras[i] = NativeConnection.readShort(dis);
            }

            --this.trainingCount;
            this.trainer.applyTraining(this.trainingIds[this.trainingCount], this.trainingLevels[this.trainingCount], this.trainingSkills[this.trainingCount], this.trainingItems[this.trainingCount], this.trainingExtras[this.trainingCount]);
        } catch (IOException e) {
            CrashReporter.report(e);
        }

    }

    public void updateTraining() {
        this.trainer.handleInput();
    }

    /**
     * Runs one frame and returns a flag that is false only on the frame that leaves mode 0. A new
     * pendingMode runs its entry action once before mode takes the new value; modes 0, 4 and 8
     * have no entry action. The current mode's handler then runs.
     */
    public boolean update() {
        boolean changed = false;
        if (this.pendingMode != this.mode) {
            switch (this.pendingMode) {
                case 1:
                    this.spawnWildPet();
                    break;
                case 2:
                    this.showExpelDialog();
                    break;
                case 3:
                    this.showVisitDialog();
                    break;
                case 5:
                    this.prepareSynthesis();
                    break;
                case 6:
                    this.step = 1;
                    break;
                case 7:
                    this.showWildDialog();
            }

            if (this.mode != 0) {
                changed = true;
            }

            this.mode = this.pendingMode;
        } else {
            changed = true;
        }

        switch (this.mode) {
            case 0:
                // On the idle island, owned pets without flag bit 1 are skipped. The highlighted
                // pet animates at 0.15 of the frame delta (delta 20 gives 3.0) and runs its
                // selected behaviour; the other pets run their normal frame update.
                synchronized(this.pets) {
                    Iterator iterator = this.pets.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        PetActor pet = (PetActor)entry.getValue();
                        if (pet.getStance() == 0 && (pet.getFlags() & 1) == 0) {
                            continue;
                        }

                        if (this.activePetKey != -1 && (Integer)entry.getKey() == this.activePetKey) {
                            pet.advanceFrame((float)(FrameTimer.getFrameDelta() * 15.0 / 100.0));
                            pet.updateSelected();
                            if (GameConfig.islandType == 1) {
                                pet.updateHeight();
                            }

                            continue;
                        }

                        pet.updateFrame();
                    }
                }

                // Picking the nearest pet after the updates uses this frame's positions.
                this.pickNearestPet();
                return changed;
            case 1:
                this.updateHatch();
                break;
            case 2:
                this.updateRelease();
                break;
            case 3:
                this.updateNaming();
                break;
            // Mode 4 waits on the error message from a failed request; OK returns to the idle
            // island.
            case 4:
                this.currentPet.updateFrame();
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 11;
                    this.pendingMode = 0;
                    CameraControl.getMode().setFixed(false);
                    IslandPanel.resetPanel();
                    IslandDetailScreen.setPendingMode(0);
                    CameraControl.getMode().setTarget(4, -1);
                    this.dialog.reset();
                }
                break;
            case 5:
                this.updateSynthesis();
                break;
            // While training results show, the island pets keep moving behind the dialog as in
            // mode 0, without height updates or nearest-pet picking.
            case 6:
                this.updateTransition();
                synchronized(this.pets) {
                    Iterator iterator = this.pets.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        PetActor pet = (PetActor)entry.getValue();
                        if (pet.getStance() == 0 && (pet.getFlags() & 1) == 0) {
                            continue;
                        }

                        if (this.activePetKey != -1 && (Integer)entry.getKey() == this.activePetKey) {
                            pet.advanceFrame((float)(FrameTimer.getFrameDelta() * 15.0 / 100.0));
                            pet.updateSelected();
                            continue;
                        }

                        pet.updateFrame();
                    }
                }

                return changed;
            case 7:
                this.updateNaming();
                break;
            // Mode 8 shows only the dialog and returns to idle once it is done; naming from mode 7
            // switches here after a failed request.
            case 8:
                this.dialog.update();
                if (this.dialog.isFinished()) {
                    this.pendingMode = 0;
                }
        }

        return changed;
    }

    /**
     * Release flow for mode 2, one step per frame. Steps 1 and 5 are the first prompts for owned
     * and wild pets, steps 2 and 3 walk the pet forward and turn it, and step 4 is the final
     * confirm. Step 6 waits for the release result, and step 7 removes the selected entry and
     * returns to idle.
     */
    public void updateRelease() {
        switch (this.step) {
            case 1:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 2;
                    this.dialog.reset();
                    this.currentPet.moveByOffset(0, -2);
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.step = 7;
                    PetMenuScreen.openPetMenu();
                    PetMenuScreen.setNextState(1);
                    this.dialog.reset();
                    CameraControl.getMode().setTarget(3, 0);
                }
                break;
            case 2:
                // AI state 0 is what the flow waits for before turning the pet to 180 degrees and
                // moving on.
                if (this.currentPet.getAiState() == 0) {
                    this.currentPet.setDirectionAngle(180.0F);
                    this.step = 3;
                }
                break;
            case 3:
                if (this.currentPet.getAiState() == 0) {
                    this.step = 4;
                    this.dialog.setupInputDialog(new String[]{String.format(ISFramework.getString("my_petname"), ((PetActor)this.pets.get(this.selectedPetId)).getName()), ISFramework.getString("pet_is_sadfully"), ISFramework.getString("realy_faraway")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                }
                break;
            case 4:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 6;
                    this.currentPet.moveByOffset(0, -3);
                    this.currentPet.startFadeOut(true);
                    // The release request carries the selected pet's island index; step 6 waits
                    // for its outcome.
                    NativeConnection.PetRelease(((PetActor)this.pets.get(this.selectedPetId)).getIslandIndex());
                    this.dialog.reset();
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.step = 7;
                    PetMenuScreen.openPetMenu();
                    PetMenuScreen.setNextState(1);
                    this.currentPet.resetPosition();
                    // Backing out restores currentPet as a fresh clone of the highlighted pet at
                    // height 0.
                    this.currentPet = ((PetActor)this.pets.get(this.activePetKey)).clone();
                    this.currentPet.getPosition().y = 0.0F;
                    this.currentPet.setMode(1);
                    CameraControl.getMode().setTarget(3, 0);
                    this.dialog.reset();
                }
                break;
            case 5:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 6;
                    this.currentPet.moveByOffset(0, -5);
                    this.currentPet.startFadeOut(true);
                    NativeConnection.PetRelease(((PetActor)this.pets.get(this.selectedPetId)).getIslandIndex());
                    this.dialog.reset();
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.step = 7;
                    PetMenuScreen.openPetMenuAlt();
                    PetMenuScreen.setNextState(1);
                    CameraControl.getMode().setTarget(3, 0);
                    this.dialog.reset();
                }
                break;
            // Island state 0 proceeds, 2 fails at once, and 1 keeps waiting while islandTimer
            // counts down; a frame delta of 16 lets the 5000 start last 313 frames before it goes
            // negative. A failure shows the message, clears the island state and switches to mode
            // 4.
            case 6:
                if (this.currentPet.getAiState() == 0) {
                    if (NativeConnection.getislandState() == 0) {
                        this.step = 7;
                    } else if (NativeConnection.getislandState() == 1) {
                        this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                        if (this.islandTimer < 0) {
                            this.dialog.reset();
                            this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                            NativeConnection.resetislandState();
                            this.pendingMode = 4;
                            this.islandTimer = 5000;
                            this.selectedPetId = -1;
                        }
                    } else if (NativeConnection.getislandState() == 2) {
                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.pendingMode = 4;
                        this.selectedPetId = -1;
                    }
                }
                break;
            case 7:
                // Removal uses selectedPetId; if that was key 0, the wild memory is cleared too.
                this.pets.remove(this.selectedPetId);
                if (this.selectedPetId == 0) {
                    this.resetState();
                }

                this.clearSelection();
                this.step = 0;
                this.pendingMode = 0;
                IslandPanel.resetPanel();
                IslandDetailScreen.setPendingMode(0);
                PetMenuScreen.setNextState(0);
                this.dialog.reset();
                CameraControl.getMode().setTarget(4, -1);
        }

        // The pet animation and the dialog update run every frame, whatever the step.
        this.currentPet.updateFrame();
        this.dialog.update();
    }

    /**
     * Keep-a-pet flow for modes 3 and 7. It asks, takes a name and confirms it, then sends the
     * keep request (step 4 to 5). On success it rekeys and renames the pet (step 5 to 6) and
     * finishes at step 8. Declining at step 1 leads to step 7, which waits on the island state
     * before leaving. In mode 7, exits other than failures return to the idle island instead of
     * the pet menu.
     */
    public void updateNaming() {
        switch (this.step) {
            case 1:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 2;
                    this.dialog.reset();
                    this.dialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.step = 7;
                    this.dialog.reset();
                }
                break;
            case 2:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    // A name is rejected when filtering leaves nothing, or when trimming and then
                    // filtering change it in any way; a trailing space fails whenever the filter
                    // keeps the rest unchanged.
                    this.petName = TextInput.getText();
                    String test = TextInput.filter(this.petName, 0);
                    if (test.length() <= 0) {
                        this.step = 3;
                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
                        break;
                    }

                    String check = this.petName.trim();
                    String filtered = TextInput.filter(check, 0);
                    if (this.petName.equals(filtered)) {
                        this.dialog.reset();
                        this.dialog.setupInputDialog(new String[]{"", String.format(ISFramework.getString("pet_hatch_name_check"), this.petName)}, ISFramework.getString("ok"), ISFramework.getString("cancel"));
                        this.step = 4;
                        break;
                    }

                    this.step = 3;
                    this.dialog.reset();
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
                    break;
                }

                if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    // Cancelling the name input in mode 7 returns to idle with an empty
                    // currentPet; in other modes the pet menu reopens.
                    if (this.mode == 7) {
                        this.pendingMode = 0;
                        PetMenuScreen.setNextState(0);
                        this.currentPet = new PetActor();
                        this.currentPet.initialize();
                    } else {
                        this.step = 0;
                        PetMenuScreen.openPetMenuAlt();
                        PetMenuScreen.setNextState(1);
                    }

                    this.dialog.reset();
                }
                break;
            case 3:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.dialog.reset();
                    this.step = 2;
                    this.dialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 4:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 5;
                    // Keep request; step 5 polls its result.
                    NativeConnection.WildPetKeep();
                    this.dialog.reset();
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.dialog.reset();
                    this.step = 2;
                    this.dialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 5: {
                // Island state 0 continues, 1 waits on islandTimer, and 2 fails. A failure shows
                // the error message and switches to mode 8 from mode 7, or to mode 4 otherwise.
                int islandState = NativeConnection.getislandState();
                if (islandState != 0) {
                    if (islandState != 1) {
                        if (islandState != 2) {
                            break;
                        }

                        if (this.mode == 7) {
                            this.pendingMode = 8;
                            this.currentPet = new PetActor();
                            this.currentPet.initialize();
                        } else {
                            this.pendingMode = 4;
                        }

                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                        break;
                    }

                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        if (this.mode == 7) {
                            this.pendingMode = 8;
                            this.currentPet = new PetActor();
                            this.currentPet.initialize();
                        } else {
                            this.pendingMode = 4;
                        }

                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                    }
                    break;
                }

                // Success moves the key-0 entry to the pet's own key, names it locally, then sends
                // the rename for the new selectedPetId.
                this.createStarterPet();
                getInstance().getSelectedPet().setName2(this.petName);
                NativeConnection.renamePet(this.selectedPetId, this.petName);
                this.step = 6;
                break;
            }
            case 6: {
                int islandState = NativeConnection.getislandState();
                if (islandState != 0) {
                    if (islandState != 1) {
                        if (islandState != 2) {
                            break;
                        }

                        if (this.mode == 7) {
                            this.pendingMode = 8;
                            this.currentPet = new PetActor();
                            this.currentPet.initialize();
                        } else {
                            this.pendingMode = 4;
                        }

                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                        break;
                    }

                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        if (this.mode == 7) {
                            this.pendingMode = 8;
                            this.currentPet = new PetActor();
                            this.currentPet.initialize();
                        } else {
                            this.pendingMode = 4;
                        }

                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                    }
                    break;
                }

                // Once the rename is done, mode 7 returns to idle and other modes reopen the pet
                // menu; step 8 has no case here, so this switch does nothing further.
                if (this.mode == 7) {
                    this.pendingMode = 0;
                    PetMenuScreen.setNextState(0);
                    this.currentPet = new PetActor();
                    this.currentPet.initialize();
                    this.selectedPetId = -1;
                } else {
                    PetMenuScreen.openPetMenu();
                    PetMenuScreen.setNextState(1);
                }

                this.step = 8;
                this.dialog.reset();
                this.islandTimer = 5000;
                break;
            }
            case 7: {
                int islandState = NativeConnection.getislandState();
                if (islandState != 0) {
                    if (islandState != 1) {
                        if (islandState != 2) {
                            break;
                        }

                        if (this.mode == 7) {
                            this.pendingMode = 8;
                            this.currentPet = new PetActor();
                            this.currentPet.initialize();
                        } else {
                            this.pendingMode = 4;
                        }

                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                        break;
                    }

                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        if (this.mode == 7) {
                            this.pendingMode = 8;
                            this.currentPet = new PetActor();
                            this.currentPet.initialize();
                        } else {
                            this.pendingMode = 4;
                        }

                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                    }
                    break;
                }

                if (this.mode == 7) {
                    this.step = 8;
                    this.pendingMode = 0;
                    PetMenuScreen.setNextState(0);
                    this.currentPet = new PetActor();
                    this.currentPet.initialize();
                    break;
                }

                // Outside mode 7, the selected pet's status is refreshed before the pet menu
                // reopens.
                getInstance().applyPetStatus();
                this.step = 8;
                PetMenuScreen.openPetMenuAlt();
                PetMenuScreen.setNextState(1);
                break;
            }
        }

        this.currentPet.updateFrame();
        this.dialog.update();
    }

    /**
     * Hatch flow for mode 1. It confirms, sends the hatch request for targetSlot while petField
     * plays, then fades in and out. On success it reloads the new pet and asks for its name. Steps
     * 6 to 9 validate, confirm and send the rename, and step 11 is the resting value after
     * leaving.
     */
    public void updateHatch() {
        switch (this.step) {
            case 1:
                if (!CameraControl.getMode().isMoving()) {
                    this.step = 2;
                    this.dialog.setupInputDialog(new String[]{"[" + this.petName + "]", ISFramework.getString("pet_hatch_hatch")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                }
                break;
            case 2:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 3;
                    this.petField.activate();
                    this.dialog.reset();
                    // The request goes out together with petField's activation; step 3 waits for
                    // the actor to return to state 0 before fading.
                    NativeConnection.SendPetHatchOut(this.targetSlot);
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.step = -1;
                    this.pendingMode = 0;
                    CameraControl.getMode().setFixed(false);
                    IslandPanel.resetPanel();
                    IslandDetailScreen.setPendingMode(0);
                    CameraControl.getMode().setTarget(4, -1);
                    this.dialog.reset();
                }
                break;
            case 3:
                if (this.petField.getState() == 0) {
                    // A fade in from alpha 1 here is followed in step 4 by a fade out from 255
                    // once full alpha is reached.
                    ScreenFader.setAlpha(1);
                    ScreenFader.fadeIn(32, 255, 255, 255);
                    this.step = 4;
                }
                break;
            case 4:
                if (ScreenFader.isMaxAlpha()) {
                    ScreenFader.setAlpha(255);
                    ScreenFader.fadeOut(32, 255, 255, 255);
                    this.step = 5;
                }
                break;
            case 5:
                // The new pet is read only when the fade has ended and the island state is 0.
                // Otherwise state 1 counts islandTimer down and state 2 fails at once, even while
                // the fade is still running.
                if (ScreenFader.isMinAlpha() && NativeConnection.getislandState() == 0) {
                    ScreenFader.reset();
                    this.step = 6;
                    this.dialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                    // reloadPet loads the record for the current selectedPetId, then selects the
                    // loaded key for the rename at step 8.
                    this.reloadPet();
                    this.islandTimer = 5000;
                    IslandManager2.getInstance().refresh();
                    NativeConnection.getItemListinIsland();
                } else if (NativeConnection.getislandState() == 1) {
                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.pendingMode = 4;
                        this.islandTimer = 5000;
                        IslandManager2.getInstance().refresh();
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    this.dialog.reset();
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                    NativeConnection.resetislandState();
                    this.pendingMode = 4;
                    this.islandTimer = 5000;
                    IslandManager2.getInstance().refresh();
                }
                break;
            case 6:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.petName = TextInput.getText();
                    String test = TextInput.filter(this.petName, 0);
                    if (test.length() <= 0) {
                        this.step = 7;
                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
                        break;
                    }

                    String check = this.petName.trim();
                    String filtered = TextInput.filter(check, 0);
                    if (this.petName.equals(filtered)) {
                        this.dialog.reset();
                        this.dialog.setupInputDialog(new String[]{"", String.format(ISFramework.getString("pet_hatch_name_check"), this.petName)}, ISFramework.getString("ok"), ISFramework.getString("cancel"));
                        this.step = 8;
                        break;
                    }

                    this.step = 7;
                    this.dialog.reset();
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
                    break;
                }

                if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.step = 11;
                    this.pendingMode = 0;
                    CameraControl.getMode().setFixed(false);
                    IslandPanel.resetPanel();
                    IslandDetailScreen.setPendingMode(0);
                    CameraControl.getMode().setTarget(4, -1);
                    this.selectedPetId = -1;
                    this.dialog.reset();
                }
                break;
            case 7:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.dialog.reset();
                    this.step = 6;
                    this.dialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 8:
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.step = 9;
                    NativeConnection.renamePet(this.selectedPetId, this.petName);
                    this.dialog.reset();
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.dialog.reset();
                    this.step = 6;
                    this.dialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 9:
                if (NativeConnection.getislandState() == 0) {
                    CameraControl.getMode().setFixed(false);
                    IslandPanel.resetPanel();
                    IslandDetailScreen.setPendingMode(0);
                    // The local name changes only after the rename result reads 0.
                    getInstance().getSelectedPet().setName2(this.petName);
                    CameraControl.getMode().setTarget(4, -1);
                    this.step = 11;
                    this.pendingMode = 0;
                    this.selectedPetId = -1;
                    this.islandTimer = 5000;
                } else if (NativeConnection.getislandState() == 1) {
                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        this.dialog.reset();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.pendingMode = 4;
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    this.dialog.reset();
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                    NativeConnection.resetislandState();
                    this.islandTimer = 5000;
                    this.pendingMode = 4;
                    this.selectedPetId = -1;
                }
        }

        // petField, currentPet and the dialog advance every frame, and any tap still flagged is
        // cleared.
        this.petField.update2();
        this.currentPet.updateFrame();
        this.dialog.update();
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
        }

    }

    /**
     * Synthesis flow for mode 5. Steps 1 to 4 confirm, choose which skill to keep and give a last
     * warning; step 4 sends firstSlot, secondSlot and skillLevel. Step 6 polls the result. Result
     * 0 removes both source pets and plays steps 7 to 10, steps 11 to 14 name the new pet, and
     * result 2 leads to steps 15 and 16 for a failure message. Step 17 is the resting value.
     */
    public void updateSynthesis() {
        switch (this.step) {
            case 1:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    // With no training on either pet there is no skill to choose, so the flow
                    // skips to the final warning with skillLevel still 0.
                    if (this.currentPet.getTrainingCount() == 0 && this.partnerPet.getTrainingCount() == 0) {
                        // One colour value per line of the three-line warning.
                        int[] cColor = new int[]{-1, -65536, -65536};
                        this.step = 4;
                        this.synthDialog.close();
                        this.synthDialog.setupInputDialogWithValues(new String[]{ISFramework.getString("pet_shnthesize_lastcheack"), ISFramework.getString("pet_syyni_warningA"), String.format(ISFramework.getString("pet_syyni_warningB"), this.partnerPet.getName())}, ISFramework.getString("yes"), ISFramework.getString("no"), cColor);
                    } else {
                        this.step = 2;
                        this.synthDialog.close();
                        this.synthDialog.showSkillChoice(this.currentPet.getPetName(), this.partnerPet.getPetName());
                    }
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 1) {
                    this.synthDialog.close();
                    this.step = 0;
                    PetMenuScreen.openPetMenu();
                    PetMenuScreen.setNextState(1);
                    this.currentPet.resetPosition();
                    this.partnerPet.resetPosition();
                    this.currentPet = ((PetActor)this.pets.get(this.activePetKey)).clone();
                    this.currentPet.getPosition().y = 0.0F;
                    this.currentPet.setMode(1);
                    CameraControl.getMode().setTarget(3, 0);
                }
                break;
            case 2:
                // Result 0 keeps the first pet's skill when it has one, otherwise the partner's.
                // Result 1 keeps the partner's, and result 2 keeps none. A result 1 with an
                // untrained partner leaves skillLevel as it was and the name blank.
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    this.step = 3;
                    String petPick = new String();
                    this.synthDialog.close();
                    if (this.currentPet.getTrainingCount() > 0) {
                        this.skillLevel = this.currentPet.getTrainingCount();
                        petPick = this.currentPet.getPetName();
                    } else if (this.partnerPet.getTrainingCount() > 0) {
                        this.skillLevel = this.partnerPet.getTrainingCount();
                        petPick = this.partnerPet.getPetName();
                    }

                    this.synthDialog.setupInputDialog(new String[]{"", String.format(ISFramework.getString("this_skill_extends"), petPick), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 1) {
                    this.step = 3;
                    this.synthDialog.close();
                    String petPick = new String();
                    if (this.partnerPet.getTrainingCount() > 0) {
                        this.skillLevel = this.partnerPet.getTrainingCount();
                        petPick = this.partnerPet.getPetName();
                    }

                    this.synthDialog.setupInputDialog(new String[]{"", String.format(ISFramework.getString("this_skill_extends"), petPick), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 2) {
                    this.step = 3;
                    this.synthDialog.close();
                    this.synthDialog.setupInputDialog(new String[]{"", ISFramework.getString("no_skill_extends"), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                }
                break;
            case 3:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    this.step = 4;
                    this.synthDialog.close();
                    int[] cColor = new int[]{-1, -65536, -65536};
                    this.synthDialog.setupInputDialogWithValues(new String[]{ISFramework.getString("pet_shnthesize_lastcheack"), ISFramework.getString("pet_syyni_warningA"), String.format(ISFramework.getString("pet_syyni_warningB"), this.partnerPet.getName())}, ISFramework.getString("yes"), ISFramework.getString("no"), cColor);
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 1) {
                    this.synthDialog.close();
                    this.step = 2;
                    this.synthDialog.showSkillChoice(this.currentPet.getPetName(), this.partnerPet.getPetName());
                }
                break;
            case 4:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    this.synthDialog.close();
                    this.step = 5;
                    // The request and the fade start together; step 5 waits for full alpha before
                    // polling the result.
                    NativeConnection.sendPetSynthesize(this.firstSlot, this.secondSlot, this.skillLevel);
                    this.islandTimer = 5000;
                    ScreenFader.setAlpha(1);
                    ScreenFader.fadeIn(32, 255, 255, 255);
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 1) {
                    this.step = 0;
                    PetMenuScreen.openPetMenu();
                    PetMenuScreen.setNextState(1);
                    this.currentPet.resetPosition();
                    this.currentPet = ((PetActor)this.pets.get(this.activePetKey)).clone();
                    this.currentPet.getPosition().y = 0.0F;
                    this.currentPet.setMode(1);
                    CameraControl.getMode().setTarget(3, 0);
                    this.dialog.reset();
                    this.partnerPet.resetPosition();
                }
                break;
            case 5:
                if (ScreenFader.isMaxAlpha()) {
                    this.step = 6;
                }
                break;
            case 6:
                if (NativeConnection.getislandState() == 0) {
                    // Both source entries leave the map; reloadPet then loads and stores the
                    // resulting pet, which currentPet clones at height 0.
                    this.pets.remove(this.firstSlot);
                    this.pets.remove(this.secondSlot);
                    int mapX = IslandManager.getInstance().getOffsetX();
                    int mapY = IslandManager.getInstance().getOffsetY();
                    HeightField hf = IslandManager.getInstance().getPrimaryImage();
                    float y = hf.getHeightForced(mapX, mapY, true) + 1.75F;
                    Vector3 from = new Vector3(this.petField.getPosition().x, y, this.petField.getPosition().z);
                    Vector3 to = new Vector3(mapX, y, mapY + 10);
                    Vector3 targetFrom = new Vector3(mapX, y, mapY + 6);
                    CameraControl.getMode().setFixed(true);
                    CameraControl.getMode().moveTo(to, targetFrom, from, from, 20);
                    ScreenFader.setAlpha(255);
                    ScreenFader.fadeOut(32, 255, 255, 255);
                    this.step = 7;
                    this.currentPet.resetPosition();
                    this.partnerPet.resetPosition();
                    this.reloadPet();
                    this.currentPet = this.getSelectedPet().clone();
                    this.currentPet.getPosition().y = 0.0F;
                    this.currentPet.setMode(1);
                    // Player HP drops by 100 here and on result 2 alike.
                    int effV = PlayerActor.getInstance2().getHp();
                    PlayerActor.getInstance2().setHp(effV - 100);
                } else if (NativeConnection.getislandState() == 1) {
                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        this.synthDialog.close();
                        this.synthDialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        // Step 17 has no case, so after a timeout or result 3 the flow stops at
                        // the message.
                        this.step = 17;
                        this.islandTimer = 5000;
                        ScreenFader.reset();
                        this.selectedPetId = -1;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    this.synthDialog.close();
                    this.synthDialog.showMessage(new String[]{"", ISFramework.getString("shnthesize_miss")}, ISFramework.getString("isnalnd_ok"));
                    NativeConnection.resetislandState();
                    // On failure the second pet stays selected, so step 16 can refresh its status
                    // after the message.
                    this.selectedPetId = this.secondSlot;
                    this.step = 15;
                    int effV = PlayerActor.getInstance2().getHp();
                    PlayerActor.getInstance2().setHp(effV - 100);
                    ScreenFader.setAlpha(255);
                    ScreenFader.fadeOut(32, 255, 255, 255);
                } else if (NativeConnection.getislandState() == 3) {
                    this.synthDialog.close();
                    this.synthDialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                    NativeConnection.resetislandState();
                    this.step = 17;
                    ScreenFader.reset();
                }
                break;
            case 7:
                // Once the fade is gone petField plays; a fade in and a fade out follow before the
                // name prompt at step 10.
                if (ScreenFader.isMinAlpha()) {
                    this.petField.activate();
                    this.step = 8;
                }
                break;
            case 8:
                if (this.petField.getState() == 0) {
                    ScreenFader.setAlpha(1);
                    ScreenFader.fadeIn(32, 255, 255, 255);
                    this.step = 9;
                }
                break;
            case 9:
                if (ScreenFader.isMaxAlpha()) {
                    ScreenFader.setAlpha(255);
                    ScreenFader.fadeOut(32, 255, 255, 255);
                    this.step = 10;
                }
                break;
            case 10:
                if (ScreenFader.isMinAlpha()) {
                    this.step = 11;
                    this.synthDialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 11:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    this.petName = TextInput.getText();
                    String test = TextInput.filter(this.petName, 0);
                    if (test.length() <= 0) {
                        this.step = 12;
                        this.synthDialog.close();
                        this.synthDialog.showMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
                        break;
                    }

                    String check = this.petName.trim();
                    String filtered = TextInput.filter(check, 0);
                    // Same name rule as the other flows; the error at step 12 leads back to the
                    // input.
                    if (!this.petName.equals(filtered)) {
                        this.step = 12;
                        this.synthDialog.close();
                        this.synthDialog.showMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
                        break;
                    }

                    this.synthDialog.close();
                    this.synthDialog.setupInputDialog(new String[]{"", String.format(ISFramework.getString("pet_hatch_name_check"), this.petName)}, ISFramework.getString("ok"), ISFramework.getString("cancel"));
                    this.step = 13;
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 1) {
                    this.step = 17;
                    this.pendingMode = 0;
                    this.endInteraction();
                }
                break;
            case 12:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    this.synthDialog.close();
                    this.step = 11;
                    this.synthDialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 13:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    this.step = 14;
                    // The rename targets selectedPetId, which reloadPet set to the new pet's key.
                    NativeConnection.renamePet(this.selectedPetId, this.petName);
                    this.islandTimer = 5000;
                    this.synthDialog.close();
                } else if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 1) {
                    this.synthDialog.close();
                    this.step = 11;
                    this.synthDialog.showInput(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
                }
                break;
            case 14:
                if (NativeConnection.getislandState() == 0) {
                    getInstance().getSelectedPet().setName2(this.petName);
                    this.step = 17;
                    this.pendingMode = 0;
                    this.islandTimer = 5000;
                    this.endInteraction();
                } else if (NativeConnection.getislandState() == 1) {
                    this.islandTimer = (int)(this.islandTimer - FrameTimer.getFrameDelta());
                    if (this.islandTimer < 0) {
                        this.synthDialog.close();
                        this.synthDialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.pendingMode = 4;
                        this.islandTimer = 5000;
                        this.selectedPetId = -1;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    this.synthDialog.close();
                    this.synthDialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                    NativeConnection.resetislandState();
                    this.islandTimer = 5000;
                    this.pendingMode = 4;
                    this.selectedPetId = -1;
                }
                break;
            // With no break, step 15 continues into step 16 in the same frame, so the dialog check
            // also runs while the fade is still going.
            case 15:
                if (ScreenFader.isMinAlpha()) {
                    this.step = 16;
                    ScreenFader.reset();
                }
            case 16:
                if (this.synthDialog.isFinished() && this.synthDialog.getResult() == 0) {
                    // Refreshes the surviving second pet from its status record and releases its
                    // selection before leaving.
                    this.applyPetStatus();
                    ((PetActor)this.pets.get(this.selectedPetId)).releaseSelection();
                    this.endInteraction();
                    this.step = 17;
                    this.pendingMode = 0;
                }
        }

        // Both clones, petField and both dialogs update every frame, whatever the step.
        this.currentPet.updateFrame();
        this.partnerPet.updateFrame();
        this.petField.update2();
        this.dialog.update();
        this.synthDialog.update();
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
        }

    }

    /**
     * Training-result flow for mode 6. Each entry waits for the trainer's focus and offers a
     * level-up message when the pet's vitality differs from its maximum, then shows stats. Step 4
     * snapshots the pet and moves to the previous entry, or finishes at step 5. A missing pet goes
     * straight to step 4.
     */
    public void updateTransition() {
        // Back handling runs before the step switch every frame.
        this.trainer.handleBack();
        PetActor pet;
        switch (this.step) {
            case 1:
                if (this.trainer.getFocusIndex() != 0) {
                    pet = this.getPet(this.trainingIds[this.trainingCount]);
                    if (pet == null) {
                        this.step = 4;
                        return;
                    }

                    if (pet.getMaxVit() != pet.getVit()) {
                        this.step = 2;
                        this.trainer.close();
                        // Vitality is raised to the maximum, and the message shows that value.
                        short level = pet.getMaxVit();
                        pet.updateVit(level);
                        this.trainer.showMessage(new String[]{"", String.format(ISFramework.getString("island_pet_lvup_to"), level)}, ISFramework.getString("isnalnd_ok"));
                    } else {
                        this.step = 4;
                    }
                } else if (!this.trainer.isOpen()) {
                    this.step = 4;
                }
                break;
            case 2:
                if (this.trainer.isFinished() && this.trainer.getResult() == 0) {
                    this.step = 3;
                    this.trainer.close();
                    this.trainer.prepareStats(this.trainingIds[this.trainingCount]);
                }
                break;
            case 3:
                if (this.trainer.getFocusIndex() != 0) {
                    this.trainer.close();
                    this.step = 4;
                }
                break;
            case 4:
                pet = this.getPet(this.trainingIds[this.trainingCount]);
                if (pet != null) {
                    pet.snapshotStats();
                }

                // Entries are handled from the highest index down: three entries run indices 2, 1
                // and 0, and -1 ends the flow.
                --this.trainingCount;
                if (this.trainingCount >= 0) {
                    this.trainer.applyTraining(this.trainingIds[this.trainingCount], this.trainingLevels[this.trainingCount], this.trainingSkills[this.trainingCount], this.trainingItems[this.trainingCount], this.trainingExtras[this.trainingCount]);
                    this.step = 1;
                } else {
                    this.step = 5;
                }
                break;
            case 5:
                // Closing the trainer and resetting the panels returns to the idle island.
                this.step = 0;
                this.pendingMode = 0;
                IslandPanel.resetPanel();
                IslandDetailScreen.setPendingMode(0);
                PetMenuScreen.setNextState(0);
                this.trainer.close();
        }

    }

    /**
     * Reacts to chat text that names an owned, named, flagged pet not in AI state 5. Agility below
     * 300 ignores, above 600 always walks to the player, and in between nextInt(100) > 50 holds
     * for 51 through 99, a 49 in 100 chance.
     */
    public void noticeNearbyPets(String text) {
        synchronized(this.pets) {
            Iterator iterator = this.pets.entrySet().iterator();

            while(true) {
                while(true) {
                    Entry entry;
                    PetActor pet;
                    do {
                        do {
                            do {
                                if (!iterator.hasNext()) {
                                    return;
                                }

                                entry = (Entry)iterator.next();
                                pet = (PetActor)entry.getValue();
                            } while(pet.getStance() != 0);
                        } while(pet.getName().length() <= 0);
                    } while(!pet.isFlagSet());

                    if (text.indexOf(pet.getName()) != -1 && pet.getAiState() != 5) {
                        if (pet.getAgility() < 300) {
                            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("is_ignoring"), pet.getName()));
                        } else if (pet.getAgility() > 600) {
                            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("is_noticed_me"), pet.getName()));
                            // The pet heads for the player's x and z as they are at the moment of
                            // the message.
                            pet.setTargetPosition(PlayerActor.getInstance2().getPosition().x, PlayerActor.getInstance2().getPosition().z);
                        } else if (this.random.nextInt(100) > 50) {
                            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("is_noticed_me"), pet.getName()));
                            pet.setTargetPosition(PlayerActor.getInstance2().getPosition().x, PlayerActor.getInstance2().getPosition().z);
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("is_ignoring"), pet.getName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Remembers a pet's total grade and agility as the wild values buildWildPet reuses.
     */
    public void copyStatus(PetActor src) {
        this.savedMode = src.getTotalGrade();
        this.savedState = src.getAgility();
    }

    /**
     * Highlights the pet nearest the player, competing with the island manager's own selection. An
     * owned pet shows its name and training label, and a wild one shows a prefixed name. Runs only
     * in island state 0, outside connection mode 2, detail modes 9 and 12, and the house.
     */
    public void pickNearestPet() {
        if (IslandManager2.getInstance().getState() == 0 && NativeConnection.getConnectionMode() != 2) {
            int detailMode = IslandDetailScreen.getStaticMode();
            if (detailMode != 9 && detailMode != 12 && !game.island.IslandManager.getInstance().isHouseState()) {
                Vector3 playerPos = PlayerActor.getInstance2().getPosition();
                // Squared-distance threshold: 4.0 means within 2 units on flat islands. When the
                // island manager already has a selection, its distance is the bar to beat instead.
                float bestDist;
                if (GameConfig.islandType != 1) {
                    if (IslandManager2.getInstance().getSelectedId() > -1) {
                        bestDist = IslandManager2.getInstance().getSelectedDistance();
                    } else {
                        IslandManager2.getInstance().setSelectedId(-1);
                        MessageBar.getInstance().reset();
                        bestDist = 4.0F;
                    }
                } else {
                    bestDist = 4.0F;
                }

                synchronized(this.pets) {
                    int closestKey = -1;
                    Iterator iterator = this.pets.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        PetActor pet = (PetActor)entry.getValue();
                        if (pet.getStance() == 0 && (pet.getFlags() & 1) == 0) {
                            continue;
                        }

                        float dx = playerPos.x - pet.getPosition().x;
                        float dz = playerPos.z - pet.getPosition().z;
                        // Squared xz distance: offsets 1 and 1.5 give 3.25, under 4.0. On island
                        // type 1 the absolute height gap is added unsquared.
                        float dist = dx * dx + dz * dz;
                        if (GameConfig.islandType == 1) {
                            dist += Math.abs(playerPos.y - pet.getPosition().y);
                        }

                        if (bestDist > dist) {
                            // Using the island index as the key relies on each entry being stored
                            // under its own index, as the loaders and setWildPet do.
                            closestKey = pet.getIslandIndex();
                            bestDist = dist;
                        }
                    }

                    this.activePetKey = closestKey;
                    if (closestKey == -1 && IslandManager2.getInstance().getSelectedId() < 0) {
                        MessageBar.getInstance().reset();
                    } else if (this.activePetKey != -1) {
                        // A picked pet takes over from the island manager's selection.
                        IslandManager2.getInstance().setSelectedId(-1);
                        this.lastDistance = bestDist;
                        if (((PetActor)this.pets.get(this.activePetKey)).getStance() == 0) {
                            String pName = ((PetActor)this.pets.get(this.activePetKey)).getName();
                            String tName = trainingNames[((PetActor)this.pets.get(this.activePetKey)).getMood()];
                            MessageBar.getInstance().setDoubleText(this.activePetKey, pName, tName);
                        } else {
                            MessageBar.getInstance().setSingleText(this.activePetKey, ISFramework.getString("wild_pet_name") + ((PetActor)this.pets.get(this.activePetKey)).getName());
                        }

                        iterator = this.pets.entrySet().iterator();

                        // Owned pets stop their current move whenever any pet is highlighted.
                        while(iterator.hasNext()) {
                            Entry entry = (Entry)iterator.next();
                            PetActor pet = (PetActor)entry.getValue();
                            if (pet.getStance() == 0) {
                                pet.cancelMove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls a pet network result only after the island screen has loaded. Result 1 is recorded
     * only when hasFreeSlot reports room, and result 2 always; any other value leaves netState as
     * it was.
     */
    public void pollPetNetState() {
        if (IslandScreen.loadState != 0) {
            int petNetState = NativeConnection.getPetNetState();
            switch (petNetState) {
                case 0:
                    break;
                case 1:
                    if (getInstance().hasFreeSlot()) {
                        this.netState = 1;
                    }
                    break;
                case 2:
                    this.netState = 2;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns the index-th pet, counting from 0, among those with stance 1 or flag bit 1 set, or
     * null when fewer exist. The count follows ConcurrentHashMap iteration order, which is not
     * sorted by key.
     */
    public PetActor getOwnedPet(int index) {
        PetActor pet = null;
        synchronized(this.pets) {
            int id = 0;
            Iterator iterator = this.pets.entrySet().iterator();

            while(true) {
                PetActor p;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return pet;
                        }

                        Entry entry = (Entry)iterator.next();
                        p = (PetActor)entry.getValue();
                    } while(p.getStance() != 1 && (p.getFlags() & 1) == 0);

                    // id counts the matches so far; the assignment below runs only when the match
                    // just counted is number index.
                    ++id;
                } while(id - 1 != index);

                pet = p;
            }
        }
    }

    /**
     * Rebuilds the owned pets from the island list: a limit byte, a pet count, that many status
     * records, then the wild pet data. Each pet gets a random position, and on island type 1
     * outside the house the shadow map handles it at that spot.
     */
    public void loadIslandPets() {
        try {
            byte[] data = NativeConnection.getIslandPetListNative();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            this.islandPetLimit = NativeConnection.readByte(dis);
            short petCount = NativeConnection.readShort(dis);

            for(int i = 0; i < petCount; ++i) {
                PetActor newPet = new PetActor();
                newPet.initialize();
                this.readPet(dis, newPet);
                newPet.updateSavedStats();
                newPet.restoreStatsSnapshot();
                newPet.randomizePosition();
                if (GameConfig.islandType == 1 && !game.island.IslandManager.getInstance().isHouseState()) {
                    ShadowMap.getInstance().handleBurial(newPet.getPosition(), false);
                }

                this.pets.put(newPet.getIslandIndex(), newPet);
            }

            short wildLevel = NativeConnection.readShort(dis);
            short wildId = NativeConnection.readShort(dis);
            byte wildGrade = NativeConnection.readByte(dis);
            // The limit is clamped to 3..maxPetCapacity, so 10 becomes 6 by default and stays 10
            // with the extended capacity of 18.
            if (this.islandPetLimit < 3) {
                this.islandPetLimit = 3;
            }

            if (this.islandPetLimit > maxPetCapacity) {
                this.islandPetLimit = maxPetCapacity;
            }

            // The first trailing short is passed as setWildPet's pet id and the second as its
            // level; a negative id means no wild pet.
            this.setWildPet(wildLevel, wildId, wildGrade);
        } catch (IOException e) {
            CrashReporter.report(e);
        }

    }

    public int getActivePetId() {
        return this.activePetKey;
    }

    /**
     * Loads status record 0 as a pet; vitality 0 counts as no pet and returns null without
     * touching the map.
     */
    public PetActor loadPetFromStatus() {
        byte[] data = NativeConnection.GetPetStatusData(0);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        PetActor newPet = new PetActor();
        newPet.initialize();
        this.readPet(dis, newPet);
        newPet.updateSavedStats();
        newPet.restoreStatsSnapshot();
        newPet.randomizePosition();
        if (newPet.getVit() == 0) {
            return null;
        } else {
            this.pets.put(newPet.getIslandIndex(), newPet);
            return newPet;
        }
    }

    public float getLastDistance() {
        return this.lastDistance;
    }

    /**
     * Installs or refreshes the wild pet at key 0. A negative id hands over to restoreSavedState,
     * and the same id already present is left as it is, keeping its position. Otherwise a new
     * actor replaces the entry, and a chat notice is posted outside connection mode 2.
     */
    public void setWildPet(short petId, short level, byte savedState) {
        if (petId < 0) {
            this.restoreSavedState(level, savedState);
        } else {
            synchronized(this.pets) {
                if (this.pets.containsKey(0) && ((PetActor)this.pets.get(0)).getPetId() == petId) {
                    return;
                }
            }

            PetActor wildPet = this.buildWildPet(petId, level, savedState);
            if (GameConfig.islandType == 1 && !game.island.IslandManager.getInstance().isHouseState()) {
                ShadowMap.getInstance().handleBurial(wildPet.getPosition(), false);
            }

            this.pets.put(0, wildPet);
            if (NativeConnection.getConnectionMode() != 2) {
                String name = String.format(ISFramework.getString("wild_pet_visit"), wildPet.getName());
                ChatLogView.getInstance().addMessage(7, 0, name);
            }

        }
    }

    public ConcurrentHashMap getPetMap() {
        return this.pets;
    }

    public PetActor getWildPet() {
        return (PetActor)this.pets.get(0);
    }

    /**
     * Creates every collaborator and resets the state; update, render and onTouch all use the
     * dialogs and actors made here. A skill database that fails to load is reported, and setup
     * continues.
     */
    public void initialize() {
        this.pets.clear();
        this.currentPet = new PetActor();
        this.currentPet.initialize();
        this.partnerPet = new PetActor();
        this.partnerPet.initialize();
        this.petField = new MobEggPet();
        this.random = new Random();
        this.mode = 0;
        this.step = 0;
        this.pendingMode = 0;
        this.targetPetId = -1;
        this.activePetKey = -1;
        int mapX = IslandManager.getInstance().getOffsetX();
        int mapY = IslandManager.getInstance().getOffsetY();
        HeightField hf = IslandManager.getInstance().getPrimaryImage();
        float y = hf.getHeightForced(mapX, mapY, true);
        Vector3 spawnPos = new Vector3(mapX, y, mapY);
        // petField starts at the island center, on the ground.
        this.petField.load(spawnPos, 0, 0, 0);
        this.petName = new String();
        this.dialog = new DialogWidget();
        this.dialog.init();
        this.dialog.reset();
        this.selectedPetId = -1;
        this.trainer = new PetDialog();
        this.trainer.init();
        this.synthDialog = new PetUnionDialog();
        this.synthDialog.enter();
        this.netState = 0;
        this.islandTimer = 5000;
        this.islandPetLimit = 3;
        this.skillDb = new PetSkillDb();
        this.skillDb.init();
        this.resetState();
        byte[] zipedData = NativeUnzip.getZipedFile("bin.zip", "bin/petSkillDB.bin");

        try {
            this.skillDb.load(zipedData);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "petSkillDB");
        }

        // The capacity is static, so this raise applies to every later limit check.
        if (GameConfig.extendedPetLimit == 1) {
            maxPetCapacity = 18;
        }

    }

    /**
     * Empties the map and clears selection and highlight; mode, step, the dialogs and the wild
     * memory are left as they were.
     */
    public void clearAll() {
        this.selectedPetId = -1;
        this.activePetKey = -1;
        if (this.pets != null) {
            this.pets.clear();
        }

    }

    /**
     * True while the owned, flagged pets number below the limit; a limit outside 3..maxPetCapacity
     * falls back to 3. With limit 5 and four such pets, 4 < 5 gives true.
     */
    public boolean hasFreeSlot() {
        int count = 0;
        synchronized(this.pets) {
            Iterator iterator = this.pets.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                PetActor pet = (PetActor)entry.getValue();
                if (pet.getStance() == 0 && (pet.getFlags() & 1) != 0) {
                    ++count;
                }
            }
        }

        return this.islandPetLimit >= 3 && this.islandPetLimit <= maxPetCapacity ? count < this.islandPetLimit : count < 3;
    }

    /**
     * Draws by mode between a matrix push and pop. Modes 0 and 6 draw the visible island pets and
     * the highlight, the flow modes draw their own actors, and mode 8 draws only the dialog.
     */
    public void render() {
        GlTextRenderer.getGl().glPushMatrix();
        switch (this.mode) {
            case 0:
            case 6:
                synchronized(this.pets) {
                    Iterator iterator = this.pets.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        PetActor pet = (PetActor)entry.getValue();
                        if (pet.getStance() == 0 && (pet.getFlags() & 1) == 0) {
                            continue;
                        }

                        // With the draw queue enabled, pets are queued instead of drawn
                        // immediately.
                        if (GameConfig.useDrawQueue == 1) {
                            DrawQueue.getInstance().drawAt(pet, MbacAnimation.DrawMode.drawFrame_true.ordinal());
                            continue;
                        }

                        pet.drawFrame(true);
                    }
                }

                // A key of -1 means nothing is highlighted.
                int activeKey = this.activePetKey;
                if (activeKey >= 0) {
                    ((PetActor)this.pets.get(activeKey)).drawHighlight();
                }
                break;
            case 1:
                this.renderBreed();
                break;
            case 2:
                this.renderRelease();
                break;
            case 3:
                this.currentPet.drawFrame(true);
                break;
            case 4:
                this.currentPet.drawFrame(true);
                break;
            case 5:
                this.renderSynthesis();
                break;
            case 8:
                this.dialog.draw();
        }

        GlTextRenderer.getGl().glPopMatrix();
    }

    /**
     * Routes a touch by priority: the training dialog in mode 6, then any open dialog, then the
     * synthesis dialog in mode 5. Only in idle mode with nothing selected does it hit-test the
     * highlighted pet, and that needs a highlight and a connection mode other than 2.
     */
    public void onTouch(TouchPoint touch) {
        if (this.mode == 6) {
            this.updateTraining();
            return;
        }

        if (this.dialog.isShowing()) {
            this.dialog.processTouch();
            return;
        }

        if (this.mode == 5) {
            this.synthDialog.handleInput();
            return;
        }

        if (this.selectedPetId == -1 && this.mode == 0) {
            if (this.activePetKey != -1 && NativeConnection.getConnectionMode() != 2) {
                this.selectedPetId = ((PetActor)this.pets.get(this.activePetKey)).hitTestAt(touch.x, touch.y);
            }

            // A hit turns the highlighted pet into a clone in currentPet at height 0, ready for
            // whichever flow starts next.
            if (this.selectedPetId != -1) {
                this.currentPet.resetPosition();
                this.currentPet = ((PetActor)this.pets.get(this.activePetKey)).clone();
                this.currentPet.getPosition().y = 0.0F;
                this.currentPet.setMode(1);
            }
        }

    }

    /**
     * Draws the training dialog first, then the general and synthesis dialogs on top.
     */
    public void drawDialogs() {
        this.cleanup();
        this.dialog.draw();
        this.synthDialog.drawDialog();
    }

    public int setActivePetId(int key) {
        this.activePetKey = key;
        return key;
    }

    public void renderRelease() {
        this.currentPet.drawFrame(true);
    }

    /**
     * Before step 5 the new pet is not drawn, and petField.reset runs instead.
     */
    public void renderBreed() {
        if (this.step >= 5) {
            this.currentPet.drawFrame(true);
        } else if (this.step < 5) {
            this.petField.reset();
        }

    }

    public void renderOverlays() {
        GlTextRenderer.setColor(-1);
        synchronized(this.pets) {
            Iterator iterator = this.pets.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                PetActor pet = (PetActor)entry.getValue();
                if (pet.getStance() == 0 && (pet.getFlags() & 1) == 0) {
                    continue;
                }

                pet.tryInteract();
            }
        }
    }

    /**
     * Steps 1 to 6 and 15 to 16 show both clones, steps 7 and 8 reset petField, step 9 and any
     * unlisted step draw nothing, and steps 10 to 14 show only the new pet.
     */
    public void renderSynthesis() {
        switch (this.step) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                this.currentPet.drawFrame(true);
                this.partnerPet.drawFrame(true);
                break;
            case 7:
            case 8:
                this.petField.reset();
                break;
            case 9:
            default:
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                this.currentPet.drawFrame(true);
                break;
            case 15:
            case 16:
                this.currentPet.drawFrame(true);
                this.partnerPet.drawFrame(true);
        }

    }

    /**
     * Draws the training dialog; drawDialogs calls it before the other dialogs.
     */
    public void cleanup() {
        this.trainer.draw2();
    }

    public int getIslandPetLimit() {
        return this.islandPetLimit;
    }

    /**
     * Refreshes a pet from its status record. The pet comes from the pet house when selection is
     * enabled there and the player is inside, otherwise from selectedPetId; a missing pet changes
     * nothing. It reads the readPet layout but skips island index, id, name, attribute flags and
     * the final byte.
     */
    public void applyPetStatus() {
        PetActor pet = null;
        if (GameConfig.petSelectionEnabled == 1 && PetHouse.getInstance().isInHouse()) {
            pet = PetHouse.getInstance().getPet();
            if (pet == null) {
                return;
            }
        } else {
            pet = (PetActor)this.pets.get(this.selectedPetId);
        }

        if (pet != null) {
            try {
                byte[] data = NativeConnection.GetPetStatusData(pet.getIslandIndex());
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                NativeConnection.readInt(dis);
                NativeConnection.readShort(dis);
                NativeConnection.readString(dis);
                short val = NativeConnection.readShort(dis);
                short savedVal = NativeConnection.readShort(dis);
                short rank = NativeConnection.readShort(dis);
                short flag0 = NativeConnection.readShort(dis);
                short flag1 = NativeConnection.readShort(dis);
                short flag2 = NativeConnection.readShort(dis);
                short flag3 = NativeConnection.readShort(dis);
                short flag4 = NativeConnection.readShort(dis);
                short flag5 = NativeConnection.readShort(dis);
                short trainingCount = NativeConnection.readShort(dis);
                short scale = NativeConnection.readShort(dis);
                NativeConnection.readShort(dis);
                byte state = NativeConnection.readByte(dis);
                int flags = NativeConnection.readInt(dis);
                short savedTiming = NativeConnection.readShort(dis);
                short bonus0 = NativeConnection.readShort(dis);
                short bonus1 = NativeConnection.readShort(dis);
                short bonus2 = NativeConnection.readShort(dis);
                short bonus3 = NativeConnection.readShort(dis);
                short bonus4 = NativeConnection.readShort(dis);
                short bonus5 = NativeConnection.readShort(dis);
                NativeConnection.readByte(dis);
                // Wild pets take only remaining agility, mood and grade 0; owned pets take the
                // full set of stats, scale and flags.
                if (pet.getStance() != 0) {
                    pet.setRemainingAgility(savedVal);
                    // The byte after the attribute flags goes to mood here, while readPet passes
                    // it to setGrade.
                    pet.setMood(state);
                    pet.setGrade((byte)0);
                } else {
                    pet.updateVit(val);
                    pet.setBaseStat(flag0, 0);
                    pet.setBaseStat(flag1, 1);
                    pet.setBaseStat(flag2, 2);
                    pet.setBaseStat(flag4, 4);
                    pet.setBaseStat(flag3, 3);
                    pet.setBaseStat(flag5, 5);
                    pet.setBonusStat(bonus0, 0);
                    pet.setBonusStat(bonus1, 1);
                    pet.setBonusStat(bonus2, 2);
                    pet.setBonusStat(bonus4, 4);
                    pet.setBonusStat(bonus3, 3);
                    pet.setBonusStat(bonus5, 5);
                    pet.setPenalty(rank);
                    pet.setRemainingAgility(savedVal);
                    pet.setRemainingTrainPoints(savedTiming);
                    pet.setMood(state);
                    pet.setGrade((byte)0);
                    pet.setScalePercent(scale);
                    pet.setFlags(flags);
                    float f = scale / 100.0F;
                    pet.setScale(new Vector3(f, f, f));
                    // currentPet gets the same scale, so a clone on screen matches the refreshed
                    // pet.
                    this.currentPet.setScale(new Vector3(f, f, f));
                    short cur = pet.getTrainingCount();
                    // Level marks a change in training: gaining training from none sets level 1,
                    // and losing it sets level 2 and keeps the old pet name as a name tag.
                    if (cur == 0 && trainingCount != 0) {
                        pet.setLevel(1);
                    } else if (cur != 0 && trainingCount == 0) {
                        pet.setLevel(2);
                        pet.setNameTag(pet.getPetName());
                    }

                    pet.setTrainingCount(trainingCount);
                    String skillName = this.skillDb.getSkillText(trainingCount);
                    if (skillName != null) {
                        pet.setPetLabel(skillName);
                    }
                }
            } catch (IOException e) {
                CrashReporter.report(e);
            }
        }

    }

    public int getPendingMode() {
        return this.pendingMode;
    }

    public void setNetState(int state) {
        this.netState = state;
    }

    public int getNetState() {
        return this.netState;
    }

    /**
     * Counts pets with stance 1 or flag bit 1, the same filter getOwnedPet indexes by.
     */
    public int countOwnedPets() {
        int count = 0;
        synchronized(this.pets) {
            Iterator iterator = this.pets.entrySet().iterator();

            while(true) {
                PetActor pet;
                do {
                    if (!iterator.hasNext()) {
                        return count;
                    }

                    Entry entry = (Entry)iterator.next();
                    pet = (PetActor)entry.getValue();
                } while(pet.getStance() != 1 && (pet.getFlags() & 1) == 0);

                ++count;
            }
        }
    }

    /**
     * Counts stance-0 pets with flag bit 1, the same count hasFreeSlot compares with the limit.
     */
    public int countFreePets() {
        int count = 0;
        synchronized(this.pets) {
            Iterator iterator = this.pets.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                PetActor pet = (PetActor)entry.getValue();
                if (pet.getStance() == 0 && (pet.getFlags() & 1) != 0) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Null when nothing is selected or the selected key has no entry.
     */
    public PetActor getSelectedPet() {
        return (PetActor)this.pets.get(this.selectedPetId);
    }

    public String getSkillDescription(int groupId) {
        return this.skillDb.getSkillDescription(groupId);
    }
}
