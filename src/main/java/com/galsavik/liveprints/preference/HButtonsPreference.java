/*
 * Draws a custom preference row: a white title above three buttons, each a third of the display
 * width less the side padding. Clicking a button writes 1, 2 or 3 under the preference key and
 * commits it at once. Nothing is loaded or persisted when the preference is attached, and the
 * buttons don't show which value is stored, so the key stays absent until the first click.
 */
package com.galsavik.liveprints.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavik.liveprints.R;

public class HButtonsPreference extends Preference {

	public static final int leftPadding  = 15;
	public static final int topPadding   = 10;
	public static final int rightPadding = 15;
	public static final int titleSize    = 22;
	public static final int buttonPadding= 5;
	public static final int bottomPadding= 10;
	
	public HButtonsPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);    
	}
	
	public HButtonsPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);    
	}
	
	public HButtonsPreference(Context context)
	{
		super(context);    
	}

	@Override
	protected View onCreateView(ViewGroup parent) 
	{
		LinearLayout parentLayout = new LinearLayout(getContext());
		LinearLayout buttonsLayout = new LinearLayout(getContext());
		
		Resources myRes = getContext().getResources();
    	
    	WindowManager win = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
    	Display display = win.getDefaultDisplay();         
    	// A 480 px display gives 150 px per button.
    	int width = display.getWidth() - (leftPadding + rightPadding);
        
       LinearLayout.LayoutParams mStandardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    																ViewGroup.LayoutParams.WRAP_CONTENT);
       // Integer division drops the remainder, so a 481 px display still gives 150 px per button:
       // 451 / 3 = 150.
       LinearLayout.LayoutParams mButtonsParams  = new LinearLayout.LayoutParams(
            width/3, 
            ViewGroup.LayoutParams.WRAP_CONTENT);
       mButtonsParams.gravity = Gravity.LEFT;
       LinearLayout.LayoutParams mButtonsParamsR  = new LinearLayout.LayoutParams(
               width/3,
               ViewGroup.LayoutParams.WRAP_CONTENT);
       mButtonsParamsR.gravity = Gravity.RIGHT;
       LinearLayout.LayoutParams mButtonsParamsM  = new LinearLayout.LayoutParams(
               width/3,
               ViewGroup.LayoutParams.WRAP_CONTENT);
       mButtonsParamsM.gravity = Gravity.CENTER;
		
		//Set padding and orientation
		parentLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		// The title and the button row stack vertically; the buttons sit side by side in the order
		// they are added.
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setPadding(0, buttonPadding, 0, 0);
		
		//Title
		TextView view = new TextView(getContext());
		view.setText(getTitle());
		view.setTextSize(titleSize);
		view.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
		view.setGravity(Gravity.LEFT);
		view.setTextColor(Color.WHITE);
		view.setLayoutParams(mStandardParams);
		
		//Left Button
		final Button button1 = new Button(getContext());
		// Labels come from string resources; each click handler only passes its fixed number to
		// setTracks.
		button1.setText(myRes.getString(R.string.settings_one));
		button1.setLayoutParams(mButtonsParams);
		button1.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View arg0) {
	    		setTracks(1); 
	    	}
	    });
		final Button button2 = new Button(getContext());
		button2.setText(myRes.getString(R.string.settings_two));
		button2.setLayoutParams(mButtonsParamsR);
		button2.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View arg0) {
	    		setTracks(2);
	    	}
	    });
		final Button button3 = new Button(getContext());
		button3.setText(myRes.getString(R.string.settings_three));
		button3.setLayoutParams(mButtonsParamsM);
		button3.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View arg0) {
	    		setTracks(3); 
	    	}
	    });
		
		buttonsLayout.addView(button1);
		buttonsLayout.addView(button2);
		buttonsLayout.addView(button3);
		
		buttonsLayout.setId(android.R.id.widget_frame); 

		parentLayout.addView(view);
		parentLayout.addView(buttonsLayout);
		
		return parentLayout; 
	}
	
	/**
	 * Writes through the preference's editor and commits synchronously. Neither callChangeListener
	 * nor notifyChanged is called, so only SharedPreferences listeners learn of the change.
	 */
	private void setTracks(int value){
		
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(getKey(),value);
		editor.commit();
		
	}
	
	/**
	 * Left empty, so nothing is read or written when the preference is attached.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) { }

	/**
	 * Returning null means any defaultValue declared in XML is not used.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		return null;
		
	}

}
