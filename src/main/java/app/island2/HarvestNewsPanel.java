/*
 * Shows the island harvest news panel. It loads one SSA layout with its bitmaps and reads text
 * anchor positions from named parts. It then draws a harvest notice, an island point label and the
 * player's island point count at those anchors. loadAssets must run before drawPanel or
 * updateLayout, because the position arrays stay null until it fills them. The frame that is
 * showing decides the point anchors, so layoutFrame records it, and updateLayout moves between
 * frame 2 (harvest items waiting, server type 1) and frame 3 (no items), reading both anchors
 * again on each move.
 */
package app.island2;

import app.config.ReportConfig;
import app.planter.CultivationManager;
import app.player.PlayerActor;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class HarvestNewsPanel {
	private int[] titlePosition;
	private int[] pointPosition0;
	private int[] pointPosition1;
	/**
	 * Frame the layout is on, 2 or 3 after loadAssets; updateLayout compares against it so the
	 * anchors are read again only when the frame actually changes.
	 */
	private int layoutFrame = 0;

    private static final String[] harvestAssetPaths = {
            "/ui/parts01.dat", "/ui/parts02.dat",
            "/ui/parts_icon01.dat", "/ui/island/islandmenu_icon.dat"
    };

	public void unloadAssets() {
	    NativeUImanager.deleteSsaFile("/ui/island/island_harvest_news.dat"); // Harvest News file
	}

	public void drawPanel() {
        NativeUImanager.drawSsaOne("/ui/island/island_harvest_news.dat"); // Harvest News file
        
        GlTextRenderer.setTextColor(-1);
        
        // The notice needs at least one harvest item and server type 1; its anchor was read on
        // frame 1 in loadAssets and is not read again when the frame changes.
        if (CultivationManager.getInstance().getHarvestItems().size() > 0 && NativeConnection.getServerType() == 1) {
            String yText = ISFramework.getString("harvest_topic_exist"); 
            GlTextRenderer.drawTextCentered(yText, this.titlePosition[0], this.titlePosition[1]);
        }
        
        String point = ISFramework.getString("is_islpoint"); 
        GlTextRenderer.drawTextCentered(point, this.pointPosition0[0], this.pointPosition0[1]);
        
        // Concatenating with an empty string turns the point value into its text, e.g. 120 becomes
        // "120".
        String pointCount = "" + PlayerActor.getInstance2().getIslandPoint();
        GlTextRenderer.drawTextCentered(pointCount, this.pointPosition1[0], this.pointPosition1[1]);
	}

	public void loadAssets() {
	    NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_harvest_news.dat", harvestAssetPaths[0], 1.0F); // Harvest News file
	    NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_harvest_news.dat", harvestAssetPaths[2]); // Harvest News file
	    NativeUImanager.gotoFrame("/ui/island/island_harvest_news.dat", 1); // Harvest News file
		
		titlePosition = new int[4];
		// The title anchor is taken while frame 1 shows; the point anchors below come from the
		// frame chosen next, since a part's position is read from the current frame.
		titlePosition = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "str_center"); // Harvest News file
		
		if (NativeConnection.getServerType() == 1) {
		    layoutFrame = 2;
		} else {
		    layoutFrame = 3;
		}
		
		NativeUImanager.gotoFrame("/ui/island/island_harvest_news.dat", layoutFrame); // Harvest News file
		
		pointPosition0 = new int[4];
		pointPosition1 = new int[4];
		pointPosition0 = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "point_center0"); // Harvest News file
		pointPosition1 = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "point_center1"); // Harvest News file
	}

	public void updateLayout() {
	    // With no items the panel falls back to frame 3, and if it is already there nothing is
	    // read again. With items it moves to frame 2 only from frame 3 and only on server type 1,
	    // so on other server types it stays on frame 3.
	    if (CultivationManager.getInstance().getHarvestItems().size() <= 0) {
	        if (this.layoutFrame != 3) {
				NativeUImanager.gotoFrame("/ui/island/island_harvest_news.dat", 3); // Harvest News file
				
				pointPosition0 = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "point_center0"); // Harvest News file
				pointPosition1 = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "point_center1"); // Harvest News file
				
				this.layoutFrame = 3;
				return;
			}
	    } else if (NativeConnection.getServerType() == 1 && this.layoutFrame == 3) {
			NativeUImanager.gotoFrame("/ui/island/island_harvest_news.dat", 2); // Harvest News file
			pointPosition0 = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "point_center0"); // Harvest News file
			pointPosition1 = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "point_center1"); // Harvest News file
			this.layoutFrame = 2;
		}
	}
}
