/*
 * Draws a close button with the localized "menu_button_close" label and reports touches on it,
 * through one shared instance. The first draw after creation or reset loads the native file and
 * builds the label at the "menu_str" part position.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.ReportConfig;

public class CloseButton
{
    private static CloseButton instance;
    private boolean loaded;
    private static TextLayout button;

    private CloseButton()
    {
        this.loaded = false;
    }

    public static CloseButton getInstance()
    {
        if ( instance == null ) {
            instance = new CloseButton();
        }
        return instance;
    }

    private void load()
    {
        NativeUImanager.loadSsaFileB(
            ReportConfig.reportDir,
            "/ui/close_button.dat",
            "/ui/parts_icon01.dat",
            2.0F
        );
        NativeUImanager.gotoFrame( "/ui/close_button.dat", 1 );
        // The label is static, so it is shared and is rebuilt on each reload.
        button = new TextLayout(
            ISFramework.getString( "menu_button_close" ),
            NativeUImanager.getPartsPosition( "/ui/close_button.dat", "menu_str" ),
            0,
            -1
        );
        this.loaded = true;
    }

    public void draw()
    {
        if ( !this.loaded ) {
            this.load();
        }
        NativeUImanager.drawSsaOne( "/ui/close_button.dat" );
    }

    public void drawWithButton()
    {
        GlTextRenderer.setupOrtho2D();
        // draw() runs before the label is drawn so that load() has created it on the first call.
        this.draw();
        button.draw();
    }

    public boolean isPressed()
    {
        int touchCount = NativeUImanager.updateTouchParts( "/ui/close_button.dat" );
        // Every touch pair on the file's parts moves to its index, and any touch at all counts as
        // a press.
        for (int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            ISFramework.moveToPart( i );
        }
        return touchCount > 0;
    }

    public void reset()
    {
        this.loaded = false;
    }
}
