/*
 * Drives the settings activity through Robolectric and checks it against the shared preferences
 * file the wallpaper reads. Each test opens a fresh activity with open(), then writes or reads the
 * same prefs object the activity is bound to. It checks state through findPreference and through
 * private fields read by reflection. listsEnabled makes every enabled-state check also assert that
 * the background and prints lists switch together. buttons collects the list view's buttons in
 * layout order.
 */
package com.galsavik.liveprints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen as Robolectric launches it, with the preferences it inflates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePrintsSettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the same file the activity uses, so a commit here is seen by the next activity that
	 * open() creates.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences(LivePrints.PREFERENCES, Context.MODE_PRIVATE);

	private static LivePrintsSettings open() {
		return Robolectric.buildActivity(LivePrintsSettings.class).setup().get();
	}

	/**
	 * Returns the background list's state only after asserting that the prints list matches it, so
	 * a mismatch fails the test here.
	 */
	private static boolean listsEnabled(LivePrintsSettings settings) {
		boolean bg = settings.findPreference("liveBackground").isEnabled();
		assertEquals(bg, settings.findPreference("livePrints").isEnabled());
		return bg;
	}

	/**
	 * Reads the SeekBar that the preference holds in its field named bar; renaming that field
	 * makes these tests fail at the reflection call.
	 */
	private static SeekBar bar(LivePrintsSettings settings, String key) {
		return ReflectionHelpers.getField(settings.findPreference(key), "bar");
	}

	/**
	 * Searches depth-first in child order, so buttons come back in the order they are laid out; a
	 * Button's own children are not searched.
	 */
	private static void buttons(View view, List<Button> found) {
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Test
	public void opensOnTheWallpapersFileWithListsOnlyForCustomAndReadableTitles() {
		LivePrintsSettings settings = open();
		assertEquals(LivePrints.PREFERENCES, settings.getPreferenceManager().getSharedPreferencesName());
		// Nothing was written before, so the stored marauder preset comes from the activity itself
		// when it opens.
		assertEquals("marauder", prefs.getString("livePresets", null));
		assertFalse(listsEnabled(settings));

		// The rows draw their titles in white.
		TypedValue background = new TypedValue();
		settings.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertTrue(Color.luminance(background.data) < 0.2f);

		// The commit comes before the second open(), so the new activity reads the custom preset
		// when it starts.
		prefs.edit().putString("livePresets", "custom").commit();
		assertTrue(listsEnabled(open()));
	}

	@Test
	public void choosingAPresetWritesItsValuesAndARunningWallpaperFollows() {
		// The engine is attached before the screen opens, so it is already listening when the
		// preset writes its values.
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		LivePrintsSettings settings = open();
		ListPreference presets = (ListPreference) settings.findPreference("livePresets");

		// One preset choice writes four values and moves both bars; the lists stay disabled
		// because the preset is not custom.
		presets.setValue("scary");
		assertEquals("scary", prefs.getString("liveBackground", null));
		assertEquals("hands", prefs.getString("livePrints", null));
		assertEquals(1, prefs.getInt("liveSpeed", -1));
		assertEquals(3, prefs.getInt("liveAlphaDuration", -1));
		assertEquals(1, bar(settings, "liveSpeed").getProgress());
		assertEquals(3, bar(settings, "liveAlphaDuration").getProgress());
		assertFalse(listsEnabled(settings));

		assertEquals(LivePrintsTest.SCARY, LivePrintsTest.background(engine));
		assertTrue(BitmapFactory.decodeResource(context.getResources(), R.drawable.right_hand)
				.sameAs(LivePrintsTest.firstPrint(engine)));

		presets.setValue("custom");
		assertTrue(listsEnabled(settings));
	}

	@Test
	public void seekBarStoresItsMoveUnlessAListenerRefuses() {
		LivePrintsSettings settings = open();
		bar(settings, "liveSpeed").setProgress(4);
		assertEquals(4, prefs.getInt("liveSpeed", -1));

		// A listener that returns false refuses the change: the bar goes back to 4 and the stored
		// value stays 4.
		settings.findPreference("liveSpeed").setOnPreferenceChangeListener((preference, value) -> false);
		bar(settings, "liveSpeed").setProgress(0);
		assertEquals(4, bar(settings, "liveSpeed").getProgress());
		assertEquals(4, prefs.getInt("liveSpeed", -1));
	}

	@Test
	public void tracksButtonsStoreOneTwoThree() {
		List<Button> found = new ArrayList<Button>();
		buttons(open().getListView(), found);
		String[] names = { "One", "Two", "Three" };
		assertEquals(3, found.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], found.get(i).getText().toString());
			// The button at index i stores i + 1, so Three at index 2 stores 3.
			found.get(i).performClick();
			assertEquals(i + 1, prefs.getInt("liveTracks", 0));
		}
	}
}
