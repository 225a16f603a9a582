/*
 * Adapts a list of WidgetDataInterface entries for a RecyclerView. Each entry reports its own view
 * type and whether it can be dragged, and its row is built through a static build(Context) method
 * on the View class mapped to that type. Binding, selection, click forwarding and drag coloring
 * work as in BaseRecyclerListAdapter. That class's static helpers keep the selection aligned with
 * the entries when they are moved or dismissed.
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
import de.belvonia.android.initlibrary.interfaces.WidgetDataInterface;
import de.belvonia.android.initlibrary.listener.OnItemMovedListener;
import de.belvonia.android.initlibrary.listener.OnItemTouchListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BaseRecyclerListAdapter2<ENTITY_TYPE> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemTouchListener {

	/**
	 * Entries decide their own view type and draggability through WidgetDataInterface.
	 */
	protected List<WidgetDataInterface> mData = null;
	/**
	 * Holds the class that onCreateViewHolder looked up most recently.
	 */
	private Class<? extends View> mItemViewClass = null;
	/**
	 * Maps each view type an entry may report to the View class built for it. Classes are stored
	 * as given without checks, so each needs a static build(Context) declared on itself, and its
	 * views must be Bindable for the cast in bind.
	 */
	private HashMap<Integer, Class> mItemViewClasses = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = null;
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	private int mChoiceMode = ListView.CHOICE_MODE_SINGLE;
	private OnItemMovedListener mItemMovedListener = null;

	public BaseRecyclerListAdapter2() {

		super();
	}

	public BaseRecyclerListAdapter2(HashMap<Integer, Class> pItemViewClasses) throws IllegalArgumentException {

		super();
		// The map is kept, not copied, so later changes to it affect which classes
		// onCreateViewHolder builds.
		mItemViewClasses = pItemViewClasses;
	}

	@Override
	public void onItemDismiss(int direction, int position) {

		// Its selection goes with the removed entry, and later selected positions move down by one.
		mData.remove(position);
		selectedItems = BaseRecyclerListAdapter.selectionAfterDismiss(selectedItems, position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {

		// Uses the same adjacent-swap walk as BaseRecyclerListAdapter: a move from 3 to 0 swaps
		// (3,2), (2,1) and (1,0).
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
		selectedItems = BaseRecyclerListAdapter.selectionAfterMove(selectedItems, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public boolean onItemMoved() {

		if (mItemMovedListener != null) {
			mItemMovedListener.onItemMoved();
			return true;
		}
		return false;
	}

	@Override
	public boolean isDraggable(int pPosition) {

		// Delegates to the entry, so any row type, headers included, can allow or refuse dragging.
		return this.getItem(pPosition).isDraggable();
	}

	@Override
	public boolean isCurrentDraggable() {

		return false;
	}

	public void setOnItemMovedListener(OnItemMovedListener pItemMovedListener) {

		mItemMovedListener = pItemMovedListener;
	}

	// The view class is picked by view type and created through its static build(Context) factory method
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (mItemViewClasses != null) {
			// The view type comes from the entry's own getItemViewType and is used as the key into
			// the map.
			mItemViewClass = mItemViewClasses.get(viewType);
			try {
				// build must be declared on the mapped class itself, and its result may be any
				// View. Reflection failures are logged and fall through to the final exception.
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
		// Reached when no map is set or when reflection failed to build the view.
		throw new IllegalStateException("Can't create a view for view type " + viewType + "! It needs a mapped view class with a working static build(Context).");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Holders are always this ViewHolder; a null entry skips binding.
		if (holder instanceof Bindable) {
			WidgetDataInterface data = this.getItem(position);
			if (data != null) {
				((Bindable<WidgetDataInterface>) holder).bind(data);
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener pOnItemClickListener) {

		this.mOnItemClickListener = pOnItemClickListener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener pOnItemLongClickListener) {

		this.mOnItemLongClickListener = pOnItemLongClickListener;
	}

	@Override
	public int getItemCount() {

		return (mData == null ? 0 : mData.size());
	}

	/**
	 * The caller's list is kept, so dismiss and move edit it in place; null data gives an item
	 * count of 0.
	 */
	public void updateData(List<WidgetDataInterface> pData) {

		mData = pData;
		notifyDataSetChanged();
	}

	public WidgetDataInterface getItem(int pPosition) {

		return (mData == null || pPosition >= mData.size() || pPosition < 0 ? null : mData.get(pPosition));
	}

	@Override
	public int getItemViewType(int position) {

		// Called only for positions below getItemCount, which is 0 while data is null.
		return mData.get(position).getItemViewType();
	}

	public int getItemViewType(WidgetDataInterface pEntity) {

		return pEntity.getItemViewType();
	}

	public void setChoiceMode(int mode) {

		mChoiceMode = mode;
	}

	public void toggleSelection(int pos) {

		// Follows the same choice rules as BaseRecyclerListAdapter.toggleSelection: single mode
		// keeps at most one position, and CHOICE_MODE_NONE ignores the call.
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

		List<Integer> items = new ArrayList<Integer>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	public boolean isHeader(int position) {

		// Goes only by position, so the first row counts as the header whatever its view type is.
		return position == 0;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements Bindable<WidgetDataInterface>, View.OnClickListener, View.OnLongClickListener, ItemTouchHelperViewHolder {

		private View mItemView = null;

		public ViewHolder(View v) {

			super(v);
			mItemView = v;
			// Click listeners are attached only to Bindable views.
			if (mItemView instanceof Bindable) {
				mItemView.setOnClickListener(this);
				mItemView.setOnLongClickListener(this);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void bind(WidgetDataInterface pData) {

			if (mItemView != null) {
				((Bindable<WidgetDataInterface>) mItemView).bind(pData);
				// Selection is read by adapter position, which moves and removals keep in step
				// with the entries.
				mItemView.setSelected(selectedItems.get(this.getAdapterPosition()));
			}
		}

		@Override
		public void onClick(View pView) {

			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, pView, getAdapterPosition(), getItemId());
			}
		}

		@Override
		public boolean onLongClick(View pView) {

			if (mOnItemLongClickListener != null) {
				// Returns true only when a listener took the long press.
				mOnItemLongClickListener.onItemLongClick(null, pView, getAdapterPosition(), getItemId());
				return true;
			}
			return false;
		}

		@Override
		public void onItemSelected() {

			setViewColor(true);
		}

		@Override
		public void onItemClear() {

			setViewColor(false);
		}

		private void setViewColor(boolean pIsDragged) {

			// Only the first child's background is recolored, so a plain View row keeps its own.
			// A background that is not a ColorDrawable counts as color 0.
			View view = mItemView instanceof ViewGroup ? ((ViewGroup) mItemView).getChildAt(0) : null;
			if (view != null) {
				int color = 0;
				Drawable background = view.getBackground();
				if (background instanceof ColorDrawable) {
					color = ((ColorDrawable) background).getColor();
				}
				// onItemSelected applies the color from buildColorWithoutTransparence and
				// onItemClear applies buildColorWithTransparence, each starting from whatever
				// background the child has at that moment.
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
