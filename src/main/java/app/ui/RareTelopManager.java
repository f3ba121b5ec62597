/*
 * Queues rare-item banners and runs each one through a frame-driven state machine. A white bar
 * grows to full height and is swapped for a tinted bar. The caption then slides in while a
 * rare-drop effect plays, the bar rises to a fixed line and holds, the caption slides out and the
 * bar fades. The singleton's start() must run before banners are added, because it sets the scale
 * factors used by toScreenX, toScreenY and each Telop's font size. updateQueue advances every
 * banner once per frame, starts the next one and drops the head once it reaches state 8.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;

import app.config.FrameTimer;
import app.player.MbacAnimation;
import app.skill.ItemInventory;
import geometry.Vector3;

import java.util.Vector;

public class RareTelopManager
{
    private static final RareTelopManager instance = new RareTelopManager();
    private boolean active = false;
    private boolean finished;
    private float telopTime;
    private final MbacAnimation effectPlayer;
    private boolean effectStarted;
    private boolean textStarted;
    private final Vector3 position;
    private int frameCounter;
    private int pendingIndex;
    private int lastIndex;
    private boolean fadeStarted;
    private float scaleX;
    private float scaleY;
    private float elapsedTime;
    private int baseAlpha;
    private int durationFrames;
    private int telopWidth;
    /**
     * telops and telopDelays are parallel lists: entry i of telopDelays is the state the banner
     * before telop i must reach before telop i starts. addTelop always stores 5.
     */
    private final Vector telops;
    private final Vector telopDelays;
    private final Vector queuedItems;

    private final TelopLayer[] layers;
    
    /**
     * Wraps one ColorPolygon plus its bounds. The members act on the sprite's fields as written:
     * moveClamped grows height and width, setX writes y, and setOffsetY writes height.
     */
    public class TelopLayer
    {
        ColorPolygon sprite;
        public int limitY;
        public int limitX;
        public int offsetY;
        public int offsetX;
        private int colorR;
        private int colorG;
        private int colorB;
        private int colorA;

        public void move(int x, int y)
        {
            sprite.x += x;
            sprite.y += y;
        }
        /**
         * Grows height by dx up to limitX and width by dy up to limitY, then pushes both to the
         * polygon. For example, height 30 with dx 6 and limitX 32 gives 32.
         */
        public void moveClamped(int dx, int dy)
        {
            sprite.height += dx;
            if(sprite.height > limitX)
            {
                sprite.height = limitX;
            }
            sprite.width += dy;
            if(sprite.width > limitY)
            {
                sprite.width = limitY;
            }
            sprite.setSize(sprite.width, sprite.height);
        }
        public void draw() 
        {
            if(sprite.visible)
            {
                sprite.draw();
            }
        }

        public int getY() 
        {
            return sprite.y;
        }

        public void setX(int x) 
        {
            sprite.y = x;
        }

        public void setVisible(boolean visible) 
        {
            sprite.visible = visible;
        }

        public void setPosition(int x, int y) {
            sprite.x = x;
            sprite.y = y;
        }
        public void setOffsetY(int y) 
        {
            sprite.height = y;
        }
        public void setLimitX(int limitX) {
            this.limitX = limitX;
        }

        public void setLimitY(int limitY) {
            this.limitY = limitY;
        }

        /**
         * Replaces the polygon with a zero-sized, invisible one, so any earlier size, position or
         * color is lost; setColor has to follow.
         */
        public void reset() {
            this.colorA = 0;
            this.colorB = 0;
            this.colorG = 0;
            this.colorR = 0;

            sprite = new ColorPolygon(0, 0, 0, 0);

            this.sprite.alphaTest = true;
            this.sprite.visible = false;
            this.offsetX = 0;
            this.offsetY = 0;
            this.limitX = 0;
            this.limitY = 0;
        }

        /**
         * Caches the four components so setAlpha can rewrite one of them while keeping the rest.
         * All four corners get the same values, giving a flat fill.
         */
        public void setColor(int r, int g, int b, int a) {
            colorR = r;
            colorG = g;
            colorB = b;
            colorA = a;
            this.sprite.setTopLeftColor(r, g, b, a);
            this.sprite.setTopRightColor(r, g, b, a);
            this.sprite.setBottomLeftColor(r, g, b, a);
            this.sprite.setBottomRightColor(r, g, b, a);
        }

        /**
         * Negatives are clamped to 0, and the value is passed as setColor's first argument while
         * the cached second to fourth components are kept. Case 7 of advanceState drives this with
         * the shrinking remainingCount.
         */
        public void setAlpha(int alpha) {
            if (alpha < 0) {
                alpha = 0;
            }
            this.setColor(alpha, colorG, colorB, colorA);
        }

        public void setWidth(int width) {
            this.sprite.width = width;
        }

        public void setFlipped(boolean flipped) {
            this.sprite.alphaTest = flipped;
        }

    }

    /**
     * One banner, made of two TelopLayers, its own rare-drop effect and a caption. advanceState
     * moves it through state 0 (waiting), 1 (start), 2 to 7 (animating) and 8 (done).
     */
    public class Telop {
        int state;
        TelopLayer[] layers;
        int remainingCount;
        int targetX;
        int targetY;
        int speed;
        int step;
        String text;
        int textWidth;
        int posX;
        int posY;
        boolean visible;
        MbacAnimation effect;
        private float effectDuration;
        private float effectElapsed;
        boolean effectActive;
        int holdCounter;
        int holdFrames;
        Vector3 effectPosition;
        int slideSpeed;
        int exitCounter;
        boolean showText;
        int maxWidth;
        
        /**
         * Draws the caption twice for a drop shadow: black, offset 4 px right and down, then white
         * on top. The y is lifted by half the font size to center the text vertically.
         */
        private void drawText()
        {
            GlTextRenderer.setFontSize(maxWidth);
            GlTextRenderer.setTextColor(0xFF000000);

            GlTextRenderer.drawTextCentered(ISFramework.getString("format_rare_telop_manager_get_rare_item")+" " + text, posX + 4, posY + 4 - GlTextRenderer.fontSize/2);

            GlTextRenderer.setTextColor(0xffffffff);
            GlTextRenderer.drawTextCentered(ISFramework.getString("format_rare_telop_manager_get_rare_item")+" " + text, posX, posY - GlTextRenderer.fontSize/2);
        }
        public void draw()
        {
            if (!visible) {
                return;
            }
            
            GlTextRenderer.resetViewport();
            
            for(int i = 0;i < 2;i++)
            {
                this.layers[i].draw();
            }
            
            GlTextRenderer.refreshLayout();
            
            if(effectActive)
            {
                GlTextRenderer.setupOrtho2DNoClear();
                GlTextRenderer.getGl().glPushMatrix();
                this.effect.bindPosition(this.effectPosition);
                this.effect.drawFrame(false);
                GlTextRenderer.getGl().glPopMatrix();
            }
            
            if(this.showText)
            {
                drawText();
            }
        }
        
        /**
         * Parameters land in differently named fields. colorTextCount becomes remainingCount (fade
         * start), limitX becomes targetX (bar height) and limitY becomes targetY (growth per
         * frame). The remainingCount parameter becomes speed (rise stop line), and the speed
         * parameter becomes step (fade per frame). addTelop passes 150, 32, 50, 10 and 6, so the
         * bar grows in steps of 6 up to 32, rises to 50 and fades from 150 in steps of 10.
         */
        public void init(String text, int colorTextCount, int limitX, int remainingCount, int speed, int limitY,
                        int holdFrames, int slideSpeed, float width_scale)
        {
            this.state = 0;
            
            this.layers = new TelopLayer[2];
            int i = 0;
            for (i = 0;i < 2;i++)
            {
            this.layers[i] = new TelopLayer();
            this.layers[i].reset();
            }
            this.layers[0].setColor(this.remainingCount, 0, 0, 0);
            this.layers[1].setColor(0xFF, 0xFF, 0xFF, 0xFF);
            
            this.remainingCount = colorTextCount;
            this.targetX = limitX;
            this.targetY = limitY;
            
            this.speed = remainingCount;
            this.step = speed;
            
            this.text = text;
            this.posX = 0;
            this.posY = 0;
            this.visible = false;
            
            this.effect = new MbacAnimation();
            this.effect.markDirty();
            // The effect length is the loader's return value times 100; update() compares it with
            // the summed frame deltas.
            this.effectDuration = this.effect.loadMbacZip("effect.zip", "efct_raredrop.d4d", 0, 5.0F) * 100;
            
            Vector3 origin = new Vector3();
            origin.x = GlTextRenderer.getTargetHeight() * 0.5F / GlTextRenderer.getTargetWidth();
            origin.y = 0.5F;
            origin.z = 1.0F;
            this.effect.setOrigin(origin);
            this.effect.setFrame(this.effectDuration);
            
            this.effectElapsed = 0.0F;
            this.effectActive = false;
            this.holdCounter = 0;
            this.holdFrames = holdFrames;
            this.effectPosition =new Vector3(0.0F, 0.0F, 0.0F);
            this.slideSpeed = slideSpeed;
            this.exitCounter = 0;
            this.showText = false;
            // Reads the manager's scaleX, so the font size is 0 unless start() ran first.
            this.maxWidth = (int)(scaleX * width_scale);
        }
        public int getState()
        {
            return this.state;
        }

        public void setState(int state)
        {
            this.state = state;
        }


        /**
         * Entered from state 1. The caption center is placed at -textWidth/2, so the caption
         * starts fully left of x 0. The white bar appears in the screen center at zero height. The
         * tinted bar is prepared at full height but hidden, colored from remainingCount.
         */
        public void show()
        {
            this.state = 2;
            this.effectActive = true;
            
            this.effectElapsed = 0;
            this.effect.setFrame(0);
            
            this.textWidth = toScreenY((int)GlTextRenderer.measureTextWidth(this.text));
            this.posX = -this.textWidth / 2;
            this.posY = GlTextRenderer.getTargetHeight() / 2;
            
            this.layers[1].setFlipped(true);
            this.layers[1].setLimitY(GlTextRenderer.getTargetWidth());
            this.layers[1].setLimitX(toScreenX(this.targetX));
            this.layers[1].setPosition(GlTextRenderer.getTargetWidth() / 2, GlTextRenderer.getTargetHeight() / 2);
            this.layers[1].setOffsetY(0);
            this.layers[1].setWidth(GlTextRenderer.getTargetWidth());
            this.layers[1].setVisible(true);
            
            this.layers[0].setFlipped(true);
            this.layers[0].setLimitY(GlTextRenderer.getTargetWidth());
            this.layers[0].setLimitX(toScreenX(this.targetX));
            this.layers[0].setPosition(GlTextRenderer.getTargetWidth() / 2, GlTextRenderer.getTargetHeight() / 2);
            this.layers[0].setOffsetY(toScreenX(this.targetX));
            this.layers[0].setWidth(GlTextRenderer.getTargetWidth());
            this.layers[0].setVisible(false);
            this.layers[0].setColor(this.remainingCount, 84, 84, 84);
        }

        /**
         * effectActive turns off once the summed frame deltas reach effectDuration, and state 4
         * waits on that. The return value of advanceState decides whether draw() shows anything
         * this frame.
         */
        public void update() {
            if (this.effectActive) {
                this.effectElapsed = (float) (this.effectElapsed + FrameTimer.getFrameDelta());
                this.effect.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15.0 / 100.0));
                this.effect.advanceLooping();
                if (this.effectDuration - this.effectElapsed <= 0.0F) {
                    this.effectActive = false;
                }

            }
            this.visible = advanceState();
        }

        /**
         * Returns whether the banner is drawn this frame. States 0 and 8 draw nothing, and neither
         * does the frame that calls show().
         */
        public boolean advanceState() {
            switch (this.state) {
                case 0:
                case 8:
                    return false;
                case 1:
                    this.show();
                    return false;
                case 2:
                    // The bar grows by toScreenX(targetY) per frame. At scale 1 with 6 and 32 it
                    // reads 6, 12, ..., 30 and clamps at 32 on the sixth frame, which passes the
                    // check below.
                    this.layers[1].moveClamped(toScreenX(this.targetY), 0);
                    if (this.layers[1].sprite.height < toScreenX(this.targetX))
                        break;
                    this.layers[1].setVisible(false);
                    this.layers[0].setVisible(true);
                    this.state = 3;
                    this.showText = true;
                    return true;

                case 3:
                    // The caption center moves right by toScreenY(slideSpeed) per frame until it
                    // passes half the screen width, then is pinned there.
                    this.posX = this.posX + toScreenY(this.slideSpeed);
                    if (this.posX > GlTextRenderer.getScreenWidth() / 2) {
                        this.posX = GlTextRenderer.getScreenWidth() / 2;
                        this.state = 4;
                        return true;
                    }
                break;
                // Holds the centered caption until the effect finishes.
                case 4:
                    if (this.effectActive)
                        break;

                    this.state = 5;
                    return true;

                case 5:
                    // The rise speed ramps 2, 4, ..., up to slideSpeed (30 from addTelop) and then
                    // stays there; the caption's y follows the bar.
                    if (this.exitCounter >= this.slideSpeed)
                        this.exitCounter = this.slideSpeed;
                    else {
                        this.exitCounter += 2;
                    }
                    this.layers[0].move(0, -toScreenX(this.exitCounter));
                    this.posY = this.layers[0].getY();

                    // Once the bar is above toScreenX(speed) it is snapped back to that line, so
                    // at scale 1 it stops exactly at y 50.
                    if (this.layers[0].getY() < toScreenX(this.speed))
                    {
                        this.layers[0].setX(toScreenX(this.speed));
                        this.posY = this.layers[0].getY();

                        this.state = 6;
                        return true;
                    }
                    return true;
                case 6:
                    this.holdCounter += 1;
                    if (this.holdCounter < this.holdFrames)
                        break;
                    this.state = 7;
                    return true;

                case 7:
                    // Slides the caption off the right edge. The fade starts only when the caption
                    // center is past screenWidth + textWidth/2. It then runs one step per frame,
                    // so 150, 140, ..., 0 takes 15 frames before state 8.
                    if (this.posX < GlTextRenderer.getScreenWidth() + this.textWidth / 2) {
                        this.posX = this.posX + toScreenY(this.slideSpeed);

                        return true;
                    }

                    this.showText = false;

                    this.remainingCount -= this.step;
                    this.layers[0].setAlpha(this.remainingCount);
                    if (this.remainingCount > 0)
                        break;
                    this.remainingCount = 0;
                    this.state = 8;
                    return true;

                default:
                    this.state = 0;
                    return false;
            }

            return true;
        }
    }
    public static RareTelopManager getInstance() 
    {
        return instance;
    }
    /**
     * The manager-level layers get no sprites here; start() creates them by calling reset() on
     * each.
     */
    public RareTelopManager() {
        this.telops = new Vector();
        this.telopDelays = new Vector();

        this.layers = new TelopLayer[2];
        for (int i = 0; i < 2; i++) {
            this.layers[i] = new TelopLayer();
        }

        this.queuedItems = new Vector();
        this.effectPlayer = new MbacAnimation();
        this.position = new Vector3(0.0F, 0.0F, 0.0F);
    }
    /**
     * Adds nothing while the inventory still holds cram items. A new banner starts at once only if
     * the queue is empty or the last banner is past state 5. Otherwise it stays at 0 until
     * updateQueue() starts it.
     */
    // GameScene drives the banners through these names (as HudManager): start them with the
    // field and again on each new area, run and draw them every frame, drop them on leaving.
    public void init() {
        this.start();
    }

    public void onAreaEntered() {
        this.start();
    }

    public void release() {
        this.reset();
    }

    public void update(int sceneState, boolean onField, boolean blocked) {
        this.updateQueue();
    }

    public void draw() {
        this.drawTelops();
    }

    public void addTelop(String text) {
        if (ItemInventory.getInstance().getCramItems().size() > 0) {
            return;
        }

        Telop telop = new Telop();
        telop.init(text, 150, 32, 50, 10, 6, 48, 30, 16F);

        if (this.telops.size() == 0)
        {
            telop.setState(1);
        }
        else if (this.telops.size() > 0)
        {
            if (((Telop)this.telops.get(this.telops.size() - 1)).getState() > 5) {
                telop.setState(1);
            }

        }

        this.telops.add(telop);
        // Each banner gets delay 5, so it starts once the banner ahead of it reaches state 5, the
        // rising bar.
        this.telopDelays.add(5);
    }

    /**
     * Releases the manager-level effect and empties queuedItems, but leaves the telops queued;
     * start() is what clears them.
     */
    public void reset() {
        for (int i = 0; i < 2; i++) {
            this.layers[i].sprite.update();
        }
        this.active = false;
        this.effectPlayer.release();

        this.queuedItems.clear();
    }

    public void drawTelops() {
        for (int i = 0; i < this.telops.size(); i++)
        {
            ((Telop) telops.get(i)).draw();
        }
    }
    /**
     * Scale by the factors start() set. Both are 0 before the first start(), which makes every
     * converted length 0.
     */
    int toScreenX(int x) {
        return (int) (x * this.scaleX);
    }
    int toScreenY(int x) {
        return (int) (x * this.scaleY);
    }

    public void start() {
        this.active = true;
        this.baseAlpha = 150;
        // scaleY takes the screen info's getScaleX and scaleX takes its getScaleY, so toScreenX
        // uses the latter.
        this.scaleY = GlTextRenderer.getScreenInfo().getScaleX();
        this.scaleX = GlTextRenderer.getScreenInfo().getScaleY();
        this.frameCounter = 0;
        this.pendingIndex = 0;
        this.lastIndex = 0;
        this.telopWidth = toScreenX(16);
        this.finished = false;

        this.queuedItems.clear();
        this.effectPlayer.markDirty();
        this.telopTime = this.effectPlayer.loadMbacZip("effect.zip", "efct_raredrop.d4d", 0, 5.0F) * 100;

        Vector3 origin = new Vector3();
        origin.x = GlTextRenderer.getTargetHeight() * 0.5F / GlTextRenderer.getTargetWidth();
        origin.y = 0.5F;
        origin.z = 1.0F;
        this.effectPlayer.setOrigin(origin);
        this.effectPlayer.setFrame(this.telopTime);

        this.layers[0].reset();
        this.layers[1].reset();

        this.layers[0].setColor(this.baseAlpha, 0, 0, 0);
        this.layers[1].setColor(0xff, 0xff, 0xff, 0xff);

        this.durationFrames = 0;
        this.position.z = 0.0F;
        this.position.y = 0.0F;
        this.position.x = 0.0F;
        this.fadeStarted = false;
        this.effectStarted = false;
        this.elapsedTime = 0.0F;
        this.textStarted = false;

        // Banners from a previous area are discarded here, so onAreaEntered drops any banner still
        // in flight.
        this.telops.clear();
        this.telopDelays.clear();
    }
    public void updateQueue()
    {
        
        if (this.telops.size() > 0)
        {
            // Each banner updates before its successor is checked, so a successor set to 1 here
            // reaches show() later in this same pass.
            for (int i = 0; i < this.telops.size(); i++)
            {

                ((Telop)this.telops.get(i)).update();
                if (i <= this.telops.size() - 2)
                {
                    if ((((Telop)this.telops.get(i + 1)).getState() <= 0) && (((Telop)this.telops.get(i)).getState() >= ((Integer)this.telopDelays.get(i + 1)).intValue()))
                    {
                        ((Telop)this.telops.get(i + 1)).setState(1);
                    }

                }

            }

            // At most one finished banner leaves per call, and only from the head. A later banner
            // that reaches state 8 first waits until those ahead of it finish.
            if (((Telop)this.telops.get(0)).getState() == 8)
            {
                this.telops.remove(0);
                this.telopDelays.remove(0);
            }
        }
    }


}
