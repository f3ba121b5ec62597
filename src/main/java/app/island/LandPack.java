/*
 * Holds the resource names for one island land pack and applies them to an IslandManager:
 * loadLandPack registers every sprite, sub-sprite and effect from the pack's zip, then the primary
 * and preview images. loadSettingData parses a binary record for the pack's sprite, type and
 * position, and loadColorSetting looks up bounds, field key and clip planes in a CSV table,
 * falling back to fixed defaults.
 */
package app.island;

import android.util.Log;

import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import geometry.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class LandPack {
	protected String colorFile;

	protected byte typeCode;

	protected byte subType;

	protected int landId;

	protected String[] bmpNames;

	protected String[] pointNames;

	protected String[] textNames;

	protected String bmpFile;

	protected String[] bmpFiles;

	protected String[] pointFiles;

	protected String[] textFiles;

	protected Vector3[] sprites;

	protected Vector3 position;

	protected int sprite;

	protected boolean loaded;

	protected static final int[] zeroRgb = { 0,
			0,
			0 };
	protected static final int[] defaultRgb = { 0xcb,
			0xb9,
			0xb0 };

	/**
	 * Fixed fallback values used when no colour row applies; land 117 gets its own area bounds,
	 * and every land gets zero scaled bounds and clip planes of 1 to 500.
	 */
	private void applyDefaults(IslandManager zone) {
		if (landId == 117) {
			zone.setAreaBounds(0x46,
					0x3c,
					0xaf,
					0xff);
		} else {
			zone.setAreaBounds(0xd8,
					0xe3,
					0xfe,
					0xff);
		}

		zone.setScaledBounds(0, 0, 0, 0);
		zone.setFieldKey(0x14,
				0xa0);
		GlTextRenderer.nearPlane = 1f;
		GlTextRenderer.farPlane = 500f;
	}

	/**
	 * リリース
	 */
	public void release() {
		// loadLandPack must not run after this, because it reads bmpNames.length.
		if (bmpNames != null) {
			for (int i = 0; i < bmpNames.length; i++) {
				bmpNames[i] = null;
			}
			bmpNames = null;
		}

		if (pointNames != null) {
			for (int i = 0; i < pointNames.length; i++) {
				pointNames[i] = null;
			}
			pointNames = null;
		}

		NativeGraphics.finalizeBMP(bmpFile);

		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = null;
			}
			sprites = null;
		}
	}

	/**
	 * Expects all six name arrays to be set, with textFiles at least as long as textNames and
	 * pointFiles at least as long as bmpFiles, since each pair is indexed together.
	 */
	public final void loadLandPack(IslandManager zone, int landIndex) {
		NativeGraphics.setUseSort(true);
		// For landIndex 7 the path is "land/pack_7.zip", shared by every entry added below.
		String zipPath = "land/pack_" + landIndex + ".zip";

		for (int i = 0; i < bmpNames.length; i++) {
			zone.addBaseSprite(zipPath, bmpNames[i]);
		}

		for (int i = 0; i < pointNames.length; i++) {
			zone.addOverlaySprite(zipPath, pointNames[i]);
		}

		for (int i = 0; i < textNames.length; i++) {
			zone.addSubSprite(zipPath,
					textNames[i],
					textFiles[i]);
		}

		for (int i = 0; i < bmpFiles.length; i++) {
			zone.addEffect(zipPath,
					bmpFiles[i],
					pointFiles[i]);
		}

		zone.setPrimaryImage(landId,
				bmpFile,
				zipPath);
		zone.setPreviewImage(landId,
				colorFile,
				zipPath);

		// With colour mode 0 the defaults are applied; otherwise no bounds or clip planes are set
		// here.
		if (GameConfig.landColorMode == 0) {
			applyDefaults(zone);
		}
	}

	public void loadSettingData(String zipName, String entry) {
		byte[] data = NativeUnzip.getZipedFile(zipName, entry);

		// A missing or empty entry marks the pack unloaded; an IOException leaves loaded as it
		// was, with position possibly half filled.
		if (data != null && data.length != 0) {
			ByteArrayInputStream bais = null;
			bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			position = new Vector3();

			try {
				// DataInputStream reads big-endian: a 4-byte sprite, two type bytes, three 4-byte
				// coordinates and one trailing byte, 19 bytes in all; the y coordinate is raised
				// by 0.5.
				sprite = dis.readInt();
				typeCode = dis.readByte();
				subType = dis.readByte();
				position.x = dis.readInt();
				position.y = dis.readInt() + 0.5f;
				position.z = dis.readInt();
				// Masking makes the byte unsigned, so a stored -1 reads as 0xff; any other value
				// only posts a chat warning when the player's scene is ready, and the record still
				// counts as loaded.
				int appliedCode = dis.readByte() & 0xff;

				if (appliedCode != 0xff) {
					if (PlayerActor.getInstance2().isSceneReady()) {
						ChatLogView msg = ChatLogView.getInstance();
						msg.addMessage(8,
								0,
								"ｻﾌﾞ情報が間違っています");
					}
				}

				loaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			loaded = false;
		}
	}

	public void loadColorSetting(IslandManager zone, int colorIndex) {
		byte[] data = NativeUnzip.getZipedFile(
				"land/land_setting2.zip",
				"land_color_setting.dat");

		if (data == null || data.length == 0) {
			applyDefaults(zone);
			return;
		}

		try {
			String settingData = new String(data);
			// Rows split on the platform line separator; leftover CR and LF are stripped so rows
			// ending in "\r\n" still parse.
			String[] lines = settingData.split(
					System.getProperty("line.separator"));

			for (String str : lines) {
				str = str.replaceAll("\r",
						"");
				str = str.replaceAll("\n",
						"");
				// Columns: 0 colour index, 1-4 scaled bounds, 5-6 field key, 7-10 area bounds,
				// 11-12 near and far planes as integers; only the first row whose index matches is
				// applied.
				String strArray[] = str.split(",");

				if (colorIndex != Integer.parseInt(strArray[0])) {
					continue;
				}

				zone.setScaledBounds(
						Integer.parseInt(strArray[1]),
						Integer.parseInt(strArray[2]),
						Integer.parseInt(strArray[3]),
						Integer.parseInt(strArray[4]));

				zone.setFieldKey(
						Integer.parseInt(strArray[5]),
						Integer.parseInt(strArray[6]));

				zone.setAreaBounds(
						Integer.parseInt(strArray[7]),
						Integer.parseInt(strArray[8]),
						Integer.parseInt(strArray[9]),
						Integer.parseInt(strArray[10]));

				GlTextRenderer.nearPlane = Integer.parseInt(strArray[11]);
				GlTextRenderer.farPlane = Integer.parseInt(strArray[12]);
				return;
			}
		} catch (Exception e) {
			// A bad number or short row anywhere before the match stops the scan; the error is
			// logged only in release mode 1 and the defaults are applied.
			if (ReportConfig.getReleaseMode() == 1) {
				Log.e(
						"TEST",
						String.valueOf(e));
			}
		}

		// Also reached when no row matches; applyDefaults rewrites every value a partly applied
		// row could have set.
		applyDefaults(zone);
	}
}
