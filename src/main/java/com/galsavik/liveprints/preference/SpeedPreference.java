/*
 * Uses the seek-bar preference unchanged under its own type, so the speed setting gets the same
 * 0–4 slider; each constructor only forwards to the parent.
 */
package com.galsavik.liveprints.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SpeedPreference extends SeekBarPreference {

	public SpeedPreference(Context context) {
		super(context);
	}
	
	public SpeedPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);    
	}
	
	public SpeedPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);    
	}
	
}
