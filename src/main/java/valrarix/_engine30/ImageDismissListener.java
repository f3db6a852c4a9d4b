/*
 * When the image editor closes after OK, saves the edited image under key through
 * savePreference; a cancelled editor saves nothing.
 */
package valrarix._engine30;

import android.content.DialogInterface;

class ImageDismissListener implements DialogInterface.OnDismissListener, SaveCallback {
	final ShowImageDialogTask task;
	private final ImageEditorDialog dialog;
	private final String key;

	ImageDismissListener(ShowImageDialogTask task, ImageEditorDialog dialog, String key) {
		this.task = task;
		this.dialog = dialog;
		this.key = key;
	}

	@Override
	public void onDismiss(DialogInterface d) {
		if (dialog.getCroppedImage() != null) {
			ImagePreferenceActivity.savePreference(task.activity, key, this);
		}
	}

	@Override
	public void onSave() {
		ImageUtil.storeImage(task.activity.context, dialog.getCroppedImage(), key);
	}
}
