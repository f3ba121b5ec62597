package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import app.config.ReportConfig;
import geometry.Vector3;

public abstract class RenderObject {
	protected int alphaTestFlag;		//描画フラグ

	public void update(int value) {}

	/**
	 * DrawQueue renders an object for a layer. The kinds of object override this under one of
	 * four names (render, draw, drawPass, onRender), so each hands on to the next and every
	 * override is reached once.
	 */
	public void render(int layer) {
		draw(layer);
	}

	// drawn by itself, outside the queue, in the first pass
	public void render() {
		render(0);
	}

	public void draw(int pass) {
		drawPass(pass);
	}

	public void drawPass(int pass) {
		onRender(pass);
	}

	public void onRender(int pass) {}

	// Kinds that know where they were last drawn override this with checkOnScreen.
	public boolean isOnScreen() {
		return true;
	}

	// A projected position (pixels on x and y, depth on z) lies on the screen and inside the
	// depth range, as FieldCharacter tests it.
	protected boolean checkOnScreen(Vector3 screenPos) {
		return screenPos.z > 0.0F && screenPos.z < 1.0F
				&& screenPos.x > 0.0F && screenPos.x < (float) GlTextRenderer.getScreenWidth()
				&& screenPos.y > 0.0F && screenPos.y < (float) GlTextRenderer.getScreenHeight();
	}
	
	public int isEnabled() {
		return alphaTestFlag;
	}

	public Vector3 getInstance() {
		return transform;
	}

	public boolean checkGuildStatus(){
		return false;
	}

	public boolean isShowing() {
		return this.isAlphaTestValue(alphaTestFlag);
	}
	
	public boolean isAlphaTestValue(int flag) {
		return flag == 1;
	}
	
	
	public RenderObject(){
		// -3 is the initial flag; isShowing is true only when the flag is 1.
		this.alphaTestFlag=-3;		
		
		transform =new Vector3(); //座標のオブジェクト生成
	}

	protected Vector3 transform;

	public void setPosition(float inX, float inY, float inZ) {
		transform.x=inX;
		transform.y=inY;
		transform.z=inZ;
	}
	
	public void setTransform(Vector3 vec) {
		// The given vector is stored, not copied, so later setPosition calls change it for the
		// caller too.
		transform = vec;
	}

	public void setY(float inY) {
		transform.y=inY;
	}

	public void setAlphaTestFlag( int flag ){
		// 描画フラグをセットする
		if ( flag != -2 && flag != -1 ){
			alphaTestFlag = flag;
		}
		else{
			if(ReportConfig.getReleaseMode()==1){
				String str="setUseAlphaTestFlag Error "+flag;
				ISFramework.showToast(str);
			}
		}
	}
}
