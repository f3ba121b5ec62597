/*
 * Forwards instance requests to NoticeChatLog, so both names reach the same shared object.
 */
package app.skill;

/**
 * The daily notice under the name the game scene uses; the notice log itself stands in
 * NoticeChatLog.
 */
public class DailyNotice {
    private DailyNotice() {
    }

    public static NoticeChatLog getInstance() {
        return NoticeChatLog.getInstance();
    }
}
