/*
 * Runs a mail screen as a state machine over two fields: state is what is drawn and handled now,
 * nextState is what input or updates request. updateState applies a change by loading the view for
 * the new state, then updates that view and returns to the menu (0) when it reports done. States 2
 * and 5 use listView, 1 uses writeView, 4 shows a notice, and 3 only passes through to load the
 * list with a reply target. open or openWithPending must run first, since they create the views
 * and cache button positions.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.island2.IslandMainScreen;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;

public class MailScreen
    extends Screen
{
    /**
     * Reads a static flag of ReceiveMailScene; no screen instance is needed.
     */
    public static boolean canWrite()
    {
        return ReceiveMailScene.exitPending;
    }

    private void updateWriteView()
    {
        writeView.draw();
    }

    private void drawMenu()
    {
        // Label 1 is grayed, matching handleMenuClick, which ignores that button.
        NativeUImanager.drawSsaOne(mailImages[0]);
        GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
        for (int i = 0; i < menuLabels.length; i++)
        {
            if (i == 1)
                GlTextRenderer.setTextColor(TEXT_COLOR_GRAY);
            else
                GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
            String txt = menuLabels[i];
            // Coordinates were cached by open() from the center buttons.
            int[] p = buttonPositions[i];
            GlTextRenderer.drawTextCentered(txt, p[0], p[1]);
        }
        GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
    }

    private void handleMenuClick()
    {
        NativeUImanager.updateTouchParts(mailImages[0]);
        String part = NativeUImanager.touchNames[0];
        // Only a touch whose phase reads DOWN is acted on.
        if (!NativeUImanager.touchNames[1].equals("DOWN"))
            return;
        if (part.equals(hitButtonNames[0]))
        {
            ISFramework.moveToPart(0);
            nextState = 1;
        }
        else if (part.equals(hitButtonNames[1]))
        {
            return;
        }
        else if (part.equals(hitButtonNames[2]))
        {
            ISFramework.moveToPart(0);
            // Refused with a fixed message when the size table is not ready, and with the ban
            // message when it has all flags; only otherwise does the list state 2 follow.
            if (!FileSizeTable.getInstance().isReady())
                ChatLogView.getInstance().addMessage(8, 0, "\u7121\u6599\u30b3\u30fc\u30b9\u3067\u306f\u5229\u7528\u3067\u304d\u306a\u3044\u9805\u76ee\u3067\u3059");
            else if (FileSizeTable.getInstance().hasAllFlags())
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
            else
                nextState = 2;
        }
        else
        {
            // Button 3 switches chat and banner modes without changing state.
            if (!part.equals(hitButtonNames[3]))
                return;
            ISFramework.moveToPart(0);
            ChatSender.setMode(4);
            IslandMainScreen.setBannerMode(7);
        }
    }

    private void drawConnect()
    {
        NativeUImanager.drawSsaOne(mailImages[3]);
        GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
        // Close sits on center button 1 and connect on text_center1 of the notice image.
        int[] pos = NativeUImanager.getPartsPosition(mailImages[3], centerButtonNames[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("close"), pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(mailImages[3], "text_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("connect"), pos[0], pos[1]);
    }

    private void handleConnectClick()
    {
        NativeUImanager.updateTouchParts(mailImages[3]);
        String part = NativeUImanager.touchNames[0];
        if (!NativeUImanager.touchNames[1].equals("DOWN"))
            return;
        if (part.equals(hitButtonNames[0]))
        {
            ISFramework.moveToPart(0);
            if (hitArea.isVisible())
            {
                hitArea.onStart();
                nextState = 0;
            }
        }
    }

    private void drawList()
    {
        // While listView is busy only its own drawing shows; otherwise the menu is drawn beneath
        // it with buttons 1 and 2 grayed.
        if (!listView.isBusy())
        {
            NativeUImanager.drawSsaOne(mailImages[0]);
            GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
            for (int i = 0; i < menuLabels.length; i++)
            {
                if (i == 2 || i == 1)
                    GlTextRenderer.setTextColor(TEXT_COLOR_GRAY);
                else
                    GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
                String txt = menuLabels[i];
                int[] p = buttonPositions[i];
                GlTextRenderer.drawTextCentered(txt, p[0], p[1]);
            }

        }
        GlTextRenderer.setTextColor(TEXT_COLOR_WHITE);
        listView.draw();
    }

    /**
     * Same buttons as the menu, except that button 2 starts no list.
     */
    private void handleListClick()
    {
        NativeUImanager.updateTouchParts(mailImages[0]);
        String part = NativeUImanager.touchNames[0];
        if (!NativeUImanager.touchNames[1].equals("DOWN"))
            return;
        if (part.equals(hitButtonNames[0]))
        {
            ISFramework.moveToPart(0);
            nextState = 1;
        }
        else if (part.equals(hitButtonNames[1]))
        {
            return;
        }
        else if (part.equals(hitButtonNames[2]))
        {
            ISFramework.moveToPart(0);
        }
        else
        {
            if (!part.equals(hitButtonNames[3]))
                return;
            ISFramework.moveToPart(0);
            ChatSender.setMode(4);
            IslandMainScreen.setBannerMode(7);
        }
    }

    @Override
    protected void onStart()
    {
        // Restarts the hit area, then releases views and images through onStop before native mail
        // is set up again.
        if (hitArea != null)
            hitArea.onStart();
        onStop();
        NativeConnection.NativeMailInit();
    }

    @Override
    public void onStop()
    {
        // Views exist only after open or openWithPending.
        if (listView != null)
            listView.release();
        if (writeView != null)
            writeView.release();
        NativeUImanager.deleteSsaFile(mailImages[0]);
        NativeUImanager.deleteSsaFile(mailImages[1]);
    }

    public void drawState()
    {
        // No case 3, since updateState turns 3 into 2 before assigning state.
        switch (state)
        {
        default:
            break;

        case 0: // '\0'
            drawMenu();
            break;

        case 4: // '\004'
            drawConnect();
            break;

        case 2: // '\002'
            drawList();
            break;

        case 5: // '\005'
            drawList();
            break;

        case 1: // '\001'
            updateWriteView();
            break;
        }
    }

    public void open()
    {
        NativeConnection.NativeMailInit();
        buttonPositions = new int[centerButtonNames.length][2];
        listView = new MailComposer();
        writeView = new ReceiveMailScene();
        String resourceDir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(resourceDir, mailImages[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(resourceDir, mailImages[0], partsFiles[1]);
        NativeUImanager.gotoFrame(mailImages[0], 3);
        // Button positions are read after this move, so they include the offset.
        NativeUImanager.changePosition(mailImages[0], "null0", 32, 48);
        for (int i = 0; i < centerButtonNames.length; i++)
        {
            int[] p = NativeUImanager.getPartsPosition(mailImages[0], centerButtonNames[i]);
            buttonPositions[i][0] = p[0];
            buttonPositions[i][1] = p[1];
        }

        // Set together so updateState sees no pending transition at first.
        state = nextState = 0;
        listView.load();
        writeView.loadScene();
        pendingSent = false;
        resourceDir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(resourceDir, mailImages[3], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(resourceDir, mailImages[3], partsFiles[1]);
        NativeUImanager.gotoFrame(mailImages[3], 1);
        // The rectangle is left, top, right, bottom, shifted down by the text base height: {10,
        // 20, 110, 60} with base 16 gives x 10, y 36, width 100, height 40.
        int[] r = NativeUImanager.getPartsPosition(mailImages[3], "button_hit1");
        r[1] += GlTextRenderer.getBaseHeight();
        r[3] += GlTextRenderer.getBaseHeight();
        hitArea = new NewsPanel(r[0], r[1], r[2] - r[0], r[3] - r[1]);
    }

    public void updateState()
    {
        // Transition first, so a newly loaded view is updated on the same call.
        if (state != nextState)
        {
            switch (nextState)
            {
            default:
                break;

            case 1: // '\001'
                writeView.loadScene();
                break;

            case 2: // '\002'
                listView.load();
                break;

            case 5: // '\005'
                listView.load();
                break;

            case 3: // '\003'
                listView.load();
                // nextState is forced to 2, so state becomes 2, never 3.
                listView.setReplyTo(writeView.currentSelectedMail());
                nextState = 2;
                break;
            }
            state = nextState;
        }
        switch (state)
        {
        default:
            break;

        case 2: // '\002'
            // True means the view is finished; the menu follows on the next call.
            if (listView.update())
                nextState = 0;
            break;

        case 5: // '\005'
            if (listView.update())
                nextState = 0;
            break;

        case 1: // '\001'
            if (writeView.update())
                nextState = 0;
            break;
        }
    }

    public void handleInput()
    {
        switch (state)
        {
        default:
            break;

        case 4: // '\004'
            handleConnectClick();
            break;

        case 0: // '\0'
            handleMenuClick();
            break;

        case 2: // '\002'
            // Menu buttons work only while the list is idle and its pending action is neither 0
            // nor 2; listView still gets the touch.
            if (!listView.isBusy() && listView.getPendingAction() != 2 && listView.getPendingAction() != 0)
                handleListClick();
            if (listView.handleInput())
                nextState = 0;
            break;

        case 1: // '\001'
            // Result 1 returns to the menu; 2 goes to state 3, which opens the list as a reply.
            int result = writeView.handleTouch();
            if (result == 1)
                nextState = 0;
            else
            if (result == 2)
                nextState = 3;
            break;
        }
    }

    /**
     * Like open(), but starts in list state 2 and hands the pending key and value to listView,
     * then resets both to -1 so they apply once; no notice image or hit area is set up.
     */
    public void openWithPending()
    {
        buttonPositions = new int[centerButtonNames.length][2];
        listView = new MailComposer();
        writeView = new ReceiveMailScene();
        String resourceDir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(resourceDir, mailImages[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(resourceDir, mailImages[0], partsFiles[1]);
        NativeUImanager.gotoFrame(mailImages[0], 3);
        NativeUImanager.changePosition(mailImages[0], "null0", 32, 48);
        for (int i = 0; i < centerButtonNames.length; i++)
        {
            int[] p = NativeUImanager.getPartsPosition(mailImages[0], centerButtonNames[i]);
            buttonPositions[i][0] = p[0];
            buttonPositions[i][1] = p[1];
        }

        state = 2;
        nextState = 2;
        listView.load();
        writeView.loadScene();
        listView.setTarget(pendingKey, pendingValue);
        pendingValue = -1;
        pendingKey = -1;
        pendingSent = false;
    }

    private static final int TEXT_COLOR_WHITE = 0xffffffff;
    private static final int TEXT_COLOR_GRAY = 0xff777777;
    public int state;
    public int nextState;
    private MailComposer listView;
    private ReceiveMailScene writeView;
    private int buttonPositions[][];
    private NewsPanel hitArea;
    /**
     * Static, so shared by every MailScreen and consumed by openWithPending.
     */
    public static int pendingKey = -1;
    public static boolean pendingSent = false;
    public static int pendingValue = -1;
    /**
     * Index 0 is the menu and list image, index 3 the notice.
     */
    private static final String mailImages[] = {
        "/ui/mini_mail1.dat", "/ui/send_message1.dat", "/ui/message_list1.dat", "/ui/notice.dat"
    };
    private static final String partsFiles[] = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    private static final String centerButtonNames[] = {
        "button_center0", "button_center1", "button_center2", "button_center3"
    };
    /**
     * Looked up once at class load; index i lines up with centerButtonNames and hitButtonNames.
     */
    private static final String menuLabels[] = {
        ISFramework.getString("inbox"), "???", ISFramework.getString("write_letter"), ISFramework.getString("back")
    };
    private static final String hitButtonNames[] = {
        "button_hit0", "button_hit1", "button_hit2", "button_hit3"
    };

}
