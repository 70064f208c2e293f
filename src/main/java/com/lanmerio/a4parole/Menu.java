/*
 * Start screen that links to the game and the other activities and shows the saved star balance
 * and level. onCreate subscribes to a messaging topic, builds a Google API client for Games and
 * Plus, and wires each image button to launch its activity. onResume refreshes the star and level
 * labels from the same "4parole" preferences Main writes, so returning from a level shows the new
 * values. The rating dialog here only opens the store and records nothing.
 */
package com.lanmerio.a4parole;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.games.Games;

import com.google.android.gms.plus.Plus;

import com.google.firebase.messaging.FirebaseMessaging;

public class Menu extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    ImageButton startButton;
    ImageButton infoButton;
    ImageButton rateButton;
    ImageButton trainingButton;
    ImageButton giftcodeButton;
    ImageButton challengeButton;
    TextView starsView;

    // Client delle API Google
    GoogleApiClient googleApiClient;

    /**
     * Static so MessagingService can use it as the notification's small icon without a Menu
     * instance.
     */
    public static int getIconResource(){
        return R.drawable.iconwhite;
    }

    /**
     * Formats prefix?id=<package name> and flags the store to open in its own document task
     * without staying in this app's history.
     */
    private Intent buildStoreIntent(final String prefixUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", prefixUrl, getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Market scheme first, then the web store page if no app handles it.
     */
    public void openStorePage(){
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("http://play.google.com/store/apps/details"));
        }
    }

    /**
     * Unlike Main's version, neither answer writes any preference, so this dialog can be shown any
     * number of times.
     */
    public void showRatingDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Ti piace questo gioco? Lo valuteresti con 5 stelle per invogliarmi ad aggiungere sempre nuovi livelli? :)")
                .setCancelable(true)
                .setPositiveButton("Sì", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openStorePage();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Showing the alert message
        alertDialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        getSupportActionBar().hide();

        //Gestione Firebase
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        // Registers this activity for connection success, suspension and failure, whose callbacks
        // below have empty bodies.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();


        rateButton = findViewById(R.id.ratenew);
        startButton = findViewById(R.id.inizia);
        infoButton = findViewById(R.id.info);
        trainingButton = findViewById(R.id.allenamento);
        giftcodeButton = findViewById(R.id.giftcode);

        challengeButton = findViewById(R.id.sfida);

        startButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainActivityIntent = new Intent(getApplicationContext(), Main.class);
                        startActivity(mainActivityIntent);
                    }
                }
        );

        infoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent popupInfoActivityIntent = new Intent(getApplicationContext(), PopupInfo.class);
                        startActivity(popupInfoActivityIntent);
                    }
                }
        );

        trainingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent timedChallengeActivityIntent = new Intent(getApplicationContext(), TimedChallenge.class);
                        // Passes a "playing" extra of 0 for TimedChallenge to read.
                        timedChallengeActivityIntent.putExtra("playing", 0);
                        startActivity(timedChallengeActivityIntent);
                    }
                }
        );

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showRatingDialog();
            }
        });

        challengeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent liveIntent = new Intent(getApplicationContext(), Live.class);
                        startActivity(liveIntent);
                    }
                }
        );

        giftcodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent giftcodeIntent = new Intent(getApplicationContext(), Giftcode.class);
                        startActivity(giftcodeIntent);
                    }
                }
        );

        starsView = findViewById(R.id.stars);
    }

    /**
     * Required by the implemented connection interfaces; all three callbacks take no action.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Reads both values on every resume so progress made in Main shows up; missing keys fall back
     * to Main.defaultStars and level 0, shown as "Liv: 1".
     */
    @Override
    public void onResume() {
        super.onResume();

        starsView = findViewById(R.id.stars);
        SharedPreferences prefs = getSharedPreferences("4parole", Context.MODE_PRIVATE);
        int stars = prefs.getInt("stars", Main.defaultStars);
        starsView.setText(String.valueOf(stars));
        TextView levelView = findViewById(R.id.actualLevel);
        levelView.setText("Liv: " + String.valueOf((prefs.getInt("level", 0) + 1)));
    }

}
