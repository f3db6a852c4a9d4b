/*
 * Stores a picked image; ImagePreferenceActivity.savePreference runs it between deleting the old
 * images and writing the new name into the preference.
 */
package valrarix._engine30;

interface SaveCallback {
	void onSave();
}
