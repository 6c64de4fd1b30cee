/*
 * Forwards a label click to another view while that view's own click sound is switched off. With a
 * target it clicks that view. Otherwise it walks the source's view tree and clicks every
 * ItemSource whose size() is 1, 5, 8 or 9, so several matches are all clicked.
 */
package com.evdavex.stable.label;

import android.view.View;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.color.ViewTreeWalker;

/*
 * label 的点击监听：
 * 关闭点击音效后触发目标控件的点击，
 * 没有指定目标时在 source 的子控件里查找
 */
public class SilentClickListener implements View.OnClickListener {

    private View target;
    private final View source;

    private void clickSilently(View view) {
        // The previous setting is restored after performClick, so only the forwarded click is
        // silenced.
        boolean enabled = view.isSoundEffectsEnabled();
        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(enabled);
    }

    public SilentClickListener(View source) {
        this.source = source;
    }

    private void clickTargetOrFind(View view) {
        if (view != null) {
            clickSilently(view);
        } else {
            ViewTreeWalker.walk(source, new ViewTreeWalker.ViewVisitor<View>(View.class) {

                @Override
                public void visit(View view) {
                    if (view instanceof ItemSource) {
                        // 只对这几种类型的控件触发点击
                        int size = ((ItemSource) view).size();
                        if (size == 1 || size == 5 || size == 8 || size == 9) {
                            clickSilently(view);
                        }
                    }
                }
            });
        }
    }

    public void setTarget(View targetView) {
        target = targetView;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored; the outcome depends only on whether setTarget supplied a
        // target.
        clickTargetOrFind(target);
    }
}
