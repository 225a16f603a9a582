package de.belvonia.android.initlibrary.common;

/**
 * Your derived class Tile types should look like this:
 * <p>
 * <pre>
 * public class TileTypes
 *         extends AbsTileTypes
 * {
 *     // Use "static final" modifier to tell Java the class field will only be set once!
 *     public static final int BUTTON_ADD_CONTACT = 1000;
 * }
 * </pre>
 */
public class AbsTileTypes
{
}
