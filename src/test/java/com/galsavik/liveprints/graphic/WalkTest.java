/*
 * Checks a Walk's pacing and where it places prints, using blank 4 × 4 bitmaps. getPrint(0) stands
 * for one frame and returns a print or null. The public relativeX, relativeY, moveX and moveY
 * fields give the walk's position and heading between prints.
 */
package com.galsavik.liveprints.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkTest {

	private final Bitmap left = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	private final Bitmap right = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	/**
	 * createWalk(0) comes after setGaps and before any getPrint. The tests show 30 as the step
	 * length and 12 as the distance beside the line.
	 */
	private Walk walk(int speed) {
		Walk walk = new Walk(960, 800, left, right, speed, 2);
		walk.setGaps(12, 30, 28, 60);
		walk.createWalk(0);
		return walk;
	}

	@Test
	public void printEveryTickFrameCallsPerSpeed() {
		// Frames per print for speeds 0 to 4. Each divides 240, so speed 0 gives 10 prints and
		// speed 4 gives 60.
		int[] ticks = { 24, 16, 10, 6, 4 };
		for (int speed = 0; speed <= 4; speed++) {
			Walk walk = walk(speed);
			int printed = 0;
			for (int i = 0; i < 240; i++) {
				if (walk.getPrint(0) != null) {
					printed++;
				}
			}
			assertEquals("speed " + speed, 240 / ticks[speed], printed);
		}
	}

	@Test
	public void equalStepsWithRightAndLeftPrintsInTurnBesideTheLine() {
		Walk walk = walk(4);
		for (int step = 0; step < 200; step++) {
			double x = walk.relativeX, y = walk.relativeY;
			GraphicObject print = null;
			// Frames that produce no print return null, so this calls until the next print
			// arrives.
			while (print == null) {
				print = walk.getPrint(0);
			}
			assertEquals(30, Math.hypot(walk.relativeX - x, walk.relativeY - y), 0.01);
			assertSame(step % 2 == 0 ? right : left, print.getGraphic());
			// 12 beside the line at a right angle: right prints on one side, left on the other.
			GraphicObject.Coordinates at = print.getCoordinates();
			// Cross product of the heading with the print's offset from the walk's position. Its
			// size of 30 × 12 = 360 fits a heading one 30-long step long with the print 12 off at
			// a right angle, and its sign gives the side.
			double side = walk.moveX * (at.getY() - walk.relativeY) - walk.moveY * (at.getX() - walk.relativeX);
			assertEquals((step % 2 == 0 ? 1 : -1) * 30 * 12, side, 0.01);
		}
	}
}
