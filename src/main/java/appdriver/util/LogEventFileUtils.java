/*
 * Persists ad-event state in the app's private storage using three kinds of file:
 * appdriver_last_ip holds the last IP, appdriver_session.list holds one session id per line, and
 * one appdriver_<hash> file per session holds its JSON data. Readers swallow failures, log them
 * only in debug mode, and return a fallback (empty string, null or empty list). Writers overwrite
 * the whole file. removeSessions ties these together by deleting per-session files and rewriting
 * the id list without those ids.
 */
package appdriver.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogEventFileUtils {
	/**
	 * Lines are joined with no separator; a missing or unreadable file gives an empty string,
	 * which callers cannot tell apart from an empty file.
	 */
	static String readLastIp(Context c) {
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = c.openFileInput("appdriver_last_ip");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			br.close();
			isr.close();
			fis.close();

		} catch (NullPointerException e) {
			AppDriverUtil.logError("LogEventFileUtils", "getLastIp", e);
		} catch (IOException e) {
			AppDriverUtil.logError("LogEventFileUtils", "getLastIp", e);
		}

		return sb.toString();
	}

	/**
	 * Returns null, not an empty string, when the session file is missing or unreadable, so
	 * callers must check for null. Line breaks are dropped while reading, which leaves the
	 * single-line JSON written by saveData intact.
	 */
	static String readData(Context c, String hash) {
		String data = null;

		try {
			FileInputStream fis = c.openFileInput("appdriver_" + hash);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();
			br.close();
			isr.close();
			fis.close();

		} catch (NullPointerException e) {
			AppDriverUtil.logError("LogEventFileUtils", "addPostData", e);
		} catch (FileNotFoundException e) {
			AppDriverUtil.logError("LogEventFileUtils", "addPostData", e);
		} catch (IOException e) {
			AppDriverUtil.logError("LogEventFileUtils", "addPostData", e);
		}

		return data;
	}

	/**
	 * Each line becomes one id, matching the newline-terminated format written by
	 * updateSessionIdList; with no file yet the list is empty.
	 */
	static List<String> readSessionIdList(Context c) {
		List<String> list = new ArrayList<String>();

		try {
			FileInputStream fis = c.openFileInput("appdriver_session.list");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				list.add(line);
			}

			br.close();
			isr.close();
			fis.close();

		} catch (NullPointerException e) {
			AppDriverUtil.logError("LogEventFileUtils", "getSessionIdList", e);
		} catch (FileNotFoundException e) {
			AppDriverUtil.logError("LogEventFileUtils", "getSessionIdList", e);
		} catch (IOException e) {
			AppDriverUtil.logError("LogEventFileUtils", "getSessionIdList", e);
		}

		return list;
	}

	static void saveCurrentIp(Context c, String ip, JSONObject data) throws JSONException {
		// The IP goes into the JSON first, so a JSONException here leaves the stored file
		// untouched.
		data.put("ip", ip);

		try {
			// MODE_PRIVATE replaces any previous IP rather than appending to it.
			FileOutputStream fos = c.openFileOutput("appdriver_last_ip", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			PrintWriter pw = new PrintWriter(osw);
			pw.append(ip);
			pw.close();

		} catch (NullPointerException e) {
			AppDriverUtil.logError("LogEventFileUtils", "saveCurrentIp", e);
		} catch (UnsupportedEncodingException e) {
			AppDriverUtil.logError("LogEventFileUtils", "saveCurrentIp", e);
		} catch (FileNotFoundException e) {
			AppDriverUtil.logError("LogEventFileUtils", "saveCurrentIp", e);
		}
	}

	static void updateSessionIdList(Context c, List<String> sidList) {
		try {
			FileOutputStream fos = c.openFileOutput("appdriver_session.list", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			PrintWriter pw = new PrintWriter(osw);
			for (String s : sidList) {
				// Every id, the last one included, ends with a newline so readSessionIdList reads
				// back exactly the same entries; an empty list writes an empty file.
				pw.append(s + "\n");
			}

			pw.close();
			fos.close();

		} catch (NullPointerException e) {
			AppDriverUtil.logError("LogEventFileUtils", "updateSessionIdList", e);
		} catch (UnsupportedEncodingException e) {
			AppDriverUtil.logError("LogEventFileUtils", "updateSessionIdList", e);
		} catch (FileNotFoundException e) {
			AppDriverUtil.logError("LogEventFileUtils", "updateSessionIdList", e);
		} catch (IOException e) {
			AppDriverUtil.logError("LogEventFileUtils", "updateSessionIdList", e);
		}
	}

	static void saveData(Context c, JSONObject data, String hash) {
		try {
			// Uses the same appdriver_ prefix as readData and removeSessions, so removeSessions
			// deletes this file only when the hash equals a session id it is given.
			FileOutputStream fos = c.openFileOutput("appdriver_" + hash, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			PrintWriter pw = new PrintWriter(osw);
			pw.append(data.toString());
			pw.close();

		} catch (NullPointerException e) {
			AppDriverUtil.logError("LogEventFileUtils", "saveData", e);
		} catch (UnsupportedEncodingException e) {
			AppDriverUtil.logError("LogEventFileUtils", "saveData", e);
		} catch (FileNotFoundException e) {
			AppDriverUtil.logError("LogEventFileUtils", "saveData", e);
		}
	}

	/**
	 * Reads the current list, deletes each named session file, then writes back what remains; ids
	 * absent from the list still have their file deleted without error.
	 */
	static void removeSessions(Context c, List<String> removeSessionIdList) {
		List<String> list = readSessionIdList(c);

		for (String sid : removeSessionIdList) {
			// delete local file
			c.deleteFile("appdriver_" + sid);

			// update session id list
			boolean removed = list.remove(sid);
			// removed is false when the id was not in the list; List.remove drops only the first
			// match, so a duplicated id survives once in the rewritten list.
			AppDriverUtil.logInfo("LogEventFileUtils", "removeSid: " + sid + " " + removed);
		}

		// The list file is rewritten once after the loop rather than once per id.
		updateSessionIdList(c, list);
		list.clear();
	}
}
