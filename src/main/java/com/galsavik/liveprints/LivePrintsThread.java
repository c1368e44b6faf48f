/*
 * Runs a fixed-rate render loop at 24 ticks per second: each pass calls the engine's update, then
 * draws under the surface holder's lock, then sleeps for what is left of the tick. When a pass
 * overruns, the next pass first runs extra updates, up to eight, to catch up. The loop ends after
 * setRunning(false), which the engine pairs with join.
 */
package com.galsavik.liveprints;

import android.graphics.Canvas;

public class LivePrintsThread extends Thread {
	
	static final int TICKS_PER_SECOND = 24;
	/**
	 * Integer division gives 41 ms per tick.
	 */
	static final int SKIP_TICKS = 1000 / TICKS_PER_SECOND;
	static final int MAX_SKIPFRAMES = 8;
	
	/**
	 * Volatile because the engine's callbacks write it while the loop reads it.
	 */
	private volatile boolean _run = false;
	/**
	 * Set before a tick's work and cleared only after onDraw returns; the loop continues only
	 * while it is false.
	 */
	private boolean _busy = false;
	private LivePrints.SampleEngine _engine;
	private long _sleepTime;

	public LivePrintsThread(LivePrints.SampleEngine engine) {
		_engine = engine;
	}

	public void setRunning(boolean run) {
		_run = run;
	}
	
	public boolean isRunning(){
		return _run;
	}
	
	@Override
	public void run() {
		boolean belowFps = false;
		
		while (_run && !_busy) {
			long beforeTime = System.nanoTime();
			Canvas c = null;
			
			_busy = true;
			
			if (belowFps) {
				int loops = 0;
				
				// Each extra update repays one tick. A sleep time of -90 becomes -49, then -8,
				// then 33, so three extra updates run.
				while((_sleepTime < 0) && (loops < MAX_SKIPFRAMES)) {
					_engine.update();
					_sleepTime += SKIP_TICKS;
					loops++;
				}
				
				belowFps = false;
			}
			
			_engine.update();
			
			try {
				// lockCanvas can return null, so unlocking in finally happens only for a canvas
				// that was obtained.
				c = _engine.getSurfaceHolder().lockCanvas();
				synchronized (_engine.getSurfaceHolder()) {
					_engine.onDraw(c);
					_busy = false;
				}
				
			} finally {
				if (c != null) {
					_engine.getSurfaceHolder().unlockCanvasAndPost(c);
				}
			}
			
			// Elapsed nanoseconds are converted to milliseconds and subtracted from the 41 ms
			// budget; a value of zero or less marks the next pass as behind.
			_sleepTime = SKIP_TICKS - ((System.nanoTime() - beforeTime) / 1000000);
			
			try {
				if (_sleepTime > 0) {
					sleep(_sleepTime);
			    } else {
					belowFps = true;
			    }
			    
			} catch (InterruptedException e) {
				// ignored, the loop goes on
			}
		}
	}
	
	/**
	 * Draws one frame without calling update, and skips drawing when no canvas is available.
	 */
	public void drawFrame(){
		Canvas c = null;
		try {
			c = _engine.getSurfaceHolder().lockCanvas();
			if (c != null) {
				_engine.onDraw(c);
			}
		} finally {
			if (c != null) {
				_engine.getSurfaceHolder().unlockCanvasAndPost(c);
			}
		}
	}
}
