/*
 * Plays background music through one shared MediaPlayer and tracks the current track, fade state,
 * a playback lock, a saved pending request and nested pause calls. Each track comes from an ogg
 * entry inside a zip archive, which is copied to a temp file before the player opens it. The track
 * names "00" and "0" fall back to a bundled raw resource when the archive yields no data. The
 * player volume is always the fade level times the user volume, and updateFade moves the fade
 * level by one step per call. A nonzero playLock makes playIfChanged and requestBgm do nothing
 * until unlockPlayback, reset or another applyBgm clears it.
 */
package audio;

import android.app.Activity;
import android.app.KeyguardManager;
import android.media.MediaPlayer;

import app.config.CrashReporter;
import app.config.ReportConfig;
import app.field.MapManager;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_en.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BgmPlayer {
	private MediaPlayer mediaPlayer;
	private String currentName = "";
	/**
	 * Built when the class first loads, so the constructor's ISFramework.getActivity() call needs
	 * an activity by then.
	 */
	private static BgmPlayer instance = new BgmPlayer();
	/**
	 * 0 means no fade, 1 fades out and then stops the player, and 2 fades in up to full volume
	 * (see updateFade).
	 */
	private int fadeMode;
	private float fadeVolume;
	private float bgmVolume;
	private float fadeStep;
	/**
	 * applyBgm sets this from its lock argument.
	 */
	private int playLock = 0;
	private String pendingName = "";
	private boolean loopPending;
	/**
	 * Counts pause calls not yet matched by a resume.
	 */
	private int pauseDepth;
	private boolean playPending;

	private BgmPlayer() {
		mediaPlayer = new MediaPlayer();
		int volume = ISFramework.getActivity()
				.getSharedPreferences("IRUNA_ALPHA", 0).getInt("BGM_VOLUME",
						100);
		// A stored value outside 0..100 mutes the music, and 100 gives 1.0.
		if ((volume < 0) || (volume > 100))
			volume = 0;
		// fadeVolume is still 0 here, so the player is silent until a later applyVolume uses the
		// value reset() sets.
		setBgmVolume(volume * 0.01F);
		reset();
	}

	private void pausePlayer() {
		// Every call adds one, even when already paused, so playback needs the same number of
		// resumes.
		pauseDepth++;
		try {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
			// mediaPlayerがプレイヤー・ステートでなかったり、停止されている場合
			CrashReporter.report(e);
		}
		return;
	}

	private void resumePlayer() {
		pauseDepth -= 1;
		// Two pauses need two resumes: the first leaves depth 1 and does nothing, the second
		// reaches 0 and starts the player, but only if a track name is set.
		if (pauseDepth == 0) {
			if ((this.currentName == null) || (this.currentName.length() <= 0)) {
				return;
			}
			this.mediaPlayer.start();
			return;
		}
		// Extra resumes are clamped so a later pause still counts from zero.
		if (pauseDepth < 0) {
			pauseDepth = 0;
			return;
		}
	}

	private void startBgm(String fileName, boolean looping, int BGM_VOL_INDEX) {
		loadBgm(fileName, looping);
		// Rewinds so the track starts from the beginning even if the same file was already loaded.
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		// applyBgm passes 2 here to fade in from the current fadeVolume, and play passes 0.
		fadeMode = BGM_VOL_INDEX;
		applyVolume(fadeVolume);
		pauseDepth = 0;
		KeyguardManager kMgr = (KeyguardManager) GlTextRenderer.getContext()
				.getSystemService(Activity.KEYGUARD_SERVICE);
		// While the lock screen is up the track is paused at once with depth 1, so one resume
		// starts it.
		if (kMgr.inKeyguardRestrictedInputMode())
			pausePlayer();
	}

	public static String bgmPathForId(int id) {
		return String.format("/bgm/%1$d.zip", id);
	}

	public static String bgmPathForName(String name) {
		return String.format("/bgm/%1$s.zip", name);
	}

	public static String getBgmFileName(int id) {
		return bgmPathForId(id);
	}

	public static BgmPlayer getInstance() {
		return instance;
	}

	// カレントのBGMを解放し、新しくBGMを読み込む
	private void loadBgm(String fileName, Boolean looping) {
		try {
			String path = "bgm/" + fileName + ".zip";
			byte[] data = NativeUnzip.getZipedFile(path, fileName + ".ogg");
			// A null result throws here and is reported by the outer catch.
			if (data.length != 0) {
				try {
					File tempFile = File.createTempFile("tmp", ".ogg",
							ISFramework.getActivity().getApplicationContext()
									.getCacheDir());
					tempFile.deleteOnExit();
					FileOutputStream fos = new FileOutputStream(tempFile);
					fos.write(data);
					fos.close();

					FileInputStream fis;

					fis = new FileInputStream(tempFile);
					try {
						// reset returns the player to the idle state so a new data source can be
						// set. If that fails, a fresh player takes its place.
						mediaPlayer.reset();
					} catch (IllegalStateException e) {
						CrashReporter.reportWithMessage(e, "bgm reset");
						// リセットできない場合はプレイヤーを作り直す
						mediaPlayer = new MediaPlayer();
					}
					mediaPlayer.setDataSource(fis.getFD());
					mediaPlayer.prepare();
					mediaPlayer.setLooping(looping);
					applyVolume(fadeVolume);

					// Set only after a successful prepare, so a failed load leaves the old name
					// and a later playIfChanged tries again.
					currentName = fileName;
					fis.close();
				} catch (Exception e) {
					CrashReporter.reportWithMessage(e, path);
					File file = new File(ReportConfig.reportDir
							+ File.separator + path);
					if (file.exists()) {
						file.delete();
					}
				}
			} else if ("00".equals(fileName) || "0".equals(fileName)) {
				try {
					mediaPlayer.reset();
					mediaPlayer.release();
					currentName = fileName;
				} catch (IllegalStateException e) {
					CrashReporter.report(e);
				}
				mediaPlayer = MediaPlayer.create(ISFramework.getActivity(),
						R.raw.m00);
				mediaPlayer.setLooping(looping);
			} else {
				File file = new File(ReportConfig.reportDir + File.separator
						+ path);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "setBGM" + fileName);
		}
	}

	/**
	 * Both channels get the product: fadeVolume 0.5 with bgmVolume 0.8 gives 0.4.
	 */
	private void applyVolume(float volume) {
		this.mediaPlayer.setVolume(volume * this.bgmVolume, volume
				* this.bgmVolume);
	}

	/** プレイヤーを解放する */
	public void release() {
		// A null name makes resumePlayer return without starting the player.
		currentName = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * 再生を止め、状態を初期化する。
	 */
	public void reset() {
		stopPlayer();
		currentName = "";
		fadeMode = 0;
		fadeStep = 0.02F;
		fadeVolume = 1F;
		playLock = 0;
		pauseDepth = 0;
		pendingName = "";
		loopPending = false;
		playPending = false;
	}

	public void play(String fileName, boolean looping) {
		if (fileName == null) {
			NativeConnection.log("Play1:filePath is Null");
		}
		playIfChanged(fileName, looping, 0);
	}

	public void playIfChanged(String fileName, boolean looping, int BGM_VOL_INDEX) {
		if (playLock != 0) {
			return;
		}
		if (fileName == null) {
			NativeConnection.log("Play2:filePath is Null");
			return;
		}
		// A track that is already playing under the same name keeps its position. Any other name,
		// or a stopped player, is restarted from the start.
		if (!(fileName.equals(currentName)) || !this.mediaPlayer.isPlaying()) {
			startBgm(fileName, looping, BGM_VOL_INDEX);
			return;
		}
	}

	/**
	 * Plays the request saved by requestBgm at full fade volume, with no fade mode.
	 */
	public void resumePending() {
		if (playPending) {
			play(pendingName, loopPending);
			fadeVolume = 1F;
			applyVolume(fadeVolume);
		}
	}

	public void stopPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		playPending = false;
	}

	public void unlockPlayback() {
		playLock = 0;
	}

	public void update() {
		updateFade();
	}

	/**
	 * update calls this once per frame. With the 0.02 step, a fade from 1 to 0 takes about 50
	 * calls.
	 */
	public void updateFade() {
		if (this.fadeMode != 0) {
			if (this.fadeMode == 1) {
				fadeVolume -= fadeStep;
				if (fadeVolume < 0F) {
					fadeVolume = 0F;
					fadeMode = 0;
					stopPlayer();
				}
			} else if (fadeMode == 2) {
				fadeVolume += fadeStep;
				if (fadeVolume > 1F) {
					fadeVolume = 1F;
					fadeMode = 0;
				}
			}
			applyVolume(fadeVolume);
		}
	}

	/**
	 * Stores the request for resumePending instead of playing it. Returns false when locked or
	 * when that track is already playing.
	 */
	public boolean requestBgm(String fileName, boolean looping) {
		if (playLock != 0) {
			return false;
		}
		if ((fileName.equals(currentName)) && (mediaPlayer.isPlaying())) {
			return false;
		}
		pendingName = fileName;
		loopPending = looping;
		playPending = true;
		return true;
	}

	public void pause() {
		pausePlayer();
	}

	public void resume() {
		resumePlayer();
	}

	public void setNextBgm(int mapBgmIndex, int mode, int fadeState, int lock) {
		String filePath = null;
		if (mode == 1) {
			// A map index of -1 leaves the name null, which playIfChanged logs and ignores.
			if (mapBgmIndex != -1)
				filePath = String.format("%d",
						new Object[] { Integer.valueOf(MapManager.getInstance()
								.getBgmId(mapBgmIndex)) });
			if (filePath == null) {
				NativeConnection.log("setNextBGM:bgmName is Null");
			}
			applyBgm(filePath, mode, fadeState, lock);
			return;
		}
		// Modes other than 1 only fade out or stop, so a null name is fine there.
		applyBgm(filePath, mode, fadeState, lock);
		return;
	}

	public void play(String fileName, int mode, int fadeState, int lock) {
		applyBgm(fileName, mode, fadeState, lock);
	}

	public void applyBgm(String fileName, int mode, int fadeState, int lock) {
		if (mode == 1) {
			// A fade-in continues from the current fadeVolume rather than starting at 0.
			if(fadeState == 1){
				// Cleared before playIfChanged so an earlier lock can't block this call. The new
				// lock is set only afterwards.
				playLock = 0;
				fadeMode = 2;
			}else{
				playLock = 0;
				fadeVolume = 1F;
				fadeMode = 0; 
			}
			// BGM
			playIfChanged(fileName, true, fadeMode);
			applyVolume(fadeVolume);
		} else {
			// フェードアウトまたは停止
			if (fadeState == 1) {
				// The player stops once updateFade drives the volume below 0.
				fadeMode = 1;
			} else {
				stopPlayer();
			}
		}
		// Any nonzero lock from here on blocks new playIfChanged and requestBgm calls.
		playLock = lock;
		playPending = false;
	}

	public void setBgmVolume(float volume) {
		this.bgmVolume = volume;
		// Uses the same product as applyVolume, so a change takes effect at the current fade
		// level.
		this.mediaPlayer.setVolume(fadeVolume * volume, fadeVolume * volume);
	}

}
