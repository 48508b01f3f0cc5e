/*
 * Supplies ActivityManager.getProcessMemoryInfo for Robolectric tests. Each pid it is asked about
 * is answered from PSS_BY_PID, which tests fill in.
 */
package com.selroto.wearappmanager;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: the memory of each running process, in kilobytes
 * of PSS, for getProcessMemoryInfo.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    /**
     * The map is static, so values put by one test stay for the next unless removed. A pid with no
     * entry reports 0.
     */
    static final Map<Integer, Integer> PSS_BY_PID = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS_BY_PID.get(pids[i]);
            infos[i].dalvikPss = pss == null ? 0 : pss;
            // Private dirty is half the PSS, using integer division: 3001 KB gives 1500.
            infos[i].dalvikPrivateDirty = infos[i].dalvikPss / 2;
        }
        return infos;
    }
}
