/*
 * Runs the online daily challenge. If the device is connected, LoadChallengeTask downloads one
 * line of colon-separated fields: the first four are shown as words and the fifth becomes the
 * solution. A correct answer starts SolveTask, which sends the time since the challenge was first
 * opened and reads back a ranking position. A position below 11 earns fastStars and anything else
 * earns slowStars. A follow-up dialog then offers bonusStars in exchange for an interstitial ad.
 * State is shared through the "4parole" preferences: "stars", "lastlevel" with its "openedlive"
 * timestamp, and "livesolution" for the last solved challenge.
 */
package com.lanmerio.a4parole;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Live extends AppCompatActivity {

	/**
	 * Indexes 0 to 3 hold the first four fields of the challenge line.
	 */
	TextView[] wordViews;
	ImageButton solveButton;
	/**
	 * Starts as the layout text of the fourth word view and is replaced by the loaded solution,
	 * which holds uppercase letters only.
	 */
	String solution;
	/**
	 * Read once in onCreate from "livesolution", defaulting to "0"; a loaded solution equal to it
	 * means the challenge was already solved.
	 */
	String lastSolution;
	EditText solutionField;
	int stars;
	SharedPreferences preferences;
	int gainedStars = 0;
	public static int slowStars = 3;
	public static int fastStars = 10;
	int bonusStars = 2;
	boolean active = false;
	String solvedUrl = "http://www.gamehost.example/4parole/solved.php";
	long elapsedMillis = 0;
	/**
	 * Uses the same pattern as parseDate, so a stored "openedlive" value can be parsed back.
	 */
	public static String currentTimestamp() {
		DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		Date date = new Date();
		return dateFormat.format(date);
	}
	/**
	 * Returns null when the text does not match the pattern, since the ParseException is caught.
	 */
	public Date parseDate(String stringDate)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(stringDate);
			System.out.println(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}    
		return date;
	}
	public void showLoading(ProgressDialog pd){
		pd.setMessage("\tCaricamento...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		    @Override
		    public void onCancel(DialogInterface dialog) 
		    {
		        finish();
		    }
		});
		pd.show();
	}
	/**
	 * With finish false, Ok leads to showOfferDialog instead of closing; SolveTask uses this after
	 * a solve. Cancelling always finishes the activity.
	 */
	public void showMessage(String message, final boolean finish) {
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(this);
		errorbuilder.setMessage(message);
		errorbuilder.setCancelable(true);
		errorbuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (finish) {
							dialog.cancel();
							finish();
						}
						else {
							showOfferDialog("Vuoi ottenere altre 2 stelle? (Verrà mostrata un'inserzione pubblicitaria)");
						}
					}
				});
		errorbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		    @Override
		    public void onCancel(DialogInterface dialog) 
		    {
		        finish();
		    }
		});
		AlertDialog errordialog = errorbuilder.create();
		if (active)
			errordialog.show();	
	}
	/**
	 * Ok grants bonusStars even when the ad is not loaded and keeps the activity open, while No or
	 * cancel finishes it. By this point, stars already holds the reloaded total plus the solve
	 * reward, because SolveTask updates it right after showing the first dialog.
	 */
	public void showOfferDialog(String message) {
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(this);
		errorbuilder.setMessage(message);
		errorbuilder.setCancelable(true);
		errorbuilder.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					if (interstitialAd != null) {
						interstitialAd.show(Live.this);
					} else {
						Log.d("TAG", "The interstitial ad wasn't ready yet.");
					}
					stars += bonusStars;
					saveStars();
				}
			});
		errorbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				finish();
			}
		});
		errorbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		AlertDialog errordialog = errorbuilder.create();
		if (active)
			errordialog.show();	
	}
	public void loadStars() {
		stars = preferences.getInt("stars",Main.defaultStars);
	}
	/**
	 * The time is recorded only when the challenge differs from the last one opened, so reopening
	 * the same challenge keeps its first-open time. The elapsed time sent on solving therefore
	 * counts from the first visit.
	 */
	public void saveLastLevel() {
		String lastlevel = preferences.getString("lastlevel", "zzzz");
		if (!solution.equals(lastlevel)) {
			SharedPreferences.Editor e = preferences.edit();
			e.putString("openedlive", Live.currentTimestamp());
			e.putString("lastlevel",solution);
			e.commit();
		}
	}
	/**
	 * Marks the current challenge as solved, so loading it again shows the already-solved message.
	 */
	public void saveSolution() {
		SharedPreferences.Editor e = preferences.edit();
		e.putString("livesolution", solution);
		e.commit();
	}
	public void saveStars() {
		SharedPreferences.Editor e = preferences.edit();
		e.putInt("stars", stars);
		e.commit();
	}
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * Stays null until the load callback succeeds and is set back to null on failure; the offer
	 * only shows it when it is non-null.
	 */
	InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		preferences = getSharedPreferences("4parole", MODE_PRIVATE);
		active = true;
		setContentView(R.layout.activity_live);
		wordViews = new TextView[4];
		wordViews[0] = findViewById(R.id.word0);
		wordViews[1] = findViewById(R.id.word1);
		wordViews[2] = findViewById(R.id.word2);
		wordViews[3] = findViewById(R.id.word3);
		solveButton = findViewById(R.id.oklive);
		solution = wordViews[3].getText().toString();
		solutionField = findViewById(R.id.livesolution);
		
		lastSolution = preferences.getString("livesolution", "0");
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, this.getString(R.string.video_mobfox), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						Log.d("ContentValues", adError.toString());
						interstitialAd = null;
					}
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						Log.i("ContentValues", "onAdLoaded");
					}
				});
    	NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(
          Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected()) {
    		try {
    			// The random query value makes each download URL distinct.
    			URL url = new URL("http://www.gamehost.example/4parole/live.txt?unused="+String.valueOf(Math.random()));			
    			new LoadChallengeTask().execute(url);
    		} catch (MalformedURLException e) {}
    	}
    	else showMessage("Hai bisogno di una connessione ad internet per poter partecipare alle sfide online", true);
		solutionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is hidden as soon as the answer field loses focus.
				if (!hasFocus)
					hideKeyboard(v);
			}
		});
		solveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// For example "ca-sa 1" becomes "CASA", because everything except ASCII letters is
				// removed.
				String solutionattempt = solutionField.getText().toString().toUpperCase();
				solutionattempt = solutionattempt.replaceAll("[^a-zA-Z]+","");
				Log.d(solution, solutionattempt);
				// The answer is checked on the device; the server only receives the elapsed time.
				if (solutionattempt.equalsIgnoreCase(solution))
					new SolveTask().execute();
				else Toast.makeText(getApplicationContext(), "Risposta sbagliata", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}
	private class LoadChallengeTask extends AsyncTask<URL, Void, String> { 
		ProgressDialog pd = new ProgressDialog(Live.this);
		/**
		 * Separates a read error (failed true) from an empty challenge file, where readLine
		 * returns null without an error.
		 */
		boolean failed = false;
		@Override
		protected String doInBackground(URL... urls) {
			String out = null;
			// Only the first line is read, decoded as ISO-8859-1, and the stream is closed by
			// try-with-resources.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				urls[0].openStream(),"ISO-8859-1"))) {
				out = reader.readLine();
			} catch (IOException e) {
				Log.d("CATCH", e.toString());
				failed = true;
			}
			
			return out;
			 
		}
		@Override
		protected void onPostExecute(String challenge){
			pd.dismiss();
			// For example "a:b:c:d:e f" shows A, B, C and D, with solution "EF". The line needs at
			// least five fields. saveLastLevel still runs after the already-solved message.
			if (challenge != null && !challenge.equals("")) {
				String[] words = challenge.split(":");
				for (int i = 0; i < wordViews.length; i++)
					wordViews[i].setText(words[i].toUpperCase());
				solution = words[4].toUpperCase().replaceAll("[^a-zA-Z]+","");
				if (lastSolution.equals(solution))
					showMessage("Hai già risolto l'ultima sfida disponibile. Non ci sono nuove sfide per il momento.", true);
				saveLastLevel();
			}
			else if (failed) showMessage("Impossibile caricare la sfida del giorno. Riprova più tardi", true);
			else showMessage("Non è ancora presente la sfida del giorno", true);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(pd);
		}
	}
	private class SolveTask extends AsyncTask<String, String, String> { 
		URL url = null;
		HttpURLConnection urlConnection;
		ProgressDialog pd = new ProgressDialog(Live.this);
		@Override
		protected String doInBackground(String... params) {
		// The value sent as "micros" is the elapsed time in milliseconds since the stored
		// "openedlive" time.
		Date last = parseDate(preferences.getString("openedlive", "10-03-1993 00:00:00"));
			elapsedMillis = Popup.elapsedTime(last, new Date(), TimeUnit.MILLISECONDS);
        	try {
				url = new URL(solvedUrl+"?micros="+elapsedMillis);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
				return e2.toString();
			}
        	try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(15000);
	            urlConnection.setConnectTimeout(10000);
	            urlConnection.setRequestMethod("GET");
	            urlConnection.setDoOutput(true);
			} catch (IOException e1) {
				e1.printStackTrace();
				return e1.toString();
			}
        	try {
				// As in the gift request, "unsuccessful" or exception text will not parse as an
				// integer, which leaves position at 11.
				if (urlConnection.getResponseCode() == 200){
					InputStream in = urlConnection.getInputStream();
			        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			        StringBuilder sb = new StringBuilder();
			        String line;
			        while ((line = reader.readLine()) != null) 
			        	sb.append(line);
			        return sb.toString();
				} 
				else return "unsuccessful";
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			}
        	finally {
				urlConnection.disconnect();
	        }
        }
		@Override
		protected void onPostExecute(String result){
			// When the activity is no longer started, the result is dropped: nothing is saved and
			// no stars are given.
			if (active) {
				saveSolution();
				pd.dismiss();
				// For example a reply of "3" gives position 3 and fastStars, while "unsuccessful"
				// keeps 11 and gives slowStars.
				int position = 11;
				try {
					position = Integer.parseInt(result);
				}
				catch(NumberFormatException e) { }
				if (position < 11)
					gainedStars = fastStars;
				else
					gainedStars = slowStars;
				String message = "Complimenti, hai risolto la sfida con il "+String.valueOf(position)+"° miglior tempo.\nHai guadagnato "+String.valueOf(gainedStars)+" stelle";
				showMessage(message, false);
				// Reloads the stored total before adding, then saves it; showOfferDialog later
				// adds its bonus to this same value.
				loadStars();
				stars += gainedStars;
				saveStars();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(pd);
		}
		}
}
