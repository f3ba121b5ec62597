/*
 * Shows the list of pending island items, lets the player pick one and confirm placing it, then
 * waits for the server's answer. tick() sends touches to one layer only: the open dialog, then the
 * description panel, then the list through handleInput(). update() drives the confirm dialog and
 * polls NativeConnection while a request is pending. It also rescales and moves the scroll bar
 * when the item count changes. On success update() returns 1; otherwise it returns 0. load() must
 * run first, because it fills the layout arrays, the item list and the dialog.
 */
package app.island2;

import app.config.FrameTimer;
import app.config.Globals;
import app.config.ReportConfig;
import app.island.CameraControl;
import app.island.IslandItem;
import app.island.IslandItemStorage;
import app.island.IslandManager;
import app.island.IslandSaveManager;
import app.player.PlayerActor;
import app.skill.ShopDialog;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class IslandPutMenu {
	/**
	 * Index into items of the chosen row, or -1 when nothing is chosen; it is reset to -1 once a
	 * use request is confirmed.
	 */
	private int selectedIndex;
	/**
	 * Item count at the last scroll bar rebuild in update(); a change triggers a rebuild.
	 */
	private int lastItemCount;
	private int[][] itemPositions;
	private int[][] buttonPositions;
	private int[] titlePosition;
	/**
	 * Re-fetched from IslandItemStorage at the end of each update(), so it always reflects the
	 * latest pending list.
	 */
	private Vector items;
	private int lineHeight;
	/**
	 * 1 while the yes/no confirm dialog is open; handleInput is skipped until it returns to 0.
	 */
	private int useState = 0;
	private DialogWidget dialog;
	/**
	 * Slot id captured when the request is sent, later passed to addAndReduceItem on success.
	 */
	private int pendingIsland;
	/**
	 * Holds the item id from getItemId(), not a list index; it is used both to add the island and
	 * to select the slot.
	 */
	private int pendingItemIndex;
	/**
	 * 1 while an addIsland request awaits a server state; input is ignored meanwhile.
	 */
	private int waitingState = 0;
	private int timeoutMillis;
	/**
	 * Touch y where the current drag was last applied; each whole scroll step moved is subtracted
	 * from it.
	 */
	private int scrollY;
	/**
	 * Index of the first of the five visible rows.
	 */
	private int scrollOffset = 0;
	private int scrollBarY = 84;
	/**
	 * Pixel distance between two list rows, set in load() from the item1_hit and item2_hit parts.
	 */
	private int scrollStep = 0;
	private boolean scrollDirty = false;
	private boolean descShown = false;
	private static final String[] PART_FILES =
	{
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
		"/ui/parts02.dat"
	};
	private static final String[] centerNames =
	{
		"sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center", "sw_charge_center"
	};

	private void handleInput()
	{
		// No new selection or request is accepted until the pending server answer arrives.
		if (waitingState == 1)
		{
			return;
		}

		int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_list_menu.dat");
		// touchNames and touchPositions hold two entries per touch, so indexes step by two.
		for (int i = 0; i < touchCount; i += 2)
		{
			String name = NativeUImanager.touchNames[i];
			String event = NativeUImanager.touchNames[i + 1];
			if (event.equals("DOWN"))
			{
				for (int j = 1; j < 6; j++)
				{
					// Visible row j (1–5) maps to list index scrollOffset + j - 1; with
					// scrollOffset 3, item2_hit selects index 4, and rows past the end of the list
					// are ignored.
					if (name.equals("item" + j + "_hit") && (scrollOffset + j - 1 < items.size()))
					{
						ISFramework.moveToPart(i);
						selectedIndex = scrollOffset + j - 1;
					}
				}

				if (name.equals("scrollarea_hit"))
				{
					scrollY = NativeUImanager.touchPositions[i + 1];
				}

				// The button checks follow the row checks, so a row chosen by this same event is
				// already in place.
				if (selectedIndex != -1)
				{
					if (name.equals("iw_use_hit"))
					{
						// The use button works only on an in-range selection whose target slot is
						// unlocked. An unusable item is still accepted once the player scene is
						// ready.
						if (selectedIndex < items.size() && (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot()) == false))
						{
							IslandItem item = (IslandItem) items.get(selectedIndex);
							if (!item.isUnusable() || PlayerActor.getInstance2().isSceneReady())
							{
								ISFramework.moveToPart(i);
								String[] messages = null;
								// Without an island name the prompt shows the 1-based slot number;
								// with a name it shows the name plus two replace-warning lines.
								if (IslandManager.getInstance().getIslandName() == null)
								{
									short slot = IslandManager.getInstance().getSelectedSlot();
									messages = new String[]
									{
										String.format(ISFramework.getString("island_AtoB_put"), slot + 1, item.getDisplayName()),
										ISFramework.getString("island_are_you_put")
									};
								}
								else
								{
									String islandName = IslandManager.getInstance().getIslandName();
									messages = new String[]
									{
										String.format(ISFramework.getString("island_AtoB"), islandName, item.getDisplayName()),
										ISFramework.getString("island_change_set_island"),
										ISFramework.getString("island_change_set_island_liset")
									};
								}
								dialog.setupInputDialog(messages, ISFramework.getString("yes"), ISFramework.getString("no"));
								pendingItemIndex = item.getItemId();
								selectedIndex = -1;
								// Setting useState hands control to update(), which reads the
								// dialog result on later frames.
								useState = 1;
							}
						}
					}
					else if (name.equals("iw_desc_hit"))
					{
						if (Globals.descDetailFlag == 1)
						{
							// Toggling only when descDetailFlag is 1; tick then routes touches to
							// the description panel instead of the list.
							descShown = !descShown;
						}
					}
				}
			}
			else if (event.equals("MOVE"))
			{
				if (name.equals("scrollarea_hit"))
				{
					// Dragging upward gives a positive delta. With scrollStep 40, moving from
					// y=300 to y=215 gives delta 85 and 2 steps, and scrollY becomes 220, so the
					// 5-pixel remainder carries into the next move.
					int delta = scrollY - NativeUImanager.touchPositions[i + 1];
					int threshold = scrollStep;
					int steps = delta / threshold;
					scrollY -= threshold * steps;
					if (steps != 0)
					{
						// Clamped to 0..size-5 so the five visible rows stay filled; with fewer
						// than five items the min is negative and max lifts it to 0.
						int newOffset = Math.max(Math.min(steps + scrollOffset, items.size() - 5), 0);
						if (scrollOffset != newOffset)
						{
							scrollOffset = newOffset;
							// The bar travels over 140 units in proportion to the offset; offset 3
							// of 10 items gives 42.
							scrollBarY = 140 * scrollOffset / items.size();
							scrollDirty = true;
						}
					}
				}
			}
		}
	}

	public void draw()
	{
		NativeUImanager.drawSsaOne("/ui/island/island_list_menu.dat");
		GlTextRenderer.setFontSize(lineHeight);
		GlTextRenderer.setTextColor(-1);
		String message = ISFramework.getString("island_please_select_put_island");
		GlTextRenderer.drawTextCentered(message, titlePosition[0], titlePosition[1]);
		int itemCount = items.size();

		if (itemCount != 0)
		{
			// Draws at most five rows, stopping early when the list ends below the window.
			for (int i = 0; scrollOffset + i < itemCount && i < 5; i++)
			{
				IslandItem item = (IslandItem) items.get(scrollOffset + i);
				if (item.isSealed())
				{
					GlTextRenderer.setTextColor(-3644316);
				}
				else
				{
					GlTextRenderer.setTextColor(-6515564);
				}

				if (selectedIndex == scrollOffset + i)
				{
					int[] descPos = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_desc_str");
					String[] lines = ((IslandItem) items.get(scrollOffset + i)).getAttributes();
					// With the detail flag set, the last attribute line is replaced by the
					// three_dot string and the full text is shown through the description panel.
					if (Globals.descDetailFlag == 1)
					{
						lines[lines.length - 1] = ISFramework.getString("three_dot");
					}

					GlTextRenderer.setTextColor(-1);

					// Even lines are left-aligned, odd lines right-aligned
					for (int k = 0; k < lines.length; k++)
					{
						int x = (k % 2 == 0) ? descPos[0] : (int) (descPos[2] - GlTextRenderer.measureTextWidth(lines[k]));
						GlTextRenderer.drawText(lines[k], x, descPos[1] + (k / 2) * lineHeight);
					}

					if (item.isSealed())
					{
						GlTextRenderer.setTextColor(-39786);
					}
					else
					{
						GlTextRenderer.setTextColor(-1);
					}
				}

				String name = item.getDisplayName();
				// Row i uses itemPositions[2i] for the name and [2i+1] for the count, which is
				// right-padded to five characters.
				GlTextRenderer.drawText(name, itemPositions[i * 2][0], itemPositions[i * 2][1]);
				String countText = String.format("%1$5d", item.getCount());
				GlTextRenderer.drawText(countText, itemPositions[i * 2 + 1][0], itemPositions[i * 2 + 1][1]);
			}
		}
		else if (Globals.showEmptyListFlag == 1)
		{
			GlTextRenderer.setTextColor(-8947849);
			String noIsland = ISFramework.getString("no_island");
			GlTextRenderer.drawText(noIsland, itemPositions[0][0], itemPositions[0][1]);
		}

		// The put label uses the -8947849 colour when nothing is selected, the slot is locked or
		// the item is unusable, and -1 otherwise.
		if (selectedIndex != -1)
		{
			if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot()))
			{
				GlTextRenderer.setTextColor(-8947849);
			}
			else if (((IslandItem) items.get(selectedIndex)).isUnusable())
			{
				GlTextRenderer.setTextColor(-8947849);
			}
			else
			{
				GlTextRenderer.setTextColor(-1);
			}
		}
		else
		{
			GlTextRenderer.setTextColor(-8947849);
		}

		String putText = ISFramework.getString("island_list_put");
		GlTextRenderer.drawTextCentered(putText, buttonPositions[0][0], buttonPositions[0][1]);
		GlTextRenderer.setTextColor(-1);
		// The dialog is drawn last so it covers the list.
		dialog.draw();
	}

	/**
	 * Draws the detail panel for the selected item while it is open, and closes it if the
	 * selection no longer points into the list.
	 */
	public void updateDescription()
	{
		if (!descShown)
		{
			return;
		}

		if (selectedIndex >= 0 && selectedIndex < items.size())
		{
			ShopDialog.getInstance().drawMessageDialog((IslandItem) items.get(selectedIndex));
		}
		else
		{
			descShown = false;
		}
	}

	public void load()
	{
		// Only rows 0–9 of itemPositions (five name/count pairs) are read by draw; the rest are
		// copied but unused here.
		itemPositions = new int[23][2];
		buttonPositions = new int[4][2];
		NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_list_menu.dat", PART_FILES[0], 1.0F);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_list_menu.dat", PART_FILES[1]);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_list_menu.dat", PART_FILES[2]);
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 1);
		int[][] positions = new int[23][4];
		positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item1_name_str");
		positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item1_qty_str");
		positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item2_name_str");
		positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item2_qty_str");
		positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item3_name_str");
		positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item3_qty_str");
		positions[6] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item4_name_str");
		positions[7] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item4_qty_str");
		positions[8] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item5_name_str");
		positions[9] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item5_qty_str");
		positions[10] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_desc_str");
		positions[11] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_use_str");
		positions[12] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_oder_str");
		positions[13] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_discard_str");
		positions[14] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_item_num");
		positions[15] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_item_slash");
		positions[16] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_item_max");
		// Each center part is read from its own frame 0–5, so the frame is switched before each
		// read.
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 0);
		positions[17] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", centerNames[0]);
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 1);
		positions[18] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", centerNames[1]);
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 2);
		positions[19] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", centerNames[2]);
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 3);
		positions[20] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", centerNames[3]);
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 4);
		positions[21] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", centerNames[4]);
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 5);
		positions[22] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", centerNames[5]);

		for (int i = 0; i < itemPositions.length; i++)
		{
			itemPositions[i][0] = positions[i][0];
			itemPositions[i][1] = positions[i][1];
		}

		titlePosition = new int[4];
		// The getPartsPosition result replaces the freshly allocated array.
		titlePosition = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "title_str");
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 1);
		// Rows 0–3 are overwritten with the button centers, so lineHeight below is measured from
		// iw_use_center rather than item1_name_str.
		positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_use_center");
		positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_oder_center");
		positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_discard_center");
		positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "iw_lock_center");

		for (int i = 0; i < buttonPositions.length; i++)
		{
			buttonPositions[i][0] = positions[i][0];
			buttonPositions[i][1] = positions[i][1];
		}

		int[] firstPos = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item1_hit");
		int[] secondPos = NativeUImanager.getPartsPosition("/ui/island/island_list_menu.dat", "item2_hit");
		// abs keeps the step positive whichever way the hit parts are ordered.
		scrollStep = Math.abs(secondPos[1] - firstPos[1]);
		lineHeight = positions[0][3] - positions[0][1];
		items = IslandItemStorage.getInstance().getPendingList();
		selectedIndex = -1;
		lastItemCount = 0;
		scrollOffset = 0;
		useState = 0;
		dialog = new DialogWidget();
		dialog.reset();
		dialog.loadResources();
		// Scaling height to 0 hides the scroll bar parts until update() sees more than five items.
		NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_top", 1.0f, 0.0f);
		NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_ber", 1.0f, 0.0f);
		NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_end", 1.0f, 0.0f);
		NativeUImanager.changePosition("/ui/island/island_list_menu.dat", "iw_scroll_ber", 0, 0);
		lastItemCount = 0;
		scrollBarY = 0;
		timeoutMillis = 0;
		NativeUImanager.gotoFrame("/ui/island/island_list_menu.dat", 1);
		waitingState = 0;
		descShown = false;
	}

	public int update()
	{
		dialog.update();

		if (useState == 1 && waitingState == 0)
		{
			// The result 0 branch sends the request and result 1 cancels; the buttons were set up
			// as yes then no.
			if (dialog.isFinished() && dialog.getResult() == 0)
			{
				pendingIsland = IslandManager.getInstance().getSlotId();
				IslandManager.getInstance().addIsland(pendingItemIndex);
				useState = 0;
				waitingState = 1;
				// A 5000-unit budget that the state 1 branch drains by frame delta.
				timeoutMillis = 5000;
			}
			else if (dialog.isFinished() && dialog.getResult() == 1)
			{
				useState = 0;
			}
		}
		else if (waitingState == 1)
		{
			// Server state 0 is success, 1 still pending, and 2–4 are failures, each shown as a
			// message; failures reset the connection state.
			int state = NativeConnection.getislandState();
			if (state == 0)
			{
				waitingState = 0;
				if (Globals.saveCleanupFlag == 1)
				{
					// The save file number is the selected slot plus one.
					IslandSaveManager.getInstance().deleteSaveFileFor(IslandManager.getInstance().getSelectedSlot() + 1);
				}

				IslandManager.getInstance().selectSlot(pendingItemIndex);
				CameraControl.getMode().setTarget(7, -1);
				IslandItemStorage.getInstance().addAndReduceItem(pendingItemIndex, pendingIsland);
				// Returning here skips the scroll refresh and the list re-fetch for this frame.
				return 1;
			}
			else if (state == 1)
			{
				// Still waiting for the server: count down the response timeout
				timeoutMillis = (int) (timeoutMillis - FrameTimer.getFrameDelta());
				// The budget runs out once the summed frame deltas reach 5000. The error dialog is
				// then shown, the request state is reset and the budget is restored for the next
				// request.
				if (timeoutMillis <= 0.0)
				{
					dialog.reset();
					waitingState = 0;
					dialog.setupMessage(new String[]
					{
						"", ISFramework.getString("island_miss_com")
					}, ISFramework.getString("ok"));
					NativeConnection.resetislandState();
					timeoutMillis = 5000;
				}
			}
			else if (state == 2)
			{
				waitingState = 0;
				dialog.reset();
				dialog.setupMessage(new String[]
				{
					"", ISFramework.getString("island_miss_com")
				}, ISFramework.getString("ok"));
				NativeConnection.resetislandState();
			}
			else if (state == 3)
			{
				waitingState = 0;
				dialog.reset();
				dialog.setupMessage(new String[]
				{
					"", ISFramework.getString("island_bag_no_space")
				}, ISFramework.getString("ok"));
				NativeConnection.resetislandState();
			}
			else if (state == 4)
			{
				waitingState = 0;
				dialog.reset();
				dialog.setupMessage(ISFramework.getStringArray("island_error_put_house"), ISFramework.getString("ok"));
				NativeConnection.resetislandState();
			}
		}

		int itemCount = items.size();
		if (itemCount != lastItemCount)
		{
			if (itemCount > 5)
			{
				// The bar shrinks as the list grows: 10 items give a 5.0 scale and 25 give 2.0.
				float scale = 50.0f / itemCount;
				if (scrollOffset > 0)
				{
					// The offset steps back one row on each count change so the window does not
					// run past a shortened list.
					scrollOffset--;
				}

				NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_ber", 1.0f, scale);
				scrollBarY = 140 * scrollOffset / itemCount;
				lastItemCount = itemCount;
				scrollDirty = true;
			}
			else
			{
				// lastItemCount is not updated here, so while the count stays at five or fewer and
				// differs from it, this reset repeats every frame.
				NativeUImanager.changePosition("/ui/island/island_list_menu.dat", "iw_scroll_ber", 0, 0);
				NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_top", 1.0f, 0.0f);
				NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_ber", 1.0f, 0.0f);
				NativeUImanager.changeScale("/ui/island/island_list_menu.dat", "iw_scroll_end", 1.0f, 0.0f);
				scrollBarY = 0;
				scrollOffset = 0;
			}
		}

		if (scrollDirty)
		{
			NativeUImanager.changePosition("/ui/island/island_list_menu.dat", "iw_scroll_ber", 0, scrollBarY);
			scrollDirty = false;
		}
		// Re-fetched last, so the next frame compares the count of the newest list against
		// lastItemCount.
		items = IslandItemStorage.getInstance().getPendingList();
		return 0;
	}

	/**
	 * True while the dialog or the description panel is open.
	 */
	public boolean isBlocking()
	{
		if (dialog.isShown())
		{
			return true;
		}

		if (descShown)
		{
			return true;
		}

		return false;
	}

	public void tick()
	{
		// Only one layer receives touches per tick: the dialog first, then the description panel's
		// close hit, then the list when no confirm is pending.
		if (dialog.isShown())
		{
			dialog.processTouch();
		}
		else if (descShown)
		{
			if (ShopDialog.getInstance().checkCloseHit())
			{
				descShown = false;
			}

			return;
		}
		else if (useState == 0)
		{
			handleInput();
		}
	}
}
