package com.evdavex.stable.image;

import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.view.View;

/**
 * Basic drawable target callback to get image downloads and then apply it to a view.
 */
public class ViewTarget<T extends View> implements ImageLoader.Callback {
    /**
     * View that receives the drawable; it is tagged with tagKey when this target is built.
     */
    private final T view;
    private final String tagKey;

    public ViewTarget(T view, String tagKey) {
        this.view = view;
        this.tagKey = tagKey;
        applyTagKey();
    }

    /**
     * Stamps the view so a later target built for the same view with another key overwrites the
     * tag, and stale loads can then be dropped.
     */
    private void applyTagKey() {
        view.setTag(R.dimen.compat_button_padding_vertical_material, tagKey);
    }

    /**
     * A missing tag or a null key counts as a match, so untagged views and keyless targets always
     * accept the result.
     */
    private boolean isTagMatching() {
        Object tag = view.getTag(R.dimen.compat_button_padding_vertical_material);
        return tag == null || tagKey == null || tagKey.equals(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResourceReady(Drawable resource) {
        // Only the most recent target that tagged this view may show its image; older loads are
        // ignored.
        if (isTagMatching()) {
            showResource(view, resource);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFailed(Drawable cause) {
        if (isTagMatching()) {
            showFailure(view, cause);
        }
    }

    /**
     * Show the given drawable on the given view.
     *
     * @param v        the {@link View} instance to be shown.
     * @param resource the loaded image.
     */
    protected void showResource(T v, Drawable resource) {
        // Subclasses must override this; the base version always throws.
        throw new NullPointerException();
    }

    /**
     * Show the fallback drawable on default view when loading failed.
     *
     * @param v     the {@link View} instance to be shown.
     * @param cause the error cause.
     */
    protected void showFailure(T v, Drawable cause) {

    }
}
