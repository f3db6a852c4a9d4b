/*
 * Copies the image file at path into ImageUtil's store under altKey. savePreference runs it after
 * deleting the old images under the preference key.
 */
package valrarix._engine30;

class StringSaveCallback implements SaveCallback {

		final ImagePreferenceActivity activity;
		private final String path;
        private final String altKey;

	    StringSaveCallback(ImagePreferenceActivity activity, String path, String altKey) {
	        this.activity = activity;
	        this.path = path;
            this.altKey = altKey;
	    }

	    @Override
	    public void onSave() {
	    	ImageUtil.storeFileImage(activity.context, path, altKey);
	    }
	}
