// Stand-in for Fabric's kit dependency annotation (not served): the kits a kit depends on.
package io.fabric.sdk.android.services.concurrency;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface j {
    Class<?>[] value();
}
