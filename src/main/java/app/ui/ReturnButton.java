/*
 * Wraps the return-button UI animation loaded through NativeUImanager. The constructor loads both
 * animation files and measures the button_bg part. setPosition converts screen coordinates into
 * the 480 by 320 layout space, and draw and isPressed apply that stored position before drawing or
 * polling touches. release and dispose unload both files.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.ReportConfig;

public class ReturnButton {
	private int x;  
    private int y;  
    private int width;  
    private int height;  
      
    public ReturnButton() {
    	NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/return_button.dat", "/ui/menu_return.dat", 2.0F);
    	NativeUImanager.gotoFrame("/ui/return_button.dat", 1);

        int[] pos = NativeUImanager.getPartsPosition("/ui/return_button.dat", "button_bg");
        // The part rectangle is read as left, top, right, bottom, so width is pos[2]-pos[0].
        this.width=pos[2]-pos[0];
        this.height=pos[3]-pos[1];
	}
    public void release() {
    	NativeUImanager.deleteSsaFile("/ui/return_button.dat");
    	NativeUImanager.deleteSsaFile("/ui/menu_return.dat");
    }
    public void draw() {
    	NativeUImanager.setPosition("/ui/return_button.dat", this.x, this.y);
    		NativeUImanager.drawSsaOne("/ui/return_button.dat");
	}
    public int getWidth() {
    	return this.width;
    }
    public boolean isPressed() {
    	NativeUImanager.setPosition("/ui/return_button.dat", this.x, this.y);
        int n = NativeUImanager.updateTouchParts("/ui/return_button.dat");
        
        // touchNames holds pairs of part name then event, so n counts entries and i steps by two.
        for (int i = 0; i < n; i += 2) {
            String[] arr = NativeUImanager.touchNames;
            String type = arr[i];
            String part = arr[(i + 1)];
            if ((part.equals("DOWN")) && (type.equals("button_hit"))) {
                ISFramework.moveToPart(i);
                return true;
            }
        }
        return false;
	}
    public void setPosition(int x, int y) {
        setTouchPosition(x, y);
    }

    public void dispose() {
        release();
    }

    public void setTouchPosition(int x, int y) {
        // For example, on a 960-wide screen x 100 becomes 50.
        this.x =  (int)(x * 480.0F / GlTextRenderer.getScreenWidth());
        this.y =  (int)(y * 320.0F / GlTextRenderer.getScreenHeight());
    }
}
