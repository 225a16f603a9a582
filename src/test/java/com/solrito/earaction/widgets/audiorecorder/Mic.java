package com.solrito.earaction.widgets.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/**
 * The microphone as Robolectric's AudioRecord source: each read waits until the test feeds it,
 * then fills the buffer with the given samples repeated. Feeding moves the main looper's clock on
 * by the meters' 125 ms read interval per read.
 */
public class Mic extends ExternalResource implements ShadowAudioRecord.AudioRecordSource {

    private final Set<Thread> waiting = new HashSet<>();
    private final Set<Thread> readers = new HashSet<>();
    private int allowed;
    private int served;
    private short[] samples;
    private int count;
    private ActivityController<?> meter;

    /** As a test's @Rule: installed before it, the meter it opened paused after it. */
    @Override
    protected void before() {
        ShadowAudioRecord.setSource(this);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    protected void after() {
        close();
    }

    /**
     * One period of a sine of the given amplitude, 100 samples long, 1 above zero: the meters skip
     * a read whose samples sum to 0, and the offset leaves the level alone.
     */
    public static short[] sine(double amplitude) {
        short[] s = new short[100];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (Math.round(amplitude * Math.sin(2 * Math.PI * i / s.length)) + 1);
        }
        return s;
    }

    /** Starts the meter, pausing the one started before, which ends its recording thread. */
    public <T extends Activity> T open(Class<T> type) {
        close();
        meter = Robolectric.buildActivity(type).setup();
        return type.cast(meter.get());
    }

    /** Pauses the meter started last. */
    public void close() {
        if (meter != null) {
            meter.pause();
        }
        meter = null;
    }

    @Override
    public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        Thread reader = Thread.currentThread();
        waiting.add(reader);
        readers.add(reader);
        notifyAll();
        try {
            while (served == allowed) {
                wait();
            }
        } catch (InterruptedException e) {
            reader.interrupt();
            return 0;
        } finally {
            waiting.remove(reader);
        }
        served++;
        int n = count < 0 ? size : count;
        for (int i = 0; i < n; i++) {
            data[offset + i] = samples[i % samples.length];
        }
        return n;
    }

    /** Hands reads reads of the samples (the whole buffer) to the meter and runs what they post. */
    public void feed(short[] samples, int reads) {
        feed(samples, -1, reads);
    }

    /** As feed, each read returning only count samples. */
    public void feed(short[] samples, int count, int reads) {
        for (int i = 0; i < reads; i++) {
            awaitReader();
            ShadowLooper.idleMainLooper(125, TimeUnit.MILLISECONDS);
            synchronized (this) {
                this.samples = samples;
                this.count = count;
                allowed++;
                notifyAll();
            }
        }
        awaitReader();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until every read handed out is taken and a meter thread still running waits for the
     * next, so the last read is processed. A thread the meter stopped may wait too: it is left out.
     */
    private synchronized void awaitReader() {
        for (int i = 0; !ready(); i++) {
            if (i == 100) {
                throw new AssertionError("the meter does not read the microphone");
            }
            try {
                wait(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean ready() {
        if (served < allowed) {
            return false;
        }
        for (Thread reader : waiting) {
            if (!reader.isInterrupted()) {
                return true;
            }
        }
        return false;
    }

    /** Whether every thread that read has ended, each given a second. */
    public boolean released() throws InterruptedException {
        for (Thread reader : new HashSet<>(readers)) {
            reader.join(1000);
            if (reader.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /** Draws the activity's window, as the screen does after views ask to be redrawn. */
    public static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }
}
