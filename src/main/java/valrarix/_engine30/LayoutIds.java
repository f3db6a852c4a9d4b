/*
 * Holds integer ids for layout resources as compile-time constants that other code uses by name;
 * base layouts sit alongside separate landscape and _23-suffixed entries, each with its own id.
 */
package valrarix._engine30;

/**
 * Layout resource ids.
 */

public final class LayoutIds {
    /**
     * These values are inlined into reading classes at compile time, so editing one means
     * recompiling every reader; every value in this class is distinct, so no two names resolve to
     * the same layout.
     */
    public static final int baseappwidget_configurationactivity = 0x7f030000;
    public static final int calendarview_calendar = 0x7f030001;
    public static final int calendarview_header = 0x7f030002;
    public static final int calendarview_item = 0x7f030003;
    public static final int color_picker = 0x7f030004;
    public static final int dialog_image_editor = 0x7f030005;
    public static final int howto = 0x7f030006;
    /**
     * howto, howto_landscape, howto_nook and howto_nosupport are four separate ids; whichever
     * constant a caller passes decides the layout it gets, and nothing here maps one to another.
     */
    public static final int howto_landscape = 0x7f030007;
    public static final int howto_nook = 0x7f030008;
    public static final int howto_nosupport = 0x7f030009;
    public static final int listpreferencewithicon_listitem = 0x7f03000a;
    public static final int listpreferencewithicon_listitem_23 = 0x7f03000b;
    public static final int listpreferencewithicon_widget = 0x7f03000c;
    public static final int listpreferencewithicon_widget_23 = 0x7f03000d;
    public static final int preference_radio_widget = 0x7f03000e;
    public static final int preferencecheckboxlistwithicon_listitem = 0x7f03000f;
    public static final int preferencecheckboxlistwithicon_listitem_23 = 0x7f030010;
    public static final int preferencecolor_layout = 0x7f030011;
    public static final int preferencecolor_layout23 = 0x7f030012;
    public static final int preferencecolor_widget = 0x7f030013;
    public static final int preferencecolor_widget_23 = 0x7f030014;
    public static final int ringtone_preview_dialog = 0x7f030015;
    public static final int testactivitylayout = 0x7f030016;
    public static final int upsell = 0x7f030017;
    public static final int upsell_landscape = 0x7f030018;
    public static final int value_slider = 0x7f030019;
}
