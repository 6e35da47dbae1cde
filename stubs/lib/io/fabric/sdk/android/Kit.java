// Stand-in for Fabric's Kit (Fabric is retired and not served here).
package io.fabric.sdk.android;

public abstract class Kit {
}
