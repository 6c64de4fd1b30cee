/*
 * Keeps radio buttons placed anywhere inside this container mutually exclusive and tracks the
 * checked one by view id. Buttons are recorded when added through addView, either directly or
 * nested in a child container. The hierarchy listener then registers a shared check listener on
 * them through CheckChangeDispatcher, and unregisters it when they leave. When a button is
 * checked, that listener unchecks the previous one, stores the new id and notifies the selection
 * listener. The suppressCallbacks flag is raised around each programmatic check change so those
 * changes don't re-enter the listener.
 */
package com.evdavex.stable.radio;

import android.content.Context;
import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.color.ViewTreeWalker;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.CheckChangeDispatcher;
import com.evdavex.stable.events.NamedValue;

import java.util.ArrayList;

public class RadioGroupView extends BaseView implements ItemSource {

    private CompoundButton.OnCheckedChangeListener checkListener;

    private HierarchyListener hierarchyListener;

    private OnSelectionListener selectionListener;

    /**
     * Id of the currently checked button, or View.NO_ID when none is checked; getCheckedButton and
     * values look the button up by this id.
     */
    private int checkedId = View.NO_ID;
    // set while buttons are toggled programmatically so the check listener ignores it
    private boolean suppressCallbacks = false;

    public interface OnSelectionListener {
        void onSelected(RadioGroupView group, CompoundButton view);
    }

    public void setSelectionListener(OnSelectionListener listener) {
        selectionListener = listener;
    }

    public RadioGroupView(Context context) {
        super(context);
        init();
    }

    public RadioGroupView(RefererListener host) {
        super(host);
        init();
    }

    /**
     * The null check keeps a hierarchy listener that an earlier setOnHierarchyChangeListener call
     * already installed.
     */
    private void init() {
        checkListener = new CheckedListener();
        if (hierarchyListener == null) {
            super.setOnHierarchyChangeListener(hierarchyListener = new HierarchyListener());
        }
        buttons = new ArrayList<RadioButton>();
    }

    private ArrayList<RadioButton> buttons;

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            addButton((RadioButton) child);
        } else if (child instanceof ViewGroup) {
            collectButtons((ViewGroup) child);
        }
        super.addView(child, index, params);
    }

    @Override
    public void reload() {
        // Cleared quietly: the unchecked buttons must not become the checked id.
        suppressCallbacks = true;
        for (RadioButton button : buttons) {
            button.setChecked(false);
        }
        suppressCallbacks = false;
        setCheckedId(View.NO_ID);
    }

    @Override
    protected void onFinishInflate() {
        // Re-applies the stored checked id after inflation with callbacks suppressed, so the
        // button becomes checked without the selection listener firing; setCheckedId then keeps
        // the same id.
        super.onFinishInflate();
        final int id = checkedId;
        if (id != View.NO_ID) {
            suppressCallbacks = true;
            setButtonChecked(id, true);
            suppressCallbacks = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * A button that arrives already checked wins: the previously checked one is unchecked quietly
     * and the new button's id becomes checkedId.
     */
    private void addButton(RadioButton child) {
        buttons.add(child);
        if (child.isChecked()) {
            uncheckPrevious();
            setCheckedId(child.getId());
        }
    }

    @Override
    public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener) {
        if (hierarchyListener == null) {
            super.setOnHierarchyChangeListener(hierarchyListener = new HierarchyListener());
        }
        hierarchyListener.listener = listener;
    }

    private class HierarchyListener implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener listener;

        @Override
        public void onChildViewAdded(final View parent, final View child) {
            if (parent == RadioGroupView.this) {
                if (child instanceof RadioButton) {
                    attachListener((RadioButton)child);
                } else if (child instanceof ViewGroup) {
                    attachButtons((ViewGroup)child);
                }
            }
            if (listener != null) {
                listener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            CompoundButton rb = null;
            if (parent == RadioGroupView.this) {
                if (child instanceof RadioButton) {
                    rb = (RadioButton) child;
                } else if (child instanceof ViewGroup) {
                    // For a removed container every nested radio is detached.
                    detachButtons((ViewGroup)child);
                }
            }
            // The group's check listener is cleared on the removed button, so later clicks on it
            // no longer change this group's selection.
            if (rb != null) {
                CheckChangeDispatcher.setGroupListener(getHost(), rb, CheckedListener.class, null);
            }
            if (listener != null) {
                listener.onChildViewRemoved(parent, child);
            }
        }

    }

    private void collectButtons(final ViewGroup child) {
        ViewTreeWalker.walkChildren(child, new ViewTreeWalker.ViewVisitor<RadioButton>(RadioButton.class) {
            @Override
            public void visit(RadioButton v) {
                addButton(v);
            }
        });
    }

    private void detachButtons(ViewGroup child) {
        ViewTreeWalker.walkChildren(child, new ViewTreeWalker.ViewVisitor<RadioButton>(RadioButton.class) {
            @Override
            public void visit(RadioButton v) {
                CheckChangeDispatcher.setGroupListener(getHost(), v, CheckedListener.class, null);
                buttons.remove(v);
            }
        });
    }

    private void attachButtons(ViewGroup child) {
        ViewTreeWalker.walkChildren(child, new ViewTreeWalker.ViewVisitor<RadioButton>(RadioButton.class) {
            @Override
            public void visit(RadioButton v) {
                attachListener(v);
            }
        });
    }

    /**
     * A button without an id gets a generated one, because the group tracks the checked button by
     * id and finds it again with findViewById.
     */
    private void attachListener(final RadioButton rb) {
        if (rb.getId() == View.NO_ID) {
            rb.setId(View.generateViewId());
        }
        CheckChangeDispatcher.setGroupListener(getHost(), rb, CheckedListener.class, checkListener);
    }

    private RadioButton findCheckedButton(ViewGroup container) {
        final int count = container.getChildCount();
        RadioButton button = null;
        View child;
        for (int i = 0; i < count; i++) {
            child = container.getChildAt(i);
            if (child instanceof RadioButton) {
                button = (RadioButton)child;
            } else if (child instanceof ViewGroup) {
                button = findCheckedButton((ViewGroup) child);
                break;
            }
        }
        return button;
    }

    /**
     * Unchecks the button with the stored id while callbacks are suppressed, so that uncheck does
     * not re-enter CheckedListener; checkedId itself is left for the caller to replace.
     */
    private void uncheckPrevious() {
        suppressCallbacks = true;
        final int id = checkedId;
        if (id != View.NO_ID) {
            setButtonChecked(id, false);
        }
        suppressCallbacks = false;
    }

    private void setButtonChecked(int id, boolean value) {
        // findViewById searches the whole subtree, so a checked button nested inside a child
        // container is still found; a non-radio view with that id is ignored.
        View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton)view).setChecked(value);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
    }

    /**
     * Returns null when nothing is checked or the stored id is no longer found in this group's
     * subtree.
     */
    public RadioButton getCheckedButton() {
        return (RadioButton)findViewById(getCheckedId());
    }

    public int getCheckedId() {
        return checkedId;
    }

    private class CheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (suppressCallbacks) {
                return;
            }
            uncheckPrevious();
            final int id = buttonView.getId();
            setCheckedId(id);
            if (selectionListener != null) {
                selectionListener.onSelected(RadioGroupView.this, buttonView);
            }
        }
    }

    @Override
    public String toString() {
        return "[radio-group]";
    }

    @Override
    public int size() {
        return 6;
    }

    @Override
    public NamedValue values() {
        String key = ViewUtils.getViewName(this);
        if (key == null) {
            return null;
        }
        RadioButton checked = getCheckedButton();
        if (checked == null) {
            return null;
        }
        String value = (String) checked.getTag(R.dimen.notification_action_icon_size);
        if (value == null) {
            value = "on";
        }
        return new NamedValue(key, value);
    }

}
