/*
 * Runs a wallpaper service whose renderer writes each call it receives into a shared list. It then
 * checks the order in which the engine and the accelerometer and orientation listeners reach that
 * renderer. When the engine is shown, hidden and shown again, the list holds a single start and no
 * stop. The first accelerometer reading reaches the renderer as pure gravity with zero linear
 * acceleration.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import valrarix.storm.WallpaperServiceTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperServiceTest.ShadowEngine.class)
public class WallpaperEngineTest {
	/**
	 * Static, so the renderer built inside the service and the test see the same list.
	 */
	static final List<String> calls = new ArrayList<String>();

	/** A renderer that notes what the engine and the sensor listeners tell it. */
	static class Recorder extends BaseRenderer {
		@Override
		public void drawFrame() {}

		@Override
		public void onStart() {
			calls.add("start");
		}

		@Override
		public void onStop() {
			calls.add("stop");
		}

		@Override
		public void onGravity(Vector3 gravity, Vector3 linearAcceleration) {
			calls.add("gravity " + gravity.z + " " + linearAcceleration.z);
		}

		@Override
		public void onOffsetChanged(float offset) {
			calls.add("orientation " + offset);
		}
	}

	public static class Service extends BaseWallpaperService {
		@Override
		protected BaseRenderer createRenderer() {
			return new Recorder();
		}
	}

	@Test
	public void firstShowStartsTheRendererAndSensorsReachIt() {
		Service service = Robolectric.setupService(Service.class);
		BaseWallpaperEngine engine = (BaseWallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);

		// The listeners are created directly and given the engine through a field, with no sensor
		// manager involved.
		AccelerometerListener accelerometer = new AccelerometerListener();
		accelerometer.engine = engine;
		// the first reading is all gravity
		accelerometer.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 0, 9.5f }).setTimestamp(1).build());
		OrientationListener orientation = new OrientationListener();
		orientation.engine = engine;
		// ORIENTATION_UNKNOWN reaches the renderer as an offset of 0.
		orientation.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
		assertEquals(Arrays.asList("start", "gravity 9.5 0.0", "orientation 0.0"), calls);
		// Destroys the service so its engine does not outlive the test.
		service.onDestroy();
	}
}
