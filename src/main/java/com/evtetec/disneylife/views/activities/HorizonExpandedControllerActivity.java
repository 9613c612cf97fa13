package com.evtetec.disneylife.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * The expanded cast controller (CastOptionsProvider names it for the cast notification and the
 * mini controller; the players hand over to it): the remote control of what plays on the cast
 * device. Without a connected cast session there is nothing to control, and it closes.
 */
public class HorizonExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            finish();
        }
    }
}
