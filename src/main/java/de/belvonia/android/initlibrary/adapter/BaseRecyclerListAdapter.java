/*
 * Adapts a list of entities for a RecyclerView and turns each entity into an item, header, footer
 * or separator row, chosen by which marker interface the entity implements. Each row's view is
 * built from a registered View class through reflection. The view classes must implement Bindable,
 * and the inner ViewHolder passes each entity to its view's bind and marks the view selected from
 * a position-keyed selection set. Drag and swipe callbacks reorder or remove entries in the shared
 * list and shift the selection to match, using two static helpers that BaseRecyclerListAdapter2
 * also calls. Clicks and long clicks go to AdapterView-style listeners along with the holder's
 * adapter position.
 */
package de.belvonia.android.initlibrary.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belvonia.android.initlibrary.helper.ColorHelper;
import de.belvonia.android.initlibrary.helper.ItemTouchHelperViewHolder;
import de.belvonia.android.initlibrary.interfaces.WidgetDataFooterInterface;
import de.belvonia.android.initlibrary.interfaces.WidgetDataHeaderInterface;
import de.belvonia.android.initlibrary.interfaces.WidgetDataSeparatorInterface;
import de.belvonia.android.initlibrary.listener.OnItemMovedListener;
import de.belvonia.android.initlibrary.listener.OnItemTouchListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ENTITY_TYPE is the entity class; header, footer and separator rows are entities of it that also
 * implement the matching WidgetData marker interface.
 */
public class BaseRecyclerListAdapter<ENTITY_TYPE> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemTouchListener {

	/**
	 * View type codes returned by getItemViewType and received by onCreateViewHolder; each one
	 * selects one of the four view class fields below.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_FOOTER = 2;
	public static final int TYPE_SEPARATOR = 3;

	protected List<ENTITY_TYPE> mData = null;
	private Class<? extends View> mItemViewClass = null;
	private Class<? extends View> mHeaderViewClass = null;
	private Class<? extends View> mFooterViewClass = null;
	private Class<? extends View> mSeparatorViewClass = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = null;
	/**
	 * Maps selected adapter positions to true. Because the keys are positions, moves and
	 * dismissals rebuild this array through the static helpers so each selection stays on its
	 * entry.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	/**
	 * Single choice by default, so selecting a new position clears the others; CHOICE_MODE_NONE
	 * makes toggleSelection do nothing.
	 */
	private int mChoiceMode = ListView.CHOICE_MODE_SINGLE;
	private OnItemMovedListener mItemMovedListener = null;

	public BaseRecyclerListAdapter() {

		super();
	}

	/**
	 * A null view class is skipped, so that row type keeps no class and onCreateViewHolder throws
	 * if such a row appears.
	 */
	public BaseRecyclerListAdapter(Class<? extends View> pItemViewClass) throws IllegalArgumentException {

		super();
		setItemViewClass(pItemViewClass);
	}

	public BaseRecyclerListAdapter(Class<? extends View> pItemViewClass, Class<? extends View> pHeaderViewClass) throws IllegalArgumentException {

		super();
		setItemViewClass(pItemViewClass, pHeaderViewClass);
	}

	public BaseRecyclerListAdapter(Class<? extends View> pItemViewClass, Class<? extends View> pHeaderViewClass, Class<? extends View> pFooterViewClass) throws IllegalArgumentException {

		super();
		setItemViewClass(pItemViewClass, pHeaderViewClass, pFooterViewClass);
	}

	public BaseRecyclerListAdapter(Class<? extends View> pItemViewClass, Class<? extends View> pHeaderViewClass, Class<? extends View> pFooterViewClass, Class<? extends View> pSeparatorViewClass) throws IllegalArgumentException {

		super();
		setItemViewClass(pItemViewClass, pHeaderViewClass, pFooterViewClass, pSeparatorViewClass);
	}

	@Override
	public void onItemDismiss(int direction, int position) {

		// The entry is removed before notifying, so the item count already reflects the removal
		// when RecyclerView reads it. Its selection goes with it, and later selected positions move
		// down by one.
		mData.remove(position);
		selectedItems = selectionAfterDismiss(selectedItems, position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {

		// Adjacent swaps carry the entry one step at a time. From 1 to 4 the code swaps (1,2),
		// (2,3) and (3,4): the entry lands at 4 and the old entries 2 to 4 move up to 1 to 3,
		// which is what notifyItemMoved describes.
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {

				Collections.swap(mData, i, i + 1);
			}
		}
		else {
			for (int i = fromPosition; i > toPosition; i--) {

				Collections.swap(mData, i, i - 1);
			}
		}
		// The selection follows its entries.
		selectedItems = selectionAfterMove(selectedItems, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		// Returning true reports every requested move as done.
		return true;
	}

	/**
	 * The selection after the entry at position is removed: its own goes, later ones move down by
	 * one. Serves BaseRecyclerListAdapter2 as well.
	 */
	static SparseBooleanArray selectionAfterDismiss(SparseBooleanArray selectedItems, int position) {
		SparseBooleanArray shifted = new SparseBooleanArray();
		// The result is built into a new array rather than shifting keys in place. Example: with
		// 1, 3 and 5 selected and position 3 removed, the result is 1 and 4.
		for (int i = 0; i < selectedItems.size(); i++) {
			int pos = selectedItems.keyAt(i);
			if (pos != position) {
				shifted.put(pos > position ? pos - 1 : pos, selectedItems.valueAt(i));
			}
		}
		return shifted;
	}

	/**
	 * The selection after a move: the moved entry's goes to toPosition, and those in between shift
	 * by one place towards fromPosition. Serves BaseRecyclerListAdapter2 as well.
	 */
	static SparseBooleanArray selectionAfterMove(SparseBooleanArray selectedItems, int fromPosition, int toPosition) {
		SparseBooleanArray moved = new SparseBooleanArray();
		for (int i = 0; i < selectedItems.size(); i++) {
			int pos = selectedItems.keyAt(i);
			// Example: with 1 and 3 selected and a move from 1 to 4, 1 becomes 4, and 3, which
			// lies in (1, 4], becomes 2. Moving from 4 to 1 instead sends 4 to 1 and pushes 2,
			// which lies in [1, 4), to 3. Positions outside the range keep their place.
			if (pos == fromPosition) {
				pos = toPosition;
			}
			else if (pos > fromPosition && pos <= toPosition) {
				pos--;
			}
			else if (pos < fromPosition && pos >= toPosition) {
				pos++;
			}
			moved.put(pos, selectedItems.valueAt(i));
		}
		return moved;
	}

	@Override
	public boolean onItemMoved() {

		// Returns whether there was a listener to tell that the move finished.
		if (mItemMovedListener != null) {
			mItemMovedListener.onItemMoved();
			return true;
		}
		return false;
	}

	@Override
	public boolean isDraggable(int pPosition) {

		// Only header rows refuse dragging; footers and separators may be dragged like items.
		return this.getItemViewType(pPosition) != TYPE_HEADER;
	}

	@Override
	public boolean isCurrentDraggable() {

		return false;
	}

	public void setOnItemMovedListener(OnItemMovedListener pItemMovedListener) {

		mItemMovedListener = pItemMovedListener;
	}

	// Views are created through their static build(Context) factory method
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// build is found with getDeclaredMethod, so it must be declared on that exact class, not
		// inherited. Its result may be any View. Reflection failures are logged and fall
		// through to the final exception.
		if (viewType == TYPE_ITEM) {
			if (mItemViewClass != null) {
				try {
					Method buildMethod = mItemViewClass.getDeclaredMethod("build", Context.class);
					return new ViewHolder((View) buildMethod.invoke(mItemViewClass, parent.getContext()));
				}
				catch (NoSuchMethodException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
				catch (InvocationTargetException e) {
					Log.e("BaseResultRecyclerList", "e=" + e, e);
				}
				catch (IllegalAccessException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
			}
		}
		else if (viewType == TYPE_HEADER) {
			if (mHeaderViewClass != null) {
				try {
					Method buildMethod = mHeaderViewClass.getDeclaredMethod("build", Context.class);
					return new ViewHolder((View) buildMethod.invoke(mHeaderViewClass, parent.getContext()));
				}
				catch (NoSuchMethodException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
				catch (InvocationTargetException e) {
					Log.e("BaseResultRecyclerList", "e=" + e, e);
				}
				catch (IllegalAccessException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
			}
		}
		else if (viewType == TYPE_FOOTER) {
			if (mFooterViewClass != null) {
				try {
					Method buildMethod = mFooterViewClass.getDeclaredMethod("build", Context.class);
					return new ViewHolder((View) buildMethod.invoke(mFooterViewClass, parent.getContext()));
				}
				catch (NoSuchMethodException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
				catch (InvocationTargetException e) {
					Log.e("BaseResultRecyclerList", "e=" + e, e);
				}
				catch (IllegalAccessException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
			}
		}
		else if (viewType == TYPE_SEPARATOR) {
			if (mSeparatorViewClass != null) {
				try {
					Method buildMethod = mSeparatorViewClass.getDeclaredMethod("build", Context.class);
					return new ViewHolder((View) buildMethod.invoke(mSeparatorViewClass, parent.getContext()));
				}
				catch (NoSuchMethodException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
				catch (InvocationTargetException e) {
					Log.e("BaseResultRecyclerList", "e=" + e, e);
				}
				catch (IllegalAccessException e) {
					Log.e("BaseResultRecyclerList", "e=" + e);
				}
			}
		}
		// Reached when the type has no class or building the view failed. RecyclerView needs a
		// non-null holder, so an exception is thrown instead of returning null.
		throw new IllegalStateException("Can't create a view for view type " + viewType + "! It needs a view class with a working static build(Context).");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Every holder made by onCreateViewHolder is this class's ViewHolder, which is Bindable. A
		// null entity, from null data or an out-of-range position, skips binding and leaves the
		// row as it was last bound.
		if (holder instanceof Bindable) {
			ENTITY_TYPE data = this.getItem(position);
			if (data != null) {
				((Bindable<ENTITY_TYPE>) holder).bind(data);
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener pOnItemClickListener) {

		this.mOnItemClickListener = pOnItemClickListener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener pOnItemLongClickListener) {

		this.mOnItemLongClickListener = pOnItemLongClickListener;
	}

	public void setItemViewClass(Class<? extends View> pItemViewClass) throws IllegalArgumentException {

		if (pItemViewClass != null) {
			// The view itself must be Bindable because ViewHolder.bind casts it to Bindable. A
			// null class leaves the current one in place.
			if (!Bindable.class.isAssignableFrom(pItemViewClass)) {
				throw new IllegalArgumentException("Item view class has to implement Bindable-Interface!");
			}
			if (!View.class.isAssignableFrom(pItemViewClass)) {
				throw new IllegalArgumentException("Item view class has to extend View!");
			}
			this.mItemViewClass = pItemViewClass;
		}
	}

	public void setItemViewClass(Class<? extends View> pItemViewClass, Class<? extends View> pHeaderViewClass) throws IllegalArgumentException {

		// Each overload first runs the shorter one, so the item class is validated and stored
		// before the header. An exception for a later class leaves the earlier classes already
		// set.
		this.setItemViewClass(pItemViewClass);
		if (pHeaderViewClass != null) {
			if (!Bindable.class.isAssignableFrom(pHeaderViewClass)) {
				throw new IllegalArgumentException("Item view class has to implement Bindable-Interface!");
			}
			if (!View.class.isAssignableFrom(pHeaderViewClass)) {
				throw new IllegalArgumentException("Item view class has to extend View!");
			}
			this.mHeaderViewClass = pHeaderViewClass;
		}
	}

	public void setItemViewClass(Class<? extends View> pItemViewClass, Class<? extends View> pHeaderViewClass, Class<? extends View> pFooterViewClass) throws IllegalArgumentException {

		this.setItemViewClass(pItemViewClass, pHeaderViewClass);
		if (pFooterViewClass != null) {
			if (!Bindable.class.isAssignableFrom(pFooterViewClass)) {
				throw new IllegalArgumentException("Item view class has to implement Bindable-Interface!");
			}
			if (!View.class.isAssignableFrom(pFooterViewClass)) {
				throw new IllegalArgumentException("Item view class has to extend View!");
			}
			this.mFooterViewClass = pFooterViewClass;
		}
	}

	public void setItemViewClass(Class<? extends View> pItemViewClass, Class<? extends View> pHeaderViewClass, Class<? extends View> pFooterViewClass, Class<? extends View> pSeparatorViewClass)
			throws IllegalArgumentException {

		this.setItemViewClass(pItemViewClass, pHeaderViewClass, pFooterViewClass);
		if (pSeparatorViewClass != null) {
			if (!Bindable.class.isAssignableFrom(pSeparatorViewClass)) {
				throw new IllegalArgumentException("Item view class has to implement Bindable-Interface!");
			}
			if (!View.class.isAssignableFrom(pSeparatorViewClass)) {
				throw new IllegalArgumentException("Item view class has to extend View!");
			}
			this.mSeparatorViewClass = pSeparatorViewClass;
		}
	}

	@Override
	public int getItemCount() {

		// Null data counts as an empty list, so RecyclerView asks for no positions and
		// getItemViewType never reads null data.
		return (mData == null ? 0 : mData.size());
	}

	public void updateData(List<ENTITY_TYPE> pData) {

		// The caller's list is kept, not copied, so onItemDismiss and onItemMove change it in
		// place.
		mData = pData;
		notifyDataSetChanged();
	}

	public ENTITY_TYPE getItem(int pPosition) {

		// Returns null rather than throwing for null data or a position outside 0 to size-1.
		return (mData == null || pPosition >= mData.size() || pPosition < 0 ? null : mData.get(pPosition));
	}

	@Override
	public int getItemViewType(int position) {

		// The checks run header, then footer, then separator. An entity implementing several
		// marker interfaces gets the first that matches, and one implementing none is a plain
		// item.
		return mData.get(position) instanceof WidgetDataHeaderInterface ? TYPE_HEADER : mData.get(position) instanceof WidgetDataFooterInterface ? TYPE_FOOTER : mData.get(position) instanceof WidgetDataSeparatorInterface ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	public int getItemViewType(ENTITY_TYPE pEntity) {

		// Uses the same order as getItemViewType(int), for an entity given directly rather than by
		// position.
		return pEntity instanceof WidgetDataHeaderInterface ? TYPE_HEADER : pEntity instanceof WidgetDataFooterInterface ? TYPE_FOOTER : pEntity instanceof WidgetDataSeparatorInterface ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	public void setChoiceMode(int mode) {

		mChoiceMode = mode;
	}

	public void toggleSelection(int pos) {

		// Example in single mode: with 2 selected, toggling 5 clears 2 and selects 5, and toggling
		// 5 again empties the selection. In CHOICE_MODE_MULTIPLE, 2 would stay selected. Every row
		// is then rebound, so bind refreshes each row's selected state.
		if (mChoiceMode != ListView.CHOICE_MODE_NONE) {
			if (selectedItems.get(pos, false)) {
				selectedItems.delete(pos);
			}
			else {
				if (mChoiceMode == ListView.CHOICE_MODE_SINGLE) {
					selectedItems.clear();
				}
				selectedItems.put(pos, true);
			}
			notifyDataSetChanged();
		}
	}

	public void clearSelections() {

		selectedItems.clear();
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {

		return selectedItems.size();
	}

	public List<Integer> getSelectedItems() {

		// Positions come out in ascending order, because SparseBooleanArray keeps its keys sorted.
		List<Integer> items = new ArrayList<Integer>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	public boolean isHeader(int position) {

		// Goes only by position, not by view type: the first row counts as the header whatever its
		// entity is.
		return position == 0;
	}

	/**
	 * Wraps the view built for one row. The holder is the target for clicks and long clicks and
	 * recolors the row on the touch-helper callbacks.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements Bindable<ENTITY_TYPE>, View.OnClickListener, View.OnLongClickListener, ItemTouchHelperViewHolder {

		private View mItemView = null;

		public ViewHolder(View v) {

			super(v);
			mItemView = v;
			// Listeners are attached only to Bindable views, which is the kind setItemViewClass
			// accepts.
			if (mItemView instanceof Bindable) {
				mItemView.setOnClickListener(this);
				mItemView.setOnLongClickListener(this);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void bind(ENTITY_TYPE pData) {

			if (mItemView != null) {
				((Bindable<ENTITY_TYPE>) mItemView).bind(pData);
				// SparseBooleanArray.get yields false for positions that are not selected.
				mItemView.setSelected(selectedItems.get(this.getAdapterPosition()));
			}
		}

		@Override
		public void onClick(View pView) {

			if (mOnItemClickListener != null) {
				// There is no AdapterView, so null is passed as the parent; the position is the
				// holder's current adapter position.
				mOnItemClickListener.onItemClick(null, pView, getAdapterPosition(), getItemId());
			}
		}

		@Override
		public boolean onLongClick(View pView) {

			// The long press is consumed only when a listener handled it; otherwise false lets the
			// view's default handling continue.
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onItemLongClick(null, pView, getAdapterPosition(), getItemId());
				return true;
			}
			return false;
		}

		@Override
		public void onItemSelected() {

			// onItemSelected applies the color from buildColorWithoutTransparence, and onItemClear
			// applies buildColorWithTransparence; both start from the row's current background
			// color.
			setViewColor(true);
		}

		@Override
		public void onItemClear() {

			setViewColor(false);
		}

		private void setViewColor(boolean pIsDragged) {

			// Only the first child's background changes, so a plain View row keeps its own. A
			// background that is not a ColorDrawable is treated as color 0.
			View view = mItemView instanceof ViewGroup ? ((ViewGroup) mItemView).getChildAt(0) : null;
			if (view != null) {
				int color = 0;
				Drawable background = view.getBackground();
				if (background instanceof ColorDrawable) {
					color = ((ColorDrawable) background).getColor();
				}
				// The clear step reads the color set when the row was selected, not the background
				// the row had before.
				if (pIsDragged) {
					view.setBackgroundColor(ColorHelper.buildColorWithoutTransparence(color));
				}
				else {
					view.setBackgroundColor(ColorHelper.buildColorWithTransparence(view.getContext(), color));
				}
			}
		}
	}
}
