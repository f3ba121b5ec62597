package mission;

import java.util.Vector;

/**
 * The mission list as getMissionInfo reads it, in the order the server sends the missions.
 */
public class ItemInfo extends Vector<MissionEntry> {
}
