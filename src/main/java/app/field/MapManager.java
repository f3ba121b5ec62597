/*
 * Keeps the current game field in one shared instance: it loads the field's height maps, scene
 * objects, extra height layers and minimap sprites, and answers ground-height and movement queries
 * against them. A warp goes through enterAreaAt, which calls changeField to release the old
 * objects and build a FieldObjectHolder, then resets the player, camera, mob and nearby-player
 * state and fetches marker data for the new stage. loadField fills mapImages and sets mapWidth and
 * mapHeight, and loadLayer must come after it, because each layer is stamped into a collisionGrid
 * of that size. Most height queries add a tenth of the grid value to the map height and cap the
 * sum at 25.5. Each frame, stepMove eases the view position and updateMarkers draws the minimap
 * from the state of other singletons.
 */
package app.field;

import android.content.SharedPreferences;
import android.util.Log;

import app.config.AesCipher;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config.TaskQueue;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.renbetra.ScreenFader;
import app.renbetra.ScriptManager;
import app.player.AvatarAnimator;
import app.player.D4DAnimation;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.NpcWindow;
import app.player.PlayerActor;
import app.skill.AttackManager;
import app.skill.TreasureManager;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.Fog;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.ui2.GuildQuestMenu;
import app.ui2.SettingsManager;
import app.ui2.VirtualKeypad;
import audio.BgmPlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_en.R;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.TouchPoint;
import geometry.Vector3;
import terrain.HeightField;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MapManager {
	/**
	 * Frames left in a view move started by startMoveTo; stepMove covers 1/remainingSteps of the
	 * remaining distance and then decrements it, and it stops moving once this reaches 0.
	 */
	protected int remainingSteps;
	 /**
	  * Adds up FrameTimer deltas in updatePlayerMarker and resets to 0 once it passes 1000.
	  * Markers in markerMode 2 draw only while it is above 500, so they blink on and off.
	  */
	 int frameCounter;
	 /**
	  * The two lines built by drawWrappedTitle; the second line is empty when the field name fits.
	  */
	 String[] wrappedTitle;
	 /**
	  * Field id mapped to the sub-map origin text ("x,y x,y ...") read from fieldinfo.dat;
	  * loadField turns each pair into an extra HeightField.
	  */
	 private final ConcurrentHashMap fieldInfoMap;
	 /**
	  * Created in the static initializer and returned by getInstance; the constructor is private.
	  */
	 private static final MapManager instance;
	 /**
	  * MarkerTable.MarkerEntry values that markerCache returns for the current stage; drawMarkers
	  * draws nothing while this is null.
	  */
	 private Vector markerInfos;
	 /**
	  * Stage id mapped to a display name. A stage listed here counts for both isSafeArea and
	  * hasAreaName.
	  */
	 private Hashtable areaNames;
	 /**
	  * HeightField per map layer; index 0 is the main field and later entries are sub-fields
	  * placed at origins from fieldInfoMap.
	  */
	 private List mapImages;
	 /**
	  * Scene objects in the order they were added; only the one at staticIndex is drawn.
	  */
	 private List staticObjects;
	 /**
	  * Scene objects in the order they were added; only the one at dynamicIndex is drawn, without
	  * depth testing when inSpecialZone is set.
	  */
	 private List dynamicObjects;
	 /**
	  * Every loaded layer, kept so removeLayersOf can rebuild collisionGrid; stays null until the
	  * first loadLayer succeeds.
	  */
	 private List heightLayers;
	 private List safeAreaIds;
	 /**
	  * When true, updateMarkers draws the focus marker even when no route search or attack mode
	  * asks for it.
	  */
	 private boolean showCenter;
	 private float zoom;
	 /**
	  * View position that stepMove eases toward targetX/targetY; getFogNear and getFogFar also
	  * return these values.
	  */
	 private int viewX;
	 private int viewY;
	 /**
	  * Field size in grid cells, set by loadField. It gives the grid row length (index = x + z *
	  * mapWidth) and the divisor that scales world positions onto the minimap.
	  */
	 private int mapWidth;
	 private int mapHeight;
	 /**
	  * Stage id stored by enterAreaAt; getMapId returns it, while getAreaId reads
	  * currentArea.stageId instead.
	  */
	 private int areaId;
	 private int staticIndex;
	 private int dynamicIndex;
	 private int displayMode;
	 /**
	  * Index into mapImages last chosen by setLayer.
	  */
	 private int currentLayer;
	 /**
	  * Text size in pixels, set to 12 times the screen density in loadMarkerImages; drawInfoText
	  * divides by two thirds of it.
	  */
	 private int fontSize;
	 /**
	  * Size of the full-map layout given to layoutMarkersAt, 1 until then; offset is divided by
	  * these to convert between layout pixels and field cells.
	  */
	 private int scaleX;
	 private int scaleY;
	 /**
	  * 0 hides quest and event markers, 1 draws them steadily, 2 (the default) makes them blink
	  * with frameCounter.
	  */
	 private int markerMode;
	 /**
	  * One int per field cell holding the tallest layer byte (0..255) stamped there. A value of
	  * 255 makes getMovableHeight report 0; the other height queries add value/10.
	  */
	 private int[] collisionGrid;
	 private TouchPoint touchPoint;
	 /**
	  * Last touch position measured from the minimap image's top-left corner, set by setOffset.
	  */
	 private TouchPoint offset;
	 private String filePrefix;
	 /**
	  * Title from getFieldName, refreshed by changeField only when the new field id is in a
	  * different block of 100.
	  */
	 private String fieldName;
	 private String title;
	 /**
	  * Quest marker sprites indexed by the quest marker colour 0..2 (blue, red, green as loaded).
	  */
	 private final Sprite[] partyMarkers;
	 /**
	  * NPC sprites indexed by ScriptManager's flag type 0..8; slot 1 also shows the NPC guide
	  * position.
	  */
	 private final Sprite[] npcMarkers;
	 /**
	  * Item sprites indexed by ScriptManager's item type 0..2.
	  */
	 private final Sprite[] itemMarkers;
	 /**
	  * Sprites indexed by MarkerEntry.colorIndex 0..2, loaded with the same images as
	  * partyMarkers.
	  */
	 private final Sprite[] eventMarkers;
	 /**
	  * x, y, w, h exactly as passed to setViewRect; getClearColor hands out this same array.
	  */
	 private final int[] viewRect;
	 /**
	  * x, y, w, h multiplied by 256 in setScaledRect; getFogColor hands out this same array.
	  */
	 private final int[] scaledRect;
	 /**
	  * Null until the first changeField. Every state check reports and returns false while it is
	  * null, and getAreaId returns -1.
	  */
	 private FieldScene currentArea;
	 /**
	  * Active height map: an empty HeightField at first, then mapImages[0] after loadField, or
	  * whichever entry setLayer picks.
	  */
	 private HeightField mapData;
	 /**
	  * Minimap background. Its offset and size define where every marker lands.
	  */
	 private final Sprite mapImage;
	 private final Sprite playerMarker;
	 private final Sprite monsterMarker;
	 private final Sprite monsterMarker2;
	 private final Sprite targetMarker;
	 private final Sprite vicinageMarker;
	 private final Sprite partyMarker;
	 private final Sprite friendMarker;
	 private final Sprite guildMarker;
	 private final Sprite mailMarker;
	 private Sprite focusMarker;
	 /**
	  * Alpha for the minimap image, 128 by default; markers get twice this value, capped at 255.
	  */
	 private static int zoomLevel;
	 /**
	  * Connected in the constructor; updateMarkerInfo and refreshMarkers ask it for marker data.
	  */
	 public NetworkBridge markerCache;
	 /**
	  * Inclusive id bounds. Ids inside keep their own map zip; any other id is rounded down to its
	  * block of 100.
	  */
	 public static final int[] fieldIdRange;
	 protected int targetX;
	 protected int targetY;
	 /**
	  * Starts from the MAP_DRAW_FLAG preference; while false, updateMarkers also draws the
	  * coordinate and title text.
	  */
	 private static boolean mapDrawFlag;
	 /**
	  * Set by enterAreaAt when the stage id divided by 100 appears in
	  * FileSizeTable.depthFieldList.
	  */
	 public boolean inSpecialZone;
	 
	static {
		// Runs the constructor during class initialisation, which reads SharedPreferences through
		// ISFramework.getActivity(), so the activity must exist before this class is first
		// touched. This line runs before zoomLevel and fieldIdRange receive their values.
		instance = new MapManager();
		zoomLevel = 128;
		fieldIdRange = new int[] { 710000, 711000 };
	}
	 
	

 	/**
 	 * Changes only the in-memory flag; the MAP_DRAW_FLAG preference the constructor reads is not
 	 * written here.
 	 */
 	public static void setMapDrawFlag(boolean isDraw){
		mapDrawFlag = isDraw;
	}
	 
	
	
	private MapManager() {
		this.filePrefix = "map_";
		this.staticIndex = 0;
		this.dynamicIndex = 0;
		this.heightLayers = null;
		this.collisionGrid = null;
		this.displayMode = 0;
		this.markerInfos = null;
		this.markerMode = 2;
		this.inSpecialZone = false;
		this.showCenter = false;
		this.offset = new TouchPoint(0.0f, 0.0f);
		this.areaNames = new Hashtable();
		this.safeAreaIds = new ArrayList();
		this.staticObjects = new ArrayList();
		this.dynamicObjects = new ArrayList();
		this.touchPoint = new TouchPoint();
		this.viewRect = new int[4];
		this.scaledRect = new int[4];
		this.mapData = new HeightField();
		this.mapImages = new ArrayList();
		this.mapImage = new Sprite();
		this.playerMarker = new Sprite();
		this.monsterMarker = new Sprite();
		this.monsterMarker2 = new Sprite();
		this.targetMarker = new Sprite();
		this.vicinageMarker = new Sprite();
		this.partyMarkers = new Sprite[3];
		for (int i = 0; i < 3; ++i) {
			this.partyMarkers[i] = new Sprite();
		}
		this.partyMarker = new Sprite();
		this.friendMarker = new Sprite();
		this.guildMarker = new Sprite();
		this.mailMarker = new Sprite();
		this.npcMarkers = new Sprite[9];
		for (int i = 0; i < 9; ++i) {
			this.npcMarkers[i] = new Sprite();
		}
		this.itemMarkers = new Sprite[3];
		for (int i = 0; i < 3; ++i) {
			this.itemMarkers[i] = new Sprite();
		}
		this.eventMarkers = new Sprite[3];
		for (int i = 0; i < 3; ++i) {
			this.eventMarkers[i] = new Sprite();
		}
		this.fieldInfoMap = new ConcurrentHashMap();
		this.frameCounter = 0;
		this.currentLayer = 0;
		// A missing preference counts as 1, so the extra minimap text is hidden unless the stored
		// value differs from 1.
		final SharedPreferences pref = ISFramework.getActivity()
				.getSharedPreferences("IRUNA_ALPHA", 0);
		if (pref.getInt("MAP_DRAW_FLAG", 1) == 1) {
			MapManager.mapDrawFlag = true;
		} else {
			MapManager.mapDrawFlag = false;
		}
		(this.markerCache = new NetworkBridge()).connect();
		this.markerInfos = null;
		this.staticIndex = 0;
		this.dynamicIndex = 0;
		this.focusMarker = new Sprite();
		this.scaleX = 1;
		this.scaleY = 1;
	}
	
	// Raises the collision grid to the heights of the given layer.
	private void stampLayer(HeightLayer HeightLayer) {
		// Returns without changes while the grid is null; loadLayer creates the grid before
		// stamping its first layer.
		if (this.collisionGrid != null) {
			for (int y = 0; y < HeightLayer.getWidth(HeightLayer); ++y) {
				for (int x = 0; x < HeightLayer.getHeight(HeightLayer); ++x) {
					// Centres the layer on its origin: the outer index walks the layer's columns
					// and the inner index its rows. With originX 50 and width 5, columns land on
					// cells 48..52.
					final int posX = HeightLayer.getOriginX(HeightLayer)
							- HeightLayer.getWidth(HeightLayer) / 2 + y;
					// Cells that fall off the field are skipped, so a layer near the edge is
					// clipped, not wrapped.
					if (posX < 0 || posX >= this.mapWidth) {
						continue;
					}
					final int posY = HeightLayer.getOriginY(HeightLayer)
							- HeightLayer.getHeight(HeightLayer) / 2 + x;
					if (posY < 0 || posY >= this.mapHeight) {
						continue;
					}
					final int index = posX + this.mapWidth * posY;
					// Guards against a grid shorter than mapWidth * mapHeight, which can happen if
					// loadField changed the size after the grid was made.
					if (index >= this.collisionGrid.length) {
						continue;
					}
					// Keeps the taller of the stored value and the layer byte. The 0xFF mask reads
					// the byte as 0..255, so a byte of -1 stamps 255.
					if (this.collisionGrid[index] < (0xFF & HeightLayer
							.getData(HeightLayer)[HeightLayer
							.getWidth(HeightLayer) * x + y])) {
						this.collisionGrid[index] = (0xFF & HeightLayer
								.getData(HeightLayer)[HeightLayer
								.getWidth(HeightLayer) * x + y]);
					}
				}
			}
		}
	}

	/**
	 * Reads lines of the form id=a,b,... from index.dat. For every other field within
	 * GameConfig.prefetchRange of fieldID, it queues that field's listed BGM files, its mapinfo
	 * zip and its field zip, but only those that checkZipVersions reports back.
	 */
	private void downloadMapFiles(final int fieldID) {
		try {
			byte[] bindata = NativeUnzip.getZipedFile("bgm/index.zip",
					"index.dat");
			String data = new String(bindata);
			// Splits on the platform line separator; the carriage-return split below strips what a
			// CRLF file leaves at the end of each value.
			String separator = System.getProperty("line.separator");
			String[] strSets = data.split(separator);
			for (int i = 0; i < strSets.length; i++) {
				String[] words = strSets[i].split("=");
				if (words.length != 2) {
					continue;
				}
				int id = Integer.parseInt(words[0]);
				// Worked case: with a range of 200 and fieldID 10100, the lines for 9900..10300
				// pass, and the check below then drops 10100 itself.
				if (Math.abs(id - fieldID) > GameConfig.prefetchRange) {
					continue;
				}
				if (Math.abs(id - fieldID) == 0) {
					continue;
				}
				words[1] = words[1].split("\r")[0];
				words[1] = words[1].replaceAll(" ", "");
				String[] pathArray = words[1].split(",");
				for (int j = 0; j < pathArray.length; j++) {
					// A "-1" entry marks an empty slot in the list and queues nothing.
					if (pathArray[j].equals("-1")) {
						continue;
					}
					String fileServerUrl = "http://"
							+ FileSizeTable.buildServerBase()
							+ FileSizeTable.buildFolder2D();
					String path = BgmPlayer.bgmPathForName(pathArray[j]);
					String url = fileServerUrl + path;
					String[] pathAry = new String[1];
					pathAry[0] = path;
					String[] retPath = NativeUnzip
							.checkZipVersions(pathAry);
					// A file is queued only when checkZipVersions returns a non-null path for it.
					if (retPath.length > 0 && retPath[0] != null) {
						TaskQueue.getInstance().enqueue(url, path);
					}
				}
				String[] mapinfo = new String[1];
				String path2 = "/mapinfo/map" + id + ".zip";
				mapinfo[0] = path2;
				// Uses the same rounding as getMapZipName, so every id in a block of 100 outside
				// fieldIdRange queues the same field zip.
				String path3 = getMapPath(id);
				String fileServerUrl2 = "http://"
						+ FileSizeTable.buildServerBase()
						+ FileSizeTable.buildFolder2D();
				String[] retMapinfo = NativeUnzip.checkZipVersions(mapinfo);
				if (retMapinfo.length > 0 && retMapinfo[0] != null) {
					String url2 = fileServerUrl2 + path2;
					TaskQueue.getInstance().enqueue(url2, path2);
				}
				String[] map = new String[1];
				map[0] = path3;
				String[] retMap = NativeUnzip.checkZipVersions(map);
				if (retMap.length <= 0 || retMap[0] == null) {
					continue;
				}
				String url3 = fileServerUrl2 + path3;
				TaskQueue.getInstance().enqueue(url3, path3);
			}
		} catch (Exception ex) {
		}
	}

	


	public static void setZoomLevel(final int level) {
		// Stored even when no instance exists yet, so later resizeMarkers and loadMapImage calls
		// pick it up.
		MapManager.zoomLevel = level;
		// instance is null only while class initialisation is still running the constructor.
		if (instance != null && instance.mapImage != null) {
			instance.applyZoomLevel(level);
		}
	}

	private void applyZoomLevel(final int level) {
		this.mapImage.setAlpha(level);
		// Worked numbers: level 100 gives markers 200, and level 128 or more gives 255, so markers
		// stay more opaque than the map image.
		final int rigAlpha = Math.min(level * 2, 255);
		this.playerMarker.setAlpha(rigAlpha);
		this.monsterMarker.setAlpha(rigAlpha);
		this.monsterMarker2.setAlpha(rigAlpha);
		this.targetMarker.setAlpha(rigAlpha);
		this.vicinageMarker.setAlpha(rigAlpha);
		for (int i = 0; i < 3; ++i) {
			this.partyMarkers[i].setAlpha(rigAlpha);
		}
		this.partyMarker.setAlpha(rigAlpha);
		this.friendMarker.setAlpha(rigAlpha);
		this.guildMarker.setAlpha(rigAlpha);
		this.mailMarker.setAlpha(rigAlpha);
		for (int i = 0; i < 9; ++i) {
			this.npcMarkers[i].setAlpha(rigAlpha);
		}
		for (int i = 0; i < 3; ++i) {
			this.itemMarkers[i].setAlpha(rigAlpha);
		}
		for (int i = 0; i < 3; ++i) {
			this.eventMarkers[i].setAlpha(rigAlpha);
		}
		this.focusMarker.setAlpha(rigAlpha);
	}

	public static String getFieldName(final int fieldId) {
		// Rounds down to the block of 100, so 12345 and 12399 both read the title of 12300.
		final int normalizedId = fieldId - fieldId % 100;
		final String name = NativeConnection.getFieldTitle(normalizedId);
		// A missing title gives an empty string, never null.
		if (name == null) {
			return "";
		}
		// Keeps only the text before the first slash; "A/B" becomes "A".
		final int slashIdx = name.indexOf("/");
		if (slashIdx != -1) {
			return name.substring(0, slashIdx);
		}
		return name;
	}

	public static String getMapPath(final int fieldId) {
		// Example: 10123 gives "/normal/field_10100.zip", while 710050 keeps its id and gives
		// "/normal/field_710050.zip".
		return "/" + getMapZipName(fieldId);
	}

	// Ids outside the instanced range share the map of their hundred block.
	public static String getMapZipName(final int fieldId) {
		int effectiveId = fieldId;
		if (!isInFieldIdRange(fieldId)) {
			effectiveId = fieldId - fieldId % 100;
		}
		// The %1$d pattern prints the effective id in decimal, with no padding.
		return String.format("normal/field_%1$d.zip", effectiveId);
	}

	

	private void drawInfoText() {
		// Allows about one character per two thirds of fontSize: a 320-pixel minimap at font size
		// 24 fits 20 characters. fontSize must be at least 2, or the divisor becomes 0.
		final int maxChars = VirtualKeypad.minimapSize
				/ (this.fontSize * 2 / 3);
		GlTextRenderer.setupOrtho2D();
		GlTextRenderer.setFontSize(this.fontSize);
		final Vector3 pos = PlayerActor.getInstance2().getPosition();
		final int posX = VirtualKeypad.minimapPos[0];
		final int posY = VirtualKeypad.minimapPos[1];
		// Each string is drawn twice, first in the darker colour one pixel down and to the right,
		// then in the lighter colour, so the first copy shows as a shadow.
		GlTextRenderer.setTextColor(-536870912);
		// The coordinates sit centred just above the minimap; the world z axis is shown as the
		// second number.
		GlTextRenderer.drawTextCentered((int) pos.x + "," + (int) pos.z,
				posX + VirtualKeypad.minimapSize / 2 + 1, posY - this.fontSize
						+ 1);
		GlTextRenderer.setTextColor(-520093697);
		GlTextRenderer.drawTextCentered((int) pos.x + "," + (int) pos.z, posX
				+ VirtualKeypad.minimapSize / 2, posY - this.fontSize);
		String titleStr = this.title;
		// Cuts the title to fit the minimap width; setTitle must have run, since a null title
		// throws here.
		if (titleStr.length() > maxChars) {
			titleStr = titleStr.substring(0, maxChars);
		}
		final int titleX = VirtualKeypad.minimapPos[0];
		// The title line is drawn just below the minimap's bottom edge.
		final int titleY = VirtualKeypad.minimapPos[1]
				+ VirtualKeypad.minimapSize;
		GlTextRenderer.setTextColor(-536870912);
		GlTextRenderer.drawText(titleStr, titleX + 1, titleY + 1);
		GlTextRenderer.setTextColor(-520093697);
		GlTextRenderer.drawText(titleStr, titleX, titleY);
	}

	public static MapManager getInstance() {
		return instance;
	}

	public static boolean mapDrawFlag() {
		return mapDrawFlag;
	}
	

	private void loadFieldInfo() {
		// Reads lines of the form id=text. A line without "=" or with a non-numeric id throws, and
		// the exception reaches the caller, loadMarkerImages.
		final byte[] bindata = NativeUnzip.getZipedFile("bin.zip",
				"bin/fieldinfo.dat");
		final String data = new String(bindata);
		// An empty file leaves fieldInfoMap as it was.
		if (data.length() == 0) {
			return;
		}
		final String separator = System.getProperty("line.separator");
		final String[] lines = data.split(separator);
		for (int i = 0; i < lines.length; ++i) {
			final String[] elements = lines[i].split("=");
			this.fieldInfoMap.put(Integer.valueOf(elements[0]), elements[1]);
		}
	}

	private void changeField(final int fieldId, final int entryPoint) {
		// Releases each object before dropping it from the list, so native resources are not left
		// behind.
		while (this.staticObjects.size() != 0) {
			((D4DAnimation) this.staticObjects.get(0)).release();
			this.staticObjects.remove(0);
		}
		this.staticObjects.clear();
		while (this.dynamicObjects.size() != 0) {
			((D4DAnimation) this.dynamicObjects.get(0)).release();
			this.dynamicObjects.remove(0);
		}
		this.dynamicObjects.clear();
		// The minimap image and the old area are released before the new area is built;
		// loadMapImage has to run again to show a map.
		this.mapImage.release();
		if (this.currentArea != null) {
			this.currentArea.release();
		}
		this.staticIndex = 0;
		this.dynamicIndex = 0;
		// Compares blocks of 100 against the previous stage id: going from 10123 to 10150 keeps
		// the BGM lock and field name, while 10123 to 10200 unlocks playback and reloads the name.
		if (this.areaId / 100 * 100 != fieldId / 100 * 100) {
			BgmPlayer.getInstance().unlockPlayback();
			this.fieldName = getFieldName(fieldId);
		}
		// The new holder becomes currentArea before draw runs, so the is*Field checks and
		// getAreaId already see it while it is being set up.
		this.currentArea = new FieldObjectHolder(fieldId);
		this.currentArea.draw(this, entryPoint);
	}

	public static boolean isInFieldIdRange(final int fieldId) {
		final int[] fieldIdRange;
		// Both ends count: 710000 and 711000 are in range.
		return (fieldIdRange = MapManager.fieldIdRange)[0] <= fieldId
				&& fieldId <= fieldIdRange[1];
	}

	/**
	 * Draws the event markers for the current stage, scaled from field cells to minimap pixels.
	 */
	private void drawMarkers(final float scaleX, final float scaleY) {
		if (this.markerInfos == null) {
			return;
		}
		for (int i = 0; i < this.markerInfos.size(); ++i) {
			final MarkerTable.MarkerEntry markerInfo = (MarkerTable.MarkerEntry) this.markerInfos
					.get(i);
			// Only colour indexes below 3 have a sprite; any other entry is skipped.
			if (markerInfo.colorIndex < (byte) 3) {
				final int markerX = (int) (markerInfo.x * scaleX);
				final int markerY = (int) (markerInfo.y * scaleY);
				this.eventMarkers[markerInfo.colorIndex].setOffset(
						this.mapImage.getOffsetX() + markerX,
						this.mapImage.getOffsetY() + markerY);
				// Mode 0 or any other value draws nothing; mode 2 draws only in the upper half of
				// frameCounter's 0..1000 cycle.
				switch (this.markerMode) {
				case 1: {
					this.eventMarkers[markerInfo.colorIndex].draw();
					break;
				}
				case 2: {
					if (this.frameCounter > 500) {
						this.eventMarkers[markerInfo.colorIndex].draw();
						break;
					}
					break;
				}
				}
			}
		}
	}

	public static boolean isSpecialAreaId(final int stageId) {
		// True for exactly the three ids listed; every other id is false.
		switch (stageId) {
		case 700000:
		case 700001:
		case 700002: {
			return true;
		}
		default: {
			return false;
		}
		}
	}

	private void loadAreaNames() {
		// Replaces the table, so names from an earlier load or from GuildPortal.dat are dropped.
		this.areaNames = new Hashtable();
		for (final Integer id : (List<Integer>) NativeConnection.getPortalAreaIds()) {
			// Names come through getFieldName, so each id shows its block-of-100 title.
			final String areaName = getFieldName(id);
			this.areaNames.put(id, areaName);
		}
	}

	/**
	 * Rebuilds areaNames from GuildPortal.dat. Each line is decrypted, stripped of tabs and spaces
	 * and cut at "//", then read as id,resourceName, where the name is looked up through
	 * ISFramework.getString.
	 */
	private void loadGuildPortalData() {
		try {
			this.areaNames = new Hashtable();
			this.areaNames.clear();
			final byte[] bindata = NativeUnzip.getZipedFile("bin.zip",
					"bin/GuildPortal.dat");
			final InputStream is = new ByteArrayInputStream(bindata);
			final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			final BufferedReader am = new BufferedReader(isr);
			final AesCipher cipher = new AesCipher();
			String line;
			// Example after decryption: "10100, area_a // note" becomes "10100,area_a"; a line
			// that starts with "//" is skipped.
			while ((line = am.readLine()) != null) {
				line = cipher.decrypt(line);
				line = line.replace("\t", "");
				line = line.replace(" ", "");
				if (line.length() <= 0) {
					continue;
				}
				if (line.contains("//")) {
					final String[] str = line.split("//");
					if (str.length == 0) {
						continue;
					}
					if (str[0].length() == 0) {
						continue;
					}
					line = str[0];
				}
				final String[] items = line.split(",");
				// Lines without exactly two fields are skipped. They are logged only when release
				// mode is 1; in every other mode continue skips the log.
				if (items.length != 2) {
					if (ReportConfig.getReleaseMode() != 1) {
						continue;
					}
					Log.e("mytest", "GuildPortalData string Err: " + line);
				} else {
					try {
						final int id = Integer.parseInt(items[0]);
						final String name = ISFramework.getString(items[1]);
						// Hashtable.put returns the earlier name, so for a duplicate id the later
						// line wins and the clash is only logged.
						if (this.areaNames.put(id, name) != null) {
							if (ReportConfig.getReleaseMode() != 1) {
								continue;
							}
							Log.e("mytest", "GuildPortalData Duplicated Data: "
									+ line);
						} else {
							if (ReportConfig.getReleaseMode() != 1) {
								continue;
							}
							Log.i("mytest", "GuildPortalData Add: " + line);
						}
					} catch (Exception e) {
						if (ReportConfig.getReleaseMode() != 1) {
							continue;
						}
						Log.e("mytest", "GuildPortalData string Err: " + line);
						Log.e("mytest", "GuildPortalData exception e: " + e);
					}
				}
			}
		} catch (Exception e2) {
			if (ReportConfig.getReleaseMode() == 1) {
				Log.e("mytest", "SafeAreaList Exception: " + e2);
			}
		}
	}

	// Returns the layer data turned by the given angle; unsupported angles give zeroed data.
	private byte[] rotateLayer(final HeightLayer layer, final int direction) {
		final byte[] newData = new byte[HeightLayer.getData(layer).length];
		switch (direction) {
		// Angle 0 returns the layer's own array, not a copy.
		case 0: {
			return HeightLayer.getData(layer);
		}
		// Walks each source column from the bottom row to the top. For a 2x2 layer [a b / c d] the
		// result is [c a / d b], a clockwise quarter turn whose rows have the old height as their
		// length.
		case 90: {
			int idx = 0;
			for (int x = 0; x < HeightLayer.getWidth(layer); ++x) {
				for (int y = HeightLayer.getHeight(layer) - 1; y >= 0; --y) {
					newData[idx++] = HeightLayer.getData(layer)[HeightLayer
							.getWidth(layer)
							* y + x];
				}
			}
			break;
		}
		// Reverses the array: [a b / c d] becomes [d c / b a].
		case 180: {
			int idx = 0;
			for (int a = HeightLayer.getData(layer).length - 1; a >= 0; --a) {
				newData[idx++] = HeightLayer.getData(layer)[a];
			}
			break;
		}
		// Reads index width*c - b, which walks each column from the right edge, top to bottom. [a
		// b / c d] becomes [b d / a c], the counter-clockwise quarter turn.
		case 270: {
			int idx = 0;
			for (int b = 1; b <= HeightLayer.getWidth(layer); ++b) {
				for (int c = 1; c <= HeightLayer.getHeight(layer); ++c) {
					newData[idx++] = HeightLayer.getData(layer)[HeightLayer
							.getWidth(layer)
							* c - b];
				}
			}
			break;
		}
		}
		return newData;
	}

	
	

	public boolean selectStaticObject(final int id) {
		// Accepts any id below the list size. On failure the index keeps its old value and, with
		// debug logging on, a chat message reports the number of loaded objects.
		if (this.staticObjects.size() > id) {
			this.staticIndex = id;
			return true;
		}
		if (PlayerActor.getInstance2().isDebugLogEnabled()) {
			ChatLogView.getInstance().addMessage(8, 0,
					"main\u306eID\u304c\u4e0d\u6b63\u3067\u3059\u3002\u8aad\u307f\u8fbc\u3093\u3060\u30e2\u30c7\u30eb\u6570: "
							+ this.staticObjects.size());
		}
		return false;
	}

	public void setAreaId(final int id) {
		this.areaId = id;
	}

	public boolean selectDynamicObject(final int id) {
		// Same rule as selectStaticObject, applied to the dynamic list.
		if (this.dynamicObjects.size() > id) {
			this.dynamicIndex = id;
			return true;
		}
		if (PlayerActor.getInstance2().isDebugLogEnabled()) {
			ChatLogView.getInstance().addMessage(8, 0,
					"obj\u306eID\u304c\u4e0d\u6b63\u3067\u3059\u3002\u8aad\u307f\u8fbc\u3093\u3060\u30e2\u30c7\u30eb\u6570: "
							+ this.dynamicObjects.size());
		}
		return false;
	}

	public void setOffset(final TouchPoint pos) {
		// Stores the touch relative to the minimap's corner; getScaledOffset later converts it
		// into field cells.
		this.offset.x = pos.x - this.mapImage.getOffsetX();
		this.offset.y = pos.y - this.mapImage.getOffsetY();
	}

	public void setViewRect(final int x, final int y, final int w, final int h) {
		this.viewRect[0] = x;
		this.viewRect[1] = y;
		this.viewRect[2] = w;
		this.viewRect[3] = h;
	}

	public void setScale(final int minClip, final int maxClip) {
		// The clip range reaches the area only once one exists, but the renderer planes are always
		// set.
		if (this.currentArea != null) {
			this.currentArea.setShowRange(minClip, maxClip);
		}
		GlTextRenderer.nearPlane = minClip;
		GlTextRenderer.farPlane = maxClip;
	}

	

	public void startMoveTo(final int frames, final int fromX, final int fromY,
			final int toX, final int toY) {
		// stepMove consumes this count one frame at a time; 0 or less leaves the view where it is.
		this.remainingSteps = frames;
		this.targetX = toX;
		this.targetY = toY;
		GlTextRenderer.nearPlane = 1.0f;
		// The far plane becomes the larger of the two y values; with fromY 30 and toY 50 it is 50.
		GlTextRenderer.farPlane = ((fromY > toY) ? fromY : toY);
	}

	
	

	public void stepMove() {
		try {

			// Runs on every call, even with no move pending, so the player marker and frameCounter
			// advance each frame.
			this.updatePlayerMarker();
			if (this.remainingSteps <=0) {
				return;
			}
			// Integer division moves one share of the remaining distance each frame and lands
			// exactly on the target. From 0 to 100 over 4 steps the view goes 25, 50, 75, 100.
			this.setViewPos(this.viewX + (this.targetX - this.viewX)
					/ this.remainingSteps, this.viewY
					+ (this.targetY - this.viewY) / this.remainingSteps);
			// The fog range follows the eased view position each frame.
			Fog.setFogRange(this.viewX, this.viewY);
			--this.remainingSteps;
		} catch (Exception e) {
			// On any failure, deletes the local copy of the current area's map zip under
			// ReportConfig.reportDir and reports the area id, remaining steps and mapWidth.
			final String areaPath = getMapPath(this.areaId);
			final String reportPath = ReportConfig.reportDir + areaPath;
			final File file = new File(reportPath);
			file.delete();
			CrashReporter.reportWithMessage(e, "AID:" + this.areaId + ",fAF:"
					+ this.remainingSteps + ",hMW" + this.mapWidth);
		}
	}

	public void setScaledRect(final int x, final int y, final int w, final int h) {
		// Multiplies by 256 to store 8-bit fixed point: 3 becomes 768.
		this.scaledRect[0] = x * 256;
		this.scaledRect[1] = y * 256;
		this.scaledRect[2] = w * 256;
		this.scaledRect[3] = h * 256;
	}

	public void updatePlayerMarker() {
		// Scales world x to minimap pixels: x 128 on a 256-cell map with a 200-pixel minimap gives
		// 100. mapWidth and mapHeight must be non-zero, so loadField must have run.
		final int posX = (int) (PlayerActor.getInstance2().getPosition().x
				* this.mapImage.getWidth() / this.mapWidth);
		final int posY = (int) (PlayerActor.getInstance2().getPosition().z
				* this.mapImage.getHeight() / this.mapHeight);
		this.playerMarker.setOffset(this.mapImage.getOffsetX() + posX,
				this.mapImage.getOffsetY() + posY);
		// The camera's yaw is passed through setZOrder on the player sprite.
		this.playerMarker.setZOrder((int) CameraManager.getPrimaryRig()
				.getAngles().y);
		this.frameCounter += FrameTimer.getFrameDelta();
		// Wraps the counter to give the 0..1000 cycle that blinking markers test against 500.
		if (this.frameCounter > 1000) {
			this.frameCounter = 0;
		}
	}

	public void setViewPos(final int x, final int y) {
		this.viewX = x;
		this.viewY = y;
	}

	public boolean loadLayer(final int x, final int y, final int rotation,
			final int id) {
		// Reads map_<id>.bin from the zip of the area currentArea reports. A missing or empty
		// entry returns false and adds nothing.
		final byte[] bindata = NativeUnzip.getZipedFile(
				getMapPath(getInstance().getAreaId()), "map_" + id + ".bin");
		if (bindata == null || bindata.length <= 0) {
			return false;
		}
		final InputStream is = new ByteArrayInputStream(bindata);
		final DataInputStream dis = new DataInputStream(is);
		try {
			final HeightLayer newLayer = new HeightLayer();
			// Tags the layer with the file id, which removeLayersOf later matches against.
			HeightLayer.setAreaId(newLayer, id);
			HeightLayer.setOriginX(newLayer, x);
			HeightLayer.setOriginY(newLayer, y);
			// File layout: a 4-byte int that is skipped, one unsigned byte for width, one for
			// height, then width*height height bytes in rows.
			dis.readInt();
			HeightLayer.setWidth(newLayer, dis.readByte() & 0xFF);
			HeightLayer.setHeight(newLayer, dis.readByte() & 0xFF);
			HeightLayer.setData(newLayer,
					new byte[HeightLayer.getWidth(newLayer)
							* HeightLayer.getHeight(newLayer)]);
			dis.read(HeightLayer.getData(newLayer));
			for (int i = 0; i < HeightLayer.getData(newLayer).length; ++i) {
				HeightLayer.getData(newLayer)[i] &= (byte) 255;
			}
			HeightLayer
					.setData(newLayer, this.rotateLayer(newLayer, rotation % 360));
			// A quarter or three-quarter turn swaps the sides to match the rotated data. 90 and
			// 270 swap; 180 does not.
			final int swapCount = rotation / 90;
			if (swapCount % 2 != 0) {
				final int temp = HeightLayer.getWidth(newLayer);
				HeightLayer.setWidth(newLayer, HeightLayer.getHeight(newLayer));
				HeightLayer.setHeight(newLayer, temp);
			}
			// The first layer creates the grid from the current mapWidth*mapHeight, so loadField
			// must already have set the field size.
			if (this.heightLayers == null) {
				this.heightLayers = new ArrayList();
				this.collisionGrid = new int[this.mapWidth * this.mapHeight];
			}
			this.heightLayers.add(newLayer);
			// Stamped right away, so height queries see the layer as soon as this returns true.
			this.stampLayer(newLayer);
			return true;
		} catch (Exception e) {
			// Any read error returns false; a toast with the message appears only in release mode
			// 1.
			if (ReportConfig.getReleaseMode() != 1) {
				return false;
			}
			ISFramework.showToast("addScriptHeight " + e.getMessage());
			return false;
		}
	}

	

	public void loadField(int fieldId, final String textureName) {
		// Applies the same block-of-100 rounding as getMapZipName before building the zip path.
		if (MapManager.fieldIdRange[0] > fieldId
				|| fieldId > MapManager.fieldIdRange[1]) {
			fieldId -= fieldId % 100;
		}
		final String mapZip = getMapPath(fieldId);
		// Releases the native bitmaps of the previous field before the list is cleared.
		for (int i = 0; i < this.mapImages.size(); ++i) {
			NativeGraphics
					.finalizeBMP(((HeightField) this.mapImages.get(i))
							.getMainBitmap().getPath());
		}
		this.mapImages.clear();
		final HeightField mainField = new HeightField();
		mainField.reload(mapZip, textureName);
		this.mapImages.add(mainField);
		// fieldInfoMap text such as "10.5,20 30,40" adds field_0_1.bmp at (10.5, 20) and
		// field_0_2.bmp at (30, 40). The number is the list size when each entry is added.
		final String fieldPos = (String) this.fieldInfoMap.get(fieldId);
		if (fieldPos != null) {
			final String[] strSets = fieldPos.split(" ");
			for (int i = 0; i < strSets.length; ++i) {
				final int num = this.mapImages.size();
				final String[] words = strSets[i].split(",");
				final HeightField subField = new HeightField();
				subField.reload(mapZip, "field_0_" + num + ".bmp");
				subField.setOrigin(new TouchPoint(Float
						.valueOf(words[0]).floatValue(), Float
						.valueOf(words[1]).floatValue()));
				// Each sub-field uses the main field's bitmap as its fallback.
				subField.setFallbackBitmap(((HeightField) this.mapImages
						.get(0)).getMainBitmap());
				this.mapImages.add(subField);
			}
		}
		(this.mapData = (HeightField) this.mapImages.get(0))
				.setFallbackBitmap(this.mapData.getMainBitmap());
		this.mapData.setHeightScaleOffset(0.1f, 0.0f);
		// These two sizes set the grid dimensions and the world-to-minimap scale that every later
		// query uses.
		this.mapWidth = this.mapData.getLargestSide();
		this.mapHeight = this.mapData.getMaxDimension();
	}

	public void setShowCenter(final boolean flg) {
		this.showCenter = flg;
	}

	public void setLayer(final int layer) {
		// Indexes past the loaded images are ignored.
		if (layer >= this.mapImages.size()) {
			return;
		}
		// Returns early when the active bitmap path already contains "0_<layer>" past its first
		// character; for example, a path ending field_0_2.bmp keeps layer 2 without reloading.
		if (this.mapData.getMainBitmap().getPath().indexOf("0_" + layer) > 0) {
			return;
		}
		this.currentLayer = layer;
		(this.mapData = (HeightField) this.mapImages.get(layer))
				.setHeightScaleOffset(0.1f, 0.0f);
	}

	public void resizeMarkers() {
		// Sizes scale with the screen: at 1200 pixels the base is 20, so the player marker is 20,
		// monsters 10, the target 40, quest markers 30 and item markers 26.
		final int baseSize = GlTextRenderer.getScreenSize() / 60;
		this.mapImage.setSize(VirtualKeypad.minimapSize,
				VirtualKeypad.minimapSize);
		this.mapImage.setOffset(VirtualKeypad.minimapPos[0],
				VirtualKeypad.minimapPos[1]);
		// Sets the map image alpha from zoomLevel and the marker alpha from twice it.
		setZoomLevel(MapManager.zoomLevel);
		this.playerMarker.setSize(baseSize, baseSize);
		this.monsterMarker.setSize(baseSize / 2, baseSize / 2);
		this.monsterMarker2.setSize(baseSize / 2, baseSize / 2);
		this.targetMarker.setSize(baseSize * 2, baseSize * 2);
		this.vicinageMarker.setSize(baseSize / 2, baseSize / 2);
		for (int i = 0; i < 3; ++i) {
			this.partyMarkers[i].setSize((int) (baseSize * 1.5),
					(int) (baseSize * 1.5));
		}
		this.partyMarker.setSize(baseSize / 2, baseSize / 2);
		this.friendMarker.setSize(baseSize / 2, baseSize / 2);
		this.guildMarker.setSize(baseSize / 2, baseSize / 2);
		for (int i = 0; i < 9; ++i) {
			this.npcMarkers[i].setSize(baseSize, baseSize);
		}
		for (int i = 0; i < 3; ++i) {
			this.itemMarkers[i].setSize((int) (baseSize * 1.3),
					(int) (baseSize * 1.3));
		}
		for (int i = 0; i < 3; ++i) {
			this.eventMarkers[i].setSize((int) (baseSize * 1.5),
					(int) (baseSize * 1.5));
		}
		this.focusMarker.setSize((int) (baseSize * 1.5),
				(int) (baseSize * 1.5));
		// Places the player marker at once for the new minimap size.
		this.stepMove();
	}

	public void layoutMarkersAt(final int x, final int y, final int w,
			final int h) {
		// Uses twice the minimap base size (screen/30) for the enlarged map.
		final int baseSize = GlTextRenderer.getScreenSize() / 30;
		this.mapImage.setOffset(x, y);
		this.mapImage.setSize(w, h);
		this.vicinageMarker.setSize(w, h);
		// An alpha of 256 makes the map image fully opaque and caps the markers at 255.
		this.applyZoomLevel(256);
		// Places the player directly against the layout rectangle, since stepMove scales against
		// the minimap image.
		final int posX = (int) (PlayerActor.getInstance2().getPosition().x
				* w / this.mapWidth);
		final int posY = (int) (PlayerActor.getInstance2().getPosition().z
				* h / this.mapHeight);
		this.playerMarker.setOffset(x + posX, y + posY);
		this.playerMarker.setZOrder((int) CameraManager.getPrimaryRig()
				.getAngles().y);
		this.playerMarker.setSize(baseSize, baseSize);
		this.monsterMarker.setSize(baseSize / 2, baseSize / 2);
		this.monsterMarker2.setSize(baseSize / 2, baseSize / 2);
		this.targetMarker.setSize(baseSize * 2, baseSize * 2);
		this.vicinageMarker.setSize(baseSize / 2, baseSize / 2);
		for (int i = 0; i < 3; ++i) {
			this.partyMarkers[i].setSize((int) (baseSize * 1.5),
					(int) (baseSize * 1.5));
		}
		this.partyMarker.setSize(baseSize / 2, baseSize / 2);
		this.friendMarker.setSize(baseSize / 2, baseSize / 2);
		this.guildMarker.setSize(baseSize / 2, baseSize / 2);
		for (int i = 0; i < 9; ++i) {
			this.npcMarkers[i].setSize(baseSize, baseSize);
		}
		for (int i = 0; i < 3; ++i) {
			this.itemMarkers[i].setSize((int) (baseSize * 1.4),
					(int) (baseSize * 1.4));
		}
		for (int i = 0; i < 3; ++i) {
			this.eventMarkers[i].setSize((int) (baseSize * 1.5),
					(int) (baseSize * 1.5));
		}
		this.focusMarker.setSize((int) (baseSize * 1.5),
				(int) (baseSize * 1.5));
		// Stored for getScaledOffset and for placing the focus marker on the small minimap.
		this.scaleX = w;
		this.scaleY = h;
	}

	

	// Splits a long field name at the last space within the first 16 characters.
	public void drawWrappedTitle(final int x1, final int y1, final int x2,
			final int y2) {
		this.wrappedTitle = new String[] { this.fieldName, "" };
		if (this.wrappedTitle[0].length() > 16) {
			// Worked example: for "Abcdefgh Ijklmnop Qrst" (22 characters), the loop takes the
			// space at 8, then finds the next one at 17, past 16, and stops with pos 9. That gives
			// "Abcdefgh" and "Ijklmnop Qrst"; pos ends one past the chosen space, which is why the
			// first line cuts at pos - 1.
			int cut = 0;
			int pos = 0;
			while (cut == 0) {
				++pos;
				final int space = this.wrappedTitle[0].indexOf(" ", pos);
				if (space <= 16 && space != -1) {
					pos = space;
				} else {
					cut = 1;
				}
			}
			this.wrappedTitle[1] = this.wrappedTitle[0].substring(pos,
					this.wrappedTitle[0].length());
			this.wrappedTitle[0] = this.wrappedTitle[0]
					.substring(0, pos - 1);
		}
		GlTextRenderer.drawTextCentered(this.wrappedTitle[0], x1, y1);
		GlTextRenderer.drawTextCentered(this.wrappedTitle[1], x2, y2);
	}

	public void loadMapImage(final int id) {
		// Releases the old image before loading, so a failed load leaves no map image showing.
		this.mapImage.release();
		String imgPath = getMapPath(id);
		String fileName = "mapImg_0.jpg";
		// With per-area images turned on, id 10107 first tries mapImg_07.jpg (two digits of id %
		// 100) and falls back to mapImg_0.jpg when the zip lacks it.
		if (GameConfig.subAreaMapImages == 1) {
			fileName = String.format("mapImg_%1$02d.jpg", id % 100);
			final boolean flag = NativeUnzip.checkZipedFile(imgPath,
					fileName);
			if (!flag) {
				fileName = "mapImg_0.jpg";
			}
		}
		boolean ret = this.mapImage.loadFromZip(imgPath, fileName);
		// On failure, logs the file name, the zip path and the local zip size, which is 0 when the
		// file is absent.
		if (!ret) {
			final String path = ReportConfig.reportDir + imgPath;
			final File f = new File(path);
			long len = 0L;
			if (f.exists()) {
				len = f.length();
			}
			NativeConnection.logError("ERR: failed to load " + fileName + " at "
					+ imgPath + " size: " + len);
		}
		this.mapImage.setSize(VirtualKeypad.minimapSize,
				VirtualKeypad.minimapSize);
		this.mapImage.setOffset(VirtualKeypad.minimapPos[0],
				VirtualKeypad.minimapPos[1]);
		// Puts the image back in the minimap rectangle and reapplies zoomLevel alpha, since
		// loading may reset both.
		this.applyZoomLevel(MapManager.zoomLevel);
	}

	

	

	public void drawPositionText(final int x, final int y) {
		final Vector3 pos = PlayerActor.getInstance2().getPosition();
		// World z is labelled y, matching the minimap's vertical axis.
		GlTextRenderer.drawTextCentered("x:" + (int) pos.x + ",y:"
				+ (int) pos.z, x, y);
	}

	public void drawTitle(final int x, final int y) {
		GlTextRenderer.drawTextCentered(this.title, x, y);
	}

	

	public int getAreaId() {
		// Returns -1 until the first field change creates currentArea.
		if (this.currentArea == null) {
			Log.i("WARP_CHECK", "getAreaID AREA_IS_NULL");
			return -1;
		}
		return this.currentArea.stageId;
	}

	public void setDisplayMode(final int mode) {
		this.displayMode = mode;
	}

	

	public void setTitle(final String _title) {
		this.title = _title;
	}

	public TouchPoint getScaledOffset() {
		final TouchPoint pos = new TouchPoint();
		// Scales the touch from layout pixels to field cells: with a 600-pixel layout on a
		// 300-cell field, offset 120 becomes 60. Before layoutMarkersAt the divisor is 1.
		pos.x = this.offset.x / this.scaleX * this.mapWidth;
		pos.y = this.offset.y / this.scaleY * this.mapHeight;
		return pos;
	}

	public void setTouchPoint(final float x, final float y) {
		this.touchPoint.x = x;
		this.touchPoint.y = y;
	}

	public int[] getViewRect() {
		return this.viewRect;
	}

	public void setZoomValue(final float _zoom) {
		this.zoom = _zoom;
	}

	public int getBgmTrack(final int voiceId) {
		// currentArea must exist; before the first field change this throws.
		return FieldScene.getBgmTrack(this.currentArea.stageId, voiceId);
	}

	

	public int getHeightAt(final float x, final float z) {
		// Starts from the map value, subtracts the layer height at the truncated cell and never
		// goes below 0: 40 under a 255 cell gives 0.
		int val = this.mapData.getValueAt(x, z);
		if (this.collisionGrid != null) {
			final int idx1 = (int) x + (int) z * this.mapWidth;
			// Only the lower bound and the array length are checked before reading the grid.
			if (idx1 >= 0 && this.collisionGrid.length > idx1) {
				val -= this.collisionGrid[idx1];
			}
		}
		if (val < 0) {
			val = 0;
		}
		return val;
	}

	public int getMovableHeight(final float x, final float z) {
		// A cell stamped to 255 reads as 0. Lower layer heights are ignored, and the plain map
		// value is returned.
		if (this.collisionGrid != null) {
			final int idx1 = (int) x + (int) z * this.mapWidth;
			if (idx1 >= 0 && this.collisionGrid.length > idx1
					&& this.collisionGrid[idx1] == 255) {
				return 0;
			}
		}
		return this.mapData.getValueAt(x, z);
	}

	

	public int[] getScaledRect() {
		return this.scaledRect;
	}

	

	public int getViewY() {
		return this.viewY;
	}

	public int getViewX() {
		return this.viewX;
	}

	public float getSurfaceHeight(final float x, final float z) {
		// Adds a tenth of the layer byte to the map height: base 3.0 with 120 stamped gives 15.0.
		float h2 = this.mapData.getHeightAt(x, z);
		if (this.collisionGrid != null) {
			final int idx1 = (int) x + (int) z * this.mapWidth;
			if (idx1 >= 0 && this.collisionGrid.length > idx1) {
				h2 += this.collisionGrid[idx1] / 10.0f;
			}
		}
		// Caps the sum at 25.5, the height of a full 255 byte; base 20 plus 100 stamped gives
		// 25.5, not 30.
		if (h2 > 25.5f) {
			h2 = 25.5f;
		}
		return h2;
	}

	public void addStaticObject(final String zipName, final String fileName,
			final int fieldId) {
		final D4DAnimation obj = new D4DAnimation();
		// Frame step and dirty mark are set before loading, so the first update uses them.
		obj.markDirty();
		obj.setFrameStep(16);
		obj.loadFromZip(zipName, fileName);
		// For ids FileSizeTable.isAllowedId accepts, the model shifts half a cell back on x and z,
		// and a debug chat note is shown when debug logging is on.
		if (FileSizeTable.isAllowedId(fieldId)) {
			if (PlayerActor.getInstance2().isDebugLogEnabled()) {
				ChatLogView
						.getInstance()
						.addMessage(8, 0,
								"[\u30c7\u30d0\u30c3\u30b0\u30ed\u30b0]\u30de\u30c3\u30d7\u306e\u305a\u308c\u3092\u4fee\u6b63\u3057\u307e\u3057\u305f");
			}
			obj.setTranslation(new Vector3(-0.5f, 0.0f, -0.5f));
		}
		// Its position in the list is the id selectStaticObject expects.
		this.staticObjects.add(obj);
	}

	public float getLayerHeight(final float x, final float z, final int idx) {
		// Reads the chosen entry of mapImages; idx must be below getMapImageCount or get throws.
		float h2 = ((HeightField) this.mapImages.get(idx)).getBlendedHeight(x,
				z, 0.1f);
		if (this.collisionGrid != null) {
			final int idx2 = (int) x + (int) z * this.mapWidth;
			if (idx2 >= 0 && this.collisionGrid.length > idx2) {
				h2 += this.collisionGrid[idx2] / 10.0f;
			}
		}
		if (h2 > 25.5f) {
			h2 = 25.5f;
		}
		return h2;
	}

	public void addDynamicObject(final String zipName, final String fileName,
			final int fieldId) {
		final D4DAnimation obj = new D4DAnimation();
		obj.markDirty();
		obj.setFrameStep(16);
		obj.loadFromZip(zipName, fileName);
		// Same half-cell shift as addStaticObject, without the debug message.
		if (FileSizeTable.isAllowedId(fieldId)) {
			obj.setTranslation(new Vector3(-0.5f, 0.0f, -0.5f));
		}
		this.dynamicObjects.add(obj);
	}

	

	

	public float getHeightOrSlope(final float x, final float z,
			final boolean bUseGravity) {
		// Same grid addition and 25.5 cap as getSurfaceHeight, over the map's forced height with
		// the gravity flag.
		float h2 = this.mapData.getHeightForced(x, z, bUseGravity);
		if (this.collisionGrid != null) {
			final int idx1 = (int) x + (int) z * this.mapWidth;
			if (idx1 >= 0 && this.collisionGrid.length > idx1) {
				h2 += this.collisionGrid[idx1] / 10.0f;
			}
		}
		if (h2 > 25.5f) {
			h2 = 25.5f;
		}
		return h2;
	}

	public void clearObjects() {
		// Releases each object before removing it; the null checks let this run in any state.
		if (this.staticObjects != null) {
			while (this.staticObjects.size() != 0) {
				((D4DAnimation) this.staticObjects.get(0)).release();
				this.staticObjects.remove(0);
			}
			this.staticObjects.clear();
		}
		if (this.dynamicObjects != null) {
			while (this.dynamicObjects.size() != 0) {
				((D4DAnimation) this.dynamicObjects.get(0)).release();
				this.dynamicObjects.remove(0);
			}
			this.dynamicObjects.clear();
		}
	}

	public float getRampHeight(final float x, final float z, final float y) {
		// Same grid addition and cap as getSurfaceHeight, over the map's smooth height at
		// reference height y.
		float h2 = this.mapData.getSmoothHeight(x, z, y);
		if (this.collisionGrid != null) {
			final int idx1 = (int) x + (int) z * this.mapWidth;
			if (idx1 >= 0 && this.collisionGrid.length > idx1) {
				h2 += this.collisionGrid[idx1] / 10.0f;
			}
		}
		if (h2 > 25.5f) {
			h2 = 25.5f;
		}
		return h2;
	}

	
	public void loadSafeAreas() {
		// Reloads areaNames first, from the native portal list or from GuildPortal.dat depending
		// on the config, since the check over both tables relies on it.
		if (GameConfig.nativePortalList == 1) {
			this.loadAreaNames();
		} else {
			this.loadGuildPortalData();
		}
		try {
			this.safeAreaIds = new ArrayList();
			this.safeAreaIds.clear();
			final byte[] bindata = NativeUnzip.getZipedFile("bin.zip",
					"bin/SafeArea.dat");
			final InputStream is = new ByteArrayInputStream(bindata);
			final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			final BufferedReader am = new BufferedReader(isr);
			final AesCipher cipher = new AesCipher();
			String line;
			// Same line handling as GuildPortal.dat, except that each line is a single id.
			while ((line = am.readLine()) != null) {
				line = cipher.decrypt(line);
				line = line.replace("\t", "");
				line = line.replace(" ", "");
				if (line.length() <= 0) {
					continue;
				}
				if (line.contains("//")) {
					final String[] str = line.split("//");
					if (str.length == 0) {
						continue;
					}
					if (str[0].length() == 0) {
						continue;
					}
					line = str[0];
				}
				try {
					final int id = Integer.parseInt(line);
					boolean isRepeated = false;
					// Scans the list for the id. A duplicate keeps the first entry and is only
					// logged in release mode 1.
					for (int i = 0; i < this.safeAreaIds.size(); ++i) {
						if (((Integer) this.safeAreaIds.get(i)).intValue() == id) {
							if (ReportConfig.getReleaseMode() == 1) {
								Log.e("mytest", "SafeAreaList Duplicated Data: "
										+ line);
							}
							isRepeated = true;
						}
					}
					if (!isRepeated) {
						this.safeAreaIds.add(id);
						if (ReportConfig.getReleaseMode() == 1) {
							Log.i("mytest", "SafeAreaList Add: " + line);
						}
					}
				} catch (Exception e) {
					if (ReportConfig.getReleaseMode() != 1) {
						continue;
					}
					Log.e("mytest", "SafeAreaList Data Error: " + line);
					Log.e("mytest", "SafeAreaList Exception: " + e);
				}
			}
		} catch (Exception e2) {
			if (ReportConfig.getReleaseMode() == 1) {
				Log.e("mytest", "SafeAreaList Exception: " + e2);
			}
		}
	}

	public HeightField getMapData() {
		return this.mapData;
	}


	public void clearMapData() {
		// Frees objects and sprites. Dropping the layers and grid lets every height query fall
		// back to the map alone.
		this.clearObjects();
		this.mapImage.release();
		this.playerMarker.release();
		this.monsterMarker.release();
		this.monsterMarker2.release();
		this.targetMarker.release();
		for (int i = 0; i < 3; ++i) {
			this.partyMarkers[i].release();
		}
		this.friendMarker.release();
		this.partyMarker.release();
		for (int i = 0; i < 9; ++i) {
			this.npcMarkers[i].release();
		}
		for (int i = 0; i < 3; ++i) {
			this.itemMarkers[i].release();
		}
		for (int i = 0; i < 3; ++i) {
			this.eventMarkers[i].release();
		}
		if (this.heightLayers != null) {
			this.heightLayers = null;
		}
		if (this.collisionGrid != null) {
			this.collisionGrid = null;
		}
	}

	public List<HeightField> getMapImages() {
		return this.mapImages;
	}

	public void drawStaticObject() {
		// The push and pop keep the object's transform from leaking into later drawing.
		GlTextRenderer.getGl().glPushMatrix();
		if (this.staticObjects.size() > this.staticIndex) {
			final D4DAnimation obj = (D4DAnimation) this.staticObjects
					.get(this.staticIndex);
			// The drawn object follows the primary camera rig's offset and target each frame.
			obj.setOffset(CameraManager.getPrimaryRig().getOffset());
			obj.setScale3(CameraManager.getPrimaryRig().getTarget());
			obj.updateFrame();
			obj.drawFrame();
		}
		GlTextRenderer.getGl().glPopMatrix();
	}

	

	public int getMapImageCount() {
		return this.mapImages.size();
	}

	public void drawDynamicObject() {
		GlTextRenderer.getGl().glPushMatrix();
		if (this.dynamicObjects.size() > this.dynamicIndex) {
			final D4DAnimation obj = (D4DAnimation) this.dynamicObjects
					.get(this.dynamicIndex);
			obj.setOffset(CameraManager.getPrimaryRig().getOffset());
			obj.setScale3(CameraManager.getPrimaryRig().getTarget());
			obj.updateFrame();
			// In a depth-field zone the object is drawn without depth, so it cannot hide or be
			// hidden by other geometry.
			if(inSpecialZone){
				obj.drawFrameNoDepth();
			}
			else{
				obj.drawFrame();
			}
		}
		GlTextRenderer.getGl().glPopMatrix();
	}

	public float getCeilingHeight(final float x, final float z, final float y) {
		// Same grid addition and cap as getSurfaceHeight, over the map's blended height at y.
		float h2 = this.mapData.getBlendedHeight(x, z, y);
		if (this.collisionGrid != null) {
			final int idx1 = (int) x + (int) z * this.mapWidth;
			if (idx1 >= 0 && this.collisionGrid.length > idx1) {
				h2 += this.collisionGrid[idx1] / 10.0f;
			}
		}
		if (h2 > 25.5f) {
			h2 = 25.5f;
		}
		return h2;
	}

	

	public void updateMarkers() {
		// Pixels per field cell, shared by every marker below; later draws land on top of earlier
		// ones.
		final float scaleX = this.mapImage.getWidth() / (float) this.mapWidth;
		final float scaleY = this.mapImage.getHeight() / (float) this.mapHeight;
		this.mapImage.draw();
		final ConcurrentHashMap players = VicinageManager.getInstance()
				.getPlayers();
		// Locks each map object while iterating, so only writers that lock the same map are
		// excluded.
		synchronized (players) {
			final Iterator it = players.entrySet().iterator();
			while (it.hasNext()) {
				final FieldCharacter player = (FieldCharacter) ((Map.Entry) it
						.next()).getValue();
				// Summoned units are skipped, and so is any player VicinageManager refuses to
				// display.
				if (player.isSummonUnit()) {
					continue;
				}
				final Vector3 pos = player.getPosition();
				final int posX = this.mapImage.getOffsetX()
						+ (int) (pos.x * scaleX);
				final int posY = this.mapImage.getOffsetY()
						+ (int) (pos.z * scaleY);
				final char flag = player.getDisplayFlags();
				if (!VicinageManager.getInstance().isDisplayAllowed(player)) {
					continue;
				}
				// One marker per player, tested in priority order: flags 0x6 show the guild
				// marker, not the friend marker.
				if ((flag & 0x1) != 0x0) {
					this.partyMarker.setOffset(posX, posY);
					this.partyMarker.draw();
				} else if ((flag & 0x2) != 0x0) {
					this.guildMarker.setOffset(posX, posY);
					this.guildMarker.draw();
				} else if ((flag & 0x4) != 0x0) {
					this.friendMarker.setOffset(posX, posY);
					this.friendMarker.draw();
				} else {
					this.vicinageMarker.setOffset(posX, posY);
					this.vicinageMarker.draw();
				}
			}
		}
		final ConcurrentHashMap mobs = MobCache.getInstance().getMobs();
		synchronized (mobs) {
			final Iterator it = mobs.entrySet().iterator();
			while (it.hasNext()) {
				final Vector3 pos = ((BattleCharacter) ((Map.Entry) it.next())
						.getValue()).getPosition();
				final int posX = (int) (pos.x * scaleX);
				final int posY = (int) (pos.z * scaleY);
				// Mobs whose scaled position is exactly (0, 0) are skipped; active mobs below have
				// no such check.
				if (posX == 0 && posY == 0) {
					continue;
				}
				this.monsterMarker.setOffset(this.mapImage.getOffsetX() + posX,
						this.mapImage.getOffsetY() + posY);
				this.monsterMarker.draw();
			}
		}
		final ConcurrentHashMap mobs2 = MobCache.getInstance()
				.getActiveMobs();
		synchronized (mobs2) {
			final Iterator it = mobs2.entrySet().iterator();
			while (it.hasNext()) {
				final Vector3 pos = ((BattleCharacter) ((Map.Entry) it.next())
						.getValue()).getPosition();
				final int posX = (int) (pos.x * scaleX);
				final int posY = (int) (pos.z * scaleY);
				this.monsterMarker2.setOffset(this.mapImage.getOffsetX() + posX,
						this.mapImage.getOffsetY() + posY);
				this.monsterMarker2.draw();
			}
		}
		if (EffectTarget.getInstance3().isActive()) {
			final Vector3 pos = EffectTarget.getInstance3().getPosition();
			final int posX = (int) (pos.x * scaleX);
			final int posY = (int) (pos.z * scaleY);
			this.targetMarker.setOffset(this.mapImage.getOffsetX() + posX,
					this.mapImage.getOffsetY() + posY);
			this.targetMarker.draw();
		}
		// Quest markers belonging to other stages are skipped, and colours outside 0..2 have no
		// sprite.
		if (this.markerMode != 0) {
			for (int i = 0; i < ScriptManager.getInstance().getQuestMarkers().markerCount; ++i) {
				if (ScriptManager.getInstance().getQuestMarkers().markerAreaIds[i] == getInstance().getAreaId()) {
					if (ScriptManager.getInstance().getQuestMarkers().markerColors[i] >= 0) {
						if (ScriptManager.getInstance().getQuestMarkers().markerColors[i] < 3) {
							// Adds 2.5 field cells before scaling to centre the marker on its
							// spot.
							final int posX2 = (int) ((ScriptManager.getInstance().getQuestMarkers().markerX[i] + 2.5f) * scaleX);
							final int posY2 = (int) ((ScriptManager.getInstance().getQuestMarkers().markerY[i] + 2.5f) * scaleY);
							this.partyMarkers[ScriptManager.getInstance().getQuestMarkers().markerColors[i]]
									.setOffset(this.mapImage.getOffsetX()
											+ posX2,
											this.mapImage.getOffsetY()
													+ posY2);
							switch (this.markerMode) {
							case 1: {
								this.partyMarkers[ScriptManager.getInstance().getQuestMarkers().markerColors[i]]
										.draw();
								break;
							}
							case 2: {
								if (this.frameCounter > 500) {
									this.partyMarkers[ScriptManager.getInstance()
											.getQuestMarkers().markerColors[i]].draw();
									break;
								}
								break;
							}
							}
						}
					}
				}
			}
		}
		final ScriptManager scMgr = ScriptManager.getInstance();
		// NPC markers need both coordinates non-zero; the flag type picks one of the nine sprites.
		for (int i = 0; i < scMgr.getPendingState(); ++i) {
			if (scMgr.getPairA(i) != 0) {
				if (scMgr.getPairB(i) == 0) {
					continue;
				}
				final byte type = scMgr.getFlagAt(i);
				final int posX = (int) (scMgr.getPairA(i) * scaleX);
				final int posY = (int) (scMgr.getPairB(i) * scaleY);
				this.npcMarkers[type].setOffset(this.mapImage.getOffsetX()
						+ posX, this.mapImage.getOffsetY() + posY);
				this.npcMarkers[type].draw();
			}
		}
		// The NPC window's position reuses the second NPC sprite.
		if (GameConfig.npcGuideMarker == 1) {
			final Vector3 pos = NpcWindow.getInstance().getPosition();
			if (pos != null) {
				final int posX = (int) (pos.x * scaleX);
				final int posY = (int) (pos.z * scaleY);
				this.npcMarkers[1].setOffset(
						this.mapImage.getOffsetX() + posX,
						this.mapImage.getOffsetY() + posY);
				this.npcMarkers[1].draw();
			}
		}
		// Items follow the same rule: both coordinates must be non-zero, and the type picks a
		// sprite.
		for (int i = 0; i < scMgr.getItemCount(); ++i) {
			if (scMgr.getPairC(i) != 0) {
				if (scMgr.getPairD(i) == 0) {
					continue;
				}
				final byte type = scMgr.getItemType(i);
				final int posX = (int) (scMgr.getPairC(i) * scaleX);
				final int posY = (int) (scMgr.getPairD(i) * scaleY);
				this.itemMarkers[type].setOffset(this.mapImage.getOffsetX()
						+ posX, this.mapImage.getOffsetY() + posY);
				this.itemMarkers[type].draw();
			}
		}
		if (GameConfig.treasureEnabled == 1) {
			// Only the first treasure position is shown, using the mail sprite.
			if (TreasureManager.getInstance().getTreasureCount() > 0) {
				final Vector3 pos = TreasureManager.getInstance()
						.getFirstPosition();
				if (pos != null) {
					final int posX = (int) (pos.x * scaleX);
					final int posY = (int) (pos.z * scaleY);
					this.mailMarker.setOffset(this.mapImage.getOffsetX()
							+ posX, this.mapImage.getOffsetY() + posY);
					this.mailMarker.draw();
				}
			}
		}
		// The player marker placed by updatePlayerMarker is drawn over the other markers.
		this.playerMarker.draw();
		// The focus marker appears unless attack mode is 2, and then only when showCenter, a route
		// search or attack mode 1 asks for it.
		if (PlayerActor.getInstance2().getAttackPlan().getMode() != 2
				&& (this.showCenter || RouteFinder.getInstance()
						.isSearching() || PlayerActor.getInstance2()
						.getAttackPlan().getMode() == 1)) {
			// Converts the stored layout offset to minimap pixels, then centres the sprite
			// horizontally and raises it by its full height so its bottom edge meets the point.
			final int x = (int) (this.offset.x * this.mapImage.getWidth() / this.scaleX);
			final int y = (int) (this.offset.y * this.mapImage.getHeight() / this.scaleY);
			final int ofsX = this.focusMarker.getWidth();
			final int ofsY = this.focusMarker.getHeight();
			this.focusMarker.setOffset(
					x + this.mapImage.getOffsetX() - (int) (ofsX / 2.0f),
					y + this.mapImage.getOffsetY() - ofsY);
			this.focusMarker.draw();
		}
		if (!MapManager.mapDrawFlag) {
			this.drawInfoText();
		}
		// Event markers are left out in party-only areas.
		if (!getInstance().isPartyOnlyArea()) {
			this.drawMarkers(scaleX, scaleY);
		}
	}

	

	

	public int getDisplayMode() {
		return this.displayMode;
	}

	

	public String getTitleText() {
		return this.title;
	}

	public String getTitle() {
		return this.title;
	}

	public TouchPoint getTouchPoint() {
		return this.touchPoint;
	}

	public String getAreaName(final int stageId) {
		// An unknown stage gives an empty string.
		if (this.areaNames.containsKey(stageId)) {
			return (String) this.areaNames.get(stageId);
		}
		return "";
	}

	public float getZoomValue() {
		return this.zoom;
	}

	

	public boolean isSafeArea() {
		// True when the current stage appears in either areaNames or safeAreaIds; before any
		// field, -1 is looked up.
		final int stageId = this.getAreaId();
		return this.areaNames.containsKey(stageId)
				|| this.safeAreaIds.contains(stageId);
	}

	public boolean isSpecialArea() {
		// True when the current state is 3, 5, 6, 7 or 8.
		return this.isPartyField() || this.isGuildField()
				|| this.isGroupField() || this.isChannelField()
				|| this.isPartyOnlyArea();
	}

	public boolean hasAreaName() {
		final int stageId = this.getAreaId();
		return this.areaNames.containsKey(stageId);
	}

	public boolean isChannelField() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isChannelField is null");
			return false;
		}
		// Every state check writes a report and returns false while no area exists.
		return this.currentArea.getState() == 7;
	}

	public boolean isGroupField() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isGroupField is null");
			return false;
		}
		return this.currentArea.getState() == 6;
	}

	public void enterArea(final int fieldId, final int entryPoint) {
		// Uses the field id as the stage id as well.
		this.enterAreaAt(fieldId, fieldId, entryPoint);
	}

	public boolean isGuildField() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isGuildField is null");
			return false;
		}
		return this.currentArea.getState() == 5;
	}

	

	public void enterAreaAt(final int fieldId, final int stageId,
			final int entryPoint) {
		final PlayerActor ctrl = PlayerActor.getInstance2();
		// changeField runs while areaId still holds the previous stage, so its block-of-100 test
		// compares old and new ids.
		this.changeField(fieldId, entryPoint);
		ctrl.resetMovement();
		ctrl.onPointerUp(AvatarAnimator.ActionType.NORMAL.ordinal(),
				AvatarAnimator.MotionType.STOP.ordinal());
		// The stance is reset only when GameConfig.resetStanceOnWarp is 1.
		if (GameConfig.resetStanceOnWarp == 1) {
			ctrl.resetStance();
		}
		// The camera snaps to the player's position and facing after the move reset.
		CameraManager.getPrimaryRig().setTarget(ctrl.getPosition());
		CameraManager.getPrimaryRig().setYaw(ctrl.getAngles().y);
		MobCache.getInstance().clearAll();
		ScreenFader.reset();
		VicinageManager.getInstance().getPlayers()
				.clear();
		// Clears the layers and the grid, so height queries use the map alone until layers are
		// loaded again.
		if (this.heightLayers != null) {
			this.heightLayers = null;
		}
		if (this.collisionGrid != null) {
			this.collisionGrid = null;
		}
		NativeGraphics.finalizeAvatarALL();
		GlTextRenderer.clearTextCache();
		ScriptManager.getInstance().clearNpcs();
		// Requests a collection after the old field's assets and caches are let go.
		System.gc();
		NativeConnection.setCurrentField(fieldId);
		// areaId is set only here, after the old field is torn down, so updateMarkerInfo and the
		// zone test below see the new stage.
		this.areaId = stageId;
		this.updateMarkerInfo();
		if (GameConfig.treasureEnabled == 1) {
			TreasureManager.getInstance().reset();
		}
		ScriptManager.getInstance().clearPendingState();
		ScriptManager.getInstance().refreshItems();
		// Neighbouring fields are fetched only when prefetching is enabled and setting 22 reads 0.
		if (GameConfig.prefetchMaps == 1) {
			if (SettingsManager.getInstance().readSetting(22) == 0) {
				this.downloadMapFiles(fieldId);
			}
		}
		this.inSpecialZone = false;
		for (int i = 0; i < FileSizeTable.depthFieldList.size(); ++i) {
			// Compares the stage's block number: 12345 matches a list entry of 123.
			if ((int) FileSizeTable.depthFieldList.get(i) == this.areaId / 100) {
				this.inSpecialZone = true;
				break;
			}
		}
		if (GameConfig.npcGuideMarker == 1) {
			NpcWindow.getInstance().close();
		}
		if (GameConfig.clearAttacksOnWarp == 1) {
			AttackManager.getInstance2().clearAttacks();
		}
		if (GameConfig.vicinageOnlineStatus == 1) {
			NativeConnection.RequestVicinagePlayerOnlineStatus();
		}
	}

	

	public boolean isGuildHomeArea() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isGuildHomeArea is null");
			return false;
		}
		return this.currentArea.getState() == 9;
	}

	public boolean isNormalField() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isNormalField is null");
			return false;
		}
		final int state = this.currentArea.getState();
		// State 1 always counts; state 9 counts only when GameConfig.guildHomeIsNormalField is 1.
		if (state == 1) {
			return true;
		}
		if (GameConfig.guildHomeIsNormalField == 1) {
			return state == 9;
		}
		return false;
	}

	public void updateMarkerInfo() {
		// Bit 0x8000 of the guild quest id forces a fresh marker fetch.
		final boolean forceUpdate = (GuildQuestMenu.getInstance().getQuestId() & 0x8000) != 0x0;
		// The result replaces markerInfos and may be null, in which case drawMarkers skips the
		// event markers.
		this.markerInfos = this.markerCache.send(forceUpdate,
				this.getAreaId(), GuildQuestMenu.getInstance().getStageBytes());
	}

	
	public boolean isPartyField() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isPartyField is null");
			return false;
		}
		return this.currentArea.getState() == 3;
	}

	public void refreshMarkers() {
		// Keeps the low 15 bits: quest id 0x8005 verifies 5, and updateMarkerInfo then sees the
		// force bit.
		final int questId = GuildQuestMenu.getInstance().getQuestId() & 0x7FFF;
		this.markerCache.verify(questId);
		this.updateMarkerInfo();
	}

	

	

	public boolean isPartyOnlyArea() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isPartyOnlyArea is null");
			return false;
		}
		return this.currentArea.getState() == 8;
	}

	

	public void setMarkerMode(final int mode) {
		this.markerMode = mode;
	}

	

	

	

	public boolean isPrivateField() {
		if (this.currentArea == null) {
			CrashReporter.writeReport("isPrivateField is null");
			return false;
		}
		return this.currentArea.getState() == 2;
	}

	

	public void loadMarkerImages() {
		// Must run before any marker draws: it loads every sprite image, the field info table and
		// fontSize.
		final int baseSize = GlTextRenderer.getScreenSize() / 60;
		this.playerMarker.loadResource(R.drawable.minimap_player);
		this.playerMarker.setSize(baseSize, baseSize);
		this.playerMarker.setMirrored(true);
		this.monsterMarker.loadResource(R.drawable.minimap_monster);
		this.monsterMarker.setSize(baseSize / 2, baseSize / 2);
		this.monsterMarker.setMirrored(true);
		this.monsterMarker2.loadResource(R.drawable.minimap_monster2);
		this.monsterMarker2.setSize(baseSize / 2, baseSize / 2);
		this.monsterMarker2.setMirrored(true);
		this.targetMarker.loadResource(R.drawable.minimap_target);
		this.targetMarker.setSize(baseSize * 2, baseSize * 2);
		this.targetMarker.setMirrored(true);
		this.vicinageMarker.loadResource(R.drawable.minimap_vicinage);
		this.vicinageMarker.setSize(baseSize / 2, baseSize / 2);
		this.vicinageMarker.setMirrored(true);
		this.partyMarkers[0]
				.loadResource(R.drawable.minimap_marker_blue);
		this.partyMarkers[1].loadResource(R.drawable.minimap_marker_red);
		this.partyMarkers[2].loadResource(R.drawable.minimap_marker_green);
		for (int i = 0; i < 3; ++i) {
			this.partyMarkers[i].setSize((int) (baseSize * 1.5),
					(int) (baseSize * 1.5));
			this.partyMarkers[i].setMirrored(true);
		}
		this.partyMarker.loadResource(R.drawable.minimap_party);
		this.partyMarker.setSize(baseSize / 2, baseSize / 2);
		this.partyMarker.setMirrored(true);
		this.friendMarker.loadResource(R.drawable.minimap_friend);
		this.friendMarker.setSize(baseSize / 2, baseSize / 2);
		this.friendMarker.setMirrored(true);
		this.guildMarker.loadResource(R.drawable.minimap_guild);
		this.guildMarker.setSize(baseSize / 2, baseSize / 2);
		this.guildMarker.setMirrored(true);
		this.mailMarker.loadResource(R.drawable.mail_item_0);
		this.mailMarker.setMirrored(true);
		this.loadFieldInfo();
		// 12 pixels scaled by density: a density of 2 gives 24.
		this.fontSize = (int) (12.0f * GlTextRenderer.getScreenInfo()
				.getDensity());
		this.npcMarkers[0].loadResource(R.drawable.minimap_npc);
		this.npcMarkers[1].loadResource(R.drawable.minimap_npc_red);
		this.npcMarkers[2].loadResource(R.drawable.minimap_npc_green);
		this.npcMarkers[3].loadResource(R.drawable.minimap_blue);
		this.npcMarkers[4].loadResource(R.drawable.minimap_orange);
		this.npcMarkers[5].loadResource(R.drawable.minimap_pink);
		this.npcMarkers[6].loadResource(R.drawable.minimap_mine);
		this.npcMarkers[7].loadResource(R.drawable.minimap_smith);
		this.npcMarkers[8].loadResource(R.drawable.minimap_second_hand_shop);
		for (int i = 0; i < 9; ++i) {
			this.npcMarkers[i].setSize(baseSize, baseSize);
			this.npcMarkers[i].setMirrored(true);
		}
		this.itemMarkers[0]
				.loadResource(R.drawable.minimap_icon_wepon_re);
		this.itemMarkers[1].loadResource(R.drawable.minimap_icon_item_re);
		this.itemMarkers[2]
				.loadResource(R.drawable.minimap_icon_synthesis_re);
		for (int i = 0; i < 3; ++i) {
			this.itemMarkers[i].setSize(baseSize, baseSize);
			this.itemMarkers[i].setMirrored(true);
		}
		// Event markers load the same three images as the quest markers.
		this.eventMarkers[0]
				.loadResource(R.drawable.minimap_marker_blue);
		this.eventMarkers[1].loadResource(R.drawable.minimap_marker_red);
		this.eventMarkers[2].loadResource(R.drawable.minimap_marker_green);
		for (int i = 0; i < 3; ++i) {
			this.eventMarkers[i].setSize((int) (baseSize * 1.5),
					(int) (baseSize * 1.5));
			this.eventMarkers[i].setMirrored(true);
		}
		// The focus marker comes from ui.zip rather than an app resource.
		this.focusMarker.loadFromZip("ui.zip", "ui/icon/26.dat");
		this.focusMarker.setSize((int) (baseSize * 1.5),
				(int) (baseSize * 1.5));
	}

	
	
	public void requestSavePoint() {
		NativeConnection.getSavePoint();
	}

	

	

	public boolean removeLayersOf(final int stageId) {
		if (this.heightLayers == null) {
			return false;
		}
		// Max-stamping cannot be undone for one layer, so the grid is rebuilt from the layers that
		// remain. With overlapping layers of 50 and 80, removing the 80 one leaves 50.
		this.collisionGrid = new int[this.mapWidth * this.mapHeight];
		final List newList = new ArrayList();
		final Iterator it = this.heightLayers.iterator();
		while (it.hasNext()) {
			final HeightLayer layer = (HeightLayer) it.next();
			if (HeightLayer.getAreaId(layer) != stageId) {
				this.stampLayer(layer);
				newList.add(layer);
			}
		}
		this.heightLayers = newList;
		return true;
	}

	

	public void setAreaMode(final int stageId) {
		if (this.currentArea == null) {
			CrashReporter.writeReport("SetAreaMode is null");
			return;
		}
		// Passes the value through as the area state, which the is*Field checks then read.
		this.currentArea.setState(stageId);
	}

	
	/**
	 * One loaded layer: origin and size in field cells (the sides already swapped for odd quarter
	 * turns), row-major height bytes read as width*row+column, and the file id it came from.
	 */
	private class HeightLayer {
		private int originX;
		private int originY;
		private int width;
		private int height;
		private byte[] data;
		private int areaId;

		static int getOriginX(final HeightLayer HeightLayer) {
			return HeightLayer.originX;
		}

		static int getOriginY(final HeightLayer HeightLayer) {
			return HeightLayer.originY;
		}

		static int getWidth(final HeightLayer HeightLayer) {
			return HeightLayer.width;
		}

		static int getHeight(final HeightLayer HeightLayer) {
			return HeightLayer.height;
		}

		static byte[] getData(final HeightLayer HeightLayer) {
			return HeightLayer.data;
		}

		static int getAreaId(final HeightLayer HeightLayer) {
			return HeightLayer.areaId;
		}

		static void setOriginX(final HeightLayer HeightLayer, final int _v) {
			HeightLayer.originX = _v;
		}

		static void setOriginY(final HeightLayer HeightLayer, final int _v) {
			HeightLayer.originY = _v;
		}

		static void setWidth(final HeightLayer HeightLayer, final int _v) {
			HeightLayer.width = _v;
		}

		static void setHeight(final HeightLayer HeightLayer, final int _v) {
			HeightLayer.height = _v;
		}

		static void setData(final HeightLayer HeightLayer, final byte[] _v) {
			HeightLayer.data = _v;
		}

		static void setAreaId(final HeightLayer HeightLayer, final int _v) {
			HeightLayer.areaId = _v;
		}
	}

	// ---- The field as the game scene, mobs and players use it ----

	/** Ground height at (x, z), with the layer heights added. */
	public float getHeight(final float x, final float z) {
		return this.getSurfaceHeight(x, z);
	}

	public float getGroundHeight(final float x, final float z) {
		// Same result as getHeight.
		return this.getSurfaceHeight(x, z);
	}


	/** 0 where a layer blocks movement, else the map value at (x, z). */
	public int getAttribute(final float x, final float z) {
		return this.getMovableHeight(x, z);
	}


	/** Area id the server knows the current field by. */
	public int getMapId() {
		return this.areaId;
	}

	/**
	 * Returns the stored stage id, which can differ from getAreaId, since that reads currentArea.
	 */
	public int getCurrentId() {
		return this.areaId;
	}



	public boolean isReady() {
		// True once changeField has built an area; isLoading is its exact opposite.
		return this.currentArea != null;
	}

	public boolean isLoading() {
		return this.currentArea == null;
	}

	public static boolean isPartyOnly(final int mapId) {
		final MapManager map = getInstance();
		// Compares the stored stage id, then checks for state 8.
		return map.getMapId() == mapId && map.isPartyOnlyArea();
	}







	public int getBgmId(final int index) {
		// Delegates to getBgmTrack, so currentArea must exist.
		return this.getBgmTrack(index);
	}

	/** The server the player picked, which is the server of every field it enters. */
	public String getServerName() {
		// An empty string when no server was saved.
		return ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("SELECT_SERVER_NAME", "");
	}



	public void prepare() {
		// Loads both area tables, which isSafeArea and getAreaName read.
		this.loadSafeAreas();
	}

	public void update() {
		// One frame of view easing and player marker update.
		this.stepMove();
	}

	public void release() {
		// Frees only the scene objects; sprites, layers and the grid stay.
		this.clearObjects();
	}

	public void releaseResources() {
		// Frees objects, sprites, layers and the grid.
		this.clearMapData();
	}

	/** Drops the loaded field when its files could not be had, before going back to the title. */
	public void reset() {
		this.clearMapData();
	}

	/** The sky is the static object that follows the camera; the terrain is the dynamic one. */
	/** The minimap: map image, player, party and event markers. */
	public void drawMarkers() {
		// The no-argument overload runs the whole minimap pass, which calls drawMarkers(float,
		// float) at its end for the event markers.
		this.updateMarkers();
	}



	/** Background colour, fog colour and fog range as the field's canvas set them. */
	public int[] getClearColor() {
		// Returns the live viewRect array, so writes by a caller change it.
		return this.viewRect;
	}

	public int[] getFogColor() {
		// Returns the live scaledRect array, whose values are stored times 256.
		return this.scaledRect;
	}

	public int getFogNear() {
		// Returns viewX, which stepMove eases each frame.
		return this.viewX;
	}

	public int getFogFar() {
		// Returns viewY, which stepMove eases each frame.
		return this.viewY;
	}

	// Camera placement that an area script sends as "type_x_y_zoom_angle".
	private final int[] cameraStart = new int[4];
	/**
	 * Both arrays hold type, x, y and alpha in that order; only the start is read back, by
	 * getCameraPosition.
	 */
	private final int[] cameraEnd = new int[4];
	private int cameraZoom;
	private int cameraAngle;

	public void setCameraStart(final int type, final int x, final int y, final int alpha) {
		this.cameraStart[0] = type;
		this.cameraStart[1] = x;
		this.cameraStart[2] = y;
		this.cameraStart[3] = alpha;
	}

	public void setCameraEnd(final int type, final int x, final int y, final int alpha) {
		this.cameraEnd[0] = type;
		this.cameraEnd[1] = x;
		this.cameraEnd[2] = y;
		this.cameraEnd[3] = alpha;
	}

	public Vector3 getCameraPosition() {
		// Uses the start point as field x and z, with the layered surface height, capped at 25.5,
		// as y.
		return new Vector3(this.cameraStart[1], this.getSurfaceHeight(this.cameraStart[1], this.cameraStart[2]), this.cameraStart[2]);
	}

	public void setCameraZoom(final int zoom, final int angle) {
		// Stored as given; getZoom and getAngle return them unchanged.
		this.cameraZoom = zoom;
		this.cameraAngle = angle;
	}

	public int getZoom() {
		return this.cameraZoom;
	}

	public int getAngle() {
		return this.cameraAngle;
	}
}
