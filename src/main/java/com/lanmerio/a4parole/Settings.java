/*
 * Shows the settings layout with the support action bar hidden, and nothing else.
 */
package com.lanmerio.a4parole;

import android.os.Bundle;

public class Settings extends androidx.appcompat.app.AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().hide();
	}
	
}
