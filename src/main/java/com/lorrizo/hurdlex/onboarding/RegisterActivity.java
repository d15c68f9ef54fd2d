/*
 * Signs up a new user through a chain of checks and async calls. The register button first checks
 * the text fields locally, then queries the hurdlers collection for the lowercased username. It
 * re-checks the email and password, asks for consent, creates a Firebase Auth account and writes a
 * hurdlers document keyed by the new uid. Each step starts the next from its callback, and the
 * progress bar shown on click is hidden again on the branches that stop the chain. Profile fields
 * go into the shared preferences file after account creation and again after the Firestore write,
 * which then closes the activity.
 */
package com.lorrizo.hurdlex.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Waver;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etUsername;
    private EditText etEmail;
    private EditText etPassword;
    private Button btnRegister;
    private Toolbar toolbar;
    private FirebaseAuth mAuth;
    FirebaseFirestore db;
    /**
     * Set only from the username query callback, so it holds the outcome of the most recent
     * completed check.
     */
    private boolean usernameIsValid;
    private ProgressBar pbLoading;

    /**
     * Written as the pattern value into the Waver, its Firestore document and the preferences.
     */
    String selectedPattern = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        pbLoading = findViewById(R.id.pbLoading);

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etUsername = findViewById(R.id.etUsername);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnRegister = findViewById(R.id.btnRegister);

        // Any failed local check shows one dialog listing every problem; only a full pass starts
        // the remote username check.
        btnRegister.setOnClickListener(view -> {
            pbLoading.setVisibility(View.VISIBLE);
            if (validateInformation()) {
                // The username is lowercased and trimmed here and again in the query, so " Bob "
                // is looked up as "bob".
                validateAndRegisterUser(etUsername.getText().toString().toLowerCase().trim());
            } else {
                pbLoading.setVisibility(View.GONE);
                // Only the first-name line lacks a leading newline, so when first name is filled
                // the message starts with a blank line.
                String message = "";

                if (etFirstName.getText().toString().isEmpty()) {
                    message = "⚠️ First Name is empty";
                }
                if (etLastName.getText().toString().isEmpty()) {
                    message = message + "\n⚠️Last Name is empty";
                }
                if (etUsername.getText().toString().isEmpty()) {
                    message = message + "\n⚠️User Name is empty";
                }
                if (etEmail.getText().toString().isEmpty()) {
                    message = message + "\n⚠️Email Address is empty";
                }
                // An empty email fails this test too, so it adds both email lines;
                // validateInformation has no '@' test, so a missing '@' is only listed when
                // another field also fails.
                if (!etEmail.getText().toString().contains("@")) {
                    message = message + "\n⚠️Invalid Email Address";
                }
                if (etPassword.getText().toString().isEmpty()) {
                    message = message + "\n⚠️Password is empty";
                }
                // An empty password likewise adds both password lines.
                if (etPassword.getText().toString().length() < 6) {
                    message = message + "\n⚠️Password must be at least 6 characters";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sign Up Error")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialogInterface, i) -> {
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once any account is signed in, for example after a successful sign-up, returning here
        // closes the screen.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            finish();
        }
    }

    private void createUserInFirebase(String email, String password) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser firebaseUser = mAuth.getCurrentUser();
                        // Starts the Firestore write without waiting for it; the preferences below
                        // are stored now, and saveInformationToDevice stores the name and id keys
                        // again once that write succeeds.
                        addWaverToDatabase(firebaseUser);
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                                App.PREF_LOCATION, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(App.PREF_KEY_FIRSTNAME, etFirstName.getText().toString()
                                .trim());
                        editor.putString(App.PREF_KEY_LASTNAME, etLastName.getText().toString().trim());
                        editor.putString(App.PREF_KEY_USERNAME, etUsername.getText().toString()
                                .toLowerCase().trim());
                        editor.putString(App.PREF_KEY_USER_ID, firebaseUser.getUid());
                        // The same pattern as the Firestore document: selectedPattern, which is
                        // never assigned in this class and stays "".
                        editor.putString(App.PREF_KEY_PATTERN, selectedPattern);
                        editor.apply();
                        Toast.makeText(this, "Account created! You are now logged in.", Toast.LENGTH_LONG).show();
                    } else {
                        pbLoading.setVisibility(View.GONE);
                        showErrowDialog("An unknown error occurred");
                    }
                });
    }

    /**
     * Account creation starts only from Agree; Cancel or dismissing the dialog hides the progress
     * bar and ends the flow.
     */
    private void showConsentDialog(String email, String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Hurdlex has a ZERO TOLERANCE policy for objectionable content " +
                        "or abusive users. " +
                        "To join our community, you must agree to not engage in any abusive " +
                        "or inappropriate " +
                        "activities while using Hurdlex. This includes but is not limited to " +
                        "profanity, bullying, hate speech, nudity, and off topic posts.")
                .setTitle("User Agreement")
                .setNegativeButton("Cancel", (dialogInterface, i) ->
                        pbLoading.setVisibility(View.GONE))
                .setOnCancelListener(dialogInterface -> pbLoading.setVisibility(View.GONE))
                .setPositiveButton("Agree", (dialogInterface, i) ->
                        createUserInFirebase(email, password));

        AlertDialog alertDialog = builder.create();
        // Skipped when the activity is already closing, so no dialog is attached to a window that
        // is going away.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Reached only after the username query finds no match; an email such as "abc" with no '@' is
     * rejected here, since the click handler did not test for it.
     */
    private void registerUser(String email, String password) {
        if (isValidEmail(email) && password.length() >= 6) {
            showConsentDialog(email, password);
        } else if (!isValidEmail(email)) {
            pbLoading.setVisibility(View.GONE);
            showErrowDialog("Invalid Email Address");
        } else if (password.length() < 6) {
            pbLoading.setVisibility(View.GONE);
            showErrowDialog("Password must be at least 6 characters");
        }
    }

    /**
     * Used for every remote failure; it cannot be dismissed by tapping outside, only by OK.
     */
    private void showErrowDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Sign Up Error")
                .setCancelable(false)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                });
        AlertDialog alertDialog = builder.create();
        if (!isFinishing()) alertDialog.show();
    }


    /**
     * The document id is the auth uid, giving one document per account. The username is stored
     * lowercased and trimmed, which the username query relies on, while first and last names are
     * stored as typed. The progress bar is hidden before the write starts.
     */
    private void addWaverToDatabase(FirebaseUser firebaseUser) {
        pbLoading.setVisibility(View.GONE);
        Waver waver = new Waver(firebaseUser.getUid(), etUsername.getText().toString(),
                selectedPattern);
        waver.setFirstName(etFirstName.getText().toString());
        waver.setLastName(etLastName.getText().toString());
        waver.setUsername(etUsername.getText().toString().toLowerCase().trim());
        Map<String, String> data = new HashMap<>();
        data.put("uid", waver.getId());
        data.put("userName", waver.getUsername());
        data.put("pattern", waver.getPattern());
        data.put("firstName", waver.getFirstName());
        data.put("lastName", waver.getLastName());
        db.collection("hurdlers").document(firebaseUser.getUid()).set(data)
                .addOnSuccessListener(unused -> saveInformationToDevice(waver))
                .addOnFailureListener(e -> showErrowDialog("An unknown error occurred"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Checks only emptiness and password length; the '@' test is left to registerUser.
     */
    private boolean validateInformation() {
        return !etFirstName.getText().toString().isEmpty() && !etLastName.getText().toString().isEmpty()
                && !etPassword.getText().toString().isEmpty() && etPassword.getText().toString().length() >= 6
                && !etEmail.getText().toString().isEmpty() && !etUsername.getText().toString().isEmpty();
    }

    /**
     * Any string containing '@' passes, for example "@" alone.
     */
    public static boolean isValidEmail(String email) {
        return email.contains("@");
    }

    public boolean validateAndRegisterUser(String username) {
        // Matches the userName field written by addWaverToDatabase, so names are compared in
        // lowercase only.
        db.collection("hurdlers").whereEqualTo("userName",
                        username.toLowerCase().trim())
                .get().addOnSuccessListener(queryDocumentSnapshots -> {
                    // An empty result means no stored account uses this name yet.
                    if (queryDocumentSnapshots.getDocuments().size() == 0) {
                        setUsernameIsValid(true);
                        registerUser(etEmail.getText().toString(), etPassword.getText().toString());
                    } else {
                        showErrowDialog("This username has been taken!");
                        setUsernameIsValid(false);
                        pbLoading.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(e -> {
                    showErrowDialog("This username is not available");
                    pbLoading.setVisibility(View.GONE);
                });
        return usernameIsValid;
    }

    private void setUsernameIsValid(boolean usernameIsValid) {
        this.usernameIsValid = usernameIsValid;
    }

    /**
     * Overwrites the name and id keys stored after account creation with the Waver's values and
     * adds the photo URL, leaving the pattern key as stored earlier. Names come from the Waver
     * here, not trimmed input. Finishing here ends the sign-up flow.
     */
    private void saveInformationToDevice(Waver waver) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                App.PREF_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(App.PREF_KEY_FIRSTNAME, waver.getFirstName());
        editor.putString(App.PREF_KEY_LASTNAME, waver.getLastName());
        editor.putString(App.PREF_KEY_USERNAME, waver.getUsername());
        editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, waver.getImageUrl());
        editor.putString(App.PREF_KEY_USER_ID, FirebaseAuth.getInstance().getUid());
        editor.apply();
        finish();
    }
}
