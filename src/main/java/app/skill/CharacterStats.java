/*
 * Holds one skill's stats as plain ints and strings, filled either through the named setters or
 * through the short-named ones a blob reader calls, and read back through getters. Several
 * accessors cross fields: getLevel reads limit, getLimit reads level, getEffectId reads range and
 * getSoundId goes through getLevel, so a maintainer must track the fields rather than the method
 * names. copy gives a separate object whose play-time fields can be set without touching the
 * original. The static helpers cap an int at 99.
 */
package app.skill;

public class CharacterStats implements Cloneable
{
  private int rarity;
  private String name;
  private String label;
  private int level;
  private int priority;
  private int limit;
  private int weight;
  private int state;
  private int bonus;
  private int offset;
  private int range;
  private int depth;
  private int power;
  private int speed;
  private int cost;
  private int motionId;

  /**
   * Caps only from above: 150 gives 99, while -5 passes through unchanged.
   */
  public static int clampToMax(int value)
  {
    return Math.min(99, value);
  }

  /**
   * For example 120 becomes "99" and 42 becomes "42".
   */
  public static String toClampedString(int value)
  {
    return Integer.toString(clampToMax(value));
  }

  public void setPower(int power)
  {
    this.power = power;
  }

  public void setRange(int range)
  {
    this.range = range;
  }

  public void setCost(int cost)
  {
    this.cost = cost;
  }

  public void setDepth(int depth)
  {
    this.depth = depth;
  }

  public void setSpeed(int speed)
  {
    this.speed = speed;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  public void setRarity(int rarity)
  {
    this.rarity = rarity;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setMotionId(int motionId)
  {
    this.motionId = motionId;
  }

  /**
   * Object.clone copies each field, and all of them are ints or immutable Strings, so the copy
   * shares no mutable state with this object. Because the class implements Cloneable, the catch
   * returns null only if a subclass's clone throws.
   */
  public CharacterStats copy()
  {
    CharacterStats data = null;
    try
    {
      data = (CharacterStats)clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
    return data;
  }

  /**
   * Reads limit, not level: setLimit feeds it, and getSoundId relies on it.
   */
  public int getLevel()
  {
    return this.limit;
  }

  public int getState()
  {
    return this.state;
  }

  public int getBonus()
  {
    return this.bonus;
  }

  public int getOffset()
  {
    return this.offset;
  }

  public int getWeight()
  {
    return this.weight;
  }

  public int getPower()
  {
    return this.power;
  }

  public int getRange()
  {
    return this.range;
  }

  public int getCost()
  {
    return this.cost;
  }

  public int getSpeed()
  {
    return this.speed;
  }

  public String getLabel()
  {
    return this.label;
  }

  /**
   * Reads the level field, which both setLevel and the blob setter G write.
   */
  public int getLimit()
  {
    return this.level;
  }

  public int getRarity()
  {
    return this.rarity;
  }

  public String getName()
  {
    return this.name;
  }

  /**
   * True for every state outside the first group, including the second group's states and any
   * unlisted value such as 0 or 3.
   */
  public boolean isOtherGroup()
  {
      return !(isFirstGroup());
  }

  public boolean isFirstGroup()
  {
    return ((this.state == 2) || (this.state == 4) || (this.state == 8) || (this.state == 10));
  }

  public boolean isSecondGroup()
  {
    // No value appears in both this list and the first group's, so a state can be in at most one
    // of the two.
    return ((this.state == 5) || (this.state == 7) || (this.state == 9) || (this.state == 11) || (this.state == 13));
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  public void setLimit(int limit)
  {
    this.limit = limit;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public void setBonus(int bonus)
  {
    this.bonus = bonus;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public void setWeight(int weight)
  {
    this.weight = weight;
  }

  // The effect id is kept in range.
  public int getEffectId()
  {
    return this.range;
  }

  // Set on the copy that an effect plays: a linked effect id that replaces the data's own, the
  // play mode, an option and the repeat count.
  private int linkedEffectId;
  private int mode;
  private int option;
  private int count;

  public static int clampToMaxValue(int value)
  {
    return clampToMax(value);
  }

  public static int clampLevel(int value)
  {
    return clampToMax(value);
  }

  public int getMotionId()
  {
    return this.motionId;
  }

  // getLevel keeps the sound that the skill plays.
  public int getSoundId()
  {
    return getLevel();
  }

  public void setLinkedEffectId(int linkedEffectId)
  {
    this.linkedEffectId = linkedEffectId;
  }

  /** The linked effect when one is set, else the data's own effect. */
  public int getEffectNo()
  {
    // With linkedEffectId 0 and range 37 this gives 37; with linkedEffectId 5 it gives 5 whatever
    // range holds.
    return this.linkedEffectId != 0 ? this.linkedEffectId : getEffectId();
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public int getEffectType()
  {
    return this.mode;
  }

  public void setOption(int option)
  {
    this.option = option;
  }

  public int getOption()
  {
    return this.option;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public int getCount()
  {
    return this.count;
  }

  /**
   * Only stores the count; nothing else changes.
   */
  public void trigger(int count)
  {
    setCount(count);
  }

  // The skill-blob reader in NativeConnection fills the data through these short names, in the
  // blob's field order: id, name, level, state, cast time, cost, range (effect), weapon mask,
  // offset, bonus, power, depth, motion and the description.
  public void G(int id) { this.level = id; }
  /**
   * G stores the blob's id in level, so getLimit returns it, not getLevel; o reads that same
   * field.
   */
  public int o() { return this.level; }
  public void I(String name) { this.name = name; }
  public String q() { return this.name; }
  /**
   * u writes rarity, whatever its parameter name says.
   */
  public void u(int level) { this.rarity = level; }
  public void z(int state) { this.state = state; }
  /**
   * The cast time lands in speed, which getSpeed reads.
   */
  public void E(int castTime) { this.speed = castTime; }
  public void A(int cost) { this.cost = cost; }
  /**
   * D writes range, which getEffectId and getEffectNo read.
   */
  public void D(int range) { this.range = range; }
  public void w(int weight) { this.weight = weight; }
  public void x(int offset) { this.offset = offset; }
  public void y(int bonus) { this.bonus = bonus; }
  public void B(int power) { this.power = power; }
  public void C(int depth) { this.depth = depth; }
  public void v(int motionId) { this.motionId = motionId; }
  public void F(String label) { this.label = label; }
}
