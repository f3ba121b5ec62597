/*
 * The constructor passes the item labels unchanged to Dropdown.
 */
package app.ui2;

// The pull-down list as most screens name it; the list itself is Dropdown's.
public class PulldownMenu extends Dropdown {
    public PulldownMenu(String[] items) {
        super(items);
    }
}
