// Stand-in for Crashlytics (Fabric's crash reporter, retired and not served here): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
