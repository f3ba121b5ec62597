/*
 * Holds its data in public fields only: nothing here computes or checks them, so keeping the
 * by-stat growth fields consistent with the ordered ones is up to whoever fills both sets.
 */
package app.skill;

/**
 * A pet's or island monster's base stats as the native monster table gives them.
 */
public class PetStatData {
    public String name;
    public int level;
    public int hp;
    public int attack;
    public int defense;
    public int magicAttack;
    public int magicDefense;
    public int hitRate;
    public int evasion;
    public int element;
    // The pet's six base stats, its speed, the growth per level of each stat (by stat and in the
    // order the pet list shows them) and its flags.
    public int strength;
    public int intelligence;
    public int vitality;
    public int agility;
    public int dexterity;
    public int luck;
    public int speed;
    public int strGrowth;
    public int intGrowth;
    public int vitGrowth;
    public int agiGrowth;
    public int dexGrowth;
    public int lukGrowth;
    public int firstStatGrowth;
    public int secondStatGrowth;
    public int thirdStatGrowth;
    public int fourthStatGrowth;
    public int fifthStatGrowth;
    public int sixthStatGrowth;
    /**
     * flags is a whole int read as stored, and no bit of it is interpreted in this class.
     */
    public int flags;
}
