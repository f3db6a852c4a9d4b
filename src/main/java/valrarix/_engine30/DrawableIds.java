/*
 * Holds integer ids for drawable resources as compile-time constants, so other code can refer to
 * each drawable by name.
 */
package valrarix._engine30;

/**
 * Drawable resource ids.
 */

public final class DrawableIds {
    /**
     * Being static final ints, these values are copied into each class that reads them when it is
     * compiled, so a changed value takes effect there only after that class is recompiled.
     */
    public static final int calendarview_header_background = 0x7f020003;
    public static final int color_picker_frame = 0x7f02000e;
    public static final int color_picker_hues = 0x7f02000f;
    public static final int color_picker_saturation = 0x7f020010;
    public static final int color_picker_saturation_bg = 0x7f020011;
    public static final int color_picker_value = 0x7f020012;
    public static final int crop_frame = 0x7f020013;
    public static final int fifty_percent_black = 0x7f020014;
    public static final int help = 0x7f020015;
    public static final int listpreferencewithicon_listitem_highlight = 0x7f020017;
    public static final int preferencecolor_swatch = 0x7f020018;
    public static final int rotate_ccw = 0x7f02001a;
    public static final int rotate_cw = 0x7f02001b;
    public static final int twentyfive_percent_black = 0x7f02001d;
    public static final int white_dot = 0x7f02001e;
}
