/*
 * Multi-line variant of InputView. It wraps text instead of scrolling horizontally, starts aligned
 * to the top left and stores an auto-height flag. Every layout request is reported to the parent
 * before it is passed on.
 */
package com.evdavex.stable.textarea;

import android.text.InputType;
import android.view.Gravity;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.input.InputView;

public class TextAreaView extends InputView {
    private boolean autoHeight;

    public TextAreaView(RefererListener app) {
        super(app);
    }

    @Override
    protected void init(RefererListener app) {
        // The base setup runs first, so these multi-line settings override whatever it set.
        super.init(app);
        setSingleLine(false);
        setGravity(Gravity.LEFT | Gravity.TOP);
        setImeFlags(0);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setHorizontallyScrolling(false);
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The parent hears about the change before the layout pass is requested. The cast requires
     * that the parent is a BaseView.
     */
    @Override
    public void requestLayout() {
        if (getParent() != null) {
            ((BaseView) getParent()).onChildChanged(this);
        }
        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[textarea]";
    }
}
