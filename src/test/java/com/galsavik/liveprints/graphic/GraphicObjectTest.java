/*
 * Checks a GraphicObject's opacity over repeated decrease() calls: a fade-in by 50 capped at 255,
 * then a fade-out whose step comes from the fade factor set at construction or by setFadeFactor.
 */
package com.galsavik.liveprints.graphic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicObjectTest {

	private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	@Test
	public void fadesInBy50To255ThenOutByTheFactorsStep() {
		// The first fade-out value for factors 0 to 4 gives steps of 6, 5, 3, 2 and 2 from 255.
		int[] afterFirstStep = { 249, 250, 252, 253, 253 };
		for (int factor = 0; factor <= 4; factor++) {
			GraphicObject print = new GraphicObject(bitmap, factor);
			for (int opacity : new int[] { 50, 100, 150, 200, 250, 255 }) {
				print.decrease();
				assertEquals(opacity, print.getOpacity());
			}
			print.decrease();
			assertEquals("factor " + factor, afterFirstStep[factor], print.getOpacity());
		}
	}

	@Test
	public void unknownFactorKeepsTheStepAndFadeOutEndsAtZero() {
		GraphicObject print = new GraphicObject(bitmap, 0);
		// Factor 7 is outside 0 to 4, and the print keeps the step of 6 it had at factor 0.
		print.setFadeFactor(7);
		for (int i = 0; i < 6; i++) {
			print.decrease();
		}
		print.decrease();
		assertEquals(249, print.getOpacity());
		// 255 - 42 * 6 = 3: the next step would go below 0.
		for (int i = 0; i < 42; i++) {
			print.decrease();
		}
		assertEquals(0, print.getOpacity());
	}
}
