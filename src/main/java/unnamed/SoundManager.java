/*
 * Plays indexed sound clips, subject to static sound, music and vibration switches and an
 * app-level pause flag. The constructor loads one SoundClip per file name and registers for
 * application start/stop. stop() pauses every clip and sets paused, and start() clears it. play
 * filters by category through Main.isMusic and records the clip id in one of two three-slot
 * recency lists: pooled clips go in activeChannels, others in queuedChannels. The oldest recorded
 * clip is stopped first.
 */
package unnamed;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Display;
import com.jalrorel.sdk.android.Startable;

/**
 * 
 * This class is for playing sound files and performing
 * general control over the sound players.
 * 
 */

public final class SoundManager implements Startable
{

   public static int CHANNEL_0 = 0;
   public static int CHANNEL_1 = 1;
   public static int CHANNEL_2 = 2;
   public static int CHANNEL_3 = 3;
   public static int CHANNEL_4 = 4;
   private static String TAG = "SOUND_MANAGER";
   public static boolean soundsOn;
   public static boolean musicOn;
   public static boolean vibraOn;

   private static Main context = null;
   /**
    * Static, so it blocks play on every instance until start() runs.
    */
   static boolean paused;
    
   static final Object PLAY = new Object();
    static final Object STOP = new Object();

   /**
    * Indexed by sound id; a slot is null when its clip failed to load, and each method here checks
    * for null before touching a slot.
    */
   private SoundClip[] players;
   /**
    * Three-slot recency lists of clip ids, with -1 meaning empty and the oldest at index 0; see
    * pushChannel.
    */
   private int[] activeChannels;
   private int[] queuedChannels;

   public SoundManager(Main instance, Object p, String[] fileNames)
   {
      this(instance,p,fileNames,0,false);
   }
   
   public SoundManager(Main instance, Object p, String[] fileNames,
                        int ftype, boolean preload)
   {
      players = null;
      activeChannels = new int[3];
      queuedChannels = new int[3];
      AppCtrl.addApplicationStatusListener(this);
      // The display is told after the sounds, so that the canvas, shown again, finds playback
      // allowed again (the MIDlet's startApp comes before the canvas's showNotify).
      AppCtrl.removeApplicationStatusListener(Display.getInstance(instance));
      AppCtrl.addApplicationStatusListener(Display.getInstance(instance));
      
      context = instance;
      players = new SoundClip[fileNames.length];
      for (int i = 0; i < fileNames.length; i++)
      {
         players[i] = createPlayer(fileNames[i],i);
      }
      for(int i = 0; i < 3; i++)
      {
          activeChannels[i] = -1;
          queuedChannels[i] = -1;
      }
   }

    /**
     * Shifts each entry one slot toward index 0, which drops queue[0], then writes value into the
     * last slot. Any earlier copy of value is blanked so it appears only once; for example, [4, 7,
     * 2] pushed with 7 becomes [-1, 2, 7].
     */
    private final void pushChannel(int[] queue, int value)
    {
        for(int i = 0; i < queue.length - 1; i++)
        {
            queue[i] = queue[i+1] == value ? -1 : queue[i+1];
        }
        queue[queue.length-1] = value;
    }

   public static void vibrate(int duration)
   {
      if (SoundManager.vibraOn && context != null)
      {
         try
         {
            Display.getInstance(context).vibrate(duration);
         }
         catch (Exception e)
         {
         }
      }
   }

    /**
     * Returns null instead of throwing when the clip cannot be created.
     */
    public SoundClip createPlayer(String name,int id)
    {
        SoundClip classPlayer = null;
        try
        {
            classPlayer = new SoundClip(name,id);
        }
        catch(Exception e)
        {
        }
        return classPlayer;
    }


    // pauses every player and blocks new playback
    @Override
    public void stop()
    {
        paused = true;
        try
        {
            for (int i = 0; i < players.length; i++)
            {
                if (players[i] != null)
                {
                    players[i].pause();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

   public void play(int which, int repeats)
   {
       // Returns when paused, when the clip is a sound effect and soundsOn is false, or when it is
       // music and musicOn is false.
       if(paused || !(soundsOn || Main.isMusic(which)) || !(musicOn || !Main.isMusic(which)))
       {
           return;
       }
    if(players != null && which < players.length && players[which] != null) {
        if(players[which].usesPool) {
            // The oldest recorded clip is paused before pushChannel drops it, so each list holds
            // only the three most recent ids.
            if(activeChannels[0] != -1)
            {
                stop(activeChannels[0]);
            }
            pushChannel(activeChannels, which);
        }
        else
        {
            // A clip that is already playing with loopCount -1 is left running when repeats is
            // also -1, instead of being restarted.
            if(players[which].isPlaying() &&
               repeats == -1 &&
               players[which].loopCount == -1)
            {
                return;
            }
            if(queuedChannels[0] != -1)
            {
                stop(queuedChannels[0]);
            }
            pushChannel(queuedChannels, which);
        }
        players[which].requestPlay(repeats);
    }
   }

    public void stopAll(boolean force)
    {
        try
        {
            // With force and either category enabled, every clip stops. Without force, only the
            // disabled category stops, and nothing stops when both are enabled. When both are off,
            // every clip stops regardless of force.
            if(soundsOn || musicOn)
            {
                if(force)
                {
                    for(int i = 0; i < this.players.length; i++)
                    {
                        if(players[i] != null)
                        {
                            stop(i);
                        }
                    }
                }
                else
                {
                    if(!musicOn)
                    {
                        for(int i = 0; i < this.players.length; i++)
                        {
                            if(players[i] != null)
                            {
                                if(Main.isMusic(i))
                                {
                                    stop(i);
                                }
                            }
                        }
                    }
                    else if (!soundsOn)
                    {
                        for(int i = 0; i < this.players.length; i++)
                        {
                            if(players[i] != null)
                            {
                                if(!Main.isMusic(i))
                                {
                                    stop(i);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                for(int i = 0; i < this.players.length; i++)
                {
                    if(players[i] != null)
                    {
                        {
                            stop(i);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

   public boolean isPlaying(int channel)
   {
      // Ids at or above the array length, and clips that failed to load, report false.
      return channel < players.length && players[channel] != null ? 
              players[channel].isPlaying() : false;
   }

    // allows playback again
    @Override
    public void start()
    {
        paused = false;
    }

    public void stop(int which)
    {
        if(which < players.length && players[which] != null)
        {
            players[which].pause();
        }
    }
}
