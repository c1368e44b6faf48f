/*
 * Runs a live wallpaper that draws fading print bitmaps walking across a scaled background, which
 * scrolls with the home-screen offset. The engine loads its settings from a shared preferences
 * file, decodes the print images once and builds Walk objects sized to the scaled background. A
 * LivePrintsThread calls update and then onDraw on every tick. On a preference change the engine
 * stops and joins that thread, applies the change, and restarts the thread if the wallpaper is
 * visible.
 */
package com.galsavik.liveprints;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.galsavik.liveprints.graphic.GraphicObject;
import com.galsavik.liveprints.graphic.Walk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LivePrints extends WallpaperService {
	
	/**
	 * Name of the shared preferences file that the settings activity also uses, so both read and
	 * write the same values.
	 */
	public final static String PREFERENCES = "com.galsavik.liveprints";
	
	@Override
	public Engine onCreateEngine() {
		// Each call builds a separate engine with its own thread, bitmap cache and preference
		// listener.
		return new SampleEngine();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class SampleEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		private LivePrintsThread myThread;
		private boolean amVisible;
		
		
		/**
		 * The two print images that alternate in every new Walk; they come from bitmapCache, so
		 * changing print type decodes nothing.
		 */
		private Bitmap leftBmp;
		private Bitmap rightBmp;
		
		/**
		 * Size of the unscaled background; it stays 0 until setBackground runs, and resizeOriginal
		 * does nothing until then.
		 */
		private int imgWidth;
		private int imgHeight;
		
		/**
		 * Size of the scaled background: twice the surface width so it can scroll across screens.
		 * It is also the area each new Walk gets.
		 */
		private int newWidth;
		private int newHeight;
		
		private int bgWidth;
		private int bgHeight;
		private int bgY = 0;
		/**
		 * Horizontal pixel offset from onOffsetsChanged; it is added to every x when drawing and
		 * taken as an absolute value when mapping a tap.
		 */
		private int bgOffset = 0;
		
		private int speed;
		private int persistence;
		private int tracksNumber;
		
		private float currentXGap;
		private float currentYGap;
		private float currentTurnRate;
		private float currentTurnDist;
		
		private Bitmap currentBackGround;
		
		/**
		 * Unscaled decoded background, kept so every surface size change can rescale from the
		 * source and not from an already scaled copy.
		 */
		private Bitmap backgroundCache;
		/**
		 * Keyed by drawable resource id.
		 */
		private Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
		
		/**
		 * Prints on screen; every update fades each one and drops it once its opacity reaches 0.
		 */
		private ArrayList<GraphicObject> prints = new ArrayList<GraphicObject>();
		private ArrayList<Walk> walks = new ArrayList<Walk>();
		/**
		 * SRC_ATOP composites each print only where the canvas already has content, which here is
		 * the background drawn first.
		 */
		private final Paint paint = new Paint();
		
		private SharedPreferences prefs;
		
		SampleEngine () {
			super();
			
			// The cache is filled before initializeFromPreference because setPrints reads from it.
			// The thread is created but not started, so the start and stop methods always have a
			// thread to check with isAlive.
			fillBitmapCache();
		    myThread = new LivePrintsThread (this);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            
            prefs = LivePrints.this.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
          
            // No walks are built here because the surface size is still unknown; onSurfaceChanged
            // builds them.
            initializeFromPreference(prefs);
		}

		/**
		 * The preset defaults to "marauder", and any other unmatched value leaves bitmaps and
		 * background as they were. tracksNumber is reset to 1 here and is not read from
		 * "liveTracks".
		 */
		public void initializeFromPreference (SharedPreferences myPrefs) {
			String preset = myPrefs.getString("livePresets", "marauder");
			speed = myPrefs.getInt("liveSpeed", 2);
			persistence = myPrefs.getInt("liveAlphaDuration", 3);
			tracksNumber = 1;
			
			if (preset.equals("custom")) {
				String bg = myPrefs.getString("liveBackground", null);
				String print = myPrefs.getString("livePrints", null);
				
				setPrints(print);
				setBackground(bg);
				
			} else if (preset.equals("lonely")) {
				setPrints("coyote");
				setBackground("lonely");
				
			} else if (preset.equals("scary")) {
				setPrints("hands");
				setBackground("scary");
				
			} else if (preset.equals("marauder")) {
				setPrints("shoes");
				setBackground("marauder");
			}			
		}
		
		// Handle a change in preferences and apply them if needed
		@Override
		public void onSharedPreferenceChanged(SharedPreferences myPrefs, String key) {
			// The thread is stopped and joined first, so update and onDraw never run while the
			// lists and bitmaps below change. "livePresets" has no branch here: the settings
			// screen turns a preset into background and print values, which arrive as their own
			// keys.
			stopEngineThread();
							
			if (key.equals("liveBackground")) {
				String bg = myPrefs.getString(key, null);
				setBackground(bg);
				
			} else if (key.equals("livePrints")) {
				String print = myPrefs.getString(key, null);
				// Prints go along with the walks so that old-style marks don't linger. updateWalks
				// then rebuilds tracksNumber walks from an empty list with the new bitmaps and
				// gaps.
				walks.clear();
				prints.clear();
				
				setPrints(print);
				updateWalks(tracksNumber);
				
			} else if (key.equals("liveSpeed")) {
				int n = myPrefs.getInt(key, -1);
				updateSpeed(n);
				
			} else if (key.equals("liveAlphaDuration")){
				int n = myPrefs.getInt(key, -1);
				updatePersistence(n);
				
			} else if (key.equals("liveTracks")) {
				// Defaulting to the current count keeps the number of walks when the key has no
				// value.
				int n = myPrefs.getInt(key, tracksNumber);
				updateWalks(n);
			}
			
            if (amVisible) {
            	startEngineThread();
            }
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			stopEngineThread();
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			// The thread runs only while the wallpaper is visible.
			amVisible = visible;
			
			if (amVisible) {
				startEngineThread();
				
			} else {
				stopEngineThread();
			}
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Marked invisible so that a later preference change does not restart drawing on a
			// destroyed surface.
			amVisible = false;
			stopEngineThread();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			bgWidth = width;
			bgHeight = height;
			
			// resizeOriginal must run before updateWalks so that newWidth and newHeight are set.
			// For example, a 720x1280 surface gives a 1440x1280 background. Walks already in the
			// list keep their old area, because updateWalks only adds walks when there are too
			// few.
			resizeOriginal();
			updateWalks(tracksNumber);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			bgOffset = xPixels;
		}
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			// A tap or drop is turned into background coordinates: with offset -360, a tap at x
			// 100 becomes target x 460. Every walk gets the same target.
			if ("android.wallpaper.tap".equals(action) || "android.home.drop".equals(action)) {
				Iterator<Walk> iterator = walks.iterator();
				while(iterator.hasNext()) {
					iterator.next().updateTarget(Math.abs(bgOffset) + x, y);
				}
			}
			
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}
		
		/**
		 * Called once per tick by the thread, and more often when it falls behind. Spent prints
		 * are collected and removed after the loop so the list doesn't change during iteration.
		 * Then each initialized walk may add one print, when getPrint returns one.
		 */
		public void update () {
			ArrayList<GraphicObject> toRemove = new ArrayList<GraphicObject>();
			Iterator<GraphicObject> iter = prints.iterator();
			
			while (iter.hasNext()) {
				GraphicObject graphic = iter.next();
				graphic.decrease();
				
				if (graphic.getOpacity() == 0) {
					toRemove.add(graphic);
				}
			}
			
			if(!toRemove.isEmpty()) {
				prints.removeAll(toRemove);
			}
			
			for (Walk walk : walks) {
				if (walk.isInitialized()) {
					GraphicObject next = walk.getPrint(bgOffset);
					if (next != null) {
						prints.add(next);
					}
				}
			}
		}
		
		/**
		 * The background is drawn first, shifted by bgOffset, and every print is drawn over it.
		 */
		public void onDraw(Canvas c) {
			c.drawBitmap(currentBackGround, bgOffset, bgY, null);
			Matrix matrix = new Matrix();
			Iterator<GraphicObject> iter = prints.iterator();
			
			while (iter.hasNext()) {
				GraphicObject graphic = iter.next();
				GraphicObject.Coordinates coords = graphic.getCoordinates();
				
				matrix.setRotate((float)coords.getAngle());
				
				// The rotated copy is larger than the source when the angle is not a multiple of
				// 90, and its width drives the visibility test. With bgWidth 720 and offset -720,
				// a 50-pixel print at x 1000 lands at screen x 280 and is drawn.
				Bitmap bitmap = Bitmap.createBitmap(graphic.getGraphic(), 0, 0, graphic.getWidth(), graphic.getHeight(), matrix, true);
				
				// If completely out of the visible part, no need to draw it
				if (bgOffset + coords.getX() + bitmap.getWidth() > 0 && bgOffset + coords.getX() < bgWidth) {
					// The shared paint carries each print's own opacity.
					paint.setAlpha(graphic.getOpacity());
					c.drawBitmap(bitmap, (float)(bgOffset + coords.getX()), (float) coords.getY(), paint);
				}
			}		
		}
		
		/**
		 * A Thread cannot be started twice, so a new one is created each time; the isAlive check
		 * keeps a second loop from starting.
		 */
		private void startEngineThread() {
			if (!myThread.isAlive()) {
				myThread = new LivePrintsThread(this);
				myThread.setRunning(true);
				myThread.start();
			}
		}
		
		/**
		 * Clears the run flag and then blocks until the loop exits, retrying the join after
		 * interrupts. Once it returns, no update or onDraw is in progress.
		 */
		private void stopEngineThread() {
			if (myThread.isAlive()) {
				myThread.setRunning(false);
	            boolean retry = true;
	            while (retry) {
	                try {
	                	myThread.join();
	                    retry = false;
	                } catch (InterruptedException e) {
	                    // we will try it again and again...
	                }
	            }
			}
		}
		
		/**
		 * Decodes all six print images once, for the life of the engine.
		 */
		private void fillBitmapCache () {
			bitmapCache.put(R.drawable.left_shoe, BitmapFactory.decodeResource(LivePrints.this.getResources(), R.drawable.left_shoe));
			bitmapCache.put(R.drawable.right_shoe, BitmapFactory.decodeResource(LivePrints.this.getResources(), R.drawable.right_shoe));
			bitmapCache.put(R.drawable.left_hand, BitmapFactory.decodeResource(LivePrints.this.getResources(), R.drawable.left_hand));
			bitmapCache.put(R.drawable.right_hand, BitmapFactory.decodeResource(LivePrints.this.getResources(), R.drawable.right_hand));
			bitmapCache.put(R.drawable.left_coyote, BitmapFactory.decodeResource(LivePrints.this.getResources(), R.drawable.left_coyote));
			bitmapCache.put(R.drawable.right_coyote, BitmapFactory.decodeResource(LivePrints.this.getResources(), R.drawable.right_coyote));
		}
		
		/**
		 * Looks the drawable up by name in this package, so "scary" resolves to the "scary"
		 * drawable. Scaling waits until the surface size is known.
		 */
		private void setBackground(String value) {
			backgroundCache = BitmapFactory.decodeResource(LivePrints.this.getResources(), 
					LivePrints.this.getResources().getIdentifier(value, "drawable", LivePrints.this.getPackageName()));
			imgWidth = backgroundCache.getWidth();
			imgHeight = backgroundCache.getHeight();
			
			resizeOriginal();
		}
		
		/**
		 * An unmatched value keeps the previous bitmaps and gaps, but the turn distance is
		 * reloaded either way. getDimension returns the value already converted to pixels for this
		 * display.
		 */
		private void setPrints (String value) {
			if (value.equals("shoes")) {
				leftBmp = bitmapCache.get(R.drawable.left_shoe);
				rightBmp = bitmapCache.get(R.drawable.right_shoe);
				
				currentXGap = getResources().getDimension(R.dimen.shoes_hdistance);
				currentYGap = getResources().getDimension(R.dimen.shoes_vdistance);
				currentTurnRate = getResources().getDimension(R.dimen.shoes_turnrate);
				
			} else if (value.equals("hands")) {
				leftBmp = bitmapCache.get(R.drawable.left_hand);
				rightBmp = bitmapCache.get(R.drawable.right_hand);
				
				currentXGap = getResources().getDimension(R.dimen.hands_hdistance);
				currentYGap = getResources().getDimension(R.dimen.hands_vdistance);
				currentTurnRate = getResources().getDimension(R.dimen.hands_turnrate);
				
			} else if (value.equals("coyote")) {
				leftBmp = bitmapCache.get(R.drawable.left_coyote);
				rightBmp = bitmapCache.get(R.drawable.right_coyote);
				
				currentXGap = getResources().getDimension(R.dimen.coyote_hdistance);
				currentYGap = getResources().getDimension(R.dimen.coyote_vdistance);
				currentTurnRate = getResources().getDimension(R.dimen.coyote_turnrate);
			}
			
			currentTurnDist = getResources().getDimension(R.dimen.turn_distance);
		}
		
		/**
		 * Grows by appending walks built from the current settings, starting at bgOffset. Shrinks
		 * by dropping the oldest walks from the front: going from 3 to 1 removes index 0 twice.
		 */
		private void updateWalks(int value) {
			tracksNumber = value;
			
			if (walks.size() < tracksNumber) {
				while (walks.size() < tracksNumber) {
					// newWidth and newHeight are 0 until the first onSurfaceChanged has scaled a
					// background.
					Walk walk = new Walk(newWidth, newHeight, leftBmp, rightBmp, speed, persistence);
					walk.setGaps(currentXGap, currentYGap, currentTurnRate, currentTurnDist);
					walk.createWalk(bgOffset);
					walks.add(walk);
				}
				
			} else if (walks.size() > tracksNumber){
				while (walks.size() > tracksNumber) {
					walks.remove(0);
				}
			}
		}
		
		/**
		 * Stored for walks created later and pushed to the existing ones.
		 */
		private void updateSpeed(int value) {
			speed = value;
			
			for (Walk walk : walks) {
				walk.setSpeed(value);
			}
		}
		
		/**
		 * Applied to prints already on screen as well, so the fade of current trails changes at
		 * once.
		 */
		private void updatePersistence(int value) {
			persistence = value;
			
			for (Walk walk : walks) {
				walk.setFadeFactor(value);
			}
			
			Iterator<GraphicObject> iter = prints.iterator();
			
			while (iter.hasNext()) {
				iter.next().setFadeFactor(value);
			}
		}
		
		private void resizeOriginal () {
			// Needs both the surface size and the image size; a zero in either would give a zero
			// or infinite scale. An image of 1000x800 on a 720x1280 surface scales by 1.44 and 1.6
			// to 1440x1280.
			if (bgHeight != 0 && bgWidth != 0 && imgWidth != 0 && imgHeight != 0) {
				newWidth = bgWidth * 2;
				newHeight = bgHeight;
				
				float scaleWidth = ((float) newWidth) / imgWidth;
				float scaleHeight = ((float) newHeight) / imgHeight;
				
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				
				currentBackGround = Bitmap.createBitmap(backgroundCache, 0, 0, imgWidth, imgHeight, matrix, true);
			}		
		}
	}
}
