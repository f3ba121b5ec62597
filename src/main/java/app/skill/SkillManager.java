/*
 * Loads skill formula tables from skill.zip into one shared instance and evaluates them against
 * the current player and script stats. loadAll must run first: it replaces both record tables and,
 * once the archive size matches FileSizeTable, passes setting.dat to loadSkillFile, which
 * dispatches tagged records to readSkillEntry and readSkillExtra, and passes the optional entries
 * to the three list loaders. calcSkillPower and calcSkillValue then read those tables and resolve
 * stat codes through statValue. Until loading fills a field, its lookups answer -1, false or null.
 */
package app.skill;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.renbetra.ScriptManager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.player.PlayerActor;

public class SkillManager {
	private static SkillManager instance;
	/**
	 * Records read by readSkillEntry, keyed by id and evaluated by calcSkillPower; loadAll
	 * replaces this table on each call.
	 */
	private SparseArray skills;
	/**
	 * Records read by readSkillExtra, keyed by id; calcSkillValue and hasSkill read only this
	 * table.
	 */
	private SparseArray extraSkills;
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;
	private final int TYPE_2 = 2;
	private final int TYPE_3 = 3;
	private final int STAT_CODE_0 = 10000;
	private final int STAT_CODE_1 = 10001;
	private final int STAT_CODE_2 = 10002;
	private final int STAT_CODE_3 = 10003;
	private final int STAT_CODE_4 = 10004;
	private final int STAT_CODE_5 = 10005;
	private final int STAT_CODE_6 = 10006;
	private final int STAT_CODE_7 = 10007;
	private final int STAT_CODE_8 = 10008;
	private final int STAT_CODE_9 = 10009;
	private final int STAT_CODE_10 = 10010;
	private final int OP_ADD = 0;
	private final int OP_SUBTRACT = 1;
	private final int OP_MULTIPLY = 2;
	private final int OP_DIVIDE = 3;
	/**
	 * Ids read from suspension.bin; while null, isLearned answers false for every id.
	 */
	private ArrayList learnedSkillIds;
	/**
	 * Ids read from macro.bin; while null, isNotExcluded answers true for every id.
	 */
	private ArrayList excludedSkillIds;
	/**
	 * Maps a group id to the list of familiar lines in that group, each stored without its leading
	 * "id," prefix.
	 */
	private SparseArray familiarsByGroup;

	static {
		SkillManager.instance = new SkillManager();
	}

	private SkillManager() {
		this.skills = null;
		this.extraSkills = null;
		this.learnedSkillIds = null;
		this.excludedSkillIds = null;
		this.familiarsByGroup = null;
	}

	public static SkillManager getInstance() {
		return SkillManager.instance;
	}

	/**
	 * Codes below 10000 are script stats read through ScriptManager.getStatAt. Codes 10000 to
	 * 10009 each map to one PlayerActor getter, and any other code, including 10010, gives 0.
	 * calcSkillValue intercepts 10010 before it gets here.
	 */
	private int statValue(final int n) {
		if (n < 10000) {
			return ScriptManager.getInstance().getStatAt(n);
		}
		switch (n) {
			default: {
				return 0;
			}
			case 10000: {
				return PlayerActor.getInstance2().getMaxMp();
			}
			case 10001: {
				return PlayerActor.getInstance2().getAttackPower();
			}
			case 10002: {
				return PlayerActor.getInstance2().getSkillCost();
			}
			case 10003: {
				return PlayerActor.getInstance2().getAgility();
			}
			case 10004: {
				return PlayerActor.getInstance2().getDefense();
			}
			case 10005: {
				return PlayerActor.getInstance2().getDexterity();
			}
			case 10006: {
				return PlayerActor.getInstance2().getPosX();
			}
			case 10007: {
				return PlayerActor.getInstance2().getMp();
			}
			case 10008: {
				return PlayerActor.getInstance2().getMaxSp();
			}
			case 10009: {
				return PlayerActor.getInstance2().getMoveSpeed();
			}
		}
	}

	/**
	 * Record layout: id, valueA, valueB, valueC, a count, then count triples of {cap, stat code,
	 * divisor}. The record is stored only after every read succeeds, and a later record with the
	 * same id replaces the earlier one.
	 */
	private boolean readSkillEntry(final DataInputStream dataInputStream) {
		final SkillEntry skillEntry = new SkillEntry();
		try {
			skillEntry.id = NativeConnection.readInt(dataInputStream);
			skillEntry.valueA = NativeConnection.readInt(dataInputStream);
			skillEntry.valueB = NativeConnection.readInt(dataInputStream);
			skillEntry.valueC = NativeConnection.readInt(dataInputStream);
			for (int count = NativeConnection.readInt(dataInputStream), i = 0; i < count; ++i) {
				skillEntry.entries.add(new Integer[] { NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream) });
			}
			this.skills.put(skillEntry.id, skillEntry);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * A null array counts as success and an empty one as failure, although loadAll only ever
	 * passes a non-empty array. Each decoded line has the form "group,rest"; for example
	 * "5,abc,def" adds "abc,def" to group 5's list.
	 */
	private boolean loadFamiliarInfo(final byte[] array) {
		if (array == null) {
			return true;
		}
		if (array.length == 0) {
			return false;
		}
		this.familiarsByGroup = new SparseArray();
		final byte[] decoded = NativeConnection.decodeBytes(array);
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(decoded);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			final int count = NativeConnection.readInt(dataInputStream);
			for (int i = 0; i < count; ++i) {
				final String line = NativeConnection.readString(dataInputStream);
				final String[] split = line.split(",");
				// A line with no comma has no group id and is skipped.
				if (split.length < 2) {
					continue;
				}
				final int groupId = Integer.parseInt(split[0]);
				ArrayList list;
				// Lines for one group share a single list, which is created on that group's first
				// line.
				if ((list = (ArrayList) this.familiarsByGroup.get(groupId)) == null) {
					list = new ArrayList();
				}
				// keep the line without its leading group id
				list.add(line.replaceFirst(split[0] + ",", ""));
				// For a key that is already present, SparseArray.append replaces the mapping, here
				// with the same list it already held.
				this.familiarsByGroup.append(groupId, list);
			}
			return true;
		}
		catch (IOException ex) {
			NativeConnection.log("ERR: FamiliarInfo IOException");
			return false;
		}
		finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				}
				catch (IOException ex2) {}
			}
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				}
				catch (IOException ex3) {}
			}
		}
	}

	/**
	 * Record layout: id, valueA, a count, then count triples of {left operand, operator, right
	 * operand} that calcSkillValue evaluates.
	 */
	private boolean readSkillExtra(final DataInputStream dataInputStream) {
		final SkillEntry skillEntry = new SkillEntry();
		try {
			skillEntry.id = NativeConnection.readInt(dataInputStream);
			skillEntry.valueA = NativeConnection.readInt(dataInputStream);
			for (int count = NativeConnection.readInt(dataInputStream), i = 0; i < count; ++i) {
				skillEntry.entries.add(new Integer[] { NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream) });
			}
			this.extraSkills.put(skillEntry.id, skillEntry);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Null or empty input is handled as in loadFamiliarInfo. A line such as "12//note" adds id 12.
	 * A non-numeric id throws NumberFormatException, which the IOException handler below does not
	 * catch.
	 */
	private boolean loadExcludedSkills(final byte[] array) {
		if (array == null) {
			return true;
		}
		if (array.length == 0) {
			return false;
		}
		this.excludedSkillIds = new ArrayList();
		final byte[] decoded = NativeConnection.decodeBytes(array);
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(decoded);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			final int count = NativeConnection.readInt(dataInputStream);
			for (int i = 0; i < count; ++i) {
				// only the part before "//" holds the skill id
				this.excludedSkillIds.add(Integer.valueOf(NativeConnection.readString(dataInputStream).split("//")[0]));
			}
			return true;
		}
		catch (IOException ex) {
			NativeConnection.log("ERR: Skill IOException");
			return false;
		}
		finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				}
				catch (IOException ex2) {}
			}
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				}
				catch (IOException ex3) {}
			}
		}
	}

	/**
	 * Each line must be a whole decimal integer. A line that is not one throws
	 * NumberFormatException out of this method.
	 */
	private boolean loadLearnedSkills(final byte[] array) {
		if (array == null) {
			return true;
		}
		if (array.length == 0) {
			return false;
		}
		this.learnedSkillIds = new ArrayList();
		final byte[] decoded = NativeConnection.decodeBytes(array);
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(decoded);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			final int count = NativeConnection.readInt(dataInputStream);
			for (int i = 0; i < count; ++i) {
				this.learnedSkillIds.add(Integer.valueOf(NativeConnection.readString(dataInputStream)));
			}
			return true;
		}
		catch (IOException ex) {
			NativeConnection.log("ERR: Skill IOException");
			return false;
		}
		finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				}
				catch (IOException ex2) {}
			}
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				}
				catch (IOException ex3) {}
			}
		}
	}

	/**
	 * Reads a count, then that many records, each led by an int type tag. The method stops and
	 * returns false as soon as a record body fails to read, so any records stored before that
	 * point remain in the tables.
	 */
	private boolean loadSkillFile(final byte[] array) {
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(array);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			final int count = NativeConnection.readInt(dataInputStream);
			for (int i = 0; i < count; ++i) {
				// Tags other than 0 to 3 are skipped without reading anything further, so the next
				// int is read as the following tag.
				switch (NativeConnection.readInt(dataInputStream)) {
					// A type 1 record has no body.
					case 1: {
						continue;
					}
					case 3: {
						// with release mode 0 a type 3 record ends the list
						if (ReportConfig.getReleaseMode() == 0) {
							i = count;
						}
						continue;
					}
					case 2: {
						if (!this.readSkillExtra(dataInputStream)) {
							return false;
						}
						continue;
					}
					case 0: {
						if (!this.readSkillEntry(dataInputStream)) {
							return false;
						}
						continue;
					}
				}
			}
			return true;
		}
		catch (IOException ex) {
			NativeConnection.log("ERR: Skill IOException");
			return false;
		}
		finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				}
				catch (IOException ex2) {}
			}
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				}
				catch (IOException ex3) {}
			}
		}
	}

	/**
	 * Both record tables are replaced at the start, but the three optional lists are not reset, so
	 * they keep values from an earlier load when their entry is disabled or empty. The load
	 * methods' results are ignored, and the method returns true whenever the size check passes.
	 */
	public boolean loadAll() {
		this.skills = new SparseArray();
		this.extraSkills = new SparseArray();
		final byte[] zipedFile = NativeUnzip.getZipedFile("skill.zip", "setting.dat");
		final byte[] array = null;
		byte[] zipedFile2;
		// Each optional entry is read only when its GameConfig flag equals 1; otherwise it stays
		// null and its loader is never called.
		if (GameConfig.suspensionEnabled == 1) {
			zipedFile2 = NativeUnzip.getZipedFile("skill.zip", "suspension.bin");
		}
		else {
			zipedFile2 = null;
		}
		byte[] zipedFile3;
		if (GameConfig.macroEnabled == 1) {
			zipedFile3 = NativeUnzip.getZipedFile("skill.zip", "macro.bin");
		}
		else {
			zipedFile3 = null;
		}
		byte[] zipedFile4;
		if (GameConfig.summonEnabled == 1) {
			zipedFile4 = NativeUnzip.getZipedFile("skill.zip", "summonInfo.bin");
		}
		else {
			zipedFile4 = array;
		}
		// The size recorded for skill.zip must be positive and must equal the length of the file
		// in ReportConfig.reportDir. Otherwise nothing is parsed and false is returned.
		final int[] lookupSizes = FileSizeTable.getInstance().lookupSizes(new String[] { "skill.zip" });
		if (lookupSizes[0] <= 0) {
			NativeConnection.log("ERR: Skill Failed to get file size");
			return false;
		}
		if ((int) new File(ReportConfig.reportDir + "/skill.zip").length() != lookupSizes[0]) {
			NativeConnection.log("ERR: Skill File Size Error");
			// On a size mismatch, a download of app.zip is also requested before returning.
			FileSizeTable.downloadFile(FileSizeTable.getHostUrl() + "app.zip", "/app.zip");
			return false;
		}
		if (zipedFile.length > 0) {
			this.loadSkillFile(zipedFile);
		}
		if (zipedFile2 != null && zipedFile2.length > 0) {
			this.loadLearnedSkills(zipedFile2);
		}
		if (zipedFile3 != null && zipedFile3.length > 0) {
			this.loadExcludedSkills(zipedFile3);
		}
		if (zipedFile4 != null && zipedFile4.length > 0) {
			this.loadFamiliarInfo(zipedFile4);
		}
		return true;
	}

	/**
	 * Each triple adds min(cap, stat) / divisor with integer division. For example, {50, 10001, 5}
	 * with attack power 80 adds min(50, 80) / 5 = 10. The sum then goes with valueA, valueB and
	 * valueC to BattleState.computeMaxWithCost. The method returns -1 when the table is unloaded
	 * or the id is absent.
	 */
	public int calcSkillPower(final int n) {
		if (this.skills == null) {
			return -1;
		}
		final SkillEntry skillEntry = (SkillEntry) this.skills.get(n);
		if (skillEntry != null) {
			final List entries = skillEntry.entries;
			final int size = entries.size();
			int n2 = 0;
			for (int i = 0; i < size; ++i) {
				final Integer[] array = (Integer[]) entries.get(i);
				// A divisor of 0 throws ArithmeticException.
				n2 += Math.min(array[0], this.statValue(array[1])) / array[2];
			}
			return BattleState.getInstance().computeMaxWithCost(skillEntry.valueA, n2, skillEntry.valueB, skillEntry.valueC);
		}
		return -1;
	}

	public ArrayList getFamiliars(final int n) {
		if (this.familiarsByGroup == null) {
			return null;
		}
		return (ArrayList) this.familiarsByGroup.get(n);
	}

	/**
	 * Starts from the record's valueA and adds the result of each triple in order. For example,
	 * valueA 100 and {-10001, 2, 3} with attack power 40 give 100 + 40 * 3 = 220. The argument n2
	 * stands in for the operand code 10010.
	 */
	public int calcSkillValue(final int n, final int n2) {
		if (this.extraSkills == null) {
			return -1;
		}
		final SkillEntry skillEntry = (SkillEntry) this.extraSkills.get(n);
		if (skillEntry != null) {
			final List entries = skillEntry.entries;
			int valueA = skillEntry.valueA;
			for (int size = entries.size(), i = 0; i < size; ++i) {
				// Operands sit at indexes 0 and 2 of each triple, and the operator sits at index
				// 1.
				final int[] array = { 0, 2 };
				final int[] array2 = { 0, 0 };
				final Integer[] array3 = (Integer[])entries.get(i);
				for (int j = 0; j < 2; ++j) {
					final int n3 = array3[array[j]];
					// A value of zero or more is used as a literal. A negative value is the
					// negated stat code.
					if (n3 >= 0) {
						array2[j] = n3;
					}
					else {
						// negative operands refer to a stat code
						final int n4 = n3 * -1;
						if (n4 == 10010) {
							array2[j] = n2;
						}
						else {
							array2[j] = this.statValue(n4);
						}
					}
				}
				// Operators 0 to 3 are add, subtract, multiply and divide. Any other operator
				// leaves the total unchanged, and an operator of 3 with a right operand of 0
				// throws ArithmeticException.
				switch (array3[1]) {
					default: {
						continue;
					}
					case 0: {
						valueA += array2[0] + array2[1];
						continue;
					}
					case 1: {
						valueA += array2[0] - array2[1];
						continue;
					}
					case 2: {
						valueA += array2[0] * array2[1];
						continue;
					}
					case 3: {
						valueA += array2[0] / array2[1];
						continue;
					}
				}
			}
			return valueA;
		}
		return -1;
	}

	/**
	 * Checks only the table read by readSkillExtra, not the one used by calcSkillPower.
	 */
	public boolean hasSkill(final int n) {
		if (this.extraSkills == null) {
			return false;
		}
		return this.extraSkills.get(n) != null;
	}

	/**
	 * Linear scan of the list; each Integer is unboxed for the comparison.
	 */
	public boolean isLearned(final int n) {
		if (this.learnedSkillIds == null) {
			return false;
		}
		for (int size = this.learnedSkillIds.size(), i = 0; i < size; ++i) {
			if (n == (Integer) this.learnedSkillIds.get(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false only when the id appears in the list read from macro.bin.
	 */
	public boolean isNotExcluded(final int n) {
		if (this.excludedSkillIds == null) {
			return true;
		}
		for (int size = this.excludedSkillIds.size(), i = 0; i < size; ++i) {
			if (n == (Integer) this.excludedSkillIds.get(i)) {
				return false;
			}
		}
		return true;
	}

}
