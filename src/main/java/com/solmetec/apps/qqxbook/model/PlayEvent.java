/*
 * Carries only the kind of playback change, with no position or song; PlayerManager's getters hold
 * those values.
 */
package com.solmetec.apps.qqxbook.model;

/**
 * Playback change posted by PlayerManager through EventBus.
 */
public class PlayEvent {
    public enum EventType {
        E_PLAY_READY,
        E_PLAY_START,
        E_PLAY_STOP,
        E_PLAY_PAUSE,
        E_PLAY_PROGRESS,
        E_PLAY_COMPLETE,
        E_PLAY_ERROR
    }

    private EventType type;

    public PlayEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
