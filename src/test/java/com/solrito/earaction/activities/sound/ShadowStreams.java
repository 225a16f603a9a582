package com.solrito.earaction.activities.sound;

import android.content.Context;
import android.media.SoundPool;

import com.solrito.earaction.AbsoluteDbPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A SoundPool that plays each sound on a stream of the sound's own id and keeps, by raw resource,
 * whether it plays ("playing", "paused", "stopped") and its last left volume.
 */
@Implements(SoundPool.class)
public class ShadowStreams extends ShadowSoundPool {
    private final Map<Integer, Integer> resources = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    public final Map<Integer, String> state = Collections.synchronizedMap(new HashMap<Integer, String>());
    public final Map<Integer, Float> volume = Collections.synchronizedMap(new HashMap<Integer, Float>());

    /** The shadow of AbsoluteDbPlayer's pool, which has no public getter. */
    public static ShadowStreams ofPlayer() throws Exception {
        Field pool = AbsoluteDbPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (ShadowStreams) Shadow.extract(pool.get(AbsoluteDbPlayer.init()));
    }

    @Implementation
    protected int load(Context context, int resId, int priority) {
        int id = super.load(context, resId, priority);
        resources.put(id, resId);
        return id;
    }

    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int piid) {
        super._play(soundId, left, right, priority, loop, rate, piid);
        volume.put(resources.get(soundId), left);
        state.put(resources.get(soundId), "playing");
        return soundId;
    }

    @Implementation
    protected void _setVolume(int stream, float left, float right) {
        volume.put(resources.get(stream), left);
    }

    @Implementation
    protected void pause(int stream) {
        state.put(resources.get(stream), "paused");
    }

    @Implementation
    protected void resume(int stream) {
        state.put(resources.get(stream), "playing");
    }

    @Implementation
    protected void stop(int stream) {
        state.put(resources.get(stream), "stopped");
    }
}
