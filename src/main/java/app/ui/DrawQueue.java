/*
 * Renders scene objects either at once or, while deferring is on, collects them and renders them
 * later from back to front. drawAt, add and drawOptional all end in drawOrDefer. flush sorts the
 * collected entries, renders each one with its own layer and empties the list. One shared instance
 * holds the list and the deferring flag.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.island.CameraControl;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrawQueue
{
    private static DrawQueue instance;
    private List items;
    private boolean deferring;

    private DrawQueue()
    {
        this.items = new ArrayList<>();
        this.deferring = false;
    }

    public static DrawQueue getInstance()
    {
        if (instance == null)
            instance = new DrawQueue();
        return instance;
    }

    public void draw( RenderObject object )
    {
        this.drawAt( object, 0 );
    }

    public void drawAt( RenderObject object, int layer )
    {
        if ( object == null )
            return;

        // An object counts as visible if it is showing or its guild status check passes.
        boolean shouldRender = object.isShowing() || object.checkGuildStatus();
        this.drawOrDefer( object, shouldRender, layer );
    }

    public void add( RenderObject object )
    {
        this.drawAt( object, 0 );
    }

    public void add( RenderObject object, int layer )
    {
        this.drawAt( object, layer );
    }

    public void drawOptional( RenderObject object, boolean shouldRender )
    {
        this.drawOrDefer( object, shouldRender, 0 );
    }

    public void drawOrDefer( RenderObject object, boolean shouldRender, int layer )
    {
        if ( object == null )
            return;

        // Only visible objects are queued while deferring. Hidden ones, and every object while
        // deferring is off, render immediately.
        if ( shouldRender && this.deferring ) {
            // The list size at insertion gives each entry a rising order number, used to break
            // ties in distance.
            Entry entry = new Entry( object, this.items.size(), layer );
            this.items.add( entry );
        } else {
            object.render( layer );
        }
    }

    public void clear()
    {
        this.items.clear();
    }

    public void flush()
    {
        // Collections.sort is stable, and the comparator recomputes each entry's distance to the
        // viewer on every comparison.
        Collections.sort( this.items, new EntryComparator() );
        for (Entry entry : (List<Entry>) this.items) {
            entry.drawable.render( entry.layer );
        }
        // Clearing after rendering keeps entries from being drawn again on the next flush. Turning
        // deferring off does not flush entries that are already pending.
        this.clear();
    }

    public void setDeferring( boolean deferring )
    {
        this.deferring = deferring;
    }

    private class Entry
    {
        public RenderObject drawable;
        public int order;
        public int layer;

        public Entry( RenderObject object, int order, int layer )
        {
            this.drawable = object;
            this.order = order;
            this.layer = layer;
        }
    }

    class EntryComparator implements Comparator
    {
        // Farther entries come first; equal distances keep insertion order
        public int compareEntries( Entry entryA, Entry entryB )
        {
            // Objects that pass the guild status check sort after all others, so they render last
            // and end up on top.
            if ( entryA.drawable.checkGuildStatus() && !entryB.drawable.checkGuildStatus() )
                return 1;

            if ( !entryA.drawable.checkGuildStatus() && entryB.drawable.checkGuildStatus() )
                return -1;

            Vector3 viewPos;
            // The viewer position is the primary rig's eye while the host view is active,
            // otherwise the camera mode's position.
            if ( NativeConnection.isHostViewActive() )
                viewPos = CameraManager.getPrimaryRig().getEye();
            else
                viewPos = CameraControl.getMode().getCameraPosition();

            double distA = Vector3.distance( viewPos, entryA.drawable.getInstance() );
            double distB = Vector3.distance( viewPos, entryB.drawable.getInstance() );

            if (distA == distB)
                return entryA.order - entryB.order;
            else
                return ( distA > distB ) ? -1 : 1;
        }

        @Override
        public int compare( Object objA, Object objB )
        {
            return this.compareEntries( (Entry) objA, (Entry) objB );
        }
    }
}
