/*
 * Abstract contract that a pull-to-refresh page drives. The implementation supplies the header
 * view and its sizes, including the pull distance that starts a refresh. It is then fed scroll
 * offsets and state changes until its view is destroyed.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

/**
 * The header a pull-to-refresh page shows above its content.
 */
public abstract class RefreshHeader {

    public abstract View onCreateView(Context context);

    public abstract int getViewHeight(Context context);

    public abstract int getRefreshingThreshold(Context context);

    public abstract boolean isDefault();

    public abstract void onScrollY(int scrollY);

    public abstract void onStateChange(int state);

    public abstract void onRefresh();

    public abstract void onRelease();

    public abstract void onForceRefresh();

    public abstract void onSetRefreshInfo(UZModuleContext moduleContext);

    public abstract void onSetVisibility(int visibility);

    public abstract void onDestroyView();
}
