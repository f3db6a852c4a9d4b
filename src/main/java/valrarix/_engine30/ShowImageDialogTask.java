/*
 * Runs on the UI thread to open the image editor. It passes the picked bitmap, the activity's
 * scale and dim, and a dismiss listener that receives the dialog and the key.
 */
package valrarix._engine30;

import android.graphics.Bitmap;

class ShowImageDialogTask implements Runnable {
  final ImagePreferenceActivity activity;
  private final Bitmap image;
  private final String key;

  ShowImageDialogTask(ImagePreferenceActivity activity, Bitmap image, String key) {
  	this.activity = activity;
  	this.image = image;
  	this.key = key;
  }

  @Override
  public void run() {
  	int titleId = activity.titleResId;
    if (titleId <= 0) {
    	// When no title id is set, the string is looked up by name; getIdentifier returns 0 if it
    	// is missing.
    	titleId = activity.context.getResources().getIdentifier("dialog_image_editor_title", "string", activity.context.getPackageName());
    }
    final ImageEditorDialog dialog = new ImageEditorDialog(activity.context);
    dialog.setScale(activity.sampleScale);
    dialog.setTitle(titleId);
    dialog.setDim(activity.dialogDim);
    dialog.setImage(image);
    dialog.setOnDismissListener(new ImageDismissListener(this, dialog, key));
    dialog.show();
  }
}
