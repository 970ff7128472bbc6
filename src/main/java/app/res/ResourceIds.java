/*
 * Groups three int id constants, all sharing the high bits 0x7f0c, under layout names.
 */
package app.res;

public final class ResourceIds {
    public static final int layoutMain = 0x7f0c0004;
    public static final int layoutDetail = 0x7f0c007e;
    public static final int layoutList = 0x7f0c0106;
}
