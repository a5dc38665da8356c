package com.jalrorel.sdk.android;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the advert networks behind the SDK's mediation, none of which can be reached here.
 * Its advert is a plain box with the word AD; a tap on it is reported as a click.
 */
final class PlaceholderAdapter extends NetworkAdapter {
    private TextView view = null;

    void load(final MediationController controller, AdSize size) {
        view = new TextView(AppCtrl.context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2F5FA8);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.onEvent(AdEvent.CLICKED);
            }
        });
        controller.onLoaded(this, view);
    }

    void destroy() {
        view = null;
    }
}
