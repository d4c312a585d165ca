/*
 * Pages a fixed list of BaseFragment objects in a ViewPager. instantiateItem and destroyItem queue
 * attach, add and detach operations on one shared transaction, which finishUpdate commits and
 * executes. Each fragment's tag is built from tagPrefix and its position, and the constructor
 * first removes any fragments already in the manager under those tags. setPrimaryItem moves the
 * menu and user-visible hints to the current page, and no page state is saved or restored.
 */
package com.iflytek.commonactivity;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryFragment = null;
    ArrayList<BaseFragment> fragments;
    String tagPrefix;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<BaseFragment> fragments, String tagPrefix) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.tagPrefix = tagPrefix;
        // Clearing leftover fragments under the same tags makes instantiateItem add the given
        // list's objects rather than reattach older ones found by tag.
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(buildFragmentTag(getItemId(i)));
            if (fragment != null) {
                if (currentTransaction == null) {
                    currentTransaction = fragmentManager.beginTransaction();
                }
                currentTransaction.remove(fragment);
            }
        }
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Executing the transaction right away makes the removals take effect before
            // instantiateItem looks fragments up by tag.
            fragmentManager.executePendingTransactions();
        }

    }

    private String buildFragmentTag(long itemId) {
        // For example, prefix "main" and item id 2 give "android:switcher:main:2".
        return "android:switcher:" + tagPrefix + ":" + itemId;
    }


    /**
     * The id is just the position, so each tag follows the fragment's place in the list.
     */
    public long getItemId(int position) {
         return position;
    }

    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag, so a later instantiateItem
        // for that position finds it and attaches it again.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss allows the commit even after the host has saved its state,
            // and executePendingTransactions applies the queued operations before returning.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);

        // Do we already have this fragment?
        String tag = buildFragmentTag(itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(),
                    fragment, buildFragmentTag(itemId));
        }
        // A page that is not the primary one starts with its menu and visible hint off;
        // setPrimaryItem turns them on.
        if (fragment != currentPrimaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Hints change only when the primary page changes: the old page's are cleared before the
        // new page's are set.
        if (fragment != currentPrimaryFragment) {
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
                currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

}
