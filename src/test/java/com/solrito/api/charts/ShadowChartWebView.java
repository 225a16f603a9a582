package com.solrito.api.charts;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.HiddenApi;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A WebView that runs no script, as Robolectric's, but behaves as a real one where the chart
 * adapters look: a javascript: URL is run in the page (recorded here) and leaves the page's URL,
 * getProgress (still behind WebView's own thread check) tells the page's progress, and it takes
 * the size its layout gives it. The tests
 * play the page's part: finishLoading(), navigate("solrito://...") and plotted().
 */
@Implements(WebView.class)
public class ShadowChartWebView extends ShadowWebView {

    @RealObject private WebView webView;
    private int progress;

    /** The scripts run in the page, in order, without "javascript:". */
    public final List<String> calls = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            calls.add(url.substring("javascript:".length()));
        } else {
            progress = 0;
            super.loadUrl(url);
        }
    }

    @HiddenApi
    @Implementation
    public void ensureProviderCreated() {
        super.ensureProviderCreated();
        final Object provider = ReflectionHelpers.getField(webView, "mProvider");
        Class<?> type = provider.getClass().getInterfaces()[0];
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("getProgress") ? progress : method.invoke(provider, args)));
    }

    /**
     * Robolectric's WebView measures and lays out to nothing; a real one takes the room its layout
     * gives it, through WebView.PrivateAccess as here.
     */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        ReflectionHelpers.callInstanceMethod(privateAccess(), "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return ReflectionHelpers.callInstanceMethod(privateAccess(), "super_setFrame",
                ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
    }

    private Object privateAccess() {
        return ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebView$PrivateAccess"),
                ClassParameter.from(WebView.class, webView));
    }

    public static ShadowChartWebView of(WebView webView) {
        return org.robolectric.shadow.api.Shadow.extract(webView);
    }

    /** Runs the adapter's delayed page load, then lets the page finish and waits {@code ms}. */
    public void finishLoading(int ms) {
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        // The adapter's watchdog reloads the page when a plot is still open after 2 s of real
        // time; here the test plays the page at its own pace, so the watchdog gets no turn.
        Object adapter = ReflectionHelpers.getField(getWebViewClient(), "this$0");
        ReflectionHelpers.<Timer>getField(adapter, "timer").cancel();
        ReflectionHelpers.setField(adapter, "timer", new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
            }
        });
        progress = 100;
        getWebViewClient().onPageFinished(webView, getUrl());
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The page navigates to url; returns whether the WebView was kept from loading it. */
    public boolean navigate(String url) {
        boolean handled = getWebViewClient().shouldOverrideUrlLoading(webView, url);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /** The last script run, or null. */
    public String lastCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * The arguments of the receiveGraphData call the page got since the last time here (the data,
     * then any extra parameters); the page then reports its plot complete.
     */
    public JSONArray plotted() throws JSONException {
        String call = lastCall();
        calls.clear();
        assertTrue(call, call != null && call.startsWith("receiveGraphData("));
        navigate("solrito://plotcompleted");
        return new JSONArray("[" + call.substring("receiveGraphData(".length(), call.length() - 2) + "]");
    }

    /** The page loads as the app's graphs ask (300 ms after it has finished) and scales; then plotted(). */
    public JSONArray show() throws JSONException {
        finishLoading(300);
        navigate("solrito://scalingcompleted");
        return plotted();
    }
}
