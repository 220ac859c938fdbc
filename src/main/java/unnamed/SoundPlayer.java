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
	private static volatile boolean running = false;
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
					InputStream in = null;
					try {
						players[i] = Manager.createPlayer(in = Midlet.openRawResource("sounds/" + soundNames[i] + extensions[ext]), 
														  mimeTypes[ext]);
						players[i].realize();
						players[i].prefetch();
						loaded = true;
					}
					catch (Exception e) {
						// A file that fails to load leaves neither its player nor its stream open.
						if (players[i] != null) {
							players[i].close();
							players[i] = null;
						}
						try {
							if (in != null) {
								in.close();
							}
						}
						catch (Exception e2) {
						}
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
			int index;
			int loops;
			// Taken and cleared together before playback, so a request made during startPlayback
			// waits for the next poll.
			synchronized (SoundPlayer.class) {
				index = pendingIndex;
				loops = pendingLoops;
				pendingIndex = -1;
			}
			if (index != -1) {
				startPlayback(index, loops);
			}
			Thread.yield();
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
	}

	public final void play(int soundIndex, int repeatCount) {
		// Endless loops (-1) depend on musicEnabled, all other sounds on soundEnabled
		if (ready && (Settings.soundEnabled || repeatCount == -1) && (Settings.musicEnabled || repeatCount != -1)) {
			if (running) {
				// Written together, so the worker never takes an index with another request's
				// loop count.
				synchronized (SoundPlayer.class) {
					pendingIndex = soundIndex;
					pendingLoops = repeatCount;
				}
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
				// The old player is closed and forgotten, so the next request for its sound
				// builds a new one.
				if (currentPlayer != null) {
					currentPlayer.close();
				}
				currentPlayer = null;
				currentIndex = -1;
			}
		}
		if (currentPlayer != null) {
			try {
				try {
					// Set on every start, since a reused player keeps its last count; -1 loops
					// endlessly.
					currentPlayer.setLoopCount(repeatCount);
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
		// Values outside 0 to 100 fall back to 60, for the live player as for later sounds.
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
					vc.setLevel(volume);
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
		// Cleared first, so play does nothing with the data released below.
		ready = false;
		// The worker is stopped and joined before anything is released, so it never plays from
		// the data cleared below.
		if (running)
		{
			running = false;
			try {
				thread.join();
			} catch (Exception e) {
			}
			thread = null;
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
		System.gc();
	}
}
