package com.evdavex.stable.shadow;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * 资源文件 选择器动态修改和设置类
 */
public class SparseStateDrawable extends StateListDrawable {

    /**
     * Maps each single state value to its drawable. A set with no states, such as a default entry,
     * is recorded under -1.
     */
    private SparseArray<Drawable> states = new SparseArray<>();

    public SparseStateDrawable(){

    }

    /**
     * 替换指定状态的Drawable，返回新的实例
     *
     * @param stateValue 状态值
     * @param newDrawable 新的Drawable
     * @return 新的实例
     */
    public SparseStateDrawable withStateDrawable(int stateValue, Drawable newDrawable) {
        SparseArray<Drawable> def = this.states;
        int count = def.size();

        SparseStateDrawable nv = new SparseStateDrawable();
        for (int ii = 0; ii < count; ii++) {
            final int key = def.keyAt(ii);
            Drawable old = def.valueAt(ii);
            if (key == stateValue) {
                old = newDrawable;
            }
            nv.addState(key == -1 ? new int[]{} : new int[]{ key }, old);
        }
        return nv;
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        if (stateSet != null && stateSet.length != 0) {
            for (int state : stateSet) {
                states.put(state, drawable);
            }
        } else if (stateSet != null) {
            states.put(-1, drawable);
        }
    }

    @Override
    public Drawable getStateDrawable(int index) {
        return states.get(index);
    }
}
