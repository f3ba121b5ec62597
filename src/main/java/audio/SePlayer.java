/*
 * Plays sound effects through a SoundPool filled on a background thread from the ogg entries of
 * "se.zip". Each entry's numeric file name serves as its effect id, and soundIds and loadedHandles
 * are parallel arrays that map ids to pool handles. enqueue turns an effect id into a queued pool
 * handle with a delay. update drains that queue on the game loop, while the actual play and stop
 * calls are posted to the background handler. A separate looping play of 53.ogg runs until its
 * tick budget runs out.
 */
package audio;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.ReportConfig;
import app.skill.CharacterStats;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class SePlayer {
	private SoundPool soundPool = null;
	/**
	 * Written by the load thread and read by enqueue. enqueue copies the reference into a local
	 * before using it.
	 */
	private volatile int[] soundIds = null;
	private int soundCount = 0;
	private float leftVolume;
	private float rightVolume;
	/**
	 * Holds at most 10 QueuedSound entries, because enqueue returns once the size is above 9.
	 */
	private LinkedList queue = new LinkedList();
	private boolean loaded = false;
	private boolean playing = false;
	/**
	 * Frame time gathered since the queue was last processed.
	 */
	int elapsedTicks = 0;

	private int remainingTicks = 0;
	private boolean loading = false;

	private int playingStreamId;

	// 53.ogg のハンドル（ループ再生用）
	private int sound53Handle;

	/**
	 * loadedHandles[i] is the pool handle for soundIds[i], or 0 if that file gave no data.
	 */
	private volatile int[] loadedHandles = null;
	private final String archiveName = "se.zip";

	private static SePlayer instance = new SePlayer();

	class QueuedSound {
		/**
		 * Holds the SoundPool handle, not the effect id.
		 */
		int soundId;
		int delayTicks;

		public QueuedSound(int i, int j) {
			this.soundId = i;
			this.delayTicks = j;
		}
	}

	private SePlayer() {
	}

	private void readSoundNames() {
		try {
			byte[] ret = NativeUnzip.getZipFilesName(archiveName);

			if (ret == null)
				return;

			ByteArrayInputStream bais = new ByteArrayInputStream(ret);

			DataInputStream dis = new DataInputStream(bais);
			// 一覧取得成功のデータ
			int count = NativeConnection.readInt(dis);
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				String name = NativeConnection.readString(dis);
				// Matches ".ogg" anywhere in the name, not only at its end.
				if (name.indexOf(".ogg") != -1) {
					// oggファイル
					names.add(name);
				}
			}

			soundCount = names.size();

			soundIds = new int[soundCount];
			for (int i = 0; i < soundCount; i++) {
				// Takes the text before the first dot: "12.ogg" becomes 12.
				soundIds[i] = Integer.parseInt(names.get(i).split("\\.")[0]);
			}
			dis.close();
			bais.close();
		} catch (IOException e) {
			NativeConnection.log("ReadSENames: " + e);
			CrashReporter.report(e);
			e.printStackTrace();
		}
	}

	private void loadSounds() {
		// Later calls only clear the loading flag that startLoading set.
		if (loaded == true) {
			loading = false;
			return;
		}

		loadedHandles = null;
		readSoundNames();

		// Allows as many streams at once as there are sound files.
		soundPool = new SoundPool(soundCount, AudioManager.STREAM_MUSIC, 0);
		loadedHandles = new int[soundCount];

		for (int i = 0; i < soundCount; i++) {
			byte[] data = NativeUnzip.getZipedFile(archiveName, soundIds[i]
					+ ".ogg");

			if (data != null && data.length != 0) {
				try {
					File tempFile = File.createTempFile("tmp", "ogg",
							ISFramework.getActivity().getApplicationContext()
									.getCacheDir());
					tempFile.deleteOnExit();
					FileOutputStream fos = new FileOutputStream(tempFile);
					fos.write(data);
					fos.close();

					FileInputStream fis = new FileInputStream(tempFile);
					// Loads the whole temp file from offset 0 at priority 1.
					loadedHandles[i] = soundPool.load(fis.getFD(), 0,
							fis.available(), 1);
					if (soundIds[i] == 53) {
						sound53Handle = loadedHandles[i];
					}
					// Set once any single file loads, which stops later calls from reloading.
					loaded = true;
					fis.close();
				} catch (IOException e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
		}

		int volume = ISFramework.getActivity()
				.getSharedPreferences("IRUNA_ALPHA", 0).getInt("SE_VOLUME",
						100);
		if ((volume < 0) || (volume > 100))
			volume = 0;
		// Same rule as the music volume: a stored value outside 0..100 mutes, and 100 gives 1.0.
		leftVolume = rightVolume = volume * 0.01F;
		loading = false;
	}

	public static SePlayer getInstance() {
		return instance;
	}

	public void stopLoop() {
		if (playing == false) {
			return;
		}
		// The stop runs on the background handler, but the flag clears at once, so repeat calls
		// don't post again.
		ISFramework.getBackgroundHandler().post(new Runnable() {
			public void run() {
				soundPool.stop(playingStreamId);
			}
		});
		playing = false;
	}

	public void release() {
		if (soundPool != null) {
			soundPool.release();
		}
		loaded = false;
	}

	/**
	 * Effects are dropped when the queue is full, when sounds aren't loaded yet, or when the id
	 * matches no file.
	 */
	public void enqueue(int id, int delay) {
		if (9 < queue.size()) {
			return;
		}
		int[] handles = loadedHandles;
		int[] ids = soundIds;
		if (handles == null || ids == null) {
			return;
		}
		for (int i = 0; i < ids.length && i < handles.length; i++) {
			if (id == ids[i]) {
				queue.add(new QueuedSound(handles[i], delay));
				return;
			}
		}
	}

	/**
	 * Always plays the 53.ogg handle with loop -1, which repeats until stopLoop. update counts
	 * remainingTicks down from duration.
	 */
	public void playLooped(int itemId, int startingSoundId, int duration) {
		if (duration <= 1) {
			return;
		}
		remainingTicks = duration;
		playing = true;
		ISFramework.getBackgroundHandler().post(new Runnable() {
			public void run() {
				playingStreamId = soundPool.play(sound53Handle, leftVolume,
						rightVolume, 0, -1, 1.0F);
			}
		});
	}

	public void play(int id, int delay) {
		enqueue(id, delay);
	}

	public void playItem(CharacterStats data, int startingSoundId) {
		if (data == null) {
			return;
		}

		// Uses the level as the effect id and startingSoundId as the delay.
		enqueue(data.getLevel(), startingSoundId);
	}

	public void startLoading() {
		// Stops a second load thread from starting while one is running.
		if (loading) {
			return;
		}

		try {
			SeLoadThread lth = new SeLoadThread();
			loading = true;
			lth.start();
		} catch (Exception e) {
			if (ReportConfig.getReleaseMode() == 1) {
				Log.i("mytest", "error at RunLoadSEThread: " + e);
			}
			NativeConnection.log("SE LoadErr: " + e);
			CrashReporter.report(e);
			e.printStackTrace();
			loading = false;
		}
	}

	private class SeLoadThread extends Thread {
		public void run() {
			SePlayer.getInstance().loadSounds();
		}
	}

	public void update() {
		if (playing) {
			remainingTicks -= (int) FrameTimer.getFrameDelta();
		}
		// Runs every frame once the budget is used up. stopLoop returns at once unless a loop is
		// playing.
		if (remainingTicks <= 0) {
			stopLoop();
		}

		elapsedTicks = elapsedTicks + (int) FrameTimer.getFrameDelta();

		// The queue is only processed after 100 ticks have gathered.
		if (elapsedTicks < 100) {
			return;
		}

		// Local flag that shadows the field and limits each pass to one sound. Example: with 100
		// ticks gathered, a delay of 150 drops to 50, then to -50, and plays on the pass after
		// that.
		boolean playing = false;
		Iterator itr = queue.iterator();

		while (itr.hasNext()) {
			QueuedSound sound = (QueuedSound) itr.next();

			if (!playing && sound.delayTicks < 1) {
				int handle = sound.soundId;
				ISFramework.getBackgroundHandler().post(new Runnable(){
					public void run(){
						soundPool.play(handle, leftVolume, rightVolume, 0,0, 1f);
					}
				});
				itr.remove();
				playing = true;
			} else {
				// Due entries that lose to an earlier one this pass also have their delay reduced.
				sound.delayTicks -= elapsedTicks;
			}
		}

		elapsedTicks = 0;
	}

	/**
	 * Sets the delay of the first entry whose stored pool handle equals id to 0, so it becomes due
	 * on the next pass.
	 */
	public void cancelQueued(int id) {
		for (Object o : queue) {
			if (((QueuedSound) o).soundId == id) {
				((QueuedSound) o).delayTicks = 0;
				return;
			}
		}
	}

	/**
	 * Affects only plays started after this call.
	 */
	public void setVolumes(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
	}

}
