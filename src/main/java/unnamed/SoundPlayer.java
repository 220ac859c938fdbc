package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import phone.Midlet;

/**
 * All state is static, so only one loaded sound set exists at a time, whichever instance loads it.
 */
public final class SoundPlayer implements Runnable {
	public static boolean ready = false;
	private static boolean usePlayers = false;
	private static boolean rewind = false;
	private static boolean stopPrevious = false;
	private static boolean running = false;
	private static Thread thread = null;
	private static Player[] players = null;
	private static byte[][] soundData = null;
	private static byte[] soundTypes = null;
	private static Player currentPlayer = null;
	private static int currentIndex = -1;
	private static int pendingIndex = -1;
	private static int pendingLoops = 1;
	private static final String[] mimeTypes = new String[] { "audio/midi", "audio/amr", "audio/mmf", "audio/x-wav", "audio/mp3" };
	private static final String[] extensions = new String[] { ".mid", ".amr", ".mmf", ".wav", ".mp3" };
	private static int volume = 60;

	public SoundPlayer() {
		ready = false;
	}

	/**
	 * A threadPriority of -1 keeps playback on the caller's thread; any other value starts a
	 * worker that plays queued requests.
	 */
	public final void load(String[] soundNames, boolean usePlayers, int threadPriority, boolean rewind, boolean stopPrevious) {
		System.gc();
		SoundPlayer.usePlayers = usePlayers;
		SoundPlayer.rewind = rewind;
		SoundPlayer.stopPrevious = stopPrevious;
		if (usePlayers) {
			players = new Player[soundNames.length];
		} else {
			soundData = new byte[soundNames.length][];
			soundTypes = new byte[soundNames.length];
		}
		for (int i = 0; i < soundNames.length; i++)
		{
			if (usePlayers) {
				players[i] = null;
			} else {
				soundData[i] = null;
			}
			// Try each known extension until one of them loads
			boolean loaded = false;
			// Extensions are tried in the order of the mimeTypes table, so a sound's type index
			// also picks its MIME type; a sound with no matching file stays null.
			for (int ext = 0; ext < extensions.length && loaded == false; ext++) {
				if (usePlayers) {
					try {
						players[i] = Manager.createPlayer(Midlet.openRawResource("sounds/" + soundNames[i] + extensions[ext]), 
														  mimeTypes[ext]);
						players[i].realize();
						players[i].prefetch();
						loaded = true;
					}
					catch (Exception e) {
						
					}
				}
				else {
					InputStream src = null;
					ByteArrayOutputStream dest = null;
					try {
						if ((src = Midlet.openRawResource("sounds/" + soundNames[i] + extensions[ext])) != null) {
							int nextByte = 0;
							dest = new ByteArrayOutputStream();
							while ((nextByte = src.read()) != -1) {
								dest.write(nextByte);
							}
							byte[] array = dest.toByteArray();
							soundData[i] = array;
							// The extension index is kept so the right MIME type can be used when
							// a player is made later.
							soundTypes[i] = (byte)ext;
							loaded = true;
						}
					}
					catch (Exception e) {

					}
					finally {
						try {
							if (dest != null) {
								dest.close();
							}
							if (src != null) {
								src.close();
							}
						}
						catch (Exception e2) {

						}
					}
				}
			}
		}
		if (threadPriority != -1) {
			running = true;
			thread = new Thread(this);
			thread.setPriority(threadPriority);
			thread.start();
		}
		ready = true;
	}

	/**
	 * Polls every 10 ms; only the latest request is kept, so requests made between polls replace
	 * each other.
	 */
	public final void run() {
		while (running) {
			if (pendingIndex != -1) {
				startPlayback(pendingIndex, pendingLoops);
				// Cleared after playback, so a request made during startPlayback can be lost.
				pendingIndex = -1;
			}
			Thread.yield();
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
	}

	public final void play(int soundIndex, int repeatCount) {
		// Endless loops (-1) depend on flagL, all other sounds on flagK
		if (ready && (Settings.soundEnabled || repeatCount == -1) && (Settings.musicEnabled || repeatCount != -1)) {
			if (running) {
				// The index is written before the loop count, while the worker may read them at
				// any point; the two are not updated together.
				pendingIndex = soundIndex;
				pendingLoops = repeatCount;
			} else {
				startPlayback(soundIndex, repeatCount);
			}
		}
	}

	private void startPlayback(int soundIndex, int repeatCount) {
		// Without stopPrevious, a new request is dropped while a sound is still playing.
		if (stopPrevious) {
			this.stop();
		} else if (isPlaying()) {
			return;
		}
		if (usePlayers) {
			currentPlayer = players[soundIndex];
		} else {
			if (soundData[soundIndex] != null) {
				try {
					// In byte mode a player is rebuilt only when the sound changes, so the same
					// sound played again reuses its player.
					if (currentIndex != soundIndex) {
						if (currentPlayer != null) {
							currentPlayer.close();
						}
						ByteArrayInputStream newStream = new ByteArrayInputStream(soundData[soundIndex]);
						currentPlayer = Manager.createPlayer(newStream, mimeTypes[soundTypes[soundIndex]]);
						currentPlayer.realize();
						currentPlayer.prefetch();
						currentIndex = soundIndex;
					}
				} catch (Exception e) {
					// Makes the next request rebuild the player instead of reusing a failed one.
					currentIndex = -1;
				}
			} else {
				currentPlayer = null;
			}
		}
		if (currentPlayer != null) {
			try {
				try {
					// A count of 1 keeps the player's current loop count; -1 loops endlessly.
					if (repeatCount != 1) {
						currentPlayer.setLoopCount(repeatCount);
					}
					if (rewind) {
						currentPlayer.setMediaTime(0L);
					}
				} catch (Exception e) {
				}
				if (Settings.volumeControl) {
					try {
						VolumeControl volumeControl = null;
						volumeControl = (VolumeControl)((Controllable)currentPlayer).getControl("VolumeControl");
						if (volumeControl != null) {
							volumeControl.setLevel(volume);
						}
					}
					catch (Exception e2) {
						
					}
				}
				currentPlayer.start();
			} catch (Exception e3) {
			}
		}
	}

	public static void setVolume(int newVolume) {
		// Values outside 0 to 100 fall back to 60, but the live player is still given the raw
		// value.
		if (newVolume >= 0 && newVolume <= 100) {
			volume = newVolume;
		} else {
			volume = 60;
		}
		if (Settings.volumeControl && currentPlayer != null) {
			try {
				VolumeControl vc = null;
				vc = (VolumeControl)((Controllable)currentPlayer).getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(newVolume);
				}
			}
			catch (Exception e) {
				
			}
		}
	}

	public static boolean isPlaying() {
		if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
			return true;
		}
		return false;
	}

	public final void stop() {
		if (isPlaying()) {
			try {
				currentPlayer.stop();
				// Busy-waits up to Settings.stopWait milliseconds for the player to leave the
				// started state.
				long time = System.currentTimeMillis();
				// Wait until the player has left the started state or the timeout has passed
				while (currentPlayer.getState() == Player.STARTED && 
					System.currentTimeMillis() - time <= Settings.stopWait) {

				}
			} catch (Exception e) {
			}
		}
	}

	public final void unload() {
		if (!ready) {
			return;
		}
		stop();
		if (currentPlayer != null) {
			currentPlayer.close();
			currentPlayer = null;
		}
		players = null;
		soundData = null;
		soundTypes = null;
		pendingIndex = -1;
		currentIndex = -1;
		pendingLoops = 1;
		// The thread is stopped after the data is cleared and joined so it has finished before the
		// method returns.
		if (running)
		{
			running = false;
			try {
				thread.join();
			} catch (Exception e) {
			}
			thread = null;
		}
		System.gc();
	}
}
