/*
 * Runs the wallpaper as its host would, without a device. It checks that the picker finds the
 * service and its settings activity. Engines from WallpaperHost.attach are stepped with update(),
 * drawn with WallpaperHost.frame, and inspected through the private prints, walks and myThread
 * fields by reflection. Preferences go to the same file the engine listens to, so each commit is
 * expected to change a live engine at once. background and firstPrint are package-level so that
 * LivePrintsSettingsTest can check a running engine the same way.
 */
package com.galsavik.liveprints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;

import com.galsavik.liveprints.graphic.GraphicObject;
import com.galsavik.liveprints.graphic.Walk;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The wallpaper as its host runs it: the picker's view of it, and its engine given a surface by
 * WallpaperHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePrintsTest {

	/**
	 * These are the exact pixel values the three presets' backgrounds draw, as
	 * presetsPickBackgroundAndPrintsAtStart checks, so frame pixels are compared with them for
	 * equality.
	 */
	static final int MARAUDER = 0xFFE0D0A0, LONELY = 0xFF6A4A9A, SCARY = 0xFF5A1A1A;

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(LivePrints.PREFERENCES, Context.MODE_PRIVATE);

	/**
	 * These reflection reads return the engine's live objects, so a list fetched once still shows
	 * later adds and removals.
	 */
	private static List<GraphicObject> prints(LivePrints.SampleEngine engine) {
		return ReflectionHelpers.getField(engine, "prints");
	}

	private static List<Walk> walks(LivePrints.SampleEngine engine) {
		return ReflectionHelpers.getField(engine, "walks");
	}

	private static Thread thread(LivePrints.SampleEngine engine) {
		return ReflectionHelpers.getField(engine, "myThread");
	}

	/**
	 * The corner pixel is taken as the background colour, which holds only while no print covers
	 * it.
	 */
	static int background(LivePrints.SampleEngine engine) {
		return WallpaperHost.frame(engine, 480, 800).getPixel(0, 0);
	}

	/** Updates until the engine holds a print; a walk's first print is its right one. */
	static Bitmap firstPrint(LivePrints.SampleEngine engine) {
		// Keeps calling update until one print exists; if no print is ever added it never returns.
		while (prints(engine).isEmpty()) {
			engine.update();
		}
		return prints(engine).get(0).getGraphic();
	}

	/** Updates until a walk adds a print, and returns that print. */
	private static GraphicObject newPrint(LivePrints.SampleEngine engine) {
		List<GraphicObject> prints = prints(engine);
		do {
			engine.update();
		} while (prints.isEmpty() || prints.get(prints.size() - 1).getOpacity() != 0);
		return prints.get(prints.size() - 1);
	}

	private Bitmap drawable(int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	@Test
	public void pickerFindsWallpaperWithItsSettings() throws Exception {
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(LivePrints.class.getName(), found.get(0).serviceInfo.name);

		// WallpaperInfo parses the service's wallpaper meta-data and can throw while parsing,
		// hence the throws clause.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(LivePrintsSettings.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void drawsPrintsOnTheBackgroundThatFadeInOutAndAreDropped() {
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		for (int i = 0; i < 60; i++) {
			engine.update();
		}
		int[] pixels = new int[480 * 800];
		WallpaperHost.frame(engine, 480, 800).getPixels(pixels, 0, 480, 0, 0, 480, 800);
		int background = 0, blue = 0;
		// More than half the pixels being exactly the background, with over 100 others bluer than
		// red, shows that prints are drawn without covering the screen.
		for (int pixel : pixels) {
			if (pixel == MARAUDER) {
				background++;
			} else if (Color.blue(pixel) > Color.red(pixel)) {
				blue++;
			}
		}
		assertTrue(background > pixels.length / 2);
		assertTrue(blue > 100);

		GraphicObject print = newPrint(engine);
		int top = 0;
		// Records the highest opacity until the engine drops the print: the print must reach full
		// 255 and be back at 0 when removed.
		while (prints(engine).contains(print)) {
			top = Math.max(top, print.getOpacity());
			engine.update();
		}
		assertEquals(255, top);
		assertEquals(0, print.getOpacity());
	}

	@Test
	public void threadRunsOnlyWhileVisible() throws Exception {
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		engine.onVisibilityChanged(true);
		assertTrue(thread(engine).isAlive());
		// The engine's own thread adds prints, so this polls for up to 40 × 50 ms, two seconds in
		// all.
		for (int i = 0; i < 40 && prints(engine).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertFalse(prints(engine).isEmpty());

		engine.onVisibilityChanged(false);
		assertFalse(thread(engine).isAlive());
		// A preference change while hidden must not restart the thread.
		prefs.edit().putInt("liveSpeed", 4).commit();
		assertFalse(thread(engine).isAlive());

		engine.onVisibilityChanged(true);
		// Losing the surface stops the thread even though the engine was made visible again.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertFalse(thread(engine).isAlive());
	}

	@Test
	public void presetsPickBackgroundAndPrintsAtStart() {
		// Each row holds preset, background and prints; putString with null removes the key, so
		// only custom carries its own lists.
		String[][] presets = {
				{ "marauder", null, null }, { "lonely", null, null }, { "scary", null, null },
				{ "custom", "lonely", "hands" } };
		int[] backgrounds = { MARAUDER, LONELY, SCARY, LONELY };
		int[] rights = { R.drawable.right_shoe, R.drawable.right_coyote, R.drawable.right_hand, R.drawable.right_hand };
		for (int i = 0; i < presets.length; i++) {
			prefs.edit().putString("livePresets", presets[i][0]).putString("liveBackground", presets[i][1])
					.putString("livePrints", presets[i][2]).commit();
			LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
			// The preset name is the assertion message, so a failure shows which row broke.
			assertEquals(presets[i][0], backgrounds[i], background(engine));
			assertTrue(presets[i][0], drawable(rights[i]).sameAs(firstPrint(engine)));
		}
	}

	@Test
	public void liveBackgroundPrintsAndTracksChangeTheEngine() {
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		prefs.edit().putString("liveBackground", "scary").commit();
		assertEquals(SCARY, background(engine));

		firstPrint(engine);
		prefs.edit().putString("livePrints", "coyote").commit();
		// Switching prints clears the current prints at once, before any update.
		assertTrue(prints(engine).isEmpty());
		assertTrue(drawable(R.drawable.right_coyote).sameAs(firstPrint(engine)));

		// The counts go down from 3, so walks are dropped as well as added.
		for (int tracks : new int[] { 3, 2, 1 }) {
			prefs.edit().putInt("liveTracks", tracks).commit();
			assertEquals(tracks, walks(engine).size());
		}

		// A destroyed engine follows no more changes.
		engine.onDestroy();
		// After onDestroy the count stays at the last value set, 1.
		prefs.edit().putInt("liveTracks", 3).commit();
		assertEquals(1, walks(engine).size());
	}

	@Test
	public void liveSpeedAndPersistenceChangeTheEngine() {
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		// At speed 4 a print comes every 4 ticks, so 48 ticks give 12 prints; the delta of 1
		// allows for where the count starts.
		prefs.edit().putInt("liveAlphaDuration", 4).putInt("liveSpeed", 4).commit();
		for (int i = 0; i < 48; i++) {
			engine.update();
		}
		// One print every 4 ticks; none fades out in that time at persistence 4.
		assertEquals(12, prints(engine).size(), 1);

		GraphicObject print = newPrint(engine);
		// Waits for full opacity, so the next update is the first fade-out step.
		while (print.getOpacity() < 255) {
			engine.update();
		}
		prefs.edit().putInt("liveAlphaDuration", 0).commit();
		engine.update();
		// Persistence 0 applies to a print already fading: 255 drops by 6 to 249, as
		// GraphicObjectTest shows for factor 0.
		assertEquals(249, print.getOpacity());
	}

	@Test
	public void scrollMovesWhatIsDrawn() {
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		for (int i = 0; i < 60; i++) {
			engine.update();
		}
		Bitmap before = WallpaperHost.frame(engine, 480, 800);
		// An x pixel offset of -10 shifts the drawing 10 to the left, so columns 10 to 479 before
		// should equal columns 0 to 469 after.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -10, 0);
		Bitmap after = WallpaperHost.frame(engine, 480, 800);
		int[] was = new int[470 * 800], now = new int[470 * 800];
		before.getPixels(was, 0, 470, 10, 0, 470, 800);
		after.getPixels(now, 0, 470, 0, 0, 470, 800);
		// The same, shifted by 10, but for a rounding at the edge of a print.
		int printed = 0, moved = 0;
		for (int i = 0; i < was.length; i++) {
			printed += was[i] != MARAUDER ? 1 : 0;
			moved += was[i] == now[i] ? 1 : 0;
		}
		// Mismatches are allowed for under 2% of the print pixels.
		assertTrue(was.length - moved < printed / 50);
	}

	@Test
	public void tapRetargetsEveryWalkInBackgroundCoordinates() {
		LivePrints.SampleEngine engine = WallpaperHost.attach(480, 800);
		prefs.edit().putInt("liveTracks", 2).commit();
		// With x offset -300, the tap at x 100 lands at 400 in background coordinates (100 −
		// (−300)); y stays 200 because the y offset is 0.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -300, 0);
		engine.onCommand("android.wallpaper.tap", 100, 200, 0, null, false);
		// The secondary tap at 10,10 must leave the targets where the first tap put them.
		engine.onCommand("android.wallpaper.secondaryTap", 10, 10, 0, null, false);
		for (Walk walk : walks(engine)) {
			assertEquals(400f, ReflectionHelpers.getField(walk, "targetX"), 0);
			assertEquals(200f, ReflectionHelpers.getField(walk, "targetY"), 0);
		}

		// Each walk arrives there, and then picks a target of its own.
		for (int i = 0; i < 1000; i++) {
			engine.update();
		}
		// Each walk has arrived and chosen another target, so none is still at 400,200.
		for (Walk walk : walks(engine)) {
			float x = ReflectionHelpers.getField(walk, "targetX"), y = ReflectionHelpers.getField(walk, "targetY");
			assertFalse(x == 400 && y == 200);
		}
	}
}
