/*
 * Settings screen over the same preferences file as the wallpaper. The background and print lists
 * are enabled only for the "custom" preset. Choosing any other known preset writes that preset's
 * background, prints, speed and persistence into the controls, and the wallpaper engine picks
 * these up as separate preference changes. The listener is registered in onCreate and removed in
 * onDestroy.
 */
package com.galsavik.liveprints;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.galsavik.liveprints.preference.SeekBarPreference;

public class LivePrintsSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// The file name must be set before the preferences are inflated, so the controls load and
		// save to the file the engine listens on.
		getPreferenceManager().setSharedPreferencesName(LivePrints.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		String preset = getPreferenceManager().getSharedPreferences().getString("livePresets", null);
         		
		ListPreference bg = (ListPreference) findPreference("liveBackground");
		ListPreference pr = (ListPreference) findPreference("livePrints");
		
		// The initial enabled state matches the stored preset.
		if (preset.equals("custom")) {
			bg.setEnabled(true);
			pr.setEnabled(true);
			
		} else {
			bg.setEnabled(false);
	    	pr.setEnabled(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Only the preset key is handled; the writes made by setPreset call this listener again
    	// with other keys, which fall through.
    	if (key.equals("livePresets")) {
    		String preset = sharedPreferences.getString(key, null);
    		
    		ListPreference bg = (ListPreference) findPreference("liveBackground");
    		ListPreference pr = (ListPreference) findPreference("livePrints");
    		
    		if (preset.equals("custom")) {
    			bg.setEnabled(true);
    			pr.setEnabled(true);
    			
    		} else {	    			
    			if (preset.equals("lonely")) {
    				setPreset("lonely", "coyote", 3, 2);
    				
        		} else if (preset.equals("scary")) {
        			setPreset("scary", "hands", 1, 3);
        			
        		} else if (preset.equals("marauder")) {
        			setPreset("marauder", "shoes", 2, 2);
        		}
    			
    			bg.setEnabled(false);
    	    	pr.setEnabled(false);
    		}
    	}
    } 
	
	/**
	 * Arguments are background name, print name, seek bar speed and persistence, as used by the
	 * three presets above.
	 */
	public void setPreset(String back, String print, int speed, int pers) {
		SeekBarPreference sp = (SeekBarPreference) findPreference("liveSpeed");
		SeekBarPreference al = (SeekBarPreference) findPreference("liveAlphaDuration");
		
		sp.setSeekBarProgress(speed);
		al.setSeekBarProgress(pers);
		
		ListPreference bg = (ListPreference) findPreference("liveBackground");
		ListPreference pr = (ListPreference) findPreference("livePrints");
		
		bg.setValue(back);
		pr.setValue(print);
	}
}
