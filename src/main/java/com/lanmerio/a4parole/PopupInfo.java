/*
 * Shows the activity_popup_info layout and has no behaviour of its own.
 */
package com.lanmerio.a4parole;

import android.app.Activity;
import android.os.Bundle;

public class PopupInfo extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_info);

		
	}
	
}
