package valrarix._engine30;

/**
 * Work a renderer's subsystems do once a frame, before it draws.
 */
public class Subsystem {
	public void update() {
	}
}
