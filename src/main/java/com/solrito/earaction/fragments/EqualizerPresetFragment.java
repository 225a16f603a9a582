/*
 * Shows three equalizer presets, each as an icon-font logo plus a title, filled from three
 * EqualizerPresetData arguments. Taps on a preset are forwarded to an OnPresetClickListener, as is
 * a delayed startup notice for the preset already flagged selected. The fragment changes the
 * selected look only when setPresetSelected or deselectAllPresets is called. Selection is shown
 * through title size, logo background, glyph and glyph color.
 */
package com.solrito.earaction.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.data.EqualizerPresetData;
import com.solrito.earaction.listener.OnNavClickListener;
import com.solrito.earaction.listener.OnPresetClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_equalizer_preset)
public class EqualizerPresetFragment extends Fragment {

	/**
	 * Argument keys; the annotated fields below are filled from fragment arguments stored under
	 * them.
	 */
	public final static String PARAMETER_SHOW_NAV_BACK = "PARAMETER_SHOW_NAV_BACK";
	public final static String PARAMETER_SHOW_NAV_FORWARD = "PARAMETER_SHOW_NAV_FORWARD";
	public final static String PARAMETER_DATA_PRESET1 = "PARAMETER_DATA_PRESET1";
	public final static String PARAMETER_DATA_PRESET2 = "PARAMETER_DATA_PRESET2";
	public final static String PARAMETER_DATA_PRESET3 = "PARAMETER_DATA_PRESET3";

	/**
	 * Both listeners may stay null, and the notify methods then drop the event.
	 */
	private OnPresetClickListener mOnPresetClickListener;
	private OnNavClickListener mOnNavClickListener;

	@FragmentArg(PARAMETER_SHOW_NAV_BACK)
	public boolean parameterShowNavBack;

	@FragmentArg(PARAMETER_SHOW_NAV_FORWARD)
	public boolean parameterShowNavForward;

	/**
	 * All three preset arguments are required: afterViews, the click handler and the selection
	 * methods dereference them without null checks.
	 */
	@FragmentArg(PARAMETER_DATA_PRESET1)
	public EqualizerPresetData parameterDataPreset1;
	@ViewById
	protected TextView presetTitle1;

	@FragmentArg(PARAMETER_DATA_PRESET2)
	public EqualizerPresetData parameterDataPreset2;
	@ViewById
	protected TextView presetTitle2;

	@FragmentArg(PARAMETER_DATA_PRESET3)
	public EqualizerPresetData parameterDataPreset3;
	@ViewById
	protected TextView presetTitle3;

	@ViewById
	protected TextView presetLogo1;
	@ViewById
	protected TextView presetLogo2;
	@ViewById
	protected TextView presetLogo3;
	@ViewById
	protected LinearLayout preset1;
	@ViewById
	protected LinearLayout preset2;
	@ViewById
	protected LinearLayout preset3;

	/**
	 * Glyph strings indexed by preset id for the normal and the selected look; they are filled in
	 * afterViews, so the selection methods must not run before it.
	 */
	private String[] arrayPresetIcons;
	private String[] arrayPresetIconsSelected;

	@AfterViews
	protected void afterViews() {

		Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
		// The logos show glyphs of this icon font, so their text is an icon, not a word.
		Typeface iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Earaction-Iconfont.ttf");

		arrayPresetIcons = getResources().getStringArray(R.array.array_preset_icons);
		arrayPresetIconsSelected = getResources().getStringArray(R.array.array_preset_icons_selected);

		// The logo is only a glyph, so the content description gives accessibility services the
		// preset's name.
		preset1.setContentDescription(getResources().getString(parameterDataPreset1.getPresetTitleId()));
		presetLogo1.setTypeface(iconTypeface);
		presetTitle1.setText(parameterDataPreset1.getPresetTitleId());

		preset2.setContentDescription(getResources().getString(parameterDataPreset2.getPresetTitleId()));
		presetLogo2.setTypeface(iconTypeface);
		presetTitle2.setText(parameterDataPreset2.getPresetTitleId());

		preset3.setContentDescription(getResources().getString(parameterDataPreset3.getPresetTitleId()));
		presetLogo3.setTypeface(iconTypeface);
		presetTitle3.setText(parameterDataPreset3.getPresetTitleId());

		// notify for selected presets asynch
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				// A fragment left within the 300 ms has no resources to draw with.
				if (!isAdded()) {
					return;
				}

				// Clears all three first so no earlier selection remains; drawing the selected
				// look is left to whoever handles the notification.
				deselectAllPresets();
				// Checked in order 1, 2, 3, so if several are flagged only the first is reported;
				// the view is null because no tap caused the notice.
				if (parameterDataPreset1.isSelected()) {
					notifyOnPresetClickListener(null, parameterDataPreset1);
				} else if (parameterDataPreset2.isSelected()) {
					notifyOnPresetClickListener(null, parameterDataPreset2);
				} else if (parameterDataPreset3.isSelected()) {
					notifyOnPresetClickListener(null, parameterDataPreset3);
				}
			}
		};
		// A Handler built without a looper uses the calling thread's, the main thread here, so the
		// runnable may touch views; a listener set within the 300 ms after view setup still
		// receives the notice.
		handler.postDelayed(r, 300);

	}

	/**
	 * Set listener for click events on preset
	 *
	 * @param presetClickListener
	 */
	public void setOnPresetClickListener(OnPresetClickListener presetClickListener) {
		mOnPresetClickListener = presetClickListener;
	}

	/**
	 * Notify delegate for preset click event
	 *
	 * @param view
	 * @param data
	 */
	public void notifyOnPresetClickListener(View view, EqualizerPresetData data) {
		if (mOnPresetClickListener != null) {
			mOnPresetClickListener.onPresetClicked(view, data);
		}
	}

	/**
	 * Set listener for click events on navigation
	 *
	 * @param navClickListener
	 */
	public void setOnNavClickListener(OnNavClickListener navClickListener) {
		mOnNavClickListener = navClickListener;
	}

	/**
	 * Notify delegate for navigation click event
	 *
	 * @param view
	 * @param toBack
	 */
	public void notifyOnNavClickListener(View view, boolean toBack) {
		if (mOnNavClickListener != null) {
			mOnNavClickListener.onNavClicked(view, toBack);
		}
	}

	/**
	 * Maps the tapped layout's id to its preset argument; any other id is ignored.
	 */
	@Click({ R.id.preset1, R.id.preset2, R.id.preset3 })
	public void onPresetClick(View v) {
		switch (v.getId()) {
		case R.id.preset1:
			notifyOnPresetClickListener(v, parameterDataPreset1);
			break;
		case R.id.preset2:
			notifyOnPresetClickListener(v, parameterDataPreset2);
			break;
		case R.id.preset3:
			notifyOnPresetClickListener(v, parameterDataPreset3);
			break;
		default:
			break;
		}
	}

	/**
	 * Set all presets to unselected
	 */
	public void deselectAllPresets() {
		// Each call passes a preset's own id so setPresetSelected finds its slot; if two presets
		// share an id, only the first matching slot is ever changed.
		setPresetSelected(parameterDataPreset1.getPresetId(), false);
		setPresetSelected(parameterDataPreset2.getPresetId(), false);
		setPresetSelected(parameterDataPreset3.getPresetId(), false);
	}

	/**
	 * Set preset as selected
	 *
	 * @param parameterPresetId
	 * @param selected
	 */
	public void setPresetSelected(int parameterPresetId, boolean selected) {
		// change color and preset logo and scale
		if (parameterPresetId == parameterDataPreset1.getPresetId()) {
			// Slots are matched by id in order 1, 2, 3; an id matching none changes nothing, and
			// the id also indexes the glyph arrays in setIcon.
			setTextSize(presetTitle1, selected);
			setBackground(presetLogo1, selected);
			setIcon(presetLogo1, selected, parameterPresetId);
		} else if (parameterPresetId == parameterDataPreset2.getPresetId()) {
			setTextSize(presetTitle2, selected);
			setBackground(presetLogo2, selected);
			setIcon(presetLogo2, selected, parameterPresetId);
		} else if (parameterPresetId == parameterDataPreset3.getPresetId()) {
			setTextSize(presetTitle3, selected);
			setBackground(presetLogo3, selected);
			setIcon(presetLogo3, selected, parameterPresetId);
		}
	}

	private void setTextSize(TextView textview, boolean selected) {
		if (selected) {
			// COMPLEX_UNIT_PX is needed because getDimension already returns pixels; the default
			// unit, sp, would scale the size a second time.
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.equalizer_text_selected_size));
		} else {
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.equalizer_text_normal_size));
		}
	}

	private void setBackground(TextView textView, boolean selected) {
		if (selected) {
			textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_preset_round_checked, null));
		} else {
			textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_preset_round, null));
		}
	}

	private void setIcon(TextView textView, boolean selected, int presetId) {
		if (selected) {
			// presetId is used directly as an array index, so ids must lie within both glyph
			// arrays or this throws ArrayIndexOutOfBoundsException; e.g. id 2 shows the third
			// glyph.
			textView.setText(arrayPresetIconsSelected[presetId]);
			// White glyph on the checked background, green glyph on the plain one.
			textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
		} else {
			textView.setText(arrayPresetIcons[presetId]);
			textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.ea_green, null));
		}
	}

	/**
	 * Circular reveal from the view's center, animated only for a view that is INVISIBLE; VISIBLE
	 * or GONE views are left alone, and the view is made VISIBLE before start so the growing
	 * circle is drawn.
	 */
	private void revealView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// get the center for the clipping circle
			int cx = view.getWidth() / 2;
			// Half the diagonal reaches the corners: a 200x100 view gives center (100, 50) and
			// radius hypot(100, 50) ≈ 111.8.
			int cy = view.getHeight() / 2;

			// use the diagonal radius for the clipping circle
			float finalRadius = (float) Math.hypot(cx, cy);

			if (view.getVisibility() == View.INVISIBLE) {
				// create and start the animator for the circular reveal
				Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
				view.setVisibility(View.VISIBLE);
				anim.start();
			}
		} else
			// API level lower than 21
		{
			// Before API 21 there is no circular reveal, so the view simply appears.
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverse of revealView: the circle shrinks from the half-diagonal to 0, and the view turns
	 * INVISIBLE only when the animation ends, since hiding it sooner would cut the animation off.
	 */
	private void hideView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// get the center for the clipping circle
			int cx = view.getWidth() / 2;
			int cy = view.getHeight() / 2;

			// Only a VISIBLE view is animated; INVISIBLE or GONE views are left as they are.
			if (view.getVisibility() == View.VISIBLE) {
				// use the diagonal radius for the clipping circle
				float initialRadius = (float) Math.hypot(cx, cy);
				// create and start the animator for the circular hide
				Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						view.setVisibility(View.INVISIBLE);
					}
				});
				anim.start();
			}
		} else
			// API level lower than 21
		{
			view.setVisibility(View.INVISIBLE);
		}
	}
}
