/*
 * Signs a user in with email and password through FirebaseAuth and offers a password-reset email
 * and a route to registration. It also copies the user's profile from the Firestore "hurdlers"
 * collection into the App.PREF_LOCATION preferences. After sign-in, updateSharedPreferences reads
 * the document keyed by the uid; if that read fails or finds no document it queries by an "id"
 * field, then by a "uid" field. Both query paths also rewrite the record through
 * sanitizeUserInDatabase. The activity closes on resume when a user is already signed in, after
 * a successful login, and from the toolbar back arrow.
 */
package com.lorrizo.hurdlex.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Waver;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Fetched once in onCreate and reused by loginWaver.
     */
    private FirebaseAuth mAuth;

    private EditText etEmail, etPassword;
    private Button btnLogin;

    private TextView tvForgotPassword, tvRegister;

    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mAuth = FirebaseAuth.getInstance();

        pbLoading = findViewById(R.id.pbLoading);

        btnLogin = findViewById(R.id.btnLogin);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvRegister = findViewById(R.id.tvSignUp);

        // Registration replaces this screen rather than stacking on it, so going back from
        // RegisterActivity does not return here.
        tvRegister.setOnClickListener(view -> {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        });

        btnLogin.setOnClickListener(view -> {
            // The spinner is shown first and hidden again either on the empty-field branch or when
            // the sign-in task completes in loginWaver.
            pbLoading.setVisibility(View.VISIBLE);

            // Only emptiness is checked here, and the text is not trimmed, so a single space
            // counts as input; bad formats and wrong credentials come back from FirebaseAuth and
            // are shown by loginWaver.
            if (etEmail.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty()) {
                pbLoading.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please enter an email address and password")
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                loginWaver(etEmail.getText().toString(), etPassword.getText().toString());
            }

        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Enter Your Email Address");

                // The dialog's only content is this field, created in code with the email-address
                // input type.
                final EditText input = new EditText(LoginActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String email = input.getText().toString();
                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        // An empty entry shows a hint toast instead of calling FirebaseAuth; for a
                        // sent request, only the successful case shows a toast.
                        if (email != null && !email.isEmpty()) {
                            auth.sendPasswordResetEmail(email)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(LoginActivity.this, "Please check your email to reset your password", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(LoginActivity.this, "Please provide an email address to reset your password", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses; no reset request is sent.
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any already signed-in user closes the screen as soon as it becomes visible, including on
        // first launch of this activity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Close this activity
            finish();
        }
    }

    /**
     * A read that succeeds for a document that does not exist still runs the success listener, so
     * that case goes on to the "id" and "uid" fallbacks, as a failed read does.
     */
    private void updateSharedPreferences(FirebaseUser currentUser) {
        FirebaseFirestore.getInstance()
                .collection("hurdlers")
                .document(currentUser.getUid())
                .get()
                .addOnSuccessListener(documentSnapshot -> {
                    if (!documentSnapshot.exists()) {
                        tryUpdateSharedPreferencesById(currentUser.getUid());
                        return;
                    }
                    // All seven values go through one editor, and apply commits them together in
                    // the background.
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE).edit();
                    editor.putString(App.PREF_KEY_FIRSTNAME, documentSnapshot.getString("firstName"));
                    editor.putString(App.PREF_KEY_LASTNAME, documentSnapshot.getString("lastName"));
                    editor.putString(App.PREF_KEY_USERNAME, documentSnapshot.getString("userName"));
                    editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, documentSnapshot.getString("imageUrl"));
                    editor.putString(App.PREF_KEY_PATTERN, documentSnapshot.getString("pattern"));
                    editor.putString(App.PREF_KEY_USER_ID, currentUser.getUid());
                    editor.putString(App.PREF_KEY_INSTAGRAM_USERNAME, documentSnapshot.getString("instagram"));

                    editor.apply();
                })
                .addOnFailureListener(e -> {
                    // Fall back to looking the user up by its "id" field
                    tryUpdateSharedPreferencesById(currentUser.getUid());
                });
    }

    /**
     * First fallback: queries for documents whose "id" field equals the uid and uses only the
     * first match; when nothing matches, the "uid" lookup follows.
     */
    private void tryUpdateSharedPreferencesById(String uid) {
        FirebaseFirestore.getInstance()
                .collection("hurdlers")
                .whereEqualTo("id", uid)
                .get()
                .addOnSuccessListener(querySnapshot -> {
                    // Guards the get(0) calls below, since a query that matches nothing still
                    // succeeds with an empty list.
                    if (querySnapshot.getDocuments().size() != 0) {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE).edit();
                        editor.putString(App.PREF_KEY_FIRSTNAME, querySnapshot.getDocuments().get(0).getString("firstName"));
                        editor.putString(App.PREF_KEY_LASTNAME, querySnapshot.getDocuments().get(0).getString("lastName"));
                        editor.putString(App.PREF_KEY_USERNAME, querySnapshot.getDocuments().get(0).getString("userName"));
                        editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, querySnapshot.getDocuments().get(0).getString("imageUrl"));
                        editor.putString(App.PREF_KEY_PATTERN, querySnapshot.getDocuments().get(0).getString("pattern"));
                        editor.putString(App.PREF_KEY_USER_ID, uid);
                        editor.putString(App.PREF_KEY_INSTAGRAM_USERNAME, querySnapshot.getDocuments().get(0).getString("instagram"));
                        editor.apply();

                        // Builds a Waver from the same first match so that sanitizeUserInDatabase
                        // can write a record from it.
                        Waver waver = new Waver();
                        waver.setId(uid);
                        waver.setFirstName(querySnapshot.getDocuments().get(0).getString("firstName"));
                        waver.setLastName(querySnapshot.getDocuments().get(0).getString("lastName"));
                        waver.setUsername(querySnapshot.getDocuments().get(0).getString("userName"));
                        waver.setImageUrl(querySnapshot.getDocuments().get(0).getString("imageUrl"));
                        waver.setPattern(querySnapshot.getDocuments().get(0).getString("pattern"));
                        waver.setInstagram(querySnapshot.getDocuments().get(0).getString("instagram"));

                        // Rewrite the user record under its id
                        sanitizeUserInDatabase(waver);
                    } else {
                        tryUpdateSharedPreferencesByUID(uid);
                    }
                })
                .addOnFailureListener(e -> {
                    // A failed query, like an empty result, moves on to the "uid" lookup.
                    tryUpdateSharedPreferencesByUID(uid);
                });
    }

    /**
     * Second fallback, matching a "uid" field; unlike the "id" path, it does not store the
     * instagram preference.
     */
    private void tryUpdateSharedPreferencesByUID(String uid) {
        FirebaseFirestore.getInstance()
                .collection("hurdlers")
                .whereEqualTo("uid", uid)
                .get()
                .addOnSuccessListener(querySnapshot -> {
                    if (querySnapshot.getDocuments().size() != 0) {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE).edit();
                        editor.putString(App.PREF_KEY_FIRSTNAME, querySnapshot.getDocuments().get(0).getString("firstName"));
                        editor.putString(App.PREF_KEY_LASTNAME, querySnapshot.getDocuments().get(0).getString("lastName"));
                        editor.putString(App.PREF_KEY_USERNAME, querySnapshot.getDocuments().get(0).getString("userName"));
                        editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, querySnapshot.getDocuments().get(0).getString("imageUrl"));
                        editor.putString(App.PREF_KEY_PATTERN, querySnapshot.getDocuments().get(0).getString("pattern"));
                        editor.putString(App.PREF_KEY_USER_ID, uid);
                        editor.apply();

                        Waver waver = new Waver();
                        waver.setId(uid);
                        waver.setFirstName(querySnapshot.getDocuments().get(0).getString("firstName"));
                        waver.setLastName(querySnapshot.getDocuments().get(0).getString("lastName"));
                        waver.setUsername(querySnapshot.getDocuments().get(0).getString("userName"));
                        waver.setImageUrl(querySnapshot.getDocuments().get(0).getString("imageUrl"));
                        waver.setPattern(querySnapshot.getDocuments().get(0).getString("pattern"));
                        waver.setInstagram(querySnapshot.getDocuments().get(0).getString("instagram"));

                        // Rewrite the user record under its id
                        sanitizeUserInDatabase(waver);
                    }
                })
                .addOnFailureListener(e -> {
                    // No further lookup to try
                });
    }

    /**
     * set without merge replaces the whole document named by waver.getId(), so afterwards it holds
     * exactly these seven fields. Only a successful write finishes the activity.
     */
    private void sanitizeUserInDatabase(Waver waver) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", waver.getId());
        data.put("userName", waver.getUsername());
        data.put("pattern", waver.getPattern());
        data.put("firstName", waver.getFirstName());
        data.put("lastName", waver.getLastName());
        data.put("instagram", waver.getInstagram());
        data.put("imageUrl", waver.getImageUrl());

        FirebaseFirestore.getInstance()
                .collection("hurdlers")
                .document(waver.getId())
                .set(data)
                .addOnSuccessListener(unused -> {
                    finish(); // Close this activity
                });
    }

    /**
     * The activity-scoped listener runs on the main thread and is removed when this activity
     * stops, so a result arriving after that is not delivered.
     */
    private void loginWaver(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                pbLoading.setVisibility(View.GONE);
                if (task.isSuccessful()) {
                    FirebaseUser currentUser = mAuth.getCurrentUser();
                    // The profile fetch is asynchronous, and the finish() below does not wait for
                    // it; its callbacks use the application context, so they can still write
                    // preferences after the activity closes.
                    updateSharedPreferences(currentUser);

                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    // Shows the FirebaseAuth exception message, for example for a wrong password
                    // or an unknown email.
                    builder.setMessage(task.getException().getMessage())
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }

    /**
     * Method override to handle Toolbar Back arrow clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
