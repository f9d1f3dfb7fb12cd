/*
 * Saves, silences, maximizes and restores the device's audio settings through AudioManager, and
 * plays a short vibration pattern. The saved ringer mode, speakerphone state and ring, voice-call
 * and music volumes live in static fields shared across the app. StoreCurrentAudio must therefore
 * run before SetSilent or SetLoud for ResetSilent to bring the earlier values back, and each call
 * to it overwrites the previous snapshot.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

public class SilentMode {

    /**
     * Until StoreCurrentAudio runs, these hold 0 and false. ResetSilent would then set ringer mode
     * 0 (RINGER_MODE_SILENT), zero all three volumes and turn the speakerphone off.
     */
    private static int ringerMode;
    private static Boolean speakerPhoneOn = false;
    private static int ringerLoudness;
    private static int voiceCallLoudness;
    private static int musicLoudness;

    public static void StoreCurrentAudio(Context context) {
        AudioManager am =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        ringerMode = am.getRingerMode();
        ringerLoudness = am.getStreamVolume(AudioManager.STREAM_RING);
        voiceCallLoudness = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        musicLoudness = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        speakerPhoneOn = am.isSpeakerphoneOn();
    }

    public static void SetSilent(Context context) {
        AudioManager am =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // On API levels below 23, this method changes nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setMicrophoneMute(false);
            am.setSpeakerphoneOn(true);
            // Each stream is set to 1 and then to 0, and the ringer passes through vibrate before
            // silent. The end state is all three streams at 0, the ringer silent, the speakerphone
            // on and the microphone unmuted. Flag 0 requests no volume UI.
            am.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            am.setMicrophoneMute(false);
            am.setSpeakerphoneOn(true);
        }
    }

    public static void SetLoud(Context context) {
        AudioManager am =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Raises the music, voice-call and ring streams to their device-specific maximums and
        // turns on the speakerphone. The ringer mode is left unchanged, and no snapshot is taken
        // here.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        am.setSpeakerphoneOn(true);

    }


    public static void ResetSilent(Context context) {
        AudioManager am =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Restores the ringer mode before the volumes, using whatever the last StoreCurrentAudio
        // call captured.
        am.setRingerMode(ringerMode);
        am.setSpeakerphoneOn(speakerPhoneOn);
        am.setStreamVolume(AudioManager.STREAM_RING, ringerLoudness, 0);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCallLoudness, 0);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, musicLoudness, 0);
    }


    public static void Vibrate(Context context) {
        // The pattern plays once and lasts 1.5 s in total: 500 ms on, 500 ms off, 500 ms on.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Start immediately
        // Vibrate for 500 milliseconds
        // Sleep for 500 milliseconds
        // Vibrate for 500 milliseconds
        long[] pattern = {0, 500, 500,500};
        // -1 means no repeat
        v.vibrate(pattern,-1);
    }

    private void Saved() {}

}
