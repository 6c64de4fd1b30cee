/*
 * Abstract base for a page adapter: subclasses report the page count, create and remove page
 * objects in a container, and tell whether a view belongs to such an object. The ViewGroup forms
 * of startUpdate, setPrimaryItem and finishUpdate forward to View forms that do nothing unless
 * overridden. notifyDataSetChanged announces changes, first to one package-set observer and then
 * to every observer registered through the public methods.
 */
package com.evdavex.stable.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {

    /**
     * Set only through setViewPagerObserver and read under the same lock in notifyDataSetChanged;
     * null means there is no such observer.
     */
    private DataSetObserver viewObserver;

    private final DataSetObservable observable = new
            DataSetObservable();

    public abstract int getCount();

    @Deprecated
    public void startUpdate(View container) {
    }

    public void startUpdate(ViewGroup container) {
        // The cast picks the deprecated View overload, so a subclass that overrides only that form
        // still receives these calls.
        startUpdate((View) container);
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
    }

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    @Deprecated
    public void finishUpdate(View container) {
    }


    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Each page defaults to a width factor of 1.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    public void notifyDataSetChanged() {
        // The lock covers only reading and calling viewObserver; the public observers are notified
        // after it is released, so they never run while holding this lock.
        synchronized (this) {
            if (viewObserver != null) {
                viewObserver.onChanged();
            }
        }
        observable.notifyChanged();
    }

    void setViewPagerObserver(DataSetObserver observer) {
        synchronized (this) {
            viewObserver = observer;
        }
    }
}
