/*
 * When savePreference runs it, stores the content image at the activity's current imageUri under
 * the given name.
 */
package valrarix._engine30;

class LocalUriCallback implements SaveCallback {
	final ImageLoadTask task;
	private final String path;

    LocalUriCallback(ImageLoadTask t, String s) {
        task = t;
        path = s;
    }

    @Override
    public void onSave() {
    	ImageUtil.storeContentImage(task.activity.context, task.activity.imageUri, path);
    }
}
