package com.solmetec.apps.qqxbook.model;

/**
 * App-wide change posted through EventBus: history changes (data: the album type as text) and
 * download reports (data: the track id as text, with sizes for progress).
 */
public class AppEvent {
    public enum EventType {
        E_HISTORY_CHG,
        E_DOWN_ADD,
        E_DOWN_DELETE,
        E_DOWN_CANCEL,
        E_DOWN_SUC,
        E_DOWN_START,
        E_DOWN_PROGRESS,
        E_DOWN_ERR
    }

    private EventType type;
    private String data;
    private long currentSize;
    private long totalSize;

    public AppEvent(EventType type, String data) {
        this(type, data, 0, 0);
    }

    public AppEvent(EventType type, String data, long currentSize, long totalSize) {
        this.type = type;
        this.data = data;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public EventType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
