package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.Intent;

public class BillingReceiver
{
  public void onReceive(Context context, Intent intent) {
    if (BillingService.instance == null)
      return;

    String action = intent.getAction();
    if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
      String signedData = intent.getStringExtra("inapp_signed_data");

      String signature = intent.getStringExtra("inapp_signature");

      Intent intent1 = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
      intent1.setClass(context, ABService.class);
      intent1.putExtra("inapp_signed_data", signedData);
      intent1.putExtra("inapp_signature", signature);
      context.startService(intent1);
     }
    else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
     {
      String purchaseId = intent.getStringExtra("notification_id");

      Intent intent2 = new Intent("com.example.dungeons.GET_PURCHASE_INFORMATION");
      intent2.setClass(context, ABService.class);
      intent2.putExtra("notification_id", purchaseId);
      context.startService(intent2);
    }
    else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
      long requestId = intent.getLongExtra("request_id", -1L);
      int responseCode = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());


      Intent intent3 = new Intent("com.android.vending.billing.RESPONSE_CODE");
      intent3.setClass(context, ABService.class);
      intent3.putExtra("request_id", requestId);
      intent3.putExtra("response_code", responseCode);
      context.startService(intent3);
    }
  }
}
