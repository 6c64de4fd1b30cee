/*
 * Serves images for parsed HTML. Each image gets a placeholder drawable at once, and the loaded
 * picture is filled in later. createDrawable creates a ResizableDrawable, applies any explicit
 * size and asks the ImageLoader for the source. On success or failure (which uses a gray-tinted
 * icon), the display size is computed and a task is posted to the view. That task sets the image
 * on the drawable and re-lays out the text. A full-width image that does not begin a line is
 * pushed onto its own line.
 */
package com.evdavex.stable.richtext2;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.EmbeddedImages;
import com.evdavex.stable.util2.StringUtils;

class HtmlImageGetter implements RichText.DrawableFactory {

    private ImageLoader imageLoader;
    private TextView textView;
    /**
     * Inserted before a full-width image that does not already follow a line break or another
     * image.
     */
    static final String NEWLINE = String.valueOf('\n');

    /**
     * A width in (0, 1] is a fraction of availableWidth, and a negative width or height means not
     * requested. Example: with no size requested and a 1200x800 image in 600 px, the result is
     * 600x400; a 200x100 image stays 200x100.
     */
    private static ImageSize computeImageSize(Drawable drawable, float width, float height, int availableWidth) {
        // Example: width 0.5 with availableWidth 600 becomes 300 px.
        if (width > 0 && width <= 1) {
            width = width * availableWidth;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float calculatedWidth = width;
        float calculatedHeight = height;
        // No width requested: use the intrinsic size, scaled down to availableWidth when the image
        // is wider.
        if (calculatedWidth < 0) {
            if (intrinsicWidth > availableWidth) {
                calculatedWidth = availableWidth;
                calculatedHeight = (int) ((float) intrinsicHeight / intrinsicWidth * calculatedWidth);
            } else {
                calculatedWidth = intrinsicWidth;
                calculatedHeight = intrinsicHeight;
            }
        }
        // Only a width was given: height keeps the aspect ratio. Example: width 300 on a 200x100
        // image gives height 150.
        if (calculatedHeight < 0) {
            calculatedHeight = (int) ((float) intrinsicHeight / intrinsicWidth * (width > 0 ? width : availableWidth));
        }
        return new ImageSize(calculatedWidth, calculatedHeight);
    }

    /**
     * Runs after the drawable has its new bounds. It finds the ImageSpan holding this drawable and
     * may break the line before it, then resets the text so the view lays it out again.
     */
    private static void applyImageLayout(TextView textView, ResizableDrawable resizableDrawable, ImageSize size) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return;
        }
        CharSequence text = layout.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        SpannableStringBuilder span;
        // Reuses the view's own builder when possible, so the insert below changes that text
        // directly.
        if (text instanceof SpannableStringBuilder) {
            span = (SpannableStringBuilder) text;
        } else {
            span = new SpannableStringBuilder(text);
        }
        float imageWidth = size.width;
        int width = layout.getWidth();
        ImageSpan[] imageSpans = span.getSpans(0, span.length(), ImageSpan.class);
        if (imageSpans == null || imageSpans.length == 0) {
            return;
        }
        for (int i = 0; i < imageSpans.length; i++) {
            ImageSpan imageSpan = imageSpans[i];
            // Only the first span holding this drawable is examined; the loop breaks after it.
            if (imageSpan.getDrawable() != resizableDrawable) {
                continue;
            }
            int start = span.getSpanStart(imageSpan);
            int lastIndex = 0;
            if (start > 0) {
                lastIndex = start - 1;
            }
            float startOffset = layout.getPrimaryHorizontal(start);
            // For an image at index 0, the character checked is index 0 itself.
            char lastChar = span.charAt(lastIndex);
            boolean checkSpecialChar = lastChar == '\uFFFC';
            // Example: layout width 600, image width 600 starting at x=120 gives 720 >= 600, so a
            // newline is inserted. A 400 px image never gets one, because it is narrower than the
            // layout.
            boolean needSetNewline = startOffset + imageWidth >= width && imageWidth >= width;
            needSetNewline = needSetNewline && !checkSpecialChar;
            needSetNewline = needSetNewline && lastChar != '\n';
            if (needSetNewline) {
                span.insert(start, NEWLINE);
            }
            break;
        }
        // Per-line justification from the old layout no longer matches the new line breaks, so it
        // is dropped before the text is set again.
        JustifiedTextView.clearJustifySpans(span);
        textView.invalidate();
        textView.setText(span);
    }


    /**
     * View.post runs the update on the UI thread, whichever thread the loader calls back on.
     */
    private void postDrawable(final ResizableDrawable resizableDrawable, final Drawable drawable, final ImageSize size) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                TextView tv = textView;
                resizableDrawable.setImageAndSize(drawable, size);
                applyImageLayout(tv, resizableDrawable, size);
            }
        });
    }

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // -1 for both sides means no requested size, so the intrinsic size is used, capped to the
        // available width.
        return createDrawable(source, -1, -1);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Both sides must exceed 1, so fractional widths and -1 give null and the drawable gets no
     * bounds until the image arrives.
     */
    private static ImageSize validSize(float width, float height) {
        if (width > 1 && height > 1) {
            return new ImageSize(width, height);
        }
        return null;
    }

    @Override
    public Drawable createDrawable(String html, final float width, final float height) {
        // Returned at once as the placeholder; its bounds and picture are set when loading
        // finishes.
        final ResizableDrawable resizableDrawable = new ResizableDrawable(html);
        ImageSize size = validSize(width, height);
        if (size != null) {
            resizableDrawable.applySize(size);
        }
        // Empty or ignored sources never load, so the placeholder stays empty. imageLoader must be
        // set before any other source is requested.
        if (StringUtils.isEmpty(html) || PathUtils.isIgnoredUrl(html)) {
            return resizableDrawable;
        }
        // Read once when the request is made and reused when the result arrives.
        final int availableWidth = imageLoader.getAvailableWidth();
        imageLoader.loadImage(html, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                ImageSize resizeImgSize = computeImageSize(drawable, width, height, availableWidth);
                postDrawable(resizableDrawable, drawable, resizeImgSize);
            }

            @Override
            public void onFailed() {
                // A failed load still resizes the placeholder, using the gray-tinted icon at the
                // same requested size.
                Drawable defDrawable = EmbeddedImages.grayTintedIcon();
                ImageSize resizeImgSize = computeImageSize(defDrawable, width, height, availableWidth);
                postDrawable(resizableDrawable, defDrawable, resizeImgSize);
            }
        });
        return resizableDrawable;
    }
}
