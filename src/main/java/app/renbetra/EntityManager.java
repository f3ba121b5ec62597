/*
 * Allocates the variable storage that the layers above fill: two 1000-entry int arrays, three
 * system ints, a map from id to value and 50 string slots. The string slots start as empty
 * strings, not null.
 */
package app.renbetra;

import java.util.HashMap;

/**
 * The layer of the script state that holds the script variables that ItemIdMapper maps ids onto:
 * the int variables 2000–2999 (indexVars and valueVars), the system values 4000–4002, the 16-bit
 * values from 4000 up that the server hands on (extraVars, keyed by id) and the string slots
 * 3000–3049.
 */
public abstract class EntityManager extends NetworkScreen {
    // the id of the last script command run, kept for the error reports
    int lastCommand;

    // ItemIdMapper sends up to 1000 ids here in direct index mode
    int indexVars[];
    int valueVars[];

    int systemVar4000;
    int systemVar4001;
    int systemVar4002;

    /**
     * A raw map; ItemWindow.setStatEntry puts Integer ids as keys and Short values into it.
     */
    HashMap extraVars;
    String stringVars[];

    public EntityManager() {
        lastCommand = 0;
        indexVars = new int[1000];
        valueVars = new int[1000];
        systemVar4000 = 0;
        systemVar4001 = 0;
        systemVar4002 = 0;
        extraVars = new HashMap();
        stringVars = new String[50];
        for (int i = 0; i < stringVars.length; i++) {
            stringVars[i] = "";
        }
    }
}
