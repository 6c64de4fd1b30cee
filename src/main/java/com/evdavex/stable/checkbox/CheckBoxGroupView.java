/*
 * A view group that keeps a list of the CheckBox views it contains at any depth and reports their
 * check changes. Boxes enter the list through addView, including boxes nested inside an added
 * subgroup. A hierarchy forwarder, installed as the real hierarchy listener, hooks a shared
 * CheckedChangeRelay onto each box through CheckChangeDispatcher. The relay records the changed
 * box's id and calls the OnItemCheckedListener. Boxes that have left the group stay in the list
 * until getCheckBoxCount or reload prunes them, and values() reads the tags of the checked boxes
 * under the group's name.
 */
package com.evdavex.stable.checkbox;

import android.content.Context;
import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.CheckChangeDispatcher;
import com.evdavex.stable.events.NamedValue;

import java.util.ArrayList;

class CheckBoxGroupView extends BaseView implements ItemSource {
    /**
     * Holds boxes in the order they were added, with nested ones added depth-first; it may still
     * hold detached boxes until forgetDetachedCheckBoxes runs.
     */
    private ArrayList<CheckBox> checkBoxes;
    private HierarchyForwarder hierarchyListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Id of the box that changed last, or NO_ID before any change.
     */
    private int checkedId = View.NO_ID;

    private OnItemCheckedListener onItemCheckedListener;

    /**
     * Scans children in order and keeps the last CheckBox seen, but returns as soon as it meets
     * the first nested ViewGroup, with whatever that subtree yields, possibly null. Example:
     * children [box A, box B, frame holding box C, box D] give C; [box A, box B] give B; an empty
     * group gives null.
     */
    public static CheckBox findCheckBox(ViewGroup viewGroup) {
        CheckBox result = null;
        for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof CheckBox) {
                result = (CheckBox) child;
            } else if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                result = findCheckBox(group);
                findCheckBox(group);
                return result;
            }
        }
        return result;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(CheckBoxGroupView group, CompoundButton button);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener;
    }

    public CheckBoxGroupView(Context context) {
        super(context);
        init();
    }

    public CheckBoxGroupView(RefererListener host) {
        super(host);
        init();
    }

    private void init() {
        // Set during construction because the forwarder hands this relay to each box added later.
        checkedListener = new CheckedChangeRelay();
        // Installed through super so the forwarder stays the real listener; the overridden setter
        // only stores outside listeners as its delegate.
        if (hierarchyListener == null) {
            hierarchyListener = new HierarchyForwarder();
            super.setOnHierarchyChangeListener(hierarchyListener);
        }

        checkBoxes = new ArrayList<CheckBox>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Boxes are recorded before super.addView, and super.addView is what fires the forwarder
        // that attaches the relay and fills in missing ids.
        if (child instanceof CheckBox) {
            final CheckBox button = (CheckBox) child;

            checkBoxes.add(button);

            // A box that is already checked when added becomes the recorded checked id.
            if (button.isChecked()) {
                if (checkedId != View.NO_ID) {
                    setItemChecked(checkedId, false);
                }

                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            // Only the boxes present in the subgroup at this moment are recorded; later additions
            // inside that subgroup do not pass through this method.
            collectCheckBoxes((ViewGroup) child);
        }
        super.addView(child, index, params);
    }

    /**
     * Applies the same rules as addView to every descendant, depth-first.
     */
    private void collectCheckBoxes(ViewGroup viewGroup) {

        for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof CheckBox) {
                final CheckBox button = (CheckBox) child;

                checkBoxes.add(button);

                if (button.isChecked()) {
                    if (checkedId != View.NO_ID) {
                        setItemChecked(checkedId, false);
                    }

                    setCheckedId(button.getId());
                }
            } else if (child instanceof ViewGroup) {
                collectCheckBoxes((ViewGroup) child);
            }
        }
    }

    /**
     * Return the number of check boxes in this group.
     *
     * @return the number of check boxes
     */
    public int getCheckBoxCount() {
        // Callers must read the count before using getCheckBox, because pruning can shift indexes.
        forgetDetachedCheckBoxes();
        return checkBoxes.size();
    }

    public CheckBox getCheckBox(int index) {
        return checkBoxes.get(index);
    }

    @Override
    public void reload() {
        // Prunes first so that only boxes still inside the group are unchecked.
        forgetDetachedCheckBoxes();
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(false);
        }
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        if (hierarchyListener == null) {
            hierarchyListener = new HierarchyForwarder();
            super.setOnHierarchyChangeListener(hierarchyListener);
        }
        // A null listener just clears the delegate; the forwarder itself is never removed.
        hierarchyListener.delegate = listener;
    }

    private void setItemChecked(int id, boolean checked) {

    }

    /**
     * Remember the id of the last checked box.
     *
     * @param id the id of the checked box
     */
    private void setCheckedId(int id) {
        checkedId = id;
    }

    private class HierarchyForwarder
            implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct children reach this branch; nested boxes of an added subgroup are
            // handled by attachListeners.
            if (parent == CheckBoxGroupView.this && child instanceof CheckBox) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // The box's hashCode becomes its id, so every box that gets the relay has an
                    // id other than NO_ID.
                    id = child.hashCode();
                    child.setId(id);
                }

                CheckChangeDispatcher.setGroupListener(getHost(), (CheckBox) child, CheckedChangeRelay.class, checkedListener);
            } else if (parent == CheckBoxGroupView.this && child instanceof ViewGroup) {
                attachListeners((ViewGroup) child);
            }

            // The outside listener is told after the group's own handling, for additions and
            // removals alike.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // For a removed subgroup only one box found by findCheckBox is detached; other nested
            // boxes keep the listener.
            CheckBox button = null;
            if (parent == CheckBoxGroupView.this && child instanceof CheckBox) {
                button = (CheckBox) child;
            } else if (parent == CheckBoxGroupView.this && child instanceof ViewGroup) {
                button = findCheckBox((ViewGroup) child);
            }

            if (button != null) {
                // The same dispatcher call with a null listener undoes what onChildViewAdded set
                // up.
                CheckChangeDispatcher.setGroupListener(getHost(), button, CheckedChangeRelay.class, null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Drops the boxes no longer inside this group, however they were taken out.
     */
    private void forgetDetachedCheckBoxes() {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited.
        for (int i = checkBoxes.size() - 1; i >= 0; i--) {
            ViewParent parent = checkBoxes.get(i).getParent();
            // Climbs the parent chain. Reaching null means the box is no longer under this group,
            // for example when the subgroup holding it was removed.
            while (parent != null && parent != this) {
                parent = parent.getParent();
            }
            if (parent == null) {
                checkBoxes.remove(i);
            }
        }
    }

    /**
     * Does for each descendant box of an added subgroup what onChildViewAdded does for a direct
     * box, depth-first.
     */
    private void attachListeners(ViewGroup viewGroup) {
        for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof CheckBox) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id = child.hashCode();
                    child.setId(id);
                }

                CheckChangeDispatcher.setGroupListener(getHost(), (CheckBox) child, CheckedChangeRelay.class, checkedListener);
            } else if (child instanceof ViewGroup) {
                attachListeners((ViewGroup) child);
            }
        }
    }

    /**
     * Records the checked id and forwards the change to the item listener.
     */
    private class CheckedChangeRelay implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // Records the id on every change, unchecking included, so checkedId names the box that
            // changed last.
            setCheckedId(id);
            // With no listener set, the change is only recorded.
            if (onItemCheckedListener != null) {
                onItemCheckedListener.onItemChecked(CheckBoxGroupView.this, buttonView);
            }
        }
    }

    @Override
    public String toString() {
        return "[checkbox-group]";
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public NamedValue values() {
        String name = ViewUtils.getViewName(this);
        // An unnamed group contributes nothing.
        if (name == null) {
            return null;
        }
        // Example: two checked boxes, one tagged "x" and one untagged, give ["x", "on"]. With none
        // checked, the method returns null rather than an empty list.
        ArrayList<String> value = new ArrayList<>();
        String checkValue;
        int c = getCheckBoxCount();
        for (int i = 0; i < c; i++) {
            CheckBox checkBox = getCheckBox(i);
            if (checkBox.isChecked()) {
                checkValue = (String) checkBox.getTag(R.dimen.notification_action_icon_size);
                if (checkValue == null) {
                    checkValue = "on";
                }
                value.add(checkValue);
            }
        }

        if (value.size() == 0) {
            return null;
        }

        return new NamedValue(name, value);
    }
}
