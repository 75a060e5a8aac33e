// Stand-in for Fabric's kit callback (not served): l.java only stores it.
package io.fabric.sdk.android;

public interface j<T> {
}
