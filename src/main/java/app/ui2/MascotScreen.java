/*
 * Mascot equipment and display-settings screen with three views chosen by screenState: 1 lists the
 * nine attachment slots over a 3D preview of the player, 2 lists the mascots that fit the chosen
 * slot with a spinning model and a count dialog, and 3 shows scrollable draw-option rows. load()
 * prepares everything the other methods read: it loads the native UI layouts, reads part
 * rectangles, builds the option rows and resets all state to view 1. handleInput, update and draw
 * all read and write the same selection fields, the camera spin velocity and the static
 * scrollOffset, which the inner option rows also use. Equip changes go to MascotManager and are
 * recorded through NativeConnection, and a dirty flag decides whether the full equip list is sent
 * when the screen is left.
 */
package app.ui2;

import android.opengl.GLU;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.input.TouchInput;
import app.island2.IslandMainScreen;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.skill.FamiliarInfo;
import app.skill.IslandMenu;
import app.skill.MascotComment;
import app.skill.MascotManager;
import app.skill.MascotSettings;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;
import geometry.Vector3;

import java.util.Vector;

public class MascotScreen extends BaseView
{
	/**
	 * Height of the return button's centre part, read in load(); it is the font size of the
	 * settings rows, and twice it is the top margin before the first option row.
	 */
	private int rowHeight;
	protected Sprite previewSprite;
	protected ColorPolygon[] viewportRects;
	/**
	 * Active view: 1 is the slot list, 2 the mascot list for one slot, 3 the settings rows; draw,
	 * update and handleInput each switch on it.
	 */
	private int screenState;
	/**
	 * Slot being edited, 0 to 8 as an index into positionLabels and MascotComment.bitFlags, or -1
	 * when none is chosen.
	 */
	private int selectedSlot;
	/**
	 * Row picked in the mascot list: -1 for none, 0 for the remove row, and k for equipList
	 * element k-1, so every list access subtracts one.
	 */
	private int selectedIndex;
	private int[] cursorRect;
	/**
	 * GL viewport of the 3D preview as {x, y, width, height} with a bottom-left origin; it stays
	 * null until load() fills it.
	 */
	private int[] previewRect = null;
	/**
	 * Counter advanced in update() by 0.45 per unit of frame delta and passed to the preview
	 * player each frame in view 1; it is truncated to an int on every step.
	 */
	private int lightIndex;
	/**
	 * Rank of the mascot already equipped in selectedSlot, or -1; the list row with this rank gets
	 * its own text colour.
	 */
	private int equippedId;
	/**
	 * Set once an equip or removal has been recorded; leaving the screen sends the whole equip
	 * list only when it is true.
	 */
	private boolean dirty;
	/**
	 * Labels for the eight settings rows in area/number pairs; element k labels the row that edits
	 * MascotSettings value k.
	 */
	private String[] sectionLabels =
	{ ISFramework.getString("mascot_setting_my_area"), ISFramework.getString("mascot_setting_my_num"),
			ISFramework.getString("mascot_setting_message_area"), ISFramework.getString("mascot_setting_message_num"),
			ISFramework.getString("mascot_setting_friend_area"), ISFramework.getString("mascot_setting_friend_num"),
			ISFramework.getString("mascot_setting_other_area"), ISFramework.getString("mascot_setting_other_num") };
	/**
	 * Captions of the three buttons in each draw-mode row, in the order of the values 0, 1 and 2
	 * those buttons store.
	 */
	private String[] drawModeLabels =
	{ ISFramework.getString("mascot_setting_draw_off"), ISFramework.getString("mascot_setting_city_only"),
			ISFramework.getString("mascot_setting_draw_all") };
	/**
	 * Element 0 is the screen layout and element 1 the repeated list-row layout; load() gives both
	 * the images of partSsaFiles.
	 */
	public static final String[] mainSsaFiles =
	{ "/ui/mascot.dat", "/ui/scroll_parts.dat" };
	public static final String[] partSsaFiles =
	{ "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
	/**
	 * Element 0 is the return caption, 1 the text of the remove row in the mascot list, 2 the
	 * settings caption; the array length also sizes partPositions.
	 */
	private static String[] headerLabels =
	{ ISFramework.getString("back"), ISFramework.getString("mascot_equip_remove"),
			ISFramework.getString("mascot_setting"), "" };
	private double degToRad = 0.017453292519943295;
	/**
	 * One caption per slot in slot-index order; its nine entries match the slot count 9 that the
	 * slot list uses.
	 */
	public static final String[] positionLabels =
	{ ISFramework.getString("mascot_set_position_shoulder_left"), ISFramework.getString("mascot_set_position_shoulder_right"),
			ISFramework.getString("mascot_set_position_head"), ISFramework.getString("mascot_set_position_back_left"),
			ISFramework.getString("mascot_set_position_back_right"), ISFramework.getString("mascot_set_position_back"),
			ISFramework.getString("mascot_set_position_up_left"), ISFramework.getString("mascot_set_position_up_right"),
			ISFramework.getString("mascot_set_position_back_bigger") };
	/**
	 * Part rectangles filled in load(): 0 return button centre, 1 back button centre, 2 settings
	 * button text, 3 slot title centre.
	 */
	private int[][] partPositions = new int[headerLabels.length][];
	public static final String[] optionSsaFiles =
	{ "/ui/systemoption_sub0.dat", "/ui/systemoption_sub1.dat", "/ui/systemoption_sub2.dat" };
	/**
	 * Vertical scroll of the settings rows in pixels, kept within 0..scrollMax; static so the
	 * inner option rows can subtract it when they draw and hit-test.
	 */
	public static int scrollOffset = 0;
	/**
	 * Scroller for the nine slot rows of view 1.
	 */
	private ScrollPanel slotScroll = new ScrollPanel();
	/**
	 * Scroller for the remove row plus the candidate mascots of view 2.
	 */
	private ScrollPanel listScroll = new ScrollPanel();
	/**
	 * FamiliarInfo entries that may go into selectedSlot, replaced each time a slot is chosen.
	 */
	private Vector equipList = new Vector();
	/**
	 * Only y is used: the preview camera height, clamped to 0.5..2.5 in draw.
	 */
	private Vector3 cameraPos = new Vector3();
	/**
	 * Only y is used: the orbit angle in degrees around the preview in view 1.
	 */
	private Vector3 cameraAngle = new Vector3();
	/**
	 * y is the spin speed from dragging, clamped to plus or minus 10 and multiplied by 0.9 each
	 * frame; view 1 adds it to the orbit angle and view 2 to the model's direction.
	 */
	private Vector3 cameraVelocity = new Vector3();
	/**
	 * Count dialog for equipping; while it is shown it takes every touch.
	 */
	private DialogWidget inputPanel = new DialogWidget();
	/**
	 * Last touch point on the preview during a drag, used to turn each move into a horizontal
	 * delta.
	 */
	private TouchPoint dragPoint = new TouchPoint();
	/**
	 * Model of the mascot picked in view 2, loaded by showMascot and given its animation by
	 * selectFrame.
	 */
	private MbacAnimation mascotRenderer = new MbacAnimation();
	/**
	 * Settings viewport in GL form {x, y, width, height}, set in load(); option rows also get it
	 * as the offset for their hit tests.
	 */
	private int[] viewportRect = new int[4];
	/**
	 * Previous touch point of a drag that scrolls the settings rows.
	 */
	private TouchPoint dragStart = new TouchPoint();
	/**
	 * OptionItem rows of view 3, in settings index order.
	 */
	private Vector optionItems = new Vector();
	/**
	 * Largest scrollOffset: total row height minus the viewport span, never below 0.
	 */
	private int scrollMax;
	/**
	 * Vertical scale given to the settings scroll bar every frame in update().
	 */
	private float scrollRatio;
	/**
	 * Height of the scroll bar holder part.
	 */
	private float scrollBarHeight;
	/**
	 * Screen distance the scroll bar travels as scrollOffset goes from 0 to scrollMax.
	 */
	private float scrollBarRange;

	/**
	 * Builds the two quads drawn side by side behind each slot row, with opposite vertical
	 * gradients; their sizes are set in load() once the row layout is known.
	 */
	public MascotScreen()
	{
		viewportRects = new ColorPolygon[2];
		viewportRects[0] = new ColorPolygon(0, 0, 0, 0);
		viewportRects[1] = new ColorPolygon(0, 0, 0, 0);

		viewportRects[0].setTopLeftColor(32, 0, 0, 0);
		viewportRects[0].setTopRightColor(32, 0, 0, 0);
		viewportRects[0].setBottomLeftColor(255, 0, 0, 0);
		viewportRects[0].setBottomRightColor(255, 0, 0, 0);
		viewportRects[1].setTopLeftColor(255, 0, 0, 0);
		viewportRects[1].setTopRightColor(255, 0, 0, 0);
		viewportRects[1].setBottomLeftColor(32, 0, 0, 0);
		viewportRects[1].setBottomRightColor(32, 0, 0, 0);
		previewSprite = new Sprite();
	}

	/**
	 * Frees what load() created: both screen layouts, the three settings-row layouts and the row
	 * background sprite.
	 */
	@Override
	public void onStop()
	{
		for (int i = 0; i < mainSsaFiles.length; i++)
			NativeUImanager.deleteSsaFile(mainSsaFiles[i]);
		for (int i = 0; i < optionSsaFiles.length; i++)
			NativeUImanager.deleteSsaFile(optionSsaFiles[i]);
		previewSprite.release();
	}

	/**
	 * Picks an animation of mascot_<rank>.d4d for a slot: slots 0 and 1 try baseFrame+3, slot 2
	 * baseFrame+6, slots 6 and 7 baseFrame+9, then baseFrame itself. An animation counts only if
	 * it has more than one frame. For example slot 6 with baseFrame 2 tries 11, then 2; if neither
	 * counts, 0 is set and false returned. The frame is reset to 0 first so the chosen animation
	 * starts at its beginning.
	 */
	public boolean selectFrame(int baseFrame, int slot, int rank)
	{
		mascotRenderer.setFrame(0.0F);
		String filename;
		switch (slot)
		{
		case 2:
			filename = "mascot_" + rank + ".d4d";
			if (NativeGraphics.getMaxFrame(filename, baseFrame + 6) > 1)
			{
				mascotRenderer.setBoneCount(baseFrame + 6);
				return true;
			}
			break;
		case 6:
		case 7:
			filename = "mascot_" + rank + ".d4d";
			if (NativeGraphics.getMaxFrame(filename, baseFrame + 9) > 1)
			{
				mascotRenderer.setBoneCount(baseFrame + 9);
				return true;
			}
			break;
		case 0:
		case 1:
			filename = "mascot_" + rank + ".d4d";
			if (NativeGraphics.getMaxFrame(filename, baseFrame + 3) > 1)
			{
				mascotRenderer.setBoneCount(baseFrame + 3);
				return true;
			}
			break;
		}
		// Reached for slots 3, 4, 5 and 8, and whenever the slot-specific animation has one frame
		// or fewer.
		filename = "mascot_" + rank + ".d4d";
		if (NativeGraphics.getMaxFrame(filename, baseFrame) > 1)
		{
			mascotRenderer.setBoneCount(baseFrame);
			return true;
		}
		mascotRenderer.setBoneCount(0);
		return false;
	}

	/**
	 * Draws the screen layout, then the active view. Views 1 and 2 first render the 3D preview
	 * into previewRect with a 0.1 near plane, set it back to 1, switch to 2D and draw captions
	 * plus the visible list rows clipped to the scroller's viewport.
	 */
	public void draw()
	{
		NativeUImanager.drawSsaOne(mainSsaFiles[0]);
		switch (screenState)
		{
		case 1:
		{
			GlTextRenderer.nearPlane = 0.1F;
			// With a display cutout one call sets both viewport and projection; otherwise they are
			// set separately.
			if (ISFramework.hasDisplayCutout())
				GlTextRenderer.setupViewportPerspective(previewRect);
			else
			{
				GlTextRenderer.setupViewportRect(previewRect);
				GlTextRenderer.setupPerspective();
			}
			GlTextRenderer.getGl().glMatrixMode(5888);
			GlTextRenderer.getGl().glLoadIdentity();

			// Clamp the camera height into 0.5..2.5 before it is used.
			cameraPos.y = Math.max(cameraPos.y, 0.5F);
			cameraPos.y = Math.min(cameraPos.y, 2.5F);

			// Velocity is added to the angle, then decays by 10% per frame, e.g. 10, 9, 8.1, so a
			// flick coasts to a stop.
			cameraAngle.y += cameraVelocity.y;
			cameraVelocity.y = (float) (cameraVelocity.y * 0.9D);

			// Orbit on a circle of radius 4 around the vertical axis, looking at the centre at the
			// same height; the start angle 90 gives cos 0 and sin 1, so the camera starts at (0,
			// 1.5, 4).
			GLU.gluLookAt(GlTextRenderer.getGl(), 4.0F * (float) Math.cos(cameraAngle.y * degToRad), cameraPos.y, 4.0F
					* (float) Math.sin(cameraAngle.y * degToRad), 0.0F, cameraPos.y, 0.0F, 0.0F, 1.0F, 0.0F);

			MascotManager.getInstance().updateAll(Vector3.ORIGIN, Vector3.ORIGIN);
			PlayerActor.getInstance2().moveToWithSpeed(Vector3.ORIGIN, Vector3.ORIGIN, lightIndex, 1);

			GlTextRenderer.nearPlane = 1.0F;
			GlTextRenderer.refreshLayout();

			GlTextRenderer.setupOrtho2D();
			GlTextRenderer.setTextColor(-1);
			GlTextRenderer.drawTextCentered(headerLabels[0], partPositions[0][0], partPositions[0][1]);
			GlTextRenderer.drawText(headerLabels[2], partPositions[2][0], partPositions[2][1]);

			// Only rows from the first visible index up to five rows on are drawn, capped at the
			// nine slots.
			int[] viewport = slotScroll.getViewBounds();
			int itemSize = slotScroll.getItemSize();
			int scrollPos = slotScroll.getScrollOffset();
			int startIndex = slotScroll.getScrollIndex();
			int endIndex = Math.min(startIndex + 5, 9);

			GlTextRenderer.setupViewportRect(viewport);
			int[] centerPos = NativeUImanager.getPartsPosition(mainSsaFiles[1], "label_center");
			int[] listTitlePos = NativeUImanager.getPartsPosition(mainSsaFiles[1], "button_parts0_str");
			int[] listStringPos = NativeUImanager.getPartsPosition(mainSsaFiles[1], "string_parts0_str");
			int[] listTitlePos2 = NativeUImanager.getPartsPosition(mainSsaFiles[1], "label");
			GlTextRenderer.setFontSize(centerPos[3] - centerPos[1]);

			// Row height and scroll are scaled to screen units for the native layout offset, while
			// text positions use the unscaled values.
			float listItemHeight = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
			float listScrollOffset = scrollPos * GlTextRenderer.getScreenInfo().getScaleY();

			for (int i = startIndex; i < endIndex; i++)
			{
				NativeUImanager.setPosition(mainSsaFiles[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (i
						* listItemHeight - listScrollOffset));
				NativeUImanager.drawSsaOne(mainSsaFiles[1]);

				// Row top in layout units, e.g. itemSize 80, scroll 120 and row 2 give 40.
				int listItemY = itemSize * i - scrollPos;

				// The two gradient halves span the label part: the first starts at its left edge,
				// the second at its horizontal midpoint.
				viewportRects[0].setPosition(listTitlePos2[0], listTitlePos2[1] + listItemY);
				viewportRects[1].setPosition(listTitlePos2[0] + (listTitlePos2[2] - listTitlePos2[0]) / 2, listTitlePos2[1] + listItemY);
				viewportRects[0].draw();
				viewportRects[1].draw();
				previewSprite.setOffset(listTitlePos2[0], listTitlePos2[1] + listItemY);
				previewSprite.draw();

				GlTextRenderer.drawTextCentered(positionLabels[i], centerPos[0], centerPos[1] + listItemY);
				// A filled slot shows the mascot name and its count right-aligned after a ×; an
				// empty one shows the none text.
				if (MascotManager.getInstance().hasSprite(i))
				{
					GlTextRenderer.drawText(MascotManager.getInstance().getSprite(i).getName(), listTitlePos[0], listTitlePos[1] + listItemY);
					GlTextRenderer.drawTextRightAligned("×" + MascotManager.getInstance().getSprite(i).getCount(), listStringPos[2],
							listStringPos[1] + listItemY);
				}
				else
					GlTextRenderer.drawText(ISFramework.getString("mascot_equip_none"), listTitlePos[0], listTitlePos[1]
							+ listItemY);
			}

			// Put the row layout back at offset 0 after the loop moved it for each row.
			NativeUImanager.setPosition(mainSsaFiles[1], 0, 0);
			GlTextRenderer.refreshLayout();
			GlTextRenderer.setTextColor(-1);
			break;
		}
		case 2:
		{
			GlTextRenderer.nearPlane = 0.1F;
			if (ISFramework.hasDisplayCutout())
				GlTextRenderer.setupViewportPerspective(previewRect);
			else
			{
				GlTextRenderer.setupViewportRect(previewRect);
				GlTextRenderer.setupPerspective();
			}
			GlTextRenderer.getGl().glMatrixMode(5888);
			GlTextRenderer.getGl().glLoadIdentity();

			// In view 2 a drag spins the model itself rather than the camera, with the same 10%
			// decay; the camera is fixed at (0, 0.5, 2) facing the origin.
			mascotRenderer.setDirectionAngle(mascotRenderer.getDirection().y + cameraVelocity.y);
			cameraVelocity.y = (float) (cameraVelocity.y * 0.9D);
			GLU.gluLookAt(GlTextRenderer.getGl(), 0.0F, 0.5F, 2.0F, 0.0F, 0.5F, 0.0F, 0.0F, 1.0F, 0.0F);

			// Only a mascot row has a model loaded; 0 (remove) and -1 do not.
			if (selectedIndex > 0)
				mascotRenderer.update();

			GlTextRenderer.nearPlane = 1.0F;
			GlTextRenderer.refreshLayout();
			GlTextRenderer.setupOrtho2D();

			// The return caption is dimmed while the count dialog is open.
			if (inputPanel.isShown())
				GlTextRenderer.setTextColor(-6515564);
			else
				GlTextRenderer.setTextColor(-1);

			GlTextRenderer.drawTextCentered(headerLabels[0], partPositions[0][0], partPositions[0][1]);

			GlTextRenderer.setTextColor(-1);
			if (selectedSlot != -1)
				GlTextRenderer.drawTextCentered(positionLabels[selectedSlot], partPositions[3][0], partPositions[3][1]);
			// Description lines of the selected mascot go into parts comment_str0, comment_str1
			// and so on; the bound check skips -1 and the remove row.
			if ((selectedIndex > 0) && (selectedIndex <= equipList.size()))
			{
				String[] comment = ((FamiliarInfo) equipList.get(selectedIndex - 1)).getNames();
				for (int i = 0; i < comment.length; i++)
					GlTextRenderer.drawTextAtPart(comment[i], mainSsaFiles[0], "comment_str" + i);
			}

			int[] viewport = listScroll.getViewBounds();
			int itemSize = listScroll.getItemSize();
			// One extra row for the remove entry at index 0; at most seven rows are drawn.
			int itemCount = equipList.size() + 1;
			int scrollPos = listScroll.getScrollOffset();
			int startIndex = listScroll.getScrollIndex();
			int endIndex = Math.min(startIndex + 7, itemCount);

			GlTextRenderer.setupViewportRect(viewport);
			int[] listTitlePos = NativeUImanager.getPartsPosition(mainSsaFiles[1], "button_parts0_str");
			int[] listStringPos = NativeUImanager.getPartsPosition(mainSsaFiles[1], "string_parts0_str");
			GlTextRenderer.setFontSize(listTitlePos[3] - listTitlePos[1]);

			float listItemHeight = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
			float listScrollOffset = scrollPos * GlTextRenderer.getScreenInfo().getScaleY();

			for (int i = startIndex; i < endIndex; i++)
			{
				NativeUImanager.setPosition(mainSsaFiles[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (i
						* listItemHeight - listScrollOffset));
				NativeUImanager.drawSsaOne(mainSsaFiles[1]);
				// The selected row is drawn in the normal colour and the others dimmed; a row with
				// the equipped rank then switches to its own colour.
				if (selectedIndex == i)
					GlTextRenderer.setTextColor(-1);
				else
					GlTextRenderer.setTextColor(-6515564);

				int listItemY = itemSize * i - scrollPos;
				if (i == 0)
					GlTextRenderer.drawText(headerLabels[1], listTitlePos[0], listTitlePos[1] + listItemY);
				else
				{
					if (equippedId == ((FamiliarInfo) equipList.get(i - 1)).getRank())
						GlTextRenderer.setTextColor(-16711681);

					GlTextRenderer.drawText(((FamiliarInfo) equipList.get(i - 1)).getTitle(), listTitlePos[0], listTitlePos[1] + listItemY);
					// The right column prints getIndex, the same value the count dialog's limit is
					// derived from.
					GlTextRenderer.drawTextRightAligned(((FamiliarInfo) equipList.get(i - 1)).getIndex() + "", listStringPos[2],
							listStringPos[1] + listItemY);
				}
			}

			NativeUImanager.setPosition(mainSsaFiles[1], 0, 0);
			GlTextRenderer.refreshLayout();
			GlTextRenderer.setTextColor(-1);

			// The dialog is drawn last so it lies over the list.
			inputPanel.draw();
			break;
		}
		// Settings view: no 3D pass, only the return caption and each option row clipped to
		// viewportRect at rowHeight font size.
		case 3:
			GlTextRenderer.setupOrtho2D();
			GlTextRenderer.setTextColor(-1);
			GlTextRenderer.drawTextCentered(headerLabels[0], partPositions[0][0], partPositions[0][1]);

			GlTextRenderer.setupViewportRect(viewportRect);
			GlTextRenderer.setFontSize(rowHeight);

			for (int i = 0; i < optionItems.size(); i++)
				((OptionItem) optionItems.get(i)).draw();

			GlTextRenderer.refreshLayout();
		}
	}

	/**
	 * Prepares everything draw, update and handleInput read: loads the layouts, reads part
	 * rectangles after switching to the frame each belongs to, builds the settings rows and both
	 * scrollers, and resets selection, camera and dirty state, ending in view 1 with scrollOffset
	 * 0.
	 */
	public void load()
	{
		String dir = ReportConfig.reportDir;
		// Both layouts share one image set: the first part file is loaded with the layout and the
		// other two are added to it.
		NativeUImanager.loadSsaFileB(dir, mainSsaFiles[0], partSsaFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dir, mainSsaFiles[0], partSsaFiles[1]);
		NativeUImanager.AddBmpFile(dir, mainSsaFiles[0], partSsaFiles[2]);
		NativeUImanager.loadSsaFileB(dir, mainSsaFiles[1], partSsaFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dir, mainSsaFiles[1], partSsaFiles[1]);
		NativeUImanager.AddBmpFile(dir, mainSsaFiles[1], partSsaFiles[2]);

		// Frame 5 of the row layout is the one shown in the slot list; its label part sizes the
		// gradient halves and the row sprite.
		NativeUImanager.gotoFrame(mainSsaFiles[1], 5);
		int[] largeTitlePos = NativeUImanager.getPartsPosition(mainSsaFiles[1], "label");

		viewportRects[0].setSize((largeTitlePos[2] - largeTitlePos[0]) / 2, largeTitlePos[3] - largeTitlePos[1]);
		viewportRects[1].setSize((largeTitlePos[2] - largeTitlePos[0]) / 2, largeTitlePos[3] - largeTitlePos[1]);

		previewSprite.loadFromZip("ui.zip", "ui/icon/back.dat");
		previewSprite.setSize(largeTitlePos[2] - largeTitlePos[0], largeTitlePos[3] - largeTitlePos[1]);

		// Frame 3 of the screen layout is the one shown in the settings view, so its viewport part
		// is read here.
		NativeUImanager.gotoFrame(mainSsaFiles[0], 3);
		// Converts the part rect (top-left origin) to a GL viewport (bottom-left origin). The
		// screen height is getTargetHeight. For example, with a height of 720
		// and a part from y=100 to y=500, the result is y=220 and height 720-100-220=400.
		int[] scrollViewPos = NativeUImanager.getPartsPosition(mainSsaFiles[0], "mascot_scroll_viewport");

		viewportRect[0] = scrollViewPos[0];
		viewportRect[1] = (GlTextRenderer.getTargetHeight() - scrollViewPos[3]);
		viewportRect[2] = (scrollViewPos[2] - viewportRect[0]);
		viewportRect[3] = (GlTextRenderer.getTargetHeight() - scrollViewPos[1] - viewportRect[1]);
		// Each settings-row layout is put on frame 1; the option rows read their parts from these
		// files further down.
		for (int i = 0; i < optionSsaFiles.length; i++)
		{
			NativeUImanager.loadSsaFileB(ReportConfig.reportDir, optionSsaFiles[i], partSsaFiles[0], 1.0F);
			NativeUImanager.gotoFrame(optionSsaFiles[i], 1);
		}
		partPositions[0] = NativeUImanager.getPartsPosition(mainSsaFiles[0], "return_button_center");
		rowHeight = (partPositions[0][3] - partPositions[0][1]);

		// opt runs down the settings list: it starts at two row heights, each layout() call
		// receives it as the row top (baseY) and returns the top of its layout's offset part,
		// which is added. E.g. rowHeight 40 and an offset of 120 give tops 80, 200, 320. After the
		// last row opt is the total list height.
		int opt = rowHeight * 2;
		optionItems.clear();
		ThreeButtonOption drawmode0 = new ThreeButtonOption();
		// Each row gets its MascotSettings index and current value; even indices are draw-mode
		// rows, odd ones count sliders.
		opt += drawmode0.layout(0, MascotSettings.getInstance().getValue(0), opt);
		drawmode0.setChoices(drawModeLabels);
		drawmode0.setLabel(sectionLabels[0]);

		optionItems.add(drawmode0);

		SliderOption num0 = new SliderOption();
		opt += num0.layout(1, MascotSettings.getInstance().getValue(1), opt);
		num0.setLabel(sectionLabels[1]);
		// setViewport needs the track quad that layout() creates, so it comes after it; the thumb
		// picks up the range set next on the following update().
		num0.setViewport(new int[]
		{ -12566528, -12566528, -160, -160 });
		num0.setRange(0, 9);
		optionItems.add(num0);

		ThreeButtonOption drawmode1 = new ThreeButtonOption();
		opt += drawmode1.layout(2, MascotSettings.getInstance().getValue(2), opt);
		drawmode1.setChoices(drawModeLabels);
		drawmode1.setLabel(sectionLabels[2]);
		optionItems.add(drawmode1);

		SliderOption num1 = new SliderOption();
		opt += num1.layout(3, MascotSettings.getInstance().getValue(3), opt);
		num1.setLabel(sectionLabels[3]);
		num1.setViewport(new int[]
		{ -12566528, -12566528, -160, -160 });
		num1.setRange(0, 9);
		optionItems.add(num1);

		// Rows 4 to 7 exist only when the extended option is 1, so the list has four or eight
		// rows.
		if ((GameConfig.extendedMascotOptions == 1))
		{
			ThreeButtonOption drawmode2 = new ThreeButtonOption();
			opt += drawmode2.layout(4, MascotSettings.getInstance().getValue(4), opt);
			drawmode2.setChoices(drawModeLabels);
			drawmode2.setLabel(sectionLabels[4]);
			optionItems.add(drawmode2);

			SliderOption num2 = new SliderOption();
			opt += num2.layout(5, MascotSettings.getInstance().getValue(5), opt);
			num2.setLabel(sectionLabels[5]);
			num2.setViewport(new int[]
			{ -12566528, -12566528, -160, -160 });
			num2.setRange(0, 9);
			optionItems.add(num2);

			ThreeButtonOption drawmode3 = new ThreeButtonOption();
			opt += drawmode3.layout(6, MascotSettings.getInstance().getValue(6), opt);
			drawmode3.setChoices(drawModeLabels);
			drawmode3.setLabel(sectionLabels[6]);
			optionItems.add(drawmode3);

			SliderOption num3 = new SliderOption();
			opt += num3.layout(7, MascotSettings.getInstance().getValue(7), opt);
			num3.setLabel(sectionLabels[7]);
			num3.setViewport(new int[]
			{ -12566528, -12566528, -160, -160 });
			num3.setRange(0, 9);
			optionItems.add(num3);
		}
		// How far the rows can scroll; 0 when they fit.
		scrollMax = Math.max(opt - (viewportRect[3] - viewportRect[1]), 0);

		// Reset the bar scale so its natural height is measured below.
		NativeUImanager.changeScale(mainSsaFiles[0], "mascot_scroll_bar", 1.0F, 1.0F);
		int[] holderRect = NativeUImanager.getPartsPosition(mainSsaFiles[0], "mascot_scroll_bar_holder");
		int[] scrollBarRect = NativeUImanager.getPartsPosition(mainSsaFiles[0], "mascot_scroll_bar");
		scrollBarHeight = (holderRect[3] - holderRect[1]);
		if ((scrollMax != 0) && (scrollBarRect[3] - scrollBarRect[1] != 0))
		{
			if (viewportRect[3] - viewportRect[1] != 0)
			{
				// scrollRatio = holder/bar × (1 − scrollMax/span), where span is viewportRect[3] −
				// viewportRect[1]. E.g. holder 400, bar 100, scrollMax 200 and span 800 give 4 ×
				// 0.75 = 3, and scrollBarRange = (400 − 100 × 3) × scaleY = 100 × scaleY. The zero
				// checks keep the divisions defined; in those cases scrollRatio is 0.
				scrollRatio = (scrollBarHeight / (scrollBarRect[3] - scrollBarRect[1]) - scrollBarHeight / (scrollBarRect[3] - scrollBarRect[1])
						* ((float) scrollMax / (viewportRect[3] - viewportRect[1])));
				scrollBarRange = ((scrollBarHeight - (scrollBarRect[3] - scrollBarRect[1]) * scrollRatio) * GlTextRenderer.getScreenInfo().getScaleY());
			}
			else
				scrollRatio = 0.0F;
		}
		else
			scrollRatio = 0.0F;

		// Frame 2 is the mascot-list view; its scroll parts configure listScroll and its
		// preview_viewport gives the preview area.
		NativeUImanager.gotoFrame(mainSsaFiles[0], 2);

		listScroll.setParts(mainSsaFiles[0], "mascot_scroll_hit", "mascot_scroll_viewport", "scroll_singlesize", "mascot_scroll_bar",
				"mascot_scroll_bar_holder", "mascot_scroll_bar_hit");
		listScroll.setup(6, ScrollPanel.TouchMode.TOUCH_UP);

		int[] previewArea = NativeUImanager.getPartsPosition(mainSsaFiles[0], "preview_viewport");
		// Converted to a bottom-left origin like viewportRect: y = target height − bottom, height
		// = bottom − top.
		previewRect = new int[4];
		previewRect[0] = previewArea[0];
		previewRect[1] = (GlTextRenderer.getTargetHeight() - previewArea[3]);
		previewRect[2] = (previewArea[2] - previewArea[0]);
		previewRect[3] = (previewArea[3] - previewArea[1]);

		partPositions[3] = NativeUImanager.getPartsPosition(mainSsaFiles[0], "position_title_center");
		// Frame 1 is the slot-list view; slotScroll reads the same part names as listScroll, but
		// in this frame.
		NativeUImanager.gotoFrame(mainSsaFiles[0], 1);
		slotScroll.setParts(mainSsaFiles[0], "mascot_scroll_hit", "mascot_scroll_viewport", "scroll_singlesize", "mascot_scroll_bar",
				"mascot_scroll_bar_holder", "mascot_scroll_bar_hit");
		slotScroll.setup(4, ScrollPanel.TouchMode.TOUCH_UP);

		cursorRect = new int[4];
		int[] cursorArea = NativeUImanager.getPartsPosition(mainSsaFiles[0], "preview_viewport");
		cursorRect[0] = cursorArea[0];
		cursorRect[1] = (GlTextRenderer.getTargetHeight() - cursorArea[3]);
		cursorRect[2] = (cursorArea[2] - cursorArea[0]);
		cursorRect[3] = (cursorArea[3] - cursorArea[1]);
		partPositions[1] = NativeUImanager.getPartsPosition(mainSsaFiles[0], "back_button_center");
		partPositions[2] = NativeUImanager.getPartsPosition(mainSsaFiles[0], "setting_button_str");

		// Start camera: height 1.5, angle 90 degrees, no spin.
		cameraPos = new Vector3(0.0F, 1.5F, 0.0F);
		cameraAngle = new Vector3(0.0F, 90.0F, 0.0F);
		cameraVelocity = new Vector3(0.0F, 0.0F, 0.0F);
		lightIndex = 0;
		selectedSlot = -1;
		this.selectedIndex = -1;
		equippedId = -1;

		inputPanel.reset();
		inputPanel.loadResources();

		mascotRenderer.markDirty();
		dirty = false;
		// Clears the recorded equip changes together with dirty, so a new session starts with
		// nothing to send.
		NativeConnection.ResetEquipMascotChangeData();
		screenState = 1;
		scrollOffset = 0;
	}

	/**
	 * Loads the model for a mascot rank: the zip number is rank/10 + 1, so rank 37 loads
	 * mascot/mascot_model_4.zip with file mascot_37.d4d; the frame is then set to a random point
	 * of the animation.
	 */
	public void showMascot(int rank)
	{
		int mascotId = rank / 10 + 1;
		mascotRenderer.loadMbacZip("mascot/mascot_model_" + mascotId + ".zip", "mascot_" + rank + ".d4d", 2, 4.0F);
		mascotRenderer.setFrame((float) (Math.random() * mascotRenderer.getMaxFrame()));
	}

	/**
	 * Per-frame logic for the active view: advances the preview counter and scroller counts,
	 * completes the count dialog in view 2 and moves the settings scroll bar in view 3.
	 */
	public void update()
	{
		switch (screenState)
		{
		case 1:
			// Adds 0.45 per unit of frame delta, then truncates: 10 with delta 16 becomes (int)(10
			// + 7.2) = 17.
			lightIndex = ((int) ((float) lightIndex + (float) (FrameTimer.getFrameDelta() * 45.0D / 100.0D)));
			slotScroll.onItemCountChanged(9);
			break;
		case 2:
			lightIndex = ((int) ((float) lightIndex + (float) (FrameTimer.getFrameDelta() * 45.0D / 100.0D)));
			inputPanel.update();
			// Only a mascot row has a model to animate.
			if (selectedIndex > 0)
				mascotRenderer.advanceLooping();
			// A finished dialog with result 0 and a count above 0 equips; any other outcome only
			// resets the dialog and stays in view 2.
			if (inputPanel.isFinished())
			{
				if (inputPanel.getResult() == 0)
				{
					int count = inputPanel.getNumber();
					if (count > 0)
					{
						// The slot is written only when it is empty or its count or rank differ,
						// so confirming the same choice again records nothing and leaves dirty as
						// it was.
						if ((!MascotManager.getInstance().hasSprite(selectedSlot))
								|| (MascotManager.getInstance().getSprite(selectedSlot).getCount() != count)
								|| (MascotManager.getInstance().getSprite(selectedSlot).getRank() != ((FamiliarInfo) equipList
										.get(selectedIndex - 1)).getRank()))
						{
							MascotManager.getInstance().addMascot(selectedSlot, ((FamiliarInfo) equipList.get(selectedIndex - 1)).getRank(),
									count, ((FamiliarInfo) equipList.get(selectedIndex - 1)).getCost());
							NativeConnection.setEquipMascotChangeData(selectedSlot, ((FamiliarInfo) equipList.get(selectedIndex - 1))
									.getRank(), count, 0);
							dirty = true;
						}
						// Back to the slot list with frames 1 and 5 and no row selected;
						// selectedSlot is left as it is.
						screenState = 1;
						NativeUImanager.gotoFrame(mainSsaFiles[0], 1);
						NativeUImanager.gotoFrame(mainSsaFiles[1], 5);
						selectedIndex = -1;
					}
				}
				inputPanel.reset();
			}
			else if (!inputPanel.isShown())
			{
				// The list size is refreshed only while no dialog is shown.
				listScroll.onItemCountChanged(equipList.size() + 1);
			}
			break;
		case 3:
			for (int i = 0; i < optionItems.size(); i++)
				((OptionItem) optionItems.get(i)).update();
			// Bar height follows scrollRatio, and its offset is scrollOffset's share of scrollMax
			// along scrollBarRange: 50 of 200 over a range of 100 gives 25.
			NativeUImanager.changeScale(mainSsaFiles[0], "mascot_scroll_bar", 1.0F, scrollRatio);
			if (scrollMax != 0)
				NativeUImanager.changePosition(mainSsaFiles[0], "mascot_scroll_bar", 0,
						(int) (scrollBarRange * ((float) scrollOffset / scrollMax)));
			else
				NativeUImanager.changePosition(mainSsaFiles[0], "mascot_scroll_bar", 0, 0);
		}
	}

	/**
	 * Reads touches for the active view. An open count dialog takes every touch. Views 1 and 2
	 * read native part touches for buttons and preview drags, then let their scroller pick a row;
	 * view 3 feeds raw touch pointers to the option rows, then handles buttons and scrolling.
	 */
	public void handleInput()
	{
		if (inputPanel.isShown())
		{
			inputPanel.processTouch();
			return;
		}
		// touchNames holds pairs of (part name, touch action)
		switch (screenState)
		{
		case 1:
			int touchCount = NativeUImanager.updateTouchParts(mainSsaFiles[0]);
			for (int i = 0; i < touchCount; i += 2)
				if (NativeUImanager.touchNames[(i + 1)].equals("DOWN"))
				{
					// Leaving: send the equip list only if something changed, refresh positions,
					// then leave the screen and switch chat and banner modes.
					if (NativeUImanager.touchNames[i].equals("return_button_hit"))
					{
						if (dirty)
							NativeConnection.sendEquipMascotList();
						MascotManager.getInstance().refreshAllPositions();
						ISFramework.moveToPart(i);
						ChatSender.changeMode(3);
						IslandMainScreen.setBannerMode(4);
					}
					else if (NativeUImanager.touchNames[i].equals("preview_viewport"))
					{
						cameraVelocity.y = 0.0F;
						dragPoint.x = NativeUImanager.touchPositions[i];
						dragPoint.y = NativeUImanager.touchPositions[(i + 1)];
					}
					else if (NativeUImanager.touchNames[i].equals("setting_button_hit"))
					{
						screenState = 3;
						NativeUImanager.gotoFrame(mainSsaFiles[0], 3);
					}
					else if (NativeUImanager.touchNames[i].equals("close_button_hit"))
					{
						if (dirty)
							NativeConnection.sendEquipMascotList();
						MascotManager.getInstance().refreshAllPositions();
						ISFramework.moveToPart(i);
					}
				}
				else if ((NativeUImanager.touchNames[(i + 1)].equals("MOVE")) && (NativeUImanager.touchNames[i].equals("preview_viewport")))
				{
					// Horizontal movement since the last point adds to the spin speed, capped at
					// plus or minus 10: a 25 pixel move from rest gives 10.
					float deltaX = NativeUImanager.touchPositions[i] - dragPoint.x;

					cameraVelocity.y += deltaX;
					cameraVelocity.y = Math.min(cameraVelocity.y, 10.0F);
					cameraVelocity.y = Math.max(cameraVelocity.y, -10.0F);

					dragPoint.x = NativeUImanager.touchPositions[i];
					dragPoint.y = NativeUImanager.touchPositions[(i + 1)];
				}
			// Nine slot rows; a change counts only if the press lands on the row's button part.
			slotScroll.handleTouchFull(9);
			if (slotScroll.isChanged())
			{
				int[] curPos = slotScroll.getDownOffset();
				if (IslandMenu.hitTest(mainSsaFiles[1], "button_parts0_hit", curPos[0], curPos[1]))
				{
					selectedSlot = slotScroll.getSelectedIndex();

					// Candidates are the items carrying this slot's bit flag.
					equipList = MascotManager.getInstance().getItemsWithFlag(MascotComment.bitFlags[selectedSlot]);

					this.selectedIndex = -1;
					// If the slot holds a mascot, its rank is looked up in the list and that row
					// (i+1) is preselected with its model shown; if the rank is not in the list no
					// row is selected, but equippedId stays set.
					if (MascotManager.getInstance().hasSprite(selectedSlot))
					{
						equippedId = MascotManager.getInstance().getSprite(selectedSlot).getRank();
						for (int i = 0; i < equipList.size(); i++)
							if (((FamiliarInfo) equipList.get(i)).getRank() == equippedId)
							{
								this.selectedIndex = (i + 1);
								if (this.selectedIndex > 0)
								{
									showMascot(((FamiliarInfo) equipList.get(i)).getRank());
									selectFrame(2, selectedSlot, ((FamiliarInfo) equipList.get(this.selectedIndex - 1)).getRank());
								}
								break;
							}
					}
					else
						equippedId = -1;
					// View 2 shows frames 2 and 6.
					screenState = 2;
					NativeUImanager.gotoFrame(mainSsaFiles[0], 2);
					NativeUImanager.gotoFrame(mainSsaFiles[1], 6);
				}
			}
			break;
		case 2:
			touchCount = NativeUImanager.updateTouchParts(mainSsaFiles[0]);
			for (int i = 0; i < touchCount; i += 2)
				if (NativeUImanager.touchNames[(i + 1)].equals("DOWN"))
				{
					if (NativeUImanager.touchNames[i].equals("return_button_hit"))
					{
						// Back to the slot list, clearing both selections; nothing is sent.
						screenState = 1;
						NativeUImanager.gotoFrame(mainSsaFiles[0], 1);
						NativeUImanager.gotoFrame(mainSsaFiles[1], 5);
						selectedSlot = -1;
						this.selectedIndex = -1;
					}
					else if (NativeUImanager.touchNames[i].equals("preview_viewport"))
					{
						cameraVelocity.y = 0.0F;
						dragPoint.x = NativeUImanager.touchPositions[i];
						dragPoint.y = NativeUImanager.touchPositions[(i + 1)];
					}
					else if (NativeUImanager.touchNames[i].equals("close_button_hit"))
					{
						if (dirty)
							NativeConnection.sendEquipMascotList();
						MascotManager.getInstance().refreshAllPositions();
						ISFramework.moveToPart(i);
					}
				}
				else if ((NativeUImanager.touchNames[(i + 1)].equals("MOVE")) && (NativeUImanager.touchNames[i].equals("preview_viewport")))
				{
					float f = NativeUImanager.touchPositions[i] - dragPoint.x;
					cameraVelocity.y += f;
					cameraVelocity.y = Math.min(cameraVelocity.y, 10.0F);
					cameraVelocity.y = Math.max(cameraVelocity.y, -10.0F);
					dragPoint.x = NativeUImanager.touchPositions[i];
					dragPoint.y = NativeUImanager.touchPositions[(i + 1)];
				}
			// Rows are the remove entry plus the candidates.
			listScroll.handleTouchFull(equipList.size() + 1);
			if (listScroll.isChanged())
			{
				// Tapping the row that is already selected confirms it; tapping another row only
				// selects and previews it.
				if (this.selectedIndex == listScroll.getSelectedIndex())
					if (this.selectedIndex == 0)
					{
						// Remove row: clears the slot, records rank 0 and count 0, marks dirty and
						// returns to the slot list.
						MascotManager.getInstance().removeSprite(selectedSlot);
						NativeConnection.setEquipMascotChangeData(selectedSlot, 0, 0, 0);
						dirty = true;
						screenState = 1;
						NativeUImanager.gotoFrame(mainSsaFiles[0], 1);
						NativeUImanager.gotoFrame(mainSsaFiles[1], 5);
						selectedSlot = -1;
						this.selectedIndex = -1;
					}
					else
					{
						// Dialog limit is getIndex minus countSameGroup for this rank and slot,
						// capped by getMaxSlots: 5 − 2 = 3 with a cap of 2 gives 2. The slider
						// starts at 1, or at 0 when the limit is 0.
						FamiliarInfo familiar = (FamiliarInfo) equipList.get(this.selectedIndex - 1);
						int amount = familiar.getIndex()
								- MascotManager.getInstance().countSameGroup(familiar.getRank(), selectedSlot);
						amount = Math.min(MascotManager.getInstance().getMaxSlots(), amount);
						inputPanel.setupItemSlider(ISFramework.getString("mascot_select_equip_num"),
								ISFramework.splitStrings(String.format(ISFramework.getString("mascot_equip_able_max"),
										new Object[]
										{ Integer.valueOf(MascotManager.getInstance().getMaxSlots()) })),
								ISFramework.getString("mascot_equip_confirm_yes"),
								ISFramework.getString("mascot_equip_confirm_no"), amount == 0 ? 0 : 1, amount);
					}
				else
				{
					this.selectedIndex = listScroll.getSelectedIndex();
					if (this.selectedIndex > 0)
					{
						showMascot(((FamiliarInfo) equipList.get(this.selectedIndex - 1)).getRank());
						selectFrame(2, selectedSlot, ((FamiliarInfo) equipList.get(this.selectedIndex - 1)).getRank());
					}
				}
			}
			break;
		case 3:
			boolean hit = false;
			// Up to 15 touch pointers are polled; every row sees each touch, and a result whose
			// second element is not -1 is written to MascotSettings at the index held in the
			// first.
			for (int touch = 0; touch < 15; touch++)
			{
				if (TouchInput.getTouchAction(touch) == TouchInput.TouchAction.DOWN)
				{
					for (int i = 0; i < optionItems.size(); i++)
					{
						int[] result = ((OptionItem) optionItems.get(i)).onTouchDown(TouchInput.getTouchPoint(touch), viewportRect);
						if (result[1] != -1)
							MascotSettings.getInstance().setValue(result[0], result[1]);
					}
				}
				else if (TouchInput.getTouchAction(touch) == TouchInput.TouchAction.MOVE)
				{
					for (int i = 0; i < optionItems.size(); i++)
					{
						int[] result = ((OptionItem) optionItems.get(i)).onTouchMove(TouchInput.getTouchPoint(touch), viewportRect);
						if (result[1] != -1)
						{
							MascotSettings.getInstance().setValue(result[0], result[1]);
							// A slider move sets hit, which skips the button and scroll handling
							// below for this call, so dragging a slider does not also scroll the
							// rows.
							hit = true;
						}
					}
				}
				else if (TouchInput.getTouchAction(touch) == TouchInput.TouchAction.UP)
				{
					for (int i = 0; i < optionItems.size(); i++)
					{
						int[] result = ((OptionItem) optionItems.get(i)).onTouchUp(TouchInput.getTouchPoint(touch), viewportRect);
						if (result[1] != -1)
							MascotSettings.getInstance().setValue(result[0], result[1]);
					}
				}
			}
			if (!hit)
			{
				touchCount = NativeUImanager.updateTouchParts(mainSsaFiles[0]);
				for (int i = 0; i < touchCount; i += 2)
					if (NativeUImanager.touchNames[(i + 1)].equals("DOWN"))
					{
						if (NativeUImanager.touchNames[i].equals("return_button_hit"))
						{
							// Returning also sends the settings and requests mascot info before
							// going back to view 1; the return stops processing the remaining
							// touches.
							screenState = 1;
							NativeUImanager.gotoFrame(mainSsaFiles[0], 1);
							ISFramework.moveToPart(i);
							selectedSlot = -1;
							this.selectedIndex = -1;
							MascotSettings.getInstance().sendSetting();
							VicinageManager.getInstance().requestMascotInfos();
							return;
						}
						if (NativeUImanager.touchNames[i].equals("close_button_hit"))
						{
							if (dirty)
								NativeConnection.sendEquipMascotList();
							MascotManager.getInstance().refreshAllPositions();
							ISFramework.moveToPart(i);
							MascotSettings.getInstance().sendSetting();
							VicinageManager.getInstance().requestMascotInfos();
							return;
						}
						if (NativeUImanager.touchNames[i].equals("mascot_scroll_hit"))
						{
							dragStart.x = NativeUImanager.touchPositions[i];
							dragStart.y = NativeUImanager.touchPositions[(i + 1)];
						}
					}
					else if (NativeUImanager.touchNames[(i + 1)].equals("MOVE"))
					{
						if (NativeUImanager.touchNames[i].equals("mascot_scroll_hit"))
						{
							// Scroll by the finger's upward movement, clamped to 0..scrollMax:
							// moving from y 100 to 70 adds 30.
							scrollOffset = ((int) (scrollOffset + (dragStart.y - NativeUImanager.touchPositions[(i + 1)])));
							if (scrollOffset < 0)
								scrollOffset = 0;
							else if (scrollOffset > scrollMax)
								scrollOffset = scrollMax;
							dragStart.x = NativeUImanager.touchPositions[i];
							dragStart.y = NativeUImanager.touchPositions[(i + 1)];
						}
					}
					else if (NativeUImanager.touchNames[(i + 1)].equals("UP"))
						dragStart = TouchPoint.NONE;
			}
		}
	}

	/**
	 * Base of one settings row. Subclasses lay themselves out from optionSsaFiles[index] at a
	 * vertical baseY and report touches through resultBuf as {settings index, new value}, with -1
	 * as the value for no change. resultBuf is reused on every call, so callers read it before the
	 * next one.
	 */
	public abstract class OptionItem
	{
		protected Sprite sprite = new Sprite();
		protected String label = "";
		protected int index;
		protected int[] resultBuf;
		protected int[] centerRect;
		protected int[] textRect;
		protected int labelOffset = 0;
		protected int baseY = 0;
		protected ColorPolygon[] rects = new ColorPolygon[2];

		OptionItem()
		{
			// Background sprite under the row label; the two quads get the same opposite gradients
			// as the slot rows.
			this.sprite.loadFromZip("ui.zip", "ui/icon/back.dat");
			this.sprite.setMirrored(true);

			this.rects[0] = new ColorPolygon(0, 0, 0, 0);
			this.rects[1] = new ColorPolygon(0, 0, 0, 0);

			this.rects[0].setTopLeftColor(32, 0, 0, 0);
			this.rects[0].setTopRightColor(32, 0, 0, 0);
			this.rects[0].setBottomLeftColor(255, 0, 0, 0);
			this.rects[0].setBottomRightColor(255, 0, 0, 0);
			this.rects[1].setTopLeftColor(255, 0, 0, 0);
			this.rects[1].setTopRightColor(255, 0, 0, 0);
			this.rects[1].setBottomLeftColor(32, 0, 0, 0);
			this.rects[1].setBottomRightColor(32, 0, 0, 0);

			this.resultBuf = new int[2];

			this.centerRect = new int[4];
			this.textRect = new int[4];
		}

		/**
		 * Tests a point against a part of this row's layout, moved by the viewport origin and
		 * vertically by baseY minus the scroll; left and right edges are inclusive, top and bottom
		 * exclusive.
		 */
		public boolean isHit(TouchPoint tp, int[] viewportPos, String targetPart)
		{
			int[] hitRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], targetPart);
			float left = hitRect[0] + viewportPos[0];
			float right = hitRect[2] + viewportPos[0];
			float top = hitRect[1] + viewportPos[1] + this.baseY - MascotScreen.scrollOffset;
			float bottom = hitRect[3] + viewportPos[1] + this.baseY - MascotScreen.scrollOffset;
			if ((left <= tp.x) && (tp.x <= right) && (top < tp.y) && (tp.y < bottom))
				return true;
			return false;
		}

		public void setLabel(String l)
		{
			this.label = l;
		}

		abstract void draw();

		abstract void update();

		abstract int[] onTouchDown(TouchPoint tp, int[] viewportPos);

		abstract int[] onTouchMove(TouchPoint tp, int[] viewportPos);

		abstract int[] onTouchUp(TouchPoint tp, int[] viewportPos);
	}

	/**
	 * Row of three exclusive buttons whose value 0, 1 or 2 is the pressed one; it reads
	 * optionSsaFiles[2] and draws a cursor behind the chosen button.
	 */
	public class ThreeButtonOption extends MascotScreen.OptionItem
	{
		private int pressedIndex;
		private int slot;
		private String[] labels;
		private int[][] valueRects;
		private int[][] labelRects;
		private Sprite cursorSprite;
		private int[] cursorPos;

		public ThreeButtonOption()
		{
			this.valueRects = new int[3][4];
			this.labelRects = new int[3][4];
			this.cursorPos = new int[2];
			this.labels = new String[3];
			this.index = 2;
		}

		/**
		 * Stores the settings index and value, reads the row parts, sizes the cursor and puts it
		 * on the chosen button, and returns the top of the offset part as the distance to the next
		 * row.
		 */
		int layout(int n, int pid, int offsetY)
		{
			this.slot = n;
			this.pressedIndex = pid;
			int keyPos[] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "option_center");
			this.centerRect = keyPos;
			this.textRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "option_str");
			this.sprite.setSize(this.textRect[2] - this.textRect[0], this.textRect[3] - this.textRect[1]);
			for (int i = 0; i < 3; i++)
			{
				this.valueRects[i] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_center" + i);
				this.labelRects[i] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str" + i);
			}
			int[] pCenterRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "offset");
			this.baseY = offsetY;
			int[] labelRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "option_str");
			this.labelOffset = ((labelRect[3] - labelRect[1]) / 2);
			this.cursorSprite = new Sprite();
			this.cursorSprite.loadFromZip("ui.zip", "ui/icon/cursor.dat");
			this.cursorSprite.setMirrored(true);
			int[] cursorRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str0");
			int l = cursorRect[2] - cursorRect[0];
			int t = cursorRect[3] - cursorRect[1];
			// The cursor is the first button's text size plus padding of 36 by 12 screen units,
			// widened by 20%: text width 100 and unitX 2 give (100 + 72) × 1.2 = 206.
			int vw = (int) (GlTextRenderer.getScreenInfo().getUnitX() * 36.0F);
			int vh = (int) (GlTextRenderer.getScreenInfo().getUnitY() * 12.0F);
			int w = (int) ((l + vw) * 1.2);
			int h = t + vh;
			this.cursorSprite.setSize(w, h);
			// A value outside 0..2 puts the cursor on button 0.
			switch (this.pressedIndex)
			{
			case 0:
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
				this.cursorPos[1] = ((cursorRect[3] + cursorRect[1]) / 2);
				break;
			case 1:
				cursorRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str1");
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
				this.cursorPos[1] = ((cursorRect[3] + cursorRect[1]) / 2);
				break;
			case 2:
				cursorRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str2");
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
				this.cursorPos[1] = ((cursorRect[3] + cursorRect[1]) / 2);
				break;
			default:
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
				this.cursorPos[1] = ((cursorRect[3] + cursorRect[1]) / 2);
			}
			return pCenterRect[1];
		}

		/**
		 * Copies at most three captions; extra ones are ignored and missing ones stay null.
		 */
		public void setChoices(String[] dtl)
		{
			for (int i = 0; i < dtl.length; i++)
			{
				if (i >= this.labels.length)
					break;
				this.labels[i] = dtl[i];
			}
		}

		/**
		 * Draws the two gradient halves meeting at x, each half the given width (300 gives 150 per
		 * side), then the background sprite at x; every y is shifted by baseY and the scroll.
		 */
		private void drawBar(int l, int h, int x, int y)
		{
			l /= 2;
			this.rects[0].setPosition(x - l, this.baseY + y - MascotScreen.scrollOffset - this.labelOffset);
			this.rects[0].setSize(l, h);
			this.rects[1].setPosition(x, this.baseY + y - MascotScreen.scrollOffset - this.labelOffset);
			this.rects[1].setSize(l, h);
			this.rects[0].draw();
			this.rects[1].draw();
			this.sprite.setOffset(x, y + this.baseY - MascotScreen.scrollOffset);
			this.sprite.draw();
		}

		/**
		 * Draws the text twice, first offset by one screen unit on each axis in a fixed colour,
		 * then in the given colour at the spot, for a shadow effect.
		 */
		private void drawLabel(String text, int x, int y, int color)
		{
			GlTextRenderer.setTextColor(-16777216);
			GlTextRenderer.drawTextCentered(text, (int) (x + GlTextRenderer.getScreenInfo().getUnitX()), (int) (y
					+ GlTextRenderer.getScreenInfo().getUnitY() + this.baseY - MascotScreen.scrollOffset - this.labelOffset));
			GlTextRenderer.setTextColor(color);
			GlTextRenderer.drawTextCentered(text, x, y + this.baseY - MascotScreen.scrollOffset - this.labelOffset);
		}

		@Override
		void draw()
		{
			int length = this.textRect[2] - this.textRect[0];
			int height = this.textRect[3] - this.textRect[1];
			drawBar(length, height, this.centerRect[0], this.textRect[1]);
			this.cursorSprite.setOffset(this.cursorPos[0], this.cursorPos[1] + this.baseY - MascotScreen.scrollOffset - this.labelOffset);
			this.cursorSprite.draw();
			drawLabel(this.label, this.centerRect[0], this.centerRect[1], -1);
			drawLabel(this.labels[0], this.valueRects[0][0], this.valueRects[0][1], -1);
			drawLabel(this.labels[1], this.valueRects[1][0], this.valueRects[1][1], -1);
			drawLabel(this.labels[2], this.valueRects[2][0], this.valueRects[2][1], -1);
		}

		@Override
		void update()
		{
		}

		/**
		 * Only a press on a button other than the current one counts: it becomes the value, the
		 * cursor moves horizontally to that button's text centre and {slot, value} is returned;
		 * otherwise both entries are -1. The else chain lets at most one button change per call.
		 */
		@Override
		int[] onTouchDown(TouchPoint tp, int[] viewportPos)
		{
			this.resultBuf[0] = -1;
			this.resultBuf[1] = -1;
			if ((this.pressedIndex != 0) && (isHit(tp, viewportPos, "s_button_hit0")))
			{
				ISFramework.moveTo((int) tp.x, (int) tp.y);
				this.pressedIndex = 0;
				this.resultBuf[0] = this.slot;
				this.resultBuf[1] = 0;
				int cursorRect[] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str0");
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
			}
			else if ((this.pressedIndex != 1) && (isHit(tp, viewportPos, "s_button_hit1")))
			{
				ISFramework.moveTo((int) tp.x, (int) tp.y);
				this.pressedIndex = 1;
				this.resultBuf[0] = this.slot;
				this.resultBuf[1] = 1;
				int cursorRect[] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str1");
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
			}
			else if ((this.pressedIndex != 2) && (isHit(tp, viewportPos, "s_button_hit2")))
			{
				ISFramework.moveTo((int) tp.x, (int) tp.y);
				this.pressedIndex = 2;
				this.resultBuf[0] = this.slot;
				this.resultBuf[1] = 2;
				int cursorRect[] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str2");
				this.cursorPos[0] = ((cursorRect[2] + cursorRect[0]) / 2);
			}

			return this.resultBuf;
		}

		/**
		 * Buttons react only to presses, so move and release never change a value.
		 */
		@Override
		int[] onTouchMove(TouchPoint tp, int[] viewportPos)
		{
			this.resultBuf[0] = -1;
			this.resultBuf[1] = -1;
			return this.resultBuf;
		}

		@Override
		int[] onTouchUp(TouchPoint tp, int[] viewportPos)
		{
			this.resultBuf[0] = -1;
			this.resultBuf[1] = -1;
			return this.resultBuf;
		}
	}

	/**
	 * Row with a horizontal slider over the s_button_hit1 part of optionSsaFiles[1]; the value is
	 * set by press and drag and shown as text.
	 */
	public class SliderOption extends MascotScreen.OptionItem
	{
		private String valueLabel;
		private int[][] valueRects;
		private Sprite sliderSprite;
		private int[] trackRect;
		private int[] valueRange;
		private ColorPolygon sliderRect;
		private int sliderValue;
		private boolean dragging;
		private int[] viewport = new int[4];
		private int slotIndex;

		/**
		 * The thumb is drawn at half its image size after dividing out the screen scale.
		 */
		public SliderOption()
		{
			this.sliderSprite = new Sprite();
			this.sliderSprite.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
			this.sliderSprite.setMirrored(true);
			int l = this.sliderSprite.getWidth();
			int t = this.sliderSprite.getHeight();
			l = (int) (l / GlTextRenderer.getScreenInfo().getScaleX() / 2.0F);
			t = (int) (t / GlTextRenderer.getScreenInfo().getScaleY() / 2.0F);
			this.sliderSprite.setSize(l, t);
			this.valueLabel = "";
			this.valueRects = new int[1][4];
			this.trackRect = new int[4];
			this.valueRange = new int[2];
			this.dragging = false;
			this.index = 1;
		}

		/**
		 * Puts the thumb at the track's left end for the minimum or below, its right end for the
		 * maximum or above, and linearly between: a 100..300 track with range 0..9 and value 3
		 * gives x = 100 + 200 × 3/9 = 166. Y is the track centre less the scroll.
		 */
		private void layoutThumb(int value, int y)
		{
			if (value <= this.valueRange[0])
				this.sliderSprite.setOffset(this.trackRect[0], (this.trackRect[3] + this.trackRect[1]) / 2 - MascotScreen.scrollOffset);
			else if (value >= this.valueRange[1])
				this.sliderSprite.setOffset(this.trackRect[2], (this.trackRect[3] + this.trackRect[1]) / 2 - MascotScreen.scrollOffset);
			else
				this.sliderSprite.setOffset((int) (this.trackRect[0] + (this.trackRect[2] - this.trackRect[0])
						* ((float) (value - this.valueRange[0]) / (this.valueRange[1] - this.valueRange[0]))), (this.trackRect[3] + this.trackRect[1])
						/ 2 - MascotScreen.scrollOffset);
			this.sliderRect.setPosition(this.trackRect[0], this.trackRect[1] - MascotScreen.scrollOffset);
		}

		/**
		 * Turns a touch x into a value: the offset into the track over its width, times the number
		 * of values (max − min + 1), truncated, then clamped to the range. A 100..300 track, range
		 * 0..9 and x 200 after subtracting the viewport give 100/200 × 10 = 5. The thumb x follows
		 * the finger unless clamped to an end.
		 */
		private int valueAtPoint(TouchPoint tp, int[] viewportPos)
		{
			NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_str1");
			float mx = tp.x - viewportPos[0];
			int sw = this.trackRect[2] - this.trackRect[0];
			int value = (int) ((mx - this.trackRect[0]) / sw * (this.valueRange[1] - this.valueRange[0] + 1));
			if (value <= this.valueRange[0])
			{
				value = this.valueRange[0];
				this.sliderSprite.setOffsetX(this.trackRect[0]);
			}
			else if (value >= this.valueRange[1])
			{
				value = this.valueRange[1];
				this.sliderSprite.setOffsetX(this.trackRect[2]);
			}
			else
				this.sliderSprite.setOffsetX((int) (this.trackRect[0] + sw * ((mx - this.trackRect[0]) / sw)));
			return value;
		}

		/**
		 * Reads the row parts, takes s_button_hit1 as the track moved down by baseY minus half the
		 * label height, creates the track quad, loads the current value from MascotSettings and
		 * places the thumb. Returns the top of the offset part as the row step.
		 */
		int layout(int n, int value, int offsetY)
		{
			this.centerRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "option_center");
			this.textRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "option_str");

			int[] pCenterRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "offset");
			this.baseY = offsetY;
			this.dragging = false;
			this.valueRects[0] = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_center" + 0);

			int[] labelRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "option_str");
			this.sprite.setSize(this.textRect[2] - this.textRect[0], this.textRect[3] - this.textRect[1]);
			this.labelOffset = ((labelRect[3] - labelRect[1]) / 2);
			this.slotIndex = n;
			this.sliderValue = MascotSettings.getInstance().getValue(this.slotIndex);

			int[] btnHitRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], "s_button_hit1");
			this.trackRect = btnHitRect;
			trackRect[1] += this.baseY - this.labelOffset;
			trackRect[3] += this.baseY - this.labelOffset;
			this.sliderRect = new ColorPolygon(this.trackRect[0], this.trackRect[1], this.trackRect[2] - this.trackRect[0],
					this.trackRect[3] - this.trackRect[1]);

			this.sliderSprite.setOffsetY((this.trackRect[3] + this.trackRect[1]) / 2);
			layoutThumb(this.sliderValue, this.baseY);
			return pCenterRect[1];
		}

		private void drawBar(int l, int h, int x, int y)
		{
			l /= 2;
			this.rects[0].setPosition(x - l, this.baseY + y - MascotScreen.scrollOffset - this.labelOffset);
			this.rects[0].setSize(l, h);
			this.rects[1].setPosition(x, this.baseY + y - MascotScreen.scrollOffset - this.labelOffset);
			this.rects[1].setSize(l, h);
			this.rects[0].draw();
			this.rects[1].draw();
			this.sprite.setOffset(x, y + this.baseY - MascotScreen.scrollOffset);
			this.sprite.draw();
		}

		private void drawLabel(String text, int x, int y, int color)
		{
			GlTextRenderer.setTextColor(-16777216);
			GlTextRenderer.drawTextCentered(text, (int) (x + GlTextRenderer.getScreenInfo().getUnitX()), (int) (y
					+ GlTextRenderer.getScreenInfo().getUnitY() + this.baseY - MascotScreen.scrollOffset - this.labelOffset));
			GlTextRenderer.setTextColor(color);
			GlTextRenderer.drawTextCentered(text, x, y + this.baseY - MascotScreen.scrollOffset - this.labelOffset);
		}

		@Override
		void draw()
		{
			int length = this.textRect[2] - this.textRect[0];
			int height = this.textRect[3] - this.textRect[1];
			drawBar(length, height, this.centerRect[0], this.textRect[1]);
			this.sliderRect.draw();
			this.sliderSprite.draw();
			drawLabel(this.label, this.centerRect[0], this.centerRect[1], -1);
			drawLabel(this.sliderValue + this.valueLabel, this.valueRects[0][0], this.valueRects[0][1], -1);
		}

		/**
		 * Horizontal bounds come from the track rather than the named part, so the whole track
		 * width responds; vertical bounds still come from the part.
		 */
		@Override
		public boolean isHit(TouchPoint tp, int[] viewportPos, String targetPart)
		{
			int[] hitRect = NativeUImanager.getPartsPosition(MascotScreen.optionSsaFiles[this.index], targetPart);
			float left = this.trackRect[0] + viewportPos[0];

			float right = this.trackRect[2] + viewportPos[0];

			float top = hitRect[1] + viewportPos[1] + this.baseY - MascotScreen.scrollOffset;
			float bottom = hitRect[3] + viewportPos[1] + this.baseY - MascotScreen.scrollOffset;
			if ((left <= tp.x) && (tp.x <= right) && (top < tp.y) && (tp.y < bottom))
			{
				return true;
			}
			return false;
		}

		/**
		 * Repositions the thumb each frame so scroll changes and a range set after layout take
		 * effect.
		 */
		@Override
		void update()
		{
			layoutThumb(this.sliderValue, this.baseY - MascotScreen.scrollOffset);
		}

		/**
		 * A press on the row's middle text part sets the value from the touch and starts a drag;
		 * valueAtPoint clamps, so with min ≤ max the range check passes and {slot, value} is
		 * returned. A miss returns -1s and leaves any drag state as it was.
		 */
		@Override
		int[] onTouchDown(TouchPoint tp, int[] viewportPos)
		{
			if (isHit(tp, viewportPos, "s_button_str1"))
			{
				this.sliderValue = valueAtPoint(tp, viewportPos);
				if ((this.sliderValue >= this.valueRange[0]) && (this.sliderValue <= this.valueRange[1]))
				{
					this.resultBuf[0] = this.slotIndex;
					this.resultBuf[1] = this.sliderValue;
					ISFramework.moveTo((int) tp.x, (int) tp.y);
				}
				this.dragging = true;
			}
			else
			{
				this.resultBuf[0] = -1;
				this.resultBuf[1] = -1;
			}
			return this.resultBuf;
		}

		/**
		 * While dragging, every move reports the new value; otherwise both entries are -1.
		 */
		@Override
		int[] onTouchMove(TouchPoint tp, int[] viewportPos)
		{
			this.resultBuf[0] = -1;
			this.resultBuf[1] = -1;
			if (this.dragging)
			{
				this.sliderValue = valueAtPoint(tp, viewportPos);
				if ((this.sliderValue >= this.valueRange[0]) && (this.sliderValue <= this.valueRange[1]))
				{
					this.resultBuf[0] = this.slotIndex;
					this.resultBuf[1] = this.sliderValue;
				}
			}
			return this.resultBuf;
		}

		@Override
		int[] onTouchUp(TouchPoint tp, int[] viewportPos)
		{
			// Release never changes a value; it only ends the drag.
			this.resultBuf[0] = -1;
			this.resultBuf[1] = -1;
			this.dragging = false;
			return this.resultBuf;
		}

		/**
		 * Colours the track quad with four corner colours; the quad exists only after layout() has
		 * run.
		 */
		void setViewport(int[] b)
		{
			this.sliderRect.setColors(b[0], b[1], b[2], b[3]);
		}

		/**
		 * Sets the inclusive value range; load() uses 0..9 for every count slider.
		 */
		void setRange(int b, int t)
		{
			this.valueRange[0] = b;
			this.valueRange[1] = t;
		}
	}
}
