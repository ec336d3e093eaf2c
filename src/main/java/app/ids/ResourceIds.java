/*
 * Holds two fixed-size arrays of integer identifiers, filled once with constant values when the
 * class is first loaded.
 */
package app.ids;

public final class ResourceIds {

    public static final int[] layoutIds =  new int[6];

    public static final int[] iconIds =  new int[1];

    static {
        layoutIds[0] = 2130968636;
        layoutIds[1] = 2130969273;
        layoutIds[2] = 2130969312;
        layoutIds[3] = 2130969378;
        layoutIds[4] = 2130969536;
        layoutIds[5] = 2130969638;



        iconIds[0] = 2130968988;

    }

}
