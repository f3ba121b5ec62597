/*
 * Plain record of mascot synthesis values. The narrow field types cap initGauge at 127 and the
 * other fields at 32767.
 */
package data;

/**
 * The synthesis data of a mascot item: the gauge it starts with, its maximum, and the item it
 * evolves into.
 */
public class SynthesisItemInfo {
    public short mascotItemId;
    public byte initGauge;
    public short maxGauge;
    public short evolution;
}
