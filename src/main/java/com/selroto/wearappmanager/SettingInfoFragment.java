/*
 * Exposes one eagerly created fragment through a public static field and getInstance.
 */
package com.selroto.wearappmanager;

import android.support.v4.app.Fragment;

public class SettingInfoFragment extends Fragment {

    public static SettingInfoFragment instance = new SettingInfoFragment();

    public static SettingInfoFragment getInstance() {
        return instance;
    }

}
