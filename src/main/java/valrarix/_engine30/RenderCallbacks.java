package valrarix._engine30;

/**
 * Calls a renderer takes from outside its render loop.
 */
public interface RenderCallbacks {
	void onOffsetChanged(float offset, boolean wrapping);
}
