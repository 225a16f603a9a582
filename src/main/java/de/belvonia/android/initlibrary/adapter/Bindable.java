package de.belvonia.android.initlibrary.adapter;

/**
 * BaseResultListAdapter use classes which implement Bindable interface (see below) as list
 * element views. It is important to pass the view class into BaseResultListAdapter using the
 * dedicated methods provided by the adapter class!
 */
public interface Bindable<T>
{
    /**
     * item is null when the position lies beyond the adapter's data.
     */
    void bind(T item);
}
