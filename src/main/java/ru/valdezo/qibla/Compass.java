/*
 * Turns an arrow image to follow the device heading, computed from the accelerometer and the
 * magnetic sensor. start registers this object for both sensors and stop removes it. Each reading
 * is smoothed in onSensorChanged. When a rotation matrix can be built, the heading in degrees is
 * stored and adjustArrow and moveCalibrateImage animate the views, in that order. The views are
 * set from outside before readings arrive, and the calibration image also shifts with the raw tilt
 * of the device.
 */
package ru.valdezo.qibla;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class Compass implements SensorEventListener {

    private static final String TAG = "Compass";

    private SensorManager sensorManager;

    private Sensor gsensor;

    private Sensor msensor;

    /**
     * Smoothed accelerometer vector, updated in onSensorChanged; it starts at zero, so the filter
     * needs many readings to approach the real values.
     */
    private float[] mGravity = new float[3];

    /**
     * Smoothed magnetic field vector, built the same way as mGravity.
     */
    private float[] mGeomagnetic = new float[3];

    /**
     * Latest heading in degrees, from 0 up to but not including 360, written by onSensorChanged.
     */
    private float azimuth = 0f;

    /**
     * Heading the arrow was last turned to; adjustArrow reads it as the start angle and then
     * replaces it with azimuth.
     */
    private float currentAzimuth = 0;

    //значения наклона устройства
    private float[] tilt = new float[2];

    /**
     * Assigned from outside; while it is null adjustArrow returns at once and neither view is
     * turned.
     */
    public ImageView arrowView = null;
    public ImageView calibrateImage =null;

    public Compass(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * True when the device reports a magnetic field sensor, which the heading calculation needs.
     */
    public boolean checkMagnetSensor(){
        return msensor != null;
    }

    /**
     * Stores the image that adjustArrow and moveCalibrateImage animate.
     */
    public void setDegreesText(TextView degreesText,ImageView imageView) {
        calibrateImage = imageView;
    }

    /**
     * Registers this listener for both sensors at the game rate; stop removes every registration
     * of this listener at once.
     */
    public void start() {
        sensorManager.registerListener(this, gsensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, msensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private void adjustArrow() {

        if(arrowView==null) {
            return;
        }

        // Animates from the angle drawn last time to the new one. Both are negated so the arrow
        // turns against the device heading: a heading of 30 rotates the arrow to -30.
        // The start moves a full turn when that is the shorter way, so crossing north from 359 to
        // 1 turns the arrow 2 degrees, not 358.
        if (azimuth - currentAzimuth > 180) {
            currentAzimuth += 360;
        } else if (currentAzimuth - azimuth > 180) {
            currentAzimuth -= 360;
        }
        Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        currentAzimuth = azimuth;

        an.setDuration(500);
        an.setRepeatCount(0);
        // Keeps the view at the end angle once the half-second animation is over, instead of
        // snapping back.
        an.setFillAfter(true);

        arrowView.startAnimation(an);
        //изображение для калибровки вращается вместе со стрелкой
        calibrateImage.startAnimation(an);
    }

    /**
     * Сдвигает изображение для калибровки в зависимости от наклона устройства.
     */
    public void moveCalibrateImage(){

        /** 2 странные константы, просто множители для чувствительности наклона устройства */
        int amplifier1 = -2;
        int amplifier2 = 10;

        // TranslateAnimation takes from X, to X, from Y, to Y in pixels, so the image slides from
        // -20 times the raw tilt to 10 times it; a tilt[0] of 2 moves it from -40 to 20
        // horizontally.
        Animation an = new TranslateAnimation(
                Math.round(tilt[0]*amplifier1*amplifier2),
                Math.round(tilt[0]*amplifier2),
                Math.round(tilt[1]*amplifier1*amplifier2),
                Math.round(tilt[1]*amplifier2)
        );

        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);

        // Keeps the turn that adjustArrow gave: a shift started alone would replace it.
        AnimationSet turnAndShift = new AnimationSet(false);
        // A rotation from -azimuth to -azimuth holds the angle fixed for the whole shift, and
        // AnimationSet(false) lets each child keep its own interpolator.
        turnAndShift.addAnimation(new RotateAnimation(-azimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        turnAndShift.addAnimation(an);
        turnAndShift.setFillAfter(true);

        calibrateImage.startAnimation(turnAndShift);
  }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Filter weight: each reading keeps 97% of the old value and adds 3% of the new one, so an
        // accelerometer x of 9.81 starting from zero gives about 0.29 after one event.
        final float alpha = 0.97f;

        // Both sensors call this listener, so the lock serializes updates to the shared arrays and
        // the heading.
        synchronized (this) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                mGravity[0] = alpha * mGravity[0] + (1-alpha)
                        * event.values[0];

                mGravity[1] = alpha * mGravity[1] + (1-alpha)
                        * event.values[1];

                mGravity[2] = alpha * mGravity[2] + (1-alpha)
                        * event.values[2];

                // Tilt takes the unfiltered x and y readings, so the calibration image reacts at
                // once.
                tilt[0]=event.values[0];
                tilt[1]=event.values[1];



            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1-alpha)
                        * event.values[0];

                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1-alpha)
                        * event.values[1];

                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1-alpha)
                        * event.values[2];

            }

            // The matrix is rebuilt from both smoothed vectors on every event of either sensor.
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
                    mGeomagnetic);

            // When no matrix can be built, the views keep their last animation.
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                // getOrientation gives radians from -pi to pi; after toDegrees, adding 360 and
                // taking the remainder maps -90 to 270 and keeps 45 at 45.
                azimuth=(azimuth+360)%360;

                adjustArrow();
                // Runs after adjustArrow, so the calibration image ends up with the combined turn
                // and shift.
                moveCalibrateImage();

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }
}
