/*
 * When Firebase reports a refreshed instance token, fetches the current token and records it in
 * the push-token preference file through AppSharedPreference, also marking the user as subscribed
 * to notifications.
 */
package com.garmebex.petsapp.helpers;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garmebex.petsapp.models.TokenObject;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = CustomFirebaseInstanceIDService.class.getSimpleName();
    private AppSharedPreference apppref;
    private String oldtoken = null;
    private TokenObject tokenObject;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendTheRegisteredTokenToWebServer(refreshedToken);
    }

    private void sendTheRegisteredTokenToWebServer(String users_new_token) {
        apppref = new AppSharedPreference(getApplicationContext());
        if (apppref.GetOldToken() != null) {
            oldtoken = apppref.GetOldToken();
            apppref.saveOldToken(oldtoken);
        }
        // Overwrites any earlier value under the new-token key, so GetToken returns the latest
        // token.
        apppref.saveNewToken(users_new_token);
        apppref.saveNotificationSubscription(true);
    }
}
