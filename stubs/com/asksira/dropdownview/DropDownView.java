// Stand-in for asksira DropDownView: a text field that lists its items on tap and shows the one picked.
package com.asksira.dropdownview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownView extends TextView {
    private List<String> items = new ArrayList<>();
    private OnDropDownSelectionListener listener;

    public DropDownView(Context context) {
        this(context, null);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new CharSequence[0]), (dialog, which) -> {
                    setText(items.get(which));
                    if (listener != null) {
                        listener.onItemSelected(this, which);
                    }
                })
                .show());
    }

    public void setDropDownListItem(List<String> items) {
        this.items = items;
    }

    public void setOnSelectionListener(OnDropDownSelectionListener listener) {
        this.listener = listener;
    }
}
