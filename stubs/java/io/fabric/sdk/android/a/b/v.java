// Stand-in for Fabric's id manager (not served): l.java only stores it.
package io.fabric.sdk.android.a.b;

public class v {
}
