/*
 * Shows one world object and a screen panel for it. open places the object on the map;
 * checkPlayerNear claims the shared EffectTarget in mode 4 when the player is within 5 units, and
 * draw then shows the panel with the board name. isOpen, hitTest and isButtonDown report whether
 * mode 4 is held and whether a touch lands on the target or the panel's text_hit0 part. close
 * releases the target and drops the object, so most methods return early until open runs again.
 */
package app.player;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.island.IslandPet;
import app.ui.DrawQueue;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.Geometry;
import geometry.TouchPoint;
import geometry.Vector3;

public class NpcWindow
{
  private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
  private static final String boardName = ISFramework.getString("event_bulletin_board_name");
  private static NpcWindow instance = null;
  private IslandPet window;
  
  /**
   * Loads the panel layout and icon bitmap and selects frame 1 once, when getInstance first builds
   * the instance.
   */
  private NpcWindow()
  {
    NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/npc_window.dat", partFiles[0], 2.0F);
    NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/npc_window.dat", partFiles[1]);
    NativeUImanager.gotoFrame("/ui/npc_window.dat", 1);
  }
  
  public static NpcWindow getInstance()
  {
    if (instance == null) {
      instance = new NpcWindow();
    }
    return instance;
  }
  
  private boolean tryTouchNpc(Vector3 target) {
    if (window == null) {
      return false;
    }
    double maxDistance = 5.0D;
    // Distance from the given position to the object.
    double distance = target.clone().subtract(window.getWorldPosition()).length();
    if (distance <= maxDistance)
    {
      // Another active target nearer than the object keeps the EffectTarget.
      if ((EffectTarget.getInstance3().getMode() != 4) && 
        (EffectTarget.getInstance3().isActive()) && 
        (target.clone().subtract(EffectTarget.getInstance3().getPosition()).length() < distance))
      {
        return false;
      }
      EffectTarget.getInstance3().setTarget(0, 4);
      return true;
    }
    // Out of range, the target is released only if this window holds it.
    if (EffectTarget.getInstance3().getMode() == 4) {
      EffectTarget.getInstance3().stop();
    }
    return false;
  }
  
  public void draw() {
    if (window == null) {
      return;
    }
    if (EffectTarget.getInstance3().getMode() == 4)
    {
      NativeUImanager.gotoFrame("/ui/npc_window.dat", 1);
      NativeUImanager.drawSsaOne("/ui/npc_window.dat");
      int[] textPos = NativeUImanager.getPartsPosition("/ui/npc_window.dat", "text_center0");
      GlTextRenderer.drawTextCentered(boardName, textPos[0], textPos[1]);
    }
  }
  
  public void refresh() {
    if (window == null) {
      return;
    }
    // With deferred rendering the object is queued; otherwise onEnd is called on it directly.
    if (GameConfig.deferredRender == 1)
    {
      DrawQueue.getInstance().draw(window);
    }
    else
    {
      window.onEnd();
    }
  }
  
  public void checkPlayerNear()
  {
    if (window == null) {
      return;
    }
    // Only the EffectTarget mode change matters here; the return value is dropped.
    tryTouchNpc(PlayerActor.getInstance2().getPosition());
  }
  
  public void open(int islandId, int x, float z)
  {
    window = new IslandPet();
    window.loadAnimation("land/pack_20.zip", "", "pack_20/obj_301.mbac", "pack_20/obj_301.bmp");
    setPosition(islandId, x);
    setScale(z);
  }
  
  public Vector3 getPosition() {
    if (window == null) {
      return null;
    }
    return window.getPosition();
  }
  
  public boolean isOpen() {
    return EffectTarget.getInstance3().getMode() == 4;
  }
  
  public boolean isButtonDown() {
    if (window == null) {
      return false;
    }
    if (isOpen()) {
      // touchNames holds name and status pairs, so the loop steps by 2 over partCount entries.
      int partCount = NativeUImanager.updateTouchParts("/ui/npc_window.dat");
      for (int i = 0; i < partCount; i += 2)
      {
        String partName = NativeUImanager.touchNames[i];
        String status = NativeUImanager.touchNames[(i + 1)];
        if ((status.equals("DOWN")) && (partName.equals("text_hit0"))) {
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean hitTest(TouchPoint touchPoint) {
    if (window == null) {
      return false;
    }
    if (isOpen()) {
      float camDistance = 1.0F;
      Vector3 targetPosition = EffectTarget.getInstance3().getPosition();Vector3 screenPos= Geometry.toScreen(targetPosition);
      // Only points with projected depth below 1 are tested.
      if (screenPos.z < camDistance)
      {
        float screenX = screenPos.x;
        int screenY = GlTextRenderer.getScreenHeight() - (int)screenPos.y;
        // Half-width of a square hit box that grows as depth drops: at depth 0.9 it is 0.2 *
        // farPlane * scale.
        int radius = (int)(2.0F * (camDistance - screenPos.z) * GlTextRenderer.farPlane * GlTextRenderer.getScreenInfo().getScale());
        
        if ((touchPoint.x > screenX - radius) && (touchPoint.x < screenX + radius) && (touchPoint.y > screenY - radius) && (touchPoint.y < screenY + radius))
        {
          return true;
        }
      }
    }
    // Touches outside the box can still hit the panel button.
    if (isButtonDown()) {
      return true;
    }
    return false;
  }
  
  public void close() {
    if (EffectTarget.getInstance3().getMode() == 4) {
      EffectTarget.getInstance3().stop();
    }
    window = null;
  }
  
  public void setPosition(int islandId, int heightOffset) {
    if (window == null) {
      return;
    }
    // islandId serves as the x coordinate and heightOffset as z, both for the surface lookup and
    // the position.
    window.setPosition(new Vector3(islandId, MapManager.getInstance().getSurfaceHeight(islandId, heightOffset), heightOffset));
    window.onSpawn();
    
  }
  
  public void setScale(float scale)
  {
    if (window == null) {
      return;
    }
    window.setRotation(scale);
    window.onSpawn();
  }
}
