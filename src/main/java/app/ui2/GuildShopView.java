/*
 * Runs a guild-point shop screen where the player sets how many of each server-listed product to
 * buy, checks those amounts against free inventory slots and private guild points, confirms the
 * cart and sends the purchase. open() loads two layout files, resets the cart and builds the
 * scroll lists and labels. Each process() call then runs update, draw and onTouch in that order. A
 * ShopState value picks which polling, drawing and touch handler runs: MAIN leads to CONFIRM, then
 * BUY_CON, then SUCCESS (back to MAIN) or ERROR (to END). The inner ShopItems object holds the
 * cart that both drawing and touch handling read and change.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import app.skill.IslandMenu;
import app.skill.ItemInventory;
import app.skill.ProductEntry;
import app.skill.ShopDialog;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GuildShopView
{
  /**
   * Row whose typed quantity is still pending, or -1; while it is 0 or more, handleMainTouch
   * ignores touches until applyQuantityInput uses the text.
   */
  private int selectedIndex;
  private boolean detailOpen;
  /**
   * Countdown for the server reply, set to 3000 when the purchase is sent and lowered by the frame
   * delta in checkConnection.
   */
  private int waitFrames;
  private ShopState state;
  /**
   * Index 0 is the main screen layout; index 1 holds the list row (frame 1) and the confirmation
   * overlay with its rows (frames 3 and 4).
   */
  private final String[] ssaFiles = { "/ui/guild_shop.dat", "/ui/guild_shop_sub.dat" };
  private final String[] bmpFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };

  private final int frameStart = 0;
  private final int frameDown = 1;
  private final int frameUp = 1;
  private final int frameEnter = 3;
  private final int frameEnd = 4;
  private final int minRowCount = 6;
  private final int maxPointLimit = 990;
  private final int maxStackCount = 99;
  private final int waitLimit = 3000;

  /**
   * Cart state read by every draw method and changed by the touch and input handlers.
   */
  private ShopItems items = new ShopItems();
  private ScrollPanel listBuy = new ScrollPanel();
  private List mainTexts = new ArrayList();
  /**
   * enterText, sumText and pointText are also members of mainTexts; the separate references let
   * refreshTexts change them in place.
   */
  private TextLayout enterText = new TextLayout();
  private TextLayout sumText = new TextLayout();
  private TextLayout pointText = new TextLayout();
  private List confirmTexts = new ArrayList();
  private ScrollPanel listConfirm = new ScrollPanel();
  private PopupDialog dialog = new PopupDialog();

  /**
   * Draws the confirmation overlay over the main list: its background and texts from frame 3, then
   * one frame-4 row per selected entry, clipped to the confirm list viewport.
   */
  private void drawConfirm()
  {
    int lim = 7;

    // The scroll panel is given the current selection size before its scroll index and offset are
    // read below.
    this.listConfirm.onItemCountChanged(this.items.getSelectedCount());
    GlTextRenderer.setupOrtho2D();

    NativeUImanager.gotoFrame(this.ssaFiles[1], 3);
    NativeUImanager.drawSsaOne(this.ssaFiles[1]);

    Iterator i$ = this.confirmTexts.iterator();

    while (i$.hasNext()) {
      TextLayout t = (TextLayout)i$.next();

      t.draw();
    }

    int[] view = this.listConfirm.getViewBounds();
    int h = this.listConfirm.getItemSize();
    int dataCount = this.items.getSelectedCount();
    int off = this.listConfirm.getScrollOffset();
    int first = this.listConfirm.getScrollIndex();
    // Exclusive end of the rows with data: at most seven rows from the scroll index. With first =
    // 2 and five selected entries, last = 5.
    int last = Math.min(first + lim, dataCount);

    GlTextRenderer.setupViewportRect(view);
    NativeUImanager.gotoFrame(this.ssaFiles[1], 4);

    // empty row frames are drawn up to at least 6 rows
    int end = Math.max(last, 6);
    float hW = h * GlTextRenderer.getScreenInfo().getScaleY();
    float offW = off * GlTextRenderer.getScreenInfo().getScaleY();

    for (int i = first; i < end; i++) {
      // Rows sit at their list position minus the scroll offset, both scaled: with h = 40, scaleY
      // = 1.5 and off = 20, row 3 lands at 3 * 60 - 30 = 150.
      NativeUImanager.setPosition(this.ssaFiles[1], (int)(0.0F * GlTextRenderer.getScreenInfo().getScaleX()), (int)(i * hW - offW));
      NativeUImanager.drawSsaOne(this.ssaFiles[1]);

      if (i < last) {
        int[] pos = NativeUImanager.getPartsPosition(this.ssaFiles[1], "confirm_item_name_str");

        // The part position is read for each row after the row is placed; pos[2], the right edge
        // of the name part, anchors the right-aligned count.
        this.items.drawSelectedCell(i, pos[0], pos[1]);
        this.items.drawSelectedCount(i, pos[2], pos[1]);
      }
    }

    // Moves the sub layout back to the origin so later draws and hit tests on it are not shifted
    // by the last row's offset.
    NativeUImanager.setPosition(this.ssaFiles[1], 0, 0);
    GlTextRenderer.refreshLayout();
    GlTextRenderer.setTextColor(-1);
  }

  /**
   * Draws the main list the same way as drawConfirm, but each row with data also shows price,
   * count, owned amount, MIN/MAX buttons and a highlight on the selected row.
   */
  private void drawMain()
  {
    this.listBuy.onItemCountChanged(this.items.getItemCount());
    GlTextRenderer.setupOrtho2D();

    NativeUImanager.drawSsaOne(this.ssaFiles[0]);

    Iterator i$ = this.mainTexts.iterator();

    while (i$.hasNext()) {
      TextLayout t = (TextLayout)i$.next();

      t.draw();
    }

    int[] view = this.listBuy.getViewBounds();
    int h = this.listBuy.getItemSize();
    int dataCount = this.items.getItemCount();
    int off = this.listBuy.getScrollOffset();
    int first = this.listBuy.getScrollIndex();
    int last = Math.min(first + 7, dataCount);

    GlTextRenderer.setupViewportRect(view);
    NativeUImanager.gotoFrame(this.ssaFiles[1], 1);

    // empty row frames are drawn up to at least 6 rows
    int end = Math.max(last, 6);

    float hW = h * GlTextRenderer.getScreenInfo().getScaleY();
    float offW = off * GlTextRenderer.getScreenInfo().getScaleY();
    for (int i = first; i < end; i++) {
      NativeUImanager.setPosition(this.ssaFiles[1], (int)(0.0F * GlTextRenderer.getScreenInfo().getScaleX()), (int)(i * hW - offW));
      NativeUImanager.drawSsaOne(this.ssaFiles[1]);

      int[] pos;
      if (i < last) {
        pos = NativeUImanager.getPartsPosition(this.ssaFiles[1], "item_name_str");

        int[] posR = NativeUImanager.getPartsPosition(this.ssaFiles[1], "item_point_right");
        int[] posNR = NativeUImanager.getPartsPosition(this.ssaFiles[1], "item_num_str");

        this.items.drawItemCell(i, pos[0], pos[1]);
        this.items.drawPointLabel(i, posR[0], posR[1]);
        this.items.drawNumLabel(i, posNR[0], posNR[1]);
        this.items.drawBuyLabel(i, posNR[2], posNR[1]);

        int[] posHB1 = NativeUImanager.getPartsPosition(this.ssaFiles[1], "min_hit");
        int[] posHB2 = NativeUImanager.getPartsPosition(this.ssaFiles[1], "max_hit");

        // One polygon is sized from the min_hit rectangle and reused for max_hit, so both buttons
        // are drawn at the min_hit size.
        ColorPolygon poly = new ColorPolygon(posHB1[0], posHB1[1], posHB1[2] - posHB1[0], posHB1[3] - posHB1[1]);

        poly.setColors(-1, -1, -1, -1);
        poly.draw();
        poly.setPosition(posHB2[0], posHB2[1]);
        poly.draw();

        poly.setColors(-16777216, -16777216, -16777216, -16777216);
        // The black fill is 4 pixels smaller and moved 2 pixels in, which leaves a 2-pixel white
        // border from the first pass.
        poly.setSize(poly.getWidth() - 4, poly.getHeight() - 4);
        poly.setPosition(posHB1[0] + 2, posHB1[1] + 2);
        poly.draw();
        poly.setPosition(posHB2[0] + 2, posHB2[1] + 2);
        poly.draw();

        GlTextRenderer.drawTextCenteredAtPart("MIN", this.ssaFiles[1], "min_center");
        GlTextRenderer.drawTextCenteredAtPart("MAX", this.ssaFiles[1], "max_center");

        // Only the row the scroll list reports as selected gets the tinted overlay across its item
        // frame.
        if (i == this.listBuy.getSelectedIndex()) {
          pos = NativeUImanager.getPartsPosition(this.ssaFiles[1], String.valueOf("shopitem_frame") + 0);
          poly.setColors(1720223880, 1720223880, 1720223880, 1720223880);
          poly.setPosition(pos[0], pos[1]);
          poly.setSize(pos[2] - pos[0], pos[3] - pos[1]);
          poly.draw();
        }
      }
    }

    NativeUImanager.setPosition(this.ssaFiles[1], 0, 0);
    GlTextRenderer.refreshLayout();
    GlTextRenderer.setTextColor(-1);

    // The detail dialog for the selected row is drawn last so it covers the list.
    if (this.detailOpen)
      ShopDialog.getInstance().drawShopDialog(this.items.getItem(this.listBuy.getSelectedIndex()));
  }

  /**
   * Rebuilds the overlay texts: title, yes and no from frame 3, then the explanation lines with
   * the cart's point total and the points that would remain.
   */
  private void buildConfirmTexts()
  {
    this.confirmTexts.clear();
    String[] partName = { "confirm_center", "confirm_yes_center", "confirm_no_center" };
    String[] stringTable = { ISFramework.getString("guildshop_confirm_title"), ISFramework.getString("yes"), ISFramework.getString("no") };

    // The confirm part positions exist only in frame 3, so that frame is selected before they are
    // read.
    NativeUImanager.gotoFrame(this.ssaFiles[1], 3);

    for (int i = 0; i < 3; i++)
    {
      int[] pos = NativeUImanager.getPartsPosition(this.ssaFiles[1], partName[i]);

      this.confirmTexts.add(new TextLayout(stringTable[i], pos, 2, -1));
    }

    int[] pos = NativeUImanager.getPartsPosition(this.ssaFiles[1], "confirm_comment_center");
    int[][] rectAarray = new int[3][];
    // The explanation lines stack downward, one part height apart: with pos[1] = 100 and pos[3] =
    // 130, ofs = 30 and the rects span 100–130, 130–160 and 160–190.
    int ofs = pos[3] - pos[1];

    for (int i = 0; i < 3; i++)
    {
      int[] r = new int[4];

      r[0] = pos[0];
      r[1] = (pos[1] + i * ofs);
      r[2] = pos[2];
      r[3] = (pos[3] + i * ofs);
      rectAarray[i] = r;
    }

    int needPoint = this.items.totalPoints();
    // rest is the player's private guild points minus the whole cart total, taken at the moment
    // the confirmation opens.
    int rest = NativeConnection.getPrivateGuildPoint() - needPoint;
    String needStr = String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(needPoint) });
    String restPoint = String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(rest) });

    String[] messages = ISFramework.getFormattedStringArray("guildshop_confirm_explain", needStr, restPoint);

    this.confirmTexts.add(new TextLayout(messages, rectAarray, 2));
  }

  /**
   * Puts the screen back to MAIN with no pending input or detail dialog, and reloads the products,
   * so every cart count starts at zero.
   */
  private void resetState()
  {
    this.state = ShopState.MAIN;

    this.dialog.loadResources();
    this.selectedIndex = -1;
    this.detailOpen = false;
    this.waitFrames = 0;
    this.items.loadItems();
  }

  private void loadFiles()
  {
    // Each layout is loaded with the first bitmap at scale 2.0, then the other two bitmaps are
    // attached and frame 1 is shown.
    for (String file : this.ssaFiles) {
      String reportPath = ReportConfig.reportPath;

      NativeUImanager.loadSsaFileB(reportPath, file, this.bmpFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(reportPath, file, this.bmpFiles[1]);
      NativeUImanager.AddBmpFile(reportPath, file, this.bmpFiles[2]);
      NativeUImanager.gotoFrame(file, 1);
    }
  }

  private void setupLists()
  {
    this.listBuy.setParts(this.ssaFiles[0], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_bar_holder", "scroll_bar_hit");

    this.listBuy.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
    // The row buttons read the touch after the list, so the list leaves it to them.
    this.listBuy.setForwardInput(false);
    // The confirm list's parts belong to frame 3 of the sub layout, so that frame is selected
    // before setParts reads them.
    NativeUImanager.gotoFrame(this.ssaFiles[1], 3);

    this.listConfirm.setParts(this.ssaFiles[1], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_bar_holder", "scroll_bar_hit");

    this.listConfirm.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
  }

  /**
   * Builds the fixed main-screen labels from part positions: three titles with alignment 0, the
   * escape label with alignment 2, then the enter, sum and point labels.
   */
  private void buildMainTexts()
  {
    this.mainTexts.clear();
    String[] partName = { "title_str", "point_title_str", "sum_title_str", "escape_center" };
    String[] stringTable = { ISFramework.getString("guildshop_title"), ISFramework.getString("guildshop_gp"), ISFramework.getString("shop_total"), ISFramework.getString("shop_out") };
    int[] alignment = { 0, 0, 0, 2 };

    for (int i = 0; i < 4; i++)
    {
      int[] pos = NativeUImanager.getPartsPosition(this.ssaFiles[0], partName[i]);

      this.mainTexts.add(new TextLayout(stringTable[i], pos, alignment[i], -1));
    }

    int[] pos = NativeUImanager.getPartsPosition(this.ssaFiles[0], "enter_center");
    String enterStr = ISFramework.getString("determine");

    // The enter label starts in the same dim colour that refreshTexts uses for an empty cart,
    // matching the zero sum shown beside it.
    this.enterText = new TextLayout(enterStr, pos, 2, -6515564);
    this.mainTexts.add(this.enterText);

    pos = NativeUImanager.getPartsPosition(this.ssaFiles[0], "sum_right");

    String sumStr = String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(0) });

    this.sumText = new TextLayout(sumStr, pos, 1, -1);
    this.mainTexts.add(this.sumText);

    pos = NativeUImanager.getPartsPosition(this.ssaFiles[0], "point_right");

    String pointStr = String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(NativeConnection.getPrivateGuildPoint()) });

    this.pointText = new TextLayout(pointStr, pos, 1, -1);
    this.mainTexts.add(this.pointText);
  }

  /**
   * Polled each frame in BUY_CON: status 0 means the reply is still pending, 1 means success, and
   * any other value is an error.
   */
  private void checkConnection()
  {
    switch (NativeConnection.getGuildHomeConState()) {
    case 0:
      // still waiting for the server; give up when the wait time runs out
      this.waitFrames = this.waitFrames - (int)FrameTimer.getFrameDelta();
      if (this.waitFrames < 0) {
        this.dialog.reset();
        this.dialog.showText(ISFramework.getString("connection_error"));

        this.state = ShopState.ERROR;
      }
      break;
    case 1:
      this.dialog.reset();
      this.dialog.showText(ISFramework.getString("shop_thank"));

      this.state = ShopState.SUCCESS;
      break;
    default:
      this.dialog.reset();
      this.dialog.showText(ISFramework.getString("connection_error"));

      this.state = ShopState.ERROR;
    }
  }

  /**
   * After an error the shop ends instead of going back to the list, once the player confirms the
   * dialog.
   */
  private void checkErrorDone()
  {
    if (this.dialog.isConfirmed())
      this.state = ShopState.END;
  }

  /**
   * Runs every frame in MAIN, so owned amounts follow the inventory; a finished quantity input is
   * applied once and then cleared.
   */
  private void applyQuantityInput()
  {
    this.items.refreshOwned();

    if ((this.selectedIndex >= 0) && (TextInput.isFinished())) {
      try {
        // Text that does not parse throws before the count is touched, so the row keeps its old
        // count and only the release-mode toast shows.
        int value = Integer.parseInt(TextInput.getText());

        // The row is set to zero before maxBuyable because the point and slot totals include this
        // row's own count. Example: 500 points, price 100, current count 3: without zeroing the
        // cap is (500-300)/100 = 2, after zeroing it is 5.
        this.items.setCount(this.selectedIndex, 0);

        // A negative value or one above the cap gives 0 rather than being clamped to the cap.
        if ((value < 0) || (this.items.maxBuyable(this.selectedIndex) < value)) {
          value = 0;
        }

        this.items.setCount(this.selectedIndex, value);

        refreshTexts();
      }
      catch (Exception exception) {
        if (ReportConfig.getReleaseMode() == 1) {
          ISFramework.showLongToast(exception.toString());
        }
      }
      // Cleared on success and on failure alike, which unblocks handleMainTouch.
      this.selectedIndex = -1;
    }
  }

  /**
   * Rewrites the sum and point labels; the enter label is white only when the cart total is above
   * zero, otherwise dim.
   */
  private void refreshTexts() {
    int sum = this.items.totalPoints();

    this.sumText.setText(String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(sum) }));

    int c = -6515564;
    if (sum > 0) {
      c = -1;
    }
    this.enterText.setColour(c);

    this.pointText.setText(String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(NativeConnection.getPrivateGuildPoint()) }));
  }

  /**
   * Waits for the thank-you dialog to be confirmed, then reloads the products, which empties the
   * cart, and redraws the totals with the current point balance.
   */
  private void resetAfterSuccess()
  {
    if (this.dialog.isConfirmed()) {
      resetState();
      refreshTexts();

      this.state = ShopState.MAIN;
    }
  }

  private void handleConfirmTouch()
  {
    // The confirm list and its touch parts live in frame 3, so it is selected before either is
    // read.
    NativeUImanager.gotoFrame(this.ssaFiles[1], 3);
    this.listConfirm.handleTouchFull(this.items.getSelectedCount());

    int touchCount = NativeUImanager.updateTouchParts(this.ssaFiles[1]);

    // touchNames holds pairs, a part name at i and its event at i + 1, and touchCount counts both
    // entries, hence the step of 2.
    for (int i = 0; i < touchCount; i += 2)
      if (NativeUImanager.touchNames[(i + 1)].equals("DOWN"))
      {
        if (NativeUImanager.touchNames[i].equals("confirm_yes_hit")) {
          // Sends itemId and count pairs for the selected rows, then shows the connection dialog
          // and starts the reply countdown.
          NativeConnection.sendBuyGuildShop(this.items.buildPurchaseArray());

          this.state = ShopState.BUY_CON;

          this.dialog.showChoice(ISFramework.getString("shop_connnect"));
          this.waitFrames = 3000;
        }
        else if (NativeUImanager.touchNames[i].equals("confirm_no_hit")) {
          // Cancelling leaves the cart counts as they are, so the player returns to the same
          // amounts.
          this.state = ShopState.MAIN;
          return;
        }
      }
  }

  /**
   * Handles MAIN touches: the detail dialog's close hit while it is open, otherwise enter, escape,
   * and the buttons inside a changed list row.
   */
  private void handleMainTouch()
  {
    // a quantity input is still pending
    if (this.selectedIndex >= 0) {
      return;
    }
    if (this.detailOpen) {
      if (ShopDialog.getInstance().checkCloseHit()) {
        this.detailOpen = false;
      }
    }
    else {
      // The scroll list takes the touch first; its selection and change flag are what the row
      // buttons below read.
      this.listBuy.handleTouchFull(this.items.getItemCount());
      int touchCount = NativeUImanager.updateTouchParts(this.ssaFiles[0]);

      for (int i = 0; i < touchCount; i += 2) {
        if (NativeUImanager.touchNames[(i + 1)].equals("DOWN")) {
          if (NativeUImanager.touchNames[i].equals("enter_hit")) {
            ISFramework.moveToPart(i);

            // Enter with an empty cart does nothing but still ends the scan.
            if (!this.items.isCartEmpty()) {
              buildConfirmTexts();

              // The overlay rows come from the selected indices, so they are rebuilt from the
              // counts each time the confirmation opens.
              this.items.collectSelected();

              this.state = ShopState.CONFIRM;
            }

            return;
          }if (NativeUImanager.touchNames[i].equals("escape_hit")) {
            ISFramework.moveToPart(i);

            this.state = ShopState.END;

            return;
          }
        }
        // Pairs that are not a list change go on to the next pair; the first changed row pair ends
        // the method.
        if (!this.listBuy.isChanged()) {
          continue;
        }
        int selected = this.listBuy.getSelectedIndex();
        int[] touchLoc = this.listBuy.getDownOffset();

        // The row buttons are tested against row frame 1 of the sub layout, using the touch
        // position the list recorded.
        NativeUImanager.gotoFrame(this.ssaFiles[1], 1);

        if (IslandMenu.hitTest(this.ssaFiles[1], "min_hit", touchLoc[0], touchLoc[1])) {
          this.items.setCount(selected, 0);
        }
        else if (IslandMenu.hitTest(this.ssaFiles[1], "max_hit", touchLoc[0], touchLoc[1])) {
          // maxByMoney gives the extra amount the free slots allow on top of the row's count, and
          // it is added to the count rather than replacing it.
          int moneyMax = this.items.maxByMoney(selected);
          if (moneyMax == 0) {
            this.dialog.showText(ISFramework.getString("shop_cant_have"));

            return;
          }

          // 2 means slots allow the amount but points do not, so the code retries with the
          // point-based amount; any other failure code stops.
          int rc = this.items.checkPurchase(selected, moneyMax);

          if (rc == 0) {
            this.items.clearNegativeCount(selected, moneyMax);
          }
          else {
            if (rc != 2) {
              if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showLongToast("shop error full is not full");
              }
              return;
            }

            // Example: 250 points left after the cart at price 100 gives pointMax = 2.
            int pointMax = this.items.maxByPoint(selected);
            if (pointMax == 0) {
              this.dialog.showText(ISFramework.getString("guildshop_not_enough_point"));

              return;
            }

            rc = this.items.checkPurchase(selected, pointMax);

            if (rc != 0) {
              if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showLongToast("shop error enough is not enough");
              }
              return;
            }

            this.items.clearNegativeCount(selected, pointMax);
          }
        }
        else if (IslandMenu.hitTest(this.ssaFiles[1], "down_hit", touchLoc[0], touchLoc[1])) {
          int count = this.items.getCount(selected) - 1;
          // Going below zero wraps to the largest buyable amount, added to the zero count.
          if (count < 0) {
            // wrap around to the maximum buyable amount
            count = this.items.maxBuyable(selected);
            if (count <= 0) {
              return;
            }

            int rc = this.items.checkPurchase(selected, count);

            if (rc == 0) {
              this.items.clearNegativeCount(selected, count);
            }
            else {
              if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showLongToast("shop error ???");
              }
              return;
            }
          } else {
            this.items.setCount(selected, count);
          }
        }
        else if (IslandMenu.hitTest(this.ssaFiles[1], "up_hit", touchLoc[0], touchLoc[1])) {
          int v = this.items.maxBuyable(selected);

          // Adds one when anything more can be bought; otherwise an empty row explains which limit
          // blocks it, and a non-empty row wraps to zero.
          if (v > 0) {
            this.items.clearNegativeCount(selected, 1);
          }
          else {
            String error = "";

            int c = this.items.getCount(selected);

            if (c == 0) {
              if (this.items.maxByMoney(selected) == 0) {
                error = ISFramework.getString("shop_cant_have");
              } else if (this.items.maxByPoint(selected) == 0) {
                error = ISFramework.getString("guildshop_not_enough_point");
              }

              this.dialog.showText(error);
              return;
            }

            this.items.setCount(selected, 0);
          }
        }
        else {
          if (IslandMenu.hitTest(this.ssaFiles[1], "item_num_hit", touchLoc[0], touchLoc[1])) {
            int sn = this.items.getCount(selected);
            String text = "" + sn;
            // Opens text entry with the current count; selectedIndex then holds the row until
            // applyQuantityInput reads the result.
            TextInput.open(text, 0, 2, 3);

            this.selectedIndex = selected;
            return;
          }if (!IslandMenu.hitTest(this.ssaFiles[1], "shopitem_hit", touchLoc[0], touchLoc[1])) {
            return;
          }
          this.detailOpen = true;
          return;
        }
        // Only count changes reach here; the sum and enter labels are refreshed once, then the
        // scan stops.
        refreshTexts();
        return;
      }
    }
  }

  public void unloadFiles() {
    for (String file : this.ssaFiles)
      NativeUImanager.deleteSsaFile(file);
  }

  /**
   * The main list is always drawn; the confirm overlay is added only in CONFIRM, and the popup
   * dialog is drawn last so it is on top.
   */
  public void draw()
  {
    drawMain();

    switch (this.state) {
    case CONFIRM:
      drawConfirm();
    }

    this.dialog.drawWithInput();
  }

  /**
   * Layouts must be loaded before setupLists and buildMainTexts read their part positions;
   * resetState fills the cart that the lists size themselves from.
   */
  public void init()
  {
    loadFiles();
    resetState();
    setupLists();
    buildMainTexts();
  }

  // The names the shop caller uses: open loads and resets the shop, process runs its frame,
  // reset puts the shop back to its first state, close frees its layout files.
  public void open() {
    init();
  }

  /**
   * update runs first, so a finished quantity input or a server reply shows in the same frame's
   * draw.
   */
  public void process() {
    update();
    draw();
    onTouch();
  }

  public void reset() {
    resetState();
  }

  public void close() {
    unloadFiles();
  }

  /**
   * END is reached by the escape button or after an error dialog is confirmed.
   */
  public boolean isFinished() {
    return this.state == ShopState.END;
  }

  /**
   * The dialog is updated every frame; after that, only BUY_CON, ERROR, MAIN and SUCCESS have
   * per-frame work.
   */
  public void update()
  {
    this.dialog.update();

    switch (this.state) {
    case BUY_CON:
      checkConnection();

      break;
    case ERROR:
      checkErrorDone();

      break;
    case MAIN:
      applyQuantityInput();

      break;
    case SUCCESS:
      resetAfterSuccess();
    }
  }

  /**
   * A showing dialog takes every touch; otherwise only CONFIRM and MAIN handle touches.
   */
  public void onTouch()
  {
    if (this.dialog.isShowing()) {
      this.dialog.handleTouch();
      return;
    }

    switch (this.state) {
    case CONFIRM:
      handleConfirmTouch();

      break;
    case MAIN:
      handleMainTouch();
    }
  }

  /**
   * Current screen phase; handlers set it and update, draw and onTouch switch on it.
   */
  private static enum ShopState
  {
    MAIN, CONFIRM, BUY_CON, EXPLAIN, SUCCESS, END, ERROR;
  }

  /**
   * Cart model: entries keeps one CartItem per product in server order, and selected keeps the
   * indices of entries with a positive count, taken when the confirmation opens.
   */
  private class ShopItems
  {
    private List entries = new ArrayList();
    private List selected = new ArrayList();

    /**
     * Example: 1050 points, cart total 300, price 200 gives 750 / 200 = 3 more pieces.
     */
    private int maxByPoint(int index)
    {
      if ((index < 0) || (index >= this.entries.size())) {
        return -1;
      }
      int allowance = NativeConnection.getPrivateGuildPoint() - totalPoints();

      if (allowance <= 0) {
        return 0;
      }
      return allowance / ((CartItem)this.entries.get(index)).price;
    }

    /**
     * Extra pieces the free inventory slots allow, capped so count plus extra stays within the
     * stack limit of 99, or 990 when extendedLimit is 1.
     */
    private int maxByMoney(int index)
    {
      if ((index < 0) || (index >= this.entries.size())) {
        return 0;
      }
      int freeSpace = ItemInventory.getInstance().getRemainingCapacity() - totalCost();

      if (freeSpace < 0) {
        return 0;
      }
      if (((CartItem)this.entries.get(index)).product.isPlainItem())
        freeSpace = freeSpace * 99 + ((CartItem)this.entries.get(index)).remainderWithCount();

      int maxStack = 99;

      if (GameConfig.extendedLimit == 1) {
        maxStack = 990;
      }

      if (freeSpace + ((CartItem)this.entries.get(index)).count > maxStack)
      {
        int allowance = maxStack - ((CartItem)this.entries.get(index)).count;

        if (allowance < 0) {
          return 0;
        }
        return allowance;
      }
      return freeSpace;
    }

    public void refreshOwned()
    {
      // Each entry's owned amount is the sum of displayed slots over all inventory items with the
      // same id.
      for (CartItem item : (List<CartItem>)this.entries)
      {
        int total = 0;
        for (app.skill.ShopItem owned : (Vector<app.skill.ShopItem>)ItemInventory.getInstance().findItemsById(item.product.getItemId()))
        {
          total += owned.getDisplayedSlots();
        }
        item.setOwned(total);
      }
    }

    /**
     * Adds amount to the row's count; a result below zero is set back to zero.
     */
    public void clearNegativeCount(int index, int amount)
    {
      if ((index < 0) || (index >= this.entries.size())) {
        return;
      }
      int after = ((CartItem)this.entries.get(index)).addCount(amount);

      if (after < 0)
        ((CartItem)this.entries.get(index)).setCount(0);
    }

    // 0: ok, 1: not enough inventory space, 2: not enough guild points, -1: invalid arguments
    public int checkPurchase(int index, int amount)
    {
      if ((index < 0) || (index >= this.entries.size()) || (amount <= 0)) {
        return -1;
      }
      int freeSlots = ItemInventory.getInstance().getRemainingCapacity();
      // Slots the whole cart would need if this row had amount more pieces.
      int spaceNeeded = costWith(index, amount);

      if (freeSlots < spaceNeeded) {
        return 1;
      }

      // Points are compared against what is left after the current cart total, not the full
      // balance.
      int point = NativeConnection.getPrivateGuildPoint();

      point -= totalPoints();
      int price = ((CartItem)this.entries.get(index)).price;

      if (point < price * amount) {
        return 2;
      }

      return 0;
    }

    /**
     * idx is a confirmation row; it is mapped through selected to the entry index before drawing.
     */
    public void drawSelectedCell(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.selected.size())) {
        return;
      }
      drawItemCell(((Integer)this.selected.get(idx)).intValue(), x, y);
    }

    public void drawSelectedCount(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.selected.size())) {
        return;
      }
      drawConfirmLabel(((Integer)this.selected.get(idx)).intValue(), x, y);
    }

    public void drawBuyLabel(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.entries.size())) {
        return;
      }
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.drawTextRightAligned(((CartItem)this.entries.get(idx)).ownedLabel(), x, y);
    }

    /**
     * Chooses the name colour from slot count, the multiSlotColor flag and category 6, draws the
     * item, then resets the colour to white.
     */
    public void drawItemCell(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.entries.size())) {
        return;
      }
      app.skill.ShopItem found = ((CartItem)this.entries.get(idx)).product;

      if (found.hasSlots()) {
        if ((GameConfig.multiSlotColor == 1) && (found.getSlotNum() > 1)) {
          GlTextRenderer.setTextColor(-3966);
        }
        else if (found.getSlotNum() > 0) {
          GlTextRenderer.setTextColor(-14774017);
        }
        else {
          GlTextRenderer.setTextColor(-65536);
        }

      }
      else if (found.getCategory() == 6) {
        GlTextRenderer.setTextColor(-16711936);
      }
      else {
        GlTextRenderer.setTextColor(-1);
      }
      found.drawMarkers(x, y);

      GlTextRenderer.setTextColor(-1);
    }

    public void drawPointLabel(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.entries.size())) {
        return;
      }
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.drawTextRightAligned(((CartItem)this.entries.get(idx)).priceLabel(), x, y);
    }

    public void drawNumLabel(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.entries.size())) {
        return;
      }
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.drawTextRightAligned(((CartItem)this.entries.get(idx)).countLabel(), x, y);
    }

    public void drawConfirmLabel(int idx, int x, int y)
    {
      if ((idx < 0) || (idx >= this.entries.size())) {
        return;
      }
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.drawTextRightAligned(((CartItem)this.entries.get(idx)).confirmLabel(), x, y);
    }

    public int totalCost()
    {
      return costWith(-1, 0);
    }

    /**
     * Counts the slots the cart needs. Plain items fill the owned partial stack first and then
     * take one slot per started 99: owned 150 leaves 48 room, so 100 pieces need 1 slot and 200
     * pieces need 2. Other items take one slot each.
     */
    public int costWith(int overrideIdx, int overrideAmount)
    {
      int slots = 0;

      for (int i = 0; i < this.entries.size(); i++) {
        int amount = ((CartItem)this.entries.get(i)).count;

        if (overrideIdx == i) {
          amount += overrideAmount;
        }
        if (((CartItem)this.entries.get(i)).product.isPlainItem()) {
          int over = amount - ((CartItem)this.entries.get(i)).remainderToStack();

          if (over > 0) {
            slots += over / 99;

            if (over % 99 != 0)
              slots++;
          }
        }
        else
        {
          slots += amount;
        }
      }
      return slots;
    }

    /**
     * Flat array of itemId and count pairs, two ints per selected entry, in selected order.
     */
    public int[] buildPurchaseArray()
    {
      int[] result = new int[this.selected.size() * 2];
      int ptr = 0;

      for (Integer i : (List<Integer>)this.selected) {
        int index = i.intValue();
        CartItem data = (CartItem)this.entries.get(index);

        result[(ptr++)] = data.product.getItemId();
        result[(ptr++)] = data.count;
      }

      return result;
    }

    public int getSelectedCount()
    {
      return this.selected.size();
    }

    /**
     * An out-of-range index gets a newly built ShopItem instead of null, so the detail dialog
     * always receives an object.
     */
    public app.skill.ShopItem getItem(int i)
    {
      if ((i < 0) || (i >= this.entries.size())) {
        return new app.skill.ShopItem();
      }
      return ((CartItem)this.entries.get(i)).product;
    }

    public int maxBuyable(int index)
    {
      return Math.min(maxByMoney(index), maxByPoint(index));
    }

    public int getCount(int index)
    {
      if ((index < 0) || (index >= this.entries.size())) {
        return 0;
      }
      return ((CartItem)this.entries.get(index)).count;
    }

    public int getItemCount()
    {
      return this.entries.size();
    }

    public int totalPoints()
    {
      int sum = 0;

      for (CartItem entry : (List<CartItem>)this.entries)
      {
        sum += entry.totalPrice();
      }
      return sum;
    }

    /**
     * Clears the cart and selection and rebuilds one zero-count entry per server product, with
     * owned amounts counted from the inventory.
     */
    public void loadItems()
    {
      this.entries.clear();
      this.selected.clear();

      for (ProductEntry entry : (List<ProductEntry>)NativeConnection.getGuildShopItems()) {
        app.skill.ShopItem item = new app.skill.ShopItem(NativeConnection.getItemData(entry.getItemId()));
        int owned = 0;

        for (app.skill.ShopItem already : (Vector<app.skill.ShopItem>)ItemInventory.getInstance().findItemsById(entry.getItemId()))
        {
          owned += already.getDisplayedSlots();
        }

        this.entries.add(new CartItem(item, entry.getPrice(), owned));
      }
    }

    public boolean isCartEmpty()
    {
      for (Iterator i$ = this.entries.iterator(); i$.hasNext(); ) { CartItem shopItem = (CartItem)i$.next();

        if (shopItem.count > 0) {
          return false;
        }
      }
      return true;
    }

    /**
     * Indices are collected in ascending entry order, which is the order of the confirm rows and
     * of the purchase array.
     */
    public void collectSelected()
    {
      this.selected.clear();

      for (int i = 0; i < this.entries.size(); i++)
        if (((CartItem)this.entries.get(i)).count > 0)
          this.selected.add(Integer.valueOf(i));
    }

    public void setCount(int index, int n)
    {
      if ((index < 0) || (index >= this.entries.size())) {
        return;
      }
      ((CartItem)this.entries.get(index)).setCount(n);
    }

    /**
     * One product row: price per piece in guild points, amount already owned, and amount in the
     * cart.
     */
    private class CartItem
    {
      private app.skill.ShopItem product;
      private int price;
      private int owned;
      private int count;

      public CartItem(app.skill.ShopItem product, int price, int owned)
      {
        this.product = product;
        this.price = price;
        this.owned = owned;
        this.count = 0;
      }

      /**
       * Room left in the owned partial stack of a plain item: owned 130 gives 130 % 99 = 31, so
       * 68; zero or a multiple of 99 gives 0.
       */
      public int remainderToStack()
      {
        if ((this.product.isPlainItem()) && (this.owned > 0) && (this.owned % 99 != 0)) {
          return 99 - this.owned % 99;
        }

        return 0;
      }

      /**
       * Same as remainderToStack but counting the cart amount as owned too; maxByMoney uses it to
       * add the room after the current count.
       */
      public int remainderWithCount()
      {
        if ((this.product.isPlainItem()) && (this.owned + this.count > 0) && ((this.owned + this.count) % 99 != 0))
        {
          return 99 - (this.owned + this.count) % 99;
        }

        return 0;
      }

      public int addCount(int n)
      {
        this.count += n;

        return this.count;
      }

      public String priceLabel()
      {
        return String.format(ISFramework.getString("guildshop_p"), new Object[] { Integer.valueOf(this.price) });
      }

      public String ownedLabel()
      {
        return String.format(ISFramework.getString("shop_buy_itemnum"), new Object[] { Integer.valueOf(this.owned) });
      }

      public String countLabel()
      {
        // Pads to width two, so 5 shows as " 5".
        return String.format("%1$2d", new Object[] { Integer.valueOf(this.count) });
      }

      public String confirmLabel()
      {
        return String.format(ISFramework.getString("shop_confirm_itemnum"), new Object[] { Integer.valueOf(this.count) });
      }

      public int totalPrice()
      {
        return this.price * this.count;
      }

      public void setOwned(int owned)
      {
        this.owned = owned;
      }

      public void setCount(int count)
      {
        this.count = count;
      }
    }
  }
}
