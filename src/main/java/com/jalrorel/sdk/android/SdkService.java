package com.jalrorel.sdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that BillingReceiver starts with the Android Market's broadcasts; it hands each one to the running
 * BillingService.
 */
public class SdkService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Not bound; it works only through started intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BillingService service = BillingService.instance;
        // A null intent or action is ignored, as is any broadcast while no BillingService runs.
        String action = intent != null ? intent.getAction() : null;
        if (service != null && action != null) {
            if (action.equals("com.example.dungeons.GET_PURCHASE_INFORMATION")) {
                service.getPurchaseInformation(intent.getStringExtra("notification_id"));
            } else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
                service.purchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
            } else if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {
                // A missing request id gives -1, a missing code RESULT_ERROR.
                service.checkResponseCode(intent.getLongExtra("request_id", -1L),
                        intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
            }
        }
        // Stops after each command, handled or not; START_NOT_STICKY keeps the system from
        // restarting it for a lost intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
