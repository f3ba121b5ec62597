/*
 * Shows the player's blacklist as a numbered, scrolling list. The player can select an entry and
 * delete it after a yes/no confirmation, and can optionally add a character by typing its name.
 * The lists are static and shared: loadBlacklists asks NativeConnection for them, and
 * syncBlacklist or reload replace them with NativeConnection's copies. loadAssets must run before
 * drawEntries, because drawing uses the part positions it caches. handleInput records touches as
 * pendingFrame, pendingAction or dialog steps, update applies them (switching the frame or
 * performing an erase), and the inner BlacklistDialog runs the add flow as a small state machine.
 */
package app.ui2;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island2.IslandMainScreen;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.CharaNameCache;
import app.skill.NameCache;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BlacklistScreen extends Screen {

	private static final String[] MAIN_SCR = new String[]{
			"/ui/target_command.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
	};	
	private static final String[] MAIN_SCR_PARTS = new String[]{
			"/ui/parts01.dat", "/ui/parts_icon01.dat"
	};
	/**
	 * Static so that containsAcid and syncBlacklist work without a screen instance. reload and
	 * syncBlacklist replace the reference, so a reference taken earlier does not see later
	 * updates.
	 */
	private static List blacklistAll;
	/**
	 * Created and read only when GameConfig.customerBlacklist is 1. In that mode containsAcid
	 * searches this list instead of blacklistAll.
	 */
	private static List blacklistCustomer;
	/**
	 * Makes syncBlacklist request the lists only once while blacklistAll is still null.
	 */
	private static boolean blacklistLoaded = false;
	private ScrollPanel scrollState = new ScrollPanel();
	/**
	 * Each row holds the four coordinates returned by getPartsPosition. drawEntries uses [0] and
	 * [1] as the text origin and [3] minus [1] as the font height.
	 */
	private int[][] slotPositions = new int[6][4]; // name text positions
	/**
	 * drawEntries uses [2] of row 0 as the right edge for the right-aligned row numbers.
	 */
	private int[][] textPositions = new int[6][4]; // number text
	private int[][] buttonPositions = new int[3][4]; // title, delete and add button positions
	/**
	 * -1 means nothing is selected; otherwise this is an index into blacklistAll taken from the
	 * scroll panel.
	 */
	private int selectedIndex;
	/**
	 * The logical frame currently shown: 0 for the plain list, 3 when the delete button is shown.
	 */
	private int lastFrame;
	/**
	 * Set by input handling and applied on the next update, which calls setFrame only when it
	 * differs from lastFrame.
	 */
	private int pendingFrame;
	/**
	 * 2 means the yes/no panel is asking to delete the selected entry; 0 means no action is
	 * pending.
	 */
	private int pendingAction;
	private DialogWidget listPanel = new DialogWidget();
	private BlacklistDialog dialog;

	/**
	 * handleInput matches index 1 as the back button's hit part. Index 0 is the same part name
	 * that drawEntries builds to place the "back" label.
	 */
	static final String[] buttonNames = new String[]{"left_button_center0", "left_button_hit0" };
	
	/**
	 * Replaces the shared lists with new empty ones and then asks the server for fresh lists. The
	 * customer list is created only when customerBlacklist is 1.
	 */
	public BlacklistScreen(){
		blacklistAll = new ArrayList();
		if(GameConfig.customerBlacklist == 1){
			blacklistCustomer = new ArrayList();
		}
		loadBlacklists();
		this.dialog = new BlacklistDialog();
	}
		
	/**
	 * Searches linearly by id in whichever list the customerBlacklist setting selects.
	 * BlacklistDialog uses it to refuse a duplicate add.
	 */
	public static boolean containsAcid(int acid){
		if(GameConfig.customerBlacklist == 1){
			for(BlacklistEntry entry : (List<BlacklistEntry>)blacklistCustomer){
				if(entry.getAcid()==acid) return true;
			}
		} else {
			for(BlacklistEntry entry : (List<BlacklistEntry>)blacklistAll){
				if(entry.getAcid()==acid) return true;
			}
		}
		return false;
	}
	/**
	 * The cap is 100 entries. With 99 entries this returns true; with 100 it returns false, which
	 * dims the add label and makes handleInput ignore the add button.
	 */
	public static boolean hasRoom(){
		return 100 > blacklistAll.size();
	}
	
	/**
	 * Resets VicinageManager's flag, then swaps in the lists NativeConnection currently holds.
	 * clear empties the old list object before the reference moves to the new one.
	 */
	public static void reload(){
		VicinageManager.getInstance().resetFlag();
		blacklistAll.clear();
		blacklistAll = NativeConnection.getBlacklist();
		if(GameConfig.customerBlacklist == 1){
			blacklistCustomer = NativeConnection.getCustomerBlacklist();
		}
	}
	
	@Override
	protected void onStart() {
		onStop();
	}

	@Override
	public void onStop() {
		NativeUImanager.deleteSsaFile(BlacklistScreen.MAIN_SCR[0]);
		listPanel.onStop();
	}
	
	/**
	 * Maps logical frames 0 and 3 to alternate layout frames when showCharaNames is 1. For
	 * example, frame 3 with no add button and customerBlacklist 1 becomes 16. Any other frame, or
	 * any frame when showCharaNames is not 1, passes through unchanged.
	 */
	private void setFrame(int frame){		
		switch (frame) {
		case 0:
			if(GameConfig.showCharaNames == 1){
				if( GameConfig.blacklistAddButton==1 ){
					frame = 13;
				} else {
					frame = 14;
				}
			}
			break;
		case 3:
			if(GameConfig.showCharaNames == 1){
				if( GameConfig.blacklistAddButton==1 ){
					frame = 23;
				} else {
					if(GameConfig.customerBlacklist == 1){
						frame = 16;
					}else{
						frame = 15;
					}
				}
			}
			break;
		default:
			break;
		}		
		NativeUImanager.gotoFrame(BlacklistScreen.MAIN_SCR[0], frame);
	}
	
	/**
	 * Only sends the requests. The results are picked up later by syncBlacklist or reload.
	 */
	public static void loadBlacklists(){
		NativeConnection.blacklistList();
		if(GameConfig.customerBlacklist == 1){
			NativeConnection.blacklistFull();
		}
	}

	/**
	 * Reads the change flag without resetting it and tests bit 17 (mask 0x20000). While
	 * blacklistAll is null and the bit is clear, it requests the lists once and returns false.
	 * When the bit is set, it posts a chat notice if the scene is ready and fetches the lists.
	 * Returns true whenever a list is present.
	 */
	public static boolean syncBlacklist(){
		long flag = NativeConnection.getChangeFlagNotFlagReset();
		if(blacklistAll == null){
			if(0==(flag&(0x0001L<<0x11))){
				if(blacklistLoaded==false){
					loadBlacklists();
					blacklistLoaded = true;
				}
				return false;
			}
			if(PlayerActor.getInstance2().isSceneReady()){
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("server_up_black_list"));
			}
			blacklistAll = NativeConnection.getBlacklist();
			if(GameConfig.customerBlacklist == 1){
				blacklistCustomer = NativeConnection.getCustomerBlacklist();
			}
		}
		if(0!=(flag&(0x0001L<<0x11)) ){
			blacklistAll.clear();
			blacklistAll = NativeConnection.getBlacklist();
			if(GameConfig.customerBlacklist == 1){
				blacklistCustomer = NativeConnection.getCustomerBlacklist(); 
			}
		}
		return true;
	}

	public void drawEntries(){
		int[] posSet;
		int i = 0;

		posSet =  this.slotPositions[0];
		// The font height comes from the first name slot, so the title, button labels and rows all
		// share one text size.
		GlTextRenderer.setFontSize(posSet[3] - posSet[1]);
		GlTextRenderer.setTextColor(-1);
		String title = ISFramework.getText("black_list");
		posSet = this.buttonPositions[0];
		GlTextRenderer.drawTextCentered(title, posSet[0], posSet[1]);

		posSet = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],
				"left_button_center"+i);
		title = ISFramework.getText("back");
		GlTextRenderer.drawTextCentered(title, posSet[0], posSet[1]);
		
		if(GameConfig.blacklistAddButton==1){
			// Once hasRoom is false, the add label uses the same dim colour as unselected rows.
			GlTextRenderer.setTextColor((hasRoom() ? -1 : -6515564));
			title = ISFramework.getText("blacklist_add_button");
			posSet = this.buttonPositions[2];
			GlTextRenderer.drawTextCentered(title, posSet[0], posSet[1]);
		}
		
		// Frame 3 always draws the delete label. In customer mode it also draws the selected
		// entry's name and the text VicinageManager gives for its id.
		if(this.lastFrame == 3){
			GlTextRenderer.setTextColor(-1);
			if(GameConfig.customerBlacklist == 1){
				if(selectedIndex>=0){
					BlacklistEntry entry = ((BlacklistEntry)blacklistAll.get(this.selectedIndex));
					if(entry!=null){
						GlTextRenderer.drawTextCenteredAtPart(entry.getName(),BlacklistScreen.MAIN_SCR[0],"title_center0");
						GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getText("acid_format"),VicinageManager.getInstance().getName(entry.getAcid())),BlacklistScreen.MAIN_SCR[0],"acid_center0");
					}
				}
			}
			title = ISFramework.getText("delete");
			posSet = this.buttonPositions[1];
			GlTextRenderer.drawTextCentered(title, posSet[0], posSet[1]);
		}// end if( this.lastFrame == 3 )

		int[] view_port_parts = scrollState.getPartBounds();
		int[] view_port_rect = scrollState.getViewBounds();
		int scrollOffset = scrollState.getScrollOffset();
		int item_h = scrollState.getItemSize();
		int size = blacklistAll.size();
		int row = scrollState.getScrollIndex();
		// endRow ends drawing at most 7 rows past the top; with 3 entries and index 0, endRow = 3.
		int endRow = Math.min(row+7, size);
		// Row numbers always fill at least the six visible slots. With 3 entries and index 0,
		// numberEnd is 6, so numbers 1 to 6 are drawn but only 3 names.
		int numberEnd = Math.max(6, endRow);
		// The up arrow shows whenever the list is scrolled at all. The down arrow shows while the
		// top index is below size minus 6; with 10 entries that is indexes 0 to 3.
		if(scrollOffset>0) NativeUImanager.drawSsaOne(BlacklistScreen.MAIN_SCR[1]);
		if(scrollState.getScrollIndex()<size-6) NativeUImanager.drawSsaOne(BlacklistScreen.MAIN_SCR[2]);
		GlTextRenderer.setupViewportRect(view_port_rect);
		// i is incremented inside the call, so the label is i+1 while the y offset uses the old i;
		// row 0 therefore gets "1" at the slot's top. Coordinates are relative to the viewport
		// rect set just above.
		for(i=row;i<numberEnd;){ // number
			posSet = this.textPositions[0];
			GlTextRenderer.drawTextRightAligned(String.valueOf(++i),
					posSet[2] - view_port_parts[0],
					posSet[1] - view_port_parts[1] + item_h*(i-1) - scrollOffset);
		}
		
		if ( size == 0 ) {
			if(GameConfig.showEmptyBlacklist == 1){
				GlTextRenderer.setTextColor((-6515564));
				posSet = this.slotPositions[0];
				GlTextRenderer.drawText(ISFramework.getText("no_blacklist"),
						posSet[0] - view_port_parts[0],
						posSet[1] - view_port_parts[1]);
			}
		} else {
			// Stops early at a null entry. The selected row gets the highlight colour. Row r sits
			// at the slot top plus item height times r, minus the scroll offset: for r 2, height
			// 40 and offset 30, that is top + 50.
			for(;row<endRow && row < size;row++){
				BlacklistEntry entry = ((BlacklistEntry)blacklistAll.get(row));
				if(entry == null){
					break;
				}
				GlTextRenderer.setTextColor((this.selectedIndex == row ? -16711681 : -6515564));
				posSet = this.slotPositions[0];
				GlTextRenderer.drawText(entry.getName(),
						posSet[0] - view_port_parts[0],
						posSet[1] - view_port_parts[1] + item_h*row - scrollOffset);
			}
		}

		GlTextRenderer.refreshLayout();
		// The yes/no panel and the add dialog are drawn after the list so they appear over it.
		this.listPanel.draw();
		dialog.draw();
	}

	public void loadAssets() {
		String assetPath = ReportConfig.reportDir;
		// Loads the main UI file with its parts texture at scale 2 and adds the icon bitmap before
		// any part positions are read.
		NativeUImanager.loadSsaFile(assetPath, BlacklistScreen.MAIN_SCR[0], MAIN_SCR_PARTS[0], 2.0f);
		NativeUImanager.AddBmpFile(assetPath, BlacklistScreen.MAIN_SCR[0], MAIN_SCR_PARTS[1]);
		
		int i = 0;
		int[] sets;
		
		// Name and number positions are read while frame 0 is shown; the delete and add button
		// positions are read after switching to frame 3.
		setFrame(0);
		for(;i<6;i++){
			String buttonNameTmp = null;
			
			buttonNameTmp = "PC" + (i + 1) + "_str";
			sets = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],buttonNameTmp);
			this.slotPositions[i][0] = sets[0];
			this.slotPositions[i][1] = sets[1];
			this.slotPositions[i][2] = sets[2];
			this.slotPositions[i][3] = sets[3];
			buttonNameTmp = "no_str" + (i + 1);
			sets = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],buttonNameTmp);
			this.textPositions[i][0] = sets[0];
			this.textPositions[i][1] = sets[1];
			this.textPositions[i][2] = sets[2];
			this.textPositions[i][3] = sets[3];
		}
		this.buttonPositions[0] = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],"target_center");
		
		setFrame(3);
		this.buttonPositions[1] = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],"button_center0");
		if(GameConfig.blacklistAddButton == 1) this.buttonPositions[2] = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],"sort_button_center");
		
		scrollState.setParts(BlacklistScreen.MAIN_SCR[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
		// Six visible rows, with selection on touch-up.
		scrollState.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
		// Resets selection and frames so a reopened screen starts on the plain list with nothing
		// pending.
		this.pendingFrame = 0;
		this.lastFrame = 0;
		this.selectedIndex = -1;
		setFrame(0);
		this.listPanel.reset();
		this.listPanel.loadResources();
		this.pendingAction = 0;
		NativeUImanager.loadSsaFileB(assetPath, MAIN_SCR[1], MAIN_SCR_PARTS[1], 2.0f);
		NativeUImanager.loadSsaFileB(assetPath, MAIN_SCR[2], MAIN_SCR_PARTS[1], 2.0f);
		{
		sets = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],"anime_pos0");
		// Converts arrow positions from layout units to pixels: a part at x 100 with a scale of
		// 1.5 lands at 150.
		int x = (int) (sets[0] * GlTextRenderer.getScreenInfo().getScaleX());
		int y = (int) (sets[1] * GlTextRenderer.getScreenInfo().getScaleY());
		NativeUImanager.setPosition(BlacklistScreen.MAIN_SCR[1], x, y);
		}{
		sets = NativeUImanager.getPartsPosition(BlacklistScreen.MAIN_SCR[0],"anime_pos1");
		int x = (int) (sets[0] * GlTextRenderer.getScreenInfo().getScaleX());
		int y = (int) (sets[1] * GlTextRenderer.getScreenInfo().getScaleY());
		NativeUImanager.setPosition(BlacklistScreen.MAIN_SCR[2], x, y);
		}
		dialog.reset();
		
	}
		public void update() {
			// Add time to animation
			NativeUImanager.addAnimTime(MAIN_SCR[1],(int) FrameTimer.getFrameDelta());
			NativeUImanager.addAnimTime(MAIN_SCR[2],(int) FrameTimer.getFrameDelta());
			// Calls setFrame only on a change, so gotoFrame is not repeated every frame.
			if(this.pendingFrame != this.lastFrame){
				this.lastFrame = this.pendingFrame;
				this.setFrame(lastFrame);
			}
			scrollState.onItemCountChanged(blacklistAll.size());
	        this.listPanel.update();
	        if (listPanel.isFinished()) {
	            // Result 0 is the first button, "yes", as set up in handleInput. Any finished
	            // panel is still reset and pendingAction cleared below.
	            if (this.pendingAction == 2 && this.listPanel.getResult()==0) {
	            	// erase the selected entry
	            	BlacklistEntry entry = ((BlacklistEntry)blacklistAll.get(selectedIndex));
	            	if(entry!=null){
	            		int eraseCharId = entry.getAcid();
						// The erase goes to the list chosen by customerBlacklist, which is the
						// same list containsAcid searches.
						if(GameConfig.customerBlacklist == 1){
							NativeConnection.customerBlackListErase(eraseCharId);
						} else {
							NativeConnection.blacklistErase(eraseCharId);
						}
							ConcurrentHashMap<Integer, FieldCharacter> chars = (VicinageManager.getInstance().getPlayers());
						// Holds the shared player map's lock while reading and changing the
						// character, and clears display flag '\b' (value 8). If that character is
						// nearby and the list is scrolled, the view steps back one item height.
						synchronized (chars) {
							if(chars.get(eraseCharId)!=null){
								chars.get(eraseCharId).clearDisplayFlag('\b');
								if(scrollState.getScrollIndex()>0){
									scrollState.scrollTo(scrollState.getScrollOffset()-scrollState.getItemSize());
								}
							}
						}
			            this.pendingFrame = 0;
	            	}
	            }
				this.listPanel.reset();
				pendingAction = 0;
			}
			dialog.tick();
		}// end of Update
		
		/**
		 * The open yes/no panel takes every touch first. The add dialog comes next and consumes
		 * input whenever it is not idle. Only after both does the list see touches.
		 */
		public void handleInput() {
			if(this.listPanel.isShown()){
				this.listPanel.processTouch();
				return;
			}
			if(dialog.update()){
				return;
			}
					
			int i = 0;
			int selected = 0;
			/*
			 * touch
			 */

			scrollState.handleTouchFull(blacklistAll.size());
			if(scrollState.isChanged()){
				selected = scrollState.getRepeatCount();
				// A repeat count of 2 or more switches to the delete frame. Otherwise the touched
				// row becomes the selection, the frame returns to 0, and the entry's customer UUID
				// is requested.
				if(selected >= 2){
					pendingFrame = 3;
				}else{					
					this.selectedIndex = scrollState.getSelectedIndex();
					pendingFrame = 0;
					
					BlacklistEntry entry = (BlacklistEntry) blacklistAll.get(selectedIndex);
					if(entry!=null){
						VicinageManager.getInstance().requestCustomerUuid(entry.getAcid());
					}
					
				}
			}
			
			i = 0;
			int count = -1;
			
			count = NativeUImanager.updateTouchParts(BlacklistScreen.MAIN_SCR[0]);
			// touchNames holds name/type pairs, so count is twice the number of touched parts and
			// the loop steps by 2.
			for(i = 0; i < count; i += 2){
				String buttonNameTmp = NativeUImanager.touchNames[i];
				String touchType = NativeUImanager.touchNames[i + 1];
				if(touchType.equals("DOWN")){
					// The back button sets ChatSender state 5 and banner mode 8, and stops
					// processing any further touches.
					if(buttonNameTmp.equals(buttonNames[1])){
						ISFramework.moveToPart(i);
						ChatSender.changeState(5);
						IslandMainScreen.setBannerMode(8);
					    return;
					}else if(buttonNameTmp.equals("button_hit0")){
						ISFramework.moveToPart(i);					
						// Opens the confirmation only when a row is selected. pendingAction 2
						// tells update to erase the entry on "yes".
						BlacklistEntry entry = selectedIndex < 0 ? null : (BlacklistEntry)blacklistAll.get(selectedIndex);
						if(entry != null){
							this.listPanel.setupInputDialog(new String[]{ "",
									String.format(ISFramework.getText("format_blacklist_delete"),entry.getName()),
									ISFramework.getText("are_you_ok_normal")
							}, ISFramework.getText("yes"), ISFramework.getText("no"));
							this.pendingAction = 2;
						}
						continue;
					}else if(buttonNameTmp.equals("anime_hit0")){
						// Page buttons scroll by six item heights. With six or fewer entries the
						// method returns, skipping any remaining touches.
						if(blacklistAll==null || blacklistAll.size()==0) continue;
						if(blacklistAll.size()<=6) return;
					    ISFramework.moveToPart(i);					
						scrollState.scrollTo(scrollState.getScrollOffset()-scrollState.getItemSize()*6);
					}else if(buttonNameTmp.equals("anime_hit1")){
						if(blacklistAll==null || blacklistAll.size()==0) continue;
						if(blacklistAll.size()<=6) return;
					    ISFramework.moveToPart(i);
					    scrollState.scrollTo(scrollState.getScrollOffset()+scrollState.getItemSize()*6);
					}else if(buttonNameTmp.equals("sort_button_hit")){
						// Ignored unless the add button is enabled and the list has room, which
						// matches the dimmed label.
						if(!(GameConfig.blacklistAddButton==1 && hasRoom())) continue;
						ISFramework.moveToPart(i);
						dialog.openInput();
						this.pendingFrame = 0;
					}
				}
			}
		}

		/**
		 * Runs the add-by-name flow. openInput shows a text field and enters PICK. Confirming
		 * looks the name up and moves to ERROR, CONFIRM, or WAIT while the name is fetched.
		 * Confirming ERROR reopens the input, and confirming CONFIRM sends the add. tick returns
		 * to IDLE once the popup stops showing.
		 */
		private class BlacklistDialog {
			final int STATE_IDLE = 0;
			final int STATE_PICK = 1;
			final int STATE_WAIT = 2;
			final int STATE_CONFIRM = 3;
			final int STATE_ERROR = 4;
			private PopupDialog ui;
			private int state;
			private int targetAcid;
			/**
			 * With a frame delta of 16, timeoutLeft is 8 after 312 frames and -8 after 313, when
			 * the error appears.
			 */
			final int TIMEOUT_MS = 5000;
			int timeoutLeft;
			
			public BlacklistDialog() {
				this.ui = new PopupDialog();
				this.ui.loadResources();
				this.state	= STATE_IDLE;
				this.targetAcid = -1;
			}
			
			public void openInput() {
			    reset();
			    this.ui.showTextInput(ISFramework.getText("blacklist_add_text"), "", 10, ISFramework.getText("determine") , ISFramework.getText("cancel") );	
			    this.state = STATE_PICK;
			}
			
			public void draw() {
				if(isIdle()) return;
			    this.ui.drawWithInput();
			}
			
			private boolean isIdle() {
				return this.state == STATE_IDLE;
			}
			
			public void reset() {
				this.state = STATE_IDLE;
			    this.ui.reset();
			    this.targetAcid = -1;
			}
			
		    /**
		     * Returns true whenever a popup is up. The state moves only on a confirmation; WAIT
		     * and IDLE have no case and reset.
		     */
		    boolean update() {
		    	if(isIdle()) return false;
		    	this.ui.handleTouch();
		    	if(this.ui.isConfirmed()){
	                switch(state) {
                        case STATE_PICK: { onTargetPicked(); break; } // check right char name and get acid
                        case STATE_CONFIRM: { confirmAdd(); break; } // add Blacklist
                        case STATE_ERROR: { openInput(); break; } // Blacklist add error dialog
                        default: { reset(); break; }
	                }
		    	}
		    	return true;
		    }
			
			private void onTargetPicked(){
				// Selection 0 is the "determine" button; any other choice closes the dialog. An id
				// of 0 or below means no character matched the name.
				if(this.ui.getSelection()==0){
				this.targetAcid = CharaNameCache.getInstance().findCharaId(this.ui.getInputText(), false);
				if(targetAcid>0){
					if(containsAcid(targetAcid)){
						this.ui.showTextWithLabel(ISFramework.getText("blacklist_fail"), ISFramework.getText("close"));
						this.state = STATE_ERROR;
					}else if(isMyCharacter(targetAcid)){
						this.ui.showTextWithLabel(ISFramework.getText("blacklist_my_chara_failed"), ISFramework.getText("close"));
						this.state = STATE_ERROR;
					}else if(NameCache.getInstance().hasName(targetAcid)){
							String name = NameCache.getInstance().getDisplayName(targetAcid);
							ui.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getText("blacklist_add_confirm"),name)),ISFramework.getText("determine"),ISFramework.getText("cancel"));
						this.state = STATE_CONFIRM;
					}else {
						NameCache.getInstance().requestNameIgnoreDeleteAvatar(targetAcid);
						this.ui.showChoice(ISFramework.getText("signaling"));
						this.state = STATE_WAIT;
						timeoutLeft = TIMEOUT_MS;
					}
				}else {
					ui.showTextWithLabel(ISFramework.getText("blacklist_add_non"), ISFramework.getText("close"));
					this.state = STATE_ERROR;
				}
			}else{
					reset();
			}}
			private boolean isMyCharacter(int acid) {
				List<FieldCharacter> chars = NativeConnection.getOwnCharacters();
				// Compares against the player's own characters, which cannot be blacklisted.
				for(FieldCharacter chara : chars){
					if(chara.getCharId()==acid) return true;
				}
				return false;			
			}
			private void confirmAdd(){
				// Selection 0 sends the add to the list chosen by customerBlacklist and logs it in
				// chat. The state stays CONFIRM until tick resets it. Any other choice returns to
				// name input.
				if(this.ui.getSelection()==0){
	   			if(GameConfig.customerBlacklist == 1){
	   				NativeConnection.customerBlackListAdd(this.targetAcid, "");
				} else {
					NativeConnection.blacklistAdd(this.targetAcid, "");
				}
					ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getText("format_blacklist_add"),NameCache.getInstance().getDisplayName(targetAcid)));
			} else {
					this.openInput();
			}
		}
			
			public void tick() {
				if(!isIdle()){
		    	this.ui.update();
		    	if (!ui.isShowing()) reset();
		    	else if(this.state == STATE_WAIT){
		    		if(NameCache.getInstance().hasName(targetAcid)){
		    			String name = NameCache.getInstance().getDisplayName(targetAcid);
		    			// An empty name means no such character. It is reported as not found and
		    			// removed from NameCache.
		    			if(name.length()==0){
		    				ui.showTextWithLabel(ISFramework.getText("blacklist_add_non"), ISFramework.getText("close"));
		    				this.state = STATE_ERROR;
		    				NameCache.getInstance().removeName(targetAcid);
		    				return;
		    			}
              			ui.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getText("blacklist_add_confirm"),name)),ISFramework.getText("determine"),ISFramework.getText("cancel"));
		    			this.state = STATE_CONFIRM;
		    		}// name is arrived
		    		else { // no name
		    			// Counts down only while no name has arrived. On expiry the pending
		    			// request is removed from NameCache.
		    			timeoutLeft -= FrameTimer.getFrameDelta();
		    			if(timeoutLeft<0){ 
		    			ui.showTextWithLabel(ISFramework.getText("connection_error"), ISFramework.getText("close"));
		    			this.state = STATE_ERROR;
		    			NameCache.getInstance().removePending(targetAcid);
		    			}
		    					
		    		}// no name is arrived
		    	}// else if (this.state == STATE_WAIT)
				}
		    }
		}// class BlacklistDialog

	// The server's blacklist changed: read it again.
	public static void reloadBlacklist(){
		syncBlacklist();
	}

	// The ignore list changed: ask the server for the lists.
	public static void reloadIgnoreList(){
		loadBlacklists();
	}
}// class BlacklistScreen
