/*
 * Plain mutable holder of three ids, all 0 until set.
 */
package data;

/**
 * A mascot's master record: its id and the model and motion it is shown with.
 */
public class MascotData {
    public int id;
    public int modelId;
    public int motionId;
}
