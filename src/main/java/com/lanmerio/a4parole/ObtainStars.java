/*
 * Shows a menu of tappable rows: training starts a TimedChallenge round and closes, buy opens the
 * Buy screen and closes, one row opens a web page, one closes the screen, and the face row closes
 * with a result flag. Each row's listener is set once in onCreate, and none of them keeps any
 * state.
 */
package com.lanmerio.a4parole;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ObtainStars extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obtain_stars);

		LinearLayout face, buy, training, accedigiorno, visitfacebook;
    	visitfacebook = findViewById(R.id.visitfacebook);
    	accedigiorno = findViewById(R.id.accedigiorno);
    	buy = findViewById(R.id.buystars);
    	face = findViewById(R.id.face);
    	
    	training = findViewById(R.id.training);
    	training.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					

					Intent i = new Intent(getApplicationContext(), TimedChallenge.class);
					// A "playing" value of 0 makes TimedChallenge open with its intro dialog
					// before any word is fetched.
					i.putExtra("playing", 0);
					startActivity(i);
					
					
					finish();
				}});
		
    	visitfacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
				 	startActivity(i);

			}});

		accedigiorno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
					finish();

			}});
		
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				Intent i = new Intent(getApplicationContext(), Buy.class);
				startActivity(i);
					finish();

			}});
		
		face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The result carries screen=true under RESULT_OK. Leaving by any other row keeps
				// the Activity default, RESULT_CANCELED.
				Intent i = new Intent();
				i.putExtra("screen", true);
		        setResult(RESULT_OK, i);
				finish();

			}});
	}
	
}
