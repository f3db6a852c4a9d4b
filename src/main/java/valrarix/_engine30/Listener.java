package valrarix._engine30;

/**
 * Called with a vector to fill or act on, such as a particle's spawn position.
 */
public interface Listener {
	void onEvent(Vector3 value);
}
