/*
 * Animates a short text anchored to a world point and draws it projected onto the screen. Builder
 * calls queue animations in groups: each new animation joins the group numbered by the current
 * frame counter, and addDelay starts a new group. update runs only the current group and moves on
 * to the next group once the current one is empty. It returns false when nothing is left, so
 * EffectManager2 drops the text. The text stays hidden until a visibility animation set to true
 * runs.
 */
package app.ui;

import java.util.ArrayList;

import app.config.FrameTimer;
import app.player.PlayerActor;
import geometry.Geometry;
import geometry.Vector3;

public class FloatingText
{
    private int frame;
    private Vector3 worldPos;
    private String text;
    private int fontSize;
    private int color;
    private int alpha;
    /**
     * The index of the animation group now running, compared with each animation's startTime. It
     * is not a time.
     */
    private int elapsed;
    private int baseX;
    private int baseY;
    private int drawX;
    private int drawY;
    private boolean shown;
    private int baseSize;
    private int baseAlpha;
    private ArrayList animations;

    public FloatingText( Vector3 worldPos, String text, int color, int fontSize )
    {
        this.worldPos = worldPos;
        this.text = text;
        // The font size is scaled from design units by the screen width scale.
        this.fontSize = (int) ( fontSize * GlTextRenderer.getScreenInfo().getWidthScale() );
        this.color = color;
        this.alpha = 255;
        this.animations = new ArrayList();
        this.baseAlpha = this.alpha;
        this.baseSize = this.fontSize;

        EffectManager2.getInstance().add( this );
    }

    private float progress( Animation anim )
    {
        // Progress runs from 0 to 1 and is clamped at 1 once elapsed passes the duration.
        return Math.min( 1.0F, (float) anim.elapsed / anim.duration );
    }

    private void applyFade( Animation anim )
    {
        // Interpolates from the alpha committed at the end of the last fade. For example, fading
        // from 255 toward 0 at progress 0.3 gives 255 + (int)(-76.5) = 179.
        this.alpha = this.baseAlpha + (int) ( ( anim.targetValue - this.baseAlpha ) * this.progress( anim ) );
        this.alpha = Math.max( 0, Math.min( 255, this.alpha ) );
    }

    private void applyMove( Animation anim )
    {
        // Move offsets are relative to the last committed offset. targetValue carries the x offset
        // and targetY the y offset, both in screen pixels.
        this.drawX = this.baseX + (int) ( anim.targetValue * this.progress( anim ) );
        this.drawY = this.baseY + (int) ( anim.targetY * this.progress( anim ) );
    }

    private void applyScale( Animation anim )
    {
        this.fontSize = this.baseSize + (int) ( ( anim.targetValue - this.baseSize ) * this.progress( anim ) );
    }

    private void applyVisible( Animation anim )
    {
        this.shown = ( anim.targetValue == 1.0F );
    }

    /**
     * Committing the value reached makes the next animation of the same kind start from it.
     * Visibility needs no commit.
     */
    private void finishAnimation( Animation anim )
    {
        switch ( anim.type ) {
            case 0:
                this.commitPosition();
                break;

            case 1:
                this.commitSize();
                break;

            case 2:
                this.commitAlpha();
                break;

            default:
                break;
        }
    }

    private void commitAlpha()
    {
        this.baseAlpha = this.alpha;
    }

    private void commitPosition()
    {
        this.baseX = this.drawX;
        this.baseY = this.drawY;
    }

    private void commitSize()
    {
        this.baseSize = this.fontSize;
    }

    public FloatingText fadeTo( float targetAlpha, int delay, int duration )
    {
        Animation anim = new Animation( this.frame );
        anim.type = 2;
        // elapsed starts at minus the delay, so the animation waits until frame deltas push it
        // above zero.
        anim.elapsed = -delay;
        anim.duration = duration;
        anim.targetValue = targetAlpha;
        this.animations.add( anim );
        return this;
    }

    public FloatingText moveWithSpeed( int dx, int dy, int duration, int delay )
    {
        Vector3 diff = PlayerActor.getInstance2().getPosition().clone();
        diff.x -= this.worldPos.x;
        diff.y -= this.worldPos.y;
        diff.z -= this.worldPos.z;

        // The offset shrinks with distance from the player. At 25 units away dist is 5, so dx 20
        // becomes 4; within 5 units the offset is used as given.
        float dist = (float) Math.sqrt( diff.x * diff.x + diff.y * diff.y + diff.z * diff.z ) * 0.2F;
        if ( dist <= 1.0F ) {
            return this.moveTo( dx, dy, duration, delay );
        } else {
            return this.moveTo( (int) ( dx / dist ), (int) ( dy / dist ), duration, delay );
        }
    }

    public FloatingText moveTo( int targetX, int targetY, int duration, int delay )
    {
        Animation anim = new Animation( this.frame );
        anim.type = 0;
        // The third argument is stored, negated, as the wait before movement starts, and the
        // fourth as the length of the movement.
        anim.elapsed = -duration;
        anim.duration = delay;
        anim.targetValue = targetX * GlTextRenderer.getScreenInfo().getWidthScale();
        anim.targetY = targetY * GlTextRenderer.getScreenInfo().getHeightScale();
        this.animations.add( anim );
        return this;
    }

    public FloatingText scaleTo( int targetSize, int delay, int duration )
    {
        Animation anim = new Animation( this.frame );
        anim.type = 1;
        anim.elapsed = -delay;
        anim.duration = duration;
        anim.targetValue = targetSize * GlTextRenderer.getScreenInfo().getWidthScale();
        this.animations.add( anim );
        return this;
    }

    public FloatingText setVisibleAfter( boolean visible, int delay )
    {
        Animation anim = new Animation( this.frame );
        anim.elapsed = -delay;
        anim.type = 3;
        // Visibility animations have zero duration, so each one applies and finishes on the first
        // update after its delay.
        anim.targetValue = ( visible ? 1.0F : -1.0F );
        this.animations.add( anim );
        return this;
    }

    public void draw()
    {
        if ( !this.shown )
            return;

        Vector3 screenPos = Geometry.project( this.worldPos );
        // Points whose projected depth exceeds 1 are not drawn. y is flipped from the projection's
        // bottom-up axis to the top-down screen axis.
        if ( !( screenPos.z > 1.0F ) ) {
            int drawXPos = (int) screenPos.x + this.drawX;
            int drawYPos = GlTextRenderer.limitWidth( GlTextRenderer.getScreenHeight() - (int) screenPos.y ) + this.drawY;

            GlTextRenderer.setFontSize( this.fontSize );
            // Subtracting (255 - alpha) << 24 lowers the alpha byte of an opaque colour: alpha 179
            // gives 0xFF000000 - 0x4C000000 = 0xB3000000.
            int alphaInv = ( 255 - this.alpha << 24 );

            // Draw shadow
            GlTextRenderer.setTextColor( 0xFF000000 - alphaInv );
            GlTextRenderer.drawTextCentered( this.text, drawXPos + 1, drawYPos + 1 );

            // Draw main text
            GlTextRenderer.setTextColor( this.color - alphaInv );
            GlTextRenderer.drawTextCentered( this.text, drawXPos, drawYPos );
        }
    }

    public FloatingText addDelay()
    {
        this.frame++;
        return this;
    }

    public boolean update()
    {
        boolean hasActive = false;

        for (int i = 0; i < this.animations.size(); ++i) {
            Animation anim = (Animation) this.animations.get( i );
            // Animations of other groups are skipped. Every animation in the current group, even
            // one still waiting out its delay, keeps hasActive true.
            if ( anim.startTime != this.elapsed )
                continue;

            anim.elapsed = (int) ( anim.elapsed + FrameTimer.getFrameDelta() );
            if ( anim.elapsed > 0 ) {
                switch ( anim.type ) {
                    case 0:
                        this.applyMove( anim );
                        break;
                    case 1:
                        this.applyScale( anim );
                        break;
                    case 2:
                        this.applyFade( anim );
                        break;
                    case 3:
                        this.applyVisible( anim );
                        break;
                }

                if ( anim.elapsed >= anim.duration ) {
                    this.finishAnimation( anim );
                    // i-- keeps the loop on the element that shifted into the removed slot.
                    this.animations.remove( i-- );
                }
            }
            hasActive = true;
        }

        // The group counter advances only when the current group has no animations left.
        if ( !hasActive ) {
            if ( this.animations.size() == 0 ) {
                return false;
            }
            this.elapsed++;
        }

        return true;
    }

    private class Animation
    {
        byte type;
        int elapsed;
        int duration;
        float targetValue;
        float targetY;
        int startTime;

        Animation( int startTime )
        {
            this.startTime = startTime;
        }
    }
}
