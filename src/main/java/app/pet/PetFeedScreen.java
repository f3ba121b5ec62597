/*
 * Runs the pet feeding screen. The player picks one of six food categories, chooses an item and
 * confirms it, and can mix in supplements. The feed request goes out through NativeConnection, and
 * a falling coloured polygon or an in-house target sequence plays while the server answers. Mood,
 * love, stamina, stat, level and skill messages then follow, and the screen closes after island
 * points are refreshed. The host calls load once, then each frame handleInput, update, draw and
 * drawOverlay, then unload. All of them share the integer `state`, and update returns a FeedState
 * that tells the host whether to keep, say farewell to or close the screen.
 */
package app.pet;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.island.CameraControl;
import app.island.IslandManager;
import app.player.EffectModel;
import app.player.EffectTarget;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.BattleCharacter;
import geometry.Geometry;
import geometry.TouchPoint;
import geometry.Vector3;
import terrain.HeightField;

import java.util.HashMap;
import java.util.Vector;

public class PetFeedScreen {

    /**
     * Two arrow animation files, loaded in load, placed at the "anime_pos0" and "anime_pos1"
     * layout parts, advanced by frame time in update and drawn over the food panel.
     */
    private static final String[] arrowAnimePaths = new String[]{
            "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
    };

    /**
     * Image sources for the main food panel: index 0 is passed to loadSsaFileB and index 1 is
     * added with AddBmpFile.
     */
    private static final String[] basePartsPaths = new String[]{
            "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };

    /**
     * Image sources for the arrow animations; load passes index 0 as the base image and adds index
     * 2 as an extra bitmap.
     */
    private static final String[] partsPaths = new String[]{
            "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"
    };

    /**
     * Y of the last drag anchor on "scrollarea_hit". Each MOVE consumes whole rows from it, so any
     * remainder smaller than a row carries over to the next MOVE.
     */
    private int scrollAreaY;
    /**
     * Height of the "item1_name_str" part (bottom minus top). Used both as the font size and as
     * the spacing between description lines.
     */
    private int lineHeight;
    /**
     * Vertical distance between "item1_hit" and "item2_hit", so one list row of drag. Drag
     * handling divides by it, so the layout must place those two hits at different heights.
     */
    private int scrollStepSize = 0;
    /**
     * Offset given to the "iw_scroll_ber" part, computed as 140 * scrollOffset / item count; for
     * example, offset 3 of 10 items gives 42.
     */
    int scrollBarPos = 84;
    /**
     * Set whenever scrollBarPos changes. update then pushes the new position to the layout once
     * and clears the flag.
     */
    boolean scrollChanged;

    /**
     * Pixels the polygon moves per frame in states 9 and 21: five screen units of height, computed
     * once when the class is initialised.
     */
    private static final int scrollStep =
            (int)(GlTextRenderer.getScreenInfo().getUnitHeight() * 5.0F);
    /**
     * Current Y of the polygon in state 9. It starts at half the screen height and climbs by
     * scrollStep until it reaches scrollMax.
     */
    private int scrollAnimPos;
    /**
     * Frames of descent in state 21. startFeedAnimation places the polygon this many steps away
     * from the target and then counts frameCounter down from this value.
     */
    private final int animFrames = 19;
    /**
     * End point of the state 9 animation, three quarters of the screen height; for example, on an
     * 800-pixel screen the polygon moves from 400 to 600.
     */
    private int scrollMax;
    private final float baseScale = 1.0F;

    /**
     * Message and confirm dialog. A finished dialog with result 0 is treated as OK or yes, and
     * result 1 as no.
     */
    private PetDialog dialog;
    /**
     * Current step of the feeding flow. 0 is idle or done, 1 the availability message, 2 the food
     * list, 3 the use confirmation, 4 the supplement question, 5 the supplement screen, 7 an
     * item-rejected message, 9 and 10 the animation and result wait, 11 to 19 the result messages
     * and point refresh, 20 to 23 the in-house target and camera sequence, and 25 the hunger hint.
     */
    private int state;
    /**
     * Supplement selection screen. It is active while state is 5, and its selections travel with
     * the feed request.
     */
    private PetSupplementScreen petInfo;
    /**
     * True only when load found the pet ready to eat. It is cleared whenever a result, failure or
     * timeout arrives.
     */
    private boolean canFeed;
    /**
     * World position the in-house effect, the pet move and the polygon aim at. It starts one unit
     * above the house entrance and is replaced by setTargetPosition.
     */
    private Vector3 targetPos;
    /**
     * Created only in load, and only in island mode inside the pet house. Every path that touches
     * it is guarded by the same check.
     */
    private EffectTarget effect = null;
    /**
     * Coloured rectangle, tinted with the chosen category's colour, that animates the food being
     * handed over.
     */
    private ColorPolygon animator;
    /**
     * Frames left in the state 21 descent.
     */
    private int frameCounter;

    /**
     * While true, the shop detail dialog for the selected item is drawn, and input only checks
     * that dialog's close hit.
     */
    private boolean detailMode;
    /**
     * Set by the host. When true, state 9 jumps straight to waiting for the result and the polygon
     * is not drawn.
     */
    private boolean skipAnimation;

    /**
     * Value returned by every update call; load resets it to STATE_NONE.
     */
    private FeedState nextState = FeedState.STATE_NONE;

    /**
     * One bit per category, four bits apart, indexed by foodType; for example, foodType 2 gives
     * 256. It filters the inventory and is sent with the request.
     */
    private static final int[] foodTypeMasks = new int[]{1, 1 << 4, 1 << 8, 1 << 12, 1 << 16, 1 << 20};
    /**
     * Localised category labels in the same order as foodTypeMasks, read once when the class is
     * initialised.
     */
    private static final String[] foodTypeNames = new String[]{
            ISFramework.getString("food_type_meat"),
            ISFramework.getString("food_type_fish"),
            ISFramework.getString("food_type_veget"),
            ISFramework.getString("food_type_drink"),
            ISFramework.getString("food_type_mineral"),
            ISFramework.getString("food_type_wonder")
    };

    /**
     * Packed colour ints for the six categories, gathered into feedColors in category order.
     */
    private static int colorMeat    = -2354116;
    private static int colorFish    = -16777011;
    private static int colorVeget   = -16751616;
    private static int colorDrink   = -7876870;
    private static int colorMineral = -5658199;
    private static int colorWonder  = -6737204;

    /**
     * Bits tested on the pet's mood in state 10. Flag A selects one set of three messages, and
     * inside each set flag B is tested before flag C.
     */
    private static int moodFlagA = 0x01;
    private static int moodFlagB = 0x10;
    private static int moodFlagC = 0x20;

    /**
     * Indexed by foodType, so this array, foodTypeMasks and foodTypeNames must keep the same order
     * and length.
     */
    private static int[] feedColors = new int[]{
            colorMeat, colorFish, colorVeget, colorDrink, colorMineral, colorWonder
    };

    /**
     * Current category index, 0 to 5. It wraps around in both directions when the arrows are
     * tapped.
     */
    private int foodType;
    /**
     * ShopItem entries usable with the current category mask. update reloads it every frame, so
     * counts reflect the inventory after feeding.
     */
    private Vector items;
    /**
     * Pet being fed, taken from the pet house when inside it and from PetManager otherwise. If it
     * is null, load leaves the screen in state 0.
     */
    private PetActor island = null;
    /**
     * Position of the "page_center" part, where the category name is centred.
     */
    private int[] pageCenter;
    /**
     * Twelve x,y pairs. Even indices 0 to 8 are the name slots of rows 1 to 5, odd indices 1 to 9
     * are their quantity slots, 10 is the description and 11 is the Use label.
     */
    private int[][] itemPositions;
    /**
     * Absolute index into items, not a row number; -1 when nothing is selected. It is reset
     * whenever the category changes.
     */
    private int selectedIndex;
    /**
     * Chooses what the description area shows: 0 shows item comments, any other value shows info
     * lines.
     */
    private int viewMode;
    /**
     * Milliseconds left for the server's feed result in state 10; it is set to 5000 before that
     * state starts.
     */
    private int timer;

    /**
     * Signal from update to the host: keep the screen, play the farewell when idle while
     * PetManager reports a non-zero net state, or close after the flow ends outside the pet house.
     */
    public enum FeedState {
        STATE_NONE,
        STATE_FARWELL,
        STATE_CLOSE
    }

    /**
     * @return true if a skill change message was shown
     */
    private boolean handleSkillResult() {
        // Rank 1 announces a learned skill and resets the pet's level to 0. Both branches move to
        // state 17, which waits for OK before going on to state 18.
        if (island.getRank() == 1) {
            String petName = island.getPetName();
            dialog.showMessage(new String[]{
                            "", String.format(ISFramework.getString("learned_new_skill"), petName)},
                    ISFramework.getString("isnalnd_ok"));
            state = 17;
            island.setLevel(0);
            return true;
        }
        // Rank 2 announces a forgotten skill. When neither rank matches, the method returns false
        // so the caller moves to state 18 itself.
        if (island.getRank() == 2) {
            String tag = island.getNameTag();
            dialog.showMessage(new String[]{
                            "", String.format(ISFramework.getString("forgot_new_skill"), tag)},
                    ISFramework.getString("isnalnd_ok"));
            state = 17;
            return true;
        }
        return false;
    }

    /**
     * Draws the panel, the arrows and the category name, then up to five list rows and the
     * selected item's description, then the Use label and, in detail mode, the shop dialog.
     */
    private void drawFoodList() {
        NativeUImanager.drawSsaOne("/ui/island/island_pet_food.dat");
        NativeUImanager.drawSsaOne(arrowAnimePaths[0]);
        NativeUImanager.drawSsaOne(arrowAnimePaths[1]);

        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setFontSize(lineHeight);
        GlTextRenderer.drawTextCentered(
                foodTypeNames[foodType], pageCenter[0], pageCenter[1]);

        // With an empty list, the "do not have" and "not select" hints appear only when
        // showEmptyHint is 1.
        if (items.size() == 0) {
            if (GameConfig.showEmptyHint == 1) {
                GlTextRenderer.setTextColor(-6515564);
                int[] descPos = NativeUImanager.getPartsPosition(
                        "/ui/island/island_pet_food.dat", "iw_desc_str");
                GlTextRenderer.drawText(
                        String.format(ISFramework.getString("do_not_have"),
                                foodTypeNames[foodType]),
                        itemPositions[0][0], itemPositions[0][1]);
                GlTextRenderer.drawText(
                        ISFramework.getString("not_select_feed"),
                        descPos[0], descPos[1]);
            }
        } else for (int i = 0; i + scrollOffset < items.size() && i < 5; i++) {
            ShopItem item = (ShopItem) items.get(i + scrollOffset);
            if (item.isUpdated()) {
                GlTextRenderer.setTextColor(-3644316);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }

            // The description is drawn only while the selected item lies in the visible rows.
            if (selectedIndex == i + scrollOffset) {
                int[] descPos = NativeUImanager.getPartsPosition(
                        "/ui/island/island_pet_food.dat", "iw_desc_str");
                String[] desc;
                if (viewMode == 0) {
                    desc = ((ShopItem) items.get(i + scrollOffset)).getComments();
                } else {
                    desc = ((ShopItem) items.get(i + scrollOffset)).getInfoLines();
                }
                if (GameConfig.truncateLongText == 1) {
                    desc[desc.length - 1] = ISFramework.getString("three_dot");
                }
                GlTextRenderer.setTextColor(-1);
                int count = desc.length;
                // Entries are laid out two per line: even entries start at the left edge of the
                // description part, odd entries end at its right edge (descPos[2]), and entry j
                // sits on line j/2. The break stops after the sixth entry, so at most three lines
                // are drawn.
                for (int j = 0; j < count; j++) {
                    int x = j % 2 == 0 ? descPos[0] :
                            (int)(descPos[2] - GlTextRenderer.measureTextWidth(desc[j]));
                    int y = descPos[1] + (j / 2) * lineHeight;
                    GlTextRenderer.drawText(desc[j], x, y);
                    if (j >= 5) break;
                }
                // The description switched the colour to white, so the colour for this row's name
                // label is set again here.
                if (item.isUpdated()) {
                    GlTextRenderer.setTextColor(-39786);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }
            }

            // Row i uses itemPositions[2i] for the name and [2i+1] for the count, which is padded
            // to five characters.
            item.drawNameLabel(itemPositions[i * 2][0], itemPositions[i * 2][1]);
            String stockStr = String.format("%1$5d", ((ShopItem) items.get(i + scrollOffset)).getDisplayedSlots());
            GlTextRenderer.drawText(stockStr, itemPositions[i * 2 + 1][0], itemPositions[i * 2 + 1][1]);
        }

        // The Use label is greyed out while nothing is selected.
        if (selectedIndex != -1) {
            GlTextRenderer.setTextColor(-1);
        } else {
            GlTextRenderer.setTextColor(-8947849);
        }
        GlTextRenderer.drawText(
                ISFramework.getString("use"), itemPositions[11][0], itemPositions[11][1]);

        // Detail mode turns itself off when the selection has been cleared.
        if (detailMode != false) {
            if (selectedIndex != -1) {
                ShopItem selectedItem = (ShopItem) items.get(selectedIndex);
                ShopDialog.getInstance().drawShopDialog(selectedItem);
            } else {
                detailMode = false;
            }
        }
    }

    /**
     * The push and pop keep the effect's transforms from leaking into later drawing. The effect is
     * repositioned at targetPos every frame, so setTargetPosition moves it on screen.
     */
    private void drawEffect() {
        GlTextRenderer.getGl().glPushMatrix();
        effect.setPosition(targetPos);
        effect.update();
        effect.draw();
        GlTextRenderer.getGl().glPopMatrix();
    }


    /**
     * Sends the category mask, the pet's island index and the selected item's variant.
     * selectedIndex must therefore be valid, and the supplement map is sent only when it holds
     * entries, otherwise null.
     */
    private void sendFeedRequest() {
        int petIdx = island.getIslandIndex();
        int variant = ((ShopItem) items.get(selectedIndex)).getVariant();

        HashMap supplements = petInfo.getSelections();
        if (supplements != null && supplements.size() > 0) {
            NativeConnection.sendFoodRequest(
                    foodTypeMasks[foodType], petIdx, variant, supplements);
        } else {
            NativeConnection.sendFoodRequest(
                    foodTypeMasks[foodType], petIdx, variant, null);
        }
    }


    /**
     * Countdown for the island point reply, reset to 30000 whenever a wait ends.
     */
    private int islandPointTimer = 0;

    /**
     * Polls the native point state. 0 means the reply arrived, and its two values are stored as
     * island point and skill flag. 1 means pending, so the countdown drops by FrameTimer.getFps()
     * each call, and on expiry the native state is reset and 2 is reported. Any other value resets
     * the native state. State 19 leaves as soon as the result is not 1.
     */
    private int updateIslandPoint() {
        int petPointState = NativeConnection.getislandPointState();
        if (islandPointTimer <= 0) {
            islandPointTimer = 30000;
        }
        if (petPointState == 0) {
            int[] petPoints = NativeConnection.getIslandPoint();
            PlayerActor.getInstance2().setIslandPoint(petPoints[0]);
            PlayerActor.getInstance2().setSkillFlag(petPoints[1]);
            islandPointTimer = 30000;
        } else if (petPointState == 1) {
            islandPointTimer -= FrameTimer.getFps();
            if (islandPointTimer <= 0) {
                islandPointTimer = 30000;
                NativeConnection.resetislandPointState();
                petPointState = 2;
            }
        } else {
            islandPointTimer = 30000;
            NativeConnection.resetislandPointState();
        }
        return petPointState;
    }


    public void updateFeedState() {
        // The back handling runs before the switch, so the dialog can react to back in every
        // state.
        dialog.handleBack();
        switch (state) {

            // Feed availability message
            case 1: {
                // After OK, a pet that can eat goes to the food list, via the hunger hint (state
                // 25) when hungryCheckEnabled is 1 and the pet is selected. A pet that cannot eat
                // ends the flow: inside the pet house the house walk and screen are refreshed,
                // otherwise the host is told to close.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    if (canFeed) {
                        dialog.open();
                        if (GameConfig.hungryCheckEnabled == 1 && island.isSelected()) {
                            dialog.showMessage(new String[]{
                                            "", ISFramework.getString("island_pet_to_hearty_appetite")},
                                    ISFramework.getString("isnalnd_ok"));
                            state = 25;
                        } else {
                            state = 2;
                        }
                    }
                    else {
                        dialog.open();
                        if (GameConfig.useIslandMode == 1 &&
                            PetHouse.getInstance().isInHouse()) {
                            PetHouse.getInstance().resetWalk();
                            PetHouseScreen.requestRefresh();
                        }
                        else {
                            nextState = FeedState.STATE_CLOSE;
                        }
                        state = 0;
                    }
                }
                break;
            }
            // Confirm sending the selected food
            case 3: {
                // On yes, the polygon is tinted with the category colour. The supplement question
                // is asked only for stance 0 when event items exist.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    animator.setColors(
                            feedColors[foodType], feedColors[foodType],
                            feedColors[foodType], feedColors[foodType]);
                    if (island.getStance() == 0
                            && ItemInventory.getInstance().getEventItems().size() != 0) {
                        state = 4;
                        dialog.open();
                        dialog.show(new String[]{
                                        "", ISFramework.getString("feed_mix_supp")},
                                ISFramework.getString("yes"),
                                ISFramework.getString("no"));
                    } else {
                        dialog.open();
                        // Inside the pet house the request is not sent yet: state 20 lets the host
                        // pick a target, and startFeedAnimation sends the request. Elsewhere the
                        // request is sent now and the polygon animation starts.
                        if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
                            state = 20;
                            targetPos = (new Vector3(0.0F, 1.0F, 0.0F))
                                    .plus(PetHouse.getInstance().getEntrance());
                            effect.setPosition(targetPos);
                            effect.update();
                        } else {
                            state = 9;
                            sendFeedRequest();
                        }
                    }
                } else if (dialog.isFinished() && dialog.getResult() == 1) {
                    state = 2;
                    dialog.open();
                }
                break;
            }
            // Ask whether to mix in a supplement
            case 4: {
                // Yes opens the supplement screen for this mask and variant; update polls its
                // result while state is 5. No follows the same send path as state 3.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    state = 5;
                    dialog.open();
                    petInfo.open(foodTypeMasks[foodType], ((ShopItem) items.get(selectedIndex)).getVariant());
                } else if (dialog.isFinished() && dialog.getResult() == 1) {
                    dialog.open();

                    if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
                        state = 20;
                        targetPos = (new Vector3(0.0F, 1.0F, 0.0F))
                                .plus(PetHouse.getInstance().getEntrance());
                        effect.setPosition(targetPos);
                        effect.update();
                    } else {
                        state = 9;
                        sendFeedRequest();
                    }
                }
                break;
            }
            // Item cannot be used message
            case 7: {
                // Dismissing the rejection message returns to the food list.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    state = 2;
                }
                break;
            }
            case 9: {
                // With the animation skipped, the flow goes straight to the 5000 ms result wait.
                if (skipAnimation) {
                    timer = 5000;
                    state = 10;
                    break;
                }
                // When the polygon reaches scrollMax, it is parked off-screen and a particle
                // effect is spawned on the terrain at the island manager's offset, with the height
                // sampled there. Until then it climbs scrollStep per frame; for example, with a
                // step of 40 on an 800-pixel screen it takes 5 frames from 400 to 600.
                if (scrollAnimPos >= scrollMax) {
                    timer = 5000;
                    state = 10;
                    animator.setPosition(-20, -20);
                    Vector3 particleScale = new Vector3(0.4F, 0.4F, 0.4F);
                    int screenX = IslandManager.getInstance().getOffsetX();
                    int screenY = IslandManager.getInstance().getOffsetY();
                    HeightField terrain = IslandManager.getInstance().getPrimaryImage();
                    float worldY = terrain.getHeightForced((float)screenX, (float)screenY, true);
                    Vector3 effectPos = new Vector3((float)screenX, worldY, (float)screenY);
                    EffectManager.getInstance().addSimpleEffect(5001, effectPos, particleScale);
                } else {
                    scrollAnimPos += scrollStep;
                    animator.setPosition(animator.getX(), scrollAnimPos);
                }
                break;
            }
            // Wait for the feed result
            case 10: {
                // Native island state 0 means success: the pet status is applied, feeding is
                // locked and a mood message is chosen. For example, a mood of 0x21 has flags A and
                // C set and picks the "happly_eat" text.
                if (NativeConnection.getislandState() == 0) {
                    PetManager.getInstance().applyPetStatus();
                    canFeed = false;
                    island.setTotalGrade(0);
                    byte mood = island.getMood();
                    String[] moodText = {"", ""};
                    if ((mood & moodFlagA) != 0) {
                        if ((mood & moodFlagB) != 0) {
                            moodText[1] = ISFramework.getString("dead_tired");
                        } else if ((mood & moodFlagC) != 0) {
                            moodText[1] = ISFramework.getString("happly_eat");
                        } else {
                            moodText[1] = ISFramework.getString("very_complacent");
                        }
                    } else if ((mood & moodFlagB) != 0) {
                        moodText[1] = ISFramework.getString("angry");
                    } else if ((mood & moodFlagC) != 0) {
                        moodText[1] = ISFramework.getString("like_normal");
                    } else {
                        moodText[1] = ISFramework.getString("complacent");
                    }
                    dialog.showMessage(moodText, ISFramework.getString("isnalnd_ok"));
                    state = 11;
                }
                // State 2 means failure: the miss message is shown and the flow returns to state
                // 1. Because canFeed is now false, that state closes the screen after OK.
                if (NativeConnection.getislandState() == 2) {
                    canFeed = false;
                    state = 1;
                    dialog.showMessage(new String[]{
                                    "", ISFramework.getString("pet_feed_miss")},
                            ISFramework.getString("isnalnd_ok"));
                    NativeConnection.resetislandState();
                }
                // While the state is pending (1), the 5000 ms budget drains by frame delta; once
                // it is exhausted, a timeout message is shown and the flow returns to state 1.
                if (NativeConnection.getislandState() == 1) {
                    timer -= FrameTimer.getFrameDelta();
                    if (timer < 0) {
                        canFeed = false;
                        state = 1;
                        dialog.showMessage(new String[]{
                                        "", ISFramework.getString("island_miss_com")},
                                ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                    }
                }
                break;
            }
            // Show the love change
            case 11: {
                // A love message is shown only when the pet reports a change: a positive delta
                // gives the "up" text, a negative one the "down" text with the magnitude, and zero
                // leaves the line blank.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    if (island.hasAgilityChange()) {
                        dialog.open();
                        short agilityDelta = island.getRemainingAgility();
                        String[] agilityMsg = {"", ""};
                        if (agilityDelta > 0) {
                            agilityMsg[1] = String.format(ISFramework.getString("island_pet_uplove"), agilityDelta);
                        } else if (agilityDelta < 0) {
                            agilityMsg[1] = String.format(ISFramework.getString("island_pet_downlove"), -agilityDelta);
                        }
                        dialog.showMessage(agilityMsg, ISFramework.getString("isnalnd_ok"));
                        state = 12;
                    } else {
                        state = 12;
                    }
                }
                break;
            }
            // Show the stamina change
            case 12: {
                // After OK, the stamina message follows the same sign rules.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    if (island.hasLukChange()) {
                        dialog.open();
                        short lukDelta = island.getRemainingTrainPoints();
                        String[] lukMsg = {"", ""};
                        if (lukDelta > 0) {
                            lukMsg[1] = String.format(ISFramework.getString("island_pet_upstamina"), lukDelta);
                        } else if (lukDelta < 0) {
                            lukMsg[1] = String.format(ISFramework.getString("island_pet_downstamina"), -lukDelta);
                        }
                        dialog.showMessage(lukMsg, ISFramework.getString("isnalnd_ok"));
                        state = 13;
                    } else {
                        state = 13;
                    }
                    break;
                }
                // When no confirmed dialog is pending and no love message was shown, the flow
                // moves to state 13 and falls through, so a skipped message costs no frame.
                if (island.hasAgilityChange()) {
                    break;
                }
                state = 13;
                // falls through so the next step runs in the same update
            }
            // Show the stat changes
            case 13: {
                // After OK, stat changes are prepared as dialog lines and shown before the level
                // step.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    if (island.hasStatChanges()) {
                        dialog.open();
                        dialog.buildLines();
                        state = 14;
                    } else {
                        state = 14;
                    }
                    break;
                }
                // With no stamina message to wait for, the flow falls through to the level step in
                // the same update.
                if (island.hasLukChange()) {
                    break;
                }
                state = 14;
                // falls through so the next step runs in the same update
            }
            // Show the level change
            case 14: {
                // A non-zero focus index is taken as the stat display being done. A level change
                // then shows the new maximum vitality, up or down by the delta's sign; otherwise
                // the skill result or state 18 follows.
                if (dialog.getFocusIndex() != 0) {
                    if (island.hasStrengthChange()) {
                        dialog.open();
                        short vitalityDelta = island.getRemainingPotential();
                        short newVitality = island.getMaxVit();
                        String[] vitalityMsg = {"", ""};
                        if (vitalityDelta > 0) {
                            vitalityMsg[1] = String.format(ISFramework.getString("island_pet_lvup_to"), newVitality);
                        } else if (vitalityDelta < 0) {
                            vitalityMsg[1] = String.format(ISFramework.getString("island_pet_lvdown_to"), newVitality);
                        }
                        dialog.showMessage(vitalityMsg, ISFramework.getString("isnalnd_ok"));
                        state = 15;
                    } else {
                        if (!handleSkillResult()) {
                            state = 18;
                        }
                    }
                } else if (!island.hasStatChanges() && !handleSkillResult()) {
                    state = 18;
                }
                break;
            }
            case 15: {
                // After the level message, prepareStats(0) sets up the next stat page.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    dialog.open();
                    dialog.prepareStats(0);
                    state = 16;
                }
                break;
            }
            case 16: {
                // Waits for the stat page to report a non-zero focus, then checks the skill
                // result.
                if (dialog.getFocusIndex() != 0) {
                    if (!handleSkillResult()) {
                        state = 18;
                    }
                }
                break;
            }
            case 17: {
                // Waits for OK on the skill message.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    state = 18;
                }
                break;
            }
            case 18: {
                dialog.open();
                // Takes a snapshot of the stats. A pet with a non-zero stance copies its status
                // back to PetManager before island points are requested.
                island.snapshotStats();
                if (island.getStance() != 0) {
                    PetManager.getInstance().copyStatus(island);
                }
                NativeConnection.sendIslandPointRequest();
                state = 19;
                break;
            }
            // Wait for the island point update
            case 19: {
                // When the point wait finishes, the screen closes the same way a pet that cannot
                // eat does in state 1.
                int pointResult = updateIslandPoint();
                if (pointResult != 1) {
                    if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
                        PetHouse.getInstance().resetWalk();
                        PetHouseScreen.requestRefresh();
                    } else {
                        nextState = FeedState.STATE_CLOSE;
                    }
                    state = 0;
                }
                break;
            }
            case 21: {
                // The polygon moves scrollStep per frame until frameCounter runs out.
                frameCounter--;
                if (frameCounter <= 0) {
                    state = 22;
                } else {
                    animator.setPosition(animator.getX(), animator.getY() + scrollStep);
                }
                break;
            }
            case 22: {
                // The move request is retried every frame until the pet house accepts it. Then the
                // pet stops and the camera glides toward the pet over 10.
                if (PetHouse.getInstance().requestMoveTo(targetPos.clone())) {
                    state = 23;
                    island.setAction(BattleCharacter.Action.STOP.ordinal());
                    CameraControl.getMode().startSmoothMove(PetHouse.getInstance().getPetWorldPos(), 10);
                }
                break;
            }
            case 23: {
                // View mode 11 is set and the zoom is adjusted by -1 each frame. When getZoom
                // reports exactly 10, the polygon is hidden, particles are spawned at the pet and
                // the result wait begins.
                CameraControl.Camera camera = CameraControl.getMode();
                camera.setViewMode(11, -1);
                camera.adjustZoom(-1.0F);

                if (camera.getZoom() == 10.0F) {
                    animator.setPosition(-20, -20);
                    Vector3 particleScale = new Vector3(0.4F, 0.4F, 0.4F);
                    Vector3 petPos = PetHouse.getInstance().getPet().getPosition();
                    EffectManager.getInstance().addSimpleEffect(5001, petPos, particleScale);
                    timer = 5000;
                    state = 10;
                }
                break;
            }

            case 25: {
                // Dismissing the hunger hint opens the food list.
                if (dialog.isFinished() && dialog.getResult() == 0) {
                    dialog.open();
                    state = 2;
                }
                break;
            }
            default:
                break;
        }
    }


    public void unload() {
        // Releases the supplement screen and the panel layout that load created.
        petInfo.unload();
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_food.dat");
    }


    public void draw() {
        switch (state) {
            // The supplement screen replaces everything else while state is 5.
            case 5: {
                petInfo.draw();
                break;
            }
            // Dialog only
            case 0:
            case 1:
            case 23:
            case 25: {
                dialog.draw2();
                break;
            }
            // Food list panel
            case 2:
            case 3:
            case 4:
            case 6:
            case 7: {
                drawFoodList();
                dialog.draw2();
                break;
            }
            // State 20 draws nothing here; drawOverlay draws it, so the host must call both
            // methods.
            case 20: {
                break;
            }
            // Animation and result states draw the dialog and, unless skipped, the polygon.
            default: {
                dialog.draw2();
                if (!skipAnimation) {
                    animator.draw();
                }
                break;
            }
        }
    }

    public void drawOverlay() {
        // The target effect and the dialog appear only while the player is picking a spot in the
        // pet house.
        if (state == 20) {
            drawEffect();
            dialog.draw2();
        }
    }


    public void load() {
        // The panel must be loaded before any getPartsPosition call below reads positions from it.
        timer = 5000;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir,
                "/ui/island/island_pet_food.dat", basePartsPaths[0], 1.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                "/ui/island/island_pet_food.dat", basePartsPaths[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_food.dat", 1);
        items = ItemInventory.getInstance().getUsableItems(1);

        // Each raw position holds four ints. Elsewhere the code reads index 0 and 1 as the left
        // and top edges, 2 as the right edge and 3 as the bottom, and only x and y are kept here.
        itemPositions = new int[12][2];
        int[][] rawPositions = new int[12][4];
        rawPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_name_str");
        rawPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_qty_str");
        rawPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_name_str");
        rawPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_qty_str");
        rawPositions[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_name_str");
        rawPositions[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_qty_str");
        rawPositions[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_name_str");
        rawPositions[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_qty_str");
        rawPositions[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_name_str");
        rawPositions[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_qty_str");
        rawPositions[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
        rawPositions[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_use_str");
        lineHeight = rawPositions[0][3] - rawPositions[0][1];
        for (int n = 0; n < itemPositions.length; n++) {
            itemPositions[n][0] = rawPositions[n][0];
            itemPositions[n][1] = rawPositions[n][1];
        }

        pageCenter = new int[4];
        pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "page_center");
        foodType = 0;
        selectedIndex = -1;
        // One drag row is the gap between the first two item hit areas.
        int[] topSlot = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_hit");
        int[] secondSlot = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_hit");
        scrollStepSize = Math.abs(secondSlot[1] - topSlot[1]);
        listCount = 0;
        scrollBarPos = 84;
        scrollOffset = 0;
        // The three scroll bar parts are scaled to zero height, which hides them until update
        // finds more than five items.
        NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
        NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
        NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
        // The dialog is created here, so every other method depends on load having run first.
        dialog = new PetDialog();
        dialog.load();
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir,
                arrowAnimePaths[0], partsPaths[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                arrowAnimePaths[0], partsPaths[2]);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir,
                arrowAnimePaths[1], partsPaths[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                arrowAnimePaths[1], partsPaths[2]);
        // The arrow positions are converted from layout units to screen pixels using the screen
        // scale factors.
        rawPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "anime_pos0");
        NativeUImanager.setPosition(arrowAnimePaths[0],
                (int)(rawPositions[0][0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(rawPositions[0][1] * GlTextRenderer.getScreenInfo().getScaleY()));
        rawPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "anime_pos1");
        NativeUImanager.setPosition(arrowAnimePaths[1],
                (int)(rawPositions[0][0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(rawPositions[0][1] * GlTextRenderer.getScreenInfo().getScaleY()));
        petInfo = new PetSupplementScreen();
        int centerX = GlTextRenderer.getScreenWidth() / 2;
        int centerY = GlTextRenderer.getScreenHeight() / 2;
        float unitW = GlTextRenderer.getScreenInfo().getUnitWidth();
        float unitH = GlTextRenderer.getScreenInfo().getUnitHeight();
        // A 12 by 8 unit polygon, centred on screen, at depth 45.
        animator = new ColorPolygon(centerX, centerY,
                (int)(unitW * 12.0F), (int)(unitH * 8.0F));
        animator.setDepth(45);
        scrollAnimPos = GlTextRenderer.getScreenHeight() / 2;
        scrollMax = GlTextRenderer.getScreenHeight() -
                GlTextRenderer.getScreenHeight() / 4;
        targetPos = new Vector3(0.0F, 0.0F, 0.0F);
        // Inside the pet house, the pet comes from the house, and the target effect is loaded,
        // started at the entrance and turned toward the camera eye.
        if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
            island = PetHouse.getInstance().getPet();
            effect = new EffectModel();
            effect.markDirty();
            effect.loadEffect("effect.zip", "eff_target.d4d");
            effect.setStartPosition(PetHouse.getInstance().getEntrance());
            effect.setLookAt(CameraControl.getMode().getEye());
        } else {
            island = PetManager.getInstance().getSelectedPet();
        }
        // Without a pet, the screen stays in state 0 and returns before the flags below are set.
        if (island == null) {
            if (GameConfig.useIslandMode == 1 &&
                    PetHouse.getInstance().isInHouse()) {
                PetHouseScreen.requestRefresh();
            }
            state = 0;
            return;
        }
        // A pet ready to eat gets the "can feed" message. Otherwise the hours until the next feed
        // are shown only for 1 to 23, for example "5" gives the variable text, while 0 or 24 fall
        // back to the one-day text.
        if (island.needsUpdate()) {
            dialog.showMessage(new String[]{
                            "", ISFramework.getString("can_feed")},
                    ISFramework.getString("isnalnd_ok"));
            canFeed = true;
        } else {
            int hungryTime;
            String[] desc;
            if (GameConfig.showHungryTime == 1) {
                hungryTime = NativeConnection.getPetHungryTime();
                if (hungryTime > 23 || hungryTime <= 0) {
                    desc = new String[]{
                            ISFramework.getString("can_not_feed"),
                            ISFramework.getString("feed_oneday_atone")
                    };
                } else {
                    desc = new String[]{
                            ISFramework.getString("can_not_feed"),
                            String.format(ISFramework.getString("feed_variable_atone"), hungryTime)
                    };
                }
            } else {
                desc = new String[]{
                        ISFramework.getString("can_not_feed"),
                        ISFramework.getString("feed_oneday_atone")
                };
            }
            dialog.showMessage(desc, ISFramework.getString("isnalnd_ok"));
            canFeed = false;
        }
        // Every pet path starts by waiting for OK on the availability message.
        state = 1;
        detailMode = false;
        nextState = FeedState.STATE_NONE;
        skipAnimation = false;
    }

    /**
     * Index of the first visible item. Drags keep it between 0 and item count minus 5.
     */
    int scrollOffset;
    /**
     * Item count last seen by update. A mismatch makes update rebuild the scroll bar, and setting
     * this to 0 forces that rebuild.
     */
    int listCount;

    public void handleInput() {
        // Input goes to exactly one receiver: the supplement screen, then a blocking dialog, then
        // nothing above state 4, then the detail dialog's close hit, and only then the panel.
        if (state == 5) {
            petInfo.handleInput();
            return;
        }
        if (dialog.isBlocking()) {
            dialog.handleInput();
            return;
        }
        if (state > 4) return;
        if (detailMode) {
            if (ShopDialog.getInstance().checkCloseHit()) {
                detailMode = false;
            }
            return;
        }

        // touchEvents holds part-name and event-type pairs, so the loop steps by two; touchCoords
        // at h+1 is read as the touch's Y.
        int hitCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_food.dat");
        boolean foodChanged = false;
        for (int h = 0; h < hitCount; h += 2) {
            String partName = NativeUImanager.touchEvents[h];
            String eventType = NativeUImanager.touchEvents[h + 1];

            if (eventType.equals("DOWN")) {
                if (partName.equals("anime_hit1")) {
                    ISFramework.moveToPart(h);
                    // The arrows wrap around: "next" from 5 goes to 0, and "previous" from 0 goes
                    // to 5.
                    if (foodType < foodTypeMasks.length - 1) {
                        foodType++;
                    } else {
                        foodType = 0;
                    }
                    foodChanged = true;
                } else if (partName.equals("anime_hit0")) {
                    ISFramework.moveToPart(h);
                    if (foodType > 0) {
                        foodType--;
                    } else {
                        foodType = foodTypeMasks.length - 1;
                    }
                    foodChanged = true;
                }
                // A category change clears the selection and scroll, and hides the scroll bar;
                // listCount 0 makes the next update recompute the bar.
                if (foodChanged) {
                    selectedIndex = -1;
                    scrollOffset = 0;
                    NativeUImanager.changePosition(
                            "/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
                    NativeUImanager.changeScale(
                            "/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
                    NativeUImanager.changeScale(
                            "/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
                    NativeUImanager.changeScale(
                            "/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
                    listCount = 0;
                    scrollBarPos = 0;
                }

                // Hit areas 1 to 5 map to absolute indices; for example, tapping "item3_hit" with
                // offset 2 selects index 4. Taps on empty rows are ignored.
                for (int i = 1; i < 6; i++) {
                    if (partName.equals("item" + i + "_hit") &&
                            i - 1 + scrollOffset < items.size()) {
                        ISFramework.moveToPart(h);
                        selectedIndex = i - 1 + scrollOffset;
                    }
                }
                if (partName.equals("scrollarea_hit")) {
                    scrollAreaY = NativeUImanager.touchCoords[h + 1];
                }
                if (selectedIndex != -1) {
                    if (partName.equals("iw_use_hit")) {
                        // A bound item cancels the selection, and the method returns without
                        // handling the rest of the events.
                        if (((ShopItem) items.get(selectedIndex)).isBound()) {
                            selectedIndex = -1;
                            return;
                        }
                        ISFramework.moveToPart(h);
                        // Items 9308 and 9307 are refused for a pet with a non-zero stance. Item
                        // 9308 also needs a slot above 20, and item 9307 a slot below 120. A
                        // refusal shows a message and waits in state 7.
                        if (((ShopItem) items.get(selectedIndex)).getItemId() == 9308) {
                            if (island.getStance() != 0) {
                                dialog.showMessage(new String[]{
                                        ((ShopItem) items.get(selectedIndex)).getRefinedName(),
                                        ISFramework.getString("is_not_feed")
                                }, ISFramework.getString("isnalnd_ok"));
                                state = 7;
                                return;
                            }
                            if (island.getSlot() <= 20) {
                                dialog.showMessage(new String[]{
                                        "", ISFramework.getString("not_change_small")
                                }, ISFramework.getString("isnalnd_ok"));
                                state = 7;
                                return;
                            }
                        } else if (((ShopItem) items.get(selectedIndex)).getItemId() == 9307) {
                            if (island.getStance() != 0) {
                                dialog.showMessage(new String[]{
                                        ((ShopItem) items.get(selectedIndex)).getRefinedName(),
                                        ISFramework.getString("is_not_feed")
                                }, ISFramework.getString("isnalnd_ok"));
                                state = 7;
                                return;
                            }
                            if (island.getSlot() >= 120) {
                                dialog.showMessage(new String[]{
                                        "", ISFramework.getString("not_change_big")
                                }, ISFramework.getString("isnalnd_ok"));
                                state = 7;
                                return;
                            }
                        }
                        // Every other item goes straight to the yes/no confirmation in state 3.
                        state = 3;
                        dialog.show(new String[]{
                                        "", String.format(ISFramework.getString("doyou_send_this"),
                                        ((ShopItem) items.get(selectedIndex)).getRefinedName())},
                                ISFramework.getString("yes"), ISFramework.getString("no"));
                    } else if (partName.equals("iw_desc_hit") && GameConfig.truncateLongText == 1) {
                        detailMode = !detailMode;
                        ISFramework.moveToPart(h);
                    }
                }

            } else if (NativeUImanager.touchEvents[h + 1].equals("MOVE")) {
                // Dragging up gives a positive delta, and only whole rows scroll. For example,
                // with 60-pixel rows, an anchor of 500 and a touch at 370, the delta is 130: two
                // rows, and the anchor moves to 380. The offset is clamped to 0 to size-5, and the
                // lower clamp also covers lists shorter than five.
                if (partName.equals("scrollarea_hit") && items.size() != 0) {
                    int deltaY = scrollAreaY - NativeUImanager.touchCoords[h + 1];
                    int scrollSteps = deltaY / scrollStepSize;
                    scrollAreaY -= scrollStepSize * scrollSteps;
                    if (scrollSteps != 0) {
                        int newOffset = Math.min(scrollOffset + scrollSteps, items.size() - 5);
                        newOffset = Math.max(newOffset, 0);
                        if (scrollOffset != newOffset) {
                            scrollOffset = newOffset;
                            scrollBarPos = 140 * scrollOffset / items.size();
                            scrollChanged = true;
                        }
                    }
                }
            }
        }
    }


    public FeedState update() {
        // The arrow animations are advanced first, then the state machine runs, then the item list
        // is reloaded for the current mask.
        NativeUImanager.addAnimTime(arrowAnimePaths[0], (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime(arrowAnimePaths[1], (int)FrameTimer.getFrameDelta());
        updateFeedState();
        items = ItemInventory.getInstance().getUsableItems(foodTypeMasks[foodType]);

        int itemCount = items.size();
        if (itemCount != listCount) {
            // With more than five items, the bar's height is scaled to 50 / count, for example 5.0
            // for 10 items. The offset steps back by one and the bar position is recomputed.
            if (itemCount > 5) {
                float scrollHeight = 50.0F / itemCount;
                if (scrollOffset > 0) scrollOffset--;
                NativeUImanager.changeScale(
                        "/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, scrollHeight);
                scrollBarPos = 140 * scrollOffset / itemCount;
                listCount = itemCount;
                scrollChanged = true;
            } else {
                NativeUImanager.changePosition(
                        "/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
                NativeUImanager.changeScale(
                        "/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
                NativeUImanager.changeScale(
                        "/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
                NativeUImanager.changeScale(
                        "/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
                scrollBarPos = 0;
                scrollOffset = 0;
            }
        }
        if (scrollChanged) {
            NativeUImanager.changePosition(
                    "/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, scrollBarPos);
            scrollChanged = false;
        }
        // A non-zero result from the supplement screen starts the in-house target step or the
        // polygon animation, with the pet's total grade reset.
        if (state == 5) {
            petInfo.update();
            if (petInfo.getResult() != 0) {
                if (GameConfig.useIslandMode == 1 &&
                        PetHouse.getInstance().isInHouse()) {
                    state = 20;
                    targetPos = (new Vector3(0.0F, 1.0F, 0.0F))
                            .plus(PetHouse.getInstance().getEntrance());
                    effect.setPosition(targetPos);
                    effect.update();
                } else {
                    state = 9;
                    island.setTotalGrade(0);
                }
            }
        }
        // Idle with a non-zero PetManager net state asks the host for the farewell.
        if (state == 0 && PetManager.getInstance().getNetState() != 0) {
            nextState = FeedState.STATE_FARWELL;
        }
        // Taps are consumed during the in-house animation and camera states so the host does not
        // act on them.
        if (KeyInput.isTapped()) {
            switch (state) {
                case 21:
                case 22:
                case 23:
                    KeyInput.clearTapped();
                    break;
            }
        }
        return nextState;
    }


    public int getState() {
        return state;
    }


    /**
     * Used after the target has been picked in state 20. It sends the request, drops the target by
     * the one unit added earlier and projects it to the screen. The polygon starts animFrames
     * steps away in the screen-flipped Y, and then state 21 begins. The lowered targetPos is also
     * where state 22 moves the pet.
     */
    public void startFeedAnimation() {
        sendFeedRequest();
        targetPos.y -= 1.0F;
        Vector3 screenPos = Geometry.toScreen(targetPos);
        animator.setPosition((int)screenPos.x,
                (int)(GlTextRenderer.getScreenHeight() - screenPos.y -
                        scrollStep * animFrames));
        frameCounter = animFrames;
        state = 21;
    }


    public void setSkipAnimation(boolean flag) {
        skipAnimation = flag;
    }


    public void setState(int newState) {
        state = newState;
    }


    /**
     * The tap's Y is flipped into bottom-origin coordinates and projected onto the plane at the
     * entrance height.
     */
    public void setTargetPosition(TouchPoint tap) {
        Vector3 worldPos = Geometry.toWorld((int)tap.x,
                (int)((float)GlTextRenderer.getScreenHeight() - tap.y),
                PetHouse.getInstance().getEntrance().y);

        // When the house height at the tapped point is at or above 20.3, the point walks back
        // toward the previous target about one unit per step. It stops at the first point below
        // that height or when the steps run out; for example, a distance of 7.6 gives 7 steps of
        // 7.6/7 each.
        if (PetHouse.getInstance().getHeight((int)worldPos.x, (int)worldPos.z) >= 20.3F) {
            Vector3 step = worldPos.clone();
            step.subtract(targetPos);
            int steps = (int)step.length();
            step.divide(steps);

            for (int i = 0; i < steps; i++) {
                worldPos.x -= step.x;
                worldPos.z -= step.z;
                if (PetHouse.getInstance().getHeight((int)worldPos.x,
                        (int)worldPos.z) < 20.3F) {
                    break;
                }
            }
        }
        // The final point is lifted one unit, matching the offset used for the entrance default.
        worldPos.y += 1.0F;
        targetPos = worldPos;
    }

}
