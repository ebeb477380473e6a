/*
 * Holds one integer constant, LAYOUT_ID, with no behavior of its own.
 */
package app.resources.ids;

public abstract class LayoutIds {
    public static final int LAYOUT_ID = 2130903983;
}
