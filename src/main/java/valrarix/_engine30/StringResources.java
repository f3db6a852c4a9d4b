/*
 * Holds the integer ids by which two string resources are looked up.
 */
package valrarix._engine30;

/**
 * String resource ids.
 */

public final class StringResources {
    public static final int dialog_image_editor_help = 0x7f0a0001;
    public static final int loading_dialog_message = 0x7f0a0000;
}
