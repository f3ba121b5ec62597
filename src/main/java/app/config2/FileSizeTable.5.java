package app.config2;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.auth.AuthManager;
import app.field.FieldScene;
import app.field.MapManager;
import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import app.renbetra.ScriptManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;

public class FileSizeTable {
	private static boolean forceUpdateFlag;
	private static boolean isLoginConfigLoaded;
	private static boolean debugFlag;
	public static int retryCount;
	private static String gameVersion;
	private static int buildNumber;
	public static String downloadTarget = new String();
	public static boolean updateChecked = false;
	public static String baseUrl = "";
	public static List zeroList = Arrays.asList(new Integer[]{0});
	public static List jobTierA;
	public static List jobTierC;
	public static List jobTierE;
	public static List jobTierH;
	public static List jobTierI;
	public static List blockedIds;
	public static List flaggedIds;
	public static List bannedIds;
	public static List allowedIds;
	public static List entries;
	public static List oddSlotIds;
	public static List extraIds;
	public static List specialIds;
	public static int maxFieldCount;
	public static IdFilter activeScreen;
	public static int debugAreaCap;
	public static Vector colorFixList;
	public static Vector allowedRanges;
	public static Vector enabledRanges;
	public static Vector alphaAreas;
	public static Vector excludedIds;
	public static Vector effectQueue;
	public static Vector activeIds;
	private static Vector depthRanges;
	public static Vector blockedDepths;
	public static Vector boxAreas;
	public static Vector cheatRanges;
	public static int defaultTimeout;
	public static int loadCount;
	private static int loginStage;
	private static String loginIp;
	private static int autoLogin;
	private static String clientId;
	private static int displayMode;
	private static String loginToken;
	private static int fileCount;
	private static String hostPrefix;
	private static String[] releaseServerIps;
	private static int[] priorityTable;
	private static String[] preReleaseServerIps;
	private static int[] preReleaseServerPorts;
	private static String debugMainIp;
	private static String domainHost;
	public static String apiBaseUrl;
	public static int loginRetryLimit;
	public static Vector depthFieldList;
	private static String releaseLoginIp;
	private static String serverFolder;
	private static String preReleaseLoginIp;
	private static String agsHost;
	private static int agsPort;
	private static FileSizeTable instance;
	public static String lastErrorMessage;
	public static int asyncStatus;
	private static boolean binLoaded;
	private static boolean checkDone;
	public static String baseUrl2;
	private static ArrayList eventIds;
	private static int hairModelCount;
	private static int hairColorCount;
	private static int bodyVariantCount;
	private static int debugMainPort;
	private short cooldownA = 0;
	private short cooldownB = 0;
	private LoadState state = LoadState.STATE_NONE;
	private int frameCounter = 0;
	private int authResult = -1;
	private String serverResponse = "";
	private int tick = 0;
	public boolean enabled = true;
	public Vector children;

	public enum LoadState {
		STATE_NONE,
		STATE_CHECKED,
		STATE_STANDBY,
		STATE_SHOWING,
		STATE_END
	}

	public class Entry {
		public int index;
		public int count;
		public int price;
		public String fileName;
		public int level;
		public String checksum;
		public Entry(int idx ,int gid, int cnt, String p) {
			this.index = idx;
			this.count = gid;
			this.price = cnt;
			this.fileName = p;
		}
		public Entry(int idx ,int gid, int cnt, String p, String c) {
			this.index = idx;
			this.count = gid;
			this.price = cnt;
			this.fileName = p;
			this.checksum = c;
		}
		public Entry(int idx ,int gid, int cnt, String p, int lv) {
			this.index = idx;
			this.count = gid;
			this.price = cnt;
			this.fileName = p;
			this.level = lv;
		}
	}

	// each element is an inclusive {from, to} pair
	public static boolean containsInRanges(Vector<Integer[]> ranges, int value) {
		for (Integer[] range : ranges) {
			if (value < range[0]) continue;
			if (value <= range[1]) {
				return true;
			}
		}
		return false;
	}
	public static boolean inEnabledRanges(int value) {
		return containsInRanges(enabledRanges, value);
	}

	private void loadServerResponse() {
		this.serverResponse = NativeConnection.fetchVersionInfo(this.getVersionCode()).message;
	}

	public static boolean isAllowedId(int id) {
		for (Integer[] range : (Vector<Integer[]>) allowedRanges) {
			if (id >= range[0] && id <= range[1]) {
				return true;
			}
		}
		// ids from debugAreaCap upwards are allowed unless listed in colorFixList
		if (id >= debugAreaCap) {
			for (int i=0; i<colorFixList.size(); i++) {
				if (id == ((Integer) colorFixList.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	public static void parseDepthList(String csv) {
		String[] parts = csv.split(",");
		depthFieldList.clear();
		for (int i=0; i<parts.length; i++) {
			try {
				Integer value = Integer.valueOf(parts[i]);
				int id = value;
				if (id != -1) {
					depthFieldList.add(value);
					Log.i("mytest", "no depth field list: " + id);
				}
			} catch (Exception ex) {}
		}
	}
	public static boolean hasDepthRange(int id) {
		if (depthRanges != null) {
			return depthRanges.contains(id);
		}
		return false;
	}
	public static void setServerSelected(boolean val) {
		debugFlag = val;
	}
	public static boolean inReserveRanges(int value) {
		return containsInRanges(boxAreas, value);
	}
	public static boolean inCheatRanges(int value) {
		return containsInRanges(cheatRanges, value);
	}
	public static boolean hasCheatTool() {
		String line;
		String[] parts;
		String name;
		ArrayList cheat_apps = new ArrayList();
		cheat_apps.add("com.saitesoft.gamecheater");
		cheat_apps.add("com.x0.strai.frep");
		cheat_apps.add("cc.cz.madkite.freedom");
		cheat_apps.add("org.sbtools.gamehack");
		cheat_apps.add("net.aisence.Touchelper");
		cheat_apps.add("com.xmodgame");
		cheat_apps.add("com.xmodlite");
		cheat_apps.add("com.zhiqupk.root");
		cheat_apps.add("com.cygery.repetitouch.pro");
		cheat_apps.add("com.xxAssistant");
		cheat_apps.add("com.prohiro.macro");
		cheat_apps.add("com.xxAssistant.oozhushou");
		cheat_apps.add("org.sbtools.gamespeed");
		cheat_apps.add("com.diaobaosq");
		cheat_apps.add("de.robv.android.xposed.installer");
		cheat_apps.add("com.gmd.speedtimelite");
		cheat_apps.add("com.gmd.speedtime");
		cheat_apps.add("com.woodthm.thetoucherimp");
		cheat_apps.add("me.autotouch.autotouch");
		cheat_apps.add("com.joy.games.fruit_product");
		cheat_apps.add("com.Cake.Yonkou");
		cheat_apps.add("com.x8zs.ds");
		cheat_apps.add("com.x8zs.ds2");
		byte[] content = FileSizeTable.downloadBytes("http://" + buildServerBase() + buildFolder() + "/packageNames");
		if (content != null && content.length > 0) {
			String[] lines = new String(content).split("\n");
			for (int i=0; i < lines.length; ) {
				line = lines[i];
				parts = line.split("\r");
				if (parts.length != 0) {
					cheat_apps.add(parts[0]);
				}
				i++;
			}
		}
		for (int i = 0; i < cheat_apps.size(); ) {
			name = (String) cheat_apps.get(i);
			try {
				ISFramework.getActivity().getPackageManager().getApplicationInfo(name, 0);
				CrashReporter.reportWithFlag(new Exception(), "find cheat tool:" + name + ": " + AuthManager.getInstance().getUserId(), true);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				i++;
			}
		}
		return false;
	}
	private static void loadServerConfig(HashMap data) {
		String key = null;
		releaseServerIps = new String[loginRetryLimit];
		priorityTable = new int[loginRetryLimit];
		preReleaseServerIps = new String[loginRetryLimit];
		preReleaseServerPorts = new int[loginRetryLimit];
		for (int i2 = 0; i2 < loginRetryLimit; i2++) {
			try {
				key = "ReleaseLoginServerIP_World" + (i2 + 1);
				if (data.containsKey(key)) {
					releaseServerIps[i2] = (String) data.get(key);
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
			try {
				key = "ReleaseLoginPort_World" + (i2 + 1);
				if (data.containsKey(key)) {
					priorityTable[i2] = Integer.parseInt((String) data.get(key));
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
			try {
				key = "PreReleaseLoginServerIP_World" + (i2 + 1);
				if (data.containsKey(key)) {
					preReleaseServerIps[i2] = (String) data.get(key);
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
			try {
				key = "PreReleaseLoginPort_World" + (i2 + 1);
				if (data.containsKey(key)) {
					preReleaseServerPorts[i2] = Integer.parseInt((String) data.get(key));
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
		}
	}
	public static boolean isActiveId(int id) {
		return activeIds.contains(id);
	}
	public static void setLoginRequired(boolean val) {
		binLoaded = val;
	}
	public static boolean isSpecialId(int id) {
		return effectQueue.contains(id);
	}
	public static boolean isEventId(int value) {
		for (Object id : eventIds) {
			if (((Integer) id).intValue() == value) {
				return true;
			}
		}
		return false;
	}
	public static void setForceUpdate(boolean val) {
		forceUpdateFlag = val;
	}
	public static boolean isDepthAllowed(int id) {
		if (GameConfig.depthFilterEnabled == 0) {
			return true;
		}
		for (int i=0; i<blockedDepths.size(); i++) {
			if (blockedDepths.contains(id)) {
				return false;
			}
		}
		return true;
	}
	public static void setLoginState(int val) {
		loginStage = val;
	}
	public static boolean isExcludedId(int id) {
		return excludedIds.contains(id);
	}
	public static boolean isCheckDone() {
		return checkDone;
	}
	public static boolean inDisabledRanges(int value) {
		return containsInRanges(alphaAreas, value);
	}
	public static void resetCheckDone() {
		checkDone = false;
	}
	public static boolean loadWorldData(int areaId) {
		byte[] data = new byte[12];

		int warpArea = NativeConnection.resolveWarpArea(areaId, data);
		if (warpArea == 0) {
			MapManager.getInstance().reset();
			SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
					ISFramework.getString("miss_downloaded"));
			return false;
		}
		int areaType = NativeConnection.getAreaType(warpArea);
		int area = warpArea;
		if (areaType == 8) {
			// party-only area: wait for the server to name the area to return to
			NativeConnection.requestPartyOnlyAreaReturnAreaID();
			boolean stuff = true;
			long time = System.currentTimeMillis();
			while(stuff) {
				switch (NativeConnection.getPartyOnlyAreaComState()) {
				case 0:
					area = NativeConnection.getPartyOnlyAreaReturnInfo()[0];
					stuff = false;
					break;
				case 1:
					if((System.currentTimeMillis() - time) > 10000L) {
						return false;
					}
					break;
				case 2:
					return false;
				}
			}
		}
		ScriptManager.getInstance();
		ScriptManager.verifyAreaFiles(area);
		String[] bgm = FieldScene.getBgmFiles(area);
		NativeConnection.downloadFiles(FieldScene.passThrough(area, NativeUnzip.checkZipVersions(bgm)), true);
		if (NativeConnection.getDownloadState() == 2) {
			MapManager.getInstance().reset();
			SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
					ISFramework.getString("miss_downloaded"));
			return false;
		}
		if (warpArea == areaId) {
			MapManager.getInstance().enterAreaAt(area, areaId, 0);
		} else {
			int dstArea;
			float dstX, dstY;
			if (areaType == 8) {
				int[] areaFlag = NativeConnection.getPartyOnlyAreaReturnInfo();
				dstArea = areaFlag[0];
				dstX = areaFlag[1];
				dstY = areaFlag[2];
			} else {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					dstArea = NativeConnection.readInt(dis);
					dstX = NativeConnection.readInt(dis) / 256.0F;
					dstY = NativeConnection.readInt(dis) / 256.0F;
					dis.close();
					bais.close();
				} catch (Exception e) {
					SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("miss_downloaded"));
					return false;
				}
			}
			if (!NativeConnection.warpTo(dstArea, dstX, dstY)) {
				MapManager.getInstance().reset();
				NativeConnection.downloadFiles(bgm, true);
				if (NativeConnection.getDownloadState() == 2) {
					SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("miss_downloaded"));
					return false;
				}
				if (!NativeConnection.warpTo(dstArea, dstX, dstY)) {
					SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("miss_downloaded"));
					return false;
				}
			}
		}
		return true;
	}
	public static boolean downloadFile(String urlStr, String setPath) {
		byte []buf = new byte[1024];
		InputStream is;
	       
        int r; 
		try {
			is = new URL(urlStr).openStream();
			int idx = setPath.lastIndexOf("/");
	        if(idx > 0){
	        	String SaveDirectory = setPath.substring(0, idx);
	            new File(ReportConfig.reportDir + SaveDirectory).mkdirs();	
	        }
	        
			File fileSaveDir = new File(ReportConfig.reportDir + setPath);
    	    if(!fileSaveDir.exists()) {
	        	fileSaveDir.createNewFile();	        	 
	        }
		    FileOutputStream fs = new FileOutputStream(fileSaveDir);
		    while((r = is.read(buf, 0, buf.length)) > 0) {
		    	fs.write(buf, 0, r);
		    }
		    fs.flush();
		    fs.close();

		} catch (Exception e) {
			if(ReportConfig.getReleaseMode()==1){
				Log.e("mytest", "DownloadFile failed: " + e);
				Log.e("mytest", "url: " + urlStr);
				Log.e("mytest", "setPath: " + setPath);
			}
			return false;
		}
		return true;
	}
	
	public static int getMaxVersion() {
		return maxFieldCount;
	}
	
	public static byte[] downloadBytes(String urlStr) {
		byte []buf = new byte[1024];
		InputStream is;
        int r = 0; 
		try {
			is = new URL(urlStr).openStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while((r = is.read(buf, 0, buf.length)) > 0) {
            	baos.write(buf, 0, r);
		    }
            baos.flush();
            baos.close();
            return baos.toByteArray();
		} catch (Exception e) {
			if(ReportConfig.getReleaseMode()==1){
				Log.e("mytest", "DownloadFile だめだった!: " + urlStr);
				Log.e("mytest", "Exception: " + e);
			}
		}
		return null;
	}
	
	public static boolean checkGmStatus(String asoid) {
		int status;
		HttpHelper http = new HttpHelper();
		http.resetQuery();
		http.addQueryParam("asoid", asoid);
		try {
			status = Integer.parseInt(http.readText(getApiBase() + "?" + http.buildQuery()));
		} catch (IOException e2) {
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("GMCheck Exception " + e2);
			}
			return false;
		} catch (NumberFormatException nfe) {
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("GMCheck Exception " + nfe);
			}
			return false;
		}
		if ((status & 1) != 0) {
			return true;
		}
		return false;
	}

	public static String getServerUrl() {
		return "http://" + agsHost + ":" + agsPort + "/";
	}

	public static String getHostUrl() {
		return "http://" + buildServerBase() + buildFolder() + "/";
	}

	public static String getApiBase() {
		return apiBaseUrl;
	}

	// "a-b" items go to ranges, positive single ids to singles
	public static void parseRangeList(String csv, ArrayList<Integer> singles, ArrayList<int[]> ranges) {
		String[] parts = csv.split(",");
		for (int i=0; i<parts.length; i++) {
			if (parts[i].contains("-")) {
				String[] split2 = parts[i].split("-");
				int[] arr = new int[split2.length];
				for (int j=0; j<split2.length; j++) {
					arr[j] = Integer.parseInt(split2[j]);
				}
				ranges.add(arr);
			} else {
				int id = Integer.parseInt(parts[i]);
				if (id > 0) {
					singles.add(id);
				}
			}
		}
	}

	public static int getUpdateVersion() {
		return hairModelCount;
	}
	public static FileSizeTable getInstance() {
		return instance;
	}
	public static int getMapVersion() {
		return bodyVariantCount;
	}
	
	public void postAndroidVersion() {
		String url = "http://ags.server.example:29358/" + buildFolder() + "/AndroidVersion/log_version.php";

		HttpHelper http = new HttpHelper();
		try {
			http.postBody(url, "android_version=" + Build.VERSION.RELEASE);
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("postURL " + url);
			}
		} catch (Exception e) {
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("PostAndroidVersion Exception " + e);
			}
		}
	}

    public String fetchNotice() {
        HttpHelper http = new HttpHelper();
        try {
            return http.readText("http://info.server.example/api/getInformation?platform_code=android");
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("\u304a\u77e5\u3089\u305b\u306e\u30bf\u30a4\u30e0\u30b9\u30bf\u30f3\u30d7\u6642\u9593\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
            }
            return null;
        }
    }

	public void setFlags(short a, short b) {
		this.cooldownA = a;
		this.cooldownB = b;
	}

	public void setState(LoadState s) {
		this.state = s;
	}

	public boolean isVerified() {
		return this.tick == 1;
	}

	public int fetchUpdateCode() {
		int result;
		try {
			HttpHelper http = new HttpHelper();
            String response = http.readText(
                    "http://" + buildServerBase() + buildFolder() + "/update.php");
            result = Integer.parseInt(response);
        } catch (IOException e2) {
            CrashReporter.report(e2);
            result = 0;
        } catch (Exception e) {
            NativeConnection.reportError("");
            result = -1;
        }
		return result;
	}

	public boolean hasEntryWithId(int id) {
		for (int i = 0; i < children.size(); i++) {
			if (((Entry) children.get(i)).index == id) {
				return true;
			}
		}

		return false;
	}

	public boolean hasEntries() {
		return children.size() > 0;
	}

	public void loadEventIds() {
		eventIds = NativeConnection.getEventIdList();
	}

	public void addEntry(int id, int count, int price, String name) {
		children.add(new Entry(id, count, price, name));
	}

	public void addEntryWithValue(int id, int count, int price, String name,
			int value) {
		children.add(new Entry(id, count, price, name, value));
	}

	public void addEntryWithLabel(int id, int count, int price, String name,
			String label) {
		children.add(new Entry(id, count, price, name, label));
	}

	public boolean hasAllFlags() {
		return (this.cooldownA & 2) != 0 && (this.cooldownA & 4) != 0
				&& (this.cooldownA & 8) != 0;
	}

	public void setResultCode(int code) {
		this.authResult = code;
	}

	public boolean isNotRestricted() {
		return (this.cooldownA & 64) == 0;
	}

	public boolean isNotHidden() {
		return (this.cooldownA & 32) == 0;
	}

	public boolean shouldSkipCheck() {
		if (GameConfig.versionCheckMode == 0) {
			return true;
		}

		if (GameConfig.debugUnlock == 1) {
			return true;
		}
		return (110000 < getVersionCode() ? true : this.tick == 1 ? true : false);
	}

	public boolean isPremiumOrVerified() {
		return (110000 < getVersionCode() ? true : this.tick == 1 ? true : false);
	}

	public void setProgress(int val) {
		this.frameCounter = val;
	}

	public boolean hasAnyFlag() {
		return (this.cooldownA & 2) != 0 || (this.cooldownA & 4) != 0
				|| (this.cooldownA & 8) != 0;
	}

	public void removeEntryById(int id) {
		for (int i = 0; i < children.size(); i++) {
			if (((Entry) children.get(i)).index == id) {
				children.remove(i);
				--i;
			}
		}
	}

	public void removeEntryByValue(int value) {
		for (int i = 0; i < children.size(); i++) {
			if (((Entry) children.get(i)).count == value) {
				children.remove(i);
				--i;
			}
		}
	}

	public boolean isReady() {
		return true;
	}
	public void scheduleDbCheck() {
		asyncStatus = 0;
		ISFramework.getBackgroundHandler().post(new Runnable() {
			@Override
			public void run() {
				int result;
				asyncStatus = 1;
				if (GameConfig.useBinData == 1) {
					result = FileSizeTable.getStatus(FileSizeTable.this);
				} else {
					result = NativeConnection.readDB(ReportConfig.reportDir + "/binSQL/iruna.db");
				}
				if (result == 0) {
					FileSizeTable.reloadState(FileSizeTable.getInstance());
					asyncStatus = 2;
					return;
				} else {
					// drop the archives so they are downloaded again
					String[] files = new String[] { ReportConfig.reportDir + "/bin.zip",
													ReportConfig.reportDir + "/binSQL.zip" };
					for (int i = 0; i < 2; i++) {
						File file = new File(files[i]);
						if (file.exists()) {
							file.delete();
						}
					}
					if (ReportConfig.getReleaseMode() == 1) {
						ISFramework.showToast("SQL ERROR. ID: " + result);
					}
					asyncStatus = 3;
				}
			}
		});
	}

	public void removeFirstEntry() {
		if (children.size() > 0) {
			children.remove(0);
		}
	}

	public int getVersionCode() {
		if (isTrialMode()) {
			return 110000;
		}
		return this.authResult;
	}

	public int authenticateFromPrefs() {
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		String storedIid = prefs.getString("IID", "");
		return this.authResult = Authenticate.fetchCourses(prefs.getString("AID", ""), storedIid);
	}

	public int authenticateDefault() {
		return this.authResult = Authenticate.fetchCourseDates(new String());
	}

	public LoadState getState() {
		return this.state;
	}

	public short getExtraFlags() {
		return this.cooldownB;
	}

	public int sumValues(String[] values) {
		int[] vals = lookupSizes(values);
		int total = 0;
		for (int i = 0; i < vals.length; i++) {
			total += vals[i];
		}
		return total;
	}
}
