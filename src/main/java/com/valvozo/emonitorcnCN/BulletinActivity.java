/*
 * Shows the activity_dixiao layout and nothing else: it sets no listeners and loads no data.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.os.Bundle;


public class BulletinActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dixiao);
		
	}

}
