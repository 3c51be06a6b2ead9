/*
 * Pager adapter for the three account tabs: connect, data and other. Each tab's fragment is
 * created on first request and cached in a field, so getItem returns the same instance for a
 * position for as long as this adapter lives.
 */
package com.fennenex.myaccount;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MyAccountAdapter extends FragmentStatePagerAdapter {

    public static final int POSITION_CONNECT = 0;
    public static final int POSITION_DATA = 1;
    public static final int POSITION_OTHER = 2;
    /**
     * getCount reports this fixed number, so keep it in step with the POSITION constants and the
     * switch in getItem.
     */
    private static final int TABS = 3;

    private ConnectFragment instanceConnect;
    private DataFragment instanceData;
    private OtherFragment instanceOther;


    public MyAccountAdapter(FragmentManager mgr) {
        super(mgr);

    }

    public ConnectFragment getInstanceConnect() {
        if(instanceConnect == null)
            instanceConnect = new ConnectFragment();
        return instanceConnect;
    }

    public DataFragment getInstanceData() {
        if(instanceData == null)
            instanceData = new DataFragment();
        return instanceData;
    }

    public OtherFragment getInstanceOther() {
        if(instanceOther == null)
            instanceOther = new OtherFragment();
        return instanceOther;
    }

    @Override
    public int getCount() {
        return(TABS);
    }

    @Override
    public Fragment getItem(int position) {
        // The cases match POSITION_CONNECT, POSITION_DATA and POSITION_OTHER; any other position
        // yields null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = getInstanceConnect();
                break;

            case 1:
                fragment = getInstanceData();
                break;

            case 2:
                fragment = getInstanceOther();
                break;
        }

        return fragment;
    }
}
