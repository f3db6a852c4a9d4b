/*
 * Splits accelerometer readings into a low-pass-filtered gravity and the linear acceleration left
 * over, and passes both to the renderer's onGravity. When gravity tracking is on, it also
 * integrates a velocity, and if that velocity diverges far enough from the linear acceleration it
 * calls the renderer's onStart.
 */
package valrarix._engine30;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class AccelerometerListener implements SensorEventListener {
  BaseWallpaperEngine engine;
  private boolean enabled;

  public boolean isActive() { return enabled; }

  private boolean gravityEnabled;

  public boolean isGravityActive() { return gravityEnabled; }

  private float threshold;
  private Vector3 gravity = new Vector3();
  private Vector3 linearAcceleration = new Vector3();
  private Vector3 velocity = new Vector3();
  private Vector3 delta = new Vector3();
  private long lastTimestamp;
  
  @Override
  public void onAccuracyChanged( Sensor sensor, int accuracy ) {
    
  }

  @Override
  public void onSensorChanged( SensorEvent event ) {
    
    if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
      // The first event seeds gravity and lastTimestamp, so its interval is 0, alpha is 1 and its
      // linear acceleration comes out as 0.
      if ( lastTimestamp == 0 ) {
        lastTimestamp = event.timestamp;
        // seed gravity with the first reading
        gravity.set( event.values[ 0 ], event.values[ 1 ], event.values[ 2 ] );
      }
      // Timestamps are in nanoseconds. alpha is T/(T+dt) with T = 1/12 second, so at dt = 1/60 s
      // alpha is 0.0833/0.1 = 0.833, and each sample moves gravity one sixth of the way toward the
      // reading.
      double interval = ( event.timestamp - lastTimestamp ) * 1e-9;
      lastTimestamp = event.timestamp;
      final double alpha = 0.08333333333333333 / ( 0.08333333333333333 + interval );
      // update gravity with actual values
      gravity.x = ( (float)alpha * gravity.x + ( 1 - (float)alpha ) * event.values[ 0 ] );
      gravity.y = ( (float)alpha * gravity.y + ( 1 - (float)alpha ) * event.values[ 1 ] );
      gravity.z = ( (float)alpha * gravity.z + ( 1 - (float)alpha ) * event.values[ 2 ] );
      // use remainder to calculate linear acceleration
      linearAcceleration.x = event.values[ 0 ] - gravity.x;
      linearAcceleration.y = event.values[ 1 ] - gravity.y;
      linearAcceleration.z = event.values[ 2 ] - gravity.z;
      engine.owner.renderer.onGravity( gravity, linearAcceleration );
      // integrate velocity
      if ( isGravityActive() ) {
        // Integrates with a fixed 1/60 step rather than the measured interval.
        Vector3.scaleAdd( velocity, velocity, linearAcceleration, 1.0f / 60.0f );
        Vector3.subtract( delta, linearAcceleration, velocity );
        float deltaLength = delta.length();
        // This is the squared length, so threshold is compared in squared units.
        deltaLength *= deltaLength;
        if ( deltaLength > threshold ) {
          engine.owner.renderer.onStart();
        }
      }
    }
  }
}
