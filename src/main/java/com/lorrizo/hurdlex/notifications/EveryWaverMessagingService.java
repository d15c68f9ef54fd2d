/*
 * Firebase Cloud Messaging service that keeps the device's push token in local preferences and on
 * the user's document in the "hurdlers" collection. onNewToken first writes the token to the token
 * preference file. It then merges the token, account type and device type into the user document.
 * getStoredToken reads the stored copy back for other code, and incoming messages get only the default
 * handling.
 */
package com.lorrizo.hurdlex.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrizo.hurdlex.App;

import java.util.HashMap;
import java.util.Map;

public class EveryWaverMessagingService extends FirebaseMessagingService {

    /**
     * Stores the new token locally and saves it on the user's record.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Account type and user id come from the App.PREF_LOCATION file, which LoginActivity fills
        // after sign-in.
        SharedPreferences locationPrefs = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);

        SharedPreferences userTokenPreferences =
                getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE);
        // Saved before the network write, so getStoredToken returns the new token even if the
        // Firestore update never happens.
        SharedPreferences.Editor editor = userTokenPreferences.edit();
        editor.putString("token", token);
        editor.apply();

        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        // Defaults to "free" when no account type has been stored.
        data.put("accountType", locationPrefs.getString(App.PREF_KEY_ACCOUNT_TYPE, "free"));
        data.put("deviceType", "Android");

        try {
            // Use the signed-in uid, falling back to the stored user id
            String user = locationPrefs.getString(App.PREF_KEY_USER_ID, "");
            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                user = FirebaseAuth.getInstance().getCurrentUser().getUid();
            }

            if(!user.isEmpty() && user != null) {
                // SetOptions.merge only updates these three fields and creates the document if it
                // does not exist, leaving the profile fields intact.
                FirebaseFirestore.getInstance()
                        .collection("hurdlers")
                        .document(user)
                        .set(data, SetOptions.merge())
                        .addOnSuccessListener(
                                new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d("MFTOKEN", "TOKEN UPDATED ON BACKEND");
                                    }
                                }
                        );
            }
        } catch (NullPointerException ex) {
            Log.d("BUTTER", "CAUGHT NPE IN MESAGINGSERVICE");
        }

    }

    private void sendTokenToServer() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    /**
     * Returns the literal "empty" when no token has been stored yet, so callers compare against
     * that string rather than null.
     */
    public static String getStoredToken(Context context) {
        SharedPreferences userTokenPreferences =
                context.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE);
        return userTokenPreferences.getString("token", "empty");
    }
}
