/**
 * Drives one MidiPlayer from Config flags. Config.soundRequest is a one-shot request that every
 * update that gets past the fade and soundEnabled checks consumes by resetting it to -1.
 */
public class SoundPlayer {
	
	// MIDI player
	private MidiPlayer player;
	private int currentTrack;

	// fader
	private boolean fading; // true if fader running
	/**
	 * Starting at the current music volume stops the first update from setting an unchanged volume
	 * again.
	 */
	private int lastVolume = Config.musicVolume;
	private int fadeFrames;

	/**
	 * When set, the music track may start even while an effect is pending.
	 */
	public boolean canPlay;
	
	public SoundPlayer() {
		player = new MidiPlayer();
		player.play(Config.soundNames[0], 1);
		// Marks no track as current, so the first music update reloads track 0.
		currentTrack = -1;
		fading = false;
		canPlay = true;
	}

	public void updatePlayback() {
		if (fading) {
			// While fading, updates do nothing until fadeFrames reaches zero. fading stays set so
			// the music branch below restarts playback.
			fadeFrames--;
			if (fadeFrames > 0)
				return;
		}
		if (!Config.soundEnabled) 
			return;

		// -2 pauses the current music
		if (Config.soundRequest == -2) {
			if (player.isPlaying())
				player.pause();
			Config.soundRequest = -1;
		}

		// ------- play the music --------- //

		if (Config.musicOn && Config.musicVolume != 0)
		{
			if (Config.musicVolume > 0) {
				if (!player.isPlaying() || fading) {
					// A stopped or faded track restarts only for a request of 0 or when canPlay is
					// set.
					if (Config.soundRequest == 0 || canPlay)
					{
						fading = false;
						int loopPlayback = 1;
						if ((currentTrack != 0) || (loopPlayback != 0)) {
							player.currentTrack = "dummy";
							player.play(Config.soundNames[0],Config.volumeSteps[Config.musicVolume]);
							currentTrack = 0;
						}
						player.resume();
					}
				}
				// The volume is set only on a change, because each setVolume call goes to the
				// player.
				if (Config.musicVolume != lastVolume) {
					lastVolume = Config.musicVolume;
					player.setVolume(Config.volumeSteps[lastVolume]);
				}
			}
		} else // turn off all music except bonus effects
		{
			if (currentTrack == 0) {
				if (player.isPlaying())
					player.pause();
				currentTrack = -1;
			}
			// Zero makes any nonzero volume count as a change when music comes back, so it is
			// applied again.
			lastVolume = 0;
		}
		// Effects play only when the music is off or muted. A request of -1 or 0 plays nothing.
		if (Config.soundVolume > 0 && (Config.musicVolume == 0 || !Config.musicOn)
				&& Config.soundRequest != -1 && Config.soundRequest != 0) {
			// The same effect requested again only resumes and is not loaded again.
			if (currentTrack != Config.soundRequest) {
				player.play(Config.soundNames[Config.soundRequest],Config.volumeSteps[Config.soundVolume]);
				currentTrack = Config.soundRequest;
			}
			if (Config.soundVolume != lastVolume) {
				lastVolume = Config.soundVolume;
				player.setVolume(Config.volumeSteps[lastVolume]);
			}
			player.resume();
		}
		// The request is consumed even when nothing played, for example while music is on.
		Config.soundRequest = -1;
	}

	public synchronized void startFade() {
		fading = true;
		player.pause();
		player.currentTrack = "d";
		// Clearing currentTrack forces the next play to load its track again.
		currentTrack = -1;
		// The fade lasts framesPerSecond updates, which is one second when updatePlayback runs
		// once per frame.
		fadeFrames = Config.framesPerSecond;
	}

	public void release() {
		player.release();
	}

}
