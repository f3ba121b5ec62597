/*
 * Maps script variable ids onto storage slots and reads their values. In getValue, ids below 2000
 * go to the subclass's getPrimitive, 2000–2999 split between indexVars and valueVars, and 4000 and
 * up go to system and extra variables. getString serves 3000–3049 from stringVars. The is*Id
 * checks choose the array and the to*Index methods give the slot, so each pair must agree on its
 * ranges. resolveName and split turn an underscore-separated key into one of the ten string slots
 * 3000–3009.
 */
package app.renbetra;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.player.PlayerActor;
import app.ui.ChatLogView;

public abstract class ItemIdMapper extends EntityManager {
    public static int OFFSET = 40;

    /**
     * Value ids are 2040–2079 and odd ids from 2081 to 2999. With OFFSET at 40, 2040 maps to 0,
     * 2079 to 39, 2081 to 40 and 2083 to 41. Any other id returns 0.
     */
    public int toValueIndex(final int id) {
        final int ITEM_MAX = 3000;
        final int VALUE_START = 2040;
        final int VALUE_END = 2079;
        final int EXT_START = 2080;

        if (id >= VALUE_START && id <= VALUE_END) {
            int offset = 2000 + OFFSET;
            return id - offset;
        } else if (id >= EXT_START && id < ITEM_MAX && id % 2 == 1) {
            return OFFSET + (id - EXT_START) / 2;
        }
        return 0;
    }

    /**
     * Counterpart of toValueIndex for index ids. 2000–2039 map to 0–39, and even ids from 2080
     * continue from OFFSET, so 2080 gives 40 and 2082 gives 41. Any other id returns 0.
     */
    public int toIndex(final int id) {
        final int ValueStart = 2000, ValueEnd = 2039;
        final int BonusStart = 2080, BonusEnd = 3000;
        if (id >= ValueStart && id <= ValueEnd) {
            return id - ValueStart;
        }
        if (id >= BonusStart && id < BonusEnd && id % 2 == 0) {
            return OFFSET + (id - BonusStart) / 2;
        }
        return 0;
    }

    public boolean isValueId(final int itemId) {
        if (itemId >= 2000 && itemId < 3000) {
            if (itemId >= 2040 && itemId <= 2079) {
                return true;
            }
            if (itemId >= 2080 && itemId % 2 == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isIndexId(final int id) {
        if (id >= 2000 && id < 3000) {
            if (id >= 2000 && id <= 2039) {
                return true;
            }
            if (id >= 2080 && id % 2 == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * msg reaches the chat log only once the player's scene is ready; earlier calls discard it.
     */
    void logMessage(final String msg) {
        if (PlayerActor.getInstance2().isSceneReady()) {
            ChatLogView.getInstance().addMessage(0, 0, msg);
        }
    }

    /**
     * Takes the text after the first underscore and uses only its first character. A digit d picks
     * string slot 3000 + d; anything else returns s unchanged. For "name_3_x" the key is "3" and
     * the result is stringVars[3]. A string with no underscore leaves parts[1] empty, so charAt(0)
     * throws; a one-character string has no parts[1] at all.
     */
    String resolveName(final String s) {
        this.lastCommand = 20043;

        String[] parts = this.split(s, 0, '_', s.length());

        String key = parts[1];

        return switch (key.charAt(0)) {
            case '0' -> this.getString(3000);
            case '1' -> this.getString(3001);
            case '2' -> this.getString(3002);
            case '3' -> this.getString(3003);
            case '4' -> this.getString(3004);
            case '5' -> this.getString(3005);
            case '6' -> this.getString(3006);
            case '7' -> this.getString(3007);
            case '8' -> this.getString(3008);
            case '9' -> this.getString(3009);
            default -> s;
        };
    }

    /**
     * Ids 3000–3999 fall through to -1. 4000–7999 return one of the three system variables or 0.
     * Ids from 8000 read extraVars first, then return 0 for 8000–8499 and -1 beyond. Any exception
     * is reported to CrashReporter and rethrown.
     */
    int getValue(final int id) {
        final int STATUS_START = 4000;
        final int STATUS_END = 8000;
        try {
            if (id < 2000) {
                return this.getPrimitive(id);
            }
            if (id < 3000) {
                // In direct mode each id 2000–2999 indexes indexVars by its offset from 2000,
                // ignoring the odd/even split between the two arrays.
                if (GameConfig.directIndexMode == 1) {
                    return this.indexVars[id - 2000];
                }
                if (this.isIndexId(id)) {
                    return this.indexVars[this.toIndex(id)];
                }
                if (this.isValueId(id)) {
                    return this.valueVars[this.toValueIndex(id)];
                }
                return 0;
            }
            if (id >= STATUS_START) {
                if (id < STATUS_END) {
                    return switch (id) {
                        case 4000 -> this.systemVar4000;
                        case 4001 -> this.systemVar4001;
                        case 4002 -> this.systemVar4002;
                        default -> 0;
                    };
                }
                if (this.extraVars.containsKey(id)) {
                    // extraVars holds Short objects, so this cast widens them to int; a value of
                    // another type throws ClassCastException, which the catch reports and
                    // rethrows.
                    return ((Short) extraVars.get(id)).shortValue();
                }
                if (id == 8011) {
                    return 0;
                }
                if (id >= 8000 && id <= 8499) {
                    return 0;
                }
            }
            return -1;
        } catch (final Exception e) {
            CrashReporter.report(e);
            throw e;
        }
    }

    String getString(final int x) {
        if (x >= 3000 && x <= 3049) {
            return this.stringVars[x - 3000];
        }
        return "";
    }

    /**
     * Splits s at c into n slots that start as empty strings, and the last piece found takes the
     * rest of s. For "a_b" with n = 3 the result is "a", "b", "". Once n pieces are taken, any
     * further text is dropped.
     */
    String[] split(final String s, int off, final char c, final int n) {
        final String[] array = new String[n];
        for (int i = 0; i < n; ++i) {
            array[i] = "";
        }
        for (int j = 0; j < n; ++j) {
            final int index = s.indexOf(c, off);
            if (index < 0) {
                array[j] = s.substring(off);
                return array;
            }
            array[j] = s.substring(off, index);
            off = index + 1;
        }
        return array;
    }

    abstract int getPrimitive(final int p0);
}
