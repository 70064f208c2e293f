/*
 * Lets the player redeem a gift code for stars or for a set level and star count. A click on the
 * button lowercases the typed code and strips its spaces. It then rejects the code if it equals
 * the last redeemed one or if there is no connection; otherwise GiftCodeTask sends it to the
 * server and reads the reply. A reply starting with "livello" overwrites the stored level and
 * stars, while an integer reply is added to the stored star total. All progress lives in the
 * "4parole" preferences, and the active flag makes sure dialogs only appear while the activity is
 * started.
 */
package com.lanmerio.a4parole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Giftcode extends Activity {
	
	/**
	 * Reset to 0 for every reply and left at 0 when the reply is not an integer, which selects the
	 * invalid-code message.
	 */
	int giftStars;
	String code = "";
	String giftUrl = "http://www.gamehost.example/4parole/regalo.php";
	Button giftButton;
	EditText codeField;
	SharedPreferences preferences;
	int stars;
	int level;
	/**
	 * True from onCreate/onStart until onStop; showMessage builds its dialog but only shows it
	 * while this is true.
	 */
	boolean active = false;
	/**
	 * Cancelling the progress dialog with back finishes the whole activity instead of only hiding
	 * it, and touches outside it are ignored.
	 */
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
	public String getLastGift(){
		// Returns the last redeemed code, or "zzzz" when none has been stored yet.
		String lastgift = preferences.getString("lastgift", "zzzz");
		return lastgift;
	}
	/**
	 * With finish true, Ok closes the activity; with finish false, Ok only dismisses the dialog.
	 * Cancelling always finishes the activity, whatever finish is.
	 */
	public void showMessage(String message, final boolean finish) {
		
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NoActionBar));
		errorbuilder.setMessage(message);
		errorbuilder.setCancelable(true);
		errorbuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (finish){
							dialog.cancel();
							finish();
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
	public void loadStars() {
		// Re-reads the stored total so that adding a gift starts from the saved value, not a stale
		// field.
		stars = preferences.getInt("stars",Main.defaultStars);
	}
	public void saveLevel() {
		SharedPreferences.Editor e = preferences.edit();
		e.putInt("level", level);
		e.commit();
	}
	public void saveStars() {
		SharedPreferences.Editor e = preferences.edit();
		e.putInt("stars", stars);
		e.commit();
	}
	public void saveLastGift(){
		SharedPreferences.Editor e = preferences.edit();
		e.putString("lastgift", code);
		e.commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_code);
		active = true;
		giftButton = findViewById(R.id.gift);
		codeField = findViewById(R.id.code);
		preferences = getSharedPreferences("4parole", MODE_PRIVATE);
		giftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// For example " AB c " becomes "abc", so spacing and case do not create a new
				// code.
				code = codeField.getText().toString().toLowerCase().replace(" ", "");
				NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(
			      Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// Only the single most recent code is remembered, so an older code is sent again
				// once a different one has been redeemed.
				if (!code.equals(getLastGift())){
					if (networkInfo != null && networkInfo.isConnected())
						new GiftCodeTask().execute();
					else showMessage("Hai bisogno di una connessione ad internet per poter richiedere un regalo", true);
				}
				else showMessage("Hai già utilizzato questo codice regalo", true);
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
	private class GiftCodeTask extends AsyncTask<String, String, String> { 
		 URL url = null;
		 HttpURLConnection urlConnection;
		 ProgressDialog pd = new ProgressDialog(Giftcode.this);
		 @Override
		 protected String doInBackground(String... params) {
	        	try {
					// The random value makes every request URL distinct.
					url = new URL(giftUrl+"?gift="+code+"&unused="+String.valueOf(Math.random()));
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
					// A non-200 status returns "unsuccessful" and exceptions return their text;
					// neither starts with "livello" nor parses as an integer, so both end in the
					// invalid-code message.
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
					// Runs after the return value is computed, on every path that opened the
					// connection.
					urlConnection.disconnect();
		        }
	       }
		 @Override
		 protected void onPostExecute(String result){
			giftStars = 0;
			pd.dismiss();
			// For example "livello12stelle40" becomes "12stelle40", which splits into level 12 and
			// stars 40. These replace the stored values rather than add to them. The activity then
			// closes without a message, and no code is saved.
			if (result.startsWith("livello")) {
				result = result.replace("livello", "");
				Integer l = Integer.parseInt(result.split("stelle")[0]);
				Integer s = Integer.parseInt(result.split("stelle")[1]);
				level = l.intValue();
				saveLevel();
				stars = s.intValue();
				saveStars();
				finish();
				return;
			}
			try {
				// For example "5" adds 5 stars, while zero, a negative number or any non-number
				// shows the invalid-code message.
				giftStars = Integer.parseInt(result);
			}
			catch(NumberFormatException e) { }
			String message = "Codice non valido o scaduto";
			if (giftStars > 0) {
				loadStars();
				// The code is saved only when stars are granted, so a rejected code can be tried
				// again.
				saveLastGift();
				stars += giftStars;
				saveStars();
				message = "Hai ottenuto "+giftStars+" stelle in regalo!";
			}
			showMessage(message, true);
		 }
		 @Override
		 protected void onPreExecute() {
	         super.onPreExecute();
	         showLoading(pd);
	        }
		 }
}
