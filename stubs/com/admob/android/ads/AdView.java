/* Stand-in for the old AdMob SDK's AdView: a plain view in the layout that requests and shows no ad. */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRequestInterval(int seconds) {
	}

	public void cleanup() {
	}
}
