/*
 * Lists donation products and starts purchases through the Google Play in-app billing service.
 * connectBillingService binds to the Play Store package, and the connection callback stores the
 * service and tells the listener. Only after that can querySkus and buyItem work. Each of them
 * starts a new thread that calls the remote service and passes the result to the listener on that
 * thread. disconnectBillingService unbinds, and removeBillingEventListener stops further
 * callbacks.
 */
package ru.valdezo.qibla;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class DonationHelper {

    public static final String PRODUCT_ID_PREFIX = "donate_";
    /**
     * Field names inside each product detail string that querySkus passes to the listener.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String PRICE = "price";
    public static final String PRICE_CODE = "price_currency_code";
    // v3
    public static final String ACTION_BILLING = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Billing API version sent with every request.
     */
    private static final int API_VERSION = 3;
    private static final String TYPE_IN_APP = "inapp";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Response code the service returns on success.
     */
    private final int RESULT_OK = 0;
    private Context context;
    /**
     * Set on connect and cleared on disconnect; querySkus and buyItem call it directly, so they
     * need a live connection.
     */
    private IInAppBillingService billingService;
    private BillingEventListener billingEventListener;

    public DonationHelper(Context context) {
        this.context = context;
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        this.billingEventListener = billingEventListener;
    }

    /**
     * Binding callbacks; onServiceConnected is the signal that requests can be made.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingEventListener != null) {
                billingEventListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    protected void connectBillingService() {
        Intent serviceIntent = new Intent(ACTION_BILLING);
        // Restricting the intent to the Play Store package makes the bind reach only that service.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service when needed; the result arrives later in
        // serviceConnection.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void disconnectBillingService() {
        // Must follow a successful connectBillingService; unbinding a connection that was never
        // bound throws.
        context.unbindService(serviceConnection);
    }

    public void querySkus() {

        final ArrayList<String> skuList = new ArrayList<String>();
        // Product ids come from the donateItems string array resource.
        skuList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.donateItems)));

        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(ID_LIST, skuList);

        // The remote call runs off the calling thread, so the listener is called on this worker
        // thread, not the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle skuDetails = null;
                try {
                    skuDetails = billingService.getSkuDetails(API_VERSION, context.getPackageName(),
                            TYPE_IN_APP, querySkus);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                int response = skuDetails.getInt(RESPONSE_CODE);
                // On any other response code the listener is not called.
                if (response == RESULT_OK) {
                    // Each entry holds one product's details as a JSON string.
                    ArrayList<String> responseList = skuDetails.getStringArrayList(DETAILS_LIST);
                    if (billingEventListener != null) {
                        billingEventListener.onSkuListResponse(responseList);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Builds a 40-character random string of letters and digits, sent as the developer payload
     * with each purchase request.
     */
    public String payload() {
        // generating a string for a developerPayload
        final char chars[] = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
        String characters[] = new String[40];
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < characters.length; i++) {
            characters[i] = String.valueOf(chars[r.nextInt(chars.length - 1)]);
            // Each letter is uppercased with even odds; digits are unchanged by toUpperCase.
            if (r.nextBoolean()) {
                characters[i] = characters[i].toUpperCase();
            }
            sb.append(characters[i]);
        }
        return sb.toString();
    }

    public void buyItem(final String productId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The buy intent comes under BUY_INTENT in the returned bundle; the listener
                    // receives it and can start it to show the purchase screen.
                    PendingIntent pendingIntent = billingService.getBuyIntent(API_VERSION,
                            context.getPackageName(), productId, TYPE_IN_APP, payload()).getParcelable(BUY_INTENT);
                    if (billingEventListener != null) {
                        billingEventListener.onPendingIntentResponse(pendingIntent);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Clearing the listener means worker threads that finish later call nothing.
     */
    public void removeBillingEventListener() {
        this.billingEventListener = null;
    }


    /**
     * Callbacks for the connection, the product list and the buy intent; the last two arrive on
     * worker threads.
     */
    protected interface BillingEventListener {
        void onServiceConnected();
        void onSkuListResponse(ArrayList<String> list);
        void onPendingIntentResponse(PendingIntent pendingIntent);
    }

}
