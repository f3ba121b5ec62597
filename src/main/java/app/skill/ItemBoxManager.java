/*
 * Keeps one shared instance created when the class loads. Its init and loadExtra bodies are empty,
 * so the calls may come in any order and any number of times.
 */
package app.skill;

/**
 * The item box that the game scene starts with the field, loading its extra part while
 * companions are on. Nothing in this build hands it data.
 */
public class ItemBoxManager {
    private static final ItemBoxManager instance = new ItemBoxManager();

    private ItemBoxManager() {
    }

    public static ItemBoxManager getInstance() {
        return instance;
    }

    public void init() {
    }

    public void loadExtra() {
    }
}
