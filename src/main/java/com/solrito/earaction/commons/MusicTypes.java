/*
 * Holds integer view-type codes for header, music and separator list rows, extending AbsTileTypes.
 */
package com.solrito.earaction.commons;

import de.belvonia.android.initlibrary.common.AbsTileTypes;

public class MusicTypes extends AbsTileTypes {

    public static int VIEW_TYPE_HEADER = 0;
    public static int VIEW_TYPE_MUSIC = 1;
    public static int VIEW_TYPE_SEPARATOR = 2;

}
