/*
 * Presents the in-app store as a dialog-styled list with two rows: buy the "premium" product or
 * restore earlier purchases. onCreate builds a BillingProcessor with a key decoded from a resource
 * by stringTransform and shows a progress dialog that stays until billing reports it is
 * initialized or has failed; onDestroy releases the processor. The billing library calls back into
 * this activity as its IBillingHandler. A finished premium purchase, or a restore that finds
 * premium, sets the "Unlimited" flag in the "In-App" preferences, which DeviceDetailActivity reads
 * to allow more than one device, and then shows a dialog whose OK closes the store.
 */
package com.drarero.tiktool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ActivityStore extends Activity implements BillingProcessor.IBillingHandler {
    Context ctx;
    EasyTracker easyTracker;
    /**
     * The product id sent to purchase and compared in both success callbacks.
     */
    static final String SKU_PREMIUM = "premium";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    boolean mIsPremium = false;
    BillingProcessor bp;
    private boolean isfromRestore = false;
    ProgressDialog pdialog;
    private boolean isSetup = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int currentapiVersion = Build.VERSION.SDK_INT;

        ctx = this;

        // Both branches drop the title bar and differ only in theme, Holo dialog on API 11 and
        // later and the older dialog theme below; requestWindowFeature must run before
        // setContentView or it throws.
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            setTheme(android.R.style.Theme_Holo_Light_Dialog_MinWidth);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(android.R.style.Theme_Dialog);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_store);
        // The billing key is stored XOR-encoded in the resources
        String encryp = getResources().getString(R.string.encrypt);
        // XOR with the same key undoes itself, so this one call turns the stored resource back
        // into the key the processor needs.
        encryp = stringTransform(encryp, 10101);
        bp = new BillingProcessor(this, encryp, this);
        easyTracker = EasyTracker.getInstance(this);
        // Shown at once and dismissed by onBillingInitialized or onBillingError; the restore row
        // shows it again until onPurchaseHistoryRestored dismisses it.
        pdialog = new ProgressDialog(ctx);
        pdialog.setMessage("Waiting");
        pdialog.show();
        ListView list = (ListView) findViewById(R.id.list);
        String[] itemname = {
                "Unlimited Routers and Modify  Capability",
                "Restore  purchases"
        };
        ArrayAdapter<String> arrayAdapter;


        // Row positions 0 and 1 follow the order of itemname, which the switch below depends on.
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemname);

        list.setAdapter(arrayAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                switch (position) {
                    case 0:
                        easyTracker.send(MapBuilder
                                        .createEvent("Store",     // Event category (required)
                                                "Interesados",  // Event action (required)
                                                "Unlimited",   // Event label
                                                new Long(1))        // Event value
                                        .build()
                        );
                        // The outcome comes back through onActivityResult, which hands it to the
                        // processor, and then onProductPurchased.
                        bp.purchase(ActivityStore.this, SKU_PREMIUM);
                        break;
                    case 1:
                        pdialog.show();
                        isfromRestore = true;
                        // isfromRestore is set first, then the owned purchases are reloaded; the
                        // result arrives in onPurchaseHistoryRestored.
                        bp.loadOwnedPurchasesFromGoogle();
                        break;
                }

            }

        });
    }


    /**
     * A plain message dialog with one OK button that only closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }


    /**
     * XORs each UTF-16 char with k and casts back to char, keeping the low 16 bits, so applying it
     * twice with the same k returns the input. Example: 'A' is 65, 65 ^ 10101 = 10036, and 10036 ^
     * 10101 = 65 again.
     */
    static String stringTransform(final String s, final int k) {
        char[] ns = s.toCharArray();
        for (int i = 0; i < ns.length; i++) {
            ns[i] = (char) ((int) ns[i] ^ k);
        }
        String result = String.valueOf(ns);
        return result;
    }


    // Callback for when a purchase is finished
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing flow; only
        // other results reach the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        PurchaseInfo purchaseInfo = transactionDetails.purchaseInfo;
        Log.e("Productid", transactionDetails.productId);
        Log.e("sku", SKU_PREMIUM);
        // Only the premium product sets the flag; a purchase with any other product id ends
        // without feedback.
        if (transactionDetails.productId.equals(SKU_PREMIUM)) {
            Log.e("si paso", "si");
            alert("Thank you for upgrading to premium!");
            mIsPremium = true;
            easyTracker.send(MapBuilder
                            .createEvent("Store",     // Event category (required)
                                    "Compro",  // Event action (required)
                                    "Unlimited",   // Event label
                                    new Long(1))        // Event value
                            .build()
            );
            getResources().getString(R.string.secure);
            // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the flag is stored before
            // the dialog's OK can finish the activity.
            SharedPreferences prefSecurePreferences = getSharedPreferences("In-App", 0);
            prefSecurePreferences.edit().putBoolean("Unlimited", true).commit();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Thank you");
            alert.setMessage("you bought Unlimited in-App.");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Finishing returns to whichever screen started the store.
                    finish();
                }

            });
            alert.show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        pdialog.dismiss();
        // isPurchased checks the processor's owned-purchase list; when premium is absent only the
        // progress dialog goes away and no message is shown.
        if (bp.isPurchased(SKU_PREMIUM)) {
            Log.e("si paso", "si");
            alert("Thank you for upgrading to premium!");
            mIsPremium = true;
            easyTracker.send(MapBuilder
                            .createEvent("Store",     // Event category (required)
                                    "Restauro compra",  // Event action (required)
                                    "Unlimited",   // Event label
                                    new Long(1))        // Event value
                            .build()
            );
            getResources().getString(R.string.secure);
            SharedPreferences prefSecurePreferences = getSharedPreferences("In-App", 0);
            // Same key and file as the purchase path, so a restore unlocks devices exactly as a
            // new purchase does.
            prefSecurePreferences.edit().putBoolean("Unlimited", true).commit();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Thank you");
            alert.setMessage("you bought Unlimited in-App.");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }

            });
            alert.show();
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        // A billing error only hides the progress dialog; the code and throwable are not shown to
        // the user.
        pdialog.dismiss();
    }

    @Override
    public void onBillingInitialized() {
        pdialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // release lets the processor give up its billing service connection; the null check allows
        // destruction before bp was assigned.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
