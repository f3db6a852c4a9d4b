/*
 * Callback interface that receives a crop frame's new width, height and scale.
 */
package valrarix._engine30;

public interface OnCropChangeListener {

	public void onCropChanged(int width, float height, float scale);
}
