/*
 * Drives each GL frame: nothing runs until the text renderer has a non-zero target size, then the
 * scene manager and sound player are updated, the scene is drawn, and the thread sleeps away what
 * is left of a fixed frame budget. Surface creation rebuilds the native UI manager, and each size
 * change sets the native resolution, fills the status bar widgets from layout data, then resumes
 * the current scene.
 */
package com.galnenia.iruna_alpha;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import app.config.BotDetector;
import app.config.CrashReporter;
import app.config.FrameTimer;
import log.PlacementTimer;

import app.ui.GlTextRenderer;

import audio.SePlayer;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

	/**
	 * Uptime after the previous frame's sleep. It is zero before the first frame, so the first
	 * computed sleep is negative and skipped.
	 */
	private static double lastFrameEndMs;
	private static double frameStartMs;

	private static int frameRate = 30;

	/**
	 * 1000 / 30 gives about 33.33 ms per frame.
	 */
	private static double frameTimeMs = 1000.0 / (double)frameRate;

	@Override
	public void onDrawFrame(GL10 gl) {
		if (GlTextRenderer.getTargetHeight() == 0 || GlTextRenderer.getTargetWidth() == 0) return;
		SceneManager.getInstance().update();
		SePlayer.getInstance().update();
		SceneManager.getInstance().drawFrame();
		FrameTimer.tickFrame();

		if (PlacementTimer.getState() == 2) {
			GlTextRenderer.takeScreenshot();
			PlacementTimer.setState(0);
		} else if (PlacementTimer.getState() == 3) {
			PlacementTimer.processState();
		}

		frameStartMs = SystemClock.uptimeMillis();

		// sleep for whatever is left of the frame budget
		int sleepTime = (int)(frameTimeMs - frameStartMs + lastFrameEndMs);
		// frameStartMs minus lastFrameEndMs is the time this frame's work took. With 20 ms of work
		// the sleep is (int)(33.33 - 20) = 13 ms, and 34 ms or more of work skips the sleep.
		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				CrashReporter.report(e);
			}
		}
		lastFrameEndMs = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GlTextRenderer.setupGlState();

		// With a display cutout in immersive mode, the width loses the left inset twice and the
		// height loses the bottom inset; the native layout is scaled from a 480 by 320 base.
		if (ISFramework.hasDisplayCutout() && ISFramework.immersiveMode)
			NativeUImanager.setResolution(480, 320, ISFramework.screenBounds.right - ISFramework.cutoutInsets.left * 2, ISFramework.screenBounds.bottom - ISFramework.cutoutInsets.bottom);
		else 
			NativeUImanager.setResolution(480, 320, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());

		byte[] bytes = NativeUImanager.loadRawResource(R.raw.statusbar);
		byte[] bytes2 = NativeUImanager.loadRawResource(R.drawable.parts_icon01);

		if (bytes.length != 0 && bytes2.length != 0)
			NativeUImanager.loadSSaFromByte(ISFramework.uiDataPaths[2], ISFramework.partsIconPaths[0], bytes, bytes2, 4);
		ISFramework.BatteryReceiver.loadGauge();
		ISFramework.SignalStrengthListener.shownLevel = 0;
		ISFramework.SignalStrengthListener.updateSignalIcon();
		// The time text's font size is entry 3 minus entry 1 of this part position, and its
		// position is entries 0 and 1; the layout file is deleted once these are read.
		int[] timerStrPos = NativeUImanager.getPartsPosition(ISFramework.uiDataPaths[2], "sb_time_str");
		ISFramework.TimeReceiver.setFontSize(timerStrPos[3] - timerStrPos[1]);
		ISFramework.TimeReceiver.setPosition(timerStrPos[0], timerStrPos[1]);
		NativeUImanager.deleteSsaFile(ISFramework.uiDataPaths[2]);

		SceneManager.getInstance().resumeCurrentScene();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GlTextRenderer.init(gl, ISFramework.getActivity().getApplicationContext());

		NativeUImanager.deleteManager();
		NativeUImanager.init();

		BotDetector.init();
	}

	public static int getFrameRate() {
		return frameRate;
	}

	/** The time budget of one frame, in ms. */
	public static double getFrameTime() {
		return frameTimeMs;
	}
}
