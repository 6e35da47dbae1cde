// Stand-in for Fabric (retired, not served here): takes the kits it is started with and starts none.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... started) {
    }
}
