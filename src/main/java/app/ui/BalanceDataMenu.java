package app.ui;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The balance data a GM sees over the field: what each skill of the player dealt and healed since
 * the field was entered, the MP spent on it, the items used, the mobs engaged and the deaths,
 * with the damage per second. Skill effects report into it; GameScene draws it.
 */
public class BalanceDataMenu {
	public enum DamageKind {
		SKILL_DAMAGE,
		SKILL_RECOVERY,
		SUMMONS_SKILL_DAMAGE,
		SUMMONS_SKILL_RECOVERY,
	}

	private static BalanceDataMenu instance = new BalanceDataMenu();

	// per kind: skill id -> {total, hits, critical hits}
	private Map<Integer, long[]>[] totals;
	private Map<Integer, Long> mpBySkill;
	private Map<Integer, Integer> itemUses;
	private Map<Integer, Boolean> engagedMobs;
	private int deaths;
	private long startTime;
	private long damagePerSecond;

	private BalanceDataMenu() {
		init();
	}

	public static BalanceDataMenu getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void init() {
		this.totals = new Map[DamageKind.values().length];
		for (int i = 0; i < this.totals.length; i++) {
			this.totals[i] = new TreeMap<Integer, long[]>();
		}
		this.mpBySkill = new TreeMap<Integer, Long>();
		this.itemUses = new TreeMap<Integer, Integer>();
		this.engagedMobs = new TreeMap<Integer, Boolean>();
		this.deaths = 0;
		this.startTime = System.currentTimeMillis();
		this.damagePerSecond = 0;
	}

	public void release() {
		init();
	}

	private void add(DamageKind kind, int skillId, boolean critical, int amount) {
		long[] entry = this.totals[kind.ordinal()].get(skillId);
		if (entry == null) {
			entry = new long[3];
			this.totals[kind.ordinal()].put(skillId, entry);
		}
		entry[0] += amount;
		entry[1]++;
		if (critical) {
			entry[2]++;
		}
	}

	public void addDamageSimple(int targetId, DamageKind kind, int skillId, boolean critical, int amount) {
		add(kind, skillId, critical, amount);
	}

	public void addDamage(int targetId, DamageKind kind, int skillId, int skillLevel, boolean critical, int amount) {
		add(kind, skillId, critical, amount);
	}

	public void recordTypedDamage(int targetId, DamageKind kind, int skillId, boolean critical, int amount) {
		add(kind, skillId, critical, amount);
	}

	public void recordAilmentDamage(DamageKind kind, int skillId, int amount) {
		add(kind, skillId, false, amount);
	}

	public void recordDamageFrom(DamageKind kind, int skillId, int skillLevel, int amount) {
		add(kind, skillId, false, amount);
	}

	public void recordHeal(DamageKind kind, int skillId, int amount) {
		add(kind, skillId, false, amount);
	}

	// the MP the player's job spent on a skill
	public void recordHeal(int jobId, int mpCost, int skillId) {
		Long spent = this.mpBySkill.get(skillId);
		this.mpBySkill.put(skillId, (spent == null ? 0L : spent) + mpCost);
	}

	public void recordItemUse(int itemId) {
		Integer count = this.itemUses.get(itemId);
		this.itemUses.put(itemId, count == null ? 1 : count + 1);
	}

	public void onStep(int mobId) {
		this.engagedMobs.put(mobId, Boolean.TRUE);
	}

	public void onPlayerDeath() {
		this.deaths++;
	}

	private long total(DamageKind kind) {
		long sum = 0;
		for (long[] entry : this.totals[kind.ordinal()].values()) {
			sum += entry[0];
		}
		return sum;
	}

	public void update() {
		long elapsed = System.currentTimeMillis() - this.startTime;
		if (elapsed > 0) {
			long damage = total(DamageKind.SKILL_DAMAGE) + total(DamageKind.SUMMONS_SKILL_DAMAGE);
			this.damagePerSecond = damage * 1000 / elapsed;
		}
	}

	public void drawInfo(String info) {
		int lineHeight = GlTextRenderer.getFontSize() + 2;
		int x = GlTextRenderer.getScreenWidth() / 2;
		int y = lineHeight;
		int savedColor = GlTextRenderer.getTextColor();
		GlTextRenderer.setTextColor(-1);
		if (info != null) {
			GlTextRenderer.drawText(info, x, y);
			y += lineHeight;
		}
		GlTextRenderer.drawText("DPS " + this.damagePerSecond + "  MOB " + this.engagedMobs.size() + "  DEAD " + this.deaths, x, y);
		y += lineHeight;
		for (DamageKind kind : DamageKind.values()) {
			Iterator<Map.Entry<Integer, long[]>> entries = this.totals[kind.ordinal()].entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<Integer, long[]> entry = entries.next();
				long[] value = entry.getValue();
				Long mp = this.mpBySkill.get(entry.getKey());
				GlTextRenderer.drawText(kind + " " + entry.getKey() + ": " + value[0] + " / " + value[1] + " (" + value[2] + ")" + (mp == null ? "" : " MP " + mp), x, y);
				y += lineHeight;
			}
		}
		for (Map.Entry<Integer, Integer> entry : this.itemUses.entrySet()) {
			GlTextRenderer.drawText("ITEM " + entry.getKey() + ": " + entry.getValue(), x, y);
			y += lineHeight;
		}
		GlTextRenderer.setTextColor(savedColor);
	}
}
