/*
 * Draws a chat menu button from a native UI file and reports presses on it, through one shared
 * instance. Resources load lazily on the first draw after creation or after reset. The label
 * methods look up their anchor positions from named parts of the same file once and cache them, so
 * reset does not fetch them again.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.ReportConfig;

public class ChatButton
{
    private static ChatButton instance;
    private boolean loaded;
    private int fontSize;
    private int[] textPosition;
    private int[] centerPosition;

    private ChatButton()
    {
        // The font size scales with the target height; a height of 640 gives 24.
        this.fontSize = (int) ( GlTextRenderer.getTargetHeight() * 12 / 320.0F );
        this.loaded = false;
    }

    public static ChatButton getInstance()
    {
        if ( instance == null ) {
            instance = new ChatButton();
        }
        return instance;
    }

    private void loadResources()
    {
        // Loads the button file together with the shared icon parts at scale 2.0, then jumps to
        // frame 1 so the button shows its first frame.
        NativeUImanager.loadSsaFileB(
            ReportConfig.reportDir,
            "/ui/chat_button.dat",
            "/ui/parts_icon01.dat",
            2.0F
        );
        NativeUImanager.gotoFrame( "/ui/chat_button.dat", 1 );
        this.loaded = true;
    }

    public void draw()
    {
        if ( !this.loaded ) {
            this.loadResources();
        }
        NativeUImanager.drawSsaOne( "/ui/chat_button.dat" );
    }

    public void drawLeftLabel( String label )
    {
        // The "menu_str" part position is looked up on the first call and kept for later calls.
        if ( this.textPosition == null ) {
            this.textPosition = NativeUImanager.getPartsPosition( "/ui/chat_button.dat", "menu_str" );
        }
        GlTextRenderer.setFontSize( this.fontSize );
        GlTextRenderer.drawText( label, this.textPosition[0], this.textPosition[1] );
    }

    public void drawLabel( String label )
    {
        this.drawCenterLabel( label );
    }

    public void drawCenterLabel( String label )
    {
        if ( this.centerPosition == null ) {
            this.centerPosition = NativeUImanager.getPartsPosition( "/ui/chat_button.dat", "menu_center" );
        }
        GlTextRenderer.setFontSize( this.fontSize );
        GlTextRenderer.drawTextCentered( label, this.centerPosition[0], this.centerPosition[1] );
    }

    public boolean isPressed()
    {
        // touchNames holds pairs of part name and action, so touchCount counts array slots and the
        // loop steps by two. The first DOWN on "menu_hit" moves to that pair's index and reports a
        // press; other events are ignored.
        int touchCount = NativeUImanager.updateTouchParts( "/ui/chat_button.dat" );
        for (int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if ( action.equals( "DOWN" ) && partName.equals( "menu_hit" ) ) {
                ISFramework.moveToPart( i );
                return true;
            }
        }
        return false;
    }

    public void reset()
    {
        this.loaded = false;
    }
}
