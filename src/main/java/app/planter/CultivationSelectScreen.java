/*
 * Drives a touch screen for planting a crop: a start dialog, a scrollable seed list, a paged
 * fertilizer list with an attribute preview, a final confirmation, a falling-particle animation,
 * then a network request and a result message. The step is an integer state held in
 * currentAnimFrame; code sets nextAnimFrame, and updateState applies the change on its next call
 * by choosing a layout frame, loading the item list and preparing the shared dialogMenu. load must
 * run first because it creates the dialog and the particles. After that, updateState, update and
 * draw each act on the current state, and unload releases the layout. The chosen seed and
 * fertilizer, the selection and the scroll fields are shared between the input handlers, the draw
 * methods and updateState; resetList steps back from the fertilizer or confirmation step to the
 * seed list, or closes the screen from the seed list.
 */
package app.planter;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island.CameraControl;
import app.island.IslandManager;
import app.island.IslandManager2;
import app.player.PlayerActor;
import app.skill.ShopItem;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.ChatSender;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.Vector3;
import terrain.HeightField;

import java.util.Vector;

/**
 * States used here: 0 before the first update, 1 start dialog, 2 camera move, 3 seed list, 4
 * fertilizer list, 5 final confirmation, 6 particle fall, 7 waiting for the server, 8 failure
 * message, 9 finished message.
 */
public class CultivationSelectScreen {
	
	/**
	 * The two arrow animations on the fertilizer page. drawFertilizerList loads and positions
	 * them, and updateState advances their time on every call, whatever the state.
	 */
	private static final String[] ARROW_ANIME_FILES = new String[]{"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
	/**
	 * Parts file and bitmap file for the main layout, loaded by load.
	 */
	private static final String[] UI_PARTS_FILES = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
	/**
	 * drawFertilizerList reads index 0 as the parts file and index 2 as the bitmap for each arrow
	 * animation.
	 */
	private static final String[] ARROW_PARTS_FILES = new String[]{"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
	// item category flag of each fertilizer page
	private static final int[] CATEGORY_FLAGS = new int[]{1, 16, 256, 4096, 65536, 1048576};
	private static int colorWhite = -1;
	private static int colorBlack = -16777216;
	private static int colorGray = -8355712;
	/**
	 * Sizes attributeValues and matches the seven attribute rows that drawAttributes lays out.
	 */
	private static int attributeCount = 7;
	/**
	 * load gives particle n the color particleColors[n % 3].
	 */
	private static int[] particleColors = {-1, -16777216, -8355712};
	/**
	 * Item count the scrollbar was last sized for. updateScrollbar rescales only when the count
	 * differs, so resetting this to 0 forces a rescale for a new list.
	 */
	int lastListSize;
	/**
	 * Y of the last touch point the drag has consumed. It moves by whole rows only, so a partial
	 * row carries over to the next MOVE.
	 */
	private int dragY;
	/**
	 * Absolute index of the item shown in the first of the five visible rows.
	 */
	int scrollTop;
	/**
	 * Height of the first item name part. It is used as the font size in draw and as the vertical
	 * step between description rows.
	 */
	private int itemListHeight;
	/**
	 * Frame number passed to gotoFrame on the layout file.
	 */
	private int animFrame;
	/**
	 * Current state value, 0 to 9, that update, draw and updateState switch on.
	 */
	private int currentAnimFrame;
	/**
	 * Requested state. updateState applies it on its next call when it differs from
	 * currentAnimFrame.
	 */
	private int nextAnimFrame;
	/**
	 * Index into CATEGORY_FLAGS and the fertilizer page names.
	 */
	private int categoryIndex;
	/**
	 * Created in load and shared by states 1, 5, 8 and 9. showStartDialog gives it new content on
	 * every state change.
	 */
	private DialogWidget dialogMenu;
	/**
	 * Absolute index into items, or -1 when nothing is selected. It must be reset whenever items
	 * is replaced.
	 */
	private int selectedIndex;
	/**
	 * 0 shows an item's comments as the description, any other value shows its info lines.
	 */
	private int descriptionPage;
	/**
	 * Refined name of the seed chosen in state 3, shown on the confirmation and stored as the
	 * planter label.
	 */
	private String pendingItemName;
	/**
	 * Variant of the chosen seed, sent as the second request argument in state 6.
	 */
	private int pendingQty;
	/**
	 * Item id of the chosen seed, written to the island object and the planter. The fertilizer
	 * page also compares against it to block reuse of the last copy.
	 */
	private int pendingId;
	/**
	 * Refined name of the chosen fertilizer, shown on the confirmation.
	 */
	private String pendingEffect;
	/**
	 * Variant of the chosen fertilizer, sent as the third request argument.
	 */
	private int pendingAttr;
	/**
	 * Y at which the falling particles stop, set in load to four fifths of the screen height.
	 */
	private int fallLimit;
	/**
	 * Countdown for the server reply in state 7. It starts at 5000, drops by the frame delta on
	 * each wait, and is restored after a timeout.
	 */
	private int netTimeout;
	/**
	 * Vertical distance between the first and second item hit areas, recomputed on each draw and
	 * used to turn drag distance into rows.
	 */
	private int itemSpacing = 0;
	/**
	 * Scroll bar offset, computed as scrollTop * 140 / item count.
	 */
	int scrollBarPos = 84;
	/**
	 * Set when scrollBarPos changes, so updateScrollbar pushes the position to the layout only
	 * once.
	 */
	boolean scrollBarDirty = false;
	/**
	 * Raw Vector of ShopItem for the page on screen. It is replaced on entering state 3 or 4 and
	 * on a category change.
	 */
	Vector items = new Vector<>();
	/**
	 * Eight particles created in load, drawn in state 6 and moved by updateState.
	 */
	private ColorPolygon[] particles = new ColorPolygon[8];
	/**
	 * Current Y of the falling particles in state 6.
	 */
	private int fallY = 0;
	/**
	 * Attribute preview for the selected fertilizer, rebuilt by updateState in state 4 and shown
	 * by drawAttributes.
	 */
	int[] attributeValues = new int[attributeCount];
	/**
	 * While true, the seed page draws the item detail dialog and only listens for its close hit.
	 */
	private boolean seedDetailShown = false;
	/**
	 * Same as seedDetailShown, for the fertilizer page.
	 */
	private boolean fertilizerDetailShown = false;

	/**
	 * Runs at the end of every updateState. It sizes the scroll bar to the list on screen and
	 * applies any pending bar position.
	 */
	private void updateScrollbar()
	{
		int itemCount;
		// Only the two list states have a list. Every other state counts 0 items, which collapses
		// the bar when the list is left.
		if (currentAnimFrame == 3)
		{
			itemCount = items.size();
		} else if (currentAnimFrame == 4)
		{
			itemCount = items.size();
		} else
		{
			itemCount = 0;
		}
		if (itemCount != lastListSize)
		{
			// For more than five items the bar part is scaled by 50 / count. Example: 20 items
			// with scrollTop 6 gives scale 2.5, scrollTop drops to 5 and the position becomes 5 *
			// 140 / 20 = 35.
			if (itemCount > 5)
			{
				float scale = 50.0F / itemCount;
				if (scrollTop > 0)
				{
					scrollTop--;
				}
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, scale);
				scrollBarPos = scrollTop * 140 / itemCount;
				lastListSize = itemCount;
				scrollBarDirty = true;
			} else
			{
				// Five or fewer items fit without scrolling, so all three bar parts are scaled to
				// zero height and the scroll is reset.
				NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
				scrollBarPos = 0;
				scrollTop = 0;
			}
		}
		// The flag is cleared once the position is pushed, so changePosition runs only after a
		// change.
		if (scrollBarDirty)
		{
			NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, scrollBarPos);
			scrollBarDirty = false;
		}
	}

	/**
	 * Called after updateScrollbar on every updateState. It closes the screen when a dialog that
	 * ends the flow finishes.
	 */
	private void handleCompletion()
	{
		switch (currentAnimFrame)
		{
		default:
			break;

		// State 1 closes on result 1; result 0 is handled in updateState and goes on to state 2.
		// The camera is not unfixed here because setupCamera fixes it only on entering state 2.
		case 1:
			if (dialogMenu.isFinished() && dialogMenu.getResult() == 1)
			{
				IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).onSelectionClosed();
				CameraControl.getMode().setMode(6, -1);
				ChatSender.changeState(0);
			}
			break;

		// The failure and finished messages close on result 0, their single button. They also
		// release the camera that setupCamera fixed.
		case 8:
		case 9:
			if (dialogMenu.isFinished() && dialogMenu.getResult() == 0)
			{
				CameraControl.getMode().setFixed(false);
				IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).onSelectionClosed();
				CameraControl.getMode().setMode(6, -1);
				ChatSender.changeState(0);
			}
			break;
		}
	}
	
	/**
	 * Draws the fertilizer page in state 4. Layout positions are read again on every call, the
	 * arrow animations are loaded and placed, and up to five rows starting at scrollTop are drawn,
	 * along with the description of the selected row and the Use label.
	 */
	private void drawFertilizerList()
	{
        int hitPos1[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_hit");
        // Row pitch, taken from the first two hit areas. The drag handlers divide by it.
        itemSpacing = java.lang.Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_hit")[1] - hitPos1[1]);
        int titlePos[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "str_center0");
        int pos0[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "page_center");
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ARROW_ANIME_FILES[0], ARROW_PARTS_FILES[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ARROW_ANIME_FILES[0], ARROW_PARTS_FILES[2]);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ARROW_ANIME_FILES[1], ARROW_PARTS_FILES[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ARROW_ANIME_FILES[1], ARROW_PARTS_FILES[2]);
        int animAdjust[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "anime_pos0");
        // Layout positions are multiplied by the screen scale before placing the arrow animations,
        // which use screen coordinates.
        NativeUImanager.setPosition(ARROW_ANIME_FILES[0], (int)(animAdjust[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)(animAdjust[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        animAdjust = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "anime_pos1");
        NativeUImanager.setPosition(ARROW_ANIME_FILES[1], (int)(animAdjust[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)(animAdjust[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        int partOffsets[][] = new int[15][4];
        partOffsets[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_name_str");
        partOffsets[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_qty_str");
        partOffsets[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_name_str");
        partOffsets[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_qty_str");
        partOffsets[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_name_str");
        partOffsets[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_qty_str");
        partOffsets[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_name_str");
        partOffsets[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_qty_str");
        partOffsets[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_name_str");
        partOffsets[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_qty_str");
        partOffsets[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
        partOffsets[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_num");
        partOffsets[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
        partOffsets[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_max");
        partOffsets[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_use_center");
        // Parts positions are read as left, top, right, bottom, so this is the height of the first
        // name part.
        itemListHeight = partOffsets[0][3] - partOffsets[0][1];
        GlTextRenderer.drawTextCentered(ISFramework.getString("cultivaiton_select_fertilizer"), titlePos[0], titlePos[1]);
        NativeUImanager.drawSsaOne(ARROW_ANIME_FILES[0]);
        NativeUImanager.drawSsaOne(ARROW_ANIME_FILES[1]);
        String pageNames[] = {
            ISFramework.getString("cultivaiton_topic_meat"), ISFramework.getString("cultivaiton_topic_fish"), ISFramework.getString("cultivaiton_topic_vegetable"), ISFramework.getString("cultivaiton_topic_drink"), ISFramework.getString("cultivaiton_topic_mineral"), ISFramework.getString("cultivaiton_fertilizer_wonder")
        };
        GlTextRenderer.drawTextCentered(pageNames[categoryIndex], pos0[0], pos0[1]);
        int itemCount = items.size();
        int k = 0;
        // k counts visible rows 0 to 4 and i1 is the item index for row k. Example: scrollTop 3
        // with 6 items draws items 3, 4 and 5, then stops when i1 reaches 6.
        for (int i1 = (scrollTop + k); i1 < itemCount && k < 5; i1 = (scrollTop + k))
        {
            ShopItem item = (ShopItem)items.get(i1);
            GlTextRenderer.setTextColor(-6515564);
            // The description is drawn only while the selected item is on a visible row.
            if (selectedIndex == scrollTop + k)
            {
                int descPos[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
                String descLines[] = descriptionPage != 0 ? ((ShopItem)items.get(scrollTop + k)).getInfoLines() : ((ShopItem)items.get(scrollTop + k)).getComments();
                if (GameConfig.abbreviatedDescriptions == 1)
                {
                    // In abbreviated mode the last line of the returned array is replaced by the
                    // three_dot string, and iw_desc_hit opens the full detail dialog.
                    descLines[descLines.length - 1] = ISFramework.getString("three_dot");
                }
                GlTextRenderer.setTextColor(-1);
                int line = 0;
                // Lines are drawn in pairs, one pair per row, stepping down by itemListHeight. At
                // most six lines, 0 to 5, are drawn.
                do
                {
                    if (line >= descLines.length)
                    {
                        break;
                    }
                    // even lines are left aligned, odd lines right aligned
                    int x = descPos[0];
                    if (line % 2 != 0)
                    {
                        x = (int)(descPos[2] - GlTextRenderer.measureTextWidth(descLines[line]));
                    }
                    GlTextRenderer.drawText(descLines[line], x, descPos[1] + (line / 2) * itemListHeight);
                    if (line >= 5)
                    {
                        break;
                    }
                    line++;
                } while (true);
                GlTextRenderer.setTextColor(-1);
            }
            // partOffsets interleaves name and quantity parts, so visible row k uses entries 2k
            // and 2k+1.
            int nameRow = k * 2;
            item.drawNameLabel(partOffsets[nameRow][0], partOffsets[nameRow][1]);
            // The displayed slot count is right-aligned in five characters, so 12 becomes "   12".
            String qtyStr = String.format("%1$5d", new Object[] {
                Integer.valueOf(item.getDisplayedSlots())
            });
            GlTextRenderer.drawTextCentered(qtyStr, partOffsets[nameRow + 1][0], partOffsets[nameRow + 1][1]);
            k++;
        }

        // The Use label changes color when nothing is selected, when the item is bound, or when it
        // is the chosen seed's item with only one displayed slot. These are the same cases in
        // which handleFertilizerInput ignores a tap on Use.
        if (selectedIndex != -1)
        {
            GlTextRenderer.setTextColor(-1);
            if (pendingId == ((ShopItem)items.get(selectedIndex)).getItemId() && ((ShopItem)items.get(selectedIndex)).getDisplayedSlots() == 1)
            {
                GlTextRenderer.setTextColor(-8947849);
            }
            if (((ShopItem)items.get(selectedIndex)).isBound())
            {
                GlTextRenderer.setTextColor(-8947849);
            }
        } else
        {
            GlTextRenderer.setTextColor(-8947849);
        }
        // Entry 14 is the iw_use_center part.
        GlTextRenderer.drawTextCentered(ISFramework.getString("use"), partOffsets[0xe][0], partOffsets[0xe][1]);
	}
	
	/**
	 * Touch handling for state 4. While the detail dialog is open, only its close hit is checked.
	 * Otherwise each touched part is handled by its name and action.
	 */
	private void handleFertilizerInput()
	{
		if (fertilizerDetailShown)
		{
			if (ShopDialog.getInstance().checkCloseHit())
			{
				fertilizerDetailShown = false;
			}
		} else
		{
			// touchNames alternates part name and action, so the loop steps by 2 and
			// touchPositions[i + 1] is read as the Y of that touch.
			int partCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_item_select.dat");
			boolean switchingCategory = false;
			for (int i = 0; i < partCount; i += 2)
			{
				String partName = NativeUImanager.touchNames[i];
				if (NativeUImanager.touchNames[i + 1].equals("DOWN"))
				{
					if (currentAnimFrame == 4)
					{
						// anime_hit1 pages forward and wraps from the last category to 0.
						// anime_hit0 pages back and wraps from 0 to the last one, so index 0 goes
						// to 5.
						if (partName.equals("anime_hit1"))
						{
							ISFramework.moveToPart(i);
							// The attribute preview is cleared because the selection it came from
							// is dropped below.
							for (int attr = 0; attr < attributeCount; attr++)
							{
								attributeValues[attr] = 0;
							}

                            if (categoryIndex < CATEGORY_FLAGS.length - 1)
                            {
                                categoryIndex++;
                            } else
                            {
                                categoryIndex = 0;
                            }
							switchingCategory = true;
						} else
						if (partName.equals("anime_hit0"))
						{
							ISFramework.moveToPart(i);
							for (int attr = 0; attr < attributeCount; attr++)
							{
								attributeValues[attr] = 0;
							}

							if (categoryIndex > 0)
							{
								categoryIndex--;
							} else
							{
								categoryIndex = CATEGORY_FLAGS.length - 1;
							}
							switchingCategory = true;
						}
						// The new category's list is loaded with the selection and scroll cleared.
						// The bar is collapsed and lastListSize set to 0 so updateScrollbar
						// resizes it for the new count.
						if (switchingCategory)
						{
							selectedIndex = -1;
							scrollTop = 0;
							items = ItemInventory.getInstance().getUsableItems(CATEGORY_FLAGS[categoryIndex]);
							NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
							NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
							NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
							NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
							lastListSize = 0;
							scrollBarPos = 0;
						}
					}
					// Hit areas item1_hit to item5_hit map to scrollTop + 0 to 4. A row past the
					// end of the list is ignored.
					for (int r = 1; r < 6; r++)
					{
						if (partName.equals((new StringBuilder()).append("item").append(r).append("_hit").toString()) && r - 1 + scrollTop < items.size())
						{
							ISFramework.moveToPart(i);
							selectedIndex = (r - 1) + scrollTop;
						}
					}

					// Starts a drag at the touched Y; MOVE events then scroll from here.
					if (partName.equals("scrollarea_hit"))
					{
						dragY = NativeUImanager.touchPositions[i + 1];
					}
					if (selectedIndex != -1)
					{
						if (partName.equals("iw_use_hit"))
						{
							// break leaves the whole touch loop, so the other touches of this
							// frame are skipped as well.
							if (((ShopItem)items.get(selectedIndex)).isBound())
							{
								break;
							}
							// The chosen seed's own item cannot also be used as fertilizer when
							// only one slot of it is shown.
							if (pendingId == ((ShopItem)items.get(selectedIndex)).getItemId() && ((ShopItem)items.get(selectedIndex)).getDisplayedSlots() == 1)
							{
								break;
							}
							ISFramework.moveToPart(i);
							scrollTop = 0;
							if (currentAnimFrame == 4)
							{
								// The fertilizer's name and variant are kept for the confirmation
								// and the request, and state 5 is requested.
								pendingEffect = ((ShopItem)items.get(selectedIndex)).getRefinedName();
								pendingAttr = ((ShopItem)items.get(selectedIndex)).getVariant();
								nextAnimFrame = 5;
							}
						} else
						if (partName.equals("iw_desc_hit") && GameConfig.abbreviatedDescriptions == 1)
						{
							// The detail dialog toggles only in abbreviated mode, where the
							// description is cut short.
							fertilizerDetailShown = !fertilizerDetailShown;
						}
					}
				} else
				if (NativeUImanager.touchNames[i + 1].equals("MOVE") && partName.equals("scrollarea_hit") && items.size() != 0)
				{
					int touchY = NativeUImanager.touchPositions[i + 1];
					int rows = (dragY - touchY) / itemSpacing;
					dragY -= rows * itemSpacing;
					if (rows != 0)
					{
						// The top row is clamped to 0 through size - 5. With 3 items, size - 5 is
						// -2 and the max lifts it to 0.
						int newTop = Math.max(Math.min(scrollTop + rows, items.size() - 5), 0);
						if (scrollTop != newTop)
						{
							scrollTop = newTop;
							scrollBarPos = (scrollTop * 140) / items.size();
							scrollBarDirty = true;
						}
					}
				}
			}

		}
	}
	
	/**
	 * Draws the seed page in state 3. It uses the same row layout and description rules as the
	 * fertilizer page, with one fixed page title, no arrows, and the Use label changed only for a
	 * bound item.
	 */
	private void drawSeedList()
	{
        int hitPos1[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_hit");
        itemSpacing = java.lang.Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_hit")[1] - hitPos1[1]);
        int partOffsets[][] = new int[15][4];
        partOffsets[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_name_str");
        partOffsets[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_qty_str");
        partOffsets[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_name_str");
        partOffsets[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_qty_str");
        partOffsets[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_name_str");
        partOffsets[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_qty_str");
        partOffsets[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_name_str");
        partOffsets[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_qty_str");
        partOffsets[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_name_str");
        partOffsets[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_qty_str");
        partOffsets[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
        partOffsets[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_num");
        partOffsets[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
        partOffsets[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_max");
        partOffsets[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_use_center");
        itemListHeight = partOffsets[0][3] - partOffsets[0][1];
        int seedCenter[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "str_center0");
        int pageCenter[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "page_center");
        GlTextRenderer.drawTextCentered(ISFramework.getString("cultivaiton_select_seed"), seedCenter[0], seedCenter[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("cultivaiton_topic_seed"), pageCenter[0], pageCenter[1]);
        int itemCount = items.size();
        int k = 0;
        // Same visible-row walk as the fertilizer page: at most five rows from scrollTop, ending
        // at the end of the list.
        for (int i1 = (scrollTop + k); i1 < itemCount && k < 5; i1 = (scrollTop + k))
        {
            ShopItem item = (ShopItem)items.get(i1);
            GlTextRenderer.setTextColor(-6515564);
            if (selectedIndex == scrollTop + k)
            {
                int descPos[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
                String descLines[] = descriptionPage != 0 ? ((ShopItem)items.get(scrollTop + k)).getInfoLines() : ((ShopItem)items.get(scrollTop + k)).getComments();
                if (GameConfig.abbreviatedDescriptions == 1)
                {
                    descLines[descLines.length - 1] = ISFramework.getString("three_dot");
                }
                GlTextRenderer.setTextColor(-1);
                int line = 0;
                do
                {
                    if (line >= descLines.length)
                    {
                        break;
                    }
                    // even lines are left aligned, odd lines right aligned
                    int x = descPos[0];
                    if (line % 2 != 0)
                    {
                        x = (int)(descPos[2] - GlTextRenderer.measureTextWidth(descLines[line]));
                    }
                    // Odd lines are right-aligned, and each pair shares a row spaced by
                    // itemListHeight.
                    GlTextRenderer.drawText(descLines[line], x, descPos[1] + (line / 2) * itemListHeight);
                    if (line >= 5)
                    {
                        break;
                    }
                    line++;
                } while (true);
                GlTextRenderer.setTextColor(-1);
            }
            // Row k uses name part 2k and quantity part 2k + 1.
            int nameRow = k * 2;
            item.drawNameLabel(partOffsets[nameRow][0], partOffsets[nameRow][1]);
            String qtyStr = String.format("%1$5d", new Object[] {
                Integer.valueOf(item.getDisplayedSlots())
            });
            GlTextRenderer.drawTextCentered(qtyStr, partOffsets[nameRow + 1][0], partOffsets[nameRow + 1][1]);
            k++;
        }

        // Here only a bound item changes the Use label's color, matching the single check in
        // handleSeedInput.
        if (selectedIndex != -1)
        {
            GlTextRenderer.setTextColor(-1);
            if (((ShopItem)items.get(selectedIndex)).isBound())
            {
                GlTextRenderer.setTextColor(-8947849);
            }
        } else
        {
            GlTextRenderer.setTextColor(-8947849);
        }
        GlTextRenderer.drawTextCentered(ISFramework.getString("use"), partOffsets[0xe][0], partOffsets[0xe][1]);
        GlTextRenderer.setTextColor(-1);
        partOffsets[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_num");
        partOffsets[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
        partOffsets[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_max");
        // The detail dialog is drawn last so it covers the list. Without a selection the flag is
        // cleared instead.
        if (seedDetailShown)
        {
            if (selectedIndex >= 0)
            {
                ShopItem selectedItem = (ShopItem)items.get(selectedIndex);
                ShopDialog.getInstance().drawShopDialog(selectedItem);
                return;
            }
            seedDetailShown = false;
        }
	}
	
	/**
	 * Touch handling for state 3. It follows handleFertilizerInput without the category arrows,
	 * and Use moves on to the fertilizer page.
	 */
	private void handleSeedInput()
	{
		if (seedDetailShown)
		{
			if (ShopDialog.getInstance().checkCloseHit())
			{
				seedDetailShown = false;
			}
		} else
		{
			int partCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_item_select.dat");
			for (int i = 0; i < partCount; i += 2)
			{
				String partName = NativeUImanager.touchNames[i];
				if (NativeUImanager.touchNames[i + 1].equals("DOWN"))
				{
					// Hit areas item1_hit to item5_hit select scrollTop + 0 to 4, skipping rows
					// past the end of the list.
					for (int r = 1; r < 6; r++)
					{
						if (partName.equals((new StringBuilder()).append("item").append(r).append("_hit").toString()) && r - 1 + scrollTop < items.size())
						{
							ISFramework.moveToPart(i);
							selectedIndex = (r - 1) + scrollTop;
						}
					}

					if (partName.equals("scrollarea_hit"))
					{
						dragY = NativeUImanager.touchPositions[i + 1];
					}
					if (selectedIndex != -1)
					{
						if (partName.equals("iw_use_hit"))
						{
							// A bound seed cannot be used; break also ends the touch loop for this
							// frame.
							if (((ShopItem)items.get(selectedIndex)).isBound())
							{
								break;
							}
							ISFramework.moveToPart(i);
							scrollTop = 0;
							if (currentAnimFrame == 3)
							{
								// The seed's name, variant and id are kept for the confirmation,
								// the request and the planter update.
								pendingItemName = ((ShopItem)items.get(selectedIndex)).getRefinedName();
								pendingQty = ((ShopItem)items.get(selectedIndex)).getVariant();
								pendingId = ((ShopItem)items.get(selectedIndex)).getItemId();
								// Cleared because the index belongs to the seed list, and the
								// fertilizer list loaded next would be read with it.
								selectedIndex = -1;
								nextAnimFrame = 4;
							}
						} else
						if (partName.equals("iw_desc_hit") && GameConfig.abbreviatedDescriptions == 1)
						{
							seedDetailShown = !seedDetailShown;
						}
					}
				} else
				if (NativeUImanager.touchNames[i + 1].equals("MOVE") && partName.equals("scrollarea_hit") && items.size() != 0)
				{
					int touchY = NativeUImanager.touchPositions[i + 1];
					int rows = (dragY - touchY) / itemSpacing;
					dragY -= rows * itemSpacing;
					if (rows != 0)
					{
						// Clamped to 0 through size - 5, so a short list never scrolls.
						int newTop = Math.max(Math.min(scrollTop + rows, items.size() - 5), 0);
						if (scrollTop != newTop)
						{
							scrollTop = newTop;
							scrollBarPos = (scrollTop * 140) / items.size();
							scrollBarDirty = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws state 5: the chosen seed name and fertilizer name under their captions, then the
	 * yes/no dialog on top.
	 */
	private void drawConfirmation()
	{
        int msgPositions[][] = new int[4][4];
        msgPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "seed_str_center0");
        msgPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "seed_str_center1");
        msgPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "fertilizer_str_center2");
        msgPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "fertilizer_str_center3");
        GlTextRenderer.drawTextCentered(ISFramework.getString("cultivation_check_item_seed"), msgPositions[0][0], msgPositions[0][1]);
        GlTextRenderer.drawTextCentered(pendingItemName, msgPositions[1][0], msgPositions[1][1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("cultivation_check_item_fertilizer"), msgPositions[2][0], msgPositions[2][1]);
        GlTextRenderer.drawTextCentered(pendingEffect, msgPositions[3][0], msgPositions[3][1]);
        dialogMenu.draw();
	}
	
	/**
	 * Draws the seven-row attribute preview beside the fertilizer list. Each name has its own
	 * color and each value comes from attributeValues.
	 */
	private void drawAttributes()
	{
        int attrCenter[] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "attribute_center");
        int attrNames[][] = new int[7][4];
        int colons[][] = new int[7][4];
        int nums[][] = new int[7][4];
        // Each row i has its own name_center, colon and attributeNum parts, read by index.
        for (int index = 0; index < attrNames.length; index++)
        {
            attrNames[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "name_center" + index);
            colons[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "colon" + index);
            nums[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "attributeNum" + index);
        }

        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_fertilizer"), attrCenter[0], attrCenter[1]);
        GlTextRenderer.setTextColor(-8355712);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_nothing"), attrNames[0][0], attrNames[0][1]);
        GlTextRenderer.setTextColor(-52736);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_fire"), attrNames[1][0], attrNames[1][1]);
        GlTextRenderer.setTextColor(-16725766);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_water"), attrNames[2][0], attrNames[2][1]);
        GlTextRenderer.setTextColor(-8193536);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_wind"), attrNames[3][0], attrNames[3][1]);
        GlTextRenderer.setTextColor(-331776);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_ground"), attrNames[4][0], attrNames[4][1]);
        GlTextRenderer.setTextColor(-986896);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_light"), attrNames[5][0], attrNames[5][1]);
        GlTextRenderer.setTextColor(-10223476);
        GlTextRenderer.drawTextCentered(ISFramework.getString("attribute_dark"), attrNames[6][0], attrNames[6][1]);
        GlTextRenderer.setTextColor(-1);
        int i1 = 0;
        do
        {
            if (i1 >= colons.length)
            {
                break;
            }
            // Draws the fullwidth colon U+FF1A between name and value.
            GlTextRenderer.drawText("\uFF1A", colons[i1][0], colons[i1][1]);
            // Positive values get a plus sign and their own color, and both forms are padded to
            // four characters. Example: 8 becomes "  +8" and 0 becomes "   0".
            if (attributeValues[i1] > 0)
            {
                GlTextRenderer.setTextColor(-65536);
                String tmpText[] = {
                    "+"
                };
                GlTextRenderer.drawText(String.format("%4s", new Object[] {
                    (new StringBuilder()).append(tmpText[0]).append(Integer.toString(attributeValues[i1])).toString()
                }), nums[i1][0], nums[i1][1]);
            } else
            {
                GlTextRenderer.setTextColor(-1);
                String tmpText[] = {
                    ""
                };
                GlTextRenderer.drawText(String.format("%4s", new Object[] {
                    String.valueOf(tmpText[0]) + Integer.toString(attributeValues[i1])
                }), nums[i1][0], nums[i1][1]);
            }
            GlTextRenderer.setTextColor(-1);
            i1++;
        } while (true);
	}
	
	/**
	 * Called on every state change, before currentAnimFrame takes the new value. It reloads and
	 * resets dialogMenu and gives it content for the state being entered.
	 */
	private void showStartDialog()
	{
        dialogMenu.loadResources();
        dialogMenu.reset();
        switch (nextAnimFrame)
        {
        default:
            break;

        // States 1 and 5 ask yes/no. Elsewhere result 0 is read as going ahead and result 1 as
        // backing out.
        case 1:
            String waitMsg1[] = {
                "", ISFramework.getString("cultivation_start_check1"), ISFramework.getString("cultivation_start_check2")
            };
            dialogMenu.setupInputDialog(waitMsg1, ISFramework.getString("yes"), ISFramework.getString("no"));
            break;

        case 5:
            String waitMsg2[] = {
                "", ISFramework.getString("cultivation_last_check1"), ISFramework.getString("cultivation_last_check2")
            };
            dialogMenu.setupInputDialog(waitMsg2, ISFramework.getString("yes"), ISFramework.getString("no"));
            break;

        // States 9 and 8 show a message with a single ok button, whose result 0 closes the screen
        // in handleCompletion.
        case 9:
            String waitMsg3[] = {
                "", ISFramework.getString("cultivation_seed_end")
            };
            dialogMenu.setupMessage(waitMsg3, ISFramework.getString("ok"));
            break;

        case 8:
            String waitMsg4[] = {
                "", ISFramework.getString("cultivation_com_fail")
            };
            dialogMenu.setupMessage(waitMsg4, ISFramework.getString("ok"));
            break;
        }
    }
	
	/**
	 * Releases the layout loaded by load.
	 */
	public void unload()
	{
		NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_item_select.dat");
	}
	
	/**
	 * Renders the current state. From state 3 on, the layout is drawn first with the font size set
	 * to the row height, and the state's own content follows.
	 */
	public void draw()
	{
        if (currentAnimFrame > 2)
        {
            NativeUImanager.drawSsaOne("/ui/island/island_cultivation_item_select.dat");
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(itemListHeight);
        }

        switch (currentAnimFrame)
        {
		
        default:
            break;

        case 1:
            dialogMenu.draw();
            break;

        case 3:
            drawSeedList();
            break;

        // The attribute preview is drawn only when the player scene is ready; updateState uses the
        // same check to fill it and to pick the layout frame.
        case 4:
            drawFertilizerList();
            if (PlayerActor.getInstance2().isSceneReady())
            {
                drawAttributes();
            }
            if (fertilizerDetailShown)
            {
                // Without a selection the detail dialog has nothing to show, so its flag is
                // cleared.
                if (selectedIndex >= 0)
                {
                    ShopItem selectedItem = (ShopItem)items.get(selectedIndex);
                    ShopDialog.getInstance().drawShopDialog(selectedItem);
                } else
                {
                    fertilizerDetailShown = false;
                }
            }
            break;

        case 5:
            drawConfirmation();
            break;

        // The particles are drawn where updateState last placed them.
        case 6:
            for (int k = 0; k < particles.length; k++)
            {
                particles[k].draw();
            }

            break;

        case 9:
            dialogMenu.draw();
            break;

        case 8:
            dialogMenu.draw();
            break;
        }
	}
	
	/**
	 * Sets up the screen: loads the layout, creates the dialog and the particles, and clears the
	 * selection, scroll and preview state. nextAnimFrame 1 with current state 0 makes the next
	 * updateState open the start dialog.
	 */
	public void load()
	{
		netTimeout = 5000;
		animFrame = 0;
		currentAnimFrame = 0;
		nextAnimFrame = 1;
		String loadPath = ReportConfig.reportDir;
		NativeUImanager.loadSsaFileB(loadPath, "/ui/island/island_cultivation_item_select.dat", UI_PARTS_FILES[0], 1.0F);
		NativeUImanager.AddBmpFile(loadPath, "/ui/island/island_cultivation_item_select.dat", UI_PARTS_FILES[1]);
		NativeUImanager.gotoFrame("/ui/island/island_cultivation_item_select.dat", animFrame);
		categoryIndex = 0;
		selectedIndex = -1;
		lastListSize = 0;
		scrollBarPos = 84;
		scrollTop = 0;
		// The three scroll bar parts start at zero height until updateScrollbar sizes them for a
		// list.
		NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
		NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
		NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
		dialogMenu = new DialogWidget();
		dialogMenu.loadResources();
		dialogMenu.reset();
		int screen_x = GlTextRenderer.getScreenWidth() / 2;
		int screen_z = GlTextRenderer.getScreenHeight() / 2;
		// particles scattered around the screen centre
		for (int index = 0; index < particles.length; index++)
		{
			// Offsets fall within -80 to 80 horizontally and -50 to 50 vertically around the
			// screen centre, because Math.random() - 0.5 is in [-0.5, 0.5).
			int offsetX = (int)((Math.random() - 0.5) * 160.0);
			int offsetY = (int)((Math.random() - 0.5) * 100.0);
			particles[index] = new ColorPolygon(offsetX + screen_x, offsetY + screen_z, 30, 20);
			particles[index].setSize(10, 10);
			// Colors cycle every three particles, so particles 0, 3 and 6 share a color.
			int color = particleColors[index % 3];
			particles[index].setColors(color, color, color, color);
			particles[index].setDepth(45);
		}

		fallY = 0;
		// Example: a screen height of 720 gives 720 - 144 = 576.
		fallLimit = GlTextRenderer.getScreenHeight() - GlTextRenderer.getScreenHeight() / 5;
		for (int attr = 0; attr < attributeCount; attr++)
		{
			attributeValues[attr] = 0;
		}

		seedDetailShown = false;
		fertilizerDetailShown = false;
	}
	
	/**
	 * Runs on entering state 2. The island offsets are used as grid X and Z, the forced ground
	 * height there sets the base Y, and the camera is fixed and moved to points built from them.
	 */
	public void setupCamera()
	{
		int west_line = IslandManager.getInstance().getOffsetX();
		int east_line = IslandManager.getInstance().getOffsetY();
		HeightField field = IslandManager.getInstance().getHeightField();
		float pos_y = field.getHeightForced(west_line, east_line, true) + 1.75F;
		// X is moved to the cell centre, and the target points stand further along Z and higher
		// than the camera position.
		float pos_x = (float)west_line + 0.5F;
		Vector3 where = new Vector3(pos_x, pos_y, (float)east_line + 1.2F);
		Vector3 to = new Vector3(pos_x, pos_y + 3.15F, east_line + 5);
		Vector3 inherit = new Vector3(pos_x, pos_y + 0.65F, east_line + 3);
		CameraControl.getMode().setFixed(true);
		CameraControl.getMode().moveTo(to, inherit, where, where, 8);
	}
	
	/**
	 * Routes touch input by state. The list states go to their handlers, and dialog states pass
	 * touches to dialogMenu only while it is shown. States 0, 2, 6 and 7 take no input.
	 */
	public void update()
	{
		switch (currentAnimFrame)
		{
		default:
			break;

		case 3:
			handleSeedInput();
			break;

		case 4:
			handleFertilizerInput();
			break;

		case 1:
		case 5:
		case 8:
		case 9:
			if (dialogMenu.isShown())
			{
				dialogMenu.processTouch();
			}
			break;
		}
	}
	
	/**
	 * Back action. From the fertilizer page or the confirmation it returns to the seed list with
	 * the category, selection and scroll bar reset. From the seed list it closes the screen the
	 * same way handleCompletion does for states 8 and 9, and it does nothing in other states.
	 */
	public void resetList()
	{
		switch (currentAnimFrame)
		{
		default:
			break;

		case 5:
			nextAnimFrame = 3;
			categoryIndex = 0;
			selectedIndex = -1;
			scrollTop = 0;
			NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
			lastListSize = 0;
			scrollBarPos = 0;
			break;

		case 4:
			nextAnimFrame = 3;
			categoryIndex = 0;
			selectedIndex = -1;
			scrollTop = 0;
			NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
			lastListSize = 0;
			scrollBarPos = 0;
			break;

		case 3:
			// The camera was fixed in state 2, so it is released here before the island object is
			// told the selection closed.
			CameraControl.getMode().setFixed(false);
			IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).onSelectionClosed();
			CameraControl.getMode().setMode(6, -1);
			ChatSender.changeState(0);
			break;
		}
	}
	
	/**
	 * Advances the screen. It first applies any requested state change, then runs the current
	 * state's logic, then updates the scroll bar and checks for completion. A state set inside the
	 * second switch takes effect on the next call, so each state lasts at least one call.
	 */
	public void updateState()
	{
		NativeUImanager.addAnimTime(ARROW_ANIME_FILES[0], (int)FrameTimer.getFrameDelta());
		NativeUImanager.addAnimTime(ARROW_ANIME_FILES[1], (int)FrameTimer.getFrameDelta());
		if (nextAnimFrame != currentAnimFrame)
		{
            // Entering a state picks its layout frame and, for the list states, loads a fresh item
            // list. States 1, 7, 8 and 9 keep the previous frame.
            switch (nextAnimFrame)
            {
            default:
                break;

            case 2:
                setupCamera();
                break;

            case 3:
                animFrame = 1;
                items = ItemInventory.getInstance().getItemsOfTypeTwo();
                break;

            // The layout frame depends on whether the player scene is ready, the same check that
            // controls the attribute preview.
            case 4:
                if (PlayerActor.getInstance2().isSceneReady())
                {
                    animFrame = 4;
                } else
                {
                    animFrame = 2;
                }
                items = ItemInventory.getInstance().getUsableItems(CATEGORY_FLAGS[categoryIndex]);
                break;

            case 5:
                animFrame = 3;
                break;

            case 6:
                animFrame = 0;
                break;
            }
            // The dialog is prepared while nextAnimFrame still holds the new state, which
            // showStartDialog switches on.
            showStartDialog();
            NativeUImanager.gotoFrame("/ui/island/island_cultivation_item_select.dat", animFrame);
            currentAnimFrame = nextAnimFrame;
        }

        switch (currentAnimFrame)
        {
		
        // Polls the network state for the pending action. A reading of 0 with pending action 1
        // means done: the planters are reloaded if the selected planter is known, and the queue is
        // flushed before the finished message.
        case 7:
            if (NativeConnection.getCultivationNetState(CultivationManager.getInstance().getPendingAction()) == 0)
            {
                if (CultivationManager.getInstance().getPendingAction() == 1)
                {
                    nextAnimFrame = 9;

                    if (CultivationManager.getInstance().findPlanterById(CultivationManager.getInstance().getSelectedPlanter()) != null)
                    {
                        CultivationManager.getInstance().loadPlanters();
                        IslandManager2.getInstance().showCultivationState();
                    }
                    IslandManager2.getInstance().flushQueue();
                }
            } else
            {
                // give up waiting for the server once the timeout runs out
                netTimeout = (int)(netTimeout - FrameTimer.getFrameDelta());
                // On timeout the failure message is shown, the network state is set back to 0 and
                // the countdown restored. Example: with a frame delta of 16 it takes 313 waits to
                // reach zero.
                if (netTimeout <= 0.0F)
                {
                    nextAnimFrame = 8;
                    NativeConnection.setCultivationNetState(0, CultivationManager.getInstance().getPendingAction());
                    netTimeout = 5000;
                }
            }
            break;

        case 6:
            // particles fall until they reach the limit, then the request is sent
            fallY += 20;
            for (int i1 = 0; i1 < particles.length; i1++)
            {
                if (fallY < fallLimit)
                {
                    particles[i1].setPosition(particles[i1].getX(), fallY);
                } else
                {
                    // Particles past the limit are parked at -20, -20.
                    particles[i1].setPosition(-20, -20);
                }
            }
            if (fallY > fallLimit)
            {
                // Sends the crop index with the seed's and fertilizer's variants, then waits in
                // state 7.
                NativeConnection.requestCultivation(CultivationManager.getInstance().getCropIndex(), pendingQty, pendingAttr);
                nextAnimFrame = 7;
            }
            break;

        case 5:
            // Yes writes the chosen seed id and name to the island object and the selected planter
            // record before the particle animation starts. No returns to the seed list with
            // nothing selected.
            if (dialogMenu.isFinished() && dialogMenu.getResult() == 0)
            {
                int planterId = CultivationManager.getInstance().getSelectedPlanter();
                IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).setSeed(pendingId);
                CultivationManager.getInstance().findPlanterById(planterId).setPlanterId(pendingId);
                CultivationManager.getInstance().findPlanterById(planterId).setLabel(pendingItemName);
                nextAnimFrame = 6;
            } else
            if (dialogMenu.isFinished() && dialogMenu.getResult() == 1)
            {
                selectedIndex = -1;
                scrollTop = 0;
                nextAnimFrame = 3;
            }
            // The dialog is updated after its result is read, so a finished dialog is acted on in
            // the same call.
            dialogMenu.update();
            break;

        case 1:
            // Yes goes on to the camera move. No is handled by handleCompletion, which closes the
            // screen.
            if (dialogMenu.isFinished() && dialogMenu.getResult() == 0)
            {
                nextAnimFrame = 2;
            }
            dialogMenu.update();
            break;

        case 2:
            // State 2 lasts a single call. The camera move was set up on entering it.
            nextAnimFrame = 3;
            break;

        case 4:
            // The preview is rebuilt on every call from the selected item's data, and only while
            // the player scene is ready.
            if (selectedIndex != -1 && PlayerActor.getInstance2().isSceneReady())
            {
                ItemCategory obj = NativeConnection.getItemData(((ShopItem)items.get(selectedIndex)).getItemId());
                for (int j1 = 0; j1 < attributeCount; j1++)
                {
                    attributeValues[j1] = 0;
                    // special items have fixed attribute values
                    if (obj.id == 9305)
                    {
                        if (j1 == 0)
                        {
                            attributeValues[j1] = 8;
                        } else
                        {
                            attributeValues[j1] = 9;
                        }
                        continue;
                    }
                    if (obj.id == 9306)
                    {
                        // Item 9306 gives 4 to every attribute.
                        attributeValues[j1] = 4;
                        continue;
                    }
                    // each attribute is a 4-bit value in the packed fields
                    if (j1 == 0)
                    {
                        // The first attribute reads bits 24 to 27 of each packed field. Each +=
                        // truncates to int. Example: main 3 and sub 4 give 0 + 6.0 = 6, then 6 +
                        // 0.8 truncates to 6.
                        attributeValues[j1] += (float)(obj.mainAttributes >> 24 & 0xf) * 2.0F;
                        attributeValues[j1] += (float)(obj.subAttributes >> 24 & 0xf) * 0.2F;
                    } else
                    {
                        // Attribute j reads bits 4(j - 1) to 4(j - 1) + 3. Example: for j = 2,
                        // main nibble 3 gives (int) 7.2 = 7, and sub nibble 5 adds 4.0, giving 11.
                        attributeValues[j1] += (float)(obj.mainAttributes >> (j1 - 1) * 4 & 0xf) * 2.4F;
                        attributeValues[j1] += (float)(obj.subAttributes >> (j1 - 1) * 4 & 0xf) * 0.8F;
                    }
                }

            }
            break;

        case 8:
            dialogMenu.update();
            break;

        case 9:
            dialogMenu.update();
            break;

        default:
            break;
        }
        // Runs after the state logic on every call, so the bar follows the list that was just
        // loaded or scrolled, and a finished dialog closes the screen in the same call.
        updateScrollbar();
        handleCompletion();
	}
	
	/**
	 * Returns the current state value, 0 to 9.
	 */
	public int getCurrentState()
	{
		return currentAnimFrame;
	}
	

}
