/*
 * Holds one shared camera and the static mode, tilt angle and target id that its methods read and
 * write through the static accessors. Camera.setViewMode switches between follow, fixed, overview
 * and orbit modes by integer, and update re-aims the view on later frames from the player, an
 * island object or the stored offsets. updateEyePosition turns the offset angles and zoom into an
 * eye position, pulling the eye in where the height field blocks it and smoothing that distance by
 * frame time. applyView then loads the modelview matrix from either the live eye and center or the
 * separate transition pair used while detached.
 */
package app.island;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.ISFramework;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.player.PlayerActor;
import app.ui.GlTextRenderer;
import geometry.TouchPoint;
import geometry.Vector3;
import terrain.HeightField;

import javax.microedition.khronos.opengles.GL10;

public abstract class CameraControl {
	/**
	 * The single instance handed out by getMode; every Camera method changes this shared state.
	 */
	private static Camera camera = new Camera();
	private static Camera sparecamera = new Camera();
	/**
	 * mode selects the branch taken in update and setViewMode; previousmode holds the followed
	 * island object id in modes 1, 2 and 5 and -1 otherwise; angle is an extra tilt whose radians
	 * value update adds to center.y.
	 */
	private static int mode, angle = 0, previousmode;

	static int getCamera() {

		return mode;
	}

	static int getAngle() {
		return angle;
	}

	static int getPreviousMode() {
		return previousmode;
	}

	static void setMode(int in_mode) {
		mode = in_mode;
	}

	static void setAngle(int in_angle) {
		angle = in_angle;
	}

	static void setPreviousMode(int in_pmode) {
		previousmode = in_pmode;
	}

	public static Camera getMode() {
		return camera;
	}

	// The camera taken over from the area manager's camera script (NativeConnection).
	public static void setPosition(Vector3 center) {
		camera.setCenterPosition(center);
	}

	public static void setZoom(float zoom, float in_angle) {
		camera.zoom = zoom;
		camera.smoothedZoom = zoom;
		setAngle((int) in_angle);
	}

	public static class Camera {
		static final int[] angleOffsets = { 0 };
		/**
		 * Per-frame drag input read by updateEyePosition in degrees per 32 units of frame delta;
		 * static, so shared by all cameras, and zeroed by update while locked.
		 */
		public static float spinX, spinY;
		private float zoom, smoothedZoom;
		private boolean locked, returning;
		private Vector3 savedEye, savedCenter;
		private int frames;
		private float savedZoom;
		float transitionTime;
		private float smoothing = .8f;
		private float damping = (1f - smoothing);
		public boolean autoAligning = false;
		public float alignSpeed = 2.0f;

		/**
		 * While detached, applyView draws from eyePosition and centerPosition, and
		 * updateTransition eases them toward eyeStart and centerStart.
		 */
		boolean detached = false, transitioning = false;
		Vector3 eyePosition = new Vector3(), centerPosition = new Vector3(), eyeStart = new Vector3(),
				centerStart = new Vector3();
		private Vector3 eye = new Vector3(), center = new Vector3(),
				up = new Vector3(0, 1, 0), offset = new Vector3(15, 80, 0),
				defaultOffset = new Vector3(15, 80, 0);

		/**
		 * Reads entries written by saveState; for example "ZOOM=21.00" strips to 2100 and stores
		 * 21.0, while ANGLE is stored as written since saveState prints it as an integer. Null or
		 * empty input changes nothing.
		 */
		public void loadState(String cameraData) {
			if ((cameraData != null) && (cameraData.length() != 0)) {
				String tokens[] = ISFramework.splitStrings(cameraData);

				for (String token : tokens) {
					// All characters other than digits and the minus sign are stripped before
					// parsing, so a decimal point is lost. "RX=-12.50" reads as -1250, which gives
					// -12.5. A token with no digits throws NumberFormatException.
					int value = Integer.parseInt(token.replaceAll("[^0-9-]", ""));
					if (token.indexOf("RX=") != -1) {
						offset.x = value / 100.0f;
					} else if (token.indexOf("RY=") != -1) {
						offset.y = value / 100.0f;
					} else if (token.indexOf("ZOOM=") != -1) {
						zoom = value / 100.0f;
					} else if (token.indexOf("ANGLE=") != -1) {
						setAngle(value);
					}
				}
			}
		}

		/**
		 * Aims at the player before any vector is copied in; a vector whose x is 0 or less keeps
		 * the current one. The duration is seconds times 100, counted against frame delta capped
		 * at 100 per frame, so 3 seconds gives 300 units. Progress happens only while the camera
		 * is detached.
		 */
		public void startTransition(Vector3 eye, Vector3 eyeStart, Vector3 center, Vector3 centerStart, int seconds) {
			setCenterPosition(PlayerActor.getInstance2().getPosition());
			setPitchRaw(PlayerActor.getInstance2().getRotation().y);
			if (0 < eye.x) {
				eyePosition = eye;
			}
			if (0 < eyeStart.x) {
				this.eyeStart = eyeStart;
			}
			if (0 < center.x) {
				this.centerPosition = center;
			}
			if (0 < centerStart.x) {
				this.centerStart = centerStart;
			}
			transitionTime = seconds * 100;
			transitioning = true;
		}

		private void applyTransitionView() {
			GlTextRenderer.getGl().glMatrixMode(GL10.GL_MODELVIEW);
			GlTextRenderer.getGl().glLoadIdentity();

			GLU.gluLookAt(GlTextRenderer.getGl(), eyePosition.x, eyePosition.y, eyePosition.z, centerPosition.x,
					centerPosition.y, centerPosition.z, 0.0f, 1.0f, 0.0f);
		}

		/**
		 * Each frame moves the transition eye and center toward their start vectors by elapsed
		 * over remaining time. With 300 left and a delta of 30, weight is 0.9, so 10% of the gap
		 * closes. After time runs out the pair snaps to the start vectors, unless returning is
		 * set, which reattaches instead.
		 */
		private void updateTransition() {
			if (transitionTime < 0) {
				transitioning = false;
				if (returning) {
					setDetached(false);
				} else {
					eyePosition = eyeStart;
					centerPosition = centerStart;
				}
			} else {
				float timeElapsed = Math.min((float) FrameTimer.getFrameDelta(), 100f);
				float weight = Math.min(Math.max((transitionTime - timeElapsed) / transitionTime, 0), 1);
				float weight2 = 1f - weight;
				// The scaled and summed values come from clones, so the stored start vectors stay
				// as they were.
				Vector3 eyeStartCopy = eyeStart.clone();
				Vector3 centerStartCopy = centerStart.clone();
				eyePosition = eyePosition.scale(weight).add(eyeStartCopy.scale(weight2));
				centerPosition = centerPosition.scale(weight).add(centerStartCopy.scale(weight2));
				transitionTime -= timeElapsed;
			}
		}

		public void setPreviousMode(int in_pmode) {
			CameraControl.setPreviousMode(in_pmode);
		}

		private Camera() {
			reset();
		}

		/**
		 * Sets the blend factor to delta/80. A delta of 16 gives 0.2 and damping 0.8, so
		 * smoothedZoom moves a fifth of the way per frame. A delta of 80 or more reaches 1, which
		 * jumps straight to the new zoom.
		 */
		public void updateSmoothing() {
			smoothing = (((float) FrameTimer.getFrameDelta() * (10 / 800f)));
			if (smoothing > 1) {
				smoothing = 1;
			}
			damping = (1f - smoothing);
		}

		/**
		 * Runs the transition only while detached. Otherwise it advances any smooth move and
		 * re-aims by mode: 0 follows the player, 2 and 1 follow the object whose id is
		 * previousmode, 10 and 11 reapply the stored offsets, and 3 and 5 are left as they are.
		 */
		public void update() {
			if (detached) {
				updateTransition();
			}
			if (locked) {
				spinX = 0;
				spinY = 0;
			}

			if (!detached) {

				// Each frame adds the per-frame step from startSmoothMove. On the last frame
				// center becomes the target vector itself, which removes rounding drift from the
				// steps.
				if (frames > 0) {
					if (--frames == 0) {
						center = savedEye;
					} else {
						center.add(savedCenter);
					}
				}

				if (getCamera() == 0) {
					updateSmoothing();
					setCenterPosition(PlayerActor.getInstance2().getPosition());
					updateEyePosition();
					// Adds the tilt angle, converted to radians, to the aim height; for example,
					// an angle of 30 raises center.y by about 0.52.
					center.y += Math.toRadians(getAngle());
				} else if (getCamera() == 5 || getCamera() == 3) {
					// these modes keep a fixed camera
				} else if (getCamera() == 2 && IslandManager2.getInstance().getObjectById(getPreviousMode()) != null) {
					setCenterPosition(IslandManager2.getInstance().getObjectById(getPreviousMode()).getPosition());
					updateSmoothing();
					updateEyePosition();

					if (GameConfig.targetCameraFree == 1) {
						center.y += Math.toRadians(getAngle());
					}
				} else if (getCamera() == 1 && IslandManager2.getInstance().getObjectById(getPreviousMode()) != null) {
					setCenterPosition(IslandManager2.getInstance().getObjectById(getPreviousMode()).getTargetPos());
				} else if (getCamera() == 10 || getCamera() == 11) {
					setYaw(offset.x);
					setPitch(offset.y);
				}

			}

		}

		/**
		 * Detaching copies the live eye and center into both transition pairs, so a transition
		 * starts from the current view. Reattaching takes the eye from eyeStart and the center
		 * from centerPosition, and these are cloned so the two states share no vectors.
		 */
		public void setDetached(boolean isDetached) {
			if (!isDetached) {
				eye = eyeStart.clone();
				center = centerPosition.clone();
			} else {
				eyePosition = eye.clone();
				eyeStart = eye.clone();
				centerPosition = center.clone();
				centerStart = center.clone();
			}
			detached = isDetached;
		}

		/**
		 * A request matching no branch, such as 1 or 2 with an unknown id, leaves all state
		 * unchanged. In the fixed branches the look target is set first, then the eye vector, and
		 * setPitch last, because setPitch recomputes that eye from center, zoom and offset.
		 */
		public void setViewMode(int in_mode, int in_pid) {
			// Mode 0 is refused while in fixed modes 3 or 5; those are left through mode 4 or 6,
			// which also restore the saved zoom and offsets.
			if ((in_mode == 0) && (getCamera() != 3) && (getCamera() != 5)) {
				setPreviousMode(-1);
				setCenterPosition(PlayerActor.getInstance2().getPosition());
				updateSmoothing();
				updateEyePosition();
				if (getCamera() == 0) {
					center.y += Math.toRadians(getAngle());
				}
				CameraControl.setMode(0);
			} else if (in_mode == 3) {
				setPreviousMode(-1);

				float xloc = PlayerSession.getInstance().getPlayerX();
				float zloc = PlayerSession.getInstance().getPlayerZ();
				float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(xloc, zloc,
						true);

				Vector3 lookLoc = new Vector3(xloc, yloc, zloc);
				Vector3 eyeLoc = new Vector3(xloc, 2, zloc + 3);

				// The zoom and offsets are saved only when leaving a mode other than 8, so a value
				// saved earlier is not overwritten by 3's own zoom of 8.
				if (getCamera() != 8) {
					savedZoom = zoom;
					defaultOffset.x = offset.x;
					defaultOffset.y = offset.y;
					defaultOffset.z = offset.z;
				}

				zoom = 8;
				offset.x = 0f;
				offset.z = 0f;
				setLookTarget(lookLoc);
				setEyePosition(eyeLoc);
				setPitch(160);

				CameraControl.setMode(3);

			} else if (in_mode == 8) {

				CameraControl.setMode(8);
				setPreviousMode(-1);
				float xloc = PlayerSession.getInstance().getPlayerX();
				float zloc = PlayerSession.getInstance().getPlayerZ();
				float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(xloc, zloc,
						true);

				Vector3 lookLoc = new Vector3(xloc, yloc, zloc);
				Vector3 eyeLoc = new Vector3(xloc, 2, zloc + 3);

				zoom = 8;
				offset.x = 0f;
				offset.z = 0f;
				setLookTarget(lookLoc);
				setEyePosition(eyeLoc);
				setPitch(180);

			} else if (in_mode == 10) {
				setPreviousMode(-1);

				// Saving only on first entry into 10 or 11 keeps the pre-orbit zoom for mode 4 or
				// 6 to restore; zoom 21 is also the top of the 10/11 zoom range in adjustZoom.
				if ((getCamera() != 10) && (getCamera() != 11)) {
					savedZoom = zoom;
					defaultOffset.x = offset.x;
					defaultOffset.y = offset.y;
					defaultOffset.z = offset.z;
					zoom = 21;
				}
				offset.x = 45f;
				offset.y = 152f;
				offset.z = 0f;
				setYaw(45);
				setPitch(offset.y);

				CameraControl.setMode(10);

			} else if (in_mode == 11) {
				setPreviousMode(-1);

				offset.x = 45f;
				offset.y = 152f;
				offset.z = 0f;
				setYaw(45);
				setPitch(offset.y);

				CameraControl.setMode(11);

			} else if (in_mode == 8) {

				CameraControl.setMode(8);
				setPreviousMode(-1);
				float xloc = PlayerSession.getInstance().getPlayerX();
				float zloc = PlayerSession.getInstance().getPlayerZ();
				float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(xloc, zloc,
						true);

				Vector3 lookLoc = new Vector3(xloc, yloc, zloc);
				Vector3 eyeLoc = new Vector3(xloc, 2, zloc + 3);

				zoom = 8;
				offset.x = 0f;
				offset.z = 0f;
				setLookTarget(lookLoc);
				setEyePosition(eyeLoc);
				setPitch(180);

			} else if ((in_mode == 5)
					&& IslandManager2.getInstance().getObjectById(in_pid) != null && (getCamera() != 5)) {

				CameraControl.setMode(5);
				setPreviousMode(in_pid);

				float xloc = PlayerSession.getInstance().getPlayerX();
				float zloc = PlayerSession.getInstance().getPlayerZ();
				float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(xloc, zloc,
						true)
						- 1f;

				Vector3 lookLoc = new Vector3(.5f + xloc, yloc, zloc + 1);
				Vector3 eyeLoc = new Vector3(xloc, 2, zloc);

				savedZoom = zoom;
				zoom = 8;
				defaultOffset.x = offset.x;
				defaultOffset.y = offset.y;
				defaultOffset.z = offset.z;
				offset.x = 30f;
				offset.z = 0f;
				setLookTarget(lookLoc);
				setEyePosition(eyeLoc);
				setPitch(180);

			} else if ((in_mode == 1) && (in_pid != -1)
					&& IslandManager2.getInstance().getObjectById(in_pid) != null) {

				CameraControl.setMode(1);

				Vector3 position = IslandManager2.getInstance().getObjectById(
						in_pid).getPosition();

				setPreviousMode(in_pid);
				setCenterPosition(position);
				updateSmoothing();
				updateEyePosition();
			} else if ((in_mode == 2) && (in_pid != -1)
					&& IslandManager2.getInstance().getObjectById(in_pid) != null) {

				CameraControl.setMode(2);

				Vector3 position = IslandManager2.getInstance().getObjectById(
						in_pid).getPosition();

				setPreviousMode(in_pid);
				setCenterPosition(position);
				updateSmoothing();
				updateEyePosition();

			} else if (in_mode == 4) {

				CameraControl.setMode(0);
				setPreviousMode(-1);
				zoom = savedZoom;
				setLookTarget(PlayerActor.getInstance2().getPosition());
				offset.x = defaultOffset.x;
				offset.y = defaultOffset.y;
				offset.z = defaultOffset.z;
				updateEyePosition();
			} else if (in_mode == 6) {
				CameraControl.setMode(0);
				setPreviousMode(-1);
				zoom = savedZoom;
				setLookTarget(PlayerActor.getInstance2().getPosition());
				setYaw(defaultOffset.x);
				setPitch(defaultOffset.y);
				offset.x = defaultOffset.x;
				offset.y = defaultOffset.y;
				offset.z = defaultOffset.z;
				updateEyePosition();
			} else if (in_mode == 7) {

				CameraControl.setMode(7);

				// Map 50001 uses center (32, 32) and every other map uses (64, 64); the eye sits
				// 200 above, a few units off in z.
				if (PlayerSession.getInstance().getMapId() == 50001) {
					float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(32,
							32, true);

					Vector3 lookLoc = new Vector3(32, yloc, 32);
					Vector3 eyeLoc = new Vector3(32, 200, 35);

					setLookTarget(lookLoc);
					setEyePosition(eyeLoc);
				} else {
					float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(64,
							64, true);

					Vector3 lookLoc = new Vector3(64, yloc, 64);
					Vector3 eyeLoc = new Vector3(64, 200, 70);

					setLookTarget(lookLoc);
					setEyePosition(eyeLoc);
				}
			} else if (in_mode == 9) {
				CameraControl.setMode(9);
				setPreviousMode(-1);

				float xloc = PlayerSession.getInstance().getPlayerX();
				float zloc = PlayerSession.getInstance().getPlayerZ();
				float yloc = PlayerSession.getInstance().getHeightField().getHeightForced(xloc, zloc,
						true);

				Vector3 lookLoc = new Vector3(xloc, yloc, zloc);
				Vector3 eyeLoc = new Vector3(xloc, 2, zloc + 3);

				zoom = 8;
				offset.x = 0f;
				offset.z = 0f;
				setLookTarget(lookLoc);
				setEyePosition(eyeLoc);
				setPitch(180);

			}

		}

		/**
		 * Returns the horizontal eye-to-center direction in units of smoothedZoom; for example, an
		 * eye 8 behind in z at zoom 8 gives (0, 1).
		 */
		public TouchPoint getXZRatio() {
			TouchPoint point = new TouchPoint();

			point.x = (center.x - eye.x) / smoothedZoom;
			point.y = (center.z - eye.z) / smoothedZoom;
			return point;
		}

		/**
		 * Returns the getXZRatio vector turned a quarter turn, (dz, -dx); the example above gives
		 * (1, 0).
		 */
		public TouchPoint getPerpRatio() {
			TouchPoint point = new TouchPoint();
			point.x = ((center.z - eye.z) / smoothedZoom);
			point.y = -((center.x - eye.x) / smoothedZoom);
			return point;
		}

		/**
		 * Runs from the constructor while the static instances are created, so mode and angle also
		 * start at 0. All three zoom values start at 8.
		 */
		public void reset() {
			returning = false;
			smoothedZoom = zoom = savedZoom = 8;
			CameraControl.setMode(0);
			locked = false;
			frames = 0;
			setAngle(0);
		}

		public boolean isTransitioning() {
			return transitioning;
		}

		public void applyView() {
			if (detached) {
				applyTransitionView();
			} else {
				GlTextRenderer.getGl().glMatrixMode(GL10.GL_MODELVIEW);
				GlTextRenderer.getGl().glLoadIdentity();

				GLU.gluLookAt(GlTextRenderer.getGl(), eye.x, eye.y, eye.z, center.x,
						center.y, center.z, up.x, up.y, up.z);
			}
		}

		public void resetFrameCount() {
			frames = 0;
		}

		/**
		 * The 1.75 added to y aims above the given point. Only the components are copied, so later
		 * changes to the argument do not move the camera.
		 */
		public void setCenterPosition(Vector3 center) {
			this.center.x = center.x;
			this.center.y = (center.y + 1.75f);
			this.center.z = center.z;
		}

		public void setLookTarget(Vector3 center) {
			this.center.x = center.x;
			this.center.y = (center.y + 1.75f);
			this.center.z = center.z;
		}

		/**
		 * Stores the reference itself, so the caller's vector becomes the live eye and later eye
		 * updates write into it.
		 */
		public void setEyePosition(Vector3 eye) {
			this.eye = eye;
		}

		/**
		 * Unless locked, it first moves the offsets: auto-align or drag input changes offset.x,
		 * which is the elevation in degrees clamped to 12..40, and offset.y, the heading. It then
		 * finds how far the eye can sit back before terrain blocks it, smooths that distance, and
		 * places the eye. While locked, the offsets stay fixed, and the eye drops to 0.5 if the
		 * cell one unit behind has value 0.
		 */
		public void updateEyePosition() {
			HeightField map = PlayerSession.getInstance().getHeightField();

			if (!locked) {

				// Frame delta divided by 32, so a delta of 16 applies half of spinX and spinY.
				float frameMoverate = (float) (FrameTimer.getFrameDelta() / 32d);

				Vector3 offsetTemp = offset.clone();
				if (autoAligning) {
					// Auto-align lowers the tilt by twice alignSpeed per call down to 0, brings
					// elevation down to 12, and turns the heading toward the player's yaw.
					setAngle((int) ((getAngle()
							- (2 * alignSpeed))));
					setAngle(Math.max(0, getAngle()));

					if (offsetTemp.x - 12 < alignSpeed) {
						offsetTemp.x = 12;
					} else {
						offsetTemp.x = offsetTemp.x - alignSpeed;
					}

					offsetTemp.x = Math.max(12, offsetTemp.x = Math.min(40,
							offsetTemp.x));

					float playerAngle = (PlayerActor.getInstance2().getRotation().y + 360) % 360;

					// Turns the shorter way around the circle. With heading 350 and player 10, the
					// difference 340 exceeds 180, so the heading grows to 352 and later wraps past
					// 360 to reach 10.
					if (playerAngle < offsetTemp.y) {
						if (offsetTemp.y - playerAngle > 180) {
							offsetTemp.y += alignSpeed;
						} else {
							if (offsetTemp.y - playerAngle < alignSpeed) {
								offsetTemp.y = playerAngle;
							} else {
								offsetTemp.y = offsetTemp.y - alignSpeed;
							}
						}
					} else if (playerAngle > offsetTemp.y) {
						if (playerAngle - offsetTemp.y > 180) {
							offsetTemp.y -= alignSpeed;
						} else {
							if (playerAngle - offsetTemp.y < alignSpeed) {
								offsetTemp.y = playerAngle;
							} else {
								offsetTemp.y += alignSpeed;
							}
						}
					}

					offsetTemp.y = (offsetTemp.y + 360) % 360;

					// Auto-align ends only when heading, elevation and tilt have all reached their
					// targets; the exact float compare works because each path snaps to the target
					// once within one step.
					if ((offsetTemp.y == playerAngle) && (offsetTemp.x == 12)
							&& (getAngle() == 0)) {
						autoAligning = false;
					}

				} else {
					offsetTemp.x += (spinX * frameMoverate);
					offsetTemp.y += (spinY * frameMoverate);

					// With tilt enabled, dragging past the 12..40 elevation limits turns into
					// tilt, changing angle by -2.5 times the scaled spinX, clamped to 0..maxAngle.
					// While angle is positive, a positive spinX only lowers the tilt, and
					// elevation stays where it was.
					if (GameConfig.angleTiltEnabled == 1) {
						if ((getAngle() > 0) && (spinX > 0)) {
							setAngle((int) (getAngle() - spinX * frameMoverate * 2.5f));
							if (getAngle() < 0) {
								setAngle(0);
							}
							offsetTemp.x = offset.x;
						} else if ((offsetTemp.x < 12) || (offsetTemp.x > 40)) {
							setAngle((int) (getAngle() - spinX * frameMoverate * 2.5f));
							if (getAngle() < 0) {
								setAngle(0);
							} else if (getAngle() > GameConfig.maxAngle) {
								setAngle(GameConfig.maxAngle);
							}
							offsetTemp.x = Math.max(12,
									offsetTemp.x = Math.min(40, offsetTemp.x));
						}
					} else {
						offsetTemp.x = Math.max(12,
								offsetTemp.x = Math.min(40, offsetTemp.x));

					}
				}

				// The offsets are built on a clone and stored only after every clamp, so a
				// half-updated offset is never kept.
				offset = offsetTemp;
			}

			float sinA = (float) Math.sin(offset.x * 0.017453292519943295);
			float cosA = (float) Math.cos(offset.x * 0.017453292519943295);

			float newZoom = zoom;
			float sinB = 0, cosB = 0, maxObtainableZoom;

			// angleOffsets holds a single 0, so this loop runs once, probing straight along the
			// heading.
			for (int n = 0; n < angleOffsets.length; ++n) {
				sinB = (float) Math.sin((offset.y + angleOffsets[n])
						* 0.017453292519943295);
				cosB = (float) Math.cos((offset.y + angleOffsets[n])
						* 0.017453292519943295);

				if (!locked) {

					// Move the eye outward until terrain blocks it, then refine with halved steps.
					float MAX = 1, i = 0.1f;
					while (true) {

						// Probe steps grow by MAX up to the wanted zoom. A cell blocks when its
						// value is not 1 and its height, taken from (256 - value) and the map's
						// scale and offset plus 1, is not below the probe height. Reaching the
						// full zoom also counts as a hit; on a hit the probe steps back and halves
						// MAX. On a clear path at zoom 8 this ends at 7.9375.
						i = Math.min(i + MAX, newZoom);

						float newHeight = center.y + sinA * i + (zoom - i);
						float horizontal = cosA * i;

						int value = map.getValueAt(center.x - sinB * horizontal,
								center.z - horizontal * cosB);

						if (value != 1 && !((256 - value) * map.getHeightScale() + map.getHeightOffset() + 1.0f < newHeight)
								|| !(i < newZoom)) {
							i -= MAX;
							if (MAX < .1f) {
								newZoom = Math.min(newZoom, i);
								break;
							}
							MAX /= 2;
						}
					}

				} else {
					if (map.getValueAt(center.x - sinB, center.z - cosB) == 0) {
						newZoom = .5f;
					}

				}

			}

			// The 0.3 floor keeps the eye off the center point even when the nearest cell blocks.
			newZoom = Math.max(newZoom, .3f);

			smoothedZoom = ((smoothedZoom * damping) + (newZoom * smoothing));

			maxObtainableZoom = smoothedZoom;

			// When terrain pulls the eye in, 0.8 of the lost distance is added as height; at zoom
			// 8 and smoothed distance 4, the eye rises an extra 3.2.
			eye.y = center.y + (sinA * maxObtainableZoom) + (zoom - maxObtainableZoom) * 0.8f;

			eye.x = center.x - sinB * (cosA * maxObtainableZoom);
			eye.z = center.z - cosB * (cosA * maxObtainableZoom);

			setEyePosition(eye);
		}

		/**
		 * Stores the value in offset.x and rebuilds eye x and z around center from offset.y and
		 * zoom; eye.y is left as it was. Nothing happens while locked.
		 */
		public void setYaw(float in_yaw) {
			if (locked) {
				return;
			}

			updateSmoothing();

			offset.x = in_yaw;

			eye.x = center.x
					+ (float) (Math.sin(offset.y * 0.017453292519943295) * zoom);
			double horizontal = Math.cos(offset.y * 0.017453292519943295) * zoom;
			eye.x = center.x
					+ (float) (Math.sin(offset.y * 0.017453292519943295) * horizontal);
			eye.z = center.z
					- (float) (Math.cos(offset.y * 0.017453292519943295) * horizontal);

			setEyePosition(eye);
		}

		/**
		 * Stores the heading and rebuilds the whole eye at full zoom, without the terrain check.
		 * For example, offset.x 30 and zoom 8 place the eye 4 above center and about 6.93 away
		 * horizontally.
		 */
		public void setPitch(float in_pitch) {
			if (locked) {
				return;
			}
			updateSmoothing();
			offset.y = in_pitch;
			eye.y = center.y
					+ (float) (Math.sin(offset.x * 0.017453292519943295) * zoom);
			double horizontal = Math.cos(offset.x * 0.017453292519943295) * zoom;
			eye.x = center.x
					+ (float) (Math.sin(offset.y * 0.017453292519943295) * horizontal);
			eye.z = center.z
					- (float) (Math.cos(offset.y * 0.017453292519943295) * horizontal);
			setEyePosition(eye);
		}

		/**
		 * Same as setPitch except that x is mirrored (center minus sine) and the smoothing factor
		 * is not updated.
		 */
		public void setPitchRaw(float in_pitch) {
			if (locked) {
				return;
			}

			offset.y = in_pitch;
			eye.y = center.y
					+ (float) (Math.sin(offset.x * 0.017453292519943295) * zoom);
			double horizontal = Math.cos(offset.x * 0.017453292519943295) * zoom;
			eye.x = center.x
					- (float) (Math.sin(offset.y * 0.017453292519943295) * horizontal);
			eye.z = center.z
					- (float) (Math.cos(offset.y * 0.017453292519943295) * horizontal);
			setEyePosition(eye);
		}

		/**
		 * Modes 10 and 11 take the raw step clamped to 10..21. Modes 0 and 2 (the latter only with
		 * targetCameraFree) divide by 0x10000, so 131072 adds 2, then clamp to the configured
		 * minimum and maximum divided by 10, or to 5..15 when those are off. Other modes ignore
		 * the call.
		 */
		public void adjustZoom(float in_zoom) {
			if ((getCamera() != 0)
					&& ((GameConfig.targetCameraFree != 1) || (getCamera() != 2))) {
				if ((getCamera() == 10) || (getCamera() == 11)) {

					zoom += in_zoom;
					zoom = Math.max(zoom, 10);
					zoom = Math.min(zoom, 21);
				}
				return;
			}
			zoom += in_zoom / 0x10000;

			if (GameConfig.minZoomEnabled == 1) {
				zoom = Math.max(zoom, GameConfig.minZoom / 10f);
			} else {
				zoom = Math.max(zoom, 5);
			}

			if (GameConfig.maxZoomEnabled == 1) {
				zoom = Math.min(zoom, GameConfig.maxZoom / 10f);
			} else {
				zoom = Math.min(zoom, 15);
			}
		}

		public int getAngle() {
			return CameraControl.getAngle();
		}

		public String saveState() {
			String cameraState = "";

			cameraState = cameraState + "RX="
					+ String.format("%.2f", offset.x) + "@@";
			cameraState = cameraState + "RY="
					+ String.format("%.2f", offset.y) + "@@";
			cameraState = cameraState + "ZOOM="
					+ String.format("%.2f", zoom) + "@@";
			cameraState = cameraState + "ANGLE="
					+ String.format("%d", getAngle()) + "@@";

			return cameraState;
		}

		public Vector3 getCenter() {
			return center;
		}

		public float getZoom() {
			return zoom;
		}

		public Vector3 getEye() {
			return eye;
		}

		public Vector3 getOffset() {
			return offset;
		}

		public int getLayer() {
			return 5;
		}

		/**
		 * Ignored while a move is still running. The step is (target minus current center) divided
		 * by frames: moving 10 units over 5 frames adds 2 per update. frames must not be 0, or the
		 * division leaves no usable step.
		 */
		public void startSmoothMove(Vector3 center, int frames) {
			if (this.frames > 0) {
				return;
			}

			savedEye = center;

			savedCenter = center.clone().subtract(this.center);
			savedCenter.divide(frames);

			this.frames = frames;
		}

		public void setAngle(int in_angle) {
			CameraControl.setAngle(in_angle);
		}

		// The names other screens use for the same camera steps.
		public void setMode(int in_mode, int in_pid) {
			setViewMode(in_mode, in_pid);
		}

		public void changeMode(int in_mode, int in_pid) {
			setViewMode(in_mode, in_pid);
		}

		public void moveTo(Vector3 eye, Vector3 eyeStart, Vector3 center, Vector3 centerStart, int seconds) {
			startTransition(eye, eyeStart, center, centerStart, seconds);
		}


		public boolean isMoving() {
			return isTransitioning();
		}

		public void setFixed(boolean fixed) {
			setDetached(fixed);
		}

		public void setAutoRotate(boolean on) {
			autoAligning = on;
		}

		public void setTargetX(float x) {
			center.x = x;
		}

		public void setTargetY(float y) {
			center.y = y;
		}

		public Vector3 getPosition() {
			return eye;
		}

		public Vector3 getCameraPosition() {
			return eye;
		}

		public Vector3 getUp() {
			return up;
		}


		public void restorePosition(String cameraData) {
			loadState(cameraData);
		}

		public String serializePosition() {
			return saveState();
		}

		/** Mode 0 follows the player, 2 an island object (id), 5 and 3 hold still, 7 overlooks the island. */
		public void setTarget(int in_mode, int in_pid) {
			setViewMode(in_mode, in_pid);
		}

		public Vector3 getTarget() {
			return center;
		}

		public int getValue() {
			return getCamera();
		}

		/**
		 * Reapplies the mode with the stored previousmode as the object id, so modes 1 and 2
		 * re-follow the same object.
		 */
		public void setValue(int in_mode) {
			setViewMode(in_mode, getPreviousMode());
		}

	}

}
