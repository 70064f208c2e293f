/*
 * Runs a word round in which up to four synonyms of a dictionary word are shown as clues while the
 * player types the word itself. onResume inflates the layout, loads the progress counter and star
 * count from the shared "4parole" preferences and calls fetchDefinition. That loads a word from
 * the bundled dictionary asset and starts a WordDefinitionTask that queries the Italian Wiktionary
 * API and parses the synonyms section. Each task's onPostExecute advances wordIndex and starts the
 * next task, so fetches chain through the dictionary and currentWord keeps moving. A correct
 * answer goes to nextChallenge, which updates the stored progress, grants a star every 30 solves
 * and restarts this activity.
 */
package com.lanmerio.a4parole;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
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

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class GeneratoreInterno extends AppCompatActivity{

    /**
     * Built just before each task starts and read by that task's doInBackground, so it always
     * belongs to the latest word.
     */
    String url = "";
    /**
     * Mirrors the stored "timesolved" count; nextChallenge grants the reward when it reaches
     * timesToSolve - 1.
     */
    int timesSolved = 1;
    int timesToSolve = 30;
    int stars;
    int starsReward = 1;
    String previousWord = "";
    String currentWord = "";
    boolean challengeActive = false;
    /**
     * Probability that nextChallenge shows the interstitial, 0.2 meaning one call in five on
     * average.
     */
    double chance = 0.2;
    TextView wordView1, wordView2, wordView3, wordView0, timesSolvedView;
    EditText answerField;
    Button skipButton;
    /**
     * Length of the uppercase prefix of the answer that showFirstLetters writes into the field.
     */
    int revealedLetters = 1;
    ImageButton okButton;
    SharedPreferences sp;
    int wordIndex = 0;
    List<String> wordsList;
    InterstitialAd interstitial;

    /**
     * Uses the stars value cached by loadStars rather than rereading it, so with 12 cached the
     * stored count becomes 13.
     */
    public void addStarsReward()
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("stars", (stars + starsReward));
        editor.commit();
    }

    public void setupLoadingDialog(ProgressDialog loadingDialog)
    {
        loadingDialog.setMessage("\tCaricamento...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    private class WordDefinitionTask extends AsyncTask<String, String, String>
    {

        HttpURLConnection urlConnection;
        /**
         * Each task gets its own dialog, created when the task is constructed on the UI thread.
         */
        ProgressDialog loadingDialog = new ProgressDialog(GeneratoreInterno.this);
        String requestedWord = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setupLoadingDialog(loadingDialog);
            // Snapshots the word when the task starts, because onPostExecute moves currentWord on
            // before this task's word is logged.
            requestedWord = currentWord;
        }

        @Override
        protected String doInBackground(String... d) {

            URL targetUrl = null;
            try {
                targetUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Every failure is returned as text rather than thrown, so onPostExecute always
                // gets a string to parse, and such text simply yields no synonyms.
                return e.toString();
            }

            try {
                urlConnection = (HttpURLConnection) targetUrl.openConnection();
                // Waits at most 10 s to connect and 15 s between reads before an IOException ends
                // the task.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = urlConnection.getInputStream();

                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder response = new StringBuilder();

                    String nextLine;
                    // readLine drops real line breaks and lines are joined with nothing between
                    // them; the JSON body keeps its newlines as the two-character escape that the
                    // parser searches for.
                    while ((nextLine = responseReader.readLine()) != null) {
                        response.append(nextLine);
                    }

                    return response.toString();
                } else {
                    // Any non-200 status becomes this fixed string, which contains no synonyms
                    // heading.
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // Runs after either return above, closing the connection in every case.
                urlConnection.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String result)
        {
            String unicodeResult = decodeUnicodeEscapes(result);

            String[] unicodeResultChunks;
            List<String> syns = new ArrayList<String>();
            // Swapping backslashes for a plain marker turns each escaped newline into "ZZZn", so
            // the splits below need no regex escaping of backslashes.
            unicodeResult = unicodeResult.replace("\\", "ZZZ");

            // Index 1 is the text after the first synonyms heading; without a heading the array
            // has one element and no synonyms are taken.
            unicodeResultChunks = unicodeResult.split("Sinonimi ===ZZZn");

            if(unicodeResultChunks.length > 1) {

                // the synonyms section ends at the first blank lines
                String syn = (unicodeResultChunks[1].split("ZZZnZZZnZZZn")[0]);

                // Non-greedy, so each parenthesised note and one following space is removed
                // separately: "casa (fig.) dimora" becomes "casa dimora".
                syn = syn.replaceAll("\\(.*?\\) ?", "");
                // Line breaks and semicolons both become commas so that one split separates every
                // synonym.
                syn = syn.replace("ZZZn", ",");
                syn = syn.replace(";", ",");
                // Keeps the first four pieces as they are; pieces are not trimmed, so "a, b" gives
                // "a" and " b", and empty pieces count too.
                for (String synonym : syn.split(",")) {
                    if (syns.size() < 4) {
                        syns.add(synonym);
                    }
                }
            }

            if(loadingDialog != null) {
                loadingDialog.dismiss();


                // With fewer than four synonyms the views keep the previous word's clues.
                if(syns.size() >= 4) {
                    wordView0.setText(syns.get(0));
                    wordView1.setText(syns.get(1));
                    wordView2.setText(syns.get(2));
                    wordView3.setText(syns.get(3));
                    Log.d("INSERIRE", requestedWord);
                }
            }
            // go on with the next word of the dictionary
            if (wordIndex < wordsList.size() - 1) {
                // Only one task runs at a time, since the next starts when this one finishes; the
                // chain stops after the last dictionary line.
                wordIndex++;
                currentWord = loadWord(getApplicationContext(), wordIndex);

                url = "https://it.wiktionary.org/w/api.php?action=query&titles="+ currentWord +"&prop=extracts&exchars=4000&explaintext=true&format=json";

                WordDefinitionTask task = new WordDefinitionTask();
                task.execute();
            }
        }
    }


    /**
     * Rereads the whole asset on every call and replaces wordsList, then returns the line at the
     * index. An index past the end throws. If the asset cannot be opened, the previous list stays
     * in use, and that list is null on the first call.
     */
    public String loadWord(Context context, int word) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("dizionario.txt"), "UTF-8"))) {
            String line = reader.readLine();
            wordsList = new ArrayList<String>();
            while(line != null) {
                wordsList.add(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            // a failed read keeps the words read so far
        }
        return wordsList.get(word);
    }

    public void fetchDefinition()
    {
        // Starts the fetch chain at the current wordIndex, which is 0 in each new instance that
        // nextChallenge starts.
        currentWord = loadWord(getApplicationContext(), wordIndex);

        url = "https://it.wiktionary.org/w/api.php?action=query&titles="+ currentWord +"&prop=extracts&exchars=4000&explaintext=true&format=json";

        WordDefinitionTask task = new WordDefinitionTask();
        task.execute();
    }

    public void loadStars()
    {
        stars = sp.getInt("stars", Main.defaultStars);
    }

    public void loadTimesSolved()
    {
        // Shown as progress toward the reward, e.g. "5/30".
        timesSolved = sp.getInt("timesolved", 0);
        timesSolvedView.setText(String.valueOf(timesSolved) + "/" + String.valueOf(timesToSolve));
    }

    /**
     * Appends the uppercased characters at positions below revealedLetters, so "casa" with 1 gives
     * "C"; the cursor then moves to the end so typing continues after the prefix.
     */
    public void showFirstLetters()
    {
        int r = 0;
        String a = "";
        while(r < currentWord.length()) {
            if(r < revealedLetters) {
                a = a + (currentWord.toUpperCase().toCharArray()[r]);
            }
            r++;
        }
        answerField.setText(a);
        answerField.setSelection(answerField.getText().length());
    }

    public void checkAnswer()
    {
        // Compares case-insensitively against currentWord, the word most recently loaded by the
        // fetch chain.
        if(answerField.getText().toString().toLowerCase().equals(currentWord.toLowerCase()))
        {
            nextChallenge();
        }
        else
        {
            Toast sbagliato = Toast.makeText(getApplicationContext(), "Risposta sbagliata", Toast.LENGTH_SHORT);
            sbagliato.show();
            // Clearing the field triggers the text watcher, which writes the revealed prefix back.
            answerField.setText("");
        }
    }

    public String decodeUnicodeEscapes(String result)
    {
        int f = 0;
        String temp;
        String part;
        String postPart;
        char newChar;

        if(result.indexOf("\\u") == -1)
        {
            return result;
        }
        else
        {
            f = result.indexOf("\\u");
            temp = "";

            while(f != -1)
            {
                if (f != 0) {
                    part = result.substring(0, f);
                    temp = temp + part;
                }
                newChar = (char) Integer.parseInt(result.substring(f + 2, f + 6), 16);
                postPart = result.substring(f + 6);
                result = postPart;
                temp = temp + newChar;
                f = result.indexOf("\\u");
            }

            temp = temp + result;
            return temp;
        }
    }

    public void nextChallenge()
    {
        SharedPreferences.Editor editor = sp.edit();
        Intent i = new Intent(getApplicationContext(), GeneratoreInterno.class);

        // At 29 solves the reward is granted and timesSolved is set to -1, so the +1 below stores
        // 0; otherwise 5 is stored as 6.
        if(timesSolved == timesToSolve - 1)
        {
            addStarsReward();
            timesSolved = -1;
            i.putExtra("playing", 2);
        }
        else
        {
            i.putExtra("playing", 1);
        }
        editor.putInt("timesolved", timesSolved + 1);
        editor.commit();
        // The next round is a new instance of this activity, and finish removes the current one,
        // so state lives only in the preferences and the "playing" extra.
        startActivity(i);
        if (Math.random() < chance) {
            if (interstitial != null) {
                interstitial.show(this);
            }
        }
        finish();

    }


    public void hideKeyboard(View f)
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A zero flag hides the keyboard unconditionally for the window that holds the given view.
        inputManager.hideSoftInputFromWindow(f.getWindowToken(), 0);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        challengeActive = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().hide();
        // Each resume inflates the layout anew, so all views and listeners below are rebound and
        // fetchDefinition starts another fetch chain from the current wordIndex.
        setContentView(R.layout.activity_timed_challenge);
        challengeActive = true;
        sp = getSharedPreferences("4parole", MODE_PRIVATE);

        wordView0 = findViewById(R.id.word0);
        wordView1 = findViewById(R.id.word1);
        wordView2 = findViewById(R.id.word2);
        wordView3 = findViewById(R.id.word3);
        answerField = findViewById(R.id.timesolution);
        timesSolvedView = findViewById(R.id.timesolved);
        skipButton = findViewById(R.id.salta);
        loadTimesSolved();
        loadStars();
        fetchDefinition();

        okButton = findViewById(R.id.oktime);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer();
            }
        });

        answerField.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the field fills in the revealed prefix of the current word.
                showFirstLetters();
            }


        });

        answerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Deleting into the prefix rewrites it; the setText inside fires this watcher
                // again, and that nested call stops because the rewritten text is revealedLetters
                // long, as long as the word is at least that long.
                if(answerField.getText().toString().length() < revealedLetters)
                {
                    showFirstLetters();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });

        answerField.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN checks once per Enter press rather than again on key
                // up; returning true consumes the key so it inserts no newline.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    checkAnswer();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        answerField.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View z, boolean hasFocus) {
                // Hides the soft keyboard as soon as the answer field loses focus.
                if (!hasFocus) {
                    hideKeyboard(z);
                }
            }
        });
    }

}
