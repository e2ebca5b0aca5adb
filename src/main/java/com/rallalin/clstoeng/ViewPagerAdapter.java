/*
 * Supplies the main screen's five tabs to a view pager: for positions 0 to 4, getItem builds a new
 * home, wallet, deals, partner or history fragment, and getPageTitle returns the matching string
 * resource.
 */
package com.rallalin.clstoeng;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to read the tab title strings.
     */
    private Context mContext;


    public ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;

    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            // Returns a new instance; FragmentPagerAdapter calls getItem only when it holds no
            // fragment for that position.
            return new TabHomeFragment();

        } else if (position == 1) {
            return new TabWalletFragment();

        } else if (position == 2) {
            return new TabDealsFragment();

        }
        else if (position == 3) {
            return new TabPartnerFragment();

        }
        else if (position == 4) {
            return new TabHistoryFragment();

        }

        else {
            // Positions outside 0 to 4 yield null, which lies beyond the count of five.
            return null;
        }

    }


    @Override
    public CharSequence getPageTitle(int position) {

        if (position == 0) {
            return mContext.getResources().getString(R.string.tab_home);
        } else if (position == 1) {
            return mContext.getResources().getString(R.string.tab_wallet);
        } else if (position == 2) {
            return mContext.getResources().getString(R.string.tab_deals);
        } else if (position == 3) {
            return mContext.getResources().getString(R.string.tab_partner);
        } else if (position == 4) {
            return mContext.getResources().getString(R.string.tab_history);
        }else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Show 5 total pages.
        return 5;
    }


}
