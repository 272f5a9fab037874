/*
 * Keeps one BusLiveData per string key. A channel is created on its first request and shared by
 * every later caller of that key, so a post on one end reaches observers on the other. BusLiveData
 * adds observing that can skip the value it already holds.
 */
package com.solmetec.apps.qqxbook.notification;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named LiveData channels shared by the screens and AudioService.
 */
public class LiveDataBus {
    private static final LiveDataBus bus = new LiveDataBus();
    private final Map<String, BusLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus get() {
        return bus;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusLiveData<T> with(String key, Class<T> type) {
        if (!channels.containsKey(key)) {
            channels.put(key, new BusLiveData<>());
        }
        return (BusLiveData<T>) channels.get(key);
    }

    public static class BusLiveData<T> extends MutableLiveData<T> {
        /**
         * A sticky observer also gets the value posted before it came; any other only later ones.
         */
        public void observe(LifecycleOwner owner, boolean sticky, final Observer<T> observer) {
            // With no stored value there is nothing to replay, so a plain observe is enough.
            if (sticky || getValue() == null) {
                observe(owner, observer);
                return;
            }
            observe(owner, new Observer<T>() {
                private boolean skipped = false;

                @Override
                public void onChanged(T value) {
                    // LiveData hands a new observer the held value first; that first call is
                    // dropped, and every later call goes through.
                    if (skipped) {
                        observer.onChanged(value);
                    }
                    skipped = true;
                }
            });
        }

        public void post(T value) {
            // postValue may be called off the main thread, and observers get the value on it;
            // quick successive posts may deliver only the last one.
            postValue(value);
        }
    }
}
