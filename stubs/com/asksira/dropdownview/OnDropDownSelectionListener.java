// Stand-in for asksira DropDownView's OnDropDownSelectionListener: told which item was picked.
package com.asksira.dropdownview;

public interface OnDropDownSelectionListener {
    void onItemSelected(DropDownView dropDownView, int position);
}
