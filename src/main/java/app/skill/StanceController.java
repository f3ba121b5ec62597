/*
 * One shared settings object is reached through getInstance; every field is set and read only
 * through its accessor, with no range checks, so a minX above maxX is kept as given. The two
 * static helpers convert between raw amounts and percentages with integer division, computing in
 * long so that value times 100 cannot overflow.
 */
package app.skill;

/**
 * Auto-item settings: the item to use, the HP range (minX..maxX) and MP range (minY..maxY) that
 * trigger it, and the unit (counter, setting 44) and charge (setting 45) flags sent with them.
 */
public class StanceController {
    private static StanceController instance = new StanceController();

    private ShopItem target;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int counter;
    private int charges;

    public static StanceController getInstance() {
        return instance;
    }

    /**
     * A value as a percentage of max; 0 when max is 0.
     */
    public static int percentage(int value, int max) {
        if (max <= 0) {
            return 0;
        }
        // Truncates: percentage(50, 200) is 25 and percentage(1, 3) is 33.
        return (int) ((long) value * 100 / max);
    }

    /**
     * The inverse of percentage: percent of max as a value.
     */
    public static int percentOf(int percent, int max) {
        // Has no guard on max and rounds toward zero, so percentOf(25, 200) is 50 while
        // percentOf(33, 3) is 0.
        return (int) ((long) percent * max / 100);
    }

    public ShopItem getTarget() {
        return this.target;
    }

    public void setTarget(ShopItem target) {
        this.target = target;
    }

    public int getMinX() {
        return this.minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMaxX() {
        return this.maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMinY() {
        return this.minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMaxY() {
        return this.maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getCounter() {
        return this.counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getCharges() {
        return this.charges;
    }

    public void setCharges(int charges) {
        this.charges = charges;
    }
}
