/*
 * Shared Robolectric helpers that stand in for the device. Sensors are registered in the shadow
 * SensorManager before an activity starts, and each reading goes to every registered sensor's
 * listeners. A last fix is seeded in the shadow LocationManager, and the billing intent is routed
 * to a StandInStore. donationChoice and storePurchase poll the main looper until the dialog or the
 * started activity appears. The start test chains the compass, the map and the donation, saving
 * each screen as a bitmap.
 */
package ru.valdezo.qibla;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInStore;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start. Robolectric, the host, does the host's part only (sensors, a last known location, the
 * stand-in store bound); MainActivity starts as from the launcher, then the user opens the map and
 * the donation. Prints each screen, PNGs in target/. Surefire skips it; tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Device lying flat, its top pointing east: gravity up z, the field north (-x) and down. */
    static final float[] FLAT = {0f, 0f, 9.81f};
    /**
     * Only the horizontal -22 along x sets the heading when the device is flat; the -40 along z is
     * the field's downward dip.
     */
    static final float[] FIELD_TOP_EAST = {-22f, 0f, -40f};

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static void deviceSensors(boolean magnetometer) {
        // Sensors must exist before an activity is built, since onCreate calls checkMagnetSensor.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        if (magnetometer) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        }
    }

    static void sensorReadings(int count, float[] gravity, float[] field) {
        for (int i = 0; i < count; i++) {
            for (Sensor sensor : sensors().getSensorList(Sensor.TYPE_ALL)) {
                // The accelerometer gets gravity; any other registered sensor gets the field.
                float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : field;
                // A clone per event keeps a listener that writes into the event's values from
                // changing shared arrays such as FLAT.
                shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values.clone()).build());
            }
        }
    }

    /** The user grants location; a fix unless latitude is null. */
    static void lastKnownLocation(Double latitude, double longitude) {
        // Granted in both cases, so the no-location test differs from the others only by the
        // missing fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (latitude != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // A current time makes this the newest fix, which the fused provider stub chooses by
            // time.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    /** prices: product id to its USD price. */
    static void bindStore(LinkedHashMap<String, String> prices) {
        // Binding the billing intent addressed to the store package now returns the StandInStore
        // binder, which Stub.asInterface finds as a local interface.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(DonationHelper.ACTION_BILLING).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StandInStore"), new StandInStore(app(), prices, "USD"));
    }

    /** Worker threads post to the main looper. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; it then returns without error even if the
        // condition never held, leaving the caller to find nothing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static ListView donationChoice() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static Intent storePurchase() throws InterruptedException {
        // peek leaves the intent in place, so getNextStartedActivity returns that same intent.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void start() throws Exception {
        // With the system property noMagnetometer set to true, the tour runs without a
        // magnetometer.
        deviceSensors(!Boolean.getBoolean("noMagnetometer"));
        lastKnownLocation(55.75, 37.62);
        LinkedHashMap<String, String> prices = new LinkedHashMap<String, String>();
        prices.put("donate_small", "1.00");
        prices.put("donate_medium", "5.00");
        prices.put("donate_large", "10.00");
        bindStore(prices);

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        // Ten readings let the heading settle before the screen is captured.
        sensorReadings(10, FLAT, FIELD_TOP_EAST);
        show(main, "compass", ((TextView) main.findViewById(R.id.degreesText)).getText());

        shadowOf(main).clickMenuItem(R.id.mapAction);
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records started intents, so the map activity is built from the recorded
        // one.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, mapIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(maps, "map", ((TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText());

        // The donate tap goes to the compass screen, whose store connection the earlier looper
        // idling has delivered.
        shadowOf(main).clickMenuItem(R.id.donateAction);
        ListView choice = donationChoice();
        System.out.println("Donate lists:");
        for (int i = 0; i < choice.getCount(); i++) {
            System.out.println("  " + choice.getItemAtPosition(i));
        }
        // Row 0 is the first catalogue entry, donate_small.
        choice.performItemClick(null, 0, 0);
        Intent purchase = storePurchase();
        System.out.println("Choosing the first starts " + purchase.getAction() + " for " + purchase.getStringExtra("productId"));
    }

    private static void show(AppCompatActivity activity, String name, CharSequence text) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Redrawn after a simulated second of looper time, so posted work and the arrow's
        // animation show in the image.
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " \"" + activity.getSupportActionBar().getTitle()
                + "\" -> target/" + name + ".png\n  " + text.toString().replace("\n", "\n  "));
    }
}
