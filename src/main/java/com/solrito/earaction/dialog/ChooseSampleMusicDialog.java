/*
 * Presents a tabbed dialog without a title bar in which the user picks music from one of two
 * pages, an AssetsMusicListFragment and a MusicListFragment. A ViewPager driven by the inner
 * MusicListChooserAdapter creates each page and titles its tab. Each page reports its choice to
 * the adapter, which forwards it to this dialog and then on to the listener set by the caller. A
 * choice or the close button pops the top entry of the fragment manager's back stack.
 */
package com.solrito.earaction.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.data.AudioItem;
import com.solrito.earaction.fragments.AssetsMusicListFragment;
import com.solrito.earaction.fragments.AssetsMusicListFragment_;
import com.solrito.earaction.fragments.MusicListFragment;
import com.solrito.earaction.fragments.MusicListFragment_;
import com.solrito.earaction.listener.OnMusicChoosenListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.choosesamplemusic)
public class ChooseSampleMusicDialog extends DialogFragment implements AdapterView.OnItemClickListener, OnMusicChoosenListener {

    @ViewById
    protected ViewPager musicListPager;
    @ViewById
    protected TextView titel;
    @ViewById
    protected TextView xbtn;

    @ViewById(R.id.tabs)
    protected TabLayout mTabLayout;

    /**
     * Holds the pager adapter created in afterViews; this dialog is set as the adapter's listener
     * for choices.
     */
    protected MusicListChooserAdapter mPagerAdapter;

    public ChooseSampleMusicDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @AfterViews
    protected void afterViews() {

        Typeface icon_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        xbtn.setTypeface(icon_font);

        // The tabs follow the pager and take their labels from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(musicListPager);

        // Pages are managed by the activity's support fragment manager rather than by a child
        // manager of this dialog.
        mPagerAdapter = new MusicListChooserAdapter(getActivity().getSupportFragmentManager());
        mPagerAdapter.setOnMusicChoosenListener(this);
        musicListPager.setAdapter(mPagerAdapter);
    }

    private OnMusicChoosenListener mOnMusicChoosenListener;

    public void setOnMusicChoosenListener(OnMusicChoosenListener onMusicChoosenListener) {
        mOnMusicChoosenListener = onMusicChoosenListener;
    }

    private void notifyOnMusicChoosenListener(AudioItem audioItem) {
        if (mOnMusicChoosenListener != null) {
            mOnMusicChoosenListener.onMusicChoosen(audioItem);
        }
    }

    @Click({R.id.xbtn})
    protected void onXBtnClick(View view) {
        // Closes by popping the back stack of this fragment's manager, not by calling dismiss.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onMusicChoosen(AudioItem audioItem) {
        notifyOnMusicChoosenListener(audioItem);
        getFragmentManager().popBackStack();
    }

    /**
     * An inner class rather than a static one, so getPageTitle can call the enclosing fragment's
     * getString.
     */
    public class MusicListChooserAdapter extends FragmentStatePagerAdapter implements OnMusicChoosenListener {

        public MusicListChooserAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, matching positions 0 and 1 in getItem and getPageTitle.
            return 2;
        }

        private OnMusicChoosenListener mOnMusicChoosenListener;

        public void setOnMusicChoosenListener(OnMusicChoosenListener onMusicChoosenListener) {
            mOnMusicChoosenListener = onMusicChoosenListener;
        }

        private void notifyOnMusicChoosenListener(AudioItem audioItem) {
            if (mOnMusicChoosenListener != null) {
                mOnMusicChoosenListener.onMusicChoosen(audioItem);
            }
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 or 1 would return null; getCount keeps the pager within
            // that range.
            MusicListFragment fragment = null;

            if (position == 0) {
                AssetsMusicListFragment assetsFragment = AssetsMusicListFragment_.builder()
                        .build();

                // The adapter listens on each newly built page and relays choices upward through
                // onMusicChoosen.
                assetsFragment.setOnMusicChoosenListener(this);
                fragment = assetsFragment;
            }
            else if (position == 1) {
                // Position 1 builds a plain MusicListFragment; AssetsMusicListFragment is assigned
                // to the same variable above, so it is a subtype of it.
                fragment = MusicListFragment_.builder()
                        .build();

                fragment.setOnMusicChoosenListener(this);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case 0:
                    title = getString(R.string.samplemusic);
                    break;

                case 1:
                    title = getString(R.string.ownmusic);


                    break;

                default:
                    // Positions outside the two tabs fall back to the base adapter's title.
                    title = super.getPageTitle(position);
                    break;
            }

            return title;
        }

        /**
         * Relays a page's choice to the enclosing dialog, which then notifies its own listener and
         * closes.
         */
        @Override
        public void onMusicChoosen(AudioItem audioItem) {
            notifyOnMusicChoosenListener(audioItem);
        }
    }
}
