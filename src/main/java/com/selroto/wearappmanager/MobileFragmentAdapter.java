/*
 * Supplies the phone tabs of a ViewPager. Positions 0 to 3 map to the app list, running apps,
 * battery and settings fragments, each one shared instance. The page count follows the length of
 * MobileMainActivity.TABS.
 */
package com.selroto.wearappmanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MobileFragmentAdapter extends FragmentStatePagerAdapter {

	public MobileFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return MobileAppListFragment.getInstance();
		case 1:
			return MobileRunningFragment.getInstance();
		case 2:
			return MobileBatteryInfoFragment.getInstance();
		case 3:
			return SettingInfoFragment.getInstance();
		default:
			break;
			
		}
		return null;
	}

	@Override
	public int getCount() {
		return MobileMainActivity.TABS.length;
	}
}
