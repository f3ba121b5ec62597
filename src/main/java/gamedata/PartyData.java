/*
 * Eagerly created singleton. receiveAttack overwrites all six fields at once, so the object always
 * holds the latest attack only.
 */
package gamedata;

import geometry.Vector3;

/**
 * The last attack pattern that the server announced against the party: the attacker's position
 * and type, the item, the pattern, its power, and accuracy, critical and fumble bundled in info.
 */
public class PartyData {
    private static final PartyData instance = new PartyData();

    private int position;
    private int type;
    private int itemNo;
    private byte pattern;
    private int power;
    private Vector3 info;

    public static PartyData getInstance() {
        return instance;
    }

    /**
     * No value is checked; each is stored as it arrives.
     */
    public void receiveAttack(int position, int type, int itemNo, byte pattern, int power, Vector3 info) {
        this.position = position;
        this.type = type;
        this.itemNo = itemNo;
        this.pattern = pattern;
        this.power = power;
        // info is kept by reference, so later changes to the caller's vector show here too.
        this.info = info;
    }
}
