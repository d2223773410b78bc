import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener
{
    public void release()
    {
        play( null, 0 );   // null tears the current player down
    }

    //contains and controls midi player
    private Player player = null;  // current midi player
    private VolumeControl volumeControl;
    public String currentTrack;
    public long mediaPosition = 0;

    /**
     * Player events are ignored.
     */
    public void playerUpdate( Player player, String event, Object eventData )
    {
    }

    public void play( String filename, int volLevel )
    {
        // Asking for the track already loaded does nothing, so it is not restarted; null always
        // tears down the current player.
        if ( filename != null && filename.equals( currentTrack ) )
        {
            return;
        }

        if ( player != null )   // if the player exists, clean it up first
        {
            try      // stop the player from playing
            {
                if ( player.getState() == Player.STARTED )   // if player is started
                {
                    player.stop();     // immediately stop it
                }
            }
            catch ( Exception e )     // in case of errors choking
            {
            }
            try     // release the resources acquired for playback
            {
                if ( player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED )
                {
                    player.deallocate();
                }
            }
            catch ( Exception e )
            {
            }


            try      // close the player
            {
                player.close();
            }
            catch ( Exception e )     // in case of errors choking
            {
            }

            // Closing may finish asynchronously; polling waits at most 250 ms and then carries on
            // anyway.
            long timeout = System.currentTimeMillis() + 250;    // wait up to 1/4 second to finish closing
            while ( player.getState() != Player.CLOSED )        // wait until the player is really closed
            {
                try
                {
                    Thread.sleep( 10 );   // sleep in intervals of 10ms
                }
                catch ( Exception e )
                {
                }
                if ( System.currentTimeMillis() >= timeout )      // if it takes more than 1/4 second not gonna get it
                {
                    break;                          // give up, the player is not dying nicely
                }
            }
            currentTrack = null;
            player = null;
        }

        if ( filename != null )   // if there is a filename
        {
            try      // set it up as a player
            {
                StringBuffer sb = new StringBuffer( filename );
                String path = "/" + sb.toString() + ".mid";
                player = Manager.createPlayer( getClass().getResourceAsStream( path ), "audio/midi" ); // create a player
                player.realize();   // realize the content for music playback

                long timeout = System.currentTimeMillis() + 250;    // wait up to 1/4 second to finish realizing
                while ( player.getState() != Player.REALIZED )        // wait until the player is really realized
                {
                    try
                    {
                        Thread.sleep( 10 );   // sleep in intervals of 10ms
                    }
                    catch ( Exception e )
                    {
                    }
                    if ( System.currentTimeMillis() >= timeout )      // if it takes more than 1/4 second not gonna get it
                    {
                        break;                          // give up waiting
                    }
                }
                // Volume is only set once realized; if the wait timed out it is skipped rather
                // than raising an error.
                if ( player.getState() == Player.REALIZED )
                {
                    VolumeControl temp_volCont = (VolumeControl)player.getControl( "VolumeControl" );
                    if ( temp_volCont != null )
                    {
                        temp_volCont.setLevel( volLevel );
                    }
                }

                player.prefetch();     // prefetch to lessen latency and finish acquiring resources

                timeout = System.currentTimeMillis() + 250;     // wait up to 1/4 second to finish prefetching
                while ( player.getState() != Player.PREFETCHED )        // wait until the player is really prefetched
                {
                    try
                    {
                        Thread.sleep( 10 );   // sleep in intervals of 10ms
                    }
                    catch ( Exception e )
                    {
                    }
                    if ( System.currentTimeMillis() >= timeout )      // if it takes more than 1/4 second not gonna get it
                    {
                        break;                           // give up waiting
                    }
                }
                // The track is recorded even if prefetch did not finish in time, so a repeat
                // request will not retry loading it.
                currentTrack = filename;
            }
            catch ( Exception e )     // in case of errors choking
            {
                // On any failure the player is closed and not kept, and currentTrack stays null, so
                // the same name can be tried again.
                if ( player != null )
                {
                    player.close();
                }
                player = null;                   // set player to be dead
            }
        }
        return;
    }

    public synchronized void resume()
    {
        if ( this.player != null )      // if there is a player
        {
            long nCurrentTime = 0;
            try
            {
                nCurrentTime = player.getMediaTime();   // get the current time
            }
            catch ( Exception ex )
            {
            }
            try
            {
                // Resuming always restarts from the beginning rather than continuing from the
                // pause point.
                if ( nCurrentTime > 0 )            // if we are in the middle of the audio
                {
                    player.setMediaTime( 0 );      // set time back to beginning
                }
            }
            catch ( Exception ex )
            {
            }
            try
            {
                player.start();               // start sound playback
            }
            catch ( Exception ex )
            {
            }
        }// if (this.player != null)
        return;
    }

    public synchronized void pause()
    {
        if ( this.player != null )      // if there is a player
        {
            try
            {
                if ( player.getState() == Player.STARTED )   // if player is started
                {
                    player.stop();     // immediately stop it
                }
            }
            catch ( Exception ex )
            {
            }
        }// if (this.player != null)
        return;
    }

    public boolean isPlaying()
    {
        boolean bIsPlaying;      // whether we are playing or not
        if ( this.player == null )    // if there is no player
        {
            bIsPlaying = false;               // we are definitely not playing
        }
        else
        {
            try
            {
                if ( player.getState() != Player.STARTED )   // if player is not started
                {
                    bIsPlaying = false;               // then we are not playing
                }
                else
                {
                    bIsPlaying = true;                 // otherwise we are playing
                }
            }
            catch ( Exception ex )
            {
                bIsPlaying = false;
            }
        }// if (this.player != null)
        return bIsPlaying;
    }

    public void setVolume( int volLevel )
    {
        boolean bAcquireVolumeControl = true;
        try
        {
            // The flag is always true, so the control is fetched afresh from the current player
            // each call; with no player the lookup throws, is swallowed, and the previously held
            // control is used.
            if ( null == volumeControl || bAcquireVolumeControl )
            {
                volumeControl = (VolumeControl)this.player.getControl( "VolumeControl" );
            }

        }
        catch ( Exception ex )
        {
        }
        if ( null == volumeControl )
        {
            return;
        }
        try
        {
            volumeControl.setLevel( volLevel );   // set the device's volume to the level specified
        }
        catch ( Exception ex )
        {
        } // catch
    }
}
