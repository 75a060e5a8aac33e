// Stand-in for Fabric's task dependency (not served): l.java only passes it on.
package io.fabric.sdk.android.services.concurrency;

public interface s {
}
