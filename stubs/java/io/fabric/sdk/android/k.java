// Stand-in for Fabric's kit start-up task (not served): runs the kit's work on the given executor.
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.s;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

class k<Result> {
    private final l<Result> kit;

    k(l<Result> kit) {
        this.kit = kit;
    }

    void a(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                kit.d();
            }
        });
    }

    Collection<s> d() {
        return Collections.emptyList();
    }
}
