/*
 * When savePreference runs it, stores the content image at the activity's current imageUri under
 * the given name.
 */
package valrarix._engine30;

class LocalUriCallback implements SaveCallback {
	final ImageLoadTask task;
	private final String key;

    LocalUriCallback(ImageLoadTask task, String key) {
        this.task = task;
        this.key = key;
    }

    @Override
    public void onSave() {
    	ImageUtil.storeContentImage(task.activity.context, task.activity.imageUri, key);
    }
}
