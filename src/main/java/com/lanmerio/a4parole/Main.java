/*
 * Runs one level of a word puzzle. Each level takes five consecutive entries of a string array:
 * four clue words are shown, and the player types the fifth as the answer. Stars, current level,
 * hints used, rating state and a promo flag live in the "4parole" shared preferences, which Menu
 * also reads. A correct answer saves the next level and relaunches this activity, so onCreate
 * rebuilds everything from the saved level. Hints spend stars to prefill the answer field with the
 * solution's first letters, and listeners keep that prefix and the underscore display in step.
 */
package com.lanmerio.a4parole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Main extends AppCompatActivity {

    /**
     * Starting balance when no "stars" value is saved yet; Menu uses the same default when it
     * shows the balance.
     */
    static int defaultStars = 30;
    TextView[] wordViews;
    EditText solutionInput;
    ImageButton okButton;
    FloatingActionButton fab;
    ShareButton shareButton;
    TextView hintView;
    TextView starsView;
    TextView levelView;
    Button moreStarsButton;
    SharedPreferences prefs;

    // Variabili
    int stars = 15;
    /**
     * Number of solution letters revealed by hints on the current level, persisted under
     * "suggestion" and reset to 0 when a level is solved.
     */
    int hintsUsed = 0;
    /**
     * A hint costs hintCost while hintsUsed is at most this value and expensiveHintCost after
     * that; with 0, only the first hint of a level is cheap.
     */
    int freeHintLimit = 0;

    int levelIndex = 0;
    /**
     * Index in levels of the current level's first clue word, levelIndex * 5; the solution sits at
     * levelOffset + 4.
     */
    int levelOffset;
    /**
     * Every levelInterval-th level skips the post-solve ad and may show the rating dialog instead.
     */
    int levelInterval = 25;

    /**
     * Flat array loaded in onCreate where each level spans five entries, four clues then the
     * solution, so the level count is levels.length / 5.
     */
    String[] levels;
    /**
     * Uppercased solution with every non-letter stripped, matching how checkAnswer cleans the
     * typed input.
     */
    String solution;
    boolean levelAdvanced = false;

    /**
     * Both costs are recomputed in onCreate from the level; these initial values only hold before
     * that.
     */
    int hintCost = 1;
    int expensiveHintCost = 5;

    /**
     * Probability, tested against Math.random(), that solving a level shows the interstitial ad.
     */
    float adChance = 0.25f;

    /**
     * Null until the load callback in onCreate delivers an ad, and set back to null if loading
     * fails, so every show is guarded by a null check.
     */
    InterstitialAd interstitialAd; //<~ la pubblicità

    /**
     * Shown instead of advancing when the last level is answered correctly; its only button just
     * dismisses it.
     */
    public void showAllLevelsCompleted(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Congratulazioni, hai completato i livelli a disposizione! Aspetta il prossimo aggiornamento per i nuovi livelli.");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Falls back to defaultStars on first run, when nothing is stored.
     */
    public void loadStars(){
        stars = prefs.getInt("stars", defaultStars);
    }

    /**
     * The save helpers use commit, which writes synchronously, so values are stored before a
     * following relaunch or finish.
     */
    public void saveStars(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("stars", stars);
        editor.commit();
    }

    public void saveLevel(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("level", levelIndex);
        editor.commit();
    }

    public void saveSuggestion(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("suggestion", hintsUsed);
        editor.commit();
    }

    /**
     * Restores the revealed-letter count and refills the answer field from it, so solution must
     * already be set when this runs.
     */
    public void loadSuggestion(){
        hintsUsed = prefs.getInt("suggestion", 0);
        updateSolutionField();
    }

    public int getSavedLevel(){
        return prefs.getInt("level", 0);
    }

    /**
     * Records the level at which the rating was postponed, so onCreate does not ask again on that
     * same level.
     */
    public void saveLevelAsked(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("levelAsked", levelIndex);
        editor.commit();
    }

    public int getLevelAsked(){
        return prefs.getInt("levelAsked", 0);
    }

    /**
     * Once set, onCreate never offers the rating dialog again.
     */
    public void markRated(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rated", 1);
        editor.commit();
    }

    public int getRated(){
        return prefs.getInt("rated", 0);
    }

    /**
     * One star for levels 0–29, one more every 30 levels, capped at 10; e.g. levelIndex 75 gives 1
     * + 2 = 3, and levelIndex 300 would give 11, clamped to 10.
     */
    public int computeHintCost(){
        int hcost = 1 + levelIndex / 30;
        if (hcost < 10) {
            return hcost;
        }
        return 10;
    }

    /**
     * Called on solving so the next level starts with no letters revealed; saved at once because
     * the activity is relaunched right after.
     */
    public void resetHints(){
        hintsUsed = 0;
        saveSuggestion();
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no app
     * can handle it.
     */
    public void openStorePage(){
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("http://play.google.com/store/apps/details"));
        }
    }

    /**
     * Yes opens the store and marks rated, no only marks rated, and not now saves the current
     * level as asked so the prompt returns on a later interval level.
     */
    public void showRatingDialog(){
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Ti piace questo gioco? Lo valuteresti con 5 stelle per invogliarmi ad aggiungere sempre nuovi livelli? :)");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openStorePage();
                        markRated();
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton("No, non chiedermelo più", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                markRated();
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNeutralButton("Non ora", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveLevelAsked();
                dialog.cancel();
            }
        });

        // Showing the alert message
        alertDialogBuilder.create().show();
    }

    /**
     * Cleans input the same way the solution was built, uppercase and letters only, so typed
     * spaces or punctuation are ignored; e.g. "sole!" becomes "SOLE".
     */
    private void checkAnswer(){
        String input = solutionInput.getText().toString().toUpperCase();
        input = input.replaceAll("[^a-zA-Z]+","");
        if (input.equalsIgnoreCase(solution)) {
            // La risposta è giusta: aumento il livello, salvo lo stato del gioco e apro il nuovo livello
            stars += 1;

            saveStars();

            // Advances only when this is not the last level: with 500 entries there are 100
            // levels, the last is index 99, so only indices 0–98 move on.
            if (levelIndex < levels.length / 5 - 1){
                levelIndex += 1;
                saveLevel();
                Toast.makeText(getApplicationContext(), "Livello risolto", Toast.LENGTH_SHORT).show();
                resetHints();

                // A fresh Main is started for the new level and this one finished, so onCreate
                // reloads words, costs and hints from the saved level.
                Intent mainActivityIntent = new Intent(getApplicationContext(), Main.class);
                startActivity(mainActivityIntent);

                levelAdvanced = true;

                // On multiples of levelInterval the ad is skipped because the new level may open
                // the rating dialog; otherwise it shows with probability adChance if an ad has
                // loaded.
                if (levelIndex % levelInterval != 0){ //<~ Se non si sta sbloccando il livello particolare non mostro pubblicità
                    if (Math.random() < adChance){
                        if (interstitialAd != null) {
                            interstitialAd.show(this);
                        }
                    }
                }

                // Finishing removes the solved level's instance, so back from the new level does
                // not return to it.
                finish();
            } else {
                showAllLevelsCompleted();
                // Takes back the star added above, so answering the final level again leaves the
                // balance unchanged.
                stars -=1;
                saveStars();
            }

        } else {
            // La risposta è sbagliata
            Toast.makeText(getApplicationContext(), "Risposta sbagliata", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a view intent for prefix?id=<package name>; the flags keep the store out of this
     * app's history and open it as a separate document task.
     */
    private Intent buildStoreIntent(final String prefixUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", prefixUrl, getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Writes the bitmap to cache/images/image.png, overwriting the previous file, and once it is
     * written offers it to other apps through the FileProvider.
     */
    private void shareBitmap(Bitmap bitmap){
        // Creates the images subfolder of the cache directory if needed; the result is ignored
        // because an existing folder also reports false.
        File imagePath = new File(getApplicationContext().getCacheDir(), "images");
        imagePath.mkdirs();
        try {
            FileOutputStream os = new FileOutputStream(imagePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If writing fails, nothing is shared.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File newFile = new File(imagePath, "image.png");
        // FileProvider maps the file to a content URI only if this authority and the cache images
        // path are configured for the provider; receivers read it through the read grant below.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lanmerio.a4parole.fileprovider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri) );
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Copies the window from the drawing cache into a new bitmap before the cache is destroyed,
     * then sets it as the share button's photo content; it runs when that button is clicked.
     */
    public void shareScreenshot(){
        View content = findViewById(android.R.id.content).getRootView();
        content.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());

        content.destroyDrawingCache();

        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

        shareButton.setShareContent(sharePhotoContent);
    }

    public void useHint(){
        // No more hints once every letter of the solution is revealed.
        if (hintsUsed < solution.length()) {
            int cost = hintCost;
            if (hintsUsed > freeHintLimit){
                cost = expensiveHintCost;
            }

            // Same as stars < cost; e.g. 4 stars against an expensive cost of 5 is refused and
            // nothing is charged.
            if (stars <= cost - 1) {
                Toast.makeText(getApplicationContext(), "Non hai le stelle sufficienti", Toast.LENGTH_SHORT).show();
            } else {
                stars -= cost;
                saveStars();
                updateStarsView();
                // Incrementing before updateSolutionField makes the refill include the newly
                // revealed letter.
                hintsUsed += 1;
                updateSolutionField();
            }
        }
    }

    public void updateStarsView(){
        starsView.setText(String.valueOf(stars));
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces whatever was typed with the first hintsUsed letters of the solution; e.g. solution
     * "SOLE" with 2 hints gives "SO", with the cursor after it.
     */
    public void updateSolutionField(){
        String solutionTyped = "";
        char[] solutionChars = solution.toCharArray();
        for (int i = 0; i < solution.length(); i++){
            if (i < hintsUsed){
                solutionTyped += solutionChars[i];
            }
        }
        solutionInput.setText(solutionTyped);
        solutionInput.setSelection(solutionInput.getText().length()); //<~ pone il cursore alla fine
    }

    public void showHintDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Quotes the same price useHint will charge, choosing the expensive one under the same
        // hintsUsed > freeHintLimit test.
        String message = "Vuoi ottenere un indizio al costo di " + String.valueOf(hintCost) + " stella/e? (potrebbe essere mostrata una pubblicità)";
        if (hintsUsed > freeHintLimit){
            message = "Il prossimo indizio ti costerà " + String.valueOf(expensiveHintCost) + " stelle. Vuoi continuare? (potrebbe essere mostrata una pubblicità)";
        }
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Sì",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The ad, if loaded, shows before the hint is applied; useHint still
                        // checks the balance, so the ad can appear even when the hint is refused.
                        if (interstitialAd != null) {
                            interstitialAd.show(Main.this);
                        }
                        useHint();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * One slot per solution letter, typed letters first and underscores after; e.g. a four-letter
     * solution with "SO" typed gives "S O _ _ ".
     */
    public void updateHintDisplay(){
        String hint = "";
        for (int i = 0; i < solution.length(); i++){
            if (i < solutionInput.getText().length()){
                hint += solutionInput.getText().toString().toCharArray()[i] + " ";
            } else {
                hint = hint + "_ ";
            }
        }
        hintView.setText(hint);
    }

    /**
     * Request 1 is the Popup launched in onCreate and adds its returned "stars" extra; request 2
     * is the screen opened by the more-stars button and, on success, captures the window and
     * passes it to shareBitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                stars += data.getIntExtra("stars", 0);
                saveStars();
                updateStarsView();
            }
        }
        if (requestCode == 2) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                View content = findViewById(android.R.id.content).getRootView();
                content.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
                shareBitmap(bitmap);
            }
        }
    }

    /**
     * While the "provaParoleACatena" flag is true (its default), back opens a promo dialog instead
     * of leaving; every button and a cancel finish the activity, and only the refusal button
     * clears the flag so later presses use default back handling.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        boolean showPopup = prefs.getBoolean("provaParoleACatena", true);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(this);


        // Add action buttons
        View v = inflater.inflate(R.layout.sampleadv, null);
        alertDialogBuilder.setView(v);
        alertDialogBuilder.setMessage("Vuoi provare Parole a Catena?")
                .setPositiveButton("No, non chiedermelo più", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("provaParoleACatena", false);
                        editor.commit();
                        finish();
                    }
                })
                .setNegativeButton("Non ora", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNeutralButton(" Scarica gratis ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanmerio.wordschain")));
                        } catch (ActivityNotFoundException anfe) {
                            //Scarica pure dal browser
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanmerio.wordschain")));
                        }
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });


        // Button colours are set after show because getButton returns the button only once the
        // dialog has been shown.
        if (showPopup){
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null){
                Log.d("COLORARE", "QUI");
                neutralButton.setBackgroundColor(getResources().getColor(R.color.verdeacqua));
                neutralButton.setTextColor(getResources().getColor(android.R.color.white));
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Order matters: prefs must exist before loadStars, levels and levelIndex before the words and
     * solution, and solution before loadSuggestion, updateHintDisplay and the length filter, which
     * all read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext()); //<~ inizializzazione dell'sdk

        getSupportActionBar().hide();

        setContentView(R.layout.activity_main);

        wordViews = new TextView[4];
        wordViews[0] = findViewById(R.id.word0);
        wordViews[1] = findViewById(R.id.word1);
        wordViews[2] = findViewById(R.id.word2);
        wordViews[3] = findViewById(R.id.word3);

        okButton = findViewById(R.id.ok);
        solutionInput = findViewById(R.id.solution);

        fab = findViewById(R.id.fab);
        hintView = findViewById(R.id.hint);
        starsView = findViewById(R.id.stars);
        levelView = findViewById(R.id.actualLevel);
        shareButton = findViewById(R.id.share);

        prefs = getSharedPreferences("4parole", Context.MODE_PRIVATE);

        moreStarsButton = findViewById(R.id.altrestelle);

        moreStarsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ObtainStars.class);
                        // Request code 2 routes this screen's result to the screenshot-sharing
                        // branch of onActivityResult.
                        startActivityForResult(intent, 2);
                    }
                }
        );

        //Preparazione della pubblicità interstitial
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Loads asynchronously; until onAdLoaded runs, interstitialAd stays null and the ad calls
        // are skipped.
        InterstitialAd.load(this, getString(R.string.video_mobfox), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("ContentValues", loadAdError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                    }
                }
        );

        loadStars();
        updateStarsView();

        levels =  getApplicationContext().getResources().getStringArray(R.array.levels);

        levelIndex = getSavedLevel();

        hintCost = computeHintCost();
        // The expensive price is always four above the base; e.g. base 3 gives 7.
        expensiveHintCost = hintCost + 4;

        // The label is one-based, so index 0 shows "Liv: 1".
        levelView.setText("Liv: " + String.valueOf(levelIndex+1));

        levelOffset = levelIndex * 5;

        for(int i = 0; i < 4; i++){
            wordViews[i].setText(levels[levelOffset + i].toUpperCase());
        }

        String solutionWord = levels[levelOffset + 4].toUpperCase();
        solutionWord = solutionWord.replaceAll("[^a-zA-Z]+","");
        solution = solutionWord;

        // The Popup is opened on every level except the last, and its result comes back as request
        // 1.
        if (levelIndex < levels.length / 5 - 1){
            Intent intent = new Intent(getApplicationContext(), Popup.class);
            startActivityForResult(intent, 1);
        }

        // Runs only after solution is set, because it refills the answer field from it.
        loadSuggestion();

        // Preparazione dei listener
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAnswer();
                    }
                }
        );

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintDialog();
            }
        });

        // Tapping the field re-applies the hinted prefix and discards any other typing.
        solutionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSolutionField();
            }
        });

        // Enter submits the answer; returning true consumes the key so no newline reaches the
        // field.
        solutionInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    checkAnswer();
                    return true;
                }
                return false;
            }
        });

        solutionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });

        // Each edit refreshes the slot display; if the text gets shorter than the revealed prefix,
        // the hinted letters are written back, which fires this watcher again with a long-enough
        // text.
        solutionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateHintDisplay();
                if (solutionInput.getText().toString().length() < hintsUsed){
                    updateSolutionField();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        updateHintDisplay();

        InputFilter[] filterArray = new InputFilter[1];
        // Caps input at the solution length so no more letters can be typed than there are slots.
        filterArray[0] = new InputFilter.LengthFilter(solution.length());
        solutionInput.setFilters(filterArray);

        // On every 25th level except 0, asks for a rating unless already rated or postponed on
        // this exact level.
        if (levelIndex % levelInterval == 0 && levelIndex != 0){ //<~ mostra popup ogni tot livelli  >(se non già mostrato in passato)
            if (getRated() == 0 && getLevelAsked() != levelIndex){
                showRatingDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        // Stores the hint count each time the activity leaves the foreground.
        saveSuggestion();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloads stars because another screen may have written a new balance to the shared
        // preferences while this one was paused.
        super.onResume();

        loadStars();
        updateStarsView();
    }

}
