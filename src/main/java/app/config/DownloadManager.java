/*
 * download marks the manager busy and starts a new thread that fetches the URL, streams a 200
 * response into fileName.tmp and then renames it to fileName, clearing busy in every case.
 * download itself never checks busy; callers use isBusy to keep to one download at a time.
 */
package app.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time in the background into the resource folder
 * (ReportConfig.reportDir), such as a guild home's BGM.
 */
public class DownloadManager {
	private static DownloadManager instance;
	/**
	 * volatile, so the worker thread's reset is seen by a thread polling isBusy.
	 */
	private volatile boolean busy = false;

	public static DownloadManager getInstance() {
		if (instance == null) instance = new DownloadManager();
		return instance;
	}

	public boolean isBusy() {
		return busy;
	}

	public void download(final String url, final String fileName) {
		// Set before the thread starts, so isBusy returns true straight after download returns.
		busy = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File target = new File(ReportConfig.reportDir, fileName);
				File temp = new File(ReportConfig.reportDir, fileName + ".tmp");
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// The server has 15 s to connect.
					conn.setConnectTimeout(15000);
					// Any status other than 200 writes nothing and leaves the existing file as it
					// was.
					if (conn.getResponseCode() == 200) {
						temp.getParentFile().mkdirs();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(temp);
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
						out.close();
						in.close();
						// The target is replaced only by a file that was read to the end.
						temp.renameTo(target);
					}
				} catch (Exception e) {
					// On any failure the partial temp file is deleted, and the previous target
					// stays.
					CrashReporter.report(e);
					temp.delete();
				} finally {
					if (conn != null) conn.disconnect();
					// In finally, so busy clears after a success, a status other than 200 or an
					// exception.
					busy = false;
				}
			}
		}).start();
	}
}
