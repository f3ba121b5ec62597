// Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry
// this build reaches serves; only the members the purchase code calls.
package com.amazon.inapp.purchasing;

/**
 * Where the next purchase updates request starts; kept as text between runs.
 */
public class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String position;

    private Offset(String position) {
        this.position = position;
    }

    public static Offset fromString(String position) {
        return BEGINNING.position.equals(position) ? BEGINNING : new Offset(position);
    }

    public String toString() {
        return position;
    }
}
