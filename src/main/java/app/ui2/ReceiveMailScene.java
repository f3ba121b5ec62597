/*
 * Runs a paged mini-mail inbox screen: it fetches the mail list and bodies through
 * NativeConnection, shows ten rows per page, opens a detail view, and handles item pickup,
 * invitation accept or deny, deletion, blacklisting and replies. All flow goes through two ints:
 * touch handlers and updateStage write `stage`, and update() sees that it differs from
 * `lastStage`, runs onStageChanged once as the entry action, then copies it into `lastStage`.
 * updateStage polls the native request behind the current stage each frame, while draw() and
 * handleTouch() switch on `lastStage`. loadScene must run before update, draw or handleTouch, and
 * release frees the resources afterward. The shared state is `mails`, `pageIndex`, `selectedRow`
 * (a row on the current page), `dialog` and `composer`.
 */
package app.ui2;

import android.util.Log;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ReceiveMailScene {

	/**
	 * Row icons shared by every instance. loadScene creates and sizes them, and drawMailList
	 * repositions and draws them once per valid row, choosing one by priority and flags.
	 */
	private static Sprite envelopeClosedSprite;
	private static Sprite envelopeOpenSprite;
	private static Sprite itemSpriteOpened;
	private static Sprite itemSpriteClosed;
	private static Sprite kanyuSprite1;
	private static Sprite kanyuSprite0;

	/**
	 * Layout files addressed by index throughout: [0] list, [1] and [2] page-arrow animations
	 * placed over the list, [3] detail layout, [4] button bar. The order of the entries must not
	 * change.
	 */
	private static final String[] ssaFiles = {
		"/ui/receive_message1.dat",
		"/ui/arrow_anime_left.dat",
		"/ui/arrow_anime_right.dat",
		"/ui/recevie_message2.dat",
		"/ui/receive_mini_mail.dat",
	};
	
	/**
	 * [0] is the base bitmap passed to loadSsaFileB for every layout, and [1] is added to each one
	 * with AddBmpFile.
	 */
	private static final String[] bmpFiles = {
		"/ui/parts01.dat",	
		"/ui/parts_icon01.dat",	
	};

	/**
	 * Parts in the list layout whose positions loadScene copies into titlePositions: [0] for the
	 * box title, [1] for the page counter.
	 */
	private final static String[] infoCenterParts = {
		"info_center0",
		"info_center1",
	};
	
	/**
	 * Six label centres in the button bar. Index i is the button whose hit part is
	 * buttonHitParts[i] and whose text comes from the matching index of the menu label arrays.
	 */
	private final static String[] buttonCenterParts = {
		"button_center0",
		"button_center1",
		"button_center2",
		"button_center3",
		"button_center4",
		"button_center5",
	};
	
	/**
	 * Button texts for the list view when selectMode is not 1. Entry i is drawn at
	 * buttonPositions[i], and [4] and [5] are drawn only when mailLayoutMode is 1.
	 */
	private final static String[] mainMenuLabels = {
		ISFramework.getString("venderbuy_open"),
		ISFramework.getString("delete"),
		ISFramework.getString("recvmes_update"),
		ISFramework.getString("back"),
		ISFramework.getString("mini_mail_blacklist"),
		ISFramework.getString("mini_mail_report")
	};
	
	/**
	 * Button texts for the detail view, laid out the same way as the list labels. [0] and the pair
	 * [4]/[5] are grayed when isActionable(currentMail) is false.
	 */
	private final static String[] detailMenuLabels = {
		ISFramework.getString("recvmes_return"),
		ISFramework.getString("recvmes_recv"),
		ISFramework.getString("delete"),
		ISFramework.getString("back"),
		ISFramework.getString("mini_mail_blacklist"),
		ISFramework.getString("mini_mail_report")
	};

	/**
	 * drawMailList draws only [0]. The text at titlePositions[1] is rebuilt each frame as
	 * "page/maxPage" from pageIndex and maxPage.
	 */
	private final static String[] titleLabels = {
		ISFramework.getString("recvmes_recv_box"),
		"1/10"
	};

	/**
	 * Previous-page [0] and next-page [1] touch parts of the list layout. Both list-style stages
	 * handle them the same way, within 0..maxPage.
	 */
	private final static String[] pageButtonHits = {
		"anime_hit0",
		"anime_hit1"
	};

	/**
	 * Button-bar hit names compared with touchNames[0]. The list stage also compares them against
	 * the list layout in its second pass.
	 */
	private final static String[] buttonHitParts = {
		"button_hit0",
		"button_hit1",
		"button_hit2",
		"button_hit3",
		"button_hit4",
		"button_hit5"
	};

	/**
	 * Parts read into infoPositions for the plain layout (frame 1 of the detail file): [0..3] are
	 * label centres, [4..6] the title, time and sender values, [7..13] the seven body lines. The
	 * width of [7] also sets wrapWidth.
	 */
	private final static String[] mainPartNames = {
		"info_center0",
		"info_center1",
		"info_center2",
		"info_center4",
		"text_str0",
		"text_str1",
		"text_str2",
		"main_str0",
		"main_str1",
		"main_str2",
		"main_str3",
		"main_str4",
		"main_str5",
		"main_str6"
	};
	
	/**
	 * Four field labels drawn at infoPositions[0..3] for plain-layout kinds.
	 */
	private final static String[] mailFieldLabels = {
		ISFramework.getString("sendmes_title"),
		ISFramework.getString("recvmes_send_time"),
		ISFramework.getString("recvmes_send_name"),
		ISFramework.getString("sendmes_main_text")
	};
	
	/**
	 * Sixteen parts read into templatePositions for frames 2 and 3: [0..4] labels, [5..8] title,
	 * time, sender and attachment values, [9..15] body lines.
	 */
	private final static String[] detailPartNames = {
		"info_center0",
		"info_center1",
		"info_center2",
		"info_center3",
		"info_center4",
		"text_str0",
		"text_str1",
		"text_str2",
		"text_str3",
		"main_str0",
		"main_str1",
		"main_str2",
		"main_str3",
		"main_str4",
		"main_str5",
		"main_str6"
	};

	/**
	 * Five labels for the attachment layouts (kinds 1 and 12), drawn at templatePositions[0..4].
	 * [3] labels the attached-item row.
	 */
	private final static String[] mailHeaderLabels = {
		ISFramework.getString("sendmes_title"),
		ISFramework.getString("recvmes_send_time"),
		ISFramework.getString("recvmes_send_name"),
		ISFramework.getString("itemselect_append"),
		ISFramework.getString("sendmes_main_text")
	};
	
	/**
	 * Parts for invitation kinds 2 to 4. drawDetail looks their positions up every frame instead
	 * of caching them. [16] and [17] are where the accept and deny labels go.
	 */
	private final static String[] formPartNames = {
		"info_center0",
		"info_center1",
		"info_center2",
		"info_center3",
		"info_center4",
		"text_str0",
		"text_str1",
		"text_str2",
		"text_str3",
		"main_str0",
		"main_str1",
		"main_str2",
		"main_str3",
		"main_str4",
		"main_str5",
		"main_str6",
		"button_center0",
		"button_center1"
	};

	/**
	 * Labels for invitation mails. [3] sits beside expiryTime, which updateTimestamps derives from
	 * the priority.
	 */
	private final static String[] resmailLabels = {
		ISFramework.getString("sendmes_title"),
		ISFramework.getString("recvmes_send_time"),
		ISFramework.getString("recvmes_send_name"),
		ISFramework.getString("resmail_limit_time"),
		ISFramework.getString("sendmes_main_text")
	};
	
	/**
	 * Button texts used when selectMode is 1 (multi-select deletion).
	 */
	private final static String[] deleteMenuLabels = {
		ISFramework.getString("venderbuy_open"),
		ISFramework.getString("receive_message_delete_btn_select"),
		ISFramework.getString("delete"),
		ISFramework.getString("back"),
		ISFramework.getString("mini_mail_blacklist"),
		ISFramework.getString("mini_mail_report")
	};

	/**
	 * Hit names for the delete menu. The matching index becomes `selected` in the delete-menu
	 * touch handler: 0 deletes one, 1 starts selection, 2 deletes opened mails, 3 deletes the
	 * page, 4 to 7 go back.
	 */
	private final static String[] deleteMenuHitNames = {
		"btn_delete_one_hit",
		"btn_delete_select_hit",
		"btn_delete_opened_hit",
		"btn_delete_page_hit",
		"button_hit0",
		"button_hit1",
		"button_hit2",
		"button_hit3"
	};

	/**
	 * Pairs of text and centre parts. Only the odd-index (centre) positions are used as label
	 * anchors in drawDeleteSelectLabel.
	 */
	private final static String[] deleteMenuPartNames = {
		"btn_delete_one_str",
		"btn_delete_one_center",
		"btn_delete_select_str",
		"btn_delete_select_center",
		"btn_delete_opened_str",
		"btn_delete_opened_center",
		"btn_delete_page_str",
		"btn_delete_page_center"
	};

	/**
	 * Raised on entry to stages 8 and 10 and lowered on every other stage entry and in loadScene.
	 * It is public and static, so it is readable without an instance.
	 */
	public static boolean exitPending = false;
	
	/**
	 * Confirmation text for the accept dialog, indexed by mailKind. Only the party [2], guild [3]
	 * and friend [4] slots hold text.
	 */
	final static String[] resmail_success = {
		"",
		"",
		ISFramework.getString("resmail_party_invite_success"),	// [2] : Party
		ISFramework.getString("resmail_guild_invite_success"),	// [3] : Guild
		ISFramework.getString("resmail_friend_invite_success"),	// [4] : Friend
		"",
		""
	};

	/**
	 * Confirmation text for the deny dialog, indexed by mailKind like resmail_success.
	 */
	final static String[] resmail_fail = {
		"",
		"",
		ISFramework.getString("resmail_party_invite_fail"),		// [2] : Party
		ISFramework.getString("resmail_guild_invite_fail"),		// [3] : Guild
		ISFramework.getString("resmail_friend_invite_fail"),		// [4] : Friend
		"",
		""
	};

	/**
	 * Title prefix indexed by priority 0..12. It is shown before statusText in list rows and
	 * invitation or notice detail titles.
	 */
	private final static String[] resmail_title = {
		ISFramework.getString("recvmes_letter"),
		ISFramework.getString("recvmes_letter"),
		ISFramework.getString("resmail_template_party_title"),
		ISFramework.getString("resmail_template_guild_title"),
		ISFramework.getString("resmail_template_friend_title"),
		"",
		ISFramework.getString("resmail_template_log_title"),
		ISFramework.getString("resmail_template_log_title"),
		ISFramework.getString("resmail_template_log_title"),
		ISFramework.getString("resmail_template_logfail_title"),
		ISFramework.getString("resmail_template_logfail_title"),
		ISFramework.getString("resmail_template_logfail_title"),
		ISFramework.getString("resmail_template_logfail_title")
	};

	/**
	 * Format strings taking the sender name through String.format in formatTemplateText, indexed
	 * by priority 0..11.
	 */
	private final static String[] resmail_from = {
		"",
		"",
		ISFramework.getString("resmail_template_from"),
		ISFramework.getString("resmail_template_from_guild"),
		ISFramework.getString("resmail_template_from"),
		"",
		ISFramework.getString("resmail_template_mr"),
		ISFramework.getString("resmail_template_mr"),
		ISFramework.getString("resmail_template_mr"),
		ISFramework.getString("resmail_template_mr"),
		ISFramework.getString("resmail_template_mr"),
		ISFramework.getString("resmail_template_mr"),
	};

	/**
	 * Middle part of a generated body, appended after the resmail_from line.
	 */
	private final static String[] resmail_body = {
		"",
		"",
		ISFramework.getString("resmail_template_party1"),
		ISFramework.getString("resmail_template_guild1"),
		ISFramework.getString("resmail_template_friend1"),
		"",
		ISFramework.getString("resmail_template_party2"),
		ISFramework.getString("resmail_template_guild2"),
		ISFramework.getString("resmail_friend_invited"),
		ISFramework.getString("resmail_party_cancel"),
		ISFramework.getString("resmail_guild_cancel"),
		ISFramework.getString("resmail_friend_cancel"),
	};

	/**
	 * Closing part of a generated body. Only the invitation kinds 2 to 4 have one.
	 */
	private final static String[] resmail_lastbody = {
		"",
		"",
		ISFramework.getString("resmail_template_party3"),
		ISFramework.getString("resmail_template_guild3"),
		ISFramework.getString("resmail_template_friend3"),
		"",
		"",
		"",
		"",
		"",
		"",
		"",
	};

	/**
	 * Deletes only the list layout (index 0).
	 */
	public void unloadSsa()
	{
		NativeUImanager.deleteSsaFile(ReceiveMailScene.ssaFiles[0]);
	}

	/**
	 * Quantity shown beside the attached item. setItemInfo copies it from currentMail.flags, and
	 * it is cleared after a successful pickup or invitation reply.
	 */
	private int		itemCount;
	/**
	 * Built from item data in setItemInfo, replaced in stage 1 by the richer result of
	 * loadMailItems, and set to null after a completed pickup.
	 */
	private ShopItem	currentItem;
	/**
	 * 0 when the accept button opened stage 9, 1 for deny. Stages 9 and 10 read it to pick the
	 * request and the success message.
	 */
	private int		denialFlag;
	/**
	 * Becomes true in stage 1 once the slotted item is known to be complete, which switches the
	 * detail view from the cycling wait text to item markers.
	 */
	private boolean	itemReady;
	private DialogWidget	dialog;
	/**
	 * Per-line character counts written by wrapText. The test-mode branch of fillBodyLines slices
	 * the joined text back into lines with bodyLineLengths.
	 */
	private int[]		titleLineLengths;
	private int[]		bodyLineLengths;
	/**
	 * Usable line width in layout units: 90% of the main_str0 part width.
	 */
	private float	wrapWidth;
	/**
	 * Widths of one half-width and one full-width sample glyph, measured once. wrapText estimates
	 * line widths from them.
	 */
	private float	halfWidthCharWidth;
	private float	fullWidthCharWidth;
	/**
	 * Phase counter for the three-step wait text. It runs from 0 to 900 and wraps back to 0.
	 */
	private float		itemAnimTime;
	/**
	 * Non-null while the compose overlay is open. handleTouch gives it all input, update releases
	 * it when it reports completion, and stages 21 and 23 wait for it to become null.
	 */
	private MailComposer	composer;
	/**
	 * Stage entered from 24 or 25 once the name lookup finishes (20 from the list, 22 from the
	 * detail view).
	 */
	private int			nextStage;

	private int[][]		deleteMenuPositions;
	/**
	 * -1 for normal browsing and 1 for multi-select deletion. Entering stage 12 sets it to 1, and
	 * entering stages 0 or 11 sets it back to -1.
	 */
	private int			selectMode;
	/**
	 * Mails picked in stage 12. toggleSelection adds and removes by equals, and stage 15 deletes
	 * them.
	 */
	private Vector		selectedMails;
	private ColorPolygon	listHighlight;
	/**
	 * 0 until the user confirms deleting attachment mails that still hold an item. Stage 19 sets
	 * it to 1 so that stage 15 skips that check on its next pass.
	 */
	private int			deleteCheckStage;
	/**
	 * The stage whose entry actions have already run. Drawing and touch handling switch on this,
	 * so a stage written this frame only takes effect after the next update.
	 */
	private int			lastStage;
	private int 		stage; 
	private String[]	infoLines;
	private int[][]		titlePositions;
	private int[][]		infoPositions;
	private int[][]		templatePositions;
	private int[][][]		listPositions;
	private int[][]		buttonPositions;
	/**
	 * Row on the current page, 0 to 9, or -1 for none. The absolute index is pageIndex * 10 +
	 * selectedRow.
	 */
	private int			selectedRow;
	private int			pageIndex;
	/**
	 * The fetched list, sorted and timestamped by loadMailList. Every row lookup indexes into it.
	 */
	private Vector		mails;
	/**
	 * Font size in layout units, taken from the height of the first button-bar label part.
	 */
	private int			lineHeight;
	/**
	 * Milliseconds left during which handleTouch ignores input. update subtracts each frame's
	 * delta from it.
	 */
	private int			cooldown;
	private MiniMailSettings 	currentMail;
	/**
	 * 0 means the capacity warnings have not been shown since the last list refresh, delete or
	 * stage 16 entry. loadMailList sets it to 1 after checking them.
	 */
	private int			listLoaded;
	/**
	 * Priority of the open mail. It selects the body formatting, the detail layout, the message
	 * tables and the attachment handling.
	 */
	private int			mailKind;
	private String		currentItemName;

	private int		mailboxMax = 0;
	private int		mailCount = 0;
	/**
	 * Zero-based index of the last page.
	 */
	private int		maxPage = 0;
	/**
	 * Milliseconds spent in the current stage. The network-wait stages give up above 10000.
	 */
	private int		elapsedTime = 0;
	
	/**
	 * Titles for priorities 14 and 15, keyed by boxed Integer and filled at the end of loadScene.
	 */
	private Map sendTitles = new HashMap();

	/**
	 * Characters per line when fillBodyLines slices text outside test mode.
	 */
	private final int lineCharLimit = 16;

	public ReceiveMailScene() {
	}

	/**
	 * Gates the reply, report and blacklist actions. A missing mail, priorities 12 to 15, or an
	 * expired mail all give false, and any other priority is allowed until it expires.
	 */
	@SuppressWarnings("unchecked")

	private boolean isActionable( MiniMailSettings settings )
	{
		if ( settings == null )
		{
			return false;
		}

		switch ( settings.priority )
		{
		case 12:
		case 13:
		case 14:
		case 15:
			// 操作不可
			return false;
		default:
			// 有効期限中
			return !settings.isExpired();
		}
	}	
	
	
	/**
	 * Stages drawn with the detail layout: 1, plus the blacklist and reply flows (22, 23, 25)
	 * started from it.
	 */
	private boolean isDetailStage() {
		
		return (lastStage == 1 || lastStage == 25 || lastStage == 22 || lastStage == 23);
	}
	
	/**
	 * Stages drawn as the list: 0, 3 (body still loading), 11, 12, and the list-side blacklist and
	 * reply stages. Stages in neither set draw only the dialog and composer.
	 */
	private boolean isListStage() {
		
		return (lastStage == 0 || lastStage == 3 || lastStage == 24 || lastStage == 11 || lastStage == 12 || lastStage == 20 || lastStage == 21);
	}

	/**
	 * A page row is valid only if a mail backs it. For example, with 23 mails on page 2 the start
	 * is 20, so rows 0 to 2 are valid and row 3 or -1 is not.
	 */
	private boolean isValidRow(int row)
	{
		int pageStart = pageIndex * 10;
		return (row >= 0) && (row < mails.size() - pageStart );
	}

	/**
	 * Puts every priority-2 mail ahead of all other mails and keeps the relative order inside each
	 * group. The result is a new Vector.
	 */
	private Vector sortByType(Vector mailIn) {
		
		Vector mails_2 = new Vector();
		Vector mails_9 = new Vector();
		
		for(int i=0;i<mailIn.size();i++)
		{		
			if(((MiniMailSettings)mails.get(i)).priority == 2)
			{
				mails_2.add((MiniMailSettings)mailIn.get(i));
			}
			else 
			{
				mails_9.add((MiniMailSettings)mailIn.get(i));
			}
		}
		
		mails_2.addAll(mails_9);
		
		return mails_2;
	}

	/**
	 * Entry actions run once per stage change from update, before that frame's updateStage. Each
	 * entry restarts the timeout clock.
	 */
	private void onStageChanged() {
		this.elapsedTime = 0;
		exitPending = false;

		switch (stage) {
		// Rebuilds the list from the data fetched in stage 2, clears the open item and the
		// multi-select state, and shows list frame 1.
		case 0:
			loadMailList();
			dialog.reset();
			
			// mailLayoutMode 1 uses button-bar frames 5 (normal) and 6 (delete menu), and other
			// modes use 3 and 4. The same pairing repeats wherever the bar is reset.
			if(GameConfig.mailLayoutMode == 1)
				NativeUImanager.gotoFrame(ssaFiles[4], 5);
			else
				NativeUImanager.gotoFrame(ssaFiles[4], 3);
			
			this.currentItemName = "";
			this.itemCount = 0;
			this.currentItem = null;
			
			selectMode = -1;
			deleteCheckStage = 0;
			selectedMails.clear();
			
			NativeUImanager.gotoFrame(ReceiveMailScene.ssaFiles[0], 1);
			return;
		// The body has arrived, so the mail is loaded and the detail frame matching its kind is
		// selected before drawDetail runs.
		case 1:
			this.loadCurrentMail();
			
			if(GameConfig.mailLayoutMode == 1)
				NativeUImanager.gotoFrame(ssaFiles[4], 5);
			else
				NativeUImanager.gotoFrame(ssaFiles[4], 3);
			
			this.loadStagePositions(this.mailKind);
			dialog.reset();
			return;
		// Clearing listLoaded makes the next loadMailList show the capacity warnings again after a
		// refresh or delete.
		case 2:
		case 4:
		case 16:
			listLoaded = 0;
			return;
		case 8:
		case 10:
			exitPending = true;
			return;
		// Delete menu: leaves selection mode and shows the button-bar frame that carries the
		// delete-menu parts.
		case 11:
		{
			selectMode = -1;
			
			if(GameConfig.mailLayoutMode == 1)
				NativeUImanager.gotoFrame(ssaFiles[4], 6);
			else
				NativeUImanager.gotoFrame(ssaFiles[4], 4);
			return;
		}
		// Multi-select deletion: normal button frame, selectMode 1, and list frame 2, which has
		// the selection prompt part.
		case 12:
		{
			if(GameConfig.mailLayoutMode == 1)
				NativeUImanager.gotoFrame(ssaFiles[4], 5);
			else
				NativeUImanager.gotoFrame(ssaFiles[4], 3);
			selectMode = 1;
			NativeUImanager.gotoFrame(ReceiveMailScene.ssaFiles[0], 2);
			return;
		}
		default:
			return;
		}
	}

	/**
	 * Needs selectedRow to be valid on the current page, because it fetches by that row's mailType
	 * and footerText. Expired mails show their raw text, kinds 12 and 13 get fixed event lines,
	 * kinds 14 and 15 are line-wrapped, and all others go through the template. Attachment kinds
	 * also load item data, and itemReady is cleared so stage 1 fetches slot details.
	 */
	private void loadCurrentMail() {
		
		MiniMailSettings mail = NativeConnection.getMiniMail(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText);
		currentMail = mail;
		mailKind = mail.priority;
		
		if(mail.isExpired())
		{
			this.splitLines(this.currentMail.messageText);
		}
		else
		{
			switch(mailKind)
			{
			case 12 :
			case 13 :
				this.setBodyLines(this.buildEventMessages(currentMail.statusText, currentMail.timeStamp, currentMail.messageText, currentMail.priority));
				break;
			case 14 :
			case 15 :
				this.splitLines(this.currentMail.messageText);
				break;
			default :
				this.fillBodyLines(this.formatTemplateText(currentMail.statusText, currentMail.timeStamp, currentMail.messageText, currentMail.priority));
				break;
			}
		}
		
		if(isAttachmentKind( mailKind ))
		{
			this.setItemInfo(this.currentMail.itemId);
		}
		
		itemReady = false;
	}

	/**
	 * Fetches up to mailboxMax mails, sorts them and parses their times before counting. On an
	 * empty result only the notice is posted, and mailCount, maxPage and pageIndex keep their
	 * earlier values.
	 */
	private void loadMailList() {
		
		mails = NativeConnection.getMiniMailList(mailboxMax);
		mails = sortByType(mails);
		
		updateTimestamps();
		
		if ( mails.size() <= 0 ) {
			ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("recvmes_no_new_message"));
			return;
		}
		
		mailCount = mails.size();
		// Ten rows per page, zero-based: 10 mails give page 0, 11 give (11-1)/10 = 1, and 25 give
		// 2.
		if (mailCount > 10)
			maxPage = (mailCount-1)/10;
		else
			maxPage = 0;
		
		// Warnings fire once per refresh. With mailboxMax 100, 100 mails ask the user to delete,
		// 95 warn about space, and 90 say nothing.
		if (listLoaded == 0) {
		    if (mailCount >= mailboxMax)
				ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("recvmes_delete_recv_box"));
		    else if (mailCount > mailboxMax-10)
		    	ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("recvmes_no_space"));

		    listLoaded = 1;
		}
		
		// Keeps the current page in range after the list shrinks, for example after deletions.
		if (pageIndex >= maxPage)
			pageIndex = maxPage;
	}
	
	/**
	 * Per-frame work for the current stage, mostly polling checkMiniMailStatus, where 0 is done,
	 * negative is failed and positive is still waiting. It returns true only when a network wait
	 * passes 10000 ms, which makes update return true and skip the dialog and animation step. It
	 * does not change the stage in that case.
	 */
	private boolean updateStage() {
		
		MiniMailSettings	deletedSettings;
		int errorCode;
		int sendStatus;
		
		switch( stage )
		{
			// For attachments, event items with no attack value take their name colour from the
			// server. A slotted item is re-fetched each frame until loadMailItems returns it, and
			// an item without slots is ready at once.
			case 1:
				if (GameConfig.itemMailEnabled == 1 && isAttachmentKind(mailKind))
				{
					if (currentItem != null && currentItem.isEvent() && currentItem.getAttack() == 0)
					{
						currentItem.setNameColor(NativeConnection.getMailItemColor(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText));
					}
				}
				if (GameConfig.itemAnimEnabled == 1 && isAttachmentKind(mailKind))
				{
					if (currentItem != null && !currentItem.hasSlots())
					{
						itemReady = true;
						break;
					}
					if (currentItem != null && !itemReady)
					{
						ShopItem item = NativeConnection.loadMailItems(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText);
						if (item != null)
						{
							currentItem = item;
							itemReady = true;
						}
					}
				}
				break;
			// Waiting for the title list. Success goes to stage 0, whose entry action reads the
			// list, and failure also goes to stage 0 with a message.
			case 2:
				if ((this.elapsedTime += (int)FrameTimer.getFrameDelta()) > 10000)
				{
			    	ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("timeouted_signal"));	
					dialog.reset();
					return true;
			    }
				NativeConnection.checkMiniMailStatus();
				if (NativeConnection.checkMiniMailStatus() == 0) {
					stage = 0;
					break;
				}
				if (NativeConnection.checkMiniMailStatus() < 0) {
				    ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("recvmes_fail_get_list"));
					stage = 0;
				}
				break;
			// Waiting for a body. Success enters stage 1, which loads and lays out the mail, and
			// failure returns to the list.
			case 3:
				if ((this.elapsedTime += (int)FrameTimer.getFrameDelta()) > 10000)
				{   
					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("timeouted_signal"));	
					return true;
				}
				if (NativeConnection.checkMiniMailStatus() == 0) {
					stage = 1;
					break;
				}
				if (NativeConnection.checkMiniMailStatus() < 0) {
					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("recvmes_fail_get_message"));
					stage = 0;
				}
				break;
			// Waiting for deletion. Both outcomes return to the list, whose entry reloads it, and
			// success also clears the selection because the row may no longer exist.
			case 4:
				if ((this.elapsedTime += (int)FrameTimer.getFrameDelta()) > 10000)
				{	
					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("timeouted_signal"));	
					dialog.reset();
					return true;
				}
				if (NativeConnection.checkMiniMailStatus() == 0) {
					stage = 0;
					ChatLogView.getInstance().addMessage(7,0,ISFramework.getString("recvmes_delete_message"));
					selectedRow = -1;
					dialog.reset();
					break;
				}
				if (NativeConnection.checkMiniMailStatus() < 0) {
					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("recvmes_fail_delete"));
					dialog.reset();
					stage = 0;
				}
				break;
			// Single-delete confirmation. Result 0 (yes) calls deleteMail, which switches to stage
			// 4, and the dialog becomes a signaling notice. Any other answer returns to the list.
			case 6:
				if (dialog.isFinished()) {
					if (dialog.getResult() == 0) {
						deleteMail(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText);
						dialog.reset();
						dialog.setFlags(0);
						dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;
			// Pickup confirmation. Yes sends the request with stage 8 as the stage to poll it.
			case 7:
				if (dialog.isFinished()) {
					if (dialog.getResult() == 0) {
						sendGetItem(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText, 8);
						dialog.reset();
						dialog.setFlags(0);
						dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;			
			// Waiting for the pickup. failed starts at 1. Status 0 with error 0 succeeds, and
			// status 0 with an error keeps failed at 1 after logging it. A negative status with
			// error 11 reports expiry and refreshes the titles. Any other negative status counts
			// as failed, and a positive one keeps waiting.
			case 8:
			{
				if ((this.elapsedTime += (int)FrameTimer.getFrameDelta()) > 10000)
				{
					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("timeouted_signal"));	
					dialog.reset();
					return true;
				}
				int failed = 1;
				sendStatus = NativeConnection.checkMiniMailStatus();
				if (sendStatus == 0) {
					errorCode = NativeConnection.getMiniMailError();
					if (errorCode != 0) {
						NativeConnection.logError("MailItemRecvErr: " + errorCode);
					}
					else {
						stage = 0;
						ChatLogView.getInstance().addMessage(7,0,ISFramework.getString("recvmes_get_item"));
						ChatLogView.getInstance().addMessage(11,
							0,String.format(ISFramework.getString("format_native_get"), "<" + currentItemName + ">"));
						dialog.reset();
						currentItemName = "";
						itemCount = 0;
						currentItem = null;
						failed = 0;
					}
				}
				else if (sendStatus < 0) {
					if (NativeConnection.getMiniMailError() == 11)
					{
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("mini_mail_receive_delete_expired"));
						dialog.reset();
						loadMailTitles();
						failed = 0;
					}
				}
				else {
					failed = 0;
				}
				
				if (failed != 0)
				{
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("resmail_invite_fail"));
					dialog.reset();
					stage = 0;	
				}
				break;
			}
			// Accept or deny confirmation. denialFlag picks the request, and both paths then poll
			// in stage 10.
			case 9:
				if (dialog.isFinished()) {
					if (dialog.getResult() == 0) {
						if (denialFlag == 0) {
							sendGetItem(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText, 10);
							dialog.reset();
							dialog.setFlags(0);
							dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
							break;
						}
						sendInviteDenial(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText, 10);
						dialog.reset();
						dialog.setFlags(0);
						dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;
			// Waiting for the invitation reply. Success posts a message indexed by mailKind, or
			// the denial text. Failure posts the per-kind text, then the error text indexed by
			// errorCode: 2 gives error_msg[2], and 11 or more gives the fixed fallback string.
			case 10:
				if ((this.elapsedTime += (int)FrameTimer.getFrameDelta()) > 10000)
				{
					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("timeouted_signal"));	
					dialog.reset();
					return true;
				}
				
				if (NativeConnection.checkMiniMailStatus() == 0) {
					if (denialFlag == 0) {
						String[] success_msg = {
							ISFramework.getString("resmail_invite_success"),
							ISFramework.getString("resmail_invite_success"),
							ISFramework.getString("resmail_party_invited"),
							ISFramework.getString("resmail_guild_invited"),
							ISFramework.getString("resmail_friend_invited")
						};
						ChatLogView.getInstance().addMessage(7,0,success_msg[mailKind]);
					}
					else {
						ChatLogView.getInstance().addMessage(7,0,ISFramework.getString("resmail_invite_denial"));
					}
					stage = 0;
					dialog.reset();
					currentItemName = "";
					itemCount = 0;
					currentItem = null;
					break;
				}
				if (NativeConnection.checkMiniMailStatus() < 0) {
					errorCode = NativeConnection.getMiniMailError();
					String[] error_msg = {
						ISFramework.getString("native_success"),
						ISFramework.getString("sendmes_no_target"),
						ISFramework.getString("resmail_post_full"),
						ISFramework.getString("resmail_invite_nondatafail"),
						ISFramework.getString("sendmes_error_time_limit"),
						ISFramework.getString("resmail_invite_nondatafail"),
						ISFramework.getString("resmail_invite_nondatafail"),
						ISFramework.getString("resmail_invite_nondatafail"),
						ISFramework.getString("resmail_target_lost"),
						ISFramework.getString("resmail_already_join"),
						ISFramework.getString("resmail_member_full"),
					};
					String[] fail_msg = {
						"",
						"",
						ISFramework.getString("resmail_party_fail"),
						ISFramework.getString("resmail_guild_fail"),
						ISFramework.getString("resmail_friend_fail")
					};
					ChatLogView.getInstance().addMessage(8, 0, fail_msg[mailKind]);
					
					// The raw error code is also posted when the player scene is ready.
					if(PlayerActor.getInstance2().isSceneReady())
					{
						ChatLogView.getInstance().addMessage(8, 0, String.valueOf(errorCode));
					}
					
					if (errorCode < error_msg.length)
						ChatLogView.getInstance().addMessage(8, 0, error_msg[errorCode]);
					else
						ChatLogView.getInstance().addMessage(8, 0, "失敗しました");
					dialog.reset();
					stage = 0;
				}
				break;
			// Deletes every mail on all pages whose flags are 0, counting the requests in j. Stage
			// 4 is entered only if at least one request went out, and otherwise the list is shown
			// again.
			case 13:
				if (dialog.isFinished()) {
					if (dialog.getResult() == 0) {
						int size = mails.size();
						int j = 0;
						for (int i = 0; i < size; i++) {
							deletedSettings = (MiniMailSettings)mails.get(i);
							if(deletedSettings.flags == 0) {
								NativeConnection.deleteMiniMail(deletedSettings.mailType,deletedSettings.footerText);
								j++;
							}
						}
						
						if (j > 0) {
							stage = 4;
							dialog.reset();
							dialog.setFlags(0);
							dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
							break;
						}
						stage = 0;
						dialog.reset();
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;
			// Deletes the current page, indexes pageIndex*10 to pageIndex*10+9 that exist (10 to
			// 13 on page 1 of 14 mails). Priority-1 mails with nonzero flags are skipped.
			case 14:
				if (dialog.isFinished()) {
					if (dialog.getResult() == 0) {
						int j = 0;
						for (int i = 0; i < 10; i++) {
							int index = pageIndex * 10 + i;
							if (index < mails.size()) {
								deletedSettings = (MiniMailSettings)mails.get(index);
								if(deletedSettings.priority != 1 || deletedSettings.flags == 0) {
									NativeConnection.deleteMiniMail(deletedSettings.mailType,deletedSettings.footerText);
									j++;
								}
							}
						}
						
						if (j > 0) {
							stage = 4;
							dialog.reset();
							dialog.setFlags(0);
							dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
							break;
						}
						stage = 0;
						dialog.reset();
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;
			// Deletes the selected mails. On the first pass a priority-1 mail with nonzero flags
			// diverts to stage 19 with a warning dialog, and setting i to the size ends the scan.
			// With deleteCheckStage 1 the check is skipped and all selected mails are deleted.
			case 15:
				if (dialog.isFinished()) {
					if (dialog.getResult() == 0) {
						int i;
						boolean del=true;
						if (deleteCheckStage == 0) {
							for(i=0;i<selectedMails.size();i++) {
								deletedSettings = (MiniMailSettings)selectedMails.get(i);
								if(deletedSettings.priority == 1 && deletedSettings.flags != 0) {
									i = selectedMails.size();
									stage = 19;
									dialog.setFlags(0);
									dialog.setupInputDialog(new String[]{ISFramework.getString("receive_message_delete_item_mail_check1"), ISFramework.getString("receive_message_delete_item_mail_check2"), ISFramework.getString("receive_message_delete_item_mail_check3")}, ISFramework.getString("yes"), ISFramework.getString("no"));
									cooldown = 100;
									del = false;
								}
							}
						}
						if (del) {
							for (i=0;i<selectedMails.size();i++) {
								deletedSettings = (MiniMailSettings)selectedMails.get(i);
								NativeConnection.deleteMiniMail(deletedSettings.mailType,deletedSettings.footerText);
							}
							
							stage = 4;
							dialog.reset();
							dialog.setFlags(0);
							dialog.setItems(new String[]{"", ISFramework.getString("signaling"), ""});
						}
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;
			// Once the "nothing selected" notice is dismissed, multi-select resumes.
			case 18:
				if (dialog.isFinished()) {
					stage = 12;
					dialog.reset();
				}
				break;
			// When the 100 ms cooldown set with the warning has run out, a result of 0 returns to
			// stage 15 with the attachment check disabled, and any other result goes back to the
			// list.
			case 19:
				if (cooldown <= 0) {
					if (dialog.getResult() == 0) {
						stage = 15;
						deleteCheckStage = 1;
						break;
					}
					stage = 0;
					dialog.reset();
				}
				break;
			// Blacklist confirmation. lastStage equals stage here because the entry has already
			// run, so 20 returns to the list and 22 to the detail view. customerBlacklistMode
			// picks the request, and both send mailType and statusText.
			case 20:
			case 22:
				if ( dialog.isFinished() )
				{
					if ( dialog.getResult() == 0 )
					{
						// 「はい」
						if ( GameConfig.customerBlacklistMode == 1  )
						{
							NativeConnection.customerBlackListAdd( mailAt(selectedRow).mailType, mailAt(selectedRow).statusText );
						}
						else
						{
							NativeConnection.blacklistAdd( mailAt(selectedRow).mailType, mailAt(selectedRow).statusText );
						}
					}

					if ( lastStage == 20 )
					{
						stage = 0;
						break;
					}
					stage = 1;
				}
				break;
			// Waits until the composer closes, then returns to where the reply was started.
			case 21:
			case 23:
				if ( composer == null )
				{
					if ( lastStage == 21 )
					{
						stage = 0;
						break;
					}
					stage = 1;
				}
				break;
			// Waits for the name lookup requested in startBlacklistCheck. Once getNameId is
			// nonzero, it shows a yes/no dialog naming both the sender and the looked-up name, and
			// moves to nextStage. Losing the selection returns to the list.
			case 24:
			case 25:
				{
					MiniMailSettings mms = currentSelectedMail();
					if ( mms == null ) {
						stage = 0;
						break;
					}
					
					// 取得済みの場合
					if ( VicinageManager.getInstance().getNameId( mms.mailType ) != 0 )
					{
						String message[] = ISFramework.splitStrings( String.format( ISFramework.getString( "acid_format_blacklist" ), mms.statusText, VicinageManager.getInstance().getName(mms.mailType) ) );
						dialog.setupInputDialog( message, ISFramework.getString("yes"), ISFramework.getString("no") );
						stage = nextStage;
					}
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Identity helper used while wrapText joins lines.
	 */
	private String passThrough(String in) {
	    return in;
	}

	/**
	 * Priorities 1 and 12 carry an item that can be picked up.
	 */
	private boolean isAttachmentKind( int priority )
	{
		return ( priority == 1 || priority == 12 );
	}

	/**
	 * Draws the list layout, arrows, title and page counter, then ten rows. The selected row is
	 * white and the others gray, and empty rows show dashes. Each filled row gets an icon, a
	 * month/day date and a title.
	 */
	private void drawMailList()
	{
		String date;
		int i, j, k;
		int[] position;
		MiniMailSettings mail;

		int idx = pageIndex * 10;
		NativeUImanager.drawSsaOne( ssaFiles[0] );
		NativeUImanager.drawSsaOne( ssaFiles[1] );
		NativeUImanager.drawSsaOne( ssaFiles[2] );
		
		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.setFontSize(this.lineHeight);
		
		GlTextRenderer.drawTextCentered( titleLabels[0], titlePositions[0][0], titlePositions[0][1] );
		date = (pageIndex + 1) + "/" + (maxPage + 1);
		GlTextRenderer.drawTextCentered( date , titlePositions[1][0], titlePositions[1][1] );
		
		for ( i = 0 ; i < 10 ; ++i )
		{
			if ( selectedRow == i )
			{
				GlTextRenderer.setTextColor(0xffffffff);
			}
			else
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
			k = idx+i;

			// isValidRow takes the page-relative row i, while k is the absolute index in mails.
			if ( isValidRow( i ) )
			{
				mail = (MiniMailSettings) mails.get(k);
				// The sprites are shared, so the offset and (where it varies) the alpha are set
				// before every draw. The open-envelope sprite was given alpha 128 in loadScene.
				switch ( mail.priority )
				{
				case 0:
				case 13:
				case 14:
				case 15:
					if ( mail.flags != 0 )
					{
						ReceiveMailScene.envelopeClosedSprite.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
						ReceiveMailScene.envelopeClosedSprite.draw();
					}
					else
					{
						ReceiveMailScene.envelopeOpenSprite.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
						ReceiveMailScene.envelopeOpenSprite.draw();
					}
					break;
				default :
					// Attachment mails use itemSpriteOpened, loaded at half alpha, when flags is
					// 0, and itemSpriteClosed otherwise.
					if( isAttachmentKind( mail.priority ) )
					{
						if ( mail.flags == 0 )
						{
							ReceiveMailScene.itemSpriteOpened.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
							ReceiveMailScene.itemSpriteOpened.draw();
						}
						else
						{
							ReceiveMailScene.itemSpriteClosed.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
							ReceiveMailScene.itemSpriteClosed.draw();
						}
					}
					else
					{
						// Priorities 2 to 4 always draw kanyuSprite0 at full alpha. Priorities 6
						// to 8 use kanyuSprite0 and 9 to 11 use kanyuSprite1, each at alpha 128
						// when flags is 0 and 255 otherwise.
						switch (mail.priority)
						{
						case 2 :
						case 3 :
						case 4 :
							ReceiveMailScene.kanyuSprite0.setAlpha(255);
							ReceiveMailScene.kanyuSprite0.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
							ReceiveMailScene.kanyuSprite0.draw();
							break;
						case 6 :
						case 7 :
						case 8 :
							if ( mail.flags == 0 )
							{
								ReceiveMailScene.kanyuSprite0.setAlpha(128);
								ReceiveMailScene.kanyuSprite0.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
								ReceiveMailScene.kanyuSprite0.draw();
							}
							else
							{
								ReceiveMailScene.kanyuSprite0.setAlpha(255);
								ReceiveMailScene.kanyuSprite0.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
								ReceiveMailScene.kanyuSprite0.draw();
							}
							break;
						case 9 :
						case 10 :
						case 11 :
							if ( mail.flags == 0 )
							{
								ReceiveMailScene.kanyuSprite1.setAlpha(128);
								ReceiveMailScene.kanyuSprite1.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
								ReceiveMailScene.kanyuSprite1.draw();
							}
							else
							{
								ReceiveMailScene.kanyuSprite1.setAlpha(255);
								ReceiveMailScene.kanyuSprite1.setOffset(listPositions[2][i][0], listPositions[2][i][1]);
								ReceiveMailScene.kanyuSprite1.draw();
							}
							break;
						}
					}
				}

				// Calendar months are zero-based, so MONTH + 1 is printed. A MONTH value of 2 with
				// DATE 5 shows as "3/5", without zero padding.
				date = String.valueOf(mail.createdTime.get(Calendar.MONTH) + 1) +
					"/" + String.valueOf(mail.createdTime.get(Calendar.DATE));
				GlTextRenderer.drawTextCentered( date, listPositions[0][i][0], listPositions[0][i][1] );
				
				// Priorities 12 and 13 have fixed titles and 14 and 15 come from sendTitles. The
				// rest show timeStamp when it is non-empty, except priority 3, and otherwise
				// resmail_title plus statusText.
				switch ( mail.priority )
				{
				case 12 :
					date = ISFramework.getString("mini_mail_login_bonus_title_receive");
					GlTextRenderer.drawText( date, listPositions[1][i][0], listPositions[1][i][1] );
					break;
				case 13 :
					date = ISFramework.getString("mini_mail_login_bonus_title_report");
					GlTextRenderer.drawText( date, listPositions[1][i][0], listPositions[1][i][1] );
					break;
				case 14 :
				case 15 :
					// The int cast matters: sendTitles is keyed by boxed Integer, and a byte
					// priority would box to Byte and find nothing.
					date = (String)sendTitles.get((int) mail.priority);
					GlTextRenderer.drawText( date, listPositions[1][i][0], listPositions[1][i][1] );
					break;
				default :
					if(mail.timeStamp.length() > 0 && mail.priority != 3) {
						date = mail.timeStamp;
						GlTextRenderer.drawText( date , listPositions[1][i][0], listPositions[1][i][1] );
					}
					else {
						date = resmail_title[mail.priority] + mail.statusText;
						GlTextRenderer.drawText( date , listPositions[1][i][0], listPositions[1][i][1] );
					}
					break;
				}
			}
			else
			{
				GlTextRenderer.drawTextCentered( "--/--", listPositions[0][i][0], listPositions[0][i][1] );
				GlTextRenderer.drawText( "------------------------", listPositions[1][i][0], listPositions[1][i][1] );
			}

			// In multi-select, every page row whose mail is in selectedMails gets the translucent
			// highlight at its list_hit part position.
			if ( (selectMode == 1) && (this.lastStage == 12) && isValidRow(i) )
			{
				mail = (MiniMailSettings) mails.get(k);
				for (j=0;j<selectedMails.size();j++)
				{
					if(((MiniMailSettings)selectedMails.get(j)).equals(mail))
					{
						position = NativeUImanager.getPartsPosition( ssaFiles[0], "list_hit" + i );
						this.listHighlight.setPosition( position[0], position[1] );
						this.listHighlight.draw();
					}
				}
			}
		}
	}

	/**
	 * Draws the button bar and its labels, using deleteMenuLabels in multi-select. The open label
	 * [0] is enabled only with a valid row. Delete [1] is also enabled without a row when
	 * deleteAllowed is 1 outside multi-select, because that opens the delete menu. In stage 11 it
	 * also draws the four delete-menu labels.
	 */
	private void drawDeleteSelectLabel()
	{
		int[] position;
		
		if ( (selectMode == 1) && (lastStage == 12) )
		{
			position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], "select_delete_mail_center" );
			GlTextRenderer.setTextColor(0xffffffff);
			GlTextRenderer.drawTextCentered( ISFramework.getString("receive_message_delete_select_message"), position[0], position[1] );
		}

		NativeUImanager.drawSsaOne(ReceiveMailScene.ssaFiles[4]);
		
		GlTextRenderer.setFontSize(this.lineHeight);
		
		String[] buttonLabels;
		if ( selectMode != 1 )
		{
			buttonLabels = mainMenuLabels;
		}
		else
		{
			buttonLabels = deleteMenuLabels;
		}

		if ( isValidRow( selectedRow ) )
		{
			GlTextRenderer.setTextColor(0xffffffff);
		}
		else
		{
			GlTextRenderer.setTextColor(0xff777777);
		}
		GlTextRenderer.drawTextCentered( buttonLabels[0], buttonPositions[0][0], buttonPositions[0][1] );

		if ( isValidRow( selectedRow ) )
		{
			GlTextRenderer.setTextColor(0xffffffff);
		}
		else
		{
			if ( (selectMode != 1) && (GameConfig.deleteAllowed == 1)  )
			{
				GlTextRenderer.setTextColor(0xffffffff);
			}
			else
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
		}
		GlTextRenderer.drawTextCentered( buttonLabels[1], buttonPositions[1][0], buttonPositions[1][1] );

		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.drawTextCentered( buttonLabels[2], buttonPositions[2][0], buttonPositions[2][1] );
		
		GlTextRenderer.drawTextCentered( buttonLabels[3], buttonPositions[3][0], buttonPositions[3][1] );

		// The report [5] and blacklist [4] labels exist only in layout mode 1. They are gray in
		// multi-select, for non-actionable mails, or with no valid row.
		if(GameConfig.mailLayoutMode == 1)
		{
			MiniMailSettings ms = null;
			boolean isValidRow = isValidRow( selectedRow );
			if ( isValidRow )
			{
				ms = mailAt( selectedRow );
			}
			
			if ( selectMode == 1 )
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
			else if ( ms != null && !isActionable( ms ) )
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
			else if ( isValidRow )
			{
				GlTextRenderer.setTextColor(0xffffffff);
			}
			else
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
			
			GlTextRenderer.drawTextCentered( buttonLabels[5], buttonPositions[5][0], buttonPositions[5][1] );
			GlTextRenderer.drawTextCentered( buttonLabels[4], buttonPositions[4][0], buttonPositions[4][1] );
		}

		if ( lastStage == 11 )
		{
			// Test mode shrinks the font to 90% for the delete menu (lineHeight 30 becomes 27).
			// The saved value is restored afterward so the next frame starts from the full size.
			int bakLineHeight = lineHeight;
			if(ReportConfig.getTestMode() == 1)
			{
				lineHeight = (int)((float)lineHeight * 0.9f);
				GlTextRenderer.setFontSize(this.lineHeight);
			}
			if ( !isValidRow( selectedRow ) )
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
			else
			{
				GlTextRenderer.setTextColor(0xffffffff);
			}
			
			GlTextRenderer.drawTextCentered( ISFramework.getString("receive_message_delete_one"), deleteMenuPositions[1][0], deleteMenuPositions[1][1] );
			GlTextRenderer.setTextColor(0xffffffff);
			GlTextRenderer.drawTextCentered( ISFramework.getString("receive_message_delete_selected"), deleteMenuPositions[3][0], deleteMenuPositions[3][1] );
			GlTextRenderer.drawTextCentered( ISFramework.getString("receive_message_delete_opened"), deleteMenuPositions[5][0], deleteMenuPositions[5][1] );
			GlTextRenderer.drawTextCentered( ISFramework.getString("receive_message_delete_page"), deleteMenuPositions[7][0], deleteMenuPositions[7][1] );
		
			lineHeight = bakLineHeight;
			GlTextRenderer.setFontSize(bakLineHeight);
		}
	}

	/**
	 * Asks for the sender's name lookup and enters a waiting stage: 24 from the list, 25 from the
	 * detail view. nextStage records which confirmation stage follows.
	 */
	private void startBlacklistCheck(MiniMailSettings ms, int nextProcedure) {
		
		if ( isListStage() )
		{
			stage = 24;
		}
		else
		{
			stage = 25;
		}
		VicinageManager.getInstance().requestCustomerUuid( ms.mailType );
		nextStage = nextProcedure;
	}

	/**
	 * Opens a compose overlay aimed at the mail's sender and enters the stage that waits for it to
	 * close.
	 */
	private void beginRequest(MiniMailSettings ms, int nextProcedure) {
		
		composer = new MailComposer();
		composer.load();
		composer.openCompose( ms.mailType, ms.statusText, 5 );
		stage = nextProcedure;
	}

	/**
	 * Formats a Calendar as year/month/day hour:minute with MONTH + 1 and no zero padding, so 9:05
	 * prints as 9:5.
	 */
	private String formatDate(Calendar calendar)
	{
		return String.valueOf(calendar.get(Calendar.YEAR)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
			+ String.valueOf(calendar.get(Calendar.DATE)) + " " + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
			+ String.valueOf(calendar.get(Calendar.MINUTE));
	}

	/**
	 * Converts a page row to a list index: row 3 on page 2 is index 23. Vector.get throws when the
	 * index is past the end, which is the range isValidRow checks.
	 */
	private MiniMailSettings mailAt(int row)
	{
		int mailIndex = pageIndex * 10 + row;
		return (MiniMailSettings) mails.get(mailIndex);
	}
	
	/**
	 * Polls the detail layout for the first touch. Pressing button_hit0 gives 1 (accept) and
	 * button_hit1 gives 2 (deny), with 0 for anything else.
	 */
	private byte readPressedButton()
	{
		NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[3] );
		String[] names = NativeUImanager.touchNames;
		String s = names[0];
		if ( names[1].equals( "DOWN" ) )
		{
			if( s.equals( "button_hit0" ) )
			{
				ISFramework.moveToPart( 0 );
				return 1;
			}
			if ( s.equals( "button_hit1" ) )
			{
				ISFramework.moveToPart( 0 );
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Handles one round of touches. It returns 1 when back is pressed on the list and 2 when reply
	 * is allowed, and 0 otherwise. A running cooldown, a visible dialog or an open composer take
	 * the input first, then the handler switches on lastStage. Only touchNames[0] and [1] are read
	 * outside the delete menu.
	 */
	@SuppressWarnings("unchecked")

	public int handleTouch() {

		int i;
		int selected;
		int recvStat;
		MiniMailSettings ms;
		String[] names;
		String touched;

		if (cooldown > 0) {
			return 0;
		}
		
		if (dialog.isShown())
		{
			dialog.processTouch();
			return 0;
		}

		if ( composer != null )
		{
			if ( composer.handleInput() )
			{
				composer.release();
				composer = null;
			}

			return 0;
		}
		
		selected = -1;
		switch(lastStage)
		{
			// Two passes: the button bar first, then the list layout. A button that starts a stage
			// returns early so the list pass does not act on the same touch.
			case 0:
				NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[4] );
				names = NativeUImanager.touchNames;
				touched = names[0];
				if (names[1].equals("DOWN"))
				{
					// The 1000 ms cooldown after requesting a body keeps a second tap from sending
					// another request while stage 3 waits.
					if (touched.equals(buttonHitParts[0])) {
						if (selectedRow != -1) {
							if (isValidRow( selectedRow )) {
								ISFramework.moveToPart(0);
								requestMailBody(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText);
							}
							cooldown = 1000;
							return 0;
						}
					} else if (touched.equals(buttonHitParts[1])) {
						// With deleteAllowed 1, delete opens the menu even without a selection.
						// With 0 it needs a valid row and asks to confirm a single delete.
						int mode = GameConfig.deleteAllowed;
						if(mode == 1) {
							ISFramework.moveToPart( 0 );
							stage = 11;
						}
						else if (selectedRow != -1 && mode == 0 && isValidRow( selectedRow )) {
							ISFramework.moveToPart(0);
							stage = 6;
							dialog.setFlags(0);
							dialog.setupInputDialog(new String[]{"", ISFramework.getString("recvmes_really_delete"), ""},
								ISFramework.getString("yes"),
								ISFramework.getString("no"));
						}
						cooldown = 100;
					} else if (touched.equals(buttonHitParts[2])) {
						this.selectedRow = -1;
						pageIndex = 0;
						ISFramework.moveToPart(0);
						loadMailTitles();
					} else {
						if (touched.equals(buttonHitParts[3])) {
							ISFramework.moveToPart(0);
							return 1;
						}
						// A sender already on the blacklist only gets a notice, and otherwise the
						// name lookup starts with stage 20 to follow.
						if (touched.equals(buttonHitParts[4])) {
							if (isValidRow( selectedRow )) {
								// 機能無効チェック
								ms = mailAt( selectedRow );
								if ( isActionable( ms ) )
								{
									ISFramework.moveToPart(0);
									if ( BlacklistScreen.containsAcid( ms.mailType ) )
									{
										ChatLogView.getInstance().addMessage( 8, 0, ISFramework.getString( "blacklist_fail" ) );
										return 0;
									}
									startBlacklistCheck( ms, 20 );
									return 0;
								}
							}
						} else if (touched.equals(buttonHitParts[5]) && isValidRow( selectedRow )) {
							// 機能無効チェック
							ms = mailAt( selectedRow );
							if ( isActionable( ms ) )
							{
								ISFramework.moveToPart(0);
								beginRequest( ms, 21 );
								return 0;
							}
						}
					}
				}

				// Layout buttons share names with buttonHitParts. [0] and [1] refresh, and [3]
				// changes to another scene after setting the chat command mode.
				NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[0] );
				names = NativeUImanager.touchNames;
				touched = names[0];
				if (names[1].equals("DOWN"))
				{
					if (touched.equals(buttonHitParts[0])) {
						ISFramework.moveToPart(0);
						loadMailTitles();
					} else if (touched.equals(buttonHitParts[1])) {
						ISFramework.moveToPart(0);
						loadMailTitles();
					} else if (touched.equals(buttonHitParts[2])) {
						ISFramework.moveToPart(0);
					} else if (touched.equals(buttonHitParts[3])) {
						ISFramework.moveToPart(0);
						ChatCommandSender.setMode(4);
						IslandMainScreen.changeScene(7);
					}

					// Page buttons clear the selection because selectedRow is relative to the
					// page.
					if (touched.equals(pageButtonHits[0]))
					{
						ISFramework.moveToPart(0);
						if (pageIndex > 0)
						{
							this.selectedRow = -1;
							pageIndex--;
							cooldown = 100;
						}
					}
					else if (touched.equals(pageButtonHits[1]))
					{
						ISFramework.moveToPart(0);
						if (pageIndex < maxPage)
						{
							this.selectedRow = -1;
							pageIndex++;
							cooldown = 100;
						}
					}
					else
					{
						// The first tap on a row selects it, and a second tap on the same valid
						// row opens it. For example, tapping list_hit4 twice opens mail
						// pageIndex*10+4.
						for (i = 0; i < 10; i++)
						{
							if (!touched.equals("list_hit" + i))
							{
								continue;
							}

							if (selectedRow != i)
							{
								selectedRow = i;
							}
							else if (isValidRow(selectedRow))
							{
								ISFramework.moveToPart(0);
								requestMailBody(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText);
							}
							cooldown = 100;
						}
					}
				}
				break;
			// Detail view: button bar first, then the accept and deny parts of the detail layout.
			case 1:
				NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[4] );
				names = NativeUImanager.touchNames;
				touched = names[0];
				if (names[1].equals("DOWN"))
				{
					// Reply works only for actionable mails. With FileSizeTable ready and
					// hasAllFlags false it returns 2. When ready but all flags are set it posts
					// ban_mes, and when not ready it posts a fixed notice.
					if (touched.equals(buttonHitParts[0]))
					{
						if ( !isActionable( currentMail ) )
						{
							return 0;
						}
						
						ISFramework.moveToPart(0);
						if (FileSizeTable.getInstance().isReady()) {
							if (!FileSizeTable.getInstance().hasAllFlags()) {
								return 2;
							}
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
						}
						else {
							ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
						}
					}
					else if (touched.equals(buttonHitParts[1]))
					{
						if (FileSizeTable.getInstance().isReady())
						{
							if (FileSizeTable.getInstance().isVerified() && !FileSizeTable.getInstance().hasAllFlags())
							{
								if (selectedRow != -1 && this.isAttachmentKind(mailKind) && isValidRow( selectedRow ))
								{
									byte amount = this.currentMail.flags;
									if (amount != 0)
									{
										recvStat = checkItemSpace(this.currentMail.itemId, amount);
										if (recvStat == 0)
										{
											if(GameConfig.itemMailEnabled == 1)
											{
												if(currentItem != null && currentItem.isEvent() && currentItem.getAttack() == 0)
													return 0;
											}
											ISFramework.moveToPart(0);
											stage = 7;
											dialog.setFlags(0);
											dialog.setupInputDialog(new String[]{ISFramework.getString("recvmes_recv_item"), ISFramework.getString("are_you_ok"), ""},
												ISFramework.getString("yes"),
												ISFramework.getString("no"));
										}
										else if (recvStat == 1) {
											ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_no_item"));
										}
										else {
											ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_full_itembag"));
										}
									}
								}
							}
							else
							{
								ISFramework.moveToPart(0);
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
							}
						}
						else
						{
							ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
						}
						cooldown = 100;
					}
					else if (touched.equals(buttonHitParts[2]))
					{
						if (selectedRow != -1) {
							if (isValidRow( selectedRow )) {
								ISFramework.moveToPart(0);
								stage = 6;
								dialog.setFlags(0);
								dialog.setupInputDialog(new String[]{"", ISFramework.getString("recvmes_really_delete"), ""},
									ISFramework.getString("yes"),
									ISFramework.getString("no"));
							}
							else {
								ChatLogView.getInstance().onLogHit(8, 0, ISFramework.getString("recvmes_no_message"));
							}
						}
						ISFramework.moveToPart(0);
						cooldown = 100;
					}
					else if (touched.equals(buttonHitParts[3]))
					{
						if ( selectMode != 1 )
						{
							stage = 0;
						}
						else
						{
							stage = 12;
						}
						cooldown = 500;
						ISFramework.moveToPart( 0 );
					}
					else if (touched.equals(buttonHitParts[4]))
					{
						if (isValidRow( selectedRow ))
						{
							// 機能無効チェック
							ms = mailAt( selectedRow );
							if ( isActionable( ms ) )
							{
								ISFramework.moveToPart( 0 );
								if ( BlacklistScreen.containsAcid( ms.mailType ) )
								{
									ChatLogView.getInstance().addMessage( 8, 0, ISFramework.getString( "blacklist_fail" ) );
								}
								else
								{
									startBlacklistCheck( ms, 22 );
								}
							}
						}
					}
					else if ( touched.equals(buttonHitParts[5]) && isValidRow( selectedRow ) )
					{
						// 機能無効チェック
						ms = mailAt( selectedRow );
						if ( isActionable( ms ) )
						{
							ISFramework.moveToPart( 0 );
							beginRequest( ms, 23 );
						}
					}
				}

				// Accept checks run only when the player scene is not ready: kind 2 is refused
				// with party members present, kind 3 with guild members, and kind 4 if the sender
				// is already a friend. Both buttons then open the stage-9 confirmation.
				byte selectTouch = readPressedButton();
				if ( selectTouch == 1 )
				{
					if ( !PlayerActor.getInstance2().isSceneReady() )
					{
						byte kind = this.currentMail.priority;
						if ( kind == 2 )
						{
							if ( GuildInfo.getInstance().getParty().getMembers().size() > 0 )
							{
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_party_invite"));
								return 0;
							}
						}
						else if ( kind == 3 )
						{
							if ( GuildInfo.getInstance().getGuild().getMembers().size() > 0 )
							{
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("resmail_guild_no_invite"));
								return 0;
							}
						}
						else if ( kind == 4 && GuildInfo.getInstance().getFriendList().findById(this.currentMail.mailType) != null )
						{
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("resmail_friend_no_invite"));
							return 0;
						}
					}
					stage = 9;
					cooldown = 100;
					String[] message = new String[] { "", resmail_success[this.mailKind], "" };
					dialog.setFlags(0);
					dialog.setupInputDialog(message, ISFramework.getString("yes"),
						ISFramework.getString("no"));
					this.denialFlag = 0;
				}
				else if ( selectTouch == 2 )
				{
					stage = 9;
					cooldown = 100;
					String[] message = new String[] { "", resmail_fail[this.mailKind], "" };
					dialog.setFlags(0);
					dialog.setupInputDialog(message, ISFramework.getString("yes"),
						ISFramework.getString("no"));
					this.denialFlag = 1;
				}
				break;
			// updateTouchParts returns the number of name/state entries, which alternate, so i
			// steps by 2. The last matching hit sets both selected and touchIndex, which is passed
			// to moveToPart.
			case 11:
			{
				int touchCount = NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[4] );
				int touchIndex = -1;
				for (i = 0; i < touchCount; i += 2)
				{
					names = NativeUImanager.touchNames;
					touched = names[i];
					if (names[i + 1].equals("DOWN"))
					{
						for (int n = 0; n < deleteMenuHitNames.length; n++)
						{
							if (touched.equals(deleteMenuHitNames[n]))
							{
								touchIndex = i;
								selected = n;
							}
						}
					}
				}
				switch (selected)
				{
					case 0:
						if ( isValidRow( selectedRow ) )
						{
							ISFramework.moveToPart(touchIndex);
							stage = 6;
							dialog.setFlags(0);
							dialog.setupInputDialog(new String[]{"", ISFramework.getString("recvmes_really_delete"), ""},
									ISFramework.getString("yes"),
									ISFramework.getString("no"));
						}
						break;
					// Selection mode. Entering stage 12 rewrites selectMode to 1.
					case 1:
						ISFramework.moveToPart(touchIndex);
						stage = 12;
						selectMode = 12;
						break;
					case 2:
						ISFramework.moveToPart(touchIndex);
						stage = 13;
						dialog.setFlags(0);
						dialog.setupInputDialog(new String[]{"", ISFramework.getString("receive_message_delete_opened_check"), ""},
								ISFramework.getString("yes"),
								ISFramework.getString("no"));
						break;
					case 3:
						ISFramework.moveToPart(touchIndex);
						stage = 14;
						dialog.setFlags(0);
						dialog.setupInputDialog(new String[]{"", ISFramework.getString("receive_message_delete_current_page_check"), ""},
								ISFramework.getString("yes"),
								ISFramework.getString("no"));
						break;
					case 4:
					case 5:
					case 6:
						stage = 0;
						break;
					// Back also resets the button bar to its normal frame, because stage 0's entry
					// leaves frames alone when selection state has not changed.
					case 7:
						stage = 0;
						if(GameConfig.mailLayoutMode == 1)
							NativeUImanager.gotoFrame(ssaFiles[4], 5);
						else
							NativeUImanager.gotoFrame(ssaFiles[4], 3);
						ISFramework.moveToPart(touchIndex);
						break;
					default:
						break;
				}
				break;
			}
			// Multi-select: the second tap on a row toggles its selection instead of opening it.
			// Buttons open a mail, toggle, delete selected (stage 15, or stage 18's notice when
			// none are picked) or go back.
			case 12:
				NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[0] );
				names = NativeUImanager.touchNames;
				touched = names[0];
				if (names[1].equals("DOWN"))
				{
					if (touched.equals(pageButtonHits[0]))
					{
						ISFramework.moveToPart(0);
						if (pageIndex > 0)
						{
							this.selectedRow = -1;
							pageIndex--;
						}
					}
					else if (touched.equals(pageButtonHits[1]))
					{
						ISFramework.moveToPart(0);
						if (pageIndex < maxPage)
						{
							this.selectedRow = -1;
							pageIndex++;
						}
					}
					else
					{
						for (i = 0; i < 10; i++)
						{
							if (touched.equals("list_hit" + i))
							{
								if (selectedRow != i)
								{
									selectedRow = i;
								}
								else if (isValidRow(selectedRow))
								{
									ISFramework.moveToPart(0);
									toggleSelection(mailAt(selectedRow));
								}
								cooldown = 100;
							}
						}
					}
				}

				NativeUImanager.updateTouchParts( ReceiveMailScene.ssaFiles[4] );
				names = NativeUImanager.touchNames;
				touched = names[0];
				if (names[1].equals("DOWN"))
				{
					if (touched.equals(buttonHitParts[0]))
					{
						if (isValidRow(selectedRow))
						{
							ISFramework.moveToPart(0);
							requestMailBody(mailAt(selectedRow).mailType, mailAt(selectedRow).footerText);
							cooldown = 1000;
						}
					}
					else if (touched.equals(buttonHitParts[1]))
					{
						if (isValidRow(selectedRow))
						{
							toggleSelection(mailAt(selectedRow));
							ISFramework.moveToPart(0);
						}
					}
					else if (touched.equals(buttonHitParts[2]))
					{
						ISFramework.moveToPart(0);
						if (selectedMails.size() > 0)
						{
							stage = 15;
							dialog.setFlags(0);
							dialog.setupInputDialog(new String[]{"", ISFramework.getString("receive_message_delete_select_messages"), ""} , 
								ISFramework.getString("yes"), 
								ISFramework.getString("no"));
						}
						else
						{
							stage = 18;
							dialog.setFlags(0);
							dialog.setupMessage(new String[]{"", ISFramework.getString("receive_message_delete_select_message"), ""},
								ISFramework.getString("ok"));
						}
					}
					else if (touched.equals(buttonHitParts[3]))
					{
						ISFramework.moveToPart(0);
						stage = 0;
					}
				}
				break;
			default:
				break;
		}
		return 0;

	}

	/**
	 * Builds a body from the sender line, body and closing text, and wraps it as a seven-line
	 * body. Kind 3 also inserts title between the sender line and the body. Any kind outside 2 to
	 * 4 and 6 to 11 returns body unchanged.
	 */
	public String formatTemplateText(String senderName, String title, String body, int mailKind) {
		
		switch (mailKind) {
		case 2:
		case 4:
			return wrapText(String.format(resmail_from[mailKind], senderName) + resmail_body[mailKind]
				+ resmail_lastbody[mailKind], 3);
		case 3:
			return wrapText(String.format(resmail_from[mailKind], senderName) + title + resmail_body[mailKind]
				+ resmail_lastbody[mailKind], 3);
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			return wrapText(String.format(resmail_from[mailKind], senderName) + resmail_body[mailKind]
				+ resmail_lastbody[mailKind], 3);
		default:
			return body;
		}
	}

	/**
	 * When the item data is missing, only the name changes to a failure text, and itemCount and
	 * currentItem keep whatever they held.
	 */
	public void setItemInfo(int itemId) {
		
		ItemCategory item = NativeConnection.getItemData(itemId);
		if (item != null) {
			currentItemName = item.name;
			itemCount = currentMail.flags;
			currentItem = new ShopItem(item);
			itemAnimTime = 0;
			return;
		}
		currentItemName = ISFramework.getString("recvmes_fail_get_itemdata");
	}

	/**
	 * Kinds 12 and 13 get seven fixed lines, with body inserted into the second line for 13. Any
	 * other kind gets one empty string, so setBodyLines overwrites only infoLines[0].
	 */
	public String[] buildEventMessages(String senderName, String title, String body, int requestPriority) {
		
		if(requestPriority == 12)
		{
			return new String[] {
					"★毎日ログインイベント開催中★",
					"冒険に役立つアイテムを差し上げます",
					"24時間以内に受け取らないと消え",
					"てしまいますのでご注意ください",
					"【明日は経験値が貰えます!!】",
					"",
					""
			};
		}
		if(requestPriority == 13)
		{
			return new String[] {
					"★毎日ログインイベント開催中★",
					"経験値を" + body + "獲得しました",
					"貰える経験値はレベルに応じて",
					"増えていきます",
					"【明日はアイテムが貰えます!!】",
					"",
					""
			};
		}
		
		return new String[] {""};
	}

	/**
	 * Splits a body into the seven infoLines. Test mode wraps by measured width and cuts the
	 * joined result using the lengths wrapText stored. Otherwise it takes 16-character slices: 40
	 * characters give 0–15, 16–31 and 32–39, and the remaining lines are empty.
	 */
	public void fillBodyLines(String messageText) {

		if(ReportConfig.getTestMode() == 1)
		{
			int lastIdx = 0;
			String wrapped = wrapText(messageText, 3);
			
			for(int i=0;i<7;i++)
			{
				if(ReportConfig.getReleaseMode() == 1)
				{
					Log.i("mytest" , "bodyLengths[" + i + "]:" + bodyLineLengths[i]);
				}
				infoLines[i] = "";
				if(wrapped.length() > lastIdx + bodyLineLengths[i])
					infoLines[i] = wrapped.substring(lastIdx, lastIdx+bodyLineLengths[i]);
				else if(wrapped.length() > lastIdx)
					infoLines[i] = wrapped.substring(lastIdx);
				else
					infoLines[i] = "";
				lastIdx += bodyLineLengths[i];
			}
		}
		else
		{
			for(int i=0;i<7;i++)
			{
				infoLines[i] = "";
				if(messageText.length() > (i*lineCharLimit)+lineCharLimit)
					infoLines[i] = messageText.substring(i*lineCharLimit, i*lineCharLimit+lineCharLimit);
				else if(messageText.length() > (i*lineCharLimit))
					infoLines[i] = messageText.substring(i*lineCharLimit);
				else
					infoLines[i] = "";
			}
		}
	}

	/**
	 * Copies the given lines in order. infoLines slots past lines.length keep their earlier text.
	 */
	public void setBodyLines(String lines[]) {
	
		for(int i=0;i<lines.length;i++)
		{
			infoLines[i] = "";
			infoLines[i] = lines[i];
		}
	}
	
	/**
	 * Selects the detail frame for a mail kind and reads its part positions. Kinds 0 and 13 to 15
	 * use frame 1 into infoPositions, 1 and 12 use frame 2 and 2 to 4 use frame 3 into
	 * templatePositions, and 6 to 11 only select frame 1 because drawDetail looks their parts up
	 * each frame.
	 */
	public void loadStagePositions(int style) {
		
		int i;
		int[] position;
		
		switch(style) {
		case 0:
		case 13:
		case 14:
		case 15:
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[3], 1 );
			for (i = 0; i < mainPartNames.length; i++) {
				
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[i] );
				this.infoPositions[i][0] = position[0];
				this.infoPositions[i][1] = position[1];
			}
			return;
			
		case 1:
		case 12:
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[3], 2);
			for(i=0;i<ReceiveMailScene.detailPartNames.length;i++)
			{
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], ReceiveMailScene.detailPartNames[i] );
			
				templatePositions[i][0] = position[0];
				templatePositions[i][1] = position[1];
			}
			return;

		case 2:
		case 3:
		case 4:
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[3], 3);
			for(i=0;i<ReceiveMailScene.detailPartNames.length;i++)
			{
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], ReceiveMailScene.detailPartNames[i] );
			
				templatePositions[i][0] = position[0];
				templatePositions[i][1] = position[1];
			}
			return;
		
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[3], 1);
			return;

		default:
			break;
		}
	}

	/**
	 * Wraps text for titles (lineMax 1, one line) or bodies (lineMax 3, seven lines) and returns
	 * the lines joined without separators, storing each line's length in titleLineLengths or
	 * bodyLineLengths. Any other lineMax returns "". The regex splits on the four literal
	 * characters backslash, r, backslash, n, not on real line breaks. Any exception, such as more
	 * lines than the length array holds, yields "".
	 */
	public String wrapText(String messageText, int lineMax)
	{
	    String[] messages = messageText.split("\\\\r\\\\n");
	    String rtTxt = new String();
	    int val[];
	    int localMin;
	    float maxLineWidth;

	    switch ( lineMax )
	    {
	    case 1 : // titles
	        maxLineWidth = wrapWidth;
	        val = this.titleLineLengths;
	        localMin = 1;
	        break;
	    case 3: // body
	    	maxLineWidth = wrapWidth;
	        val = this.bodyLineLengths;
	        localMin = 7;
	        break;
	    default:
	    	maxLineWidth = 0;
	        val = null;
	        localMin = 0;
	        break;
	    }
	    
	    try
	    {
	        List<String> gen = new ArrayList<String>();
	        for(int j=0; ( j < localMin ) && ( messages.length > j ); ++j)
	        {
	            int charIdx = 0;
	            boolean breakLoop = false;
	            int tmpIdx = 0;
	            
	            for (int n = 0; n < localMin; n++)
	            {
	                // Test mode: if the rest of the segment cannot fill a line of full-width
	                // characters (width 100, glyph 20, 4 characters left), measuring stops and the
	                // remainder becomes the tail.
	                if ( ReportConfig.getTestMode() == 1 )
	                {
	                    if ( (int)(maxLineWidth / this.fullWidthCharWidth) + charIdx > messages[j].length() || breakLoop )
	                    {
	                        break;
	                    }
	                    int curFullWidth = 0;
	                    int curHalfWidth = 0;
	                    
	                    while(true)
	                    {
	                        // Glyphs are counted until the estimated width exceeds the limit, then
	                        // one is dropped. With full-width 20 and limit 100, the sixth glyph
	                        // makes 120, so the line keeps 5.
	                        if((this.fullWidthCharWidth * curFullWidth) + (this.halfWidthCharWidth * curHalfWidth) > maxLineWidth)
	                        {
	                            int val2 = ( curFullWidth + curHalfWidth ) - 1;
	                            int lineEnd = charIdx + val2;
	                            char before = messages[j].charAt( lineEnd - 1 );
	                            char after = messages[j].charAt( lineEnd );
	                            // do not split inside a half-width word; break at its last space
	                            if ( before != ' ' && GlTextRenderer.charUnitWidth(before) == 1 && after != ' ' && GlTextRenderer.charUnitWidth(after) == 1 )
	                            {
	                                // When the break falls between two half-width non-space
	                                // characters, the line ends just after the last space in it,
	                                // if there is one.
	                                int spaceIdx = messages[j].substring(charIdx, lineEnd).lastIndexOf(32);
	                                
	                                if ( spaceIdx != -1 )
	                                {
	                                    val2 = (spaceIdx + 1);
	                                }
	                            }
	                            gen.add(messages[j].substring(charIdx, charIdx + val2));
	                            val[tmpIdx] = val2;
	                            tmpIdx++;
	                            charIdx += val2;
	                            break;
	                        }
	                        
	                        int cursor = charIdx + curFullWidth + curHalfWidth;
	                        if ( cursor >= messages[j].length() )
	                        {
	                            breakLoop = true;
	                            break;
	                        }
	                        
	                        if ( GlTextRenderer.charUnitWidth(messages[j].charAt(cursor)) == 1 )
	                        {
	                            curHalfWidth++;
	                        }
	                        else
	                        {
	                            curFullWidth++;
	                        }
	                    }
	                }
	                else 
	                {
	                    // Outside test mode lines are fixed 16-character slices. A slice that
	                    // would pass the end stops the loop and is left for the tail.
	                    int lineEnd = charIdx + 16;
	                    if ( lineEnd > messages[j].length() )
	                    {
	                        break;
	                    }
	                    gen.add(messages[j].substring(charIdx, lineEnd));
	                    charIdx = lineEnd;
	                }
	            }
	            
	            // Whatever follows the last full line becomes one more line, and its length goes
	            // into the current slot of the length array.
	            String line = messages[j];
	            gen.add(line.substring(charIdx, line.length()));
	            val[tmpIdx] = (messages[j].length() - charIdx);
	        }
	        
	        // Joins at most localMin lines. Reaching the last available line returns immediately
	        // with that line appended.
	        for ( int z=0; z<localMin; z++ )
	        {
	            if ( gen.size() - 1 <= z )
	            {
	                return rtTxt + gen.get(z);
	            }
	            rtTxt += passThrough( gen.get(z) );
	        }
	        return rtTxt;
	    } 
	    catch(Exception ed)
	    {
	        return "";
	    }
	}

	/**
	 * Removes the mail if an equal one is already selected, and otherwise adds it, so a second tap
	 * deselects.
	 */
	void toggleSelection(MiniMailSettings mail)
	{
		for (int j=0;j<selectedMails.size();j++)
		{
			if(((MiniMailSettings)selectedMails.get(j)).equals(mail))
			{
				selectedMails.remove(j);
				return;
			}
		}
		selectedMails.add(mail);
	}

	/**
	 * Sets stage 4 before sending the request so the next update starts polling the result.
	 */
	public void deleteMail(int mailType, String i) {
		stage = 4;
		NativeConnection.deleteMiniMail(mailType, i);
	}
	
	/**
	 * Frees the list layout, updates the highlight polygon and releases any open composer.
	 */
	protected void release()
	{
		unloadSsa();
		if ( listHighlight != null )
			this.listHighlight.update();
		if ( this.composer != null )
		{
			this.composer.release();
			this.composer = null;
		}
	}	

	/**
	 * Draws the list or detail view according to lastStage, then the dialog and composer on top.
	 * Stages in neither set show only those overlays.
	 */
	public void draw()
	{
		if ( isListStage() )
		{
			drawScreen();
		}
		else if( isDetailStage() )
		{
			drawDetail();
		}
	
		dialog.draw();
		if ( this.composer != null )
		{
			this.composer.draw();
		}
	}

	/**
	 * Prepares the screen: reads the mailbox size, allocates position arrays and sprites, loads
	 * the five layouts with both bitmaps, and reads part positions from the frames they belong to.
	 * It then measures text, builds the dialog and requests the title list. It must run before
	 * update, draw or handleTouch.
	 */
	public void loadScene( )
	{
		mailboxMax = NativeConnection.getMiniMailMax();
		mailCount = 0;

		titlePositions = new int[infoCenterParts.length][2];
		infoPositions = new int[mainPartNames.length][2];
		templatePositions = new int[detailPartNames.length][2];
		buttonPositions = new int[buttonCenterParts.length][2];
		listPositions = new int[3][10][2]; 

		mails = new Vector();
		selectedRow = -1;
		pageIndex = 0;
		
		envelopeClosedSprite = new Sprite();
		envelopeOpenSprite = new Sprite();
		itemSpriteOpened = new Sprite();
		itemSpriteClosed = new Sprite();
		kanyuSprite1 = new Sprite();
		kanyuSprite0 = new Sprite();

		this.cooldown = 0;

		this.currentMail = new MiniMailSettings();
		this.infoLines = new String[7];
		mailKind = 0;
		currentItemName = "";
		itemCount = 0;
		currentItem = null;
		exitPending = false;
		itemReady = false;

		String resourceDir = ReportConfig.reportDir;

		NativeUImanager.loadSsaFileB(
				resourceDir, ssaFiles[0],
				bmpFiles[0], 
				1.0f);
		
		NativeUImanager.AddBmpFile( resourceDir, ssaFiles[0], bmpFiles[1] );
		NativeUImanager.gotoFrame( ssaFiles[0], 1 );
		
		NativeUImanager.loadSsaFileB(
				resourceDir, ssaFiles[1],
				bmpFiles[0], 
				1.0f);
		
		NativeUImanager.AddBmpFile( resourceDir, ssaFiles[1], bmpFiles[1] );
		
		NativeUImanager.loadSsaFileB(
				resourceDir, ssaFiles[2],
				bmpFiles[0], 
				1.0f);
		
		NativeUImanager.AddBmpFile( resourceDir, ssaFiles[2], bmpFiles[1] );
		
		NativeUImanager.loadSsaFileB(
				resourceDir, ssaFiles[3],
				bmpFiles[0], 
				1.0f);
		
		NativeUImanager.AddBmpFile( resourceDir, ssaFiles[3], bmpFiles[1] );
		NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[3], 1);
		
		NativeUImanager.loadSsaFileB(
				resourceDir, ssaFiles[4],
				bmpFiles[0], 
				1.0f);
		
		NativeUImanager.AddBmpFile( resourceDir, ssaFiles[4], bmpFiles[1] );
		
		if ( GameConfig.mailLayoutMode == 1 )
		{
			NativeUImanager.gotoFrame( ssaFiles[4], 5 );
		}
		else
		{
			NativeUImanager.gotoFrame( ssaFiles[4], 3 );
		}
		// The button bar and list layouts are both moved by their null0 part before any positions
		// are read, so the cached coordinates include the shift.
		NativeUImanager.changePosition(ReceiveMailScene.ssaFiles[4], "null0", 32, 48);
		NativeUImanager.changePosition(ReceiveMailScene.ssaFiles[0], "null0", 32, 48);
		
		for (int i = 0; i < infoCenterParts.length; i++) {
			
			int[] pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], infoCenterParts[i] );	
			titlePositions[i][0] = pos[0];
			titlePositions[i][1] = pos[1];
		}
		
		for(int i=0;i<10;i++)
		{
			int[] pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], ("list_time_center" + i));
			listPositions[0][i][0] = pos[0];
			listPositions[0][i][1] = pos[1];
		}
		
		for(int i=0;i<10;i++)
		{
			int[] pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], ("list_name_str" + i) );
			listPositions[1][i][0] = pos[0];
			listPositions[1][i][1] = pos[1];
		}
		
		for(int i=0;i<10;i++)
		{
			int[] pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], ("list_no_pos" + i) );
			listPositions[2][i][0] = pos[0];
			listPositions[2][i][1] = pos[1];
		}

		for (int i = 0; i < buttonCenterParts.length; i++) {
			
			int[] pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[4], buttonCenterParts[i] );	
			buttonPositions[i][0] = pos[0];
			buttonPositions[i][1] = pos[1];
		}

		// Part positions are left, top, right, bottom, so a top of 100 and a bottom of 130 give a
		// font size of 30.
		int[] pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[4], buttonCenterParts[0] );
		lineHeight = pos[3] - pos[1];

		// The arrow animations are separate layouts, placed at the list's anchor parts multiplied
		// by the screen scale factors.
		pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], "anime_pos0" );
		NativeUImanager.setPosition(
				ssaFiles[1],
				(int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
				(int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));

		pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], "anime_pos1" );
		NativeUImanager.setPosition(
				ssaFiles[2],
				(int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
				(int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));

		// Each icon is a square with the height of its row's list_no_pos part.
		pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], "list_no_pos0" );
		ReceiveMailScene.envelopeClosedSprite.loadImage(com.galnenia.iruna_en.R.drawable.mail_normal);
		ReceiveMailScene.envelopeClosedSprite.setSize( pos[3] - pos[1], pos[3] - pos[1] );

		pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[0], "list_no_pos1" );
		ReceiveMailScene.envelopeOpenSprite.loadImage(com.galnenia.iruna_en.R.drawable.mail_open);
		ReceiveMailScene.envelopeOpenSprite.setSize( pos[3] - pos[1], pos[3] - pos[1] );
		ReceiveMailScene.envelopeOpenSprite.setAlpha(128);

		ReceiveMailScene.itemSpriteClosed.loadImage(com.galnenia.iruna_en.R.drawable.mail_item_0);
		ReceiveMailScene.itemSpriteClosed.setSize( pos[3] - pos[1], pos[3] - pos[1] );

		ReceiveMailScene.itemSpriteOpened.loadImage(com.galnenia.iruna_en.R.drawable.mail_item_1);
		ReceiveMailScene.itemSpriteOpened.setSize( pos[3] - pos[1], pos[3] - pos[1] );
		ReceiveMailScene.itemSpriteOpened.setAlpha(128);

		ReceiveMailScene.kanyuSprite1.loadImage(com.galnenia.iruna_en.R.drawable.icon_kanyu_1);
		ReceiveMailScene.kanyuSprite1.setSize( pos[3] - pos[1], pos[3] - pos[1] );
		ReceiveMailScene.kanyuSprite1.setAlpha(128);

		ReceiveMailScene.kanyuSprite0.loadImage(com.galnenia.iruna_en.R.drawable.icon_kanyu_0);
		ReceiveMailScene.kanyuSprite0.setSize( pos[3] - pos[1], pos[3] - pos[1] );

		this.titleLineLengths = new int[1];
		this.bodyLineLengths = new int[7];

		pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[7] );
		// A main_str0 part 200 units wide gives a wrap width of 180.
		this.wrapWidth = (pos[2] - pos[0]) * 0.90f;
		this.halfWidthCharWidth = GlTextRenderer.measureTextWidth( "a" );
		this.fullWidthCharWidth = GlTextRenderer.measureTextWidth( "あ" );
		
		// Fills templatePositions in advance. infoPositions is filled only when a plain-layout
		// mail is opened.
		loadStagePositions( 1 );
		
		this.deleteMenuPositions = new int[deleteMenuPartNames.length][2];

		// The delete-menu frame is shown briefly so its parts can be moved and measured, then the
		// normal frame is restored.
		if(GameConfig.mailLayoutMode == 1)
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[4], 6 );
		else
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[4], 4 );
		
		NativeUImanager.changePosition(ReceiveMailScene.ssaFiles[4], "deleteMenu", 96, 35);

		for( int i=0;i<deleteMenuPartNames.length;i++ )
		{
			pos = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[4], deleteMenuPartNames[i] );
			deleteMenuPositions[i][0] = pos[0];
			deleteMenuPositions[i][1] = pos[1];
		}

		selectMode = -1;
		
		if(GameConfig.mailLayoutMode == 1)
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[4], 5 );
		else
			NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[4], 3 );
		
		selectedMails = new Vector();
		
		pos = NativeUImanager.getPartsPosition( ssaFiles[0], "list_hit0" );
		// A translucent white rectangle the size of one list hit part. drawMailList moves it onto
		// each selected row.
		this.listHighlight = new ColorPolygon( 0, 0, pos[2] - pos[0], pos[3] - pos[1] );
		this.listHighlight.setTopRightColor(100, 255, 255, 255);
		this.listHighlight.setBottomRightColor(100, 255, 255, 255);
		this.listHighlight.setTopLeftColor(100, 255, 255, 255);
		this.listHighlight.setBottomLeftColor(100, 255, 255, 255);
		
		// stage and lastStage both start at 0 so the first update does not run the stage-0 entry.
		// loadMailTitles then sets stage 2 to fetch the list.
		lastStage = 0;
		this.stage = 0;
		NativeUImanager.gotoFrame( ReceiveMailScene.ssaFiles[3], 1 );

		dialog = new DialogWidget();
		dialog.reset();
		dialog.loadResources();
		dialog.setupSimpleList(new String[]{"", ISFramework.getString("signaling"), ""});

		this.elapsedTime = 0;
		listLoaded = 0;

		loadMailTitles();
		itemAnimTime = 0;
		
		sendTitles.put(14, ISFramework.getString("guild_dissolution_send_mail_title"));
		sendTitles.put(15, ISFramework.getString("guild_rename_send_mail_title"));
		
		composer = null;
	}

	/**
	 * Draws the detail and button-bar layouts, the detail buttons and then the body for mailKind.
	 * Kinds 0 to 13 return from their case. Kinds 14, 15 and any unlisted kind leave the switch
	 * and also draw the plain-layout fields at the end.
	 */
	public void drawDetail()
	{
		int lb;
		String s;
		int[] position;
		
		NativeUImanager.drawSsaOne( ReceiveMailScene.ssaFiles[3] );
		NativeUImanager.drawSsaOne( ssaFiles[4] );

		GlTextRenderer.setFontSize(this.lineHeight);
		
		// Reply, report and blacklist are grayed together when the mail is not actionable.
		boolean enableLogin = isActionable( currentMail );
		if ( !enableLogin )
		{
			GlTextRenderer.setTextColor(0xff777777);
		}
		else
		{
			GlTextRenderer.setTextColor(0xffffffff);			
		}
		GlTextRenderer.drawTextCentered( detailMenuLabels[0], buttonPositions[0][0], buttonPositions[0][1] );

		// The receive label is white only for an attachment mail whose item is still there, and
		// grayed for event items with no attack value while itemMailEnabled is 1.
		if( isAttachmentKind( mailKind ) && this.currentMail.flags != 0 )
		{
			GlTextRenderer.setTextColor(0xffffffff);
		}
		else
		{
			GlTextRenderer.setTextColor(0xff777777);
		}
		
		if(GameConfig.itemMailEnabled == 1)
		{
			if(currentItem != null && currentItem.isEvent() && this.currentMail.flags != 0 && currentItem.getAttack() == 0)
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
		}
		GlTextRenderer.drawTextCentered( detailMenuLabels[1], buttonPositions[1][0], buttonPositions[1][1] );
		
		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.drawTextCentered( detailMenuLabels[2], buttonPositions[2][0], buttonPositions[2][1] );
		
		GlTextRenderer.drawTextCentered( detailMenuLabels[3], buttonPositions[3][0], buttonPositions[3][1] );
		
		if(GameConfig.mailLayoutMode == 1)
		{
			if ( !enableLogin )
			{
				GlTextRenderer.setTextColor(0xff777777);
			}
			
			GlTextRenderer.drawTextCentered( detailMenuLabels[5], buttonPositions[5][0], buttonPositions[5][1] );			
			GlTextRenderer.drawTextCentered( detailMenuLabels[4], buttonPositions[4][0], buttonPositions[4][1] );
		}

		GlTextRenderer.setTextColor(0xffffffff);
		switch( mailKind )
		{
		case 0:
			for (lb = 0; lb < mailFieldLabels.length; lb++) {
				GlTextRenderer.drawTextCentered( mailFieldLabels[lb], infoPositions[lb][0], infoPositions[lb][1] );
			}
	
			if (isValidRow(selectedRow)) {
				s = mailAt(selectedRow).timeStamp;
				GlTextRenderer.drawText( s, infoPositions[4][0], infoPositions[4][1] );

				s = formatDate(mailAt(selectedRow).createdTime);
				GlTextRenderer.drawText(s, infoPositions[5][0], infoPositions[5][1]);
				
				s = mailAt(selectedRow).statusText;
				GlTextRenderer.drawText(s, infoPositions[6][0], infoPositions[6][1]);
			}
			
			for (lb=0;lb<7;lb++) {
				GlTextRenderer.drawText(infoLines[lb], infoPositions[7 + lb][0], infoPositions[7 + lb][1]);
			}
			return;

		case 1:
			for (lb = 0; lb < mailHeaderLabels.length; lb++) {	
				GlTextRenderer.drawTextCentered(mailHeaderLabels[lb], templatePositions[lb][0], templatePositions[lb][1]);
			}
			
			if( isValidRow(selectedRow) )
			{
				s = mailAt(selectedRow).timeStamp;
				GlTextRenderer.drawText( s, templatePositions[5][0], templatePositions[5][1] );
				
				s = formatDate(mailAt(selectedRow).createdTime);
				GlTextRenderer.drawText(s, templatePositions[6][0], templatePositions[6][1]);
				
				s = mailAt(selectedRow).statusText;
				GlTextRenderer.drawText(s, templatePositions[7][0], templatePositions[7][1]);

				// Attached-item row: flags 0 shows the already-received text, and otherwise the
				// name and quantity. Event items show their name label when they have an attack
				// value and the wait text otherwise. Slotted items show markers once itemReady is
				// set.
				position = NativeUImanager.getPartsPosition( ssaFiles[3], "text_str3" );

				String itemNameStr;
				String itemNumStr;
				if ( this.currentMail.flags == 0 )
				{
					GlTextRenderer.setTextColor(0xff777777);
					itemNameStr = ISFramework.getString("recvmes_already_get");
					itemNumStr = "";
				}
				else
				{
					GlTextRenderer.setTextColor(0xffffffff);
					itemNameStr = this.currentItemName;
					itemNumStr = String.valueOf(itemCount) + ISFramework.getString("sendmes_quantity");
				}
				if(GameConfig.itemMailEnabled == 1)
				{
					if(currentItem != null && currentItem.isEvent() && this.currentMail.flags != 0)
					{
						if(currentItem.getAttack() != 0)
						{
							currentItem.drawNameLabel(templatePositions[8][0], templatePositions[8][1]);
							GlTextRenderer.drawTextRightAligned(itemNumStr, position[2], position[1]);
						}
						else
						{
							GlTextRenderer.setTextColor(0xff777777);
							// The wait-text phase advances by 500/fps per frame: at 60 fps about
							// 8.3, so each of the three texts shows for about 36 frames and the
							// cycle wraps after 900.
							itemAnimTime += 500.0f / FrameTimer.getFps();
							if(itemAnimTime > 900.0f)
								itemAnimTime = 0.0f;
				
							if(itemAnimTime < 300.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get0"), position[0], position[1]);
							else if(itemAnimTime < 600.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get1"), position[0], position[1]);
							else if(itemAnimTime < 900.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get2"), position[0], position[1]);
						}
					}
					else if(GameConfig.itemAnimEnabled == 1)
					{
						if(currentItem != null && currentItem.hasSlots() == true && this.currentMail.flags != 0)
						{
							if(itemReady == true)
							{
								GlTextRenderer.setTextColor(currentItem.getNameColor());
								currentItem.drawMarkers(templatePositions[8][0], templatePositions[8][1]);
								GlTextRenderer.setTextColor(0xffffffff);
							}
							else
							{
								GlTextRenderer.setTextColor(0xff777777);
								itemAnimTime += 500.0f / FrameTimer.getFps();
								if(itemAnimTime > 900.0f)
									itemAnimTime = 0.0f;
					
								if(itemAnimTime < 300.0f)
									GlTextRenderer.drawText(ISFramework.getString("mail_item_get0"), position[0], position[1]);
								else if(itemAnimTime < 600.0f)
									GlTextRenderer.drawText(ISFramework.getString("mail_item_get1"), position[0], position[1]);
								else if(itemAnimTime < 900.0f)
									GlTextRenderer.drawText(ISFramework.getString("mail_item_get2"), position[0], position[1]);
							}
						}
						else
						{
							GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);
						}
					}
					else
						GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);
				}
				else if(GameConfig.itemAnimEnabled == 1)
				{
					if(currentItem != null && currentItem.hasSlots() == true && this.currentMail.flags != 0)
					{
						if(itemReady == true)
						{
							GlTextRenderer.setTextColor(currentItem.getNameColor());
							currentItem.drawMarkers(templatePositions[8][0], templatePositions[8][1]);
							GlTextRenderer.setTextColor(0xffffffff);
						}
						else
						{
							GlTextRenderer.setTextColor(0xff777777);
							itemAnimTime += 500.0f / FrameTimer.getFps();
							if(itemAnimTime > 900.0f)
								itemAnimTime = 0.0f;
				
							if(itemAnimTime < 300.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get0"), position[0], position[1]);
							else if(itemAnimTime < 600.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get1"), position[0], position[1]);
							else if(itemAnimTime < 900.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get2"), position[0], position[1]);
						}
					}
					else
					{
						GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);
					}
				}
				else
					GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);

				GlTextRenderer.drawTextRightAligned(itemNumStr, position[2], position[1] );
			}

			GlTextRenderer.setTextColor(0xffffffff);
			for (lb = 0; lb < 7; lb++) {
				GlTextRenderer.drawText(infoLines[lb], templatePositions[9 + lb][0], templatePositions[9 + lb][1]);
			}
			return;

		// Invitation layout: the title prefix plus sender, the sent time, the sender and the
		// expiry time. The body is followed by the accept and deny labels over the parts
		// readPressedButton checks.
		case 2:
		case 3:
		case 4:
			for (lb = 0; lb < resmailLabels.length; lb++) {
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[lb] );
				GlTextRenderer.drawTextCentered( resmailLabels[lb], position[0], position[1] );
			}
			
			if (isValidRow(selectedRow)) {
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[5] );
				GlTextRenderer.drawText(resmail_title[mailAt(selectedRow).priority] + mailAt(selectedRow).statusText, position[0], position[1]);
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[6] );
				GlTextRenderer.drawText(formatDate(mailAt(selectedRow).createdTime), position[0], position[1]);
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[7] );
				GlTextRenderer.drawText(mailAt(selectedRow).statusText, position[0], position[1]);
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[8] );
				GlTextRenderer.drawText(formatDate(mailAt(selectedRow).expiryTime), position[0], position[1]);
			}

			for (lb = 0; lb < 7; lb++) {
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[lb + 9] );
				GlTextRenderer.drawText(infoLines[lb], position[0], position[1]);
			}
			
			position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[16] );
			GlTextRenderer.drawTextCentered( ISFramework.getString("resmail_assent"), position[0], position[1] );
			
			position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], formPartNames[17] );
			GlTextRenderer.drawTextCentered( ISFramework.getString("resmail_denial"), position[0], position[1] );
			return;

		// Notice layout built from mainPartNames, with positions looked up each frame because
		// loadStagePositions caches none for these kinds.
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			for (lb = 0; lb < mailFieldLabels.length; lb++) {
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[lb] );
				GlTextRenderer.drawTextCentered(mailFieldLabels[lb], position[0], position[1] );
			}
			if (isValidRow(selectedRow))
			{
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[4] );
				GlTextRenderer.drawText(resmail_title[mailAt(selectedRow).priority] + mailAt(selectedRow).statusText, position[0], position[1]);
				
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[5] );
				GlTextRenderer.drawText(formatDate(mailAt(selectedRow).createdTime), position[0], position[1]);
				
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[6] );
				GlTextRenderer.drawText(mailAt(selectedRow).statusText, position[0], position[1]);
			}
			
			for (lb = 0; lb < 7; lb++) {
				position = NativeUImanager.getPartsPosition( ReceiveMailScene.ssaFiles[3], mainPartNames[lb + 7] );
				GlTextRenderer.drawText(infoLines[lb], position[0], position[1]);
			}
			return;

		// Login item mail: fixed title and sender strings, with the attached-item row handled as
		// in kind 1.
		case 12:
			for (lb = 0; lb < mailHeaderLabels.length; lb++) {	
				GlTextRenderer.drawTextCentered(mailHeaderLabels[lb], templatePositions[lb][0], templatePositions[lb][1]);
			}
			
			if( isValidRow(selectedRow) )
			{
				s = ISFramework.getString("mini_mail_login_bonus_title_receive");
				GlTextRenderer.drawText( s, templatePositions[5][0], templatePositions[5][1] );
				
				s = formatDate(mailAt(selectedRow).createdTime);
				GlTextRenderer.drawText(s, templatePositions[6][0], templatePositions[6][1]);
				
				s = ISFramework.getString("mini_mail_login_bonus_game_manager");
				GlTextRenderer.drawText(s, templatePositions[7][0], templatePositions[7][1]);

				position = NativeUImanager.getPartsPosition( ssaFiles[3], "text_str3" );

				String itemNameStr;
				String itemNumStr;
				if ( this.currentMail.flags == 0 )
				{
					GlTextRenderer.setTextColor(0xff777777);
					itemNameStr = ISFramework.getString("recvmes_already_get");
					itemNumStr = "";
				}
				else
				{
					GlTextRenderer.setTextColor(0xffffffff);
					itemNameStr = this.currentItemName;
					itemNumStr = String.valueOf(itemCount) + ISFramework.getString("sendmes_quantity");
				}
				if(GameConfig.itemMailEnabled == 1)
				{
					if(currentItem != null && currentItem.isEvent() && this.currentMail.flags != 0)
					{
						if(currentItem.getAttack() != 0)
						{
							currentItem.drawNameLabel(templatePositions[8][0], templatePositions[8][1]);
						}
						else
						{
							GlTextRenderer.setTextColor(0xff777777);
							itemAnimTime += 500.0f / FrameTimer.getFps();
							if(itemAnimTime > 900.0f)
								itemAnimTime = 0.0f;
				
							if(itemAnimTime < 300.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get0"), position[0], position[1]);
							else if(itemAnimTime < 600.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get1"), position[0], position[1]);
							else if(itemAnimTime < 900.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get2"), position[0], position[1]);
						}
					}
					else if(GameConfig.itemAnimEnabled == 1)
					{
						if(currentItem != null && currentItem.hasSlots() == true && this.currentMail.flags != 0)
						{
							if(itemReady == true)
							{
								GlTextRenderer.setTextColor(currentItem.getNameColor());
								currentItem.drawMarkers(templatePositions[8][0], templatePositions[8][1]);
								GlTextRenderer.setTextColor(0xffffffff);
							}
							else
							{
								GlTextRenderer.setTextColor(0xff777777);
								itemAnimTime += 500.0f / FrameTimer.getFps();
								if(itemAnimTime > 900.0f)
									itemAnimTime = 0.0f;
					
								if(itemAnimTime < 300.0f)
									GlTextRenderer.drawText(ISFramework.getString("mail_item_get0"), position[0], position[1]);
								else if(itemAnimTime < 600.0f)
									GlTextRenderer.drawText(ISFramework.getString("mail_item_get1"), position[0], position[1]);
								else if(itemAnimTime < 900.0f)
									GlTextRenderer.drawText(ISFramework.getString("mail_item_get2"), position[0], position[1]);
							}
						}
						else
						{
							GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);
						}
					}
					else
						GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);
				}
				else if(GameConfig.itemAnimEnabled == 1)
				{
					if(currentItem != null && currentItem.hasSlots() == true && this.currentMail.flags != 0)
					{
						if(itemReady == true)
						{
							GlTextRenderer.setTextColor(currentItem.getNameColor());
							currentItem.drawMarkers(templatePositions[8][0], templatePositions[8][1]);
							GlTextRenderer.setTextColor(0xffffffff);
						}
						else
						{
							GlTextRenderer.setTextColor(0xff777777);
							itemAnimTime += 500.0f / FrameTimer.getFps();
							if(itemAnimTime > 900.0f)
								itemAnimTime = 0.0f;
				
							if(itemAnimTime < 300.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get0"), position[0], position[1]);
							else if(itemAnimTime < 600.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get1"), position[0], position[1]);
							else if(itemAnimTime < 900.0f)
								GlTextRenderer.drawText(ISFramework.getString("mail_item_get2"), position[0], position[1]);
						}
					}
					else
					{
						GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);
					}
				}
				else
					GlTextRenderer.drawText(itemNameStr, templatePositions[8][0], templatePositions[8][1]);

				GlTextRenderer.drawTextRightAligned(itemNumStr, position[2], position[1] );
				GlTextRenderer.setTextColor(0xffffffff);
			}

			GlTextRenderer.setTextColor(0xffffffff);
			for (lb = 0; lb < 7; lb++) {
				GlTextRenderer.drawText(infoLines[lb], templatePositions[9 + lb][0], templatePositions[9 + lb][1]);
			}
			return;

		case 13:
			for (lb = 0; lb < mailFieldLabels.length; lb++) {
				GlTextRenderer.drawTextCentered( mailFieldLabels[lb], infoPositions[lb][0], infoPositions[lb][1] );
			}
			if (isValidRow(selectedRow))
			{
				s = ISFramework.getString("mini_mail_login_bonus_title_report");
				GlTextRenderer.drawText(s, infoPositions[4][0], infoPositions[4][1]);
				
				s = formatDate(mailAt(selectedRow).createdTime);
				GlTextRenderer.drawText(s, infoPositions[5][0], infoPositions[5][1]);
				
				s = ISFramework.getString("mini_mail_login_bonus_game_manager");
				GlTextRenderer.drawText(s, infoPositions[6][0], infoPositions[6][1]);
			}
			
			for (lb = 0; lb < 7; lb++) {
				GlTextRenderer.drawText(infoLines[lb], infoPositions[lb + 7][0], infoPositions[lb + 7][1]);
			}
			return;

		case 14 :
		case 15 :
			for (lb = 0; lb < mailFieldLabels.length; lb++) {
				GlTextRenderer.drawTextCentered( mailFieldLabels[lb], infoPositions[lb][0], infoPositions[lb][1] );
			}
			if (isValidRow(selectedRow))
			{
				s = (String)sendTitles.get(mailKind);
				GlTextRenderer.drawText(s, infoPositions[4][0], infoPositions[4][1]);

				s = formatDate(mailAt(selectedRow).createdTime);
				GlTextRenderer.drawText(s, infoPositions[5][0], infoPositions[5][1]);
				// An empty statusText on kinds 14 and 15 shows the player's own name as the
				// sender.
				if(mailAt(selectedRow).statusText.isEmpty())
				{
					String name = PlayerActor.getInstance2().getName();
					GlTextRenderer.drawText(name, infoPositions[6][0], infoPositions[6][1]);
				}
				else
				{
					s = mailAt(selectedRow).statusText;
					GlTextRenderer.drawText(s, infoPositions[6][0], infoPositions[6][1]);
				}
			}
			
			for (lb = 0; lb < 7; lb++) {
				GlTextRenderer.drawText(infoLines[lb], infoPositions[lb + 7][0], infoPositions[lb + 7][1]);
			}
			break;

		default:
			break;
		}

		// Plain fields drawn with the cached infoPositions: timeStamp as the title, the formatted
		// creation time, the sender and the seven body lines.
		for (lb = 0; lb < mailFieldLabels.length; lb++) {
			GlTextRenderer.drawTextCentered( mailFieldLabels[lb], infoPositions[lb][0], infoPositions[lb][1] );
		}
		if (isValidRow(selectedRow))
		{
			s = mailAt(selectedRow).timeStamp;
			GlTextRenderer.drawText( s , infoPositions[4][0], infoPositions[4][1] );

			s = formatDate(mailAt(selectedRow).createdTime);
			GlTextRenderer.drawText( s, infoPositions[5][0], infoPositions[5][1] );
			
			s = mailAt(selectedRow).statusText;
			GlTextRenderer.drawText(s, infoPositions[6][0], infoPositions[6][1]);
		}
		
		for (lb = 0; lb < 7; lb++) {
			GlTextRenderer.drawText(infoLines[lb], infoPositions[lb + 7][0], infoPositions[lb + 7][1]);
		}
	}

	public void drawScreen() {
		
		drawMailList();
		drawDeleteSelectLabel();
	}

	/**
	 * Posts the raw request values to chat when the player scene is ready, sets the polling stage,
	 * then sends the pickup request.
	 */
	public void sendGetItem(int eventId, String eventMes, int nextStage) {
		
		if(PlayerActor.getInstance2().isSceneReady())
		{
			ChatLogView.getInstance().onLogHit( 8, 0, "" + String.valueOf(eventId) );
			ChatLogView.getInstance().onLogHit( 8, 0, "" + eventMes );
		}
		stage = nextStage;
		NativeConnection.sendGetMailItem(eventId, eventMes);
	}

	/**
	 * Same sequence as sendGetItem, but sends the invitation denial request.
	 */
	public void sendInviteDenial(int hiji, String honne, int nextStage) {
		
		if(PlayerActor.getInstance2().isSceneReady())
		{
			ChatLogView.getInstance().onLogHit( 8, 0, "" + String.valueOf(hiji) );
			ChatLogView.getInstance().onLogHit( 8, 0, "" + honne );
		}
		stage = nextStage;
		NativeConnection.sendInviteDenial(hiji, honne);
	}

	/**
	 * Clears the seven lines, splits the text into rows, wraps each row to wrapWidth (word-based
	 * in test mode) and keeps the first seven lines. Extra lines are dropped.
	 */
	public void splitLines(String sl)
	{
		for (int i = 0; i < this.infoLines.length; i++) {
			infoLines[i] = "";	
		}
		
		List<String> linesArray = new ArrayList<String>();
		linesArray.clear();
		
		String[] rows = ISFramework.splitStrings(sl);
		for (int i1 = 0; i1 < rows.length; i1++)
		{
			String row = rows[i1];
			
			String mess[];
			if(ReportConfig.getTestMode() == 1)
				mess =  ChatLogView.wrapWords("", row, "", (int)this.wrapWidth);
			else
				mess =  ChatLogView.wrapLines(row, "", (int)this.wrapWidth);

			for (int j = 0; j < mess.length; j++)
			{
				linesArray.add(mess[j]);
			}
		}
		
		int i2 = 0;
		while (i2 < infoLines.length && i2 < linesArray.size())
		{
			this.infoLines[i2] = linesArray.get(i2);
			i2++;
		}
	}

	/**
	 * One frame of logic: count down the cooldown, close a finished composer, run entry actions
	 * when the stage changed, then updateStage. It returns true at once when a network wait times
	 * out, before the dialog and arrow animations advance. Stage changes written in this frame
	 * take effect next frame.
	 */
	public boolean update() {
		
		if(this.cooldown > 0)
			this.cooldown -= (int)FrameTimer.getFrameDelta();
		
		if ( this.composer != null && this.composer.update() )
		{
			this.composer.release();
			this.composer = null;		
		}
		
		if (this.lastStage != this.stage) {
			onStageChanged();
			this.lastStage = this.stage;
		}
		
		if (updateStage()) {
			return true;
		}
	
		dialog.update();
		NativeUImanager.addAnimTime(ReceiveMailScene.ssaFiles[1], (int)FrameTimer.getFrameDelta());
		NativeUImanager.addAnimTime(ReceiveMailScene.ssaFiles[2], (int)FrameTimer.getFrameDelta());
		return false;
	}

	/**
	 * Returns 0 if n units fit, 1 if item data is missing and 2 if they do not fit. For stackable
	 * items, holding 130 gives 130 % 99 = 31, so 68 fit in the open stack, plus 99 per free slot.
	 * With 2 free slots that is 266, so 300 gives 2. Holding exactly 99 leaves no open-stack room.
	 * Non-stackable items need one free slot per unit.
	 */
	public int checkItemSpace(int state, int n) {
		
		int moveTo = 0;
		
		ItemCategory item = NativeConnection.getItemData(state);
		if (item == null) {
			 moveTo = 1;
		}
		else {
			if(item.isStackable()) {
				int n2 = ItemInventory.getInstance().countItemsOfId(state) % 99;
				if (n2 > 0) {
					n2 = 99 - n2;
				}
				int n3 = n2 + (ItemInventory.getInstance().getCapacity() - ItemInventory.getInstance().getItems().size())
					* 99;
				if (n3 < n) {
					 moveTo = 2;
				}
			}
			else {
				if (ItemInventory.getInstance().getItems().size() + n > ItemInventory.getInstance().getCapacity()) {
					moveTo = 2;
				}
			}
		}
		return moveTo;
	}
	
	/**
	 * Parses each mail's creation time from footerText and derives its expiry from the priority.
	 * Row dates and expiry text depend on this having run after every list load.
	 */
	public void updateTimestamps()
	{
		for(int i=0;i<mails.size();i++)
		{
			((MiniMailSettings)mails.get(i)).createdTime = MiniMailSettings.parseTime(((MiniMailSettings)mails.get(i)).footerText);
			((MiniMailSettings)mails.get(i)).expiryTime = MiniMailSettings.adjustExpiry(((MiniMailSettings)mails.get(i)).priority, ((MiniMailSettings)mails.get(i)).createdTime);
		}
	}

	/**
	 * Enters stage 3, which still draws the list, sends the body request and shows the signaling
	 * notice until the reply arrives.
	 */
	public void requestMailBody(int state, String n) {
		
		stage = 3;
		NativeConnection.sendMailBody(state, n);
		dialog.setupSimpleList(new String[]{"", ISFramework.getString("signaling"), ""});
	}

	/**
	 * Enters stage 2, which polls the title request. Success lands in stage 0, whose entry reads
	 * the new list.
	 */
	public void loadMailTitles() {
		stage = 2;
		NativeConnection.sendMailTitleList();
		dialog.setupSimpleList(new String[]{"", ISFramework.getString("signaling"), ""});
	}

	/**
	 * Returns the selected mail, or null when the selected row has no mail on this page.
	 */
	public MiniMailSettings currentSelectedMail()
	{
		if ( isValidRow( selectedRow ) )
		{
			return mailAt( selectedRow );
		}
		return null;
	}
	
}
