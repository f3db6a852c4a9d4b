/*
 * Holds integer ids for views inside layouts as compile-time constants. Names are sorted by
 * character code, so capitalised names come first, while values are not, so line order says
 * nothing about id order. Every value is distinct, and together they fill one unbroken run with no
 * gaps.
 */
package valrarix._engine30;

/**
 * View resource ids.
 */

public final class ViewIds {
    /**
     * Like the other id classes, these static final values are inlined into readers when they are
     * compiled, so changing one means recompiling each class that uses it.
     */
    public static final int ButtonLayoutBottom = 0x7f0b002f;
    public static final int LinearLayout01 = 0x7f0b0043;
    /**
     * SliderBar and its three labels are four separate ids, and SliderLabelCenter's value is below
     * SliderLabelLeft's even though it is listed after it.
     */
    public static final int SliderBar = 0x7f0b0045;
    public static final int SliderLabelCenter = 0x7f0b0042;
    public static final int SliderLabelLeft = 0x7f0b0044;
    public static final int SliderLabelRight = 0x7f0b0046;
    /**
     * The TextView ids are not in value order: TextView06 has the lowest of them and TextView01
     * the highest.
     */
    public static final int TextView01 = 0x7f0b0020;
    public static final int TextView02 = 0x7f0b0015;
    public static final int TextView03 = 0x7f0b0016;
    public static final int TextView04 = 0x7f0b0017;
    public static final int TextView06 = 0x7f0b0013;
    /**
     * alpha, hue, saturation and value here are view ids only; as plain ints they share nothing
     * with the alpha field that FloatColor carries.
     */
    public static final int alpha = 0x7f0b000a;
    public static final int baseappwidget_configurationactivity_cancel_button = 0x7f0b0000;
    public static final int baseappwidget_configurationactivity_ok_button = 0x7f0b0001;
    /**
     * button_1 through button_5 have consecutive values in the order of their numbers, as do
     * upsell_bullet1 through upsell_bullet5 further down.
     */
    public static final int button_1 = 0x7f0b0030;
    public static final int button_2 = 0x7f0b0031;
    public static final int button_3 = 0x7f0b0032;
    public static final int button_4 = 0x7f0b0033;
    public static final int button_5 = 0x7f0b0034;
    public static final int button_close = 0x7f0b001b;
    public static final int button_otherproducts = 0x7f0b001a;
    public static final int button_settings = 0x7f0b001f;
    public static final int button_takeme = 0x7f0b0018;
    public static final int button_upgrade = 0x7f0b0019;
    public static final int button_web = 0x7f0b003d;
    public static final int buttons_linearlayout = 0x7f0b003c;
    public static final int calendarview_date = 0x7f0b0005;
    public static final int calendarview_next = 0x7f0b0004;
    public static final int calendarview_previous = 0x7f0b0002;
    public static final int calendarview_title = 0x7f0b0003;
    /**
     * Each dialog_image_editor control has its own id, and since no two names share a value, a
     * lookup must pass the exact constant for the control it wants.
     */
    public static final int dialog_image_editor_cancel = 0x7f0b000f;
    public static final int dialog_image_editor_help = 0x7f0b000d;
    public static final int dialog_image_editor_image_layout = 0x7f0b000e;
    public static final int dialog_image_editor_ok = 0x7f0b0011;
    public static final int dialog_image_editor_reset = 0x7f0b0010;
    public static final int dialog_image_editor_rotate_ccw = 0x7f0b000b;
    public static final int dialog_image_editor_rotate_cw = 0x7f0b000c;
    public static final int gamesurfaceview = 0x7f0b002e;
    public static final int horizlayout = 0x7f0b003f;
    public static final int horizlayout2 = 0x7f0b0040;
    public static final int horizlayout3 = 0x7f0b0041;
    public static final int howto_description = 0x7f0b0014;
    public static final int howto_landscape_column1 = 0x7f0b001d;
    public static final int howto_landscape_column2 = 0x7f0b001e;
    public static final int howto_landscape_columncontainer = 0x7f0b001c;
    public static final int howto_linearlayout = 0x7f0b0012;
    public static final int hue = 0x7f0b0007;
    public static final int label_main = 0x7f0b0028;
    public static final int label_summary = 0x7f0b0029;
    public static final int listpreference_icon = 0x7f0b0023;
    public static final int listpreferencewithicon_listitem_icon = 0x7f0b0022;
    public static final int listpreferencewithicon_listitem_text = 0x7f0b0021;
    public static final int main_summary_layout = 0x7f0b0027;
    public static final int preferencecheckboxlistwithicon_listitem_icon = 0x7f0b0025;
    public static final int preview = 0x7f0b0006;
    public static final int radio_button = 0x7f0b0024;
    public static final int ringtone_done_btn = 0x7f0b002d;
    public static final int ringtone_install_btn = 0x7f0b002c;
    public static final int ringtone_preview_btn = 0x7f0b002b;
    public static final int saturation = 0x7f0b0008;
    public static final int swatch = 0x7f0b002a;
    public static final int upsell_bullet1 = 0x7f0b0037;
    public static final int upsell_bullet2 = 0x7f0b0038;
    public static final int upsell_bullet3 = 0x7f0b0039;
    public static final int upsell_bullet4 = 0x7f0b003a;
    public static final int upsell_bullet5 = 0x7f0b003b;
    public static final int upsell_desc = 0x7f0b0036;
    public static final int upsell_header = 0x7f0b0035;
    public static final int upsell_title = 0x7f0b003e;
    public static final int value = 0x7f0b0009;
    /**
     * widget_frame is looked up by this id like any other entry here; its value is not the largest
     * in the class, despite being listed last.
     */
    public static final int widget_frame = 0x7f0b0026;
}
