/*
 * Holds picker settings until show builds a PickerLayout and a PickerDialog containing it, then
 * relays button taps and picker data changes to one OnResultListener. show creates the layout only
 * once; later calls only pass non-null data to it, and showing the dialog on screen is left to
 * showIfHidden. Ids selected before show wait in pendingIds and are applied once the dialog
 * exists.
 */
package com.evdavex.stable.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evdavex.stable.appcontext.UiStrings;

import java.util.List;

public class PickerPanel {
    private PickerDialog dialog = null;
    private PickerLayout layout;
    private List<Integer> pendingIds;
    private String rightText;
    private String leftText;
    private String middleText;
    private int maxLength;
    private boolean cyclic;
    private OnResultListener resultListener;

    public interface OnResultListener {
        void onResult(int i, List<Selection> list);
    }

    public PickerPanel() {
        this.cyclic = false;
        this.rightText = UiStrings.finishAction;
        this.leftText = UiStrings.cancelAction;
        this.middleText = "";
        this.maxLength = 50;
    }

    private void notifyResult(int i, List<Selection> list) {
        if (this.resultListener != null) {
            this.resultListener.onResult(i, list);
        }
    }

    /**
     * Null until show has created the dialog; afterwards the ids are read from the layout.
     */
    public final List<Integer> getSelectedIds() {
        if (this.dialog == null) {
            return null;
        }
        return this.layout.getItemIds();
    }

    public void show(Context context, PickerData data) {
        if (this.layout != null) {
            if (data != null) {
                setPickListener(data);
                return;
            }
            return;
        }
        final PickerLayout pickerLayout = new PickerLayout(context);
        this.layout = pickerLayout;
        // TextUtils.isEmpty treats null as empty, so a null label text becomes an empty string.
        pickerLayout.setMiddleText(!TextUtils.isEmpty(this.middleText) ? this.middleText : "");
        pickerLayout.setLeftText(!TextUtils.isEmpty(this.leftText) ? this.leftText : "");
        pickerLayout.setRightText(!TextUtils.isEmpty(this.rightText) ? this.rightText : "");
        pickerLayout.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before reporting, so the listener sees the dialog hidden; the view id
                // tells which outer label was tapped.
                PickerPanel.this.dismiss();
                int id = view.getId();
                PickerPanel.this.notifyResult(id, pickerLayout.getItems());
            }
        });
        if (data != null) {
            pickerLayout.setPickListener(data);
        }
        pickerLayout.setSelectedColor(-16777216);
        pickerLayout.setTextSize(18);
        pickerLayout.setMaxLength(this.maxLength);
        pickerLayout.setCyclic(this.cyclic);
        pickerLayout.setDataListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged(List<Selection> list) {
                // Data changes arrive with this fixed code instead of a view id, sharing onResult
                // with the button taps.
                PickerPanel.this.notifyResult(-1627127799, list);
            }
        });
        if (this.dialog == null) {
            this.dialog = new PickerDialog(context);
            this.dialog.setContentView(pickerLayout);
        } else {
            this.dialog.dismiss();
            this.dialog.setContentView(pickerLayout);
        }
        // Runs after the dialog is assigned, so setSelectedIds takes its direct branch instead of
        // storing the list again.
        if (this.pendingIds != null) {
            setSelectedIds(this.pendingIds);
            this.pendingIds = null;
        }
    }

    public final void setSelectedIds(List<Integer> list) {
        if (this.dialog == null) {
            this.pendingIds = list;
        } else {
            this.layout.setSelectedIds(list);
        }
    }

    public void setMiddleText(String text) {
        this.middleText = text;
    }

    /**
     * Needs show to have run first, since layout is only created there; an earlier call
     * dereferences null.
     */
    public void setPickListener(PickerData data) {
        this.layout.setPickListener(data);
        if (this.dialog != null) {
            this.dialog.applyWindowLayout();
        }
    }

    public void setOnResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void dismiss() {
        if (this.dialog == null) {
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    /**
     * The only call that puts the dialog on screen; before show it does nothing because no dialog
     * exists.
     */
    public void showIfHidden() {
        if (this.dialog == null) {
            return;
        }
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
