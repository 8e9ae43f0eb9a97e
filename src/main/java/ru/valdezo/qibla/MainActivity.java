/*
 * Runs the compass screen: onCreate hands the arrow, heading text and calibration image to a
 * Compass, and starts binding the billing service through DonationHelper with this activity as its
 * listener. Compass.start and stop follow onResume and onPause. The donate menu item queries the
 * store's SKUs only once onServiceConnected has set billingConnected. The SKU reply becomes a list
 * dialog whose rows pair by index with product ids. A tap asks DonationHelper for a buy intent,
 * and the PendingIntent that comes back is launched as the store's purchase screen.
 */
package ru.valdezo.qibla;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The compass screen, the launcher. Its menu opens the map screen and the donation.
 */
public class MainActivity extends AppCompatActivity implements DonationHelper.BillingEventListener {

    /**
     * Request code given to startIntentSenderForResult when the purchase screen opens.
     */
    private static final int DONATE_REQUEST = 1001;
    Compass compass;
    DonationHelper donationHelper;
    // querySkus needs the bound billing service.
    private boolean billingConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        compass = new Compass(this);
        compass.arrowView = findViewById(R.id.arrowView);
        TextView degreesText = findViewById(R.id.degreesText);
        compass.setDegreesText(degreesText, findViewById(R.id.calibrateImage));
        // Without a magnetometer the heading text shows a message, but the compass is still
        // started and stopped with the activity.
        if (!compass.checkMagnetSensor()) {
            degreesText.setText(R.string.no_magnet_sensor);
        }

        donationHelper = new DonationHelper(this);
        donationHelper.setBillingEventListener(this);
        // The connection is reported later through onServiceConnected; until then a donate tap
        // does nothing.
        donationHelper.connectBillingService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        compass.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        compass.stop();
    }

    @Override
    protected void onDestroy() {
        // Dropping the listener before unbinding keeps later billing replies from reaching this
        // finishing activity.
        donationHelper.removeBillingEventListener();
        donationHelper.disconnectBillingService();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mapAction:
                startActivity(new Intent(this, MapsActivity.class));
                break;
            case R.id.donateAction:
                if (billingConnected) {
                    donationHelper.querySkus();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected() {
        billingConnected = true;
    }

    // Listener calls arrive on worker threads.
    @Override
    public void onSkuListResponse(ArrayList<String> list) {
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> labels = new ArrayList<String>();
        // A detail string missing any of the three keys is logged and skipped for both lists, so
        // ids and labels stay the same length and in the same order. For example, donate_small at
        // 1.00 in USD becomes the label "donate_small: 1.00 USD".
        for (String details : list) {
            try {
                JSONObject sku = new JSONObject(details);
                String id = sku.getString(DonationHelper.PRODUCT_ID);
                labels.add(id + ": " + sku.getString(DonationHelper.PRICE) + " " + sku.getString(DonationHelper.PRICE_CODE));
                ids.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.action_donate)
                        .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's position, and ids shares the labels'
                                // order, so this buys that row's product.
                                donationHelper.buyItem(ids.get(which));
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onPendingIntentResponse(final PendingIntent pendingIntent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The empty fill-in intent and zero flags leave the store's intent as it was
                    // built.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), DONATE_REQUEST,
                            new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // On failure the error is only logged and no purchase screen opens.
                    e.printStackTrace();
                }
            }
        });
    }
}
