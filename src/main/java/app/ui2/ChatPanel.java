/*
 * Drives the chat button and the slide-out row of chat-mode buttons. Touch handlers record an
 * anchor and a scroll position, update() advances a small drag state machine each frame that
 * slides the row open or closed, and draw() lays out as many mode buttons as the slide has
 * uncovered. Choosing a mode goes through sendChat, which checks course and filter rules and opens
 * text input; update() then watches that input and hands finished text to sendMessage, which
 * routes it to the network by mode. Static fields hold the chosen mode, the tell target and a
 * burst limiter whose lockout time is kept in shared preferences and counted down each frame,
 * while sent messages are matched against configured event word lists that can trigger a chat
 * buff.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.SystemClock;

import app.config.BotDetector;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.Logger;
import app.config.ReportConfig;
import app.field.MapManager;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainMenu;
import app.island2.IslandMainMenu2;
import app.island2.IslandMainScreen;
import app.island2.IslandPanel;
import app.input.TextInput;
import app.input.TouchInput;
import app.pet.PetManager;
import app.planter.CultivationManager;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.BuffStatus;
import app.skill.ChatLogLoader;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.OnlineStatusManager;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.NpcLogWindow;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.renbetra.ScriptManager;
import game.island.IslandManager;
import geometry.TouchPoint;
import app.config2.FileSizeTable;

import java.util.List;
import java.util.Locale;

// 채팅 UI. 누르는 시간으로 채팅 입력 활성화 처리하는 ui.
public class ChatPanel {
    private static final String[] partsFiles = new String[]{"/ui/parts01.dat"};
    // 채팅 제한 관련 static 변수들
    private static String chatLimitTimeKey = "CHAT_LIMIT_TIME"; // 남은 채팅 쿨타임 시간을 저장하는 키값입니다.
    private static int chatLimitMillis = 600000; // 채팅 제한 시간
    private static int chatLimitCount = 3; // 연속 채팅 제한 횟수
    private static int chatCountWindowMillis = 10000; // 연속 채팅 제한 횟수를 검증하는 시간
    /**
     * -1 means no window has opened yet. After a lockout starts this is set to 0, so the next
     * check treats the old window as expired once uptime is past chatCountWindowMillis, and
     * counting restarts.
     */
    private static long chatWindowStart = -1L; // 연속 채팅 제한 검증 시작점. 이 시간 기준으로 chatCountWindowMillis를 계산합니다.
    private static int chatCount = 0; // 연속 채팅 제한 횟수 카운트.
    /**
     * Milliseconds left in the lockout, persisted under chatLimitTimeKey and reduced by the frame
     * delta in update, so a lockout carries over a restart. Zero or below means chat is allowed.
     */
    private static int chatLimitRemaining = 0; // 남은 채팅 제한 시간
    // 오른쪽 채팅 아이콘
    private final HitSprite chatButton = new HitSprite();
    // 스킵 버튼
    private final HitSprite skipButton = new HitSprite();
    // 채팅 타입 선택 버튼
    private final HitSprite[] modeButtons = new HitSprite[7];
    /**
     * True while a tracked press is in progress. update clears it once 200 ms pass with no move
     * event, and onTouchMove resets that timer.
     */
    public boolean dragging;
    /**
     * Milliseconds since the last move of the tracked pointer, summed from frame deltas in update.
     */
    private int timer;
    /**
     * Touch slot that started the current press; onTouchMove ignores moves from any other slot.
     */
    private int pointerId;
    /**
     * Pixels the row moves per frame while sliding; a sixth of the target width, set in
     * initLayout.
     */
    private static int slideStep;
    /**
     * Leftmost x the SAY button may reach; update clamps scrollPos.x to it every frame.
     */
    private static int minX;
    /**
     * Slide state: 0 closed, 1 pressed on the chat button with the row drawn in place, 2 sliding
     * open, 3 open, 4 pressed on a mode button, 5 sliding closed. Any value above 0 makes the
     * panel claim touch input.
     */
    private int dragState;
    /**
     * Index of the mode button the press began on, 0 for the chat button or SAY; onTouchMove uses
     * it to shift positions back to the SAY column.
     */
    private int dragIndex;
    /**
     * x the row starts from in state 1, copied from the chat button in initLayout.
     */
    private int homeX;
    /**
     * Horizontal distance a finger must travel from the anchor before a press turns into an open
     * or close slide.
     */
    private static int dragThreshold;
    /**
     * Spacing between mode buttons, eight scaled pixels; it also sets rowY2.
     */
    private static int gap;
    /**
     * x of the SAY button while the row is out. Touch moves and the slide states write it, and
     * draw reads it.
     */
    private final Point scrollPos;
    /**
     * Where the current press went down, shifted by the same column offset as scrollPos so that
     * their difference is the finger's travel.
     */
    private final Point anchorPos;
    /**
     * Font size and label offset, twelve scaled pixels.
     */
    private static int iconSize;

    /**
     * y of the first button row; rowY2 is the second row, which holds TELL and GROUP.
     */
    private static int rowY;
    private static int rowY2;
    /**
     * 0 means no input is open. Any other value makes update poll TextInput and run resetChatMode,
     * and sendMessage uses it as the send mode.
     */
    private static int chatMode; // 눌렀을때 채팅타입
    /**
     * Mode that a plain tap on the chat button opens. It starts as SAY and then follows the last
     * sent mode.
     */
    private static int selectedMode;
    /**
     * Member id for TELL, -1 when there is none. drawTellTarget resets it to -1 once the id is no
     * longer found.
     */
    private static int tellTargetId;
    /**
     * drawTellTarget draws only while this is 0; initLayout sets it to 0.
     */
    private static int panelState;
    private static int eventIndex; // 채팅이벤트 인덱스
    private static boolean chatBuffed; // 채팅버프를 사용했는지 여부
    /**
     * Screen scale factors from the renderer, applied to every fixed pixel size in this class.
     */
    private static float scaleX;
    private static float scaleY;

    // 반각/전각 가타카나 대응표
    private static final String[][] kanaTable = new String[][]{
            {"\uFF76\uFF9E", "\u30AC"}, // ｶﾞ → ガ
            {"\uFF77\uFF9E", "\u30AE"}, // ｷﾞ → ギ
            {"\uFF78\uFF9E", "\u30B0"}, // ｸﾞ → グ
            {"\uFF79\uFF9E", "\u30B2"}, // ｹﾞ → ゲ
            {"\uFF7A\uFF9E", "\u30B4"}, // ｺﾞ → ゴ
            {"\uFF7B\uFF9E", "\u30B6"}, // ｻﾞ → ザ
            {"\uFF7C\uFF9E", "\u30B8"}, // ｼﾞ → ジ
            {"\uFF7D\uFF9E", "\u30BA"}, // ｽﾞ → ズ
            {"\uFF7E\uFF9E", "\u30BC"}, // ｾﾞ → ゼ
            {"\uFF7F\uFF9E", "\u30BE"}, // ｿﾞ → ゾ
            {"\uFF80\uFF9E", "\u30C0"}, // ﾀﾞ → ダ
            {"\uFF81\uFF9E", "\u30C2"}, // ﾁﾞ → ヂ
            {"\uFF82\uFF9E", "\u30C5"}, // ﾂﾞ → ヅ
            {"\uFF83\uFF9E", "\u30C7"}, // ﾃﾞ → デ
            {"\uFF84\uFF9E", "\u30C9"}, // ﾄﾞ → ド
            {"\uFF8A\uFF9E", "\u30D0"}, // ﾊﾞ → バ
            {"\uFF8B\uFF9E", "\u30D3"}, // ﾋﾞ → ビ
            {"\uFF8C\uFF9E", "\u30D6"}, // ﾌﾞ → ブ
            {"\uFF8D\uFF9E", "\u30D9"}, // ﾍﾞ → ベ
            {"\uFF8E\uFF9E", "\u30DC"}, // ﾎﾞ → ボ
            {"\uFF8A\uFF9F", "\u30D1"}, // ﾊﾟ → パ
            {"\uFF8B\uFF9F", "\u30D4"}, // ﾋﾟ → ピ
            {"\uFF8C\uFF9F", "\u30D7"}, // ﾌﾟ → プ
            {"\uFF8D\uFF9F", "\u30DA"}, // ﾍﾟ → ペ
            {"\uFF8E\uFF9F", "\u30DD"}, // ﾎﾟ → ポ
            {"\uFF73\uFF9E", "\u30F4"}, // ｳﾞ → ヴ
            {"\uFF71", "\u30A2"}, // ｱ → ア
            {"\uFF72", "\u30A4"}, // ｲ → イ
            {"\uFF73", "\u30A6"}, // ｳ → ウ
            {"\uFF74", "\u30A8"}, // ｴ → エ
            {"\uFF75", "\u30AA"}, // ｵ → オ
            {"\uFF76", "\u30AB"}, // ｶ → カ
            {"\uFF77", "\u30AD"}, // ｷ → キ
            {"\uFF78", "\u30AF"}, // ｸ → ク
            {"\uFF79", "\u30B1"}, // ｹ → ケ
            {"\uFF7A", "\u30B3"}, // ｺ → コ
            {"\uFF7B", "\u30B5"}, // ｻ → サ
            {"\uFF7C", "\u30B7"}, // ｼ → シ
            {"\uFF7D", "\u30B9"}, // ｽ → ス
            {"\uFF7E", "\u30BB"}, // ｾ → セ
            {"\uFF7F", "\u30BD"}, // ｿ → ソ
            {"\uFF80", "\u30BF"}, // ﾀ → タ
            {"\uFF81", "\u30C1"}, // ﾁ → チ
            {"\uFF82", "\u30C4"}, // ﾂ → ツ
            {"\uFF83", "\u30C6"}, // ﾃ → テ
            {"\uFF84", "\u30C8"}, // ﾄ → ト
            {"\uFF85", "\u30CA"}, // ﾅ → ナ
            {"\uFF86", "\u30CB"}, // ﾆ → ニ
            {"\uFF87", "\u30CC"}, // ﾇ → ヌ
            {"\uFF88", "\u30CD"}, // ﾈ → ネ
            {"\uFF89", "\u30CE"}, // ﾉ → ノ
            {"\uFF8A", "\u30CF"}, // ﾊ → ハ
            {"\uFF8B", "\u30D2"}, // ﾋ → ヒ
            {"\uFF8C", "\u30D5"}, // ﾌ → フ
            {"\uFF8D", "\u30D8"}, // ﾍ → ヘ
            {"\uFF8E", "\u30DB"}, // ﾎ → ホ
            {"\uFF8F", "\u30DE"}, // ﾏ → マ
            {"\uFF90", "\u30DF"}, // ﾐ → ミ
            {"\uFF91", "\u30E0"}, // ﾑ → ム
            {"\uFF92", "\u30E1"}, // ﾒ → メ
            {"\uFF93", "\u30E2"}, // ﾓ → モ
            {"\uFF94", "\u30E4"}, // ﾔ → ヤ
            {"\uFF95", "\u30E6"}, // ﾕ → ユ
            {"\uFF96", "\u30E8"}, // ﾖ → ヨ
            {"\uFF97", "\u30E9"}, // ﾗ → ラ
            {"\uFF98", "\u30EA"}, // ﾘ → リ
            {"\uFF99", "\u30EB"}, // ﾙ → ル
            {"\uFF9A", "\u30EC"}, // ﾚ → レ
            {"\uFF9B", "\u30ED"}, // ﾛ → ロ
            {"\uFF9C", "\u30EF"}, // ﾜ → ワ
            {"\uFF66", "\u30F2"}, // ｦ → ヲ
            {"\uFF9D", "\u30F3"}, // ﾝ → ン
            {"\uFF67", "\u30A1"}, // ｧ → ァ
            {"\uFF68", "\u30A3"}, // ｨ → ィ
            {"\uFF69", "\u30A5"}, // ｩ → ゥ
            {"\uFF6A", "\u30A7"}, // ｪ → ェ
            {"\uFF6B", "\u30A9"}, // ｫ → ォ
            {"\uFF6C", "\u30E3"}, // ｬ → ャ
            {"\uFF6D", "\u30E5"}, // ｭ → ュ
            {"\uFF6E", "\u30E7"}, // ｮ → ョ
            {"\uFF6F", "\u30C3"}, // ｯ → ッ
            {"\uFF61", "\u3002"}, // 。
            {"\uFF62", "\u300C"}, // 「
            {"\uFF63", "\u300D"}, // 」
            {"\uFF64", "\u3001"}, // 、
            {"\uFF65", "\u30FB"}, // ・
            {"\uFF70", "\u30FC"}, // ー
            {" ", "\u3000"}, // Space
    };

    /**
     * Only allocates the seven mode buttons and the two points. Positions and sizes come from
     * initLayout, which has to run before draw or any touch handling.
     */
    public ChatPanel() {
        for (int i = 0; i < 7; i++) {
            this.modeButtons[i] = new HitSprite();
        }
        this.scrollPos = new Point();
        this.anchorPos = new Point();
    }

    public static void setPanelState(int state) {
        panelState = state;
    }

    public static void setSelectedMode(int mode) {
        selectedMode = mode;
        // Clearing chatMode also stops update from polling any open text input.
        chatMode = 0;
    }

    public static void setTellTargetId(int id) {
        tellTargetId = id;
    }

    // 채팅용 버프를 습득하지않았거나, 기존에 가지고 있는 버프 시간이 15분미만일 경우 버프를 습득/사용합니다.
    private static void useChatBuff() {
        BattleState battleState;
        battleState = BattleState.getInstance();
        List<BuffStatus> buffList = battleState.getEffects();

        // Minutes left on the kind-74 effect. If several effects match, the last one wins; if none
        // is present it stays 0, which counts as under 15.
        int skillUseTime = 0;
        for (int i = 0; i < buffList.size(); i++) {
            if (buffList.get(i).getKind() == 74) {
                skillUseTime = buffList.get(i).getSeconds() / 60;
            }
        }
        // Example: 900 seconds gives 15, so nothing is used; 899 seconds gives 14 after integer
        // division, so the buff is requested.
        if (skillUseTime < 15) {
            // In mode 1 the server is asked for the event buff of the group that triggerChatEvent
            // matched, passed as eventIndex. Otherwise the buff skill is used directly for the
            // player's job.
            if (GameConfig.chatBuffMode == 1) {
                NativeConnection.chatBuff(eventIndex);
                chatBuffed = true;
            } else {
                NativeConnection.skillUse(PlayerActor.getInstance2().getJobId(), 0, 8500, 1);
            }
        }
    }

    /**
     * Only type 1 (SAY) messages are matched. With chatBuffMode 1 the grouped table is used and
     * the buff fires inside triggerChatEvent; with any other mode the flat table is used and the
     * buff fires here on a hit.
     */
    public static void checkChatEvent(int type, String chatMsg) {
        if (type == 1) // 채팅 타입이 일반 채팅일때만 체크
        {
            if (GameConfig.chatBuffMode == 1) {
                triggerChatEvent(chatMsg);
            } else {
                if (matchesChatEvent(chatMsg))
                    useChatBuff();
            }
        }
    }

    /**
     * 채팅 전송 가능 여부를 검증합니다.
     */
    private boolean sendChat(int mode) {
        // Without the skip flag, SHOUT (2) and TRADE (12) are refused with a course notice before
        // any filter check runs.
        if (FileSizeTable.getInstance().shouldSkipCheck() == false && (mode == 12 || mode == 2)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("charged_unavailable_for_free_course"));
            return false;
        }

        // Bit flags of hidden channels: bit 0 SAY, 1 SHOUT, 2 TELL, 3 PARTY, 4 GUILD, 5 TRADE. A
        // set bit refuses sending on that channel.
        int hiddenSize = FilterOptionView.loadFlags();
        if (mode != 1) {
            // Modes with no case here, such as 18, pass without any filter check.
            switch (mode) {
                case 2: // SHOUT
                    if (FilterOptionView.isBitSet(hiddenSize, 1)) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("shout_chat_error"));
                        return false;
                    }
                    break;
                case 3: // TELL
                    if (FilterOptionView.isBitSet(hiddenSize, 2)) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("tell_chat_error"));
                        return false;
                    }
                    break;
                case 4: // PARTY
                    if (FilterOptionView.isBitSet(hiddenSize, 3)) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("party_chat_error"));
                        return false;
                    }
                    // Party chat needs at least two entries in the invite list.
                    if (GuildInfo.getInstance().getInviteList().getMembers().size() < 2) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("party_chat_error2"));
                        return false;
                    }
                    break;
                case 5: // GUILD
                    if (FilterOptionView.isBitSet(hiddenSize, 4)) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("guild_chat_error"));
                        return false;
                    }
                    // Guild chat needs at least one entry in the member list.
                    if (GuildInfo.getInstance().getMemberList().getMembers().size() == 0) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("guild_chat_error2"));
                        return false;
                    }
                    break;
                case 12: // TRADE
                    if (FilterOptionView.isBitSet(hiddenSize, 5)) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("trade_chat_error"));
                        return false;
                    }
                    break;
            }
        } else {
            if (FilterOptionView.isBitSet(hiddenSize, 0)) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("say_chat_error"));
                return false;
            }
        }

        // Opens an empty text field in the colour of chatMode rather than the mode argument, so
        // callers set chatMode before calling. The 26 matches the length at which processChatInput
        // cuts messages.
        TextInput.open("", 0, 1, 26, ChatLogView.ChatLogEntry.colors[chatMode]);
        // The pending-save flag is raised while input is open and cleared again in sendMessage.
        if (GameConfig.onlineStatusEnabled == 1) {
            OnlineStatusManager.getInstance().setPendingSave(true);
        }
        // Records the type on the log view. selectMode and onTouchUp read it back to restore the
        // previous mode if a later check refuses.
        ChatLogView.getInstance().setChatType(chatMode);
        return true;
    }

    /**
     * 테이블에 등록된 채팅이벤트 문자열과 비교합니다
     * 
     * @param charName 채팅메시지
     * @return 이벤트가 등록되어있는지 여부, true면 등록되어있음, false면 등록되어있지 않음
    */
    public static boolean matchesChatEvent(String charName) {
        if (GameConfig.chatEventWords == null) // 채팅 이벤트에 등록된 문자열이 없다면 false리턴
            return false;
        if (GameConfig.chatEventWords.size() == 0) // 채팅 이벤트에 등록된 문자열이 없다면 false리턴
            return false;
        // The message is lowercased and converted from full-width to half-width, so table words
        // must be stored lowercase and half-width to match.
        charName = toHalfWidthKana(charName.toLowerCase(Locale.ENGLISH));

        boolean eventHit = false;
        // Each entry is an array of words that must all occur in order. The search for the next
        // word starts where the previous word begins, not after it. Example: words {"ab","b"}
        // against "xab": "ab" is found at 1, leaving "ab", and "b" is then found at 1 there, so
        // the entry hits.
        for (int i = 0; i < GameConfig.chatEventWords.size(); i++) {
            String serchString = charName;
            int result = 0;
            // An entry with no words never runs this loop, so it never hits.
            for (int j = 0; j < GameConfig.chatEventWords.get(i).length; j++) {
                int serchIndex = serchString.indexOf(GameConfig.chatEventWords.get(i)[j]);
                if (serchIndex < 0) {
                    break;
                }
                result++;
                serchString = serchString.substring(serchIndex, serchString.length());
                if (result == GameConfig.chatEventWords.get(i).length) {
                    eventHit = true;
                    // With release mode 1, the matched words are echoed into the chat log.
                    if (ReportConfig.getReleaseMode() == 1) {
                        String chatEventString = "chatEventHit :";
                        for (int k = 0; k < GameConfig.chatEventWords.get(i).length; k++) {
                            chatEventString += GameConfig.chatEventWords.get(i)[k] + " ";
                        }
                        ChatLogView.getInstance().addMessage(1, 0, chatEventString);
                    }
                    break;
                }
            }
            // The first matching entry ends the search.
            if (eventHit == true)
                break;
        }
        return eventHit;
    }
    
    /**
     * 테이블에 등록된 채팅이벤트 문자열과 비교하고 채팅버프 사용을 시도합니다.
     * 
     * @param charName 채팅메시지
    */
    public static void triggerChatEvent(String charName) {
        if (GameConfig.chatEventGroups == null) // 채팅 이벤트에 등록된 문자열이 없다면 ignore
            return;
        if (GameConfig.chatEventGroups.size() == 0) // 채팅 이벤트에 등록된 문자열이 없다면 ignore
            return;
        charName = toHalfWidthKana(charName.toLowerCase(Locale.ENGLISH));

        boolean eventHit = false;
        // eventIndex is written before each group is tried, so after a hit it names the matching
        // group when useChatBuff reads it. With no hit, it is left at the last group tried.
        for (int i = 0; i < GameConfig.chatEventGroups.size() && eventHit == false; i++) {
            eventIndex = i;
            // A group holds several word arrays, and any one of them matching fully counts as a
            // hit for the group.
            for (int k = 0; k < GameConfig.chatEventGroups.get(i).size() && eventHit == false; k++) {
                String serchString = charName;
                int result = 0;
                // Same ordered search as matchesChatEvent, with each array stored as an untyped
                // list item and cast back.
                for (int j = 0; j < ((String[]) GameConfig.chatEventGroups.get(i).get(k)).length && eventHit == false; j++) {
                    int serchIndex = serchString.indexOf(((String[]) GameConfig.chatEventGroups.get(i).get(k))[j]);
                    if (serchIndex < 0) {
                        break;
                    }
                    result++;
                    serchString = serchString.substring(serchIndex, serchString.length());
                    if (result == ((String[]) GameConfig.chatEventGroups.get(i).get(k)).length) {
                        eventHit = true;
                        if (ReportConfig.getReleaseMode() == 1) {
                            String chatEventString = "chatEventHit :";
                            for (int m = 0; m < ((String[]) GameConfig.chatEventGroups.get(i).get(k)).length; m++) {
                                chatEventString += ((String[]) GameConfig.chatEventGroups.get(i).get(k))[m] + " ";
                            }
                            ChatLogView.getInstance().addMessage(1, 0, chatEventString);
                        }

                        // The buff fires on the first hit, and the eventHit guards then end all
                        // three loops.
                        useChatBuff();
                        break;
                    }
                }
            }
        }
    }

    // 전각 문자를 반각으로 바꿔줌
    public static String toHalfWidthKana(String charName) {
        // Replaces each full-width form with its half-width key. Voiced entries become two
        // characters, for example ガ becomes ｶﾞ, and the last entry turns the ideographic space
        // into an ASCII space.
        for (int i = 0; i < kanaTable.length; i++) {
            if (charName.contains(kanaTable[i][1])) {
                charName = charName.replace(kanaTable[i][1], kanaTable[i][0]);
            }
        }
        return charName;
    }

    // Half-width kana to full-width, the reverse of toHalfWidthKana. The voiced two-character
    // entries come first in the table, so ｶﾞ becomes ガ and not カ plus a stray mark.
    public static String toFullWidthKana(String text) {
        for (int i = 0; i < kanaTable.length; i++) {
            if (text.contains(kanaTable[i][0])) {
                text = text.replace(kanaTable[i][0], kanaTable[i][1]);
            }
        }
        return text;
    }

    /**
     * Runs every frame while a mode is chosen. If the channel has been hidden since the choice,
     * chatMode drops to 0; otherwise the log view is put into state 5 with input active, unless an
     * early return skips that step.
     */
    private void resetChatMode() {
        int hiddenSize;
        hiddenSize = FilterOptionView.loadFlags();

        // Log mode 13 leaves the input untouched.
        switch (ChatLogView.getInstance().getMode()) {
            case 13:
                break;
            default:
                if (GameConfig.chatEnabled == 1) {
                    // SHOUT and TRADE without the skip flag, PARTY with fewer than two invite
                    // entries, GUILD with no members, and every TELL all return before the log
                    // view is changed.
                    switch (chatMode) {
                        case 1: // SAY
                            if (FilterOptionView.isBitSet(hiddenSize, 0)) {
                                chatMode = 0;
                                return;
                            }
                            break;
                        case 2: // SHOUT
                            if (FileSizeTable.getInstance().shouldSkipCheck() == false) {
                                return;
                            }
                            if (FilterOptionView.isBitSet(hiddenSize, 1)) {
                                chatMode = 0;
                                return;
                            }
                            break;
                        case 3: // TELL
                            if (FilterOptionView.isBitSet(hiddenSize, 2)) {
                                chatMode = 0;
                                return;
                            }
                            return;
                        case 4: // PARTY
                            if (FilterOptionView.isBitSet(hiddenSize, 3)) {
                                chatMode = 0;
                                return;
                            }
                            if (GuildInfo.getInstance().getInviteList().getMembers().size() < 2) {
                                return;
                            }
                            break;
                        case 5: // GUILD
                            if (FilterOptionView.isBitSet(hiddenSize, 4)) {
                                chatMode = 0;
                                return;
                            }
                            if (GuildInfo.getInstance().getMemberList().getMembers().size() == 0) {
                                return;
                            }
                            break;
                        case 12: // TRADE
                            if (FileSizeTable.getInstance().shouldSkipCheck() == false) {
                                return;
                            }
                            if (FilterOptionView.isBitSet(hiddenSize, 5)) {
                                chatMode = 0;
                                return;
                            }
                            break;
                    }
                    ChatLogView.getInstance().setState(5);
                    ChatLogView.getInstance().setInputActive(true);
                }
                break;
        }
    }

    /**
     * Sends one chunk of text in the given mode and returns the rest for another call. At most 26
     * characters go out: a 30-character message sends the first 26 and returns the last 4.
     */
    public static String processChatInput(int mode, String text) {
    	if(GameConfig.chatLimitEnabled == 1)
    	{
            // The burst limiter applies only to SAY, SHOUT and TRADE, and only while the scene is
            // not ready.
            if(mode == 1 || mode == 2 || mode == 12)
            {
            	if(!PlayerActor.getInstance2().isSceneReady())
                {
                	// While a lockout runs, nothing is sent and "" is returned. The notice shows
                	// whole seconds, so 59999 ms reads as 59.
                	if(chatLimitRemaining > 0) // 연속 채팅 제한 시전
                	{
                		int sec = chatLimitRemaining / 1000;
	            		ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("chat_limit_message"), sec + ISFramework.getString("sec")));
	            		return "";
                	}
                	else
                	{
                		// 연속 채팅 검증 시간이 지난 경우 채팅 제한횟수를 초기화합니다.
                        long GuildChatSendTime = SystemClock.uptimeMillis();
                		// A gap longer than chatCountWindowMillis since the window opened resets
                		// the count. Example: sends at 1000 and 12000 ms are 11000 apart, so the
                		// second one opens a new window at 12000.
                		if(chatWindowStart >= 0 && GuildChatSendTime - chatWindowStart > chatCountWindowMillis)
						{
							chatCount = 0;
						}
                		// The post-increment tests the old count, so the first message of a window
                		// records the window's start.
                		if(chatCount++ == 0)
						{
                			chatWindowStart = GuildChatSendTime;
						}
                		// The third message within 10000 ms starts a 600000 ms lockout, committed
                		// at once so it persists. That third message is still sent below.
                		if(chatCount == chatLimitCount)
						{
							SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
							chatLimitRemaining = chatLimitMillis;
							edit.putInt(chatLimitTimeKey, chatLimitRemaining);
							edit.commit();
							chatWindowStart = 0;
							chatCount = 0;
						}
                	}
                }
            }
        }
        
        String newText = "";
        if (text.length() > 26) {
            newText = text.substring(26, text.length());
            text = text.substring(0, 26);
        }
        // Event matching sees only the chunk being sent, not the remainder.
        checkChatEvent(mode, text);

        // With the scene ready, the text is logged first. A leading "/" keeps it off the network
        // and drops any remainder by returning "".
        if (PlayerActor.getInstance2().isSceneReady()) {
            logChatRemote(text);
            logChatLocal(text);

            if (!text.startsWith("/")) {
                NativeConnection.sendChat(mode, text);
                return newText;
            }
            return "";
        } else {
            // Otherwise the chunk is sent without logging, and the remainder is returned.
            NativeConnection.sendChat(mode, text);
        }
        return newText;
    }

    /**
     * Prepares typed text before it is sent. Normalising and filtering run only while the scene is
     * not ready, and any non-empty text clears the bot-detector score.
     */
    public static String prepareChatText(String text) {
        if (PlayerActor.getInstance2().isSceneReady() == false)
        {
            text = TextInput.filter(TextInput.normalize(text, 1), 0);
        }
        if (text.length() > 0) {
            BotDetector.getInstance().clearScore();
        }
        if (GameConfig.petChatEnabled == 1) {
            // Pets hear SAY and SHOUT only on connection types 1 and 3 and outside the house
            // state. The static chatMode, not a parameter, decides the mode here.
            if (NativeConnection.getConnectionType() == 1 || NativeConnection.getConnectionType() == 3) {
                if (IslandManager.getInstance().isHouseState() == false) {
                    if (chatMode == 1 || chatMode == 2) {
                        PetManager.getInstance().noticeNearbyPets(text);
                    }
                }
            }
        }
        return text;
    }

    private static void logChatLocal(String text) {
        Logger.getInstance().info(text);
    }

    public static void logChatRemote(String text) {
        Logger.getInstance().debug(text);
    }

    // Chat stays refused while the burst lockout of processChatInput runs.
    private static boolean isChatEnabled() {
        return GameConfig.chatLimitEnabled != 1 || chatLimitRemaining <= 0;
    }

    public static boolean isChatBuffed() {
        return chatBuffed;
    }

    public boolean isIdle() {
        // Idle means closed (state 0); any slide or open state counts as busy.
        return this.dragState <= 0;
    }

    public void cancelDrag() {
        // Any open or pressed state becomes 5, so update slides the row back to the chat button
        // instead of snapping it shut.
        if (this.dragState != 0) {
            this.dragState = 5;
        }
        this.timer = 0;
        ChatLogView.getInstance().setInputMode(2);
    }

    public void clearButtons() {
        this.chatButton.clear();
        this.skipButton.clear();
        for (int i = 0; i < 7; i++) {
            this.modeButtons[i].clear();
        }
    }

    /**
     * Draws the mode buttons first and the chat button after, so the chat button is drawn over the
     * row.
     */
    public void draw() {
        GlTextRenderer.setupOrtho2D();
        GlTextRenderer.setFontSize(iconSize);
        int i = 0;
        // State 1 shows all seven buttons in one row starting at homeX, spaced only by gap, before
        // any slide.
        if (this.dragState == 1) {
            int i2 = 0;
            while (i2 < 7) {
                this.modeButtons[i2].setPosition(this.homeX + (gap * i2), rowY);
                this.modeButtons[i2].draw();
                i2++;
            }
        } else if (this.dragState > 1) {
            this.modeButtons[0].setPosition(this.scrollPos.x, rowY);
            this.modeButtons[0].draw();
            // i becomes the label baseline for the first row, half an icon above the SAY button's
            // y.
            i = this.modeButtons[0].getY() - (iconSize / 2);
            GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[1]);
            GlTextRenderer.drawTextCentered("SAY", this.modeButtons[0].getX(), i);
            int offset = this.chatButton.getX() - this.modeButtons[0].getX();
            int iconWidth = (int) (scaleX * 64.0f);
            if (offset > iconWidth) {
                int x = this.modeButtons[0].getX() + iconWidth + gap;
                this.modeButtons[1].setPosition(x, rowY);
                this.modeButtons[1].draw();
                GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[2]); // SHOUT
                GlTextRenderer.drawTextCentered("SHOUT", this.modeButtons[1].getX(), i);
                // GROUP (index 6) sits in the second row under SHOUT, and TELL (index 5) sits
                // under GUILD. Second-row labels are centred by half the button width and placed
                // half an icon below the button's y.
                this.modeButtons[6].setPosition(x, rowY2);
                this.modeButtons[6].draw();
                GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[18]); // GROUP
                GlTextRenderer.drawTextCentered("GROUP", this.modeButtons[6].getX() + (this.modeButtons[6].getWidth() / 2), this.modeButtons[6].getY() + iconSize / 2);
            }
            if (offset > iconWidth * 2) {
                int x = this.modeButtons[1].getX() + iconWidth + gap;
                this.modeButtons[2].setPosition(x, rowY);
                this.modeButtons[2].draw();
                this.modeButtons[5].setPosition(x, rowY2);
                this.modeButtons[5].draw();
                GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[5]); // GUILD
                GlTextRenderer.drawTextCentered("GUILD", this.modeButtons[2].getX(), i);
                GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[3]); // TELL
                GlTextRenderer.drawTextCentered("TELL", this.modeButtons[5].getX() + (this.modeButtons[5].getWidth() / 2), this.modeButtons[5].getY() + iconSize / 2);
            }
            if (offset > iconWidth * 3) {
                this.modeButtons[3].setPosition(this.modeButtons[2].getX() + iconWidth + gap, rowY);
                this.modeButtons[3].draw();
                GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[4]);
                GlTextRenderer.drawTextCentered("PARTY", this.modeButtons[3].getX(), i);
            }
            if (offset > iconWidth * 4) {
                this.modeButtons[4].setPosition(this.modeButtons[3].getX() + iconWidth + gap, rowY);
                this.modeButtons[4].draw();
                GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[12]);
                GlTextRenderer.drawTextCentered("TRADE", this.modeButtons[4].getX(), i);
            }
        }

        // White text for the chat button labels.
        GlTextRenderer.setTextColor(-1);
        // In script skip mode, SKIP replaces the CHAT label. The friend-settings level decides
        // which of the two buttons is labelled, and a level of 1 labels both.
        if (ScriptManager.getInstance().isSkipMode()) {
            this.chatButton.draw();
            if (FriendSettings.getInstance().getLevel() > 0) {
                GlTextRenderer.drawTextCentered("SKIP", this.chatButton.getX() + (int) (24.0f * scaleX), (int) ((16.0f * scaleY) - (iconSize / 2)));
            }
            if (FriendSettings.getInstance().getLevel() < 2)
            {
                GlTextRenderer.drawTextCentered("SKIP", this.skipButton.getX() + (int) (24.0f * scaleX), (int) ((16.0f * scaleY) - (iconSize / 2)));
            }
        } else if (!isSpecialScene()) {
            // When the row is fully open, the chat button reads CLOSE, and a tap on it in
            // onTouchUp closes the row.
            if (this.dragState == 3) {
                this.chatButton.draw();
                GlTextRenderer.drawTextCentered("CLOSE", this.chatButton.getX() + (int) (24.0f * scaleX), (int) ((16.0f * scaleY) - (iconSize / 2)));
            } else if (ScriptManager.getInstance().isChatAllowed() || !NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isRunning()) {
                // In the field, only menus 1, 17 and 35 show it, greyed while the burst lockout
                // runs.
                if (NativeConnection.isFieldMode()) {
                    if (MainMenu.getCurrentMenu() == 1 || MainMenu.getCurrentMenu() == 17 || MainMenu.getCurrentMenu() == 35) {
                        this.chatButton.draw();
                        if (!isChatEnabled()) {
                            GlTextRenderer.setTextColor(-6515564);
                        }
                        GlTextRenderer.drawTextCentered("CHAT", this.chatButton.getX() + (int) (24.0f * scaleX), (int) ((16.0f * scaleY) - (iconSize / 2)));
                        GlTextRenderer.setTextColor(-1);
                    }
                } else if (IslandDetailScreen.getStaticMode() == 0) {
                    if (CultivationManager.getInstance().getMode() == 0 && PetManager.getInstance().getMode() == 0) {
                        this.chatButton.draw();
                        GlTextRenderer.drawTextCentered("CHAT", this.chatButton.getX() + (int) (24.0f * scaleX), (int) ((16.0f * scaleY) - (iconSize / 2)));
                    }
                } else if (IslandMainMenu.getCurrentState() == 6 || IslandMainMenu2.getUiVersion() == 10) {
                    this.chatButton.draw();
                    GlTextRenderer.drawTextCentered("CHAT", this.chatButton.getX() + (int) (24.0f * scaleX), (int) ((16.0f * scaleY) - (iconSize / 2)));
                }
            }
        }
    }

    /**
     * Draws the "To:" plate for TELL or group chat. Each name is drawn twice: first in black
     * shifted 2 pixels as a shadow, then in colour on top.
     */
    public void drawTellTarget() {
        if (panelState != 0) {
            return;
        }

        GlTextRenderer.setupOrtho2D();
        GlTextRenderer.setFontSize(iconSize);
        if (ChatLogView.getInstance().getChatType() == 3 && tellTargetId != -1)
        {
            NativeUImanager.drawSsaOne("/ui/chat_tell.dat");
            // The target is looked up in the applicant list. Once it is gone, tellTargetId becomes
            // -1, and sendMessage then reports the target lost instead of sending.
            GuildMember guildMember = GuildInfo.getInstance().getApplicantList().findById(tellTargetId);
            if (guildMember != null) {
                int[] point = NativeUImanager.getPartsPosition("/ui/chat_tell.dat", "name_str");
                GlTextRenderer.setTextColor(-16777216);
                GlTextRenderer.drawText("To:" + guildMember.getName(), point[0] + 2, point[1] + 2);
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawText("To:" + guildMember.getName(), point[0], point[1]);
            } else {
                tellTargetId = -1;
            }
        }

        if (ChatLogView.getInstance().getChatType() != 18) {
            return;
        }

        // Group chat (type 18) shows the name from the guild render parameters when their id is
        // positive.
        EquipState renderParams = GuildInfo.getInstance().getRenderParams();

        if (renderParams.id > 0) {
            NativeUImanager.drawSsaOne("/ui/chat_tell.dat");
            int[] point2 = NativeUImanager.getPartsPosition("/ui/chat_tell.dat", "name_str");
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawText("To:" + renderParams.name, point2[0] + 2, point2[1] + 2);
            GlTextRenderer.setTextColor(ChatLogView.ChatLogEntry.colors[18]);
            GlTextRenderer.drawText("To:" + renderParams.name, point2[0], point2[1]);
        }
    }

    /**
     * Must run before draw and the touch handlers. It loads the sprites, derives every scaled
     * size, and resets the drag state, the selected mode (to SAY) and the lockout time.
     */
    public void initLayout() {
        tellTargetId = -1;
        scaleX = GlTextRenderer.getScreenInfo().getScaleX();
        scaleY = GlTextRenderer.getScreenInfo().getScaleY();

        this.chatButton.load("ui.zip", "ui/icon/chat2.dat");
        this.chatButton.setSize((int) (64.0f * scaleX), (int) (32.0f * scaleY));
        // The chat button sits 48 scaled pixels in from the right edge, less the sum of the
        // viewport offsets, at y 0. Example: width 720, scaleX 1 and zero viewport offsets give x
        // 672.
        this.chatButton.setPosition((GlTextRenderer.getTargetWidth() - ((int) (48.0f * scaleX))) - (GlTextRenderer.getViewportX() + GlTextRenderer.getViewportY()), 0);
        // 채팅 skip버튼 시작할때 포지션 정하는 부분
        if (GameConfig.skipButtonSettingEnabled == 1) {
            this.skipButton.load("ui.zip", "ui/icon/chat2.dat");
            this.skipButton.setSize((int) (64.0f * scaleX), (int) (32.0f * scaleY));
            this.skipButton.setPosition(0, 0);
        }

        for (int i = 0; i < 7; i++) {
            // First-row buttons 0 to 4 are flipped; the second-row TELL and GROUP buttons are not.
            if (!(i == 5 || i == 6)) {
                this.modeButtons[i].setFlipped(true);
            }
            this.modeButtons[i].load("ui.zip", "ui/icon/select2.dat");
            this.modeButtons[i].setSize((int) (64.0f * scaleX), (int) (24.0f * scaleY));
            this.modeButtons[i].setPosition(0, 0);
        }

        // Row start, scroll position and anchor all begin at the chat button, so the travel check
        // in update's state 1 starts from zero.
        this.homeX = this.chatButton.getX();
        this.dragIndex = 0;
        this.scrollPos.x = this.chatButton.getX();
        this.scrollPos.y = this.chatButton.getY();
        this.anchorPos.x = this.scrollPos.x;
        this.anchorPos.y = this.scrollPos.y;
        this.dragging = false;
        this.timer = 0;
        this.pointerId = 0;

        // SAY 모드의 인덱스
        selectedMode = 1;
        chatMode = 0;
        this.dragState = 0;
        iconSize = (int) (12.0f * scaleY);
        // Slide step, stop position and drag threshold are fractions of the target width. For
        // example, a height of 720 gives 120, 144 and 90.
        slideStep = GlTextRenderer.getTargetWidth() / 6;
        minX = GlTextRenderer.getTargetWidth() / 5;
        dragThreshold = GlTextRenderer.getTargetWidth() / 8;
        gap = (int) (8.0f * scaleX);
        rowY = (int) (16.0f * scaleY);
        // rowY2 is four gaps, which is 32 scaled pixels.
        rowY2 = gap * 4;

        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/chat_tell.dat", partsFiles[0], 5.0f);
        NativeUImanager.gotoFrame("/ui/chat_tell.dat", 1);
        panelState = 0;
        if (GameConfig.chatLogEnabled == 1) {
            ChatLogLoader.getInstance().init();
        }
        // A missing key reads as -1, which counts as no lockout; a stored positive value resumes
        // the countdown.
        if (GameConfig.chatLimitEnabled == 1) // 연속 채팅 제한 사용하는 서버
		{
			SharedPreferences pref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            chatLimitRemaining = pref.getInt(chatLimitTimeKey, -1);
		}
    }

    /**
     * Chooses a mode without using the slide row and opens input for it. A number with no case,
     * such as 6, keeps the current selectedMode and opens input for that.
     */
    public void selectMode(int i) {
        if (i == 0) {
            return;
        }
        switch (i) {
            case 1: // SAY
                selectedMode = 1;
                break;
            case 2: // SHOUT
                selectedMode = 2;
                break;
            // TELL opens a target picker instead of input (window 43 in the field, the island
            // screen otherwise) and closes the row.
            case 3: // 메세지 선택창 TELL 전환시 진입부분
                if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 2)) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("tell_chat_error"));
                    return;
                }

                if (NativeConnection.isFieldMode()) {
                    ChatCommandSender.openWindow(43);
                }
                else {
                    IslandMainScreen.openWindow(43);
                    IslandPanel.setMode(3);
                }
                cancelDrag();
                return;
            case 4: // PARTY
                selectedMode = 4;
                break;
            case 5: // GUILD
                selectedMode = 5;
                break;
            case 12: // TRADE
                selectedMode = 12;
                break;
            case 18: // GUILD_G_CHAT
                // Group chat with render parameter A at 0 opens window 44 instead of input.
                if (GuildInfo.getInstance().getRenderParamA() == 0) {
                    if (NativeConnection.isFieldMode()) {
                        ChatCommandSender.openWindow(44);
                    }
                    else {
                        IslandMainScreen.openWindow(44);
                        IslandPanel.setMode(3);
                    }
                    cancelDrag();
                    return;
                }
                selectedMode = 18;
                break;
        }

        // The current log type is remembered, so a refused mode falls back to it, or to SAY when
        // it is 0.
        int tempSelectedMode = ChatLogView.getInstance().getChatType();
        chatMode = selectedMode;
        if (!sendChat(chatMode))
        {
            if (tempSelectedMode != 0) {
                selectedMode = tempSelectedMode;
            } else {
                selectedMode = 1; // SAY
            }
            chatMode = 0;
        }
    }

    /**
     * Per-frame step: it ends stale presses, advances the slide state, clamps the row, watches
     * open text input and counts down the lockout.
     */
    public void update() {
        if (GameConfig.chatLogEnabled == 1) {
            ChatLogLoader.getInstance().update();
        }

        int currentChatType = ChatLogView.getInstance().getChatType();
        // Group chat drops back to SAY as soon as render parameter A reads 0.
        if (currentChatType == 18 && GuildInfo.getInstance().getRenderParamA() == 0) {
            chatMode = 0;
            selectedMode = 1;
            ChatLogView.getInstance().setChatType(1);
        }

        // A press held for 200 ms with no move ends dragging. The first frame of a press moves
        // state 0 to 1, so draw lays out the row.
        if (this.dragging) {
            this.timer = (int) (this.timer + FrameTimer.getFrameDelta());
            if (this.timer > 200) {
                this.timer = 0;
                this.dragging = false;
            }
            if (this.dragState == 0) {
                this.dragState = 1;
            }

        }

        if (GameConfig.onlineStatusEnabled == 1) {
            // Every state other than closed reverts the online status each frame.
            if (this.dragState != 0) {
                OnlineStatusManager.getInstance().revertStatus();
            }
        }
        switch (this.dragState) {
            case 1:
                // State 1: the finger has to move left by more than dragThreshold to start
                // opening. The ended-press check runs afterwards, so a press that ends on the same
                // frame resets to closed even if it crossed the threshold.
                if (this.anchorPos.x - this.scrollPos.x > dragThreshold) {
                    this.dragState = 2;
                }
                if (!this.dragging) {
                    this.scrollPos.x = this.chatButton.getX();
                    this.dragState = 0;
                    break;
                }
                break;
            // State 2 slides left by slideStep per frame until reaching minX. Example: width 720,
            // chat button at 672, step 120, minX 144 gives 672, 552, 432, 312, 192, then 72
            // clamped to 144, and the next frame enters state 3.
            case 2:
                this.dragging = false;
                if (this.scrollPos.x > minX) {
                    Point point = this.scrollPos;
                    point.x -= slideStep;
                } else {
                    this.dragState = 3;
                }
                break;
            // State 3 is open; it only finishes any slide and pins SAY at minX.
            case 3:
                if (this.scrollPos.x > minX) {
                    Point point2 = this.scrollPos;
                    point2.x -= slideStep;
                } else {
                    this.dragging = false;
                    this.scrollPos.x = minX;
                }
                break;
            // State 4: dragging a mode button right by more than dragThreshold closes the row;
            // releasing without that slides back to the open state 3.
            case 4:
                if (this.scrollPos.x - this.anchorPos.x > dragThreshold) {
                    this.dragState = 5;
                }
                if (!this.dragging) {
                    if (this.scrollPos.x > minX) {
                        Point point3 = this.scrollPos;
                        point3.x -= slideStep;
                    } else {
                        this.scrollPos.x = minX;
                        this.dragState = 3;
                    }
                }
                break;
            // State 5 slides right until it reaches the chat button, then closes.
            case 5:
                this.dragging = false;
                if (this.scrollPos.x < this.chatButton.getX()) {
                    Point point4 = this.scrollPos;
                    point4.x += slideStep;
                } else {
                    this.scrollPos.x = this.chatButton.getX();
                    this.dragState = 0;
                }
                break;
        }

        // The clamp stops a finger dragged past the left stop from moving the row any further.
        if (this.scrollPos.x < minX) {
            this.scrollPos.x = minX;
        }

        // While a mode is chosen, resetChatMode runs each frame and finished input is sent.
        // sendMessage clears chatMode, which ends this block.
        if (chatMode != 0) {
            resetChatMode();

            if (TextInput.isFinished()) {
                ChatLogView.getInstance().setInputActive(false);
                this.sendMessage(TextInput.getText());
            }
        }
        // 채팅 제한 시간을 제한한만큼 줄임
		if(GameConfig.chatLimitEnabled == 1)
		{
			// The lockout drops by the frame time and is written back every frame, so a restart
			// resumes from the last written value.
			if(chatLimitRemaining > 0)
			{
				chatLimitRemaining -= (int) FrameTimer.getFrameDelta();
				SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
				edit.putInt(chatLimitTimeKey, chatLimitRemaining);
				edit.commit();
			}
		}
    }

    // 보내기 키 눌렀을때 실행되는 함수
    public void sendMessage(String contents) {
        // Closes the row at once. Non-empty text is prepared and sent according to the mode; empty
        // or null text only resets state.
        ChatLogView.getInstance().setChatType(chatMode);
        this.dragState = 0;
        this.scrollPos.x = this.chatButton.getX();
        if (contents != null && contents.length() > 0) {
            String filteredText = prepareChatText(contents);
            switch (chatMode) {
                case 1: // SAY
                    // SAY repeats the event check on the prepared text. When the scene is ready it
                    // logs the text and keeps "/" lines off the network, and when enabled the
                    // player's own speech follows each send.
                    checkChatEvent(chatMode, filteredText);
                    if (PlayerActor.getInstance2().isSceneReady() == false)
                    {
                        NativeConnection.sendChat(chatMode, filteredText);
                        if(GameConfig.playerChatEnabled == 1)
						{
							PlayerActor.getInstance2().sendMessage(filteredText);
						}
                    } else {
                        logChatRemote(filteredText);
                        logChatLocal(filteredText);

                        if (!filteredText.startsWith("/")) {
                            NativeConnection.sendChat(chatMode, filteredText);
                            if(GameConfig.playerChatEnabled == 1)
							{
								PlayerActor.getInstance2().sendMessage(filteredText);
							}
                        }
                    }
                    break;
                case 3: // TELL
                    // TELL needs a live target. Without one it reports the loss and switches the
                    // type to SAY.
                    if (tellTargetId != -1) {
                        NativeConnection.sendTell(chatMode, filteredText, tellTargetId);
                    } else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("tell_target_lost"));
                        chatMode = 1;
                        ChatLogView.getInstance().setChatType(1);
                    }
                    break;
                case 18: // GUILD_G_CHAT
                    // Group chat is sent only while render parameter A is positive.
                    if (GuildInfo.getInstance().getRenderParamA() > 0) {
                        NativeConnection.sendChat(chatMode, filteredText);
                    }
                    break;
                // SHOUT, PARTY, GUILD and TRADE go straight to the server.
                default:
                    NativeConnection.sendChat(chatMode, filteredText);
                    break;
            }
        }
        // The sent mode becomes the default for the next chat-button tap. Setting state 0 and
        // chatMode 0 closes the input.
        selectedMode = chatMode;
        ChatLogView.getInstance().setState(0);
        chatMode = 0;

        if (GameConfig.onlineStatusEnabled == 1) {
            // Clears the flag that sendChat raised.
            OnlineStatusManager.getInstance().setPendingSave(false);
        }
    }

    /**
     * Areas 160 and 261 hide the chat button while the special-area option is on.
     */
    public boolean isSpecialScene() {
        return (GameConfig.specialAreaEnabled == 1) && (MapManager.getInstance().getAreaId() == 160 || MapManager.getInstance().getAreaId() == 261);
    }

    public boolean isDragging() {
        if (this.dragState <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Walks all 15 touch slots. A handler that consumes a touch returns false, which ends the
     * walk; the method returns true, letting other input through, only when the panel is closed.
     */
    public boolean handleTouch() {
        for (int touchId = 0; touchId < 15; touchId++) {
            if (TouchInput.getAction(touchId) == TouchInput.TouchAction.UP) {
                if (!onTouchUp(touchId)) {
                    return false;
                }
            } else if (TouchInput.getAction(touchId) == TouchInput.TouchAction.MOVE) {
                if (!onTouchMove(touchId)) {
                    return false;
                }
            } else if (TouchInput.getAction(touchId) != TouchInput.TouchAction.DOWN) {
                continue;
            } else {
                // Down events are ignored while the script blocks input.
                if (!ScriptManager.getInstance().isBlocked() && !onTouchDown(touchId)) {
                    ChatLogView.getInstance().setInputMode(2);
                    return false;
                }
            }
        }
        return this.dragState <= 0;
    }

    /**
     * Returns false when this panel takes the press. It does nothing while a press is already
     * being tracked.
     */
    public boolean onTouchDown(int touchId) {
        if (!this.dragging) {
            TouchPoint touch = TouchInput.getPoint(touchId);
            this.anchorPos.x = (int) touch.x;
            this.anchorPos.y = (int) touch.y;
            // When closed, only the chat button takes a press. When open or sliding, any mode
            // button does, and the state moves to 4.
            if (this.dragState == 0) {
                if (this.chatButton.containsPoint(touch)) {
                    ISFramework.moveTo(this.anchorPos.x, this.anchorPos.y);
                    this.dragging = true;
                    this.pointerId = touchId;
                    this.dragIndex = 0;
                    return false;
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    if (this.modeButtons[i].containsPoint(touch)) {
                        ISFramework.moveTo(this.anchorPos.x, this.anchorPos.y);
                        this.dragging = true;
                        this.pointerId = touchId;
                        if (i > 0) {
                            // The anchor moves left by factor columns so it lines up with the SAY
                            // column; onTouchMove applies the same shift. Example: scaleX 1, gap
                            // 8, button 3 gives 3 × (64 + 8) = 216 pixels. Button 5 uses factor 3
                            // and button 6 uses factor 2.
                            int factor = i;
                            if (factor == 5) {
                                factor = 3;
                            }
                            if (i == 6) {
                                factor = 2;
                            }

                            int iconWidth = (int) (64.0f * scaleX);
                            this.anchorPos.x -= (iconWidth * factor) + (gap * factor);
                        }
                        this.dragIndex = i;
                        this.dragState = 4;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tracks only the pointer that started the press. It writes the shifted x into scrollPos and
     * resets the idle timer so update does not end the press.
     */
    public boolean onTouchMove(int touchId) {
        if (!this.dragging || this.pointerId != touchId) {
            return true;
        }
        TouchPoint touch = TouchInput.getPoint(touchId);
        this.scrollPos.x = (int) touch.x;
        this.scrollPos.y = (int) touch.y;
        if (this.dragIndex > 0) {
            int factor = this.dragIndex;
            if (factor == 5) {
                factor = 3;
            }
            if (factor == 6) {
                factor = 2;
            }
            this.scrollPos.x -= (((int) (64.0f * scaleX)) * factor) + (gap * factor);
        }
        this.timer = 0;
        return false;
    }

    /**
     * A press and release both on the chat button count as a tap: it closes an open row, or opens
     * input for selectedMode.
     */
    public boolean onTouchUp(int touchId) {
        TouchPoint touch = TouchInput.getPoint(touchId);
        TouchPoint anchor = new TouchPoint();
        anchor.x = this.anchorPos.x;
        anchor.y = this.anchorPos.y;
        if (this.chatButton.containsPoint(touch) && this.chatButton.containsPoint(anchor)) {
            ISFramework.moveTo((int) touch.x, (int) touch.y);
            if (this.dragState == 3 || this.dragState == 4) {
                cancelDrag();
            } else {
                ISFramework.moveTo((int) touch.x, (int) touch.y);

                chatMode = selectedMode;
                if (!sendChat(chatMode)) // chatMode에 타입이 들어감, 채팅 메시지 전송 가능 여부를 검증
                {
                    // A refused mode sets state 3, so update slides the row open from the chat
                    // button and another mode can be picked.
                    this.dragState = 3;
                    chatMode = 0;
                }
            }
            return false;
        } else if (!this.dragging || (this.dragState != 3 && this.dragState != 4)) {
            return true;
        } else {
            for (int i = 0; i < 7; i++) {
                if (this.modeButtons[i].containsPoint(touch)) {
                    ISFramework.moveTo((int) touch.x, (int) touch.y);
                    // Row index to mode: 0 SAY 1, 1 SHOUT 2, 2 GUILD 5, 3 PARTY 4, 4 TRADE 12, 5
                    // the TELL picker, 6 group 18 or the group window.
                    switch (i) {
                        case 0:
                            selectedMode = 1;
                            break;
                        case 1:
                            selectedMode = 2;
                            break;
                        case 2:
                            selectedMode = 5;
                            break;
                        case 3:
                            selectedMode = 4;
                            break;
                        case 4:
                            selectedMode = 12;
                            break;
                        case 5:
                            if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 2)) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("tell_chat_error"));
                                return false;
                            }

                            if (NativeConnection.isFieldMode()) {
                                ChatCommandSender.openWindow(43);
                            }
                            else {
                                IslandMainScreen.openWindow(43);
                                IslandPanel.setMode(3);
                            }
                            cancelDrag();
                            return false;
                        case 6:
                            if (GuildInfo.getInstance().getRenderParamA() == 0) {
                                if (NativeConnection.isFieldMode()) {
                                    ChatCommandSender.openWindow(44);
                                }
                                else {
                                    IslandMainScreen.openWindow(44);
                                    IslandPanel.setMode(3);
                                }
                                cancelDrag();
                                return false;
                            }
                            selectedMode = 18;
                            break;
                    }
                    // As in selectMode, a refused mode falls back to the log's current type, or to
                    // SAY.
                    int chatSendMode = ChatLogView.getInstance().getChatType();
                    chatMode = selectedMode;
                    if (!sendChat(chatMode))
                    {
                        if (chatSendMode != 0) {
                            selectedMode = chatSendMode;
                        } else {
                            selectedMode = 1;
                        }
                        chatMode = 0;
                        return false;
                    }
                    return false;
                }
            }
            // A release over none of the buttons is not consumed.
            return true;
        }
    }

    // The names the field scene calls the chat panel by.
    public void init() {
        initLayout();
    }

    /**
     * Clears the sprites of all nine buttons; initLayout loads them again.
     */
    public void release() {
        clearButtons();
    }

    // A chat mode is chosen and its text input is open (see update).
    public boolean isInputActive() {
        return chatMode != 0;
    }

    /**
     * Locked whenever the row is in any state other than closed.
     */
    public boolean isLocked() {
        return isDragging();
    }

    /**
     * Slides the row closed rather than removing it at once.
     */
    public void hide() {
        cancelDrag();
    }

    // The d-pad moves the player only while the panel is idle.
    public boolean handleKey() {
        return isIdle();
    }

    // A tap on the chat log picks the chat mode of the line tapped.
    public void selectEntry(int mode) {
        selectMode(mode);
    }

    /**
     * Same drawing as draw(); the tell plate is drawn separately by drawTellTarget.
     */
    public void drawOverlay() {
        draw();
    }
}
