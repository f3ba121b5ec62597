/*
 * Keeps one shared instance created when the class loads. Its load and refresh bodies are empty,
 * so calling them in any order or any number of times changes nothing.
 */
package app.skill;

/**
 * The player's collection, loaded and refreshed when the field starts. Nothing in this build
 * hands it data.
 */
public class CollectionManager {
    private static final CollectionManager instance = new CollectionManager();

    private CollectionManager() {
    }

    public static CollectionManager getInstance() {
        return instance;
    }

    public void load() {
    }

    public void refresh() {
    }
}
