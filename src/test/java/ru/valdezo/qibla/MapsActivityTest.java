/*
 * Robolectric tests of MapsActivity against the text-drawing GoogleMap stub. mapShows first idles
 * the main looper, because the stubs post onConnected and onMapReady there, then reads the map
 * view's text. One test checks that a known fix gives the user marker, the Qibla marker, a line
 * between them and the camera, and that the title reads Moscow. The other checks that without a
 * fix only the map type is drawn and the title comes from the stored last_city.
 */
package ru.valdezo.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private static String mapShows(MapsActivity maps) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    @Test
    public void drawsUserQiblaLineAndCameraOnConnectAndOnceMoreOnResume() {
        StartApp.lastKnownLocation(55.75, 37.62);
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        // In the format of the GoogleMap stub's text; the line colour is printed from its low 24
        // bits.
        String drawn = "Map type: hybrid\nMarker at 55.75, 37.62\nMarker \"Qibla Direction\" at 21.4225, 39.826111\n"
                + "Line #1B5E20: 55.75, 37.62 to 21.4225, 39.826111\nCamera at 55.75, 37.62, zoom 17.0";
        assertEquals(drawn, mapShows(controller.get()));
        assertEquals("Moscow", controller.get().getSupportActionBar().getTitle());

        // An equal result after resume shows the redraw replaces the drawing rather than adding a
        // second set of markers and a second line.
        controller.pause().resume();
        assertEquals(drawn, mapShows(controller.get()));

        // The connection can complete before the map arrives; the map is drawn when it does.
        controller.pause();
        StartApp.lastKnownLocation(55.8, 49.1);
        // With no map held, the connection that completes on resume has nothing to draw on.
        ReflectionHelpers.setField(controller.get(), "mMap", null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(controller.get());
        assertTrue(mapShows(controller.get()).endsWith("Camera at 55.8, 49.1, zoom 17.0"));
    }

    @Test
    public void withoutLocationNothingIsDrawnAndCompassAndUpOpenTheCompass() {
        // A null latitude grants the permission but stores no fix.
        StartApp.lastKnownLocation(null, 0);
        // commit writes synchronously, so the activity sees the city when it is created.
        PreferenceManager.getDefaultSharedPreferences(StartApp.app()).edit().putString("last_city", "Kazan").commit();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals("Map type: hybrid", mapShows(maps));
        assertEquals("Kazan", maps.getSupportActionBar().getTitle());

        shadowOf(maps).clickMenuItem(R.id.compassAction);
        assertEquals(MainActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        // The Up arrow's target, from the manifest.
        assertEquals(MainActivity.class.getName(), maps.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
