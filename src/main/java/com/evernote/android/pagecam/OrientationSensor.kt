/*
 * Gathers accelerometer, gravity, magnetic and gyroscope readings into arrays, and derives
 * orientation angles from the accelerometer and magnetic values. start registers a listener for
 * each sensor the device has and resets every array to NaN, which means "no reading yet". Events
 * then fill the arrays, and stop unregisters the listener. All state is read and written under the
 * instance lock.
 */
package com.evernote.android.pagecam

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Obtain orientation data using device sensors: the accelerometer, the gravity sensor, the compass magnetometer and the gyroscope
 */
class OrientationSensor(private val context: Context) {
  /**
   * Prevents registering the listener twice, and makes repeated stop calls no-ops.
   */
  @Volatile
  private var started = false

  /**
   * The getter returns the live array rather than a copy. The lock covers only the getter call,
   * not later reads of its elements.
   */
  @get:Synchronized
  val gravity = FloatArray(3)
  private val accelerometer = FloatArray(3)
  private val magnetic = FloatArray(3)
  /**
   * Sixteen elements make getRotationMatrix write the 4x4 form.
   */
  private val rotationMatrix = FloatArray(16)
  private val inclinationMatrix = FloatArray(16)

  @get:Synchronized
  val orientation = FloatArray(3)

  @get:Synchronized
  val gyroscope = FloatArray(3)

  private val accelerometerSensor: Sensor?
  private val gravitySensor: Sensor?
  private val magneticSensor: Sensor?
  private val gyroSensor: Sensor?
  private val sensorManager: SensorManager
    get() {
      // The manager is looked up again on every access.
      return context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

  /**
   * Only element 0 is checked. A device without a gravity or gyroscope sensor never becomes ready,
   * because those arrays stay NaN.
   */
  @get:Synchronized
  val isReady: Boolean
    get() = !gravity[0].isNaN() && !orientation[0].isNaN() && !gyroscope[0].isNaN()

  @Synchronized
  fun start() {
    if (!started) {
      // A sensor the device lacks is null and is skipped.
      if (accelerometerSensor != null) {
        sensorManager.registerListener(
            sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL
        )
      }
      if (gravitySensor != null) {
        sensorManager.registerListener(
            sensorListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL
        )
      }
      if (magneticSensor != null) {
        sensorManager.registerListener(
            sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL
        )
      }
      if (gyroSensor != null) {
        sensorManager.registerListener(sensorListener, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL)
      }
      // The reset runs after registration, but it holds the same lock as the listener, so no event
      // can write before it.
      gyroscope.fill(Float.NaN)
      gravity.fill(Float.NaN)
      magnetic.fill(Float.NaN)
      orientation.fill(Float.NaN)
      accelerometer.fill(Float.NaN)

      started = true
    }
  }

  @Synchronized
  fun stop() {
    if (started) {
      // The arrays keep their last values until the next start resets them.
      started = false
      sensorManager.unregisterListener(sensorListener)
    }
  }

  private val sensorListener =
    object : SensorEventListener {
      override fun onSensorChanged(event: SensorEvent) {
        synchronized(this@OrientationSensor) {
          // Unreliable readings are dropped entirely and never reach orientation.
          if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return
          }
          // Copies the first three values. Other sensor types are ignored.
          when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> System.arraycopy(event.values, 0, accelerometer, 0, accelerometer.size)
            Sensor.TYPE_MAGNETIC_FIELD -> System.arraycopy(event.values, 0, magnetic, 0, magnetic.size)
            Sensor.TYPE_GYROSCOPE -> System.arraycopy(event.values, 0, gyroscope, 0, gyroscope.size)
            Sensor.TYPE_GRAVITY -> System.arraycopy(event.values, 0, gravity, 0, gravity.size)
          }
          // Orientation is computed only once both the accelerometer and the magnetometer have
          // reported.
          if (accelerometer[0].isNaN() || magnetic[0].isNaN()) {
            return
          }
          // When getRotationMatrix returns false, orientation keeps its previous angles.
          if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometer, magnetic)) {
            SensorManager.getOrientation(rotationMatrix, orientation)

            // Reorder the angles, negate the second one and shift the first by a quarter turn
            val tempRoll = orientation[0]
            // Worked example: getOrientation output [0.5, 0.2, 0.1] becomes [0.1, -0.2, about
            // -2.0708].
            orientation[0] = orientation[2]
            orientation[1] = -orientation[1]
            orientation[2] = -(tempRoll + Math.PI / 2).toFloat()
          }
        }
      }

      // Accuracy changes are ignored here, because each event's own accuracy is checked in
      // onSensorChanged.
      override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

  init {
    val sensorManager = sensorManager
    // Sensors are resolved once at construction, and each is null if absent.
    accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
    magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
  }
}
