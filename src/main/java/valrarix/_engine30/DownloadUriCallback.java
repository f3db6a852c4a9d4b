/*
 * Once savePreference invokes it, stores the image read from the activity's current imageUri under
 * the given key.
 */
package valrarix._engine30;

class DownloadUriCallback implements SaveCallback {
	final ImageLoadTask task;
	private final String key;

    DownloadUriCallback(ImageLoadTask task, String key) {
        this.task = task;
        this.key = key;
    }

    @Override
    public void onSave() {
    	ImageUtil.storeUriImage(task.activity.context, task.activity.imageUri, key);
    }
}
