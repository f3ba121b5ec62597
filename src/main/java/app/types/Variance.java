/*
 * Lists three variance kinds, INVARIANT, IN and OUT, with no data or behaviour beyond their
 * declaration order.
 */
package app.types;

public enum Variance {
    INVARIANT,
    IN,
    OUT
}
