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
}
