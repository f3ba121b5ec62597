/*
 * A touch-driven pulldown list widget. Closed, it draws one framed row with the selected item's
 * text, or emptyText when nothing is selected. Open, it draws a cancel row plus a clipped,
 * scrollable window of items, and a scroll-bar thumb taken from a shared native UI file.
 * handleTouch turns touch actions into state changes. A DOWN on the closed frame opens it, a first
 * UP on a row marks it pending, and a second UP on the same row selects it and closes the list. A
 * vertical drag of more than 50 units from the press point switches the gesture to scrolling.
 * setSize has to run before draw or handleTouch, since both divide by the row height, which starts
 * at zero.
 */
package app.ui2;

import app.config.ReportConfig;
import app.input.TouchInput;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;

import java.util.Vector;

public class Dropdown
{
	/**
	 * Loads each pulldown file with the first icon file and adds the remaining icon files as
	 * bitmaps. Each string becomes an item whose value is Integer.MIN_VALUE. Defaults are 4
	 * visible rows, font height 12 and no selection.
	 */
	public Dropdown(String[] items)
	{
		for (int i = 0; i < pulldownFiles.length; ++i)
		{
			NativeUImanager.loadSsaFileB(ReportConfig.reportDir, pulldownFiles[i], iconFiles[0], 1.0F);
			for (int j = 1; j < iconFiles.length; ++j)
				NativeUImanager.AddBmpFile(ReportConfig.reportDir, pulldownFiles[i], iconFiles[j]);
		}

		// Frame 1 of the first file is set before the scroll bar part's rectangle is read from it.
		NativeUImanager.gotoFrame(pulldownFiles[0], 1);

		// The scroll bar rectangle is read once and shared by all instances
		if (scrollBarLoaded == false)
		{
			scrollBarRect = NativeUImanager.getPartsPosition(pulldownFiles[0], "scroll_bar");
			// Later instances reuse this static array itself, not a further clone, so every
			// instance after the first shares one array.
			scrollBarParts = scrollBarRect.clone();
			scrollBarLoaded = true;
		}
		else
		{
			scrollBarRect = scrollBarParts;
		}

		this.items = new Vector();
		for (String item : items) {
			this.items.add(new PulldownItem(item));
		}

		this.emptyText = "";

		mainFrame = new ColorPolygon(0, 0, 0, 0);
		mainFrame.setColor(-16777216);

		shadowBox = new ColorPolygon(0, 0, 0, 0);
		shadowBox.setColor(-1);

		itemBox = new ColorPolygon(0, 0, 0, 0);
		itemBox.setColor(-16777216);

		highlightBox = new ColorPolygon(0, 0, 0, 0);
		highlightBox.setColor(1895825407);

		selectBox = new ColorPolygon(0, 0, 0, 0);
		selectBox.setColor(-1);

		itemSize = new int[2];
		textOffset = new int[2];
		visibleCount = 4;
		// With 6 items and 4 visible rows, hasScrollBar is true and shownCount is 4.
		hasScrollBar = (this.items.size() > this.visibleCount);
		shownCount = Math.min(this.visibleCount, this.items.size());
		fontHeight = 12;
		selectedIndex = -1;
		pendingIndex = -1;
		expanded = false;
		scrollOffset = 0;
		layoutMode = 0;
		resetTouch();
	}

	/**
	 * Only the derived counts are refreshed here; frame sizes follow on the next updateLayout
	 * call.
	 */
	public void addItem(String text, int value)
	{
		items.add(new PulldownItem(text, value));
		shownCount = Math.min(visibleCount, items.size());
		hasScrollBar = (items.size() > visibleCount);
	}

	public void clearItems()
	{
		// reset runs first and closes the list, so its layout update uses the collapsed sizes,
		// which do not depend on the item count.
		reset();
		items.clear();
		shownCount = Math.min(visibleCount, items.size());
		hasScrollBar = (items.size() > visibleCount);
	}

	public void collapse()
	{
		scrollOffset = 0;
		expanded = false;
		updateLayout();
	}

	public void draw()
	{
		GlTextRenderer.setFontSize(fontHeight);
		GlTextRenderer.setColor(fontColor);
		if (expanded)
		{
			if (layoutMode == 0)
			{
				shadowBox.draw();
				mainFrame.draw();

				int[] clip = new int[4];
				int[] origin = new int[] { mainFrame.getX(), mainFrame.getY() };

				// The cancel label fills the top row; items start one row below it.
				GlTextRenderer.drawText(cancelLabel, mainFrame.getX() + textOffset[0], mainFrame.getY() + textOffset[1]);
				int count = items.size();

				// First and one-past-last row indices, which include one extra row that may be
				// only partly visible. With a row height of 40, scrollOffset 100, 4 visible rows
				// and 10 items, rows 2 to 6 are drawn, and row 2 sits at y = 80 - 100 = -20,
				// partly clipped.
				int i = scrollOffset / itemSize[1];
				int j = Math.min(visibleCount + i + 1, count);

				int k = scrollOffset;

				clip[0] = origin[0];
				// The clip rectangle uses a y measured from the screen bottom, so the list's lower
				// edge, including the cancel row, is subtracted from the screen height.
				clip[1] = (GlTextRenderer.getScreenHeight() - (origin[1] + itemSize[1] * (Math.min(visibleCount, count) + 1)));
				clip[2] = itemSize[0];
				clip[3] = (itemSize[1] * Math.min(visibleCount, count));

				GlTextRenderer.setupViewportRect(clip);
				while (i < j)
				{
					// Each row's y is row * height - scrollOffset from 0, relying on the viewport
					// set just above.
					selectBox.setPosition(0, itemSize[1] * i - k);
					selectBox.draw();

					itemBox.setPosition(0, itemSize[1] * i - k + 2);
					// Shifting itemBox down 2 and shortening it by 2 leaves a 2-pixel strip of
					// selectBox showing as a separator.
					itemBox.setSize(itemBox.getWidth(), itemBox.getHeight() - 2);
					itemBox.draw();

					// The full size is restored; otherwise itemBox would shrink by 2 on every row.
					itemBox.setSize(itemSize[0], itemSize[1]);

					if (items.get(i) == null) {
						break;
					}
					String str = ((PulldownItem)items.get(i)).getText();
					// The pending row gets one text colour and a highlightBox drawn over it. Other
					// rows use a second colour, after which the colour is set back.
					if (i == pendingIndex)
					{
						GlTextRenderer.setColor(-1);
						GlTextRenderer.drawText(str, textOffset[0], itemSize[1] * i + textOffset[1] - k);

						highlightBox.setPosition(0, itemSize[1] * i - k);
						highlightBox.draw();
					}
					else
					{
						GlTextRenderer.setColor(-6515564);
						GlTextRenderer.drawText(str, textOffset[0], itemSize[1] * i + textOffset[1] - k);
						GlTextRenderer.setColor(-1);
					}
					++i;
				}
				if (hasScrollBar == true)
				{
					int rowHeight = itemSize[1];
					float visibleHeight = visibleCount * rowHeight;
					float totalHeight = rowHeight * items.size();
					// The thumb length is visibleHeight * visibleCount / itemCount. With rows of
					// 40, 4 visible and 10 items, this gives visible 160, total 400 and thumb 64.
					// A scrollOffset of 120 then gives thumbY = 96 * 120 / 240 = 48 at a y scale
					// of 1.
					float thumbLength = visibleHeight / ((float) items.size() / visibleCount);

					// Stretches the loaded part's height (rect[3] - rect[1]) to the thumb length.
					float thumbScale = thumbLength / (scrollBarRect[3] - scrollBarRect[1]);
					int barX = (int)(itemSize[0] * GlTextRenderer.getViewport().getScaleX());
					// The thumb moves over the free track length (visibleHeight - thumbLength) in
					// proportion to scrollOffset divided by the largest possible offset. That offset
					// is nonzero here, because a scroll bar means items.size() > visibleCount.
					float thumbY = (visibleHeight - thumbLength) * (scrollOffset * GlTextRenderer.getViewport().getScaleY() / (totalHeight - visibleHeight));

					NativeUImanager.setPosition(pulldownFiles[0], barX, (int)thumbY);
					NativeUImanager.changeScale(pulldownFiles[0], "scroll_bar", 1.0F, thumbScale);
					NativeUImanager.drawSsaOne(pulldownFiles[0]);

				}

				GlTextRenderer.refreshLayout();

				return;
			}
			else if (layoutMode == 1)
			{
				int[] clip = new int[4];

				int count = items.size();
				// The list opens upwards from the frame
				shadowBox.setOffset(0, -(shownCount * itemSize[1]));
				mainFrame.setOffset(0, -(shownCount * itemSize[1]));
				shadowBox.draw();
				mainFrame.draw();

				int[] origin = new int[] { mainFrame.getX(), mainFrame.getY() };

				GlTextRenderer.drawText(cancelLabel, origin[0] + textOffset[0], origin[1] + textOffset[1]);

				int first = scrollOffset / itemSize[1];
				int end = Math.min(visibleCount + first + 1, count);

				int k = scrollOffset;

				clip[0] = origin[0];
				// Unlike mode 0, no row heights are added to origin y for the clip edge here.
				clip[1] = (GlTextRenderer.getScreenHeight() - origin[1]);
				clip[2] = itemSize[0];
				clip[3] = (itemSize[1] * Math.min(visibleCount, count));

				GlTextRenderer.setupViewportRect(clip);
				for (int i = first; i < end; i++)
				{
					selectBox.setPosition(0, itemSize[1] * i - k);
					selectBox.draw();

					// No 2-pixel shift here, so the separator strip shows at the bottom of each
					// row instead of the top.
					itemBox.setPosition(0, itemSize[1] * i - k);
					itemBox.setSize(itemBox.getWidth(), itemBox.getHeight() - 2);
					itemBox.draw();

					itemBox.setSize(itemSize[0], itemSize[1]);

					if (items.get(i) == null) {
						break;
					}
					String str = ((PulldownItem)items.get(i)).getText();
					if (i == pendingIndex)
					{
						GlTextRenderer.setColor(-1);
						GlTextRenderer.drawText(str, textOffset[0], itemSize[1] * i + textOffset[1] - k);

						highlightBox.setPosition(0, itemSize[1] * i - k);
						highlightBox.draw();
					}
					else
					{
						GlTextRenderer.setColor(-6515564);
						GlTextRenderer.drawText(str, textOffset[0], itemSize[1] * i + textOffset[1] - k);
						GlTextRenderer.setColor(-1);
					}
				}
				if (hasScrollBar == true)
				{
					int rowHeight = itemSize[1];
					float visibleHeight = visibleCount * rowHeight;
					float totalHeight = rowHeight * items.size();
					float thumbLength = visibleHeight / ((float) items.size() / visibleCount);

					float thumbScale = thumbLength / (scrollBarRect[3] - scrollBarRect[1]);
					int barX = (int)(itemSize[0] * GlTextRenderer.getViewport().getScaleX());
					float thumbY = (visibleHeight - thumbLength) * (scrollOffset * GlTextRenderer.getViewport().getScaleY() / (totalHeight - visibleHeight));

					NativeUImanager.setPosition(pulldownFiles[0], barX, (int)thumbY);
					NativeUImanager.changeScale(pulldownFiles[0], "scroll_bar", 1.0F, thumbScale);
					NativeUImanager.drawSsaOne(pulldownFiles[0]);
				}

				GlTextRenderer.refreshLayout();

				return;
			}


		}
		else
		{
			shadowBox.draw();
			mainFrame.draw();

			// items.get is reached only for a selected index.
			if (selectedIndex == -1) {
				GlTextRenderer.drawText(emptyText, mainFrame.getX() + textOffset[0], mainFrame.getY() + textOffset[1]);
			}
			else if (items.get(selectedIndex) != null) {
				GlTextRenderer.drawText(((PulldownItem)items.get(selectedIndex)).getText(), mainFrame.getX() + textOffset[0], mainFrame.getY() + textOffset[1]);
			}
		}
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public String getSelectedText()
	{
		if (selectedIndex == -1)
			return this.emptyText;
		if (items.get(selectedIndex) == null) {
			return "";
		}

		return ((PulldownItem)items.get(selectedIndex)).getText();
	}

	/**
	 * Returns Integer.MIN_VALUE for no selection or an out-of-range index. That is also the value
	 * of items created without one, so the two cases look alike to a caller.
	 */
	public int getSelectedValue()
	{
		if ((items.size() <= selectedIndex) || (selectedIndex < 0)) {
			return -2147483648;
		}

		return ((PulldownItem)items.get(selectedIndex)).getValue();
	}

	/**
	 * Returns true only when a DOWN opens the closed frame, or when an UP on the open list hits
	 * the cancel row or confirms the pending row. A first tap that only marks a row returns false.
	 */
	public boolean handleTouch(int pointerIndex)
	{
		boolean handled = false;

		currentPoint = TouchInput.getPoint(pointerIndex).copy();

		TouchInput.TouchAction action = TouchInput.getAction(pointerIndex);

		// The bounds are left, top, right and bottom. Open, the frame already spans the cancel row
		// plus shownCount rows, through updateLayout.
		int[] bounds = new int[4];
		bounds[0] = mainFrame.getX();
		bounds[1] = mainFrame.getY();
		bounds[2] = (mainFrame.getX() + mainFrame.getWidth());
		bounds[3] = (mainFrame.getY() + mainFrame.getHeight());
		boolean result = true;
		if (expanded)
		{
			if (layoutMode == 1)
			{
				// The list lies above the frame, so the touch area reaches upwards
				bounds = new int[4];
				bounds[0] = mainFrame.getX();
				bounds[1] = (mainFrame.getY() - shownCount * itemSize[1]);
				bounds[2] = (mainFrame.getX() + mainFrame.getWidth());
				bounds[3] = (mainFrame.getY() + mainFrame.getHeight());
				boolean insideX = (bounds[0] <= currentPoint.x) && (bounds[2] >= currentPoint.x);
				boolean insideY = (bounds[1] <= currentPoint.y) && (bounds[3] >= currentPoint.y);
				if (insideX && insideY)
				{
					if (action == TouchInput.TouchAction.UP)
					{
						// skipNextUp is static, so the UP ending the opening tap is swallowed
						// across all dropdowns and never picks a row.
						if (skipNextUp) {
							skipNextUp = false;
							return false;
						}
						if (touched == true)
						{
							if (scrolling != true)
							{
								int rowHeight = itemSize[1];
								// The last row is the cancel entry
								if ((int)(currentPoint.y - bounds[1]) / rowHeight == shownCount) {
									setOpen(false);

									pendingIndex = -1;
								}
								else
								{
									int index = (int)(currentPoint.y - bounds[1] + scrollOffset) / rowHeight;
									// Selection takes two taps: the first marks the row pending,
									// and the second on the same row confirms it.
									if (pendingIndex == index)
									{
										selectedIndex = index;
										setOpen(false);

										pendingIndex = -1;
									}
									else {
										pendingIndex = index;

										result = false;
									}

								}

								ISFramework.moveTo((int)currentPoint.x, (int)currentPoint.y);
								handled = result;
							}
							else {
								// An UP that ends a drag selects nothing and only clears the
								// gesture state.
								resetTouch();
							}
						}
					} else if (action == TouchInput.TouchAction.DOWN)
					{
						pressPoint = currentPoint.copy();

						touched = true;
					}
					else if (action == TouchInput.TouchAction.MOVE)
					{
						if (touched == true)
						{
							// delta is the previous point minus the current one, so a drag that
							// lowers y raises scrollOffset.
							TouchPoint delta = lastPoint.copy().minus(currentPoint);

							if (scrolling != true)
							{
								// Moves within 50 units of the press point never scroll, so a
								// slightly wobbly tap still counts as a tap.
								if (Math.abs(currentPoint.copy().minus(pressPoint).y) > 50.0F) {
									scrolling = true;
								}
							}
							else
							{
								scrollOffset = ((int)(scrollOffset + delta.y * scrollSpeed));
								// The offset is clamped to rowHeight * (items - shownCount). With
								// rows of 40, 10 items and 4 shown, the maximum is 240.
								if (scrollOffset > itemSize[1] * (items.size() - shownCount)) {
									scrollOffset = (itemSize[1] * (items.size() - shownCount));

								}
								else if (scrollOffset < 0) {
									scrollOffset = 0;
								}
							}
						}

					}
					// Updated after each inside action, including DOWN, so the next MOVE delta
					// covers one event.
					lastPoint = currentPoint.copy();

					return handled;
				}
				// An UP outside the area clears the gesture but leaves the list open.
				if (action == TouchInput.TouchAction.UP)
				{
					resetTouch();
					return false;
				}
			}
			else
			{
				boolean insideX = (bounds[0] <= currentPoint.x) && (bounds[2] >= currentPoint.x);
				boolean insideY = (bounds[1] <= currentPoint.y) && (bounds[3] >= currentPoint.y);
				if (insideX && insideY)
				{
					if (action == TouchInput.TouchAction.UP)
					{
						if (skipNextUp) {
							skipNextUp = false;
							return false;
						}
						if (touched == true)
						{
							if (scrolling != true)
							{
								int rowHeight = itemSize[1];
								// The first row is the cancel entry
								if ((int)(currentPoint.y - bounds[1]) / rowHeight - 1 == -1) {
									setOpen(false);

									pendingIndex = -1;
								}
								else
								{
									int index = (int)(currentPoint.y - bounds[1] + scrollOffset) / rowHeight - 1;
									if (pendingIndex == index)
									{
										selectedIndex = index;
										setOpen(false);

										pendingIndex = -1;
									}
									else
									{
										pendingIndex = index;

										result = false;
									}

								}

								ISFramework.moveTo((int)currentPoint.x, (int)currentPoint.y);
								handled = result;
							}
							else {
								resetTouch();
							}
						}
					} else if (action == TouchInput.TouchAction.DOWN)
					{
						// A DOWN in the strip from bounds[2] + scrollBarRect[0] to the right edge
						// jumps the scroll position to the touch.
						if ((currentPoint.x <= bounds[2]) && (currentPoint.x >= bounds[2] + scrollBarRect[0]))
						{
							if ((currentPoint.y <= bounds[3]) && (currentPoint.y >= bounds[1]))
							{
								scrollToTouch((int)currentPoint.y);
							}
						}
						pressPoint = currentPoint.copy();

						touched = true;
					}
					else if (action == TouchInput.TouchAction.MOVE)
					{
						if (touched == true)
						{
							TouchPoint delta = lastPoint.copy().minus(currentPoint);

							if (scrolling != true)
							{
								if (Math.abs(currentPoint.copy().minus(pressPoint).y) > 50.0F) {
									scrolling = true;
								}
							}
							else
							{
								scrollOffset = ((int)(scrollOffset + delta.y * scrollSpeed));
								if (scrollOffset > itemSize[1] * (items.size() - shownCount)) {
									scrollOffset = (itemSize[1] * (items.size() - shownCount));

								}
								else if (scrollOffset < 0) {
									scrollOffset = 0;
								}
							}
						}
					}

					lastPoint = currentPoint.copy();

					return handled;
				}

				if (action == TouchInput.TouchAction.UP) {
					resetTouch();
					return false;
				}
			}
		}
		else
		{
			boolean insideX = (bounds[0] <= currentPoint.x) && (bounds[2] >= currentPoint.x);
			boolean insideY = (bounds[1] <= currentPoint.y) && (bounds[3] >= currentPoint.y);
			if (insideX && insideY)
			{
				if (action == TouchInput.TouchAction.DOWN)
				{
					// pendingIndex starts at the current selection, so a single tap on that row
					// confirms it.
					setOpen(true);
					ISFramework.moveTo((int)currentPoint.x, (int)currentPoint.y);

					skipNextUp = true;
					pendingIndex = selectedIndex;

					return true;
				}

				return false;
			}

			if (action == TouchInput.TouchAction.UP) {
				resetTouch();
			}
		}
		return false;
	}

	/**
	 * Maps a touch y to scrollOffset with the thumb centred on the touch. With rows of 40, 4
	 * visible, 10 items and a frame of 200, thumbRows is 5 * 0.4 = 2, or 80 pixels. A touch 120
	 * below the frame top gives (120 - 40 - 40) / 80 = 0.5, so scrollOffset is 40 * 6 * 0.5 = 120.
	 */
	private void scrollToTouch(int touchY)
	{
		if ((visibleCount <= items.size()) && (itemSize.length >= 2) && (itemSize[1] != 0) && (items.size() != 0))
		{
			float thumbRows = (float) mainFrame.getHeight() / itemSize[1] * ((float) visibleCount / items.size());
			thumbHeight = thumbRows;
			int thumbPixels = (int)(itemSize[1] * thumbRows);
			float fraction = (float) (touchY - thumbPixels / 2 - mainFrame.getY() - itemSize[1]) / (mainFrame.getHeight() - itemSize[1] - thumbPixels);
			float clamped = Math.max(0.0F, Math.min(1.0F, fraction));
			scrollOffset = ((int)(itemSize[1] * (items.size() - visibleCount) * clamped));
		}
	}

	/**
	 * Clears the selection, closes the list and scrolls back to the top.
	 */
	public void reset()
	{
		selectedIndex = -1;
		pendingIndex = -1;
		expanded = false;
		scrollOffset = 0;
		resetTouch();
		updateLayout();
	}

	/**
	 * touched ends up true, so an UP inside the open list counts as a tap even without a DOWN seen
	 * beforehand.
	 */
	public void resetTouch()
	{
		pressPoint = TouchPoint.ORIGIN;
		lastPoint = TouchPoint.ORIGIN;
		currentPoint = TouchPoint.ORIGIN;
		scrolling = false;
		touched = true;
	}

	public void setFontColor(int color)
	{
		fontColor = color;
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	/**
	 * The shadow sits 2 up and left and is 4 larger, which leaves a 2-pixel border round the
	 * frame.
	 */
	public void setPosition(int x, int y)
	{
		mainFrame.setPosition(x, y);
		shadowBox.setPosition(x - 2, y - 2);
	}

	public void setFontHeight(int height)
	{
		fontHeight = height;
		// Uses the current row height, so setSize should come first. With a row height of 40 and
		// font height 12, the offset is 14.
		textOffset[1] = (itemSize[1] - height) / 2;
	}

	public void setVisibleCount(int count)
	{
		if (count < 1) {
			count = 1;
		}

		visibleCount = count;
		shownCount = Math.min(count, items.size());
		hasScrollBar = (items.size() > visibleCount);
	}

	/**
	 * draw handles only 0 (list below) and 1 (list above). Other values draw nothing while open,
	 * while handleTouch treats them like 0.
	 */
	public void setMode(int mode)
	{
		layoutMode = mode;
	}

	public void setScrollSpeed(float speed)
	{
		scrollSpeed = speed;
	}

	/**
	 * Assigns values in order to items 0, 1 and so on. Values must not outnumber items, because
	 * Vector.get throws past the end.
	 */
	public void setItemValues(int[] values)
	{
		int i = 0;
		int k;
		for (int j = 0; j < values.length; j++)
		{
			k = values[j];
			if (items.get(i) == null) {
				break;
			}
			((PulldownItem)items.get(i)).setValue(k);
			i++;
		}
	}

	public void setOpen(boolean open)
	{
		expanded = open;
		updateLayout();
	}

	public void setSize(int width, int height)
	{
		itemSize[0] = width;
		itemSize[1] = height;
		// Text is anchored at half the width, and vertically at (height - fontHeight) / 2.
		textOffset[0] = (width / 2);
		textOffset[1] = (height - fontHeight) / 2;
		highlightBox.setSize(itemSize[0], itemSize[1]);
		selectBox.setSize(itemSize[0], itemSize[1]);
		itemBox.setSize(itemSize[0], itemSize[1]);
		updateLayout();
	}

	/**
	 * Open, the frame height is rows + 1 for the cancel row. For example, 4 rows of 40 give 200,
	 * and the shadow gives 204.
	 */
	public void updateLayout()
	{
		if (expanded)
		{
			shadowBox.setSize(itemSize[0] + 4, itemSize[1] * (shownCount + 1) + 4);
			mainFrame.setSize(itemSize[0], itemSize[1] * (shownCount + 1));
		}
		else
		{
			shadowBox.setSize(itemSize[0] + 4, itemSize[1] + 4);
			mainFrame.setSize(itemSize[0], itemSize[1]);
		}
	}

	public boolean isOpen()
	{
		return expanded;
	}

	public static final String[] iconFiles = { "/ui/parts_icon01.dat" };

	public static final String[] pulldownFiles = { "/ui/pulldown.dat" };

	/**
	 * Index 0 is the scroll strip's x offset from the right edge in hit tests; indices 1 and 3
	 * give the part's height.
	 */
	private int[] scrollBarRect;

	private ColorPolygon mainFrame;

	private ColorPolygon shadowBox;

	private ColorPolygon itemBox;

	private ColorPolygon highlightBox;

	private ColorPolygon selectBox;

	private Vector items;

	/**
	 * [0] is the row width and [1] the row height; both stay 0 until setSize.
	 */
	private int[] itemSize;

	private int[] textOffset;

	private boolean hasScrollBar;

	private int fontColor;

	private int fontHeight;

	/**
	 * shownCount is min(visibleCount, item count), the number of rows the open frame shows.
	 */
	private int shownCount;

	/**
	 * -1 means nothing is selected.
	 */
	private int selectedIndex;

	/**
	 * The row highlighted and awaiting a confirming tap; -1 if none.
	 */
	private int pendingIndex;

	private boolean expanded;

	/**
	 * A pixel offset of the list. Dragging keeps it between 0 and rowHeight * (items -
	 * shownCount).
	 */
	private int scrollOffset;

	private int visibleCount;

	private TouchPoint pressPoint;

	private TouchPoint lastPoint;

	private TouchPoint currentPoint;

	private boolean scrolling;

	/**
	 * Set by DOWN and by resetTouch. An UP inside the open list acts only while it is true.
	 */
	private boolean touched;

	private String cancelLabel;

	private String emptyText;

	private float scrollSpeed;

	private int layoutMode;

	private static int[] scrollBarParts;

	private static boolean scrollBarLoaded = false;

	private static boolean skipNextUp = false;

	private float thumbHeight;

	{
		cancelLabel = ISFramework.getString("pulldown_cancel");
		scrollSpeed = 1.0F;
		layoutMode = 0;
		fontColor = -1;
	}

	public class PulldownItem
	{
		private String text;

		private int value;

		public PulldownItem(String text)
		{
			this.text = text;
			// Integer.MIN_VALUE marks an item with no value set.
			value = -2147483648;
		}

		public String getText()
		{
			return text;
		}

		public int getValue()
		{
			return value;
		}

		public void setValue(int value)
		{
			this.value = value;
		}

		public PulldownItem(String text, int value)
		{
			this.text = text;
			this.value = value;
		}
	}
}
