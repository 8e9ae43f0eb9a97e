package ru.valdezo.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The angle that the view's turn animation ends at. */
    private static float turn(View view) {
        Animation a = view.getAnimation();
        return ReflectionHelpers.getField(a instanceof AnimationSet ? ((AnimationSet) a).getAnimations().get(0) : a, "mToDegrees");
    }

    @Test
    public void arrowAndCalibrationImageTurnAgainstTheHeading() {
        StartApp.deviceSensors(true);
        // setup runs create through resume, so the compass listens before any reading is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((TextView) main.findViewById(R.id.degreesText)).getText().toString());

        // While the filtered gravity is still small no rotation matrix is found.
        StartApp.sensorReadings(3, StartApp.FLAT, StartApp.FIELD_TOP_EAST);
        assertNull(main.compass.arrowView.getAnimation());

        // After 23 readings the filter has settled; with the device flat and its top east, the
        // heading is 90, so both views rotate to -90.
        StartApp.sensorReadings(20, StartApp.FLAT, StartApp.FIELD_TOP_EAST);
        assertEquals(-90, turn(main.compass.arrowView), 0.01);
        assertEquals(-90, turn(main.compass.calibrateImage), 0.01);

        // From east to 330 the heading crosses north; each step takes the short way.
        for (int i = 0; i < 40; i++) {
            StartApp.sensorReadings(1, StartApp.FLAT, new float[] {11f, 19f, -40f});
            // The start angle of the animation that the latest reading started; the gap to its end
            // must stay under 180 so the arrow never swings round the long way.
            float from = ReflectionHelpers.getField(main.compass.arrowView.getAnimation(), "mFromDegrees");
            assertTrue(Math.abs(turn(main.compass.arrowView) - from) < 180);
        }
    }

    @Test
    public void withoutMagnetometerTheScreenSaysSoAndTheMapItemOpensTheMap() {
        StartApp.deviceSensors(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_magnet_sensor),
                ((TextView) main.findViewById(R.id.degreesText)).getText().toString());

        // The map item works even without a magnetometer.
        shadowOf(main).clickMenuItem(R.id.mapAction);
        assertEquals(MapsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donateListsTheStoresSkusWithPricesAndBuysTheChosenOne() throws Exception {
        LinkedHashMap<String, String> prices = new LinkedHashMap<String, String>();
        prices.put("donate_small", "1.00");
        prices.put("donate_large", "10.00");
        StartApp.bindStore(prices);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(main).clickMenuItem(R.id.donateAction);
        // Waits for the SKU reply to be posted back and the dialog to appear.
        ListView choice = StartApp.donationChoice();
        // donate_medium, in donateItems but not in the store's catalogue, is not listed.
        assertEquals(2, choice.getCount());
        assertEquals("donate_small: 1.00 USD", choice.getItemAtPosition(0));
        assertEquals("donate_large: 10.00 USD", choice.getItemAtPosition(1));

        // Row 1 is donate_large; the buy intent carrying it as productId shows the rows and ids
        // stay paired.
        choice.performItemClick(null, 1, 1);
        assertEquals("donate_large", StartApp.storePurchase().getStringExtra("productId"));
    }
}
