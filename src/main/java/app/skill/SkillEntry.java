/*
 * Its fields are package-private and filled by code in the same package; the constructor gives
 * every entry its own empty terms list.
 */
package app.skill;

import java.util.ArrayList;
import java.util.List;

/**
 * One skill formula from the skill tables that SkillManager loads: the skill id, three values and
 * the formula terms.
 */
public class SkillEntry
{
	int id;
	int valueA;
	int valueB;
	int valueC;
	List entries;

	public SkillEntry() {
		this.entries = new ArrayList();
	}
}
