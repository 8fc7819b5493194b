/*
 * Plays one sound from Finals.soundArray on its own thread, but only while the phone has no call,
 * at volume Vars.iVol, and looping when isLoop is set. sid is 1-based, so sid 1 plays
 * soundArray[0]. stops() pauses and releases the pool from any caller.
 */
package com.calvavia.driver.incheon.handler;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calvavia.driver.incheon.util.Finals;
import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.Vars;

public class PlaySoundHandler extends Thread implements ICommon {

	private	boolean				isLoop				= false;
	private byte					sid						= 0;
	private AudioManager	audioManager	= null;
	private MediaPlayer		mediaPlayer		= null;
	private Context				context				= null;
	private TelephonyManager telephone= null;
	private SoundPool     soundPool = null;

	/**
	 * Uses the shared Vars.mContext; the other constructor takes an explicit context instead.
	 */
	public PlaySoundHandler(byte sid, boolean isLoop) {
		this.context	= Vars.mContext;
		this.sid			= sid; 
		this.isLoop		= isLoop;
	}
	
	public PlaySoundHandler(Context context, byte sid, boolean isLoop) {
		this.context	= context;
		this.sid			= sid;
		this.isLoop		= isLoop;
	}

	@Override
	public void run() {
		try {
			telephone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int callStatus = telephone.getCallState();
			Log.e("NEWSOUND", "State IS NULL :: "+telephone.getCallState());
			// Ringing or an active call skips playback entirely.
			if(callStatus == TelephonyManager.CALL_STATE_IDLE) {
        // One stream at a time on the ring stream, so the ringer volume setting applies to it.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        final int soundId = soundPool.load(context, Finals.soundArray[sid - 1], 0);
        // Playback waits for this callback because a sample cannot play until it has loaded.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
          @Override
          public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // SoundPool treats loop -1 as repeat until stopped and 0 as play once.
            int loop = isLoop ? -1 : 0;
            soundPool.play(soundId, Vars.iVol, Vars.iVol, 0, loop, 1f);
          }
        });
        soundPool.unload(Finals.soundArray[sid - 1]);
			}
		}
		catch(Exception e) {
			if(mediaPlayer != null) {
				mediaPlayer.stop();									// 정지
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Log.e("PSH", Log.getStackTraceString(e));
		}
	}

  @Override
  public void stops() {
    if(soundPool != null) {
      soundPool.autoPause();
      try {
        soundPool.release();
      }
      catch (Exception e) {}
      // Clearing the field after release makes any later stops() call do nothing.
      soundPool = null;
    }
  }
}
