/*
 * While started, it listens to the phone's call state and pauses the MediaPlayer taken from
 * PopupShowMedia.mp when a call rings or is answered. When the call ends, it resumes playback only
 * if this listener was the one that paused it. Each start unregisters the previous listener and
 * registers a new one, and onDestroy unregisters the current one.
 */
package church.project.dailybible.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import church.project.dailybible.app.lecture.PopupShowMedia;

import java.lang.ref.WeakReference;

public class PhoneCallListennerService extends Service {
	public static final String SERVICE_ACTION = "church.project.hymns.service.action.PHONE_CALL_LISTENNER";
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	WeakReference<MediaPlayer> mediaReference;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("android", "PhoneCall Service onCreate ...");
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("android", "PhoneCall Service startCommand ...");
		// A new start replaces the listener of the previous one.
		if(mgr != null){
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mediaReference = new WeakReference<MediaPlayer>(PopupShowMedia.mp);
		phoneStateListener = new PhoneStateListener(){
			// Read once when the listener is built. A player assigned to PopupShowMedia.mp later
			// is seen only after the next start, and this field holds a strong reference to the
			// player.
			MediaPlayer mp = mediaReference.get();
			// Idle resumes only playback that a call paused.
			boolean isPausedByCall = false;
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// RINGING and OFFHOOK both pause. When a ringing call is answered, the player is
				// no longer playing, so isPausedByCall stays true and only the return to IDLE
				// resumes playback.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
	                if (mp != null && mp.isPlaying()) {
	                    mp.pause();
	                    isPausedByCall = true;
	                }
	                
	            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
	                if (mp != null && isPausedByCall) {
	                    isPausedByCall = false;
	                    mp.start();
	                }
	            }else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
	                if (mp != null && mp.isPlaying()) {
	                    mp.pause();
	                    isPausedByCall = true;
	                }
	            }
	            super.onCallStateChanged(state, incomingNumber);
			}
		};
		
		mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(mgr != null){
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		
		// Returns the default Service result, which is START_STICKY for current targets.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("android", "PhoneCall Service Destroy ...");
		// LISTEN_NONE removes the listener, so no call-state callbacks arrive after the service
		// ends.
		mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(mgr != null){
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
	}
	
	


}
