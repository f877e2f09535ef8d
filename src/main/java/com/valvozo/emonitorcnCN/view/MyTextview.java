package com.valvozo.emonitorcnCN.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the station error list and the fault list inflate and fill.
 */
public class MyTextview extends TextView {

	public MyTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
