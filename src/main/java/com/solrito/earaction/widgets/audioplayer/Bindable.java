package com.solrito.earaction.widgets.audioplayer;

import com.solrito.earaction.widgets.equalizer.EqualizerCallBack;

/**
 * Binds a model of type T to a view together with the equalizer callback.
 */
public interface Bindable<T> {
    /**
     * An Methode to bind an model element to this view
     *
     * @param object
     * Gives an object back, which is the type of "specialised generic" class on an extending object.
     * @param callBack
     * Gives back the equalizer.
     */
    void bind(T object, EqualizerCallBack callBack);
}
