/*
 * Keeps display models for crops planted on the island, one plant model per planter object plus a
 * fruit model while its planter timer reads 1. reload scans the island object map for planter
 * objects and builds the models from CultivationManager's crop state; update then copies each
 * source object's position and scale onto its models and spawns them, and drawAll draws them.
 * Models are matched to their source only by groupId, and enabled gates both update and drawAll.
 */
package app.island;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import app.config.GameConfig;
import app.planter.CultivationManager;
import app.planter.PlanterObject;
import app.ui.DrawQueue;
import app.ui.RenderObject;
import geometry.Vector3;
import terrain.HeightField;

public class PlantManager {

	/**
	 * Created eagerly at class load; every caller shares the same lists.
	 */
	private static PlantManager instance = new PlantManager();

	/**
	 * FieldCharacter models stored raw and cast to MapObjectBase on read; at most one per groupId,
	 * enforced by addPlant.
	 */
	private Vector plants = new Vector();

	private Vector fruits = new Vector();

	/**
	 * Starts false; only reload turns it on, and clear leaves it unchanged.
	 */
	private boolean enabled;

	/**
	 * Rotation is taken through clone() rather than by reference, and the source's offset becomes
	 * the model scale. Type 0 goes to plants, 1 to fruits, and any other value is dropped.
	 */
	private void addPlantItem(MapObjectBase source, String resourceFile, short type) {
		FieldCharacter item = new FieldCharacter();
		item.loadModel("land/pack_33.zip", resourceFile);
		item.rotation = source.rotation.clone();
		item.setPosition(source.getPosition());
		item.setFrame(source.frame);
		item.setScale(source.offset);
		item.setLayer(source.layer);
		item.groupId = source.groupId;

		if (type == 0) {
			plants.add(item);
		} else if (type == 1) {
			fruits.add(item);
		}
	}

	private void addPlant(MapObjectBase source) {
		// A group that already has a plant model is skipped, so repeated calls add nothing.
		int count = plants.size();
		for (int i = 0; i < count; i++) {
			if (((MapObjectBase) plants.get(i)).groupId == source.groupId) {
				return;
			}
		}
		PlanterObject planted = CultivationManager.getInstance()
				.findObjectByKind(source.groupId);
		if (planted != null) {
			// Timer 0 gives a plant model only, timer 1 a plant plus a fruit; other timer values
			// or no planter add nothing. The name comes from the status, e.g. status 2 loads
			// "pack_33/plant_2.d4d".
			if (planted.getTimer() == 0) {
				addPlantItem(source,
						"pack_33/plant_" + (int) planted.getStatus() + ".d4d",
						(short) 0);
			} else if (planted.getTimer() == 1) {
				addPlantItem(source,
						"pack_33/plant_" + (int) planted.getStatus() + ".d4d",
						(short) 0);
				addPlantItem(source,
						"pack_33/fruit_" + (int) planted.getResultCode() + ".d4d",
						(short) 1);
			}
		}
	}

	public static PlantManager getInstance() {
		return instance;
	}

	/**
	 * Relies on a planter existing for every stored group and on a fruit having been added
	 * whenever the timer reads 1, since neither lookup is null-checked.
	 */
	private void updateCoordinates(Vector3 position, int id) {
		int count = plants.size();
		for (int i = 0; i < count; i++) {
			if (((MapObjectBase) plants.get(i)).groupId == id) {
				((MapObjectBase) plants.get(i)).setPosition(position);
				if (CultivationManager.getInstance().findObjectByKind(
						((MapObjectBase) plants.get(i)).groupId).getTimer() == 1) {
					findFruit(((MapObjectBase) plants.get(i)).groupId).setPosition(position);
				}
			}
		}
	}

	private void updateScale(float scale, int id) {
		int count = plants.size();
		for (int i = 0; i < count; i++) {
			if (((MapObjectBase) plants.get(i)).groupId == id) {
				((MapObjectBase) plants.get(i)).setScale(scale);
				if (CultivationManager.getInstance().findObjectByKind(
						((MapObjectBase) plants.get(i)).groupId).getTimer() == 1) {
					findFruit(((MapObjectBase) plants.get(i)).groupId).setScale(scale);
				}
			}
		}
	}

	public void clear() {
		if (plants != null) {
			plants.clear();
		}

		if (fruits != null) {
			fruits.clear();
		}
	}

	/**
	 * Each fruit is drawn right after its plant, only while the planter timer still reads 1.
	 */
	public void drawAll() {
		if (enabled) {
			int count = plants.size();
			for (int i = 0; i < count; i++) {
				if (GameConfig.drawQueueMode == 1) {
					// With drawQueueMode 1, drawing is deferred through DrawQueue, which relies on
					// MapObjectBase being a RenderObject. Otherwise the model draws immediately.
					DrawQueue.getInstance().draw(((RenderObject) plants.get(i)));
				} else {
					((MapObjectBase) plants.get(i)).onEnd();
				}
				if (CultivationManager.getInstance().findObjectByKind(
						((MapObjectBase) plants.get(i)).groupId).getTimer() == 1) {
					if (GameConfig.drawQueueMode == 1) {
						DrawQueue.getInstance().draw(
								findFruit(((MapObjectBase) plants.get(i)).groupId));
					} else {
						findFruit(((MapObjectBase) plants.get(i)).groupId).onEnd();
					}
				}
			}
		}
	}

	/**
	 * Places the current crop object at the island offset with its height from the height field,
	 * then moves its plant and fruit models there when active; the fruit is only moved when the
	 * plant is active too.
	 */
	public void placeAtCenter() {
		int usrIndex = CultivationManager.getInstance().getCropIndex();
		MapObjectBase target = IslandManager2.getInstance().getObjectById(usrIndex);
		int centerX = IslandManager.getInstance().getOffsetX();
		int centerZ = IslandManager.getInstance().getOffsetY();
		HeightField field = IslandManager.getInstance().getHeightField();
		float x = centerX;
		float z = centerZ;
		// getOffsetY supplies the z coordinate here.
		target.position = new Vector3(x, field.getHeightForced(x, z, true), z);
		target.setPosition(target.getPosition());
		target.onEnd();
		MapObjectBase plant = getInstance().findPlant(target.groupId);
		MapObjectBase fruit = getInstance().findFruit(target.groupId);
		if (plant != null && plant.getActiveIndex() != -1) {
			plant.setPosition(target.getPosition());
			plant.onEnd();

			if (fruit != null && fruit.getActiveIndex() != -1) {
				fruit.setPosition(target.getPosition());
				fruit.onEnd();
			}
		}
	}

	public void reload() {
		plants.clear();
		fruits.clear();
		ConcurrentHashMap items = IslandManager2.getInstance().getObjectMap();
		// Locking the map only excludes other code that locks the same object; the
		// ConcurrentHashMap iterator itself is weakly consistent and needs no lock.
		synchronized (items) {
			Iterator iterator = items.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				MapObjectBase familiar = (MapObjectBase) entry.getValue();
				// Only objects with this type code are treated as planters.
				if (familiar.getTypeCode() == 55056) {
					addPlant(familiar);
				}
			}
		}
		// Enables update and drawAll even when no plants were found.
		setEnabled(true);
	}

	public void update() {
		if (enabled) {
			ConcurrentHashMap items = IslandManager2.getInstance()
					.getObjectMap();
			synchronized (items) {
				Iterator iterator = items.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					MapObjectBase obj = (MapObjectBase) entry.getValue();
					if (obj.getTypeCode() == 55056) {
						// Runs every frame, so moving or rescaling a source object is mirrored
						// onto its models in the next update.
						updateCoordinates(obj.getPosition(), obj.groupId);
						updateScale(obj.offset, obj.groupId);
					}
				}
			}
			int count = plants.size();
			for (int i = 0; i < count; i++) {
				((MapObjectBase) plants.get(i)).onSpawn();
				if (CultivationManager.getInstance().findObjectByKind(
						((MapObjectBase) plants.get(i)).groupId).getTimer() == 1) {
					findFruit(((MapObjectBase) plants.get(i)).groupId).onSpawn();
				}
			}
		}
	}

	/**
	 * Linear first-match search by groupId; returns null when no model has that group.
	 */
	public MapObjectBase findPlant(int id) {
		int count = plants.size();
		for (int i = 0; i < count; i++) {
			if (((MapObjectBase) plants.get(i)).groupId == id) {
				return (MapObjectBase) plants.get(i);
			}
		}
		return null;
	}

	public MapObjectBase findFruit(int id) {
		int count = fruits.size();
		for (int i = 0; i < count; i++) {
			if (((MapObjectBase) fruits.get(i)).groupId == id) {
				return (MapObjectBase) fruits.get(i);
			}
		}
		return null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
