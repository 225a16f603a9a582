package com.solrito.earaction.activities.sound;

import android.content.Context;
import android.media.SoundPool;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.EarAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SoundPool that plays each sound on a stream of the sound's own id and keeps, by raw resource,
 * whether it plays ("playing", "paused", "stopped") and its last left volume, and in order the
 * volumes set on playing streams ("left : right", as AbsoluteDbPlayer logs them) and the pauses.
 */
@Implements(SoundPool.class)
public class ShadowStreams extends ShadowSoundPool {
    private final Map<Integer, Integer> resources = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    public final Map<Integer, String> state = Collections.synchronizedMap(new HashMap<Integer, String>());
    public final Map<Integer, Float> volume = Collections.synchronizedMap(new HashMap<Integer, Float>());
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** AbsoluteDbPlayer's pool after what SplashScreen does: store the default threshold, load the sounds. */
    public static ShadowStreams ofPlayer(int... sounds) {
        EarAction.get().getSharedPreferences(EarAction.PREFERENCE_FILE, 0).edit()
                .putFloat(EarAction.PREFERENCE_VOLUME, 0.0005f).commit();
        for (int sound : sounds) {
            AbsoluteDbPlayer.prefetchResource(sound);
        }
        return Shadow.extract(ReflectionHelpers.getField(AbsoluteDbPlayer.init(), "soundPool"));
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
        calls.add(left + " : " + right);
    }

    @Implementation
    protected void pause(int stream) {
        state.put(resources.get(stream), "paused");
        calls.add("pause");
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
