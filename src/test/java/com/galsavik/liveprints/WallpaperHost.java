/*
 * attach builds a wallpaper service and engine, then makes the calls a host makes before drawing.
 * frame renders the engine's onDraw into a new bitmap and never touches the surface. The other
 * tests share both helpers. The two tests here run real time: the wallpaper test keeps the
 * engine's thread running for seconds, and both write PNGs into a target directory relative to the
 * working directory.
 */
package com.galsavik.liveprints;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does for the wallpaper what the system does on a phone, in Robolectric, and writes
 * what it shows to target/wallpaper.png and target/settings.png. The README's start command runs
 * it; the plain test run does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	/**
	 * Gives the engine a width x height surface, as the system's attach does: drawing allowed,
	 * a surface whose frames an ImageReader takes and drops, then onCreate, onSurfaceCreated and
	 * onSurfaceChanged.
	 */
	static LivePrints.SampleEngine attach(int width, int height) {
		LivePrints service = Robolectric.setupService(LivePrints.class);
		LivePrints.SampleEngine engine = (LivePrints.SampleEngine) service.onCreateEngine();
		// Sets a private field of the framework's Engine class by reflection; a framework that
		// renames it fails here.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);

		// Frames are taken on their own thread and closed at once, so the reader's queue of two
		// images never fills while the engine keeps posting.
		HandlerThread frames = new HandlerThread("frames");
		frames.start();
		ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		reader.setOnImageAvailableListener(r -> {
			Image image = r.acquireNextImage();
			// acquireNextImage returns null when no image is waiting.
			if (image != null) {
				image.close();
			}
		}, new Handler(frames.getLooper()));
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The holder's surface takes over the reader's, so frames the engine posts through its
		// holder reach the reader.
		holder.getSurface().transferFrom(reader.getSurface());

		// Same order as the host: create, then surface created, then surface changed with the
		// size.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		return engine;
	}

	static Bitmap frame(LivePrints.SampleEngine engine, int width, int height) {
		// Draws into a new bitmap, which can be read back pixel by pixel; the engine's thread does
		// not need to run.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onDraw(new Canvas(bitmap));
		return bitmap;
	}

	private static void write(Bitmap bitmap, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void wallpaper() throws Exception {
		LivePrints.SampleEngine engine = attach(480, 800);
		engine.onVisibilityChanged(true);
		// Three seconds visible, a tap at the centre, three more seconds, then the engine is
		// hidden so its thread stops before the frame is drawn.
		Thread.sleep(3000);
		engine.onCommand("android.wallpaper.tap", 240, 400, 0, null, false);
		Thread.sleep(3000);
		engine.onVisibilityChanged(false);
		write(frame(engine, 480, 800), "wallpaper.png");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void settings() throws Exception {
		Activity activity = Robolectric.buildActivity(LivePrintsSettings.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// After setup the decor view has been laid out, so its width and height give the bitmap
		// size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		write(bitmap, "settings.png");
	}
}
