/*
 * A singleton grid of shadow entries, each with a top height, a bottom height and the id of the
 * object that placed it, used to decide where a moving target can stand. addObjectShadow fills
 * cells from the pillar and chunk bitmaps of objects whose colorG is 47, removeBySource drops one
 * object's entries, and clear empties the grid. findGroundBelow and resolveHeight read the cells
 * and return -2 for an empty cell and -1 when no landing is allowed. placeNear and slideMove use
 * those heights to adjust a position, and handleBurial sends a target stuck inside blocked cells
 * back to the player or the house centre. drawShadows paints the grid as grey squares for
 * inspection.
 */
package app.island;

import android.util.SparseArray;

import app.config.FrameTimer;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import game.island.IslandManager;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.Iterator;

// 影マップ
public class ShadowMap {

	// 乗り越えられる段差最大値
	public static float maxStep = 1.6f;

	// 乗り越えられる段差
	public static float maxGap = 1.6f + 0.9f;

	// 高さ取得無効
	private final int noValue = -1;

	// 移動方向
	private int dirX = 0;
	private int dirY = 0;

	// 単一の影
	private class ShadowEntry {
		/**
		 * A top of -1 marks a blocked cell with no standing surface.
		 */
		int id; // 配置元オブジェクトのID
		float top; // 上面の高さ (-1は塞がっている)
		float bottom; // 下面の高さ
	}

	// セル一覧
	private static ShadowMap instance;
	/**
	 * Each key from cellKey maps to an ArrayList of ShadowEntry. A list can stay in the map after
	 * it becomes empty.
	 */
	private SparseArray cells = null;

	public static ShadowMap getInstance() {
		// The instance is created on the first call and shared by every caller after that.
		if (instance == null) {
			instance = new ShadowMap();
		}
		return instance;
	}

	// インスタンス生成
	private ShadowMap() {
		cells = new SparseArray();
	}

	// キー作成
	private int cellKey(int x, int y) {
		// For example, (12, 34) gives 120034. drawShadows splits keys back with /10000 and %10000,
		// which returns the original pair only while x is at least 0 and y is from 0 to 9999.
		return x * 10000 + y;
	}

	// セルの最大値取得
	private float maxHeightAt(float x, float z) {
		int key = cellKey((int) x, (int) z);
		ArrayList entries = (ArrayList) cells.get(key);

		// セルがない場合は通過
		if (entries == null || entries.size() == 0) {
			return -2;
		}

		// Starting at -1 means a cell whose entries are all blocked reports -1.
		float result = -1;

		// 全ての影を調べる
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			ShadowEntry entry = (ShadowEntry) iterator.next();
			if (entry.top > result) {
				result = entry.top;
			}
		}

		return result;
	}

	// 高さを取得
	private float resolveHeight(float x, float y, float z, float oldY) {
		float map = 0;
		// With steps turned off, the highest top is used directly: a blocked cell becomes 25.5 and
		// an empty one becomes 0. Otherwise the landing search runs from oldY.
		if (ShadowMap.maxStep <= 0) {
			// 純粋後に吸着
			map = maxHeightAt(x, z);
			if (map == -1) {
				map = 25.5f;
			} else if (map == -2) {
				map = 0;
			}
		} else {
			// 目標位置の高さを検索
			map = findGroundBelow(x, oldY, z);
		}
		if (map == -1) {
			// 落下中
			return -1;
		} else if (map == -2) {
			// 未設定
			if (Math.abs(oldY - y) < ShadowMap.maxStep) {
				// 維持
				map = y;
			} else {
				// 落下
				return -1;
			}
		}
		return map;
	}

	// クリア
	public void clear() {
		if (cells != null) {
			cells.clear();
		}
	}

	// バイナリセルを追加
	public void addCellsFromBitmap(int id, int x, float y, int z, int width,
			int height, byte[] data, boolean isTop) {
		// data is read row by row, one byte per cell, so it must hold at least width×height bytes.
		// 0 skips the cell, 0xff blocks it, and any other value adds value/10 to y. For example, y
		// 2 and 15 give a top of 3.5.
		int idx = 0;
		int sy = 0;
		while (sy < height) {
			int sx = 0;
			while (sx < width) {
				int m = data[idx++] & 0xff;
				if (m != 0) {
					int ax = x + sx;
					int az = z + sy;
					int key = cellKey(ax, az);
					ShadowEntry entry = new ShadowEntry();
					entry.id = id;
					entry.bottom = y;
					if (m == 0xff) {
						// 塞がっている
						entry.top = -1;
					} else {
						// A chunk's bottom is raised to its top, so it is a zero-thickness floor
						// rather than a column starting at y.
						if (isTop) {
							// チャンクの場合は下面も上面の高さにする
							entry.bottom = y + m / 10.0f;
							entry.top = entry.bottom;
						} else {
							// 影
							entry.top = y + m / 10.0f;
						}
					}
					float myY = PlayerSession.getInstance().getHeightField()
							.getHeightAt(ax, az);
					// An entry is kept only if it is blocked or its top is above the terrain
					// height at that cell.
					if (entry.top > myY || entry.top == -1) {
						// 山にかかっているものは追加しない（暫定対応）
						ArrayList entries = (ArrayList) cells.get(key);
						if (entries == null) {
							// 未設定
							entries = new ArrayList();
							cells.put(key, entries);
						}
						entries.add(entry);
					}
				}
				sx++;
			}
			sy++;
		}
	}

	// オブジェクト追加
	public void addObjectShadow(MapObjectBase object) {
		if (object.colorG != 47) {
			// 対象外のオブジェクト
			return;
		}

		// 柱
		int id = object.getGroupId();
		Vector3 p = object.getPosition();
		float x = p.x;
		float y = p.y;
		float z = p.z;
		byte cols = object.getCols();
		byte rows = object.getRows();
		// After truncating rotation to int, odd quarter turns swap columns and rows.
		if ((int) object.rotation.y / 90 % 2 != 0) {
			cols = object.getRows();
			rows = object.getCols();
		}
		// The bitmap is centred on the position using integer division. For example, x 10 and 3
		// columns start at 9 and cover 9 to 11.
		addCellsFromBitmap(id, (int) (x - cols / 2), y, (int) (z - rows / 2), cols, rows,
				object.getRotatedTiles((int) object.rotation.y), false);

		// チャンク
		int count = object.getChunkCount();
		int i = 0;
		while (i < count) {
			x = p.x;
			z = p.z;
			cols = object.getChunkA(i);
			rows = object.getChunkB(i);
			if ((int) object.rotation.y / 90 % 2 != 0) {
				cols = object.getChunkB(i);
				rows = object.getChunkA(i);
			}
			// Chunks share the object's id and base y, so removeBySource removes them together
			// with the pillar.
			addCellsFromBitmap(id, (int) (x - cols / 2), y, (int) (z - rows / 2), cols,
					rows, object.getRotatedChunk(i, (int) object.rotation.y), true);
			i++;
		}
	}

	// スライド移動補正
	public void slideMove(Vector3 newPos, float dx, float dz) {

		float lerpX, lerpZ;
		// 移動方向を設定
		if (dx != 0 || dz != 0) {
			// 移動時のみ
			if (dx > 0) {
				dirX = 1;
			} else if (dx < 0) {
				dirX = -1;
			} else {
				dirX = 0;
			}
			if (dz > 0) {
				dirY = 1;
			} else if (dz < 0) {
				dirY = -1;
			} else {
				dirY = 0;
			}
		}

		// 線形補間の割合
		if (dirX > 0) {
			// The lerp is the fraction already covered inside the cell in the direction of travel.
			// For example, x 3.25 gives 0.25 moving +x and 0.75 moving -x.
			lerpX = newPos.x % 1.0f;
		} else if (dirX < 0) {
			lerpX = 1.0f - newPos.x % 1.0f;
		} else {
			lerpX = 0.0f;
		}
		if (dirY > 0) {
			lerpZ = newPos.z % 1.0f;
		} else if (dirY < 0) {
			lerpZ = 1.0f - newPos.z % 1.0f;
		} else {
			lerpZ = 0.0f;
		}

		// The neighbouring cells ahead on x and on z are sampled from the current height. A
		// negative result leaves that sample at y.
		float p1 = resolveHeight(newPos.x + dirX, newPos.y, newPos.z, newPos.y);
		float p2 = resolveHeight(newPos.x, newPos.y, newPos.z + dirY, newPos.y);

		if (p1 < 0) {
			p1 = newPos.y;
		} else {
			p1 = (p1 - newPos.y) * lerpX + newPos.y;
		}
		if (p2 < 0) {
			p2 = newPos.y;
		} else {
			p2 = newPos.y + (p2 - newPos.y) * lerpZ;
		}

		// 結果を設定
		newPos.y = (newPos.y + p1 + p2) / 3;
	}

	// 枠の描画
	public void drawShadows() {

		// 単位合わせ
		int factor = (int) (GlTextRenderer.getScreenWidth() / 640.0f * 3.0f);

		int px;
		int pz;
		int key;
		int size = cells.size();
		int i = 0;
		while (i < size) {

			// 座標を取得
			key = cells.keyAt(i);
			px = key / 10000;// x
			pz = key % 10000;// z

			// セルの影を取得
			float sum = 0;
			ArrayList entries = (ArrayList) cells.get(key);
			if (entries.size() == 0) {
				i++;
				continue;
			}

			// 最大値
			int j = 0;
			while (j < entries.size()) {
				// sum starts at 0, so blocked tops (-1) never darken the cell below black.
				sum = Math.max(sum, ((ShadowEntry) entries.get(j)).top);
				j++;
			}

			// 色に変換
			int color;
			// The highest top is shown as grey at 30 levels per unit, capped at 255, with alpha
			// 0xaa. For example, a top of 4 gives 120.
			color = (int) Math.min(255, sum * 30);

			color = 0xaa000000 | color | (color << 8) | (color << 16);

			NativeGraphics.DrawColorPolygon(px * factor, pz * factor + 100,
					GlTextRenderer.getScreenWidth(),
					GlTextRenderer.getScreenHeight(), 0, color, color, color,
					color, factor, factor, true);
			i++;
		}

		// 自分を描画
		NativeGraphics.DrawColorPolygon((int) PlayerActor.getInstance2()
				.getPosition().x
				* factor, (int) (PlayerActor.getInstance2().getPosition().z
				* factor) + 100, GlTextRenderer.getScreenWidth(),
				GlTextRenderer.getScreenHeight(), 0, 0xffffffff, 0xffffffff,
				0xffffffff, 0xffffffff, factor, factor, true);

	}

	// 地面までの距離を取得
	public float findGroundBelow(float px, float py, float pz) {

		boolean isGround = true;
		float result = -1;

		// 現在の座標の影リストを取得
		int key = cellKey((int) px, (int) pz);
		ArrayList entries = (ArrayList) cells.get(key);

		// セルがない場合は通過
		if (entries == null || entries.size() == 0) {
			return -2;
		}

		// 目標位置についている影を調べる
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			ShadowEntry entry = (ShadowEntry) iterator.next();

			// A candidate top must be within maxStep of py. For example, py 2 and a top of 3 give
			// a difference of 1, which is within 1.6.
			if (entry.top - py <= ShadowMap.maxStep
					&& entry.top - py >= -ShadowMap.maxStep && entry.top != -1) {

				// 他の影と比較して着地できるか調べる
				Iterator iterator2 = entries.iterator();
				boolean useful = true;
				while (useful && iterator2.hasNext()) {
					ShadowEntry entry2 = (ShadowEntry) iterator2.next();
					// ShadowEntry does not override equals, so this is an identity check on the
					// same entry.
					if (entry2.equals(entry)) {
						// 自分自身は無視する
						continue;
					}

					if (entry2.top != -1) {
						// A non-blocked entry whose bottom lies up to maxGap above the candidate
						// leaves too little headroom. A higher overlapping entry rejects the
						// candidate if its top is beyond maxStep from py, or if something sits
						// within maxGap above that top.
						if (entry2.bottom - entry.top > 0) {

							// 上に近すぎる影がある
							if (entry2.bottom - entry.top <= ShadowMap.maxGap) {
								useful = false;
							}
						} else if (entry2.top > entry.top) {

							// 乗る
							// entry2は天井(着地点)
							if (entry2.top - py > ShadowMap.maxStep) {
								useful = false;
							} else {
								// 天井とその床間の距離が乗れないものかどうかチェック
								Iterator iterator3 = entries.iterator();
								while (iterator3.hasNext()) {
									ShadowEntry entry3 = (ShadowEntry) iterator3
											.next();
									if (entry3.equals(entry2) || entry3.top == -1) {
										// 自分自身と塞がっている影を無視する
										continue;
									}
									if (entry3.bottom - entry2.top > 0
											&& entry3.bottom - entry2.top <= ShadowMap.maxGap) {
										useful = false;
										break;
									}
								}
							}
						}
					} else if (Math.abs(entry.bottom - entry2.bottom) <= ShadowMap.maxGap
							&& entry.id != entry2.id) {
						// 別のオブジェクトで塞がっている
						useful = false;
					}
				}

				if (useful && entry.top > result) {
					// 問題のない着地点
					result = entry.top;
				}
			}

			// 設置チェック
			if (isGround) {
				// The terrain fallback stays possible only while every entry in the cell hangs at
				// least maxGap above both py and the terrain.
				if (entry.bottom - py < ShadowMap.maxGap) {
					isGround = false;
				}
				if (isGround) {
					float myHeight = PlayerSession.getInstance().getHeightField()
							.getHeightAt(px, pz);
					if (entry.bottom - myHeight < ShadowMap.maxGap) {
						isGround = false;
					}
				}
			}
		}

		if (result != -1) {
			return result;
		}

		// 山着地
		if (isGround) {
			// 山頂点
			float myHeight = PlayerSession.getInstance().getHeightField()
					.getHeightAt(px, pz);
			// The terrain is used only below 25.5 and no more than maxGap under py.
			if (myHeight < 25.5f && py - myHeight <= ShadowMap.maxGap) {
				return myHeight;
			}
		}

		return -1;
	}

	// floor分落下
	private float clampStep(Vector3 target, float floor) {

		// This applies only when no landing was found and the terrain is below the target. The
		// returned step grows by frameDelta/1000 up to maxStep, while this call drops y by the old
		// floor and clamps it to the terrain. For example, floor 0.5 and 16 ms give a step of
		// 0.516, and y 5 becomes 4.5.
		float newStep = floor;
		if (findGroundBelow(target.x, target.y, target.z) < 0) {
			// 落下チェック
			float def = PlayerSession.getInstance().getHeightField()
					.getHeightAt(target.x, target.z);
			if (def < target.y) {
				// 地形どおり落下
				newStep = newStep + (float) FrameTimer.getFrameDelta() / 1000;

				if (newStep > ShadowMap.maxStep) {
					newStep = ShadowMap.maxStep;
				}
				target.y = target.y - floor;
				if (def > target.y) {
					target.y = def;
				}

			}
		}

		return newStep;
	}

	// 移動位置を計算
	public float placeNear(Vector3 target, Vector3 moveTo, float floor) {

		float newStep = floor; // 落下量(フレーム補正済み)

		// The tries are, in order: stay at target x,z; target x with the new z; the new x with
		// target z. All heights are searched from moveTo.y.
		float p1 = resolveHeight(target.x, target.y, target.z, moveTo.y);
		if (p1 == -1) {
			float p2 = resolveHeight(target.x, target.y, moveTo.z, moveTo.y);
			if (p2 == -1) {
				float p3 = resolveHeight(moveTo.x, target.y, target.z, moveTo.y);

				if (p3 == -1) {
					// 乗れない
					target.x = moveTo.x;
					target.y = moveTo.y;
					target.z = moveTo.z;
					this.handleBurial(target, true);
					newStep = clampStep(target, newStep);

					return newStep;
				} else {
					// x軸移動でOK
					target.x = moveTo.x;
					// 丁寧に移動
					target.y = moveTo.y * 0.7f + p3 * 0.3f;

					return 0;
				}
			} else {
				// z軸移動でOK
				target.z = moveTo.z;
				// 丁寧に移動
				target.y = moveTo.y * 0.7f + p2 * 0.3f;

				return 0;
			}
		} else {
			// その場でOK、丁寧に移動
			target.y = moveTo.y * 0.7f + p1 * 0.3f;

			return 0;
		}
	}

	// オブジェクトセルを削除
	public void removeBySource(int id) {
		int size = cells.size();
		ArrayList newEntries;
		int key;
		int i = 0;
		while (i < size) {
			key = cells.keyAt(i);
			ArrayList entries = (ArrayList) cells.get(key);
			// Each list is rebuilt without the id and put back under the same key. Keys are never
			// removed, so size and keyAt stay valid during the loop.
			newEntries = new ArrayList();
			Iterator iterator = entries.iterator();
			while (iterator.hasNext()) {
				ShadowEntry entry = (ShadowEntry) iterator.next();
				if (entry.id != id) {
					// 自分ではない
					newEntries.add(entry);
				}
			}
			cells.put(key, newEntries);
			i++;
		}
	}

	// 埋もれた場合の処理
	public void handleBurial(Vector3 target, boolean sendMessage) {

		// 自分の位置
		float px = PlayerSession.getInstance().getPlayerX();
		float pz = PlayerSession.getInstance().getPlayerZ();
		float py = PlayerSession.getInstance().getHeightField().getHeightAt((int) px,
				(int) pz);

		// A target exactly at the player's position on terrain height is left alone.
		if (px == target.x && py == target.y && pz == target.z) {
			return;
		}

		// 柱の処理
		float above = -1; // 自分の上の柱の高さ

		int key = cellKey((int) target.x, (int) target.z);
		ArrayList entries = (ArrayList) cells.get(key);

		// セルがない場合は通過
		if (entries == null) {
			return;
		}

		// 各チャンクに対し処理する
		Iterator iterator = entries.iterator();
		float under = -1;
		while (iterator.hasNext()) {
			ShadowEntry entry = (ShadowEntry) iterator.next();
			// A blocked entry whose bottom is within maxGap of the target's height buries it.
			// Inside a house the target returns to the house centre; otherwise it returns to the
			// player, on terrain height in both cases.
			if (Math.abs(entry.bottom - target.y) <= ShadowMap.maxGap
					&& entry.top == -1) {

				if (IslandManager.getInstance().isHouseState()) {
					// 家の中では家を構えている場所に戻す
					Vector3 vec = IslandManager.getInstance().getCenter();
					target.x = vec.x;
					target.z = vec.z;
					target.y = PlayerSession.getInstance().getHeightField()
							.getHeightAt(target.x, target.z);

					// 埋もれた
					if (sendMessage) {
						ChatLogView.getInstance().addMessage(7, 0,
								ISFramework.getString("island_obj_buried_in_house"));
					}
				} else {
					// 埋もれた
					target.x = PlayerSession.getInstance().getPlayerX();
					target.z = PlayerSession.getInstance().getPlayerZ();
					target.y = PlayerSession.getInstance().getHeightField()
							.getHeightAt(target.x, target.z);

					if (sendMessage) {
						ChatLogView.getInstance().addMessage(7, 0,
								ISFramework.getString("island_obj_buried"));
					}
				}
				return;
			}

			// An entry starting below y+maxStep counts as floor. If the target is under its top,
			// the target is lifted onto it and the whole cell is checked again.
			if (target.y + ShadowMap.maxStep > entry.bottom) {
				// 下にある
				under = entry.top;
				if (target.y < under) {
					// 床より下にいる場合は床の上に乗せて再判定
					target.y = under;
					handleBurial(target, sendMessage);
					return;
				}
			} else {
				// 上にある
				if (entry.bottom - (target.y + ShadowMap.maxStep) <= ShadowMap.maxStep) {
					// Of the entries up to 2×maxStep above the target's height, the highest bottom
					// is kept as the ceiling.
					if (above == -1 || above < entry.bottom) {
						above = entry.bottom;
					}
				}
			}
		}

		// 上と下の距離を取得 (下にチャンクがなければ地形の高さ)
		float gap = above - (under == -1 ? PlayerSession.getInstance().getHeightField()
				.getHeightAt(target.x, target.z) : target.y);
		if (gap >= 0 && gap <= ShadowMap.maxGap) {
			// 埋もれた
			target.x = PlayerSession.getInstance().getPlayerX();
			target.z = PlayerSession.getInstance().getPlayerZ();
			target.y = PlayerSession.getInstance().getHeightField().getHeightAt(
					target.x, target.z);

			if (sendMessage) {
				ChatLogView.getInstance().addMessage(7, 0,
						ISFramework.getString("island_obj_buried"));
			}
		}
	}
}
