package game;

import app.skill.BuffSlotInfo;

/**
 * One transform item the player holds: its id and kind, how many there are and how many can be
 * used, with the master record and model files it draws with.
 */
public class TransformItem {
    public int itemId;
    public byte kind;
    public short count;
    public short available;
    private BuffSlotInfo master;
    private String[] files;
    private int bufferType;

    public TransformItem copy() {
        TransformItem item = new TransformItem();
        item.itemId = this.itemId;
        item.kind = this.kind;
        item.count = this.count;
        item.available = this.available;
        item.master = this.master;
        item.files = this.files;
        item.bufferType = this.bufferType;
        return item;
    }

    public BuffSlotInfo getMaster() {
        return this.master;
    }

    public void setMaster(BuffSlotInfo master) {
        this.master = master;
    }

    public String[] getFiles() {
        return this.files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public int getBufferType() {
        return this.bufferType;
    }

    public void setBufferType(int bufferType) {
        this.bufferType = bufferType;
    }
}
