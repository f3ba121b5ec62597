/*
 * Keeps the floating texts that are alive and steps and draws them each frame, through one shared
 * instance. Each FloatingText adds itself when it is constructed.
 */
package app.ui;

import java.util.ArrayList;

public class EffectManager2
{
    private static EffectManager2 instance;
    private ArrayList effects;

    private EffectManager2()
    {
        this.effects = new ArrayList();
    }

    public static EffectManager2 getInstance()
    {
        if ( instance == null ) {
            instance = new EffectManager2();
        }
        return instance;
    }

    public void add( FloatingText floatingText )
    {
        this.effects.add( floatingText );
    }

    public void drawAll()
    {
        for (int i = 0; i < this.effects.size(); i++) {
            ( (FloatingText) this.effects.get( i ) ).draw();
        }
    }

    public void updateAll()
    {
        for (int i = 0; i < this.effects.size(); i++) {
            // A text whose update returns false has no animations left and is dropped. i--
            // rechecks the slot that the next element shifted into.
            if ( !( (FloatingText) this.effects.get( i ) ).update() ) {
                this.effects.remove( i );
                i--;
            }
        }
    }

    public void clear()
    {
        this.effects.clear();
    }

    public int getActiveCount()
    {
        return count();
    }

    public int count()
    {
        return this.effects.size();
    }
}
