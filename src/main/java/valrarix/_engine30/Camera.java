package valrarix._engine30;

/**
 * A perspective camera: its projection and view matrices, and the heading it looks along.
 */
public class Camera {
	/**
	 * The heading in degrees around the up axis, 0 along +x and 90 along +y.
	 */
	public static class Rotation {
		float angle;

		public float getAngle() {
			return angle;
		}
	}

	final Matrix4 projection = new Matrix4();
	final Matrix4 view = new Matrix4();
	private final Rotation rotation = new Rotation();
	private float fov = 45;
	private float near = 1;
	private float far = 1000;
	private float aspectRatio;

	public Camera() {
		this(1);
	}

	public Camera(float aspectRatio) {
		setAspectRatio(aspectRatio);
	}

	public void setProjection(float fovDeg, float near, float far) {
		this.fov = fovDeg;
		this.near = near;
		this.far = far;
		projection.perspective(fov, aspectRatio, near, far);
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		projection.perspective(fov, aspectRatio, near, far);
	}

	public void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ) {
		view.lookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		rotation.angle = (float) Math.toDegrees(Math.atan2(centerY - eyeY, centerX - eyeX));
	}

	public Rotation getRotation() {
		return rotation;
	}
}
