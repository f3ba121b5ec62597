/*
 * A placed field object that plays a D4D animation, follows touch drags over the height field,
 * snaps to a whole grid cell when released, and turns taps into pet house, cultivation, island
 * travel or bank actions chosen by actionId. The animator and tmpRotation are created only in
 * loadModel, so that call has to come before any method that uses them. After a drag, onHitBack
 * picks the snap cell once, guarded by movedFlag, and stores a tenth of the remaining distance in
 * offsetX/offsetY. Each onStart call then adds that step until the object is within 0.01 of the
 * cell, lands exactly on it and clears movedFlag. onEnd and setFrame centre the animator on the
 * footprint and draw it.
 */
package app.island;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.island2.IslandDetailScreen;
import app.planter.CultivationManager;
import app.planter.CultivationPlateScreen;
import app.skill.PromptRegistry;
import app.pet.PetHouse;
import app.player.D4DAnimation;
import app.ui2.MoneyBankMenu;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.island.IslandManager;
import geometry.Geometry;
import geometry.Vector3;

// フィールドモデル
public class FieldCharacter extends MapObjectBase {

	// アニメーション取得
	private D4DAnimation animator;

	// テンポラリ
	private Vector3 tmpRotation;

	// 移動可能な位置を周囲から探す
	private void nudgeTarget(float delta) {
		// Candidates are tried in a fixed order and the search stops at the first whose smooth
		// height is not above 25.5: the current snap cell, then x+delta, then x-delta, then
		// z±delta with x reset, then the four diagonals. If none passes, the snap stays on the
		// last diagonal tried (x-delta, z-delta). For example, with delta 0.5 and x 3.2 the
		// candidates are round(3.7)=4 and round(2.7)=3.
		float target = PlayerSession.getInstance().getHeightField()
				.getSmoothHeight(snapX, snapZ, 0);
		if (target > 25.5f) {
			snapX = Math.round(position.x + delta);
			target = PlayerSession.getInstance().getHeightField()
					.getSmoothHeight(snapX, snapZ, 0);
			if (target > 25.5f) {
				snapX = Math.round(position.x - delta);
				target = PlayerSession.getInstance().getHeightField()
						.getSmoothHeight(snapX, snapZ, 0);
			}
		}

		if (target > 25.5f) {
			// x goes back to the rounded position so the z candidates differ from it on one axis
			// only.
			snapX = Math.round(position.x);
			snapZ = Math.round(position.z + delta);
			target = PlayerSession.getInstance().getHeightField()
					.getSmoothHeight(snapX, snapZ, 0);
			if (target > 25.5f) {
				snapZ = Math.round(position.z - delta);
				target = PlayerSession.getInstance().getHeightField()
						.getSmoothHeight(snapX, snapZ, 0);
			}
		}

		if (target > 25.5f) {
			snapX = Math.round(position.x + delta);
			snapZ = Math.round(position.z + delta);
			target = PlayerSession.getInstance().getHeightField()
					.getSmoothHeight(snapX, snapZ, 0);
			if (target > 25.5f) {
				snapZ = Math.round(position.z - delta);
				target = PlayerSession.getInstance().getHeightField()
						.getSmoothHeight(snapX, snapZ, 0);
			}

			if (target > 25.5f) {
				snapX = Math.round(position.x - delta);
				snapZ = Math.round(position.z + delta);
				target = PlayerSession.getInstance().getHeightField()
						.getSmoothHeight(snapX, snapZ, 0);
				if (target > 25.5f) {
					snapZ = Math.round(position.z - delta);
					target = PlayerSession.getInstance().getHeightField()
							.getSmoothHeight(snapX, snapZ, 0);
				}
			}
		}
	}

	@Override
	public void onTouchMove(float newX, float newY) {
		// A zero component leaves the old offset in place, so the last non-zero drag direction on
		// each axis is kept.
		if (newX != 0) {
			offsetX = newX;
		}
		if (newY != 0) {
			offsetY = newY;
		}

		Vector3 next = new Vector3();
		next.x = position.x + newX;
		next.z = position.z + newY;
		next.y = PlayerSession.getInstance().getHeightField()
				.getSmoothHeight(Math.round(next.x),
						Math.round(next.z), 0);

		// While landing, a step onto an empty HUD cell (0) that has at least one non-empty
		// orthogonal neighbour is taken without any height check, and y is left unchanged.
		if (isLanding()
				&& IslandManager.getInstance().getHud()
						.getCellAt(next.x, next.z) == 0
				&& (IslandManager.getInstance().getHud()
						.getCellAt(next.x - 1, next.z) != 0
						|| IslandManager.getInstance().getHud()
								.getCellAt(next.x + 1, next.z) != 0
						|| IslandManager.getInstance().getHud()
								.getCellAt(next.x, next.z - 1) != 0
						|| IslandManager.getInstance().getHud()
								.getCellAt(next.x, next.z + 1) != 0)) {
			// 隣接するセルがある場合はそのまま移動
			this.position.x = next.x;
			this.position.z = next.z;

		} else {
			// 落とされる可能性あり
			if (next.y < 25.5f) {
				this.position.x = next.x;
				this.position.z = next.z;
				// y moves halfway toward the ground. For example, ground 2, y 4 and heightOffset 0
				// give 3.
				this.position.y = next.y * 0.5f + (this.position.y + heightOffset) * 0.5f;
			} else {

				// z軸用補正
				next.y = PlayerSession.getInstance().getHeightField()
						.getSmoothHeight(Math.round(this.position.x),
								Math.round(next.z), 0);
				// When the full step is blocked, z alone and then x alone are tried, so the object
				// slides along the blocked side. While landing, only y changes on these paths.
				if (next.y < 25.5f) {
					if (!isLanding()) {
						this.position.z = next.z;
					}
					this.position.y = next.y * 0.5f
							+ (this.position.y + heightOffset) * 0.5f;
				} else {

					// x軸用補正
					next.y = PlayerSession.getInstance().getHeightField()
							.getSmoothHeight(Math.round(next.x),
									Math.round(this.position.z), 0);

					if (next.y < 25.5f) {
						if (!isLanding()) {
							this.position.x = next.x;
						}
						this.position.y = next.y * 0.5f
								+ (this.position.y + heightOffset) * 0.5f;
					}
				}

			}
		}
	}

	@Override
	public void onTouchHit(float screenX, float screenY) {
		// スクリーン内にいる場合のみ
		if (IslandManager2.getInstance().isInScreenArea(screenX, screenY)) {
			// Taps outside the screen area are ignored. Action ids with no case do nothing.
			switch (actionId) {
			case 51:
			case 52:

				if (GameConfig.houseEnabled != 0) {
					// The pet house opens unless the connection mode is 2 and the selected
					// object's subState is 0.
					if (NativeConnection.getConnectionMode() != 2
							|| IslandManager2.getInstance().getSelectedObject()
									.getSubState() != 0) {
						PetHouse.getInstance().setState(0);
						PetHouse.getInstance().setPlayerState(
								IslandManager2.getInstance().getSelectedObject());
						ISFramework.moveTo((int) screenX, (int) screenY);
						break;
					}
				}
				break;

			case 40:
				// Cultivation is used only outside connection modes 2 and 3, and only while the
				// manager is open. subState 0 chooses shared state 1 and any other value chooses
				// 2; the camera and manager calls are the same in both branches.
				if (NativeConnection.getConnectionMode() != 2 && NativeConnection.getConnectionMode() != 3) {
					if (CultivationManager.getInstance().isOpen()) {
						ISFramework.moveTo((int) screenX, (int) screenY);

						MapObjectBase object = IslandManager2.getInstance()
								.getObjectById(groupId);
						if (object.subState == 0) {
							CultivationPlateScreen
									.setSharedState(1);
							CameraControl.getMode().setTarget(
									5, groupId);

							CultivationManager.getInstance().setMode(
									1);
							CultivationManager.getInstance()
									.setCropIndex(groupId);
							CultivationManager.getInstance()
									.setSelectedPlanter(object.phase);
						} else {
							CultivationPlateScreen
									.setSharedState(2);
							CameraControl.getMode().setTarget(
									5, groupId);

							CultivationManager.getInstance().setMode(
									1);
							CultivationManager.getInstance()
									.setCropIndex(groupId);
							CultivationManager.getInstance()
									.setSelectedPlanter(object.phase);
						}
					}
				}
				break;

			case 50:
				// 選択肢移動
				if (GameConfig.teleportMode == 1) {
					// The queue is flushed before the island starts for the selected object.
					IslandManager2.getInstance().flushQueue();
					IslandManager.getInstance().startIsland(
							IslandManager2.getInstance().getSelectedObject());
					ISFramework.moveTo((int) screenX, (int) screenY);
				}
				break;

			case 53:
				// 銀行選択肢
				MoneyBankMenu.BoxType newType = MoneyBankMenu
						.fromCode(typeCode);
				// Any box type other than NORMAL is refused in connection mode 2 with a prompt.
				// Otherwise the listener and the pending mode are set before the detail frame is
				// requested.
				if (newType != MoneyBankMenu.BoxType.NORMAL
						&& NativeConnection.getConnectionMode() == 2) {
					// 使用できない旨を通知
					PromptRegistry.getInstance()
							.copy(PromptRegistry.Prompt.NOT_USE_MONEY_BANK)
							.increment();

				} else {

					IslandDetailScreen.setListener(newType);
					IslandDetailScreen.setPendingMode(18);
					IslandDetailScreen.gotoDetailFrame(1);
				}
				break;
			}

		}
	}

	// 初期化
	@Override
	public void onSpawn() {

		// Only one full turn is removed. For example, 450 becomes 90, but 800 becomes 440.
		if (rotation.y > 360) {
			rotation.y -= 360;
		} else if (rotation.y < -360) {
			rotation.y += 360;
		}

		// 描画
		animator.setPosition(position);

		// State 14 faces away from the camera target, using the target's y minus 180.
		if (actionId == 14) {
			// 表示目標の向きから回転を求める
			tmpRotation.y = CameraControl.getMode().getTarget().y - 180;

			animator.setRotation(tmpRotation);
		} else {
			animator.setRotation(rotation);
		}

		// オフセットを適用
		animator.setScale(offset);

		// 先にモデルに当て込んで、影を作る
		model.setRotation(rotation);

		// フレーム経過
		animator.updateFrame();

		// 落下
		this.effect = Geometry.resolveGround(position);

		// 時間合わせ
		if (actionId == 14 || actionId == 18) {
			// States 14 and 18 advance by the whole frame delta and the others by half, truncated
			// to int. For example, a delta of 33 gives 33 or 16.
			animator.setFrameStep((int) FrameTimer.getFrameDelta());
		} else {
			animator.setFrameStep((int) (FrameTimer.getFrameDelta() / 2.0));
		}

		// エフェクト
		updateEffect();
	}

	// 移動先を設定
	@Override
	public void setPosition(Vector3 newPos) {
		super.setPosition(newPos);
		// The animator follows every position change so drawing matches the logical position.
		animator.setPosition(newPos);
	}

	public void loadModel(String folder, String type) {

		// colorG is set to 0 below, and ShadowMap.addObjectShadow only takes objects whose colorG
		// is 47, so these characters cast no shadow cells.
		super.reset();

		// アニメーションを設定
		animator = new D4DAnimation();
		animator.markDirty();

		animator.loadFromZip(folder, type);
		text = type;
		zipPath = folder;

		colorG = 0;

		// テンポラリ
		this.tmpRotation = new Vector3();
	}

	public void setState(int state) {
		this.actionId = state;
	}

	// フレーム設定
	@Override
	public void setFrame(int num) {

		// フレーム番号を設定
		super.setFrame(num);

		// Setting a frame immediately repositions and draws through onEnd.
		onEnd();
	}

	// 移動開始
	@Override
	public void onStart() {
		// The distance is measured at the current y, so only the horizontal gap to the snap cell
		// counts.
		if (Vector3.distance(this.position, new Vector3(snapX, this.position.y, snapZ)) > 0.01f) {
			// 目標に届いていなければ移動量を加える
			this.position.x += this.offsetX;
			this.position.z += this.offsetY;
		} else {
			Vector3 dest = new Vector3(snapX, this.position.y, snapZ);

			// 補正位置まで一気に移動
			Vector3 temporaryPos = new Vector3(dest.x, dest.y + 0.5f, dest.z);

			// インテリアスナップ
			if (this.rotation.y / 90 % 2 != 0) {
				if (this.tileWidth % 2 != 0) {
					temporaryPos.z += 0.5f;
				}
				if (this.tileHeight % 2 != 0) {
					temporaryPos.x += 0.5f;
				}
			} else {
				if (this.tileWidth % 2 != 0) {
					temporaryPos.x += 0.5f;
				}
				if (this.tileHeight % 2 != 0) {
					temporaryPos.z += 0.5f;
				}
			}
			model.setPosition(temporaryPos);

			animator.setPosition(dest);
			animator.setRotation(rotation);

			animator.updateFrame();

			effect = Geometry.resolveGround(dest);

			// 移動完了
			this.position = dest;
			// Clearing movedFlag lets the next onHitBack choose a new snap cell.
			this.movedFlag = 0;
			this.offsetX = 0f;
			this.offsetY = 0f;
		}
	}

	// 移動終了
	@Override
	public void onIdle() {
		animator.release();
	}

	@Override
	public void onEnd() {
		// A 1×1 object always sits at the centre of its cell, is drawn, and returns early. One
		// type code also takes the camera eye as offset and the camera centre as scale.
		if (tileWidth == 1 && tileHeight == 1) {
			// 1マスオブジェクトはマスの中央に置く
			animator.getPosition().x = this.position.x + 0.5f;
			animator.getPosition().z = this.position.z + 0.5f;

			if (this.typeCode == 55125) {
				animator.setOffset(CameraControl.getMode().getEye());
				animator.setScale3(CameraControl.getMode().getCenter());
			}
			tempVec.x = animator.getPosition().x;
			tempVec.y = animator.getPosition().y;
			tempVec.z = animator.getPosition().z;

			model.setPosition(new Vector3(animator.getPosition().x, animator
					.getPosition().y + 0.5f, animator.getPosition().z));
			animator.drawFrame();
			return;
		}

		// For larger footprints, only odd sides get the half-cell shift, with the same axis swap
		// as onStart. Even sides keep the animator's current coordinate.
		if (this.rotation.y / 90 % 2 != 0) {
			if (this.tileWidth % 2 != 0) {
				animator.getPosition().z = this.position.z + 0.5f;
			}
			if (this.tileHeight % 2 != 0) {
				animator.getPosition().x = this.position.x + 0.5f;
			}

		} else {
			if (this.tileWidth % 2 != 0) {
				animator.getPosition().x = this.position.x + 0.5f;
			}
			if (this.tileHeight % 2 != 0) {
				animator.getPosition().z = this.position.z + 0.5f;
			}
		}

		tempVec.x = animator.getPosition().x;
		tempVec.y = animator.getPosition().y;
		tempVec.z = animator.getPosition().z;

		model.setPosition(new Vector3(animator.getPosition().x, animator
				.getPosition().y + 0.5f, animator.getPosition().z));

		if (this.typeCode == 55125) {
			animator.setOffset(CameraControl.getMode().getEye());
			animator.setScale3(CameraControl.getMode().getCenter());
		}

		animator.drawFrame();
	}

	// ターゲットを取得
	@Override
	public Vector3 getTargetPos() {
		// A new vector is returned, so the caller cannot move the animator through it.
		return new Vector3(animator.getPosition().x,
				animator.getPosition().y, animator.getPosition().z);
	}

	@Override
	public void onPrepare() {
	}

	// 位置補正
	@Override
	public void onHitBack() {
		// The snap cell is computed once per release and stays fixed until onStart finishes the
		// move.
		if (this.movedFlag == 1) {
			// すでに補正済み
			return;
		}

		// 目標地点を定める
		this.snapX = Math.round(this.position.x);
		this.snapZ = Math.round(this.position.z);

		// 目的地の高さ
		float type = PlayerSession.getInstance().getHeightField()
				.getSmoothHeight(snapX, snapZ, 0);

		// The search widens from 0.5 to 1 to 1.5 only while the cell is still above 25.5, and not
		// at all while landing. Because of rounding, two radii can reach the same cell: with x
		// 3.2, both 0.5 and 1 give 4.
		if (!isLanding()) {
			// 置けない場合は周囲の置ける位置を探す
			if (type > 25.5f) {
				nudgeTarget(0.5f);
			}

			type = PlayerSession.getInstance().getHeightField()
					.getSmoothHeight(snapX, snapZ, 0);
			if (type > 25.5f) {

				nudgeTarget(1);
			}

			type = PlayerSession.getInstance().getHeightField()
					.getSmoothHeight(snapX, snapZ, 0);
			if (type > 25.5f) {
				nudgeTarget(1.5f);
			}
		}

		this.movedFlag = 1;

		// 10分割した移動量
		this.offsetX = ((float) this.snapX - this.position.x) / 10f;
		this.offsetY = ((float) this.snapZ - this.position.z) / 10f;
	}
}
