/*
 * Checks AggroTable, a shared table of groups keyed by an id, each holding a value per target id.
 * getValue answers -1 when either the group or the target is missing, values for a group never
 * added are dropped, and clear removes every group. The table comes from getInstance, so each test
 * clears it first.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class AggroTableTest {
    private final AggroTable table = AggroTable.getInstance();

    @Before
    public void emptyTable() {
        table.clear();
    }

    @Test
    public void readsTheHateOfATargetInItsGroupAndMinusOneElsewhere() {
        table.addGroup(7);
        table.addEntry(7, 100, 30);
        table.addEntry(7, 101, 50);
        table.addGroup(8);
        assertEquals(30, table.getValue(7, 100));
        assertEquals(50, table.getValue(7, 101));
        // Group 8 exists but holds no target 100, and group 9 was never added; both give -1.
        assertEquals(-1, table.getValue(8, 100));
        assertEquals(-1, table.getValue(9, 100));
    }

    @Test
    public void aRepeatedGroupKeepsItsValuesAndAValueForNoGroupIsDropped() {
        table.addGroup(7);
        table.addEntry(7, 100, 30);
        table.addGroup(7);
        table.addEntry(9, 100, 40);
        // entries holds one item although group 7 was added twice and group 9 was given a value,
        // so neither call created a group.
        assertEquals(1, table.entries.size());
        assertEquals(30, table.getValue(7, 100));
        assertEquals(-1, table.getValue(9, 100));
    }

    @Test
    public void theLastValueOfATargetAddedTwiceWins() {
        table.addGroup(7);
        table.addEntry(7, 100, 30);
        // The second addEntry for target 100 replaces 30 with 90 instead of adding a second value.
        table.addEntry(7, 100, 90);
        assertEquals(90, table.getValue(7, 100));
    }

    @Test
    public void clearDropsEveryGroup() {
        table.addGroup(7);
        table.addEntry(7, 100, 30);
        table.clear();
        assertEquals(-1, table.indexOf(7));
        assertEquals(-1, table.getValue(7, 100));
    }
}
