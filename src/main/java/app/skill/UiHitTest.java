/*
 * Static only: isHit forwards all four arguments unchanged to IslandMenu.hitTest and returns its
 * answer.
 */
package app.skill;

/**
 * The UI part hit test under the name the guild menu uses; it stands in IslandMenu.hitTest.
 */
public class UiHitTest {
    private UiHitTest() {
    }

    public static boolean isHit(String file, String partName, int x, int y) {
        return IslandMenu.hitTest(file, partName, x, y);
    }
}
