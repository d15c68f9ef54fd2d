package com.lorrizo.hurdlex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Base of the app's tests: empty stand-ins before each test, and the usual steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class HurdlexTest {

    @Before
    public void resetBackend() {
        FirebaseFirestore.reset();
        FirebaseAuth.reset();
        FirebaseFunctions.reset();
    }

    /** FirebaseApp outlives a test's application; rebuild it on this one (Storage keeps files in its files dir). */
    @Before
    public void freshFirebaseApp() {
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Runs what is posted to the main thread, where the stand-ins complete their tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates an account (which signs it in) and returns its uid. */
    public static String signUp(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Writes a document through the app's own store API. */
    public static void put(String collection, String id, Map<String, Object> data) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(data);
        idle();
    }

    /** Reads a document's fields from the store. */
    public static Map<String, Object> doc(String collection, String id) {
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> t =
                FirebaseFirestore.getInstance().collection(collection).document(id).get();
        idle();
        return t.getResult().getData();
    }
}
