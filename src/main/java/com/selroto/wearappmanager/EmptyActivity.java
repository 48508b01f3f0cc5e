/*
 * Declares an Activity subclass with no code beyond what Activity provides.
 */
package com.selroto.wearappmanager;

import android.app.Activity;

public class EmptyActivity extends Activity {
}
