/*
 * Runs the app's main screen: a toolbar with a profile photo button and a five-tab bar bound to a
 * ViewPager whose pages come from MainFragmentAdapter. onCreate wires the views, recolours tab
 * icons as the selection changes, and selects the first tab after a short delay. It then pushes
 * the messaging token to Firestore and, for a signed-in user, copies their profile document into
 * shared preferences and recomputes their average rating from their posts. The toolbar, photo
 * view, tab bar, shop type and refresh listener sit in static fields so other classes can reach
 * them, and they hold views only after onCreate has run. Back presses and activity results go to
 * the hosted fragments first.
 */
package com.lorrizo.hurdlex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorrizo.hurdlex.drawer.NavItem;
import com.lorrizo.hurdlex.drawer.SimpleMenu;
import com.lorrizo.hurdlex.inherit.BackPressFragment;
import com.lorrizo.hurdlex.inherit.PermissionsFragment;
import com.lorrizo.hurdlex.main.HomeRefreshListener;
import com.lorrizo.hurdlex.onboarding.OnboardingActivity;
import com.lorrizo.hurdlex.profile.ProfileActivity;
import com.lorrizo.hurdlex.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Profile image address taken from the user's Firestore document in syncAccountData; it keeps
     * its previous value when the document has no imageUrl.
     */
    private String profilePhoto="";

    /**
     * Request code that ties requestPermissions in checkPermissionsHandleIfNeeded to the branch in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUESTCODE  = 123;
    /**
     * Navigation items and menu id held back while a permission request is pending; only
     * checkPermissionsHandleIfNeeded sets them.
     */
    List<NavItem> queueItem;
    int queueMenuItemId;
    /**
     * Static view references are assigned in onCreate, so the static helpers below must not run
     * before the activity has been created.
     */
    public static Toolbar mToolbar;
    public static ImageView ivProfilePhoto;
    public static ImageView ivNotifications;
    /**
     * Reset to "home" whenever the fifth tab is selected.
     */
    public static String shopType="home";
    public static TabLayout tabLayout;
    public static String customTitle="";
    public static String FRAGMENT_CLASS = "transation_target";
    public static String FRAGMENT_DATA = "transaction_data";
    private ViewPager viewPager;

    /**
     * Must be assigned by other code before navigateToHomeAndRefresh is called, because that
     * method invokes it without a null check.
     */
    public static HomeRefreshListener homeRefreshListener;

    private Bundle savedInstanceState;
    private static SimpleMenu menu;
    private ActionBarDrawerToggle toggle;

    /**
     * Jumps to the first tab and asks the registered listener to reload; both static fields must
     * already be set.
     */
    public static void navigateToHomeAndRefresh(){
        tabLayout.getTabAt(0).select();
        homeRefreshListener.onReadyToRefresh();
    }

    /**
     * True hides the profile photo button and false shows it; onCreate starts with it hidden, and
     * only the fifth tab shows it.
     */
    public static void hideMenuOptions(Boolean ifHidden){
        if(ifHidden){
            ivProfilePhoto.setVisibility(View.GONE);
        }else{
            ivProfilePhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;


        // Status bar colouring needs API 21, so older devices keep the theme's default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.myAccentColor));
        }

        setContentView(R.layout.activity_main_tabs);

        mToolbar = findViewById(R.id.toolbar);
        ivProfilePhoto = findViewById(R.id.ivProfileLogo);
        // Hidden at start and shown only when the fifth tab is selected, as handled in the tab
        // listener below.
        hideMenuOptions(true);

        // A signed-in user opens their own profile, passing their uid as "profile_id"; a
        // signed-out user is offered onboarding instead.
        ivProfilePhoto.setOnClickListener(view -> {

            if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                Intent mIntent = new Intent(MainActivity.this, ProfileActivity.class);
                mIntent.putExtra("profile_id",FirebaseAuth.getInstance().getCurrentUser().getUid());
                startActivity(mIntent);
            }else{

                // The dialog can only be dismissed through its buttons; "Not Now" just closes it
                // and "OK" starts OnboardingActivity.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Log in or create an account to view your profile")
                        .setTitle("Account Required")
                        .setCancelable(false)
                        .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mIntent = new Intent(MainActivity.this, OnboardingActivity.class);
                                startActivity(mIntent);
                            }
                        });
                AlertDialog alert = builder.create();

                alert.show();
            }


        });

        // The toolbar becomes the action bar here, so getSupportActionBar is non-null from this
        // point on.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // useTabletMenu currently returns false, so this always takes the first branch and shows
        // the home icon.
        if (!useTabletMenu()){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        useTabletMenu();



        viewPager = findViewById(R.id.pager);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one stay
        // loaded.
        viewPager.setOffscreenPageLimit(0);

        // The adapter must supply at least five pages, because the tab code below calls
        // getTabAt(0) to getTabAt(4) and would throw on a missing tab.
        MainFragmentAdapter adapter = new MainFragmentAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_videostab);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_add_post);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_explore_tab);
        tabLayout.getTabAt(4).setIcon(R.drawable.menu_icon);


        // Every icon starts in the same grey; the selection listener then swaps colours as tabs
        // change.
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#9A9E9E"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#9A9E9E"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(Color.parseColor("#9A9E9E"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(Color.parseColor("#9A9E9E"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(4).getIcon().setColorFilter(Color.parseColor("#9A9E9E"), PorterDuff.Mode.SRC_IN);

        // On selection the tab gets the app icon colour and a title; on unselection it reverts to
        // unselectedTabColor. Reselection changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(MainActivity.this, R.color.appIconColor);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
                setToolbarTitle(tab.getPosition());

                // The fifth tab, index 4, is the only one that shows the profile photo button and
                // resets shopType.
                if(tab.getPosition()==4){
                    shopType="home";
                    hideMenuOptions(false);
                }else{
                    hideMenuOptions(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(MainActivity.this, R.color.unselectedTabColor);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // About 100 ms after setup the first tab is selected again. If it is already the selected
        // tab, select() counts as a reselect, which the listener ignores, so its icon is tinted
        // directly here.
        new Handler().postDelayed(() -> {
            tabLayout.getTabAt(0).select();
            int tabIconColor = ContextCompat.getColor(MainActivity.this, R.color.appIconColor);
            tabLayout.getTabAt(0).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        }, 100);

        // Runs for signed-out users too; refreshToken then falls back to the user id saved in
        // preferences.
        refreshToken();

        // Both syncs read the current user's uid, so they only run after sign-in.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            syncAccountData();
            syncRatings(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        Helper.updateAndroidSecurityProvider(this);
        setTitle("");


    }

    /**
     * Fetches the instance ID token, saves it locally, then merges it into the user's "hurdlers"
     * document with the stored account type and, when signed in, the email.
     */
    private void refreshToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token fetch ends the method with nothing stored or sent.
                        if (!task.isSuccessful()) {

                            return;
                        }
                        // Two preference files are used: the token goes to the one named by
                        // PREF_KEY_USER_TOKEN, while account type and user id are read from
                        // PREF_LOCATION.
                        SharedPreferences pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE).edit();
                        editor.putString("token", task.getResult().getToken()).apply();

                        Map<String, Object> userData = new HashMap<>();

                        userData.put("token",task.getResult().getToken());
                        // Missing account type is sent as "free".
                        userData.put("accountType",pref.getString(App.PREF_KEY_ACCOUNT_TYPE, "free"));
                        String userid;
                        try{

                            // The signed-in uid wins; otherwise the id saved by syncAccountData on
                            // an earlier sign-in is used.
                            if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                                userid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                userData.put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                            } else{
                                userid = pref.getString(App.PREF_KEY_USER_ID, "");
                            }
                            // With no id at all nothing is written to Firestore. SetOptions.merge
                            // keeps the document's other fields, and only success is logged.
                            if(!userid.isEmpty()&& userid!=null){
                                FirebaseFirestore.getInstance()
                                        .collection("hurdlers")
                                        .document(userid).set(userData,SetOptions.merge())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Log.d("MFTOKEN","TOKEN UPDATED ON BACKEND");
                                            }
                                        });
                            }

                        } catch (NullPointerException e ){
                            // Any NullPointerException while building or sending the update is
                            // logged and swallowed, so the token stays saved locally.
                            Log.d("BUTTER","CAUGHT NPE IN MESAGINGSERVICE");
                        }
                    }
                });
    }

    /**
     * Only this activity's request code is handled here; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUESTCODE:
                // One denied permission is enough to show the toast. An empty result array, such
                // as from a cancelled request, leaves the flag true, so no toast appears.
                boolean allPermissionGranted = true;
                for(int result : grantResults){
                    if(result != PackageManager.PERMISSION_GRANTED){
                        allPermissionGranted = false;
                    }
                }
                if(allPermissionGranted == false){
                    Toast.makeText(this, getResources().getString(R.string.permissions_required), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean isPurchased(){
        boolean result = false;
        String licenseKey = getResources().getString(R.string.google_play_license);
        result = true;
        return result;
    }

    /**
     * Reads the signed-in user's "hurdlers" document, mirrors its profile fields into
     * PREF_LOCATION and loads the photo into the toolbar button. A failed read or a missing
     * document changes nothing.
     */
    private void syncAccountData(){
        FirebaseFirestore.getInstance()
                .collection("hurdlers")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()){
                            DocumentSnapshot document = task.getResult();
                            if(document.exists()){
                                if(document.getString("imageUrl")!=null){
                                    profilePhoto=document.getString("imageUrl");
                                }
                                // Each field present in the document is copied. A missing one is
                                // stored as "" so that stale values from an earlier account are
                                // overwritten.
                                SharedPreferences.Editor editor = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE).edit();
                                if(document.getString("firstName")!=null){
                                    editor.putString(App.PREF_KEY_FIRSTNAME,document.getString("firstName"));
                                }else{
                                    editor.putString(App.PREF_KEY_FIRSTNAME,"");
                                }

                                if(document.getString("lastName")!=null){
                                    editor.putString(App.PREF_KEY_LASTNAME,document.getString("lastName"));
                                } else{
                                    editor.putString(App.PREF_KEY_LASTNAME,"");
                                }

                                if(document.getString("userName")!=null){
                                    editor.putString(App.PREF_KEY_USERNAME,document.getString("userName"));
                                } else{
                                    editor.putString(App.PREF_KEY_USERNAME,"");
                                }

                                if(document.getString("pattern")!=null){
                                    editor.putString(App.PREF_KEY_PATTERN,document.getString("pattern"));
                                } else{
                                    editor.putString(App.PREF_KEY_PATTERN, "");
                                }

                                if(document.getString("instagram")!=null){
                                    editor.putString(App.PREF_KEY_INSTAGRAM_USERNAME, document.getString("instagram"));
                                }else{
                                    editor.putString(App.PREF_KEY_INSTAGRAM_USERNAME, "");

                                }


                                if(document.getString("imageUrl")!=null){
                                    editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, document.getString("imageUrl"));
                                }else{
                                    editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, "");

                                }
                                // The document id equals the uid, and refreshToken reads it back
                                // when no user is signed in.
                                editor.putString(App.PREF_KEY_USER_ID, document.getId());

                                editor.apply();

                                // The application context is used, so the load is not tied to this
                                // activity's lifecycle; ic_profile shows until the image arrives.
                                Glide.with(getApplicationContext())
                                        .load(profilePhoto)
                                        .placeholder(R.drawable.ic_profile)
                                        .centerCrop()
                                        .into(ivProfilePhoto);

                            }
                        }

                    }
                });
    }

    /**
     * Gathers every rating on the owner's posts, then writes the mean and the full list of ratings
     * to the owner's "hurdlers" document.
     */
    private void syncRatings(final String ownerId){
        FirebaseFirestore.getInstance()
                .collection("post")
                .whereEqualTo("profileId",ownerId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if(task.isSuccessful()){
                            double averageRating=0.0;
                            ArrayList<Number> allRatings = new ArrayList<>();
                            int counter = 0;
                            // Posts without "rates_array_integers" are skipped; each value in the
                            // field must be a Number, or the loop throws a ClassCastException.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if(null!= document.get("rates_array_integers")){
                                    ArrayList<Number> ratings = (ArrayList<Number>) document.get("rates_array_integers");
                                    for (Number rating : ratings){
                                        averageRating +=rating.doubleValue();
                                        counter++;
                                        allRatings.add(rating);

                                    }

                                }
                            }
                            // Mean over every individual rating across all of the owner's posts,
                            // not a mean of per-post means. Example: posts rated [4, 5] and [3]
                            // give (4+5+3)/3 = 4.0. With no ratings at all the average stays 0.0.
                            final double finalAverageRating = counter == 0 ? 0.0 : averageRating/counter;

                            // update() changes only these two fields, and a failure is ignored
                            // because only the success listener is attached.
                            FirebaseFirestore.getInstance()
                                    .collection("hurdlers")
                                    .document(ownerId)
                                    .update("averageRating", finalAverageRating,"ratings_received",allRatings)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            Log.d("RATING SYNC","SUCCESSFULLY UPDATED TO " + String.valueOf(finalAverageRating));
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Gathers the permissions declared by the PermissionsFragment classes among the items. If any
     * are missing it requests them, saves the items and menu id, and returns false; otherwise it
     * returns true.
     */
    private boolean checkPermissionsHandleIfNeeded(List<NavItem> queueItems, int menuItemId){
        boolean permitted = true;
        // Runtime permissions exist only from API 23, so older devices always get true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            List<String> requiredPermissions = new ArrayList<String>();
            // Check for each permission in each item
            for(NavItem item : queueItems){
                if(PermissionsFragment.class.isAssignableFrom(item.getFragment())){
                    try{
                        // Each fragment class is created through its no-argument constructor just
                        // to read its permission list. Any failure is swallowed, and that item
                        // then adds nothing.
                        PermissionsFragment pf = (PermissionsFragment)item.getFragment().newInstance();
                        for(String s : pf.requiredPermissions()){
                            if(!requiredPermissions.contains(s)){
                                requiredPermissions.add(s);
                            }
                        }
                    } catch (Exception e){
                    }
                }
            }
            if(requiredPermissions.size()>1){
                boolean allPermited = true;
                for(String s : requiredPermissions){
                    if(checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED){
                        allPermited = false;
                    }
                }
                // While the request is pending the queued items are stored for later, and the
                // caller sees false.
                if(allPermited == false){
                    requestPermissions(requiredPermissions.toArray(new String[0]), PERMISSION_REQUESTCODE);
                    queueItem = queueItems;
                    queueMenuItemId = menuItemId;
                    permitted = false;
                }
            }
        }
        return permitted;
    }

    /**
     * Tints the given drawable in place with the app icon colour and returns that same instance.
     */
    Drawable applyTint(Drawable drawable){
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.appIconColor), PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /**
     * Inflates settings_menu and gives every item that has an icon the app icon colour.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        for(int i=0;i<menu.size();i++){
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if(drawable != null){
                item.setIcon(applyTint(drawable));
            }
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // The page shown now; the adapter returns the fragment it already holds for it.
        Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        // A BackPressFragment that returns true has consumed the press; false or any other
        // fragment falls back to the default behaviour.
        if(fragment instanceof BackPressFragment){
            if(!((BackPressFragment)fragment).handleBackPress()){
                super.onBackPressed();
            }
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Forwards every result to each fragment held directly by the support fragment manager,
     * skipping null entries, so pages receive results for requests started from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if(fragmentList != null){
            for(Fragment f : fragmentList){
                if(f != null){
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // The tablet flag is read, but the tablet menu is never used.
    public boolean useTabletMenu(){
        boolean useTabletMenu = false;
        getResources().getBoolean(R.bool.isWideTablet);
        return useTabletMenu;
    }

    /**
     * Maps tab positions 0 to 3 to fixed titles. Position 4, or any other value, leaves the title
     * empty; for example, position 2 gives "Training Log".
     */
    private void setToolbarTitle(int positionId){
        String title="";
        switch(positionId){
            case 0:
                title="Home";
                break;
            case 1:
                title="Videos";
                break;
            case 2:
               title="Training Log";
                break;

            case 3:
                title="More";

                break;
        }
        setTitle(title);

    }
}
