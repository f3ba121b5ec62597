/*
 * Extends the dialog widget with a text window that reveals a message's characters over time:
 * startDialog sizes a ProgressLabel from the layout part for the given mode, update advances the
 * shown count by each frame's delta and pushes it to the label, and draw paints the label over the
 * base dialog. reset drops the window, so update and draw skip it until the next startDialog.
 */
package app.ui2;

import app.config.FrameTimer;
import app.ui.GlTextRenderer;
import app.ui.ProgressLabel;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class DialogItemScreen extends DialogWidget {
	private ProgressLabel textWindow;
	private int totalChars;
	private int shownChars;

	/**
	 * True once the shown count reaches the total; with a total of 0, as after reset, it is true
	 * at once.
	 */
	public boolean isTextDone() {
		return this.totalChars <= this.shownChars;
	}

	@Override
	public void draw() {
		super.draw();
		if (this.textWindow != null) {
			this.textWindow.描画();
		}

	}

	public void startDialog(int mode, int totalChars) {
		super.update();
		int[] bounds = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogtext_str" + mode);
		this.shownChars = 0;
		this.totalChars = totalChars;
		// Layout bounds are left, top, right, bottom in screen pixels; dividing by the screen
		// scale gives the label's units, e.g. left 300 at scale 1.5 becomes x 200.
		float x = (float)bounds[0] / GlTextRenderer.getScreenInfo().getScaleX();
		float y = (float)bounds[1] / GlTextRenderer.getScreenInfo().getScaleY();
		float width = (float)(bounds[2] - bounds[0]) / GlTextRenderer.getScreenInfo().getScaleX();
		float height = (float)(bounds[3] - bounds[1]) / GlTextRenderer.getScreenInfo().getScaleY();
		this.textWindow = new ProgressLabel((int)x, (int)y, (int)width, (int)height, this.shownChars, this.totalChars);
	}

	@Override
	public void reset() {
		this.textWindow = null;
		this.totalChars = 0;
		this.shownChars = 0;
		super.reset();
	}

	@Override
	public void update() {
		if (this.textWindow != null) {
			// Adds this frame's delta to the running count and truncates to int before handing it
			// to the label.
			this.shownChars = (int)((float)this.shownChars + FrameTimer.getFrameDelta());
			this.textWindow.setValue(this.shownChars);
			this.textWindow.updateBar();
		}

		super.update();
	}

	// The names the relic screens call the countdown by. Its one button cancels, so a finished
	// dialog is a cancelled count, and a count whose text has all shown is complete.
	public void setup() {
		reset();
	}

	public void setTexts(String[] items, String cancelLabel) {
		setupMessage(items, cancelLabel);
	}

	public void setupCancelMessage(String[] items, String cancelLabel) {
		setupMessage(items, cancelLabel);
	}

	public void startCount(int mode, int totalChars) {
		startDialog(mode, totalChars);
	}

	public boolean isCancelled() {
		return isFinished();
	}

	public boolean isCompleted() {
		return isTextDone();
	}

	public boolean isCountFinished() {
		return isTextDone();
	}
}
