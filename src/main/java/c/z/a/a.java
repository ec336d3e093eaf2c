/*
 * Abstract base whose subclasses supply a count, per-position text, creation, matching and removal
 * of objects on a ViewGroup container, plus state saving and restoring through a Parcelable. Three
 * methods carry defaults: f, d and l.
 */
package c.z.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class a {
    public a() {
        new DataSetObservable();
    }


    /**
     * Takes this instance's lock and does nothing else; the observer is neither stored nor called.
     */
    public void l(DataSetObserver observer) {
        synchronized (this) {
        }
    }
    /**
     * Returns 1.0f for every position unless a subclass overrides it.
     */
    public float f(int position) {
        return 1.0f;
    }
    /**
     * Returns -1 for any object unless overridden.
     */
    public int d(Object object) {
        return -1;
    }
    public abstract void i(Parcelable parcelable, ClassLoader classLoader);

    public abstract Parcelable j();
    public abstract CharSequence e(int position);

    public abstract int c();

    public abstract Object g(ViewGroup container, int position);
    public abstract boolean h(View view, Object object);
    public abstract void a(ViewGroup container, int position, Object object);
    public abstract void k(ViewGroup container, int position, Object object);
    public abstract void m(ViewGroup viewGroup);
    public abstract void b(ViewGroup container);

}
