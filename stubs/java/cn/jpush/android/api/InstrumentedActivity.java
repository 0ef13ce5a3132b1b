// Stand-in for JPush (cn.jpush.android.api): the SDK's activity base, here a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
