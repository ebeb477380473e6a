/*
 * Holds three integer constants with consecutive values and no behavior.
 */
package app.resources.ids;

public abstract class ResourceIds {
    public static final int FIRST_ID = 2131099798;

    public static final int SECOND_ID = 2131099799;
    public  static final  int THIRD_ID=2131099800;
}
