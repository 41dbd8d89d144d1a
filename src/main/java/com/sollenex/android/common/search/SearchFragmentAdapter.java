/*
 * Supplies a view pager with search result pages, one per page position. The host sets the
 * listener, the search input field and the keyword first, because getItem reads them only when it
 * creates a fragment. Each new fragment gets the listener, the input field and a bundle holding
 * the keyword. instantiateItem keeps the fragment shown at each position so the host can reach it
 * through getFragments.
 */
package com.sollenex.android.common.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.EditText;

public class SearchFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * This sets getCount and the size of mFragments, so titles needs at least this many entries.
     */
    public static final int FRAGMENT_COUNT = 1;
    /**
     * These page codes are matched against position + 1 in getItem. A code with no case, such as
     * SPECIAL or TACTIC, gets the default composite page.
     */
    public static final int COMPOSITE = 0;
    public static final int STOCK = 1;
    public static final int CUBE = 3;
    public static final int USER = 4;
    public static final int CONTENT = 5;
    public static final int SPECIAL = 6;
    public static final int TACTIC = 7;


    public static String[] titles = {"股票"};
    /**
     * Slots stay null until the pager instantiates that position.
     */
    private SearchItemBaseFragment[] mFragments = new SearchItemBaseFragment[FRAGMENT_COUNT];
    private String mKeyword;
    private Listener mListener;
    private EditText mSearchInput;

    public SearchFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public SearchFragmentAdapter(FragmentManager fm, String keyword) {
        super(fm);
        this.mKeyword = keyword;
    }

    public void setFragmentListener(Listener mListener) {
        this.mListener = mListener;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    public void setEditText(EditText editText) {
        this.mSearchInput = editText;
    }

    @Override
    public SearchItemBaseFragment getItem(int position) {
        SearchItemBaseFragment fragment;
        // The position is shifted by one before matching. For example, position 0 becomes 1, which
        // matches STOCK and builds a StockSearchFragment.
        switch (position + 1) {
            case COMPOSITE:
                fragment = new CompositeSearchFragment();
                fragment.setFragmentListener(mListener);
                fragment.setEditText(mSearchInput);
                Bundle bundle0 = new Bundle();
                bundle0.putString("extra_keyword", mKeyword);
                fragment.setArguments(bundle0);
                break;
            case STOCK:
                fragment = new StockSearchFragment();
                fragment.setFragmentListener(mListener);
                fragment.setEditText(mSearchInput);
                Bundle bundle1 = new Bundle();
                bundle1.putString("extra_keyword", mKeyword);
                fragment.setArguments(bundle1);
                break;
            case CUBE:
                fragment = new CubeSearchFragment();
                fragment.setFragmentListener(mListener);
                fragment.setEditText(mSearchInput);
                Bundle bundle3 = new Bundle();
                bundle3.putString("extra_keyword", mKeyword);
                fragment.setArguments(bundle3);
                break;
            case USER:
                fragment = new UserSearchFragment();
                fragment.setFragmentListener(mListener);
                fragment.setEditText(mSearchInput);
                Bundle bundle4 = new Bundle();
                bundle4.putString("extra_keyword", mKeyword);
                fragment.setArguments(bundle4);
                break;
            case CONTENT:
                fragment = new ContentSearchFragment();
                fragment.setFragmentListener(mListener);
                fragment.setEditText(mSearchInput);
                Bundle bundle5 = new Bundle();
                bundle5.putString("extra_keyword", mKeyword);
                // Only the content page gets this extra flag. The other pages receive just the
                // keyword.
                bundle5.putBoolean("extra_show_content", true);
                fragment.setArguments(bundle5);
                break;
            // Any other value, including an out-of-range position, falls back to a composite page.
            default:
                fragment = new CompositeSearchFragment();
                fragment.setFragmentListener(mListener);
                fragment.setEditText(mSearchInput);
                Bundle bundle6 = new Bundle();
                bundle6.putString("extra_keyword", mKeyword);
                fragment.setArguments(bundle6);
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment it already holds instead of calling getItem. The
        // cast assumes every page is a SearchItemBaseFragment.
        SearchItemBaseFragment fragment = (SearchItemBaseFragment) super.instantiateItem(container, position);
        // The position indexes an array of FRAGMENT_COUNT slots, so it must be below that count.
        mFragments[position] = fragment;
        return fragment;
    }

    public SearchItemBaseFragment[] getFragments() {
        return mFragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array is indexed directly, so a position past its end throws.
        return titles[position];
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages through
        // getItem. Rebuilt pages pick up the current keyword and listener.
        return POSITION_NONE;
    }

    /**
     * 监听fragment 的各种回调
     */
    public interface Listener {
        void onEventReceived(int actionType, int object, String keyword);

        void onStateChanged(boolean state);

        void onIndexChanged(int position);
    }
}
