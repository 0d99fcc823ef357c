/*
 * Runs the update and draw loop for a BoardView on its own thread, aiming at a fixed frame of
 * TIMER milliseconds. startDrawing sets both flags and starts the thread. setActive pauses or
 * resumes drawing while the loop keeps polling. stopDrawing clears running, so the loop ends after
 * its current pass. Both flags are volatile, so changes made from another thread are seen by the
 * loop.
 */
package com.ixbelix.app.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Thread that runs the update and drawing loop. Variable time is not supported by
 * this thread, drawing takes always the specified time in milliseconds.
 */
public class BoardThread extends Thread {
	private static final String TAG = "BoardThread";
	/**
	 * Frame length in milliseconds; 33 gives roughly 30 frames per second.
	 */
	private static final int TIMER = 33;
	private static final int MAXIMAL_FRAME_SKIPS = 3;
	private final SurfaceHolder surfaceHolder;
	private BoardView view;
	private volatile boolean running;
	private volatile boolean active;

	public BoardThread(BoardView view) {
		this.view = view;
		surfaceHolder = view.getHolder();
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void startDrawing() {
		running = true;
		active = true;
		super.start();
	}

	public void stopDrawing() {
		active = false;
		running = false;
	}

	@SuppressLint("WrongCall")
	@Override
	public void run() {
		Log.d(TAG, "Starting drawing loop.");

		while (running) {
			if (active) {
				Canvas canvas = null;
				int time = 0;

				try {
					canvas = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						long startTime = System.currentTimeMillis();
						view.update();

						if (canvas != null) {
							view.onDraw(canvas);
						}

						// Time left in the frame: a 50 ms frame gives 33 - 50 = -17, so there is
						// no sleep and one extra update runs below.
						time = (int) (TIMER - (System.currentTimeMillis() - startTime));

						if (time > 0) {
							Thread.sleep(time);
						}

						// Catch-up updates run without drawing, one per missed frame, capped at
						// MAXIMAL_FRAME_SKIPS: -17 becomes 16 after one skip and the loop stops.
						for (int skips = 0; time < 0
								&& skips < MAXIMAL_FRAME_SKIPS; skips++) {
							view.update();
							time += TIMER;
							Log.d(TAG, "Skipped frame.");
						}
					}
				}

				catch (InterruptedException e) {
					Log.d(TAG, "Thread was interrupted.");
				}

				finally {
					if (canvas != null) {
						// Posting in finally unlocks the surface even when the sleep is
						// interrupted.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}

			else {
				try {
					// While inactive, the thread checks the flag once per frame instead of
					// spinning.
					Thread.sleep(TIMER);
				}

				catch (InterruptedException e) {
					Log.d(TAG, "Thread was interrupted, while it was inactive.");
				}
			}
		}
	}
}
