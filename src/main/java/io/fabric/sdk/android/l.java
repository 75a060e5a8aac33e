/*
 * Abstract base whose instances are ordered by an annotation read once, at construction, from the
 * concrete subclass into f_3. a(...) must run before m() or the getters, since it stores the
 * passed objects and builds the context from i() and j(). Subclasses supply i(), k() and d(), and
 * may override n() and the empty Result hooks.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.a.b.v;
import io.fabric.sdk.android.services.concurrency.s;

import java.io.File;
import java.util.Collection;

public abstract class l<Result> implements Comparable<l> {
    Context c;
    j<Result> d;
    f a;
    k<Result> b = new k<Result>(this);
    v e;
    final io.fabric.sdk.android.services.concurrency.j f_3 = getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.j.class);

    public abstract String i();

    public abstract String k();

    // Instances that depend on another sort after it; annotated ones sort after plain ones
    @Override
    public int compareTo(l other) {
        if (b(other)) {
            return 1;
        }
        if (other.b(this)) {
            return -1;
        }
        if (l() && !other.l()) {
            return 1;
        }
        // Reached only when neither instance depends on the other: both annotated or both plain
        // compare equal, and a plain this against an annotated other returns -1.
        if (l() || !other.l()) {
            return 0;
        }
        return -1;
    }

    void a(Context context, f fabric, j<Result> callback, v manager) {
        this.a = fabric;
        this.c = new g(context, i(), j());
        this.d = callback;
        this.e = manager;
    }

    final void m() {
        this.b.a(this.a.c(), new Void[]{(Void) null});
    }

    boolean b(l other) {
        if (l()) {
            // Only annotated instances can depend on anything; other matches when it is an
            // instance of any listed class or one of its subclasses.
            for (Class<?> dependencyClass : this.f_3.value()) {
                if (dependencyClass.isAssignableFrom(other.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Collection<s> f() {
        return this.b.d();
    }

    boolean l() {
        return this.f_3 != null;
    }

    public Context e() {
        return this.c;
    }

    public f g() {
        return this.a;
    }

    protected v h() {
        return this.e;
    }

    public String j() {
        // With '/' as the separator and i() returning core, this gives .Fabric/core.
        return ".Fabric" + File.separator + i();
    }

    protected boolean n() {
        return true;
    }

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    protected abstract Result d();
}
