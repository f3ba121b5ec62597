/*
 * Looks up the text for an id, boxes each int parameter as a format argument and adds the
 * formatted line to the chat log.
 */
package a0;

import app.ui.ChatLogView;

/**
 * Shows a message that the server asks for by id: the text stored under that id in TextTable,
 * with the given parameters put into its format. An id with no text shows nothing.
 */
public class MessageDisplay {
    public static void showMessage(short messageId, int[] params) {
        String text = TextTable.getInstance().get(messageId);
        if (text == null) {
            return;
        }
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = params[i];
        }
        // String.format throws when the text holds more specifiers than params supplies.
        ChatLogView.getInstance().addMessage(8, 0, String.format(text, args));
    }
}
