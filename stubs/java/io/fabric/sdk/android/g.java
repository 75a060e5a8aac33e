// Stand-in for Fabric's kit context (not served): the app's context under a kit's name and path.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

class g extends ContextWrapper {
    g(Context base, String name, String path) {
        super(base);
    }
}
