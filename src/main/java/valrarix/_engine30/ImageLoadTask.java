/*
 * Runs on a background thread for an image pick that must be read through its URI. It repeats the
 * activity's content-URI test to choose between content-resolver and plain URI routines. It then
 * either passes a decoded bitmap to the editor dialog or saves the image through a SaveCallback.
 * At the end it dismisses and clears the activity's progress dialog.
 */
package valrarix._engine30;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

class ImageLoadTask implements Runnable {
    final ImagePreferenceActivity activity;
    private final String key;

    ImageLoadTask(ImagePreferenceActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        try {
        	String authority = activity.imageUri.getHost();
        	// This matches the test in onActivityResult, so the same URIs take the
        	// content-resolver route here.
        	if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 
        			( TextUtils.equals(activity.imageUri.getScheme(), "content") &&
        				authority.contains("gallery3d") && authority.contains("android") ) : 
        					TextUtils.equals(activity.imageUri.getScheme(), "content") ) {
				// content provider image
				if ( activity.sampleScale > 0.0F) {
					Bitmap image = null;
					try {
						image = ImageUtil.decodeContentUri(activity.context, activity.imageUri);
					}
          catch (Exception ignore) {
          }
          ImagePreferenceActivity.showImage(activity, key, image);
        }
        else {
					ImagePreferenceActivity.savePreference(activity, key, new LocalUriCallback(this, key));
        }
			}
			else {
				if ( activity.sampleScale > 0.0F ) {
					Bitmap image = null;
					try {
						image = ImageUtil.decodeUri(activity.imageUri);
					}
          catch (Exception ignore) {
          }
          ImagePreferenceActivity.showImage(activity, key, image);
        }
        else {
          ImagePreferenceActivity.savePreference(activity, key, new DownloadUriCallback(this, key));
        }
			}
		}
    catch (Exception e) {
			Log2.info( "ERROR: Problem getting Picasa image result!" );
      e.printStackTrace();
		}
		// Also runs after a caught exception, so the spinner is removed on failure too.
		if ( activity.progressDialog != null ) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
}
