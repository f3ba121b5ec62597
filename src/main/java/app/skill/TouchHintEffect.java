/*
 * Shows a tappable hint in the scene. start loads an effect animation at a world position and
 * builds the text box, label icon and sizes. Each update moves the hit area to the screen point
 * projected on the previous frame. While that point's depth is below 1, the hint text and hit area
 * are live, and a tap inside the area calls ISFramework.moveTo and NativeConnection.getTreasure(0)
 * and ends the hint. state is 0 after construction, 1 after start, and 2 after stop or a
 * successful tap. update and drawTouchText use the box and label that start creates.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_en.R;

import app.config.FrameTimer;
import app.player.D4DAnimation;
import app.player.MbacAnimation;
import app.player.SceneObject;
import app.ui.ColorPolygon;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.Sprite;
import geometry.Geometry;
import geometry.Vector3;

public class TouchHintEffect extends SceneObject {
	private boolean       	active;
	private int 			state;
	private D4DAnimation  	sprite;
	private MbacAnimation 	animation;
	private int 			touchX;
	private int 			touchY;
	private int 			textWidth;
	private int 			lineSpacing;
	private HitSprite 		touchArea;
	private ColorPolygon  	colorBox;
	private Sprite 			label;
	
	TouchHintEffect() {
		this.name = null;
		this.active = false;
		this.state = 0;
		this.touchArea = new HitSprite();
		this.touchArea.setAlpha(127);
		this.touchArea.setCentered(true);
	}
	
	public float updatePosition() {
		if (this.prevPosition.z < 1.0f) {
			this.touchArea.setEnabled(true);
			// The hit square grows as depth falls: at z 0.5 on a 480-wide screen it is 900 divided
			// by nearPlane pixels per side, and it shrinks to zero as z nears 1.
			int area = (int)((1.0f - this.prevPosition.z) * 2.0f * (GlTextRenderer.getScreenWidth() * 900 / 480.0f) / GlTextRenderer.nearPlane);
			this.touchArea.setOffset((int)this.prevPosition.x, GlTextRenderer.getScreenHeight() - (int)this.prevPosition.y);
			this.touchArea.setSize(area, area);
			this.touchX = (int)(this.prevPosition.x - this.textWidth / 2);
			// The y value is measured from the other screen edge, matching the offset already
			// given to the hit area above.
			this.touchY = GlTextRenderer.getScreenHeight() - (int)this.prevPosition.y;
			this.colorBox.setPosition(this.touchX, this.touchY);
		} else {
			this.touchArea.setEnabled(false);
		}
		
		return this.prevPosition.z;
	}
	
	public void drawSprites() {
		GlTextRenderer.getGl().glPushMatrix();
		if (this.sprite != null) {
			this.sprite.drawFrame();
		} else if (this.animation != null) {
			this.animation.update();
		}
		GlTextRenderer.getGl().glPopMatrix();
	}
	
	public void drawTouchText() {
		if (this.prevPosition.z < 1.0f) {
			GlTextRenderer.setFontSize(this.lineSpacing);
			// Black copies offset by one pixel each way draw an outline under the white text that
			// is drawn last.
			GlTextRenderer.setTextColor(-16777216);
			GlTextRenderer.drawText("Touch!!", this.touchX + 1, this.touchY + 1);
			GlTextRenderer.drawText("Touch!!", this.touchX + (-1), this.touchY + (-1));
			GlTextRenderer.setTextColor(-1);
			GlTextRenderer.drawText("Touch!!", this.touchX, this.touchY);
			this.label.setOffset(this.touchX + (int)GlTextRenderer.measureTextWidth("Touch") / 2, this.touchY + this.lineSpacing);
			this.label.draw();
		}
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public void start(int effectType, Vector3 position) {
        super.markDirty();
		this.active = true;
		this.state = 1;
		this.transform = position;
		if (effectType == 1) {
			this.sprite = new D4DAnimation();
            this.sprite.markDirty();
			this.sprite.setFrameStep(16);
			this.sprite.loadFromZip("effect.zip", "effect_7019.d4d");
			this.sprite.copyPosition(this.transform);
		}
		if (effectType == 2) {
			this.animation = new MbacAnimation();
            this.animation.markDirty();
			this.animation.loadMbacZip("effect.zip", "effect_7019.d4d", 2, 15.0f);
			this.animation.copyPosition(this.transform);
			// Multiplying then dividing by 100 keeps the integer frame count. The last frame index
			// times 15, matching the 15.0f step passed on load, gives for example 285 for a
			// 20-frame effect.
			int maxFrame = (NativeGraphics.getMaxFrame("effect_7019.d4d", 0) * 100 / 100 - 1) * 15;
			this.animation.setMaxFrame(maxFrame);
			this.animation.setLoopState(1);
		}
		
		EffectManager.getInstance().addSimpleEffect(90, this.transform, new Vector3(0.4f, 0.4f, 0.4f));
		this.textWidth = (int)GlTextRenderer.measureTextWidth("Touch!!");
		this.lineSpacing = GlTextRenderer.getScreenHeight() / 24;
		this.colorBox = new ColorPolygon(0, 0, 0, 0);
		this.colorBox.setTopLeftColor(255, 0, 0, 0);
		this.colorBox.setTopRightColor(255, 0, 0, 0);
		this.colorBox.setBottomLeftColor(255, 0, 0, 0);
		this.colorBox.setBottomRightColor(255, 0, 0, 0);
		int boxHeight = (int)(GlTextRenderer.getTargetHeight() / 320.0f * 12.0f);
		int boxWidth = (int)GlTextRenderer.measureTextWidth("Touch!!");
		this.colorBox.setSize(boxWidth, boxHeight);
		this.label = new Sprite();
		this.label.setImage(R.drawable.mail_item_0);
		this.label.setSize(this.lineSpacing, this.lineSpacing);
	}
	
	public void stop() {
		this.state = 2;
		this.active = false;
	}
	
	public void update() {
		this.updatePosition();
		if (this.sprite != null) {
			this.sprite.updateFrame();
		} else if (this.animation != null) {
			// Frame speed is the frame delta scaled by 30/100, so a delta of 33 plays at 9.9.
			this.animation.setFrameSpeed((float)(FrameTimer.getFrameDelta() * 30.0d / 100.0d));
			this.animation.advanceLooping();
		}
		// The projection is stored after updatePosition has run, so positioning always uses the
		// previous frame's screen point.
		this.prevPosition = Geometry.toScreen(this.transform);
	}
	
	public float onTouch(float x, float y) {
		// Taps are ignored unless the hint was started and not yet stopped or tapped; a hit
		// returns 1, and anything else returns 0.
		if (this.active == false || this.state != 1) {
			return 0.0f;
		}
		if (this.touchArea.containsPoint(x, y) == true) {
			ISFramework.moveTo((int)x, (int)y);
			NativeConnection.getTreasure(0);
			this.state = 2;
			this.active = false;
			return 1.0f;
		} else {
			return 0.0f;
		}
	}
	
	@Override
	public void draw(int layer) {
		super.draw(layer);
		this.drawSprites();
	}
}
