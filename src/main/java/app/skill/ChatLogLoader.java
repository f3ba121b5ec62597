/*
 * Forwards instance requests to RelicPopup, and its private constructor means this class is never
 * instantiated itself.
 */
package app.skill;

/**
 * The chat history sync under the name the chat panel uses; it stands in RelicPopup.
 */
public class ChatLogLoader {
    private ChatLogLoader() {
    }

    public static RelicPopup getInstance() {
        return RelicPopup.getInstance();
    }
}
