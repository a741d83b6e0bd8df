package com.galdelin.apps.learn.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdelin.apps.learn.R;

public class SoundHelper
{	
	private Context 			_c 			  = null;
	private MediaPlayer 		_mediaPlayer  = null;
	
	public SoundHelper(Context c){
		_c 	= c;	
	}
	
	public void play(final String filename,final View currentView,final String voiceType)
	{
		// Any voiceType other than "female" uses the male "_m" suffix.
		String suffix    =  "_m";

		if (voiceType.equalsIgnoreCase("female")){
			suffix    =   "_f";
		}
		
		final String resourceName = filename + suffix;
		
		// Change corresponding icon to USE icon
		final LinearLayout parentView = (LinearLayout)currentView.getParent().getParent(); // 2 for row parent
		final ImageView currentVoiceButton = (ImageView)parentView.findViewById(R.id.bVoice);

		// A tap while sound is playing is ignored rather than restarting; a finished player is
		// released before it is replaced.
		if (_mediaPlayer == null || (_mediaPlayer !=null && !_mediaPlayer.isPlaying())){

			stop();
			try
			{
				// Returns 0 when no raw resource has this name; create then returns null and the
				// catch swallows the exception.
				int resID = _c.getResources().getIdentifier(resourceName, "raw", _c.getPackageName());
				_mediaPlayer = MediaPlayer.create(_c, resID);

				// create() hands the player back already prepared, so it is started here
				currentVoiceButton.setPressed(true);
				_mediaPlayer.start();

				_mediaPlayer.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {

					public void onCompletion (MediaPlayer mp) {
						// Un Touch 
						currentVoiceButton.setPressed(false);								
					}
				});

				_mediaPlayer.setOnVideoSizeChangedListener (new MediaPlayer.OnVideoSizeChangedListener() {

					public void onVideoSizeChanged (MediaPlayer mp, int width, int height) {							
					}
				});
			}
			catch (Exception ex)
			{}
		}
	}
	
	/**
	 * Releases the player and clears the reference so the next play creates a new one.
	 */
	public void stop()
	{		
		if (_mediaPlayer != null){			
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}	
}
