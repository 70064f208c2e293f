/*
 * Runs one round of a word-guessing game. It picks a random dictionary word, downloads its Italian
 * Wiktionary entry in the background, and shows the first four entries of the synonyms section as
 * clues. The answer field is prefilled with the word's first letter and mirrored as a letter
 * pattern. A correct answer updates the solved counter in preferences and starts a fresh instance
 * of this activity with a "playing" code. onCreate reads that code to choose between the intro
 * dialog, the reward dialog and a direct fetch. The static currentWord is shared across instances,
 * and it is saved in onDestroy so a later round can restore it.
 */
package com.lanmerio.a4parole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class TimedChallenge extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static, so it outlives each round and is shared by the old and new instances during a
     * transition.
     */
    public static String currentWord = "";
    TextView word0View, word1View, word2View, word3View, starsView, hintView, solvedView;
    EditText solutionInput;

    SharedPreferences prefs;

    ImageButton okButton;
    Button skipButton;
    int stars;

    InterstitialAd ad;
    /**
     * Built by fetchNewWord and read by FetchSynonyms when it runs.
     */
    String url = "";
    /**
     * Reloaded from preferences in updateSolvedView, and nextLevel decides the reward from it.
     */
    int timesSolved = 1;
    int solvedGoal = 30;
    int starsReward = 1;
    int bonusStars = 2;
    String pendingWord = "";
    /**
     * true from onCreate until onPause, and showDialog only shows a dialog while it is true.
     */
    boolean isActive = false;
    /**
     * Chance per round change (15%) that a loaded interstitial is shown.
     */
    double adChance = 0.15;
    /**
     * Number of leading letters kept in the answer field.
     */
    int hintLength = 1;

    /**
     * Reads every line of the UTF-8 asset, then draws indices until one lands on a word longer
     * than three characters. An empty file makes nextInt(0) throw, and that exception, like any
     * read error, is swallowed so the method returns "".
     */
    public static String loadRandomWord(Context context) {
        List<String> wordsList = null;
        String chosenWord = "";
        try (InputStream inputStream = context.getAssets().open("dizionario.txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = reader.readLine();
            wordsList = new ArrayList<String>();


            while (line != null) {
                wordsList.add(line);
                line = reader.readLine();
            }
            while (chosenWord == "") {
                // Each pass makes a new Random seeded from the clock, so draws within the same
                // millisecond repeat the same index until the clock moves on.
                int random = new Random(System.currentTimeMillis()).nextInt(wordsList.size());
                if (wordsList.get(random).length() > 3)
                    chosenWord = wordsList.get(random);
            }

        } catch (Exception e) {
        }

        return (chosenWord);
    }

    /**
     * The load is asynchronous: ad becomes non-null only when onAdLoaded runs, and a failure
     * resets it to null.
     */
    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.video_mobfox), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("ContentValues", loadAdError.toString());
                ad = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
                Log.i("ContentValues", "onAdLoaded");
            }
        });
    }

    /**
     * Re-reads the stored total, then writes that total plus nstar, and the view keeps showing the
     * old total. For example, a stored 5 with nstar 1 stores 6 while the screen still shows 5.
     */
    public void addStars(int nstar) {
        updateStarsView();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("stars", stars + nstar);
        edit.commit();
    }

    /**
     * Backing out of the loading dialog closes the whole round.
     */
    public void showLoading(ProgressDialog pDialog) {
        pDialog.setMessage("\tCaricamento...");
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        pDialog.show();
    }

    /**
     * "ZZZ" is the marker meaning no saved word, and any other saved value replaces currentWord.
     */
    public void loadLastWord() {
        String lastWord = prefs.getString("lasttimesolved", "ZZZ");
        if (!lastWord.equals("ZZZ")) {
            currentWord = lastWord;
            Log.d("LEGGO ZZZ", lastWord);
        }

    }

    /**
     * A random word is always drawn first, and load=true then swaps in the saved word if there is
     * one. The fetch task picks up the url field set here.
     */
    public void fetchNewWord(boolean load){


            currentWord = loadRandomWord(getApplicationContext());
            if (load)
            loadLastWord();
            Log.d("PAROLA", currentWord);

            url = "https://it.wiktionary.org/w/api.php?action=query&titles=" + currentWord + "&prop=extracts&exchars=4000&explaintext=true&format=json";
            new FetchSynonyms().execute();

    }


    /**
     * With exit=false, pressing Ok calls cancel, which fires the cancel listener, so both Ok and
     * Back lead to fetchNewWord(true). With exit=true, both paths close the activity. While the
     * activity is paused nothing is shown, so no fetch follows.
     */
    public void showDialog(String text, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (exit)
                            finish();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (exit) {
                    dialog.cancel();
                    finish();
                } else {
                    fetchNewWord(true);
                    dialog.cancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        if (isActive)
            alert.show();
    }

    public void updateStarsView() {
        // When no total is stored, the default comes from Main.defaultStars.
        stars = prefs.getInt("stars", Main.defaultStars);
        starsView.setText(String.valueOf(stars));
    }

    public void updateSolvedView() {
        timesSolved = prefs.getInt("timesolved", 0);
        // Shown as a solved-over-goal count, e.g. "12/30".
        solvedView.setText(String.valueOf(timesSolved) + "/" + solvedGoal);
    }

    /**
     * With hintLength 1 and the word "casa", the field becomes "C". Setting the text also fires
     * the text watcher, which redraws the hint.
     */
    public void showFirstLetters() {
        String output = "";
        for (int i = 0; i < currentWord.length(); i++) {
            if (i < hintLength) {
                output += currentWord.toUpperCase().toCharArray()[i];
            }
        }
        solutionInput.setText(output);
        // Moves the cursor past the prefilled letters so typing continues after them.
        solutionInput.setSelection(solutionInput.getText().length());
    }

    /**
     * Builds one slot per letter of the word, a typed character or an underscore, each followed by
     * a space. For example, "casa" with input "Ca" gives "C a _ _ ". Input beyond the word's
     * length is ignored.
     */
    public void updateHint() {
        String output = "";
        for (int i = 0; i < currentWord.length(); i++) {
            if (i < solutionInput.getText().length()) {

                output += solutionInput.getText().toString().toCharArray()[i] + " ";

            } else

                output += "_ ";
        }
        hintView.setText(output);

    }

    /**
     * The comparison ignores case. Clearing the field on a miss fires the text watcher, which puts
     * the first letter back.
     */
    public void checkAnswer() {
        if (solutionInput.getText().toString().toLowerCase().equals(currentWord.toLowerCase())) {
            Toast.makeText(getApplicationContext(), "Risposta esatta", Toast.LENGTH_SHORT).show();
            nextLevel();
        } else {
            Toast.makeText(getApplicationContext(), "Risposta sbagliata", Toast.LENGTH_SHORT).show();
            solutionInput.setText("");

        }
    }

    /**
     * Runs from onDestroy, and loadLastWord later reads the value it stores.
     */
    public void saveLastWord() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lasttimesolved", currentWord);
        edit.commit();
        Log.d("SALVO ZZZ", currentWord);

    }

    public String decodeUnicode(String theString) {
        char aChar;
        if (theString.indexOf("\\u") == -1)
            return (theString);
        int x = theString.indexOf("\\u");
        String outBuffer = "";
        while (x != -1) {
            if (x != 0)
                outBuffer += theString.substring(0, x);

            aChar = (char) Integer.parseInt(theString.substring(x + 2, x + 6), 16);
            outBuffer += aChar;
            theString = theString.substring(x + 6);

            x = theString.indexOf("\\u");
        }
        return (outBuffer + theString);

    }

    public void hideKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The reward fires when the stored count is at least solvedGoal-1. For example, a count of 29
     * becomes -1, adds the stars, passes playing=2, and stores 0. Otherwise the count plus one is
     * stored and playing=1 is passed.
     */
    public void nextLevel() {
        SharedPreferences.Editor edit = prefs.edit();
        Intent i = new Intent(getApplicationContext(), TimedChallenge.class);
        if (timesSolved > solvedGoal - 2) {
            timesSolved = -1;
            addStars(starsReward);
            i.putExtra("playing", 2);

        } else
            i.putExtra("playing", 1);

        edit.putInt("timesolved", timesSolved + 1);
        edit.commit();
        // The next round is started before this one finishes, and the ad may be shown over it.
        startActivity(i);
        if (Math.random() < adChance)
            if (ad != null)
                ad.show(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar can return null under a theme without an action bar, and then this
        // call would throw.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_timed_challenge);
        isActive = true;

        prefs = getSharedPreferences("4parole", MODE_PRIVATE);
        word0View = findViewById(R.id.word0);
        word1View = findViewById(R.id.word1);
        word2View = findViewById(R.id.word2);
        word3View = findViewById(R.id.word3);
        starsView = findViewById(R.id.timestars);
        hintView = findViewById(R.id.timehint);
        solutionInput = findViewById(R.id.timesolution);
        solvedView = findViewById(R.id.timesolved);
        skipButton = findViewById(R.id.salta);
        // Both counters come from preferences, so these calls must follow the prefs assignment
        // above.
        updateSolvedView();
        updateStarsView();

        AdRequest adRequest = new AdRequest.Builder().build();
        // The second callback keeps the loaded object in ad and the first clears it, so ad.show runs
        // only after a successful load.
        InterstitialAd.load(this, getString(R.string.video_mobfox), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("ContentValues", loadAdError.toString());
                ad = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
                Log.i("ContentValues", "onAdLoaded");
            }

        });

        // A second load request. Whichever of the two callbacks arrives last decides what ad
        // holds.
        loadAd();

        // Skipping starts a new round with playing=1 and leaves the solved counter unchanged.
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TimedChallenge.class);
                i.putExtra("playing", 1);
                startActivity(i);
                if (Math.random() < adChance)
                    if (ad != null)
                        ad.show(TimedChallenge.this);
                finish();
            }
        });

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active. The dialog's exit=true then
        // closes the round.
        if (networkInfo == null || !networkInfo.isConnected()) {
            showDialog("Hai bisogno di una connessione ad internet per poter partecipare alle sfide online", true);
        } else {

            // Every caller must pass the "playing" extra, because getExtras is dereferenced
            // directly.
            int playing = getIntent().getExtras().getInt("playing");
            if (playing == 0)
                showDialog("Le quattro parole mostrate sono sinonimi della soluzione, prelevati da Internet. La loro attinenza con la soluzione non viene, pertanto, verificata.\n\nOgni " + solvedGoal + " livelli risolti, " + starsReward + "stella/e in regalo", false);
            else if (playing == 2) {
                // Sets the shared word to the marker that loadLastWord treats as no saved word. A
                // saveLastWord that runs before the next fetch then stores the marker instead of
                // the solved word.
                currentWord = "ZZZ";
                showDialog("Hai guadagnato " + starsReward + " stella/e.", false);
            } else if (playing == 1) {
                // A skipped or solved round goes straight to a random word without restoring the
                // saved one.
                fetchNewWord(false);
            }
        }

        okButton = findViewById(R.id.oktime);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAnswer();
            }
        });


        // Tapping the field refills the first letters and drops anything typed after them.
        solutionInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFirstLetters();
            }
        });
        solutionInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateHint();
                // If the user deletes into the prefix, it is restored. The nested text change
                // stops once the length is back at hintLength.
                if (solutionInput.getText().toString().length() < hintLength)
                    showFirstLetters();

            }

        });

        solutionInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down submits, and returning true consumes the key so the field
                // receives no newline.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    checkAnswer();
                    return true;
                }
                return false;
            }
        });


        solutionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard once the field loses focus.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

    }


    /**
     * Runs the HTTP GET off the main thread. onPreExecute shows the loading dialog, and
     * onPostExecute parses the body on the main thread.
     */
    private class FetchSynonyms extends AsyncTask<String, String, String> {
        ProgressDialog pDialog = new ProgressDialog(TimedChallenge.this);
        HttpURLConnection conn;
        URL url = null;


        /**
         * Returns the response body, or instead an exception text or "unsuccessful". None of these
         * error strings contains the synonym marker, so onPostExecute treats them as too few
         * synonyms and fetches another word.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(TimedChallenge.this.url);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Waits up to 10 seconds to connect and up to 15 seconds between reads.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);

            } catch (IOException e1) {

                e1.printStackTrace();
                return e1.toString();
            }
            try {
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops real line breaks, but the JSON keeps its own as the two
                        // characters backslash and n, which the parser below relies on.
                        result.append(line);
                    }

                    return (result.toString());

                } else {

                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                conn.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Escapes are decoded first, so the backslash replacement below only affects the
            // remaining escapes, such as \n.
            result = decodeUnicode(result);

            ArrayList<String> finalDefs = new ArrayList<String>();
            // Nothing more happens once the round has closed, e.g. after back on the loader.
            if (pDialog != null && !isFinishing()) {
                pDialog.dismiss();


                // Turns each JSON \n into "ZZZn". The synonyms header "Sinonimi ===\n" therefore
                // becomes the split marker used below.
                result = result.replace("\\", "ZZZ");
                String[] mainSections = result.split("Sinonimi ===ZZZn");


                if (mainSections.length > 1) {
                    // The section ends at the first three consecutive line breaks.
                    String cuttedSyn = mainSections[1].split("ZZZnZZZnZZZn")[0];
                    // Removes parenthesized notes and one following space, so "dimora (lett.)
                    // casa" becomes "dimora casa".
                    cuttedSyn = cuttedSyn.replaceAll("\\(.*?\\) ?", "");

                    // Line breaks and semicolons become commas, so every separator splits alike.
                    // Pieces can keep a leading space, e.g. "a, b" yields " b".
                    cuttedSyn = cuttedSyn.replace("ZZZn", ",");
                    cuttedSyn = cuttedSyn.replace(";", ",");


                    String[] splittedString = cuttedSyn.split(",");
                    for (String word : splittedString)
                        if (finalDefs.size() < 4)
                            finalDefs.add(word);


                }
                //se non ce ne sono abbastanza prendine un altra
                if (finalDefs.size() < 4) {
                    // Each retry draws a new random word and makes another request, repeating
                    // until some entry yields four pieces.
                    fetchNewWord(false);
                    Log.d("MOTIVO", "erano poche");
                } else {
                    word0View.setText(finalDefs.get(0));
                    word1View.setText(finalDefs.get(1));
                    word2View.setText(finalDefs.get(2));
                    word3View.setText(finalDefs.get(3));


                    showFirstLetters();
                    updateHint();
                    InputFilter[] filterArray = new InputFilter[1];
                    // Limits typing to the word's length, so the answer field can never hold more
                    // letters than the hint shows.
                    filterArray[0] = new InputFilter.LengthFilter(currentWord.length());
                    solutionInput.setFilters(filterArray);


                }

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's cancel listener ends the round if the user backs out while loading.
            showLoading(pDialog);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores the shared currentWord, which may already have been changed by the next round's
        // instance.
        saveLastWord();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops showDialog from displaying dialogs while the activity is not in the foreground.
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

}
