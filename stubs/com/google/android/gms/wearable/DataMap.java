// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Typed values under string keys; a getter whose key is missing or of another type gives its default. */
public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public Set<String> keySet() {
        return values.keySet();
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        values.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return get(key, String.class, null);
    }

    public int getInt(String key) {
        return get(key, Integer.class, 0);
    }

    public long getLong(String key) {
        return get(key, Long.class, 0L);
    }

    public boolean getBoolean(String key) {
        return get(key, Boolean.class, false);
    }

    public byte[] getByteArray(String key) {
        return get(key, byte[].class, null);
    }

    public DataMap getDataMap(String key) {
        return get(key, DataMap.class, null);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return get(key, ArrayList.class, null);
    }

    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /** Nested maps become nested Bundles, so the result holds none of this map's objects but byte arrays. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof DataMap) {
                bundle.putBundle(key, ((DataMap) value).toBundle());
            } else if (value instanceof ArrayList) {
                ArrayList<Bundle> bundles = new ArrayList<>();
                for (Object item : (ArrayList<?>) value) {
                    bundles.add(((DataMap) item).toBundle());
                }
                bundle.putParcelableArrayList(key, bundles);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof byte[]) {
                bundle.putByteArray(key, (byte[]) value);
            }
        }
        return bundle;
    }

    /** Takes the values of the types above; values of other types are left out. */
    @SuppressWarnings("deprecation")
    public static DataMap fromBundle(Bundle bundle) {
        // Only the types this stub stores are read back, so a float, double or string array found
        // in the Bundle is dropped here, whereas the real DataMap keeps those types.
        DataMap dataMap = new DataMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                dataMap.values.put(key, fromBundle((Bundle) value));
            } else if (value instanceof ArrayList) {
                ArrayList<DataMap> maps = new ArrayList<>();
                for (Object item : (ArrayList<?>) value) {
                    maps.add(fromBundle((Bundle) item));
                }
                dataMap.values.put(key, maps);
            } else if (value instanceof Integer || value instanceof Long || value instanceof Boolean
                    || value instanceof String || value instanceof byte[]) {
                dataMap.values.put(key, value);
            }
        }
        return dataMap;
    }
}
