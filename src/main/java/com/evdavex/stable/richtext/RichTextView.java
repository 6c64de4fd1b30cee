/*
 * Text view that renders rich-text HTML through a RichTextController created with the view.
 * setRichText picks when to render from the view's state. Text given before attachment is held in
 * pendingText and rendered in a post after onAttachedToWindow. Relayout and text changes first
 * tell the parent, which must be a BaseView, that this child changed.
 */
package com.evdavex.stable.richtext;

import android.view.ViewParent;
import android.widget.TextView;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.richtext2.AbstractLinkListener;
import com.evdavex.stable.richtext2.JustifiedTextView;
import com.evdavex.stable.richtext2.RichTextController;

public class RichTextView extends JustifiedTextView {

    /**
     * Created in the constructor and used both for HTML rendering and for the link-click listener.
     */
    private RichTextController renderer;

    public final void setLinkListener(AbstractLinkListener listener) {
        this.renderer.setLinkListener(listener);
    }

    private final void renderText(String html) {
        this.renderer.setHtml(html);
    }

    // renders at once when laid out, after the current pass when attached but not laid out yet,
    // otherwise keeps the text until the view is attached
    public final void setRichText(final String html) {
        if (this.isLaidOut()) {
            this.renderText(html);
        } else if (this.isAttachedToWindow()) {
            post(new Runnable() {
                @Override
                public void run() {
                    renderText(html);
                }
            });
        } else {
            this.pendingText = html;
        }
    }

    /**
     * Only the latest text set while detached is kept; a later call overwrites an earlier one.
     */
    private String pendingText;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rendering is posted rather than done in place, so it runs after attachment completes.
        // The field is cleared so a later reattach does not render the same text again.
        if (pendingText != null) {
            final String cachedValue = pendingText;
            post(new Runnable() {
                @Override
                public void run() {
                    renderText(cachedValue);
                }
            });

            pendingText = null;
        }


    }

    @Override
    public void requestLayout() {
        ViewParent p = getParent();
        // A parent of any type other than BaseView makes this cast throw ClassCastException.
        if (p != null) {
            ((BaseView) getParent()).onChildChanged(this);
        }

        super.requestLayout();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        ViewParent p = getParent();
        if (p != null) {
            ((BaseView) getParent()).onChildChanged(this);
        }

        // super.requestLayout is called directly, so this explicit relayout does not notify the
        // parent a second time.
        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[rich-text]";
    }

    public RichTextView(RefererListener listener) {
        super(listener.getContext());

        this.renderer = new RichTextController(listener, this);
    }
}
