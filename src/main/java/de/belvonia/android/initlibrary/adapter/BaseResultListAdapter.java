package de.belvonia.android.initlibrary.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * BaseResultListAdapter instantiate view classes which have to implement
 * {@link Bindable} interface. Use this adapter class for list representation WITHOUT
 * section items!
 */
public class BaseResultListAdapter<ENTITY_TYPE>
        extends BaseAdapter
{
    /**
     * Null means no data yet; getCount and getItem treat it as an empty list rather than failing.
     */
    protected List<ENTITY_TYPE> mData = null;

    private Class<? extends View> mItemViewClass = null;


    public BaseResultListAdapter()
    {
    }

    public BaseResultListAdapter(Class<? extends View> itemViewClass)
            throws IllegalArgumentException
    {
        setItemViewClass(itemViewClass);
    }

    public void setItemViewClass(Class<? extends View> itemViewClass)
            throws IllegalArgumentException
    {
        // Both checks run before the assignment, so a rejected class leaves the previous view
        // class in place. A null class throws NullPointerException here.
        if (!Bindable.class.isAssignableFrom(itemViewClass)) {
            throw new IllegalArgumentException(
                    "Item view class has to implement Bindable-Interface!"
            );
        }
        if (!View.class.isAssignableFrom(itemViewClass)) {
            throw new IllegalArgumentException("Item view class has to extend View!");
        }
        mItemViewClass = itemViewClass;
    }

    public Class<? extends View> getItemViewClass()
    {
        return mItemViewClass;
    }

    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.size();
    }

    public List<ENTITY_TYPE> getItems()
    {
        return mData;
    }

    @Override
    public ENTITY_TYPE getItem(int position)
    {
        // A position at or past the end yields null instead of an exception, and getView passes
        // that null on to bind.
        return mData != null && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public int getItemPosition(ENTITY_TYPE item)
    {
        // Stays -1 when there is no data or no element equals item. With duplicates the first
        // match wins.
        int position = -1;
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                ENTITY_TYPE listItem = getItem(i);
                if (listItem.equals(item)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void updateData(List<ENTITY_TYPE> data)
    {
        // The list is kept by reference, so later changes to it show only after another updateData
        // or notifyDataSetChanged.
        mData = data;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = null;

        // 1. To avoid expensive recreation of item views (e. g. layout
        // inflation), use the originally created view if you already have
        // one (non-null). Otherwise create a new one.
        //
        // 2. Use a custom method named build() to instatiate a new item view. This
        // method gets called instead of the usual constructor. So you have
        // a chance to expose necessary parameters for instantiation.
        if (convertView != null) {
            // A recycled view is bound again below with this position's item.
            itemView = convertView;
        }
        else {
            if (mItemViewClass == null) {
                throw new IllegalStateException(
                        "Can't create item view instance! You have to set ItemView class."
                );
            }

            try {
                // getDeclaredMethod finds only a build(Context) declared on this class, not an
                // inherited one. invoke passes the class as receiver, which a static method
                // ignores.
                Method buildMethod = mItemViewClass.getDeclaredMethod(
                        "build", Context.class
                );
                itemView = (View) buildMethod.invoke(
                        mItemViewClass,
                        parent.getContext()
                );
            }
            catch (NoSuchMethodException e) {
                // Failures are only logged, so control falls through to the constructor fallback.
                Log.e("BaseResultListAdapter", "NoSuchMethodException");
            }
            catch (InvocationTargetException e) {
                Log.e("BaseResultListAdapter", "InvocationTargetException", e);
            }
            catch (IllegalAccessException e) {
                Log.e("BaseResultListAdapter", "IllegalAccessException");
            }

            // Fall back to the default constructor if build() is not available.
            if (itemView == null) {
                try {
                    // This needs an accessible no-argument constructor. Without one, the catch
                    // blocks run and itemView stays null.
                    itemView = mItemViewClass.newInstance();
                }
                catch (InstantiationException e) {
                    Log.e("BaseResultListAdapter", e.getMessage());
                }
                catch (IllegalAccessException e) {
                    Log.e("BaseResultListAdapter", e.getMessage());
                }
            }
        }

        // Use data set by user code to bind entity to item view instance.
        ENTITY_TYPE item = getItem(position);
        // The instanceof check also skips binding when itemView is still null after both creation
        // paths.
        if (itemView instanceof Bindable) {
            ((Bindable) itemView).bind(item);
        }
        return itemView;
    }
}
