/*
 * Concrete subclass of EqualizerPresetFragment that performs the wiring its annotations declare.
 * It copies Bundle arguments into the annotated fields, finds the views by id, attaches click
 * listeners that route to onPresetClick, and then calls afterViews. Order matters: onCreate
 * registers this instance with an OnViewChangedNotifier and injects the arguments, onCreateView
 * inflates the layout, and onViewCreated fires the notifier, which calls onViewChanged.
 * onDestroyView clears the view fields, and instances are built through builder(), which stores
 * the arguments on the new fragment.
 */
package com.solrito.earaction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.data.EqualizerPresetData;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EqualizerPresetFragment_
    extends EqualizerPresetFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key equals the parent's matching PARAMETER_* constant, so the builder and the injection
     * read and write the same Bundle entries.
     */
    public final static String PARAMETER_SHOW_NAV_BACK_ARG = "PARAMETER_SHOW_NAV_BACK";
    public final static String PARAMETER_SHOW_NAV_FORWARD_ARG = "PARAMETER_SHOW_NAV_FORWARD";
    public final static String PARAMETER_DATA_PRESET1_ARG = "PARAMETER_DATA_PRESET1";
    public final static String PARAMETER_DATA_PRESET2_ARG = "PARAMETER_DATA_PRESET2";
    public final static String PARAMETER_DATA_PRESET3_ARG = "PARAMETER_DATA_PRESET3";
    /**
     * Root of the inflated layout; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById then returns null.
     */
    private View contentView_;
    /**
     * Per-instance notifier; listeners registered while it is current are called from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ runs, so the listener registration
        // lands on it, then restores the previous notifier so an outer one is not lost.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the fields are already set for any
        // parent onCreate code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before the view exists or after it is destroyed yield null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one; otherwise the layout is inflated here without
        // attaching it, because the fragment manager adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_equalizer_preset, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be released while the fragment
        // object itself lives on.
        contentView_ = null;
        presetTitle1 = null;
        presetTitle2 = null;
        presetTitle3 = null;
        presetLogo1 = null;
        presetLogo2 = null;
        presetLogo3 = null;
        preset1 = null;
        preset2 = null;
        preset3 = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so onViewChanged can find the views through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EqualizerPresetFragment_.FragmentBuilder_ builder() {
        return new EqualizerPresetFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; the click wiring below checks for that, but
        // afterViews uses the views directly, so the layout must contain all nine ids.
        presetTitle1 = ((TextView) hasViews.internalFindViewById(R.id.preset_title1));
        presetTitle2 = ((TextView) hasViews.internalFindViewById(R.id.preset_title2));
        presetTitle3 = ((TextView) hasViews.internalFindViewById(R.id.preset_title3));
        presetLogo1 = ((TextView) hasViews.internalFindViewById(R.id.preset_logo1));
        presetLogo2 = ((TextView) hasViews.internalFindViewById(R.id.preset_logo2));
        presetLogo3 = ((TextView) hasViews.internalFindViewById(R.id.preset_logo3));
        preset1 = ((LinearLayout) hasViews.internalFindViewById(R.id.preset1));
        preset2 = ((LinearLayout) hasViews.internalFindViewById(R.id.preset2));
        preset3 = ((LinearLayout) hasViews.internalFindViewById(R.id.preset3));
        // Each listener forwards to onPresetClick, which picks the preset by the clicked view's
        // id.
        if (preset1!= null) {
            preset1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EqualizerPresetFragment_.this.onPresetClick(view);
                }

            });
        }
        if (preset2 != null) {
            preset2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EqualizerPresetFragment_.this.onPresetClick(view);
                }

            });
        }
        if (preset3 != null) {
            preset3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EqualizerPresetFragment_.this.onPresetClick(view);
                }

            });
        }
        // afterViews runs last, once every view field and click listener is in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing Bundle or key leaves a field at its current value, e.g. false for the flags
        // and null for the presets on a new instance.
        if (args_ != null) {
            if (args_.containsKey(PARAMETER_SHOW_NAV_BACK_ARG)) {
                parameterShowNavBack = args_.getBoolean(PARAMETER_SHOW_NAV_BACK_ARG);
            }
            if (args_.containsKey(PARAMETER_SHOW_NAV_FORWARD_ARG)) {
                parameterShowNavForward = args_.getBoolean(PARAMETER_SHOW_NAV_FORWARD_ARG);
            }
            if (args_.containsKey(PARAMETER_DATA_PRESET1_ARG)) {
                // The cast assumes the value was stored as EqualizerPresetData, as the builder's
                // setters do.
                parameterDataPreset1 = ((EqualizerPresetData) args_.getParcelable(PARAMETER_DATA_PRESET1_ARG));
            }
            if (args_.containsKey(PARAMETER_DATA_PRESET2_ARG)) {
                parameterDataPreset2 = ((EqualizerPresetData) args_.getParcelable(PARAMETER_DATA_PRESET2_ARG));
            }
            if (args_.containsKey(PARAMETER_DATA_PRESET3_ARG)) {
                parameterDataPreset3 = ((EqualizerPresetData) args_.getParcelable(PARAMETER_DATA_PRESET3_ARG));
            }
        }
    }

    /**
     * Collects arguments in the builder's Bundle and hands them to a new fragment in build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EqualizerPresetFragment_.FragmentBuilder_, EqualizerPresetFragment>
    {


        @Override
        public EqualizerPresetFragment build() {
            EqualizerPresetFragment_ fragment_ = new EqualizerPresetFragment_();
            // Arguments must be set before the fragment is attached; onCreate then injects them
            // into the fields.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one argument and returns the builder for chaining, e.g.
         * builder().parameterDataPreset1(a).parameterDataPreset2(b).parameterDataPreset3(c).build().
         */
        public EqualizerPresetFragment_.FragmentBuilder_ parameterShowNavBack(boolean parameterShowNavBack) {
            args.putBoolean(PARAMETER_SHOW_NAV_BACK_ARG, parameterShowNavBack);
            return this;
        }

        public EqualizerPresetFragment_.FragmentBuilder_ parameterShowNavForward(boolean parameterShowNavForward) {
            args.putBoolean(PARAMETER_SHOW_NAV_FORWARD_ARG, parameterShowNavForward);
            return this;
        }

        public EqualizerPresetFragment_.FragmentBuilder_ parameterDataPreset1(EqualizerPresetData parameterDataPreset1) {
            args.putParcelable(PARAMETER_DATA_PRESET1_ARG, parameterDataPreset1);
            return this;
        }

        public EqualizerPresetFragment_.FragmentBuilder_ parameterDataPreset2(EqualizerPresetData parameterDataPreset2) {
            args.putParcelable(PARAMETER_DATA_PRESET2_ARG, parameterDataPreset2);
            return this;
        }

        public EqualizerPresetFragment_.FragmentBuilder_ parameterDataPreset3(EqualizerPresetData parameterDataPreset3) {
            args.putParcelable(PARAMETER_DATA_PRESET3_ARG, parameterDataPreset3);
            return this;
        }

    }

}
