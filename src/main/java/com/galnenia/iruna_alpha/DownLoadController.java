/*
 * Downloads one file named by the DOWNLOAD_URL extra and returns its path to the caller. onCreate
 * starts a DownloadTask. The task shows a progress dialog, streams the response body into
 * ReportConfig.reportDir on a worker thread, and publishes each chunk size as progress. When it
 * finishes, onDownloadFinished returns RESULT_OK with DOWNLOAD_FILE_PATH, or a failure toast is
 * shown and RESULT_CANCELED is set. Without the extra, it starts ISFramework again and closes.
 */
package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import app.config.ReportConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadController extends Activity {

	/**
	 * Callers get DOWNLOAD_FILE_PATH only with RESULT_OK. The activity always finishes here, on
	 * success and on failure.
	 */
	public void onDownloadFinished(File downloadedFile) {

		Intent data = new Intent();

		if (downloadedFile != null) {
			data.putExtra("DOWNLOAD_FILE_PATH", downloadedFile.getPath());

			setResult(RESULT_OK, data);
		} else {
			// Error
			Toast toast = Toast.makeText(getApplicationContext(),
					ISFramework.getString("dc_fail"), Toast.LENGTH_LONG);
			toast.show();
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent prevIntent = getIntent();
		String downloadUrl = prevIntent.getStringExtra("DOWNLOAD_URL");
		// With no URL there is nothing to download, so the main activity is started and this one
		// closes before any task is created.
		if (downloadUrl == null) {
			Intent intent = new Intent(ISFramework.getActivity(),
					ISFramework.class);
			ISFramework.getActivity().startActivity(intent);
			finish();
			return;
		}

		DownloadTask task = new DownloadTask(this);

		String[] params = new String[] { downloadUrl };
		task.execute(params);
	}

	/**
	 * AsyncTask runs onPreExecute, onProgressUpdate and onPostExecute on the UI thread and
	 * doInBackground on a worker thread. The owner is kept so the result can be handed back to the
	 * activity.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, File> {
		private ProgressDialog progressDialog;
		private DownLoadController owner;

		public DownloadTask(DownLoadController owner) {
			this.owner = owner;
		}

		@Override
		protected void onPreExecute() {
			this.progressDialog = new ProgressDialog(this.owner);
			this.progressDialog.setMessage(ISFramework
					.getString("dc_download"));
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The real maximum is set from the response's content length once downloadFile has a
			// 200 reply.
			this.progressDialog.setMax(1);
			this.progressDialog.show();
		}

		@Override
		protected File doInBackground(String... args_host) {
			return downloadFile(args_host);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		@Override
		protected void onPostExecute(File result_file) {
			showResult(result_file);
		}

		protected void showResult(File result_file) {
			if (result_file != null) {
				this.progressDialog.dismiss();
				this.owner.onDownloadFinished(result_file);
			} else {
				// Error
				Toast toast = Toast
						.makeText(getApplicationContext(),
								ISFramework.getString("dc_fail"),
								Toast.LENGTH_LONG);
				toast.show();
				DownLoadController.this.setResult(RESULT_CANCELED);
				DownLoadController.this.finish();
			}
		}

		/**
		 * Progress values are byte counts for each chunk, so the bar adds them up. Chunks of 10240
		 * and 500 bytes move it to 10740.
		 */
		protected void updateProgress(Integer... progress) {
			int prevProgress = this.progressDialog.getProgress();
			this.progressDialog.setProgress(prevProgress + progress[0]);
		}

		/**
		 * Returns null on a malformed URL, a connection failure, a response code that cannot be
		 * read or is not 200, or a read or write error. The file is named after the last path
		 * segment of the URL and overwrites any file with that name. The 15000 ms timeout covers
		 * only connecting.
		 */
		protected File downloadFile(String... args_host) {
			URL url = null;
			try {
				url = new URL(args_host[0]);
			} catch (MalformedURLException e1) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("urlの読み込みに失敗しました。");
				return null;
			}

			HttpURLConnection conn = null;
			URLConnection con = null;
			try {
				con = url.openConnection();
				conn = (HttpURLConnection) con;
			} catch (IOException e1) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("urlの接続に失敗しました。");
				return null;
			}
			conn.setConnectTimeout(15000);
			int responseCode = 0;
			try {
				responseCode = conn.getResponseCode();
			} catch (IOException e1) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("接続のレスポンスコードを取得できませんでした。");
				return null;
			}

			if (responseCode == 200) {
				String path = ReportConfig.reportDir;
				File dir = new File(path);
				// mkdir creates only the last folder level and its result is not checked. A
				// missing parent shows up as an IOException when the output file is opened, which
				// returns null.
				dir.mkdir();

				File file = null;
				String fileName = new File(url.getPath()).getName();

				file = new File(path, fileName);
				int file_size = con.getContentLength();

				this.progressDialog.setMax(file_size);

				BufferedInputStream inStream = null;
				try {
					inStream = new BufferedInputStream(conn
							.getInputStream());
					BufferedInputStream bis = new BufferedInputStream(
							inStream, 1024 * 10);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file, false), 1024 * 10);

					byte[] buf = new byte[1024 * 10];
					int size;
					// Each read writes that many bytes and publishes the same count. read returns
					// -1 only at end of stream, so a short chunk does not stop the loop.
					while (-1 != (size = bis.read(buf))) {
						bos.write(buf, 0, size);
						publishProgress(Integer.valueOf(size));
					}
					bos.flush();
					bos.close();
					bis.close();

					return file;

				} catch (IOException e) {
					if (ReportConfig.getReleaseMode() == 1)
						ISFramework.showToast("リソースデータの読み込みに失敗しました。");
					return null;
				}
			} else if (ReportConfig.getReleaseMode() == 1) {
				ISFramework.showToast("不正なレスポンス" + responseCode);
				return null;
			}
			return null;
		}
	}
}
