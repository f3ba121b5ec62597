/*
 * Keeps an ordered list of BaseScreen children and forwards each lifecycle call to every child in
 * insertion order. addChild stacks children by giving each the running extent and then advancing
 * it by that child's count. The hit tests stop at the first child that reports a hit and pass that
 * hit to SettingsManager. initialize must run before any other method, because it creates both the
 * child list and the lastHit array.
 */
package app.ui2;

import java.util.ArrayList;

import geometry.TouchPoint;
import app.ui.GlTextRenderer;

public class StackLayout {

    private ArrayList children;
    private int[] lastHit;
    /**
     * Starts at 30 times the screen scale, but reset sets it to 0, so stacking after a reset
     * begins at 0 instead.
     */
    public int extent = (int)(GlTextRenderer.getScreenScale() * 30);

    StackLayout() {}

    public void addChild(BaseScreen screen){
        int height = screen.getCount();
        screen.setMode(extent);
        // For example, at scale 1.0 with a child count of 40, the first child gets mode 30 and
        // extent becomes 70 for the next child.
        extent += height;
        children.add(screen);
    }

    //releaseResources
    public void reset(){
        ArrayList children = this.children;
        for(Object o : children){
            ((BaseScreen)o).releaseResources();
        }
        children.clear();
        extent = 0;
    }

    //draw
    public void stop(){
        ArrayList children = this.children;
        for(Object o : children){
            ((BaseScreen)o).draw();
        }
    }

    //hide
    public void start(){
        ArrayList children = this.children;
        for(Object o : children){
            ((BaseScreen)o).hide();
        }
    }

    public void initialize(){
        children = new ArrayList();
        lastHit = new int[2];
        lastHit[0] = -1;
        lastHit[1] = -1;
    }

    public void dispose(){
        ArrayList children = this.children;
        for(Object o : children){
            ((BaseScreen)o).update();
        }
    }

    /**
     * Returns the first result whose first entry is not -1. If no child hits, it returns the last
     * child's result, or with no children the stored lastHit, which starts as {-1, -1}.
     */
    public int[] hitTestFirst(TouchPoint touch, int[] out){
        ArrayList children = this.children;
        for(Object child : children){
            lastHit = ((BaseScreen)child).computeLayoutY(touch, out);
            if(lastHit[0] != -1){
                SettingsManager.getInstance().applySetting(lastHit[0], lastHit[1]);
                return lastHit;
            }
        }
        return lastHit;
    }

    public int[] hitTestAll(TouchPoint touch, int[] out){
        ArrayList children = this.children;
        for(Object child : children){
            lastHit = ((BaseScreen)child).computeLayoutX(touch, out);
            // Unlike hitTestFirst, a hit here needs both entries to differ from -1.
            if(lastHit[0] != -1 && lastHit[1] != -1){
                SettingsManager.getInstance().applySetting(lastHit[0], lastHit[1]);
                return lastHit;
            }
        }
        return lastHit;
    }

    public void refresh(){
        ArrayList children = this.children;
        for(Object child : children){
            ((BaseScreen)child).reset();
        }
    }
}
