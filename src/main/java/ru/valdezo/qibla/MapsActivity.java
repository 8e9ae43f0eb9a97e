/*
 * Shows a hybrid map with a marker at the user's last known location, a marker at a fixed point
 * and a line between them, with a menu item leading to the compass screen. onCreate requests the
 * map and builds a Google API client. onResume connects the client, and onPause stops location
 * updates and disconnects it. Drawing happens in onConnected, which needs both the connection and
 * the map, so onMapReady calls it again when the connection came first. Location updates are
 * requested, but each update only writes a log line.
 */
package ru.valdezo.qibla;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapsActivity extends AppCompatActivity implements
        OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = "QiblaTag";
    /**
     * Default shared preferences; only last_city is read, as the action bar title.
     */
    SharedPreferences settings;
    /**
     * Null until onMapReady; onConnected draws nothing before then.
     */
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu whose compass item onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.compassAction:

                // Opens MainActivity on top of this screen, which stays in the back stack.
                Intent compassIntent = new Intent(this, MainActivity.class);
                startActivity(compassIntent);

                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the client for the location API and prepares the request; connecting is left to
     * onResume.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Начальная инициализация
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // получаем фрагмент карты
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady.
        mapFragment.getMapAsync(this); //вызов метода onMapReady() для отображения

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //создаем или достаем из памяти настройки пользователя (шаблон).
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (getSupportActionBar() != null) {
            // Falls back to Moscow when no city was saved.
            getSupportActionBar().setTitle(settings.getString("last_city", "Moscow"));
        }

        // Must run in onCreate because onResume and onPause use mGoogleApiClient.
        buildGoogleApiClient();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connects only when needed; onConnected runs once the connection is made.
        if (!mGoogleApiClient.isConnected()) {
            Log.d(LOG_TAG, getClass().getName() + " Сервисы Google Play не подключены ");
            mGoogleApiClient.connect();// подключаемся к сервисам Google Play
        }else{
            Log.d(LOG_TAG, getClass().getName() + " Сервисы Google Play подключены ");
        }


    }

    @Override
    protected void onPause() {
        super.onPause();// обязательный вызов метода суперкласса

        // Updates are removed while still connected, before the disconnect below.
        stopLocationUpdates();

        Log.d(LOG_TAG, getClass().getName() + " Состояние Google Api Client:  " + (mGoogleApiClient == null));
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Вызывается, когда карта готова к использованию.
     *
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // The built-in location dot is off; the user's position is drawn as a marker instead.
        mMap.setMyLocationEnabled(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The connection may have completed first and drawn nothing; it is drawn now.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        }

    }

    // работы с местоположением юзера. информация берется от Google Api Сlient

    @Override
    public void onLocationChanged(Location location) {

        // Updates are only logged; the map is drawn from the last known location when connecting,
        // not here.
        Log.d(LOG_TAG, getClass().getName() + " onLocationChanged");



    }

    // Google Sevices Api подключился

    @Override
    public void onConnected(Bundle bundle) {
        // When there is no last known location, nothing is drawn until the next connection; before
        // the map is ready, onMapReady draws.
        startLocationUpdates();
        // The fused provider's cached fix, which can be null, for example when no location has
        // been found yet.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLastLocation!=null && mMap!=null) {

            // Removes earlier markers and lines so that a redraw does not stack them.
            mMap.clear();
            Log.d(LOG_TAG, mLastLocation.getLatitude() + " : " + mLastLocation.getLongitude());

            // The second marker and the line end below.
            LatLng qibla = new LatLng(21.4225, 39.826111);

            LatLng locationLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());



            mMap.addMarker(new MarkerOptions()
                    .position(locationLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location)));
            mMap.addMarker(new MarkerOptions().position(qibla)
                    .title("Qibla Direction").icon(BitmapDescriptorFactory.fromResource(R.drawable.qibla_location)));
            // Zoom 17 centres closely on the user's marker.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 17));

            // Without geodesic set, the polyline is a straight segment on the flat map between the
            // two points, not the great-circle route.
            mMap.addPolyline(new PolylineOptions().add(
                    locationLatLng,
                    qibla).color(ContextCompat.getColor(this, R.color.colorPrimary))
            );


        }


    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }

    /**
     * Failures are ignored, so no markers are drawn.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    /**
     * Its only caller is onConnected, which runs with a connected client.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }


    /**
     * Guarded because onPause can run before the connection completes.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    protected void createLocationRequest() {
        // Asks for a fix every 10 seconds at high accuracy, taking one at most every 5 seconds.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }



}
