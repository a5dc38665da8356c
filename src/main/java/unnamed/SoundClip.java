/*
 * Plays one sound asset through either a shared SoundPool or its own MediaPlayer, chosen when the
 * clip is built. The constructor tries the extensions in order and loads the first asset that
 * opens: ids listed in Main.musicSounds are streamed by MediaPlayer, all others are loaded into
 * the pool. requestPlay and pause do not play or stop at once; they put a command in the clip's
 * own queue and put the clip on the shared poolQueue. play and stop do the actual work. On the
 * MediaPlayer path, playback and looping run through seek callbacks rather than direct start
 * calls.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import com.jalrorel.sdk.android.Globals;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

class SoundClip extends ArrayBlockingQueue implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener
{
	private boolean loaded;
	private boolean stopped;

	private int streamId = 0; // SoundPool stream id of the playing sound
	private int soundId = 0; // SoundPool sample id
	
	int loopCount;
	private MediaPlayer player;
	public boolean usesPool;

	private static final String[] EXTENSIONS = { ".ogg", ".mp3", ".mid" };

	// sound ids played through MediaPlayer instead of SoundPool
	private static final int[] formatIds = Main.musicSounds;

	/**
	 * Created by the first clip and shared by all later ones; it allows at most 3 streams at once.
	 */
	private static SoundPool soundPool = null;
	private static CommandQueue poolQueue = null;

	/*******************************************************************/

	public SoundClip(String path, int num) throws IOException
	{
		super(10);
		// INITIALIZE
		this.player = null;
		this.loopCount = 1;
		this.loaded = false;
		this.stopped = true;
		this.usesPool = false;

		if (soundPool == null)
		{
			soundPool = new SoundPool(3, 3, 0);
			poolQueue = new CommandQueue(100);
		}
		
		// ****SELECTION CASES****
		for (int i = 0; i < EXTENSIONS.length; ++i)
		{
			AssetFileDescriptor asset = Globals.openAssetFd(path + EXTENSIONS[i]);
			if (asset == null)
				continue;

			boolean streamed = false;
			for (int j = 0; j < formatIds.length; ++j)
			{
				if (num == formatIds[j])
				{
					streamed = true;
					break;
				}
			}

			if (!streamed)
				this.loadIntoPool(asset);
			else
				this.prepareStream(asset);
			return;
		}

		// Reached only when none of the extensions gives an asset.
		throw new IOException();
	}

	private void loadIntoPool(AssetFileDescriptor descriptor) throws IOException
	{
		this.usesPool = true;
		this.soundId = soundPool.load(descriptor, 1);
		// A sample id below 1 counts as a failed load.
		if (soundId < 1)
			throw new IOException();
		loaded = true;
	}

	private void prepareStream(AssetFileDescriptor descriptor) throws IOException
	{
		usesPool = false;
		player = new MediaPlayer();
		player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		player.setOnSeekCompleteListener(this);
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.prepare();
	}

	/**
	 * A running sound is stopped first, so play always restarts from the beginning. On the
	 * MediaPlayer path, seekTo(0) only rewinds; onSeekComplete then starts the player, because
	 * stopped is already false.
	 */
	final void play()
	{
		float volume = 1.0f;
		if (!this.loaded || SoundManager.paused)
			return;

		if (!stopped)
			stop();

		stopped = false;
		SystemClock.sleep(11L);
		if (usesPool)
		{
			// SoundPool counts extra repeats, not plays: loopCount 3 becomes 2 repeats, for 3
			// plays in all; a negative loopCount becomes -1, which loops forever, and 0 passes 0.
			streamId = soundPool.play(soundId, volume, volume, 1, (loopCount == 0) ? 0 : ((loopCount < 0) ? -1 : (loopCount - 1)), volume);
		}
		else
		{
			player.seekTo(0);
		}
	}

	final void stop()
	{
		if (usesPool)
		{
			if (streamId > 0)
			{
				soundPool.stop(streamId);
				streamId = 0;
			}
		}
		else
		{
			if (player.isPlaying())
			{
				player.pause();
			}
		}
		this.stopped = true;
	}

	public void pause()
	{
		if (loaded)
		{
			offer(SoundManager.STOP);
			SoundClip.poolQueue.offer(this);
		}
	}

	/**
	 * offer on the clip's bounded queue returns false when all 10 slots are full, and the PLAY
	 * command is then dropped. stopped is cleared here before any playback starts, so isPlaying
	 * already reports true.
	 */
	public void requestPlay(int loops)
	{
		if (!loaded || SoundManager.paused)
			return;

		loopCount = loops;
		offer(SoundManager.PLAY);
		SoundClip.poolQueue.offer(this);
		stopped = false;
	}

	public boolean isPlaying()
	{
		boolean playing = false;
		if (!usesPool)
		{
			if (!stopped || player.isPlaying())
			{
				playing = true;
			}
		}
		else
		{
			if (streamId > 0 && !stopped)
			{
				playing = true;
			}
		}
		return playing;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// loopCount -1 loops forever and 1 or less stops. With loopCount 2, the first completion
		// lowers it to 1 and rewinds, and the second completion stops.
		if (this.loopCount <= 1 && this.loopCount != -1 || stopped)
		{
			stopped = true;
		}
		else
		{
			if (loopCount > 1)
				--loopCount;

			if (mp.isPlaying())
				mp.pause();

			SystemClock.sleep(5L);
			mp.seekTo(0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		loaded = true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		// Keeps calling start until the player reports it is playing, and gives up as soon as stop
		// sets stopped.
		do
		{
			SystemClock.sleep(10L);
			
			if (!stopped)
			{
				mp.start();
				SystemClock.sleep(10L);
			}
		}
		while (!stopped && !mp.isPlaying());
	}
}
