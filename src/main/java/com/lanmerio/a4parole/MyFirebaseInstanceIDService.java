package com.lanmerio.a4parole;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Each new registration token is only written to the debug log here.
        Log.d("NEW_TOKEN",token);
    }


}
