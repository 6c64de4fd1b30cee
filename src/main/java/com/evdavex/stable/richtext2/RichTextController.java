/*
 * Binds HTML to a TextView. Every setHtml call builds a new RichTextRenderer, gives it adapters
 * and renders at once. One adapter sends image loads to the host's image loader and reports the
 * view's usable width. The other forwards link clicks to whichever listener is set at click time.
 */
package com.evdavex.stable.richtext2;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web.ScreenMetrics;

public class RichTextController {

    private RichTextRenderer richTextRenderer;
    private String html;
    private final RefererListener host;
    private TextView textView;
    private LinkClickListener linkListener;

    public RichTextController(RefererListener host, TextView view) {
        this.host = host;
        this.textView = view;
    }

    /**
     * Adapts the host image loader to richtext2's ImageLoader, turning its success and failure
     * callbacks into onLoaded and onFailed.
     */
    private class ImageLoaderAdapter implements ImageLoader {

        @Override
        public int getAvailableWidth() {
            return availableWidth();
        }

        @Override
        public void loadImage(String url, final ImageCallback callback) {
            // Empty or ignored URLs fail immediately, without a request.
            if (StringUtils.isEmpty(url) || PathUtils.isIgnoredUrl(url)) {
                callback.onFailed();
                return;
            }
            ImageRequest request = ImageRequest.of(url);
            // Each load skips the memory cache.
            request.useMemoryCache = false;
            host.getImageLoader().load(request, new com.evdavex.stable.image.ImageLoader.Callback() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    callback.onFailed();
                }

                @Override
                public void onResourceReady(Drawable resource) {
                    callback.onLoaded(resource);
                }
            });
        }
    }

    /**
     * Falls back to the screen width while the view is unmeasured and has width 0. Example: width
     * 0, screen 1080, padding 16 each side gives 1048.
     */
    private int availableWidth() {
        int availableWidth = textView.getWidth();
        if (availableWidth == 0) {
            availableWidth = ScreenMetrics.screenWidth;
        }
        availableWidth -= textView.getPaddingLeft() + textView.getPaddingRight();
        return availableWidth;
    }

    /**
     * Reads linkListener when a link is clicked, so setLinkListener still takes effect if called
     * after setHtml.
     */
    private class LinkListenerAdapter implements LinkClickListener {

        @Override
        public void onLinkClicked(String url) {
            if (linkListener != null) {
                linkListener.onLinkClicked(url);
            }
        }
    }

    public final void setHtml(String html) {
        this.html = html;
        // A fresh renderer per call; parsing and setting the text happen synchronously in render.
        this.richTextRenderer = new RichTextRenderer(this.html);
        richTextRenderer.setImageLoader(new ImageLoaderAdapter());
        richTextRenderer.setLinkListener(new LinkListenerAdapter());
        richTextRenderer.render(textView, host);
    }

    public final void setLinkListener(LinkClickListener linkListener) {
        this.linkListener = linkListener;
    }
}
