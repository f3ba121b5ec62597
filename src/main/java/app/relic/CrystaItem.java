/*
 * Describes one crysta piece: its item id, shape map id, colour index, stack count, screen
 * position, cell size and a facing used to rotate its shape from RelicShapeLoader. The six colour
 * sprites are static and shared by all instances. The first constructor loads them from relic.zip,
 * and releaseSprites frees them so that the next constructor loads them again. Drawing, sizing and
 * the blocking-cell lookup all work on the rotated shape, where cells 1 or 2 are placeable and
 * cells 2 or 3 are blocking.
 */
package app.relic;

import relic.RelicManager;
import app.config.FrameTimer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.GameRenderer;
import geometry.TouchPoint;

///
/// 崩れ石のストックに関する情報
/// 6種類の色に対応した6種類のスプライト割り当て
/// 座標
///
public class CrystaItem implements Cloneable {

	private String name;
	private int count;
	private int itemId;
	private int posX,posY;
	private int cellWidth, cellHeight;
	private short mapId;	/*シェイプ*/
	private short colorIndex;/*色のインデックス*/
	private int level;
	private byte facing;
	/**
	 * Indexed by colorIndex, so drawing needs colorIndex within 0 to 5.
	 */
	private static Sprite sprites[] = null;

	private float speed = 0.1f;
	private float amplitude = 0.5f;
	private float phase = 0;
	private int power;

	private int	maxAlpha;

	/**
	 * Returns opaque ARGB colours; index 4 and any index outside 0 to 5 get the default opaque
	 * white.
	 */
	public static int colorForIndex(int index) {
		switch (index) {
		case 0:
			return 0xFFFF0000;
		case 1:
			return 0xFF63A4C2;
		case 2:
			return 0xFF00FF00;
		case 3:
			return 0xFFAAAA00;
		case 5:
			return 0xFF444444;
		default:
			return 0xFFFFFFFF;
		}
	}

	public CrystaItem() {
		// Only the first instance, or the first one after releaseSprites, loads the sprites.
		if (sprites == null){
			sprites = new Sprite[6];

			for (int i = 0; i < 6; ++i) {
				if (sprites[i] == null) {
					sprites[i] = new Sprite();
					sprites[i].loadFromZip("relic.zip", getSpritePath(i));
				}
			}
		}
	}

	private String getSpritePath(int index) {
		switch (index) {
			case 0: return "image/crysta_red.dat";
			case 1: return "image/crysta_blue.dat";
			case 2: return "image/crysta_green.dat";
			case 3: return "image/crysta_yellow.dat";
			case 4: return "image/crysta_white.dat";
			case 5: return "image/crysta_black.dat";
		}
		return "image/crysta.dat";
	}


	public static int getMaxValue() {
		return 80;
	}

	public Byte[][] getFacedShape() {
		return RelicShapeLoader.getInstance().rotateTimes(getBaseShape(), facing);
	}

	public Byte[][] getBaseShape() {
		return RelicShapeLoader.getInstance().getShape(mapId);
	}

	public short getMapId() {
		return mapId;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * A cell value of 2 counts as both blocking and placeable.
	 */
	public boolean isBlocking(int cell) {
		return (cell == 2 || cell == 3);
	}

	public boolean isPlaceable(int cell) {
		return (cell == 1 || cell == 2);
	}

	public boolean hasBlockingCell() {
		Byte[][] cell = getBaseShape();

		for (int y = 0; y < cell.length; ++y) {
			for (int x = 0; x < cell[y].length; ++x) {
				if (isBlocking(cell[y][x])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks that x and y lie inside the board grid, that the shape id is known and that the
	 * colour index is 0 to 5; facing plays no part in the result.
	 */
	public static boolean isValidPosition(byte x, byte y, int facing,
			short mapId2, short colorIndex2) {
		if (x < RelicCrystalBoard.getGridSize() && x >= 0
		    && y < RelicCrystalBoard.getGridSize() && y >= 0 ) {

		}
		else{
			return false;
		}

		if (RelicShapeLoader.getInstance().hasShape(mapId2)) {

		}
		else{
			return false;
		}

		if (colorIndex2 < 6 && colorIndex2 >= 0) {

		}
		else{
			return false;
		}
		return true;
	}
	///
	/// nullチェックなどしなくても処理が走るように作成
	public static void releaseSprites(){
		if (sprites != null) {
			int length = sprites.length;
			for (int i=0;i < length;i ++) {
				if (sprites[i]!= null) {
					sprites[i].release();
					sprites[i] = null;
				}
			}
			sprites = null;
		}
	}

	public void setColorIndex(short colorIndex2) {
		colorIndex = colorIndex2;
	}

	public void setItemId(int itemId2) {
		itemId = itemId2;

	}

	public void setMaxAlpha(int maxAlpha2) {
		maxAlpha = maxAlpha2;

	}

	public void setCount(int i) {
		count = i;

	}

	public void setPosition(int posX2, int posY2) {
		posX = posX2;
		posY = posY2;
	}

	/**
	 * Keeps the first blocking cell at the same screen spot across a rotation. For example, with
	 * 32-pixel cells, a blocking cell at (1,0) before and (0,1) after gives posX += 32 and posY -=
	 * 32.
	 */
	public void turnAndShift(byte facingAfter) {

		// 回転前の回転の中心を見つける
		TouchPoint pBefore = findBlockingCell();

		// 回転後の回転の中心を見つける
		facing = facingAfter;
		TouchPoint pAfter = findBlockingCell();

		// 中心の移動前と移動後をもとに移動する量を求める
		int distanceX = (int) ((pBefore.x-pAfter.x)*cellWidth);
		int distanceY = (int) ((pBefore.y-pAfter.y)*cellHeight);

		posX += distanceX;
		posY += distanceY;

	}

	public void setFacing(byte f) {
		facing = f;

	}

	public void setCellSize(int pCellWidth, int pCellHeight) {
		cellWidth = pCellWidth;
		cellHeight = pCellHeight;
	}

	public void setMapId(short mapId2) {
		mapId = mapId2;

	}

	// the board's sequence number of this crysta is kept as its level
	public void setSequence(int sequence) {
		setLevel(sequence);
	}

	public void setLevel(int level2) {
		level = level2;
	}

	public void drawCells(int x2, int y2){
		Byte[][] m = getFacedShape();
		// The first index maps to x and the second to y; null rows and null cells are skipped.
		for (int x = 0; x < m.length; ++x) {
			if (m[x] == null){
				continue;
			}
			for (int y = 0; y < m[x].length; ++y) {
				if (m[x][y] != null && isPlaceable(m[x][y])) {
					int xPos = (x * cellWidth) + posX + x2;
					int yPos = (y * cellHeight) + posY + y2;

					// Each placeable cell is drawn opaque once, then again additively with the
					// pulsing alpha.
					sprites[colorIndex].setSize(cellWidth, cellHeight);
					sprites[colorIndex].setOffset(xPos,yPos);
					sprites[colorIndex].setAlpha(255);
					sprites[colorIndex].draw();

					drawPulse(xPos, yPos);
				}
			}
		}
	}

	/**
	 * Name and power come from the RelicInfo for itemIdTemp; facing starts at 0 and maxAlpha at
	 * 80.
	 */
	public void initialize(int itemIdTemp, int posX2, int posY2,
			int width, int height, short map, short color, int level2, int count2) {
		RelicInfo info = RelicManager.getInstance().getRelic(itemIdTemp);
		this.name = info.getName();
		this.colorIndex = color;
		this.posX = posX2;
		this.posY = posY2;
		this.cellWidth = width;
		this.cellHeight = height;
		this.level = level2;
		this.mapId = map;
		this.itemId = itemIdTemp;
		this.count = count2;
		this.facing = 0;
		this.maxAlpha = 80;
		this.power = info.getPrice();
	}

	public void updateAnimation(){
		// Each step adds speed scaled by the ratio of FrameTimer.getFps() to
		// GameRenderer.getFrameRate().
		phase += (speed * FrameTimer.getFps()) /  GameRenderer.getFrameRate();
	}

	public void addCount(int i) {
		count+= i;
	}

	@Override
	public CrystaItem clone() {
		// Object.clone makes a shallow field copy; null is returned if it throws.
		CrystaItem clone = null;
		try {
	    	clone = (CrystaItem) super.clone();
	    } catch (Exception e) {

	    }
	    return clone;
	}

	public void drawPulse(int x, int y){
		// With maxAlpha 80 and amplitude 0.5, sin(phase) of 1 gives 80 - 40 = 40 and -1 gives 120;
		// the clamp only stops values below 0.
		int alpha = maxAlpha - (int)(maxAlpha*(amplitude * Math.sin(phase)));
		alpha = alpha < 0?0:alpha;
		sprites[colorIndex].setSize(cellWidth, cellHeight);
		sprites[colorIndex].setOffset(x,y);
		sprites[colorIndex].setAlpha(alpha);
		sprites[colorIndex].drawAdditive();
	}

	/**
	 * Returns one more than the largest second index of any placeable cell, and at least 1 even
	 * when no cell is placeable.
	 */
	public int getColumnCount() {
		Byte[][] m = getFacedShape();
		int endX = 1;

		for (int x = 0; x < m.length; ++x) {
			if (m[x] == null){
				continue;
			}
			for (int y = 0; y < m[x].length; ++y) {
				if (m[x][y] != null && isPlaceable(m[x][y])) {
					if (endX <= y){
						endX = y + 1;
					}
				}
			}
		}
		return endX;
	}

	/**
	 * Returns one more than the largest first index of any placeable cell, or 0 when none is
	 * placeable.
	 */
	public int getRowCount() {
		Byte[][] m = getFacedShape();
		int endX = 0;

		for (int x = 0; x < m.length; ++x) {
			if (m[x] == null){
				continue;
			}
			for (int y = 0; y < m[x].length; ++y) {
				if (m[x][y] != null && isPlaceable(m[x][y])) {
					if (endX <= x){
						endX = x + 1;
					}
				}
			}
		}
		return endX;
	}

	// the key the server knows this crysta's colour by
	public short getInstanceKey() {
		return getColorIndex();
	}

	public short getColorIndex() {
		return colorIndex;
	}

	public int getPower() {
		// Powers below -99 are reported as -99.
		return (power < -99)?-99:power;
	}

	public String getColoredLabel() {

		// %X prints all eight hex digits including alpha, so colour index 0 gives color=#FFFF0000;
		// this coloured square replaces the first character of the name.
		String label = "<FONT color=#"+ String.format("%X", colorForIndex(colorIndex)) +">■</FONT>";
		label +=  getNameWithCount().substring(1, getNameWithCount().length());
		return label;
	}

	public String getColoredName() {

		String label = "<FONT color=#"+ String.format("%X", colorForIndex(colorIndex)) +">■</FONT>";
		// Needs a name of at least one character, or substring throws.
		label +=  name.substring(1, name.length());
		return label;
	}

	public int getItemId() {

		return itemId;
	}

	public String getNameWithCount() {
		return name + "×" + count;
	}

	public int getCount() {
		return count;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public byte getFacing() {
		return facing;
	}


	/**
	 * Scans the rotated shape row by row and returns the indices of the first blocking cell; when
	 * there is none, the newly constructed TouchPoint is returned unchanged.
	 */
	public TouchPoint findBlockingCell() {

		TouchPoint result = new TouchPoint();

		Byte[][] m = getFacedShape();

		for (int x = 0; x < m.length; ++x) {
			if (m[x] == null){
				continue;
			}
			for (int y = 0; y < m[x].length; ++y) {
				if (m[x][y] == null){
					continue;
				}
				if(isBlocking(m[x][y])){
					result.x = x;
					result.y = y;
					return result;
				}
			}
		}

		return result;
	}
}
