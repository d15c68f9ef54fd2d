/*
 * Application subclass that, at process start, initializes Firebase and the Mobile Ads SDK and
 * creates the shared static lists likes, ratings and blocked; it also holds string constants
 * naming a preference location and its keys.
 */
package com.lorrizo.hurdlex;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

public class App extends MultiDexApplication {

    public static String PREF_LOCATION = "Hurdlex";

    public static String PREF_KEY_USER_ID = "user_id";
    public static String PREF_KEY_FIRSTNAME = "first_name";
    public static String PREF_KEY_LASTNAME = "last_name";
    public static String PREF_KEY_USERNAME = "user_name";
    public static String PREF_KEY_PROFILE_PHOTO_URL = "profile_photo_url";
    public static String PREF_KEY_INSTAGRAM_USERNAME = "instagram_username";
    public static String PREF_KEY_NO_FOLLOWING = "no_following";
    public static String PREF_KEY_PATTERN = "wave_pattern";
    public static String PREF_KEY_ACCOUNT_TYPE = "account_type";
    public static String PREF_KEY_ACCOUNT_VALUE = "account_value";
    public static String PREF_KEY_USER_TOKEN = "user_token";

    /**
     * Null until onCreate runs, then shared by reference across the whole process.
     */
    public static ArrayList<String> blocked ;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        MobileAds.initialize(this);
        // Each onCreate replaces the static lists with new empty ones, so any earlier contents are
        // dropped.
        likes = new ArrayList<>();
        ratings = new ArrayList<>();
        blocked = new ArrayList<>();
        FirebaseApp.initializeApp(this);
    }

    public static ArrayList<String> likes, ratings;

}
