/*
 * Shows a title above a slider from 0 to maximum (4) and keeps the chosen step persisted as an int
 * under the preference key. onSetInitialValue fills oldValue from storage or the XML default, and
 * onCreateView then uses it as the starting progress. Each slider move is offered to the change
 * listener. If accepted, it is stored and the preference is refreshed; if refused, the move is
 * undone by restoring oldValue.
 */
package com.galsavik.liveprints.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements OnSeekBarChangeListener {

	public static final int maximum      = 4;
	public static final int interval     = 1;
	public static final int leftPadding  = 15;
	public static final int topPadding   = 10;
	public static final int rightPadding = 15;
	public static final int titleSize    = 22;
	public static final int bottomPadding= 10;
	
	/**
	 * Last accepted value; it is 2 until onSetInitialValue replaces it.
	 */
	private float oldValue = 2;
	
	private SeekBar bar;
	
	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);    
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);    
	}
	
	public SeekBarPreference(Context context)
	{
		super(context);    
	}

	@Override
	protected View onCreateView(ViewGroup parent) 
	{
		LinearLayout layout = new LinearLayout(getContext());

        LinearLayout.LayoutParams mStandardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    																ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams mSliderParams   = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        																			ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView view = new TextView(getContext());
		view.setText(getTitle());
		view.setTextSize(titleSize);
		view.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
		view.setGravity(Gravity.LEFT);
		view.setTextColor(Color.WHITE);
		view.setLayoutParams(mStandardParams);
		bar = new SeekBar(getContext());
		bar.setMax(maximum);
		bar.setProgress((int)oldValue);
		bar.setLayoutParams(mSliderParams);
		bar.setOnSeekBarChangeListener(this);
		
		layout.addView(view);
		layout.addView(bar);
		
		layout.setId(android.R.id.widget_frame); 
		
		return layout; 
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// With interval 1 this keeps progress as it is, so 3 gives round(3/1)*1 = 3; a larger
		// interval would snap to its nearest multiple.
		int newValue = Math.round((float)progress / interval) * interval;
        if (!callChangeListener(Integer.valueOf(newValue))) 
        {
            // Restoring the previous progress triggers this callback again with the old value and
            // fromUser false.
            seekBar.setProgress((int) oldValue);
            return;
        }
        
        seekBar.setProgress(newValue);
        oldValue = newValue;
        
        // The value is persisted before notifyChanged, so a redraw of this preference already sees
        // the stored value.
        updatePreference(newValue);
        notifyChanged();
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Reads the XML default as an int, using 2 when absent, then clamps it: 7 becomes 4 and -1
	 * becomes 0.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		return validateValue(ta.getInt(index, 2));
	}

	/**
	 * Restoring reads the stored int, or 2 if there is none. Otherwise the default is used and
	 * persisted right away so later reads find it.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int value;
        if (restoreValue) 
        {
        	value = getPersistedInt(2);
        }
        else
        {
        	value = (Integer) defaultValue;
        }
        if (!restoreValue) 
        	persistInt(value);
        
        oldValue = value;
	}
	
	/**
	 * bar is created in onCreateView, so this can only be used after the view has been built.
	 */
	public void setSeekBarProgress(int progress){
		this.bar.setProgress(progress);
	}
	
	/**
	 * Clamps to 0–maximum and rounds to a multiple of interval; with interval 1, in-range values
	 * pass through unchanged.
	 */
	private int validateValue(int value) 
	{
        if (value > maximum)
        {
                value = maximum;
        }
        else if (value < 0) 
        {
                value = 0;
        } 
        else if (value % interval != 0) 
        {
                value = Math.round((float)value / interval) * interval;
        }

        return value;
	}
	
	private void updatePreference(int newValue) 
	{

        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), newValue);
        editor.commit();
        
	}

	
}
