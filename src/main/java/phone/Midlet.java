/*
 * Hosts the game as a MIDlet: the constructor creates the GameCanvas2, hands it to Input and
 * starts a thread whose run loop loads settings, then repeatedly processes pointer input, updates
 * Game.gameCanvas with the elapsed milliseconds and repaints, pacing frames to about 30 ms.
 * Platform lifecycle callbacks only flip the shared running and paused flags through pause and
 * resume, and the loop thread polls them. The loop ends when running turns false or anything is
 * thrown, and then calls destroyApp itself.
 */
package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.GameCanvas2;
import unnamed.Input;
import unnamed.Settings;
import unnamed.XorInputStream;

public class Midlet extends MIDlet implements Runnable {

	/**
	 * Written by lifecycle callbacks and stop, and read by the loop thread; volatile makes those
	 * writes visible to it without locking.
	 */
	public static volatile boolean running = true;
	public static volatile boolean paused = false;

	private static Thread thread = null;

	public static GameCanvas2 canvas = null;

	public static Display display = null;
	public static Midlet instance = null;
	private static long lastTime;

	public Midlet() {
		instance = this;
		Game.gameCanvas.commit();
		Input.setCanvas(canvas = new GameCanvas2());
		thread = new Thread(this);
		thread.start();
	}

	protected void startApp() {
		display = Display.getDisplay(this);

		// Setting the canvas that is already current queues its hideNotify (a pause) behind this
		// resume, so a restore only shows it when something else is current.
		if (display.getCurrent() != canvas)
			display.setCurrent(canvas);
		if (display.numAlphaLevels() > 2 || Settings.forceAlpha)
			GameCanvas2.hasBitmap = true;

		resume();
	}

	protected void pauseApp() {
		pause();
		notifyPaused(); // mark application as paused
	}

	public static void resume() {
		if (!running || !paused)
			return;

		Input.clearKeyStates();

		paused = false;
		// Restarting the clock here keeps the time spent paused out of the next frame's deltaTime.
		lastTime = System.currentTimeMillis();
		Game.gameCanvas.onResume();
	}

	public static void pause() {
		if (!running || paused)
			return;

		Input.clearKeyStates();
		paused = true;

		Game.gameCanvas.onPause();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		GameCanvas.releaseResources();

		display.setCurrent(null);

		notifyDestroyed(); // mark application as destroyed
	}

	public void run() {

		try {
			long deltaTime;
			long totalTime;

			lastTime = System.currentTimeMillis();

			Settings.loadSettings();

			Game.gameCanvas.onShow();
			while (running) {
				if (paused) {
					Thread.sleep(500);
					continue;
				}

				deltaTime = System.currentTimeMillis() - lastTime;
				// Advancing by deltaTime rather than reading the clock again sets lastTime to the
				// instant deltaTime was measured at, so totalTime below counts only this frame's
				// work.
				lastTime += deltaTime;

				Input.processPointer();
				Game.gameCanvas.update(deltaTime);

				// The flag is set before repaint so that the manual wait below spins until it is
				// cleared, rather than returning at once.
				GameCanvas2.paintPending = true;
				canvas.repaint();
				if (Settings.useManualRepaintWait) {
					while (GameCanvas2.paintPending)
						Thread.yield();
				} else {
					canvas.serviceRepaints();
				}
				totalTime = System.currentTimeMillis() - lastTime;

				// a frame that took over 3 seconds restarts the engine
				// through pause and resume
				if (Settings.testJvmFreeze && totalTime > 3000) {
					pause();
					resume();
				}

				// For example, a 12 ms frame sleeps 18 ms, while a 45 ms frame still sleeps 10 ms
				// and then yields so other threads get time.
				if (totalTime < 30) {
					Thread.sleep(30 - totalTime); // sleep for up to 30ms
				} else {
					Thread.sleep(10); // sleep for at least 10ms
					Thread.yield();
				}
			}
		} catch (Throwable e) {
			Game.gameCanvas.handleError(e);
		}
		// Reached both after stop ends the loop and after an error.
		destroyApp(false);
	}

	public static void flushEngine() {
		if (Game.gameCanvas != null)
			Game.gameCanvas.saveGame();
	}

	public static void stop() {
		flushEngine();
		running = false;
	}

	public static final InputStream openResource(String resName) {
		return new XorInputStream(
				instance.getClass().getResourceAsStream("/res/" + resName),
				Settings.resKey);
	}

	public static final InputStream openRawResource(String resName) {
		return instance.getClass().getResourceAsStream("/res/" + resName);
	}

	/**
	 * Returns platformRequest's answer, and any exception is turned into false.
	 */
	public static boolean openUrl(String url) {
		try {
			return instance.platformRequest(url);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean vibrate(int millis) {
		if (Settings.vibrationEnabled) {
			try {
				return display.vibrate(millis);
			} catch (Exception e) {
			}
		}
		return false;
	}
}
