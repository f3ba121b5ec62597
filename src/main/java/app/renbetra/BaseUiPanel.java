/*
 * Abstract subclass of BoneNode that adds no members of its own.
 */
package app.renbetra;

public abstract class BaseUiPanel extends BoneNode {
}
