/*
 * Being abstract with a private constructor, it can only be named, never created, so every call
 * goes to MascotRecord's static members.
 */
package app.ui;

/**
 * The name the skills, the characters and GameScene use for MascotRecord, the balance data menu
 * ("ui/balanceDataMenu.dat"); getInstance and DamageKind are MascotRecord's.
 */
public abstract class BalanceDataMenu extends MascotRecord {
    private BalanceDataMenu() {
    }
}
