// Stand-in for Fabric's kit host (not served): only the executor that l.java asks for.
package io.fabric.sdk.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class f {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ExecutorService c() {
        return executor;
    }
}
