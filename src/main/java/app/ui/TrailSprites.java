/*
 * Draws a sprite marker as three copies trailing behind an anchor point, with a pulsing shadow
 * sprite under the lead copy. init sets the anchor and creates the points and sprites, so it must
 * run before update or any drawing. Drag and bounce calls set a velocity or kick the lead point.
 * Each frame, update eases the points toward their targets and cycles the shadow's alpha.
 */
package app.ui;

import com.galnenia.iruna_en.R;

import app.config.FrameTimer;
import geometry.TouchPoint;

public class TrailSprites
{
    /**
     * Per-point easing factors. Each update moves point i this fraction of the way toward its
     * target, so later points lag further behind.
     */
    static final float[] springFactors = new float[] { 0.1F, 0.05F, 0.025F };
    private Sprite mainSprite;
    private Sprite shadowSprite;
    private TouchPoint[] trail;
    private int elapsed;
    private int maxAlpha;
    private int maxSpeed;
    private float velocityX;
    private float velocityY;
    private int anchorX;
    private int anchorY;

    public TrailSprites()
    {
        this.trail = new TouchPoint[3];
        this.maxAlpha = 255;
    }

    public void draw()
    {
        // Releases both sprites rather than drawing them; release() is another name for this.
        this.mainSprite.release();
        this.shadowSprite.release();
    }

    public void drawTrail()
    {
        int i;
        for (i = 0; i < 3; ++i) {
            this.mainSprite.setOffset( (int) this.trail[i].x, (int) this.trail[i].y );
            this.mainSprite.drawAdditive();
        }
        // The shadow sprite follows only the lead point.
        this.shadowSprite.setOffset( (int) this.trail[0].x, (int) this.trail[0].y );
        this.shadowSprite.drawAdditive();
    }

    public void init( int x, int y )
    {
        this.anchorX = x;
        this.anchorY = y;
        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
        for (int i = 0; i < 3; ++i) {
            this.trail[i] = new TouchPoint( x, y );
        }

        this.mainSprite = new Sprite();
        this.mainSprite.loadResource( R.drawable.sprite_test );
        this.mainSprite.setSize(
            (int) ( this.mainSprite.getWidth() * GlTextRenderer.getScreenInfo().getHeightScale() ),
            (int) ( this.mainSprite.getHeight() * GlTextRenderer.getScreenInfo().getHeightScale() )
        );
        this.mainSprite.setOffset( x, y );
        this.mainSprite.setMirrored( true );

        this.shadowSprite = new Sprite();
        this.shadowSprite.loadResource( R.drawable.sprite_test2 );
        this.shadowSprite.setSize(
            (int) ( this.shadowSprite.getWidth() * GlTextRenderer.getScreenInfo().getHeightScale() ),
            (int) ( this.shadowSprite.getHeight() * GlTextRenderer.getScreenInfo().getHeightScale() )
        );
        this.shadowSprite.setMirrored( true );
        this.shadowSprite.setOffset( x, y );

        // The speed cap, by integer division: 42 on a screen 720 pixels high.
        this.maxSpeed = 30720 / GlTextRenderer.getScreenHeight();
        this.elapsed = 0;
    }

    public void update()
    {
        float speed = (float) Math.sqrt( this.velocityX * this.velocityX + this.velocityY * this.velocityY );
        // Longer velocities are scaled down to the cap with their direction kept: (60, 80) with
        // cap 42 becomes (25.2, 33.6).
        if ( this.maxSpeed < speed ) {
            this.velocityX = this.velocityX * this.maxSpeed / speed;
            this.velocityY = this.velocityY * this.maxSpeed / speed;
        }

        float spring = springFactors[0];
        // The lead point eases toward the anchor plus the velocity: going from 0 toward 100 it
        // moves to 10, then to 19.
        this.trail[0].x = this.trail[0].x * ( 1.0F - spring ) + ( this.anchorX + this.velocityX ) * spring;
        this.trail[0].y = this.trail[0].y * ( 1.0F - spring ) + ( this.anchorY + this.velocityY ) * spring;

        for (int i = 1; i < 3; ++i) {
            spring = springFactors[i];
            // Each later point eases toward the point ahead of it, as already updated this frame.
            this.trail[i].x = this.trail[i].x * ( 1.0F - spring ) + this.trail[i - 1].x * spring;
            this.trail[i].y = this.trail[i].y * ( 1.0F - spring ) + this.trail[i - 1].y * spring;
        }

        this.elapsed = (int) ( this.elapsed + FrameTimer.getFrameDelta() );
        int halfAlpha = this.maxAlpha / 2;

        // The shadow alpha pulses over a 4000-unit cycle, rising from half to full over the first
        // 2000 and falling back to half over the next 2000, then wrapping. With maxAlpha 255,
        // elapsed 1000 gives 127 + 63 = 190 and elapsed 3000 gives 255 - 63 = 192.
        if ( 2000 + 2000 < this.elapsed ) {
            this.elapsed -= 2000 + 2000;
            this.shadowSprite.setAlpha( halfAlpha + this.elapsed * halfAlpha / 2000 );
        } else if ( 2000 < this.elapsed ) {
            this.shadowSprite.setAlpha( this.maxAlpha - halfAlpha * ( this.elapsed - 2000 ) / 2000 );
        } else {
            this.shadowSprite.setAlpha( halfAlpha + this.elapsed * halfAlpha / 2000 );
        }
    }

    public void resetVelocity()
    {
        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
    }

    public void setDragOffset( float offsetX, float offsetY )
    {
        // The velocity is the drag point's offset from the anchor, so the lead point heads for the
        // drag point itself, within the speed cap.
        this.velocityX = offsetX - this.anchorX;
        this.velocityY = offsetY - this.anchorY;
    }

    public void bounceDown()
    {
        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
        // The velocity is cleared and the lead point jumps maxSpeed along +y from the anchor, so
        // the springs pull it back.
        this.trail[0].y = this.anchorY + this.maxSpeed;
    }

    public void bounceUp()
    {
        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
        this.trail[0].y = this.anchorY - this.maxSpeed;
    }

    // Other names VirtualKeypad uses for the members above.
    public void release()
    {
        this.draw();
    }

    public void stop()
    {
        this.resetVelocity();
    }

    public void endTouch()
    {
        this.resetVelocity();
    }

    public void pressLower()
    {
        this.bounceDown();
    }

    public void pressUpper()
    {
        this.bounceUp();
    }

    public void moveTo( float x, float y )
    {
        this.setDragOffset( x, y );
    }
}
