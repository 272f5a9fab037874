package config;

public class Constants {
    // The one playback notification; notify and cancel address it by this id.
    public static final int NOTIFICATION_ID = 1001;
    // Analytics event sent when AudioService starts.
    public static final String EVENT_AUDIO_SERVICE = "E_AudioService";
}
