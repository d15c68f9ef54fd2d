/*
 * Bottom sheet dialog that only inflates the rating layout, with no arguments or logic of its own;
 * newInstance returns a plain instance for the caller to show.
 */
package com.lorrizo.hurdlex.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorrizo.hurdlex.R;

public class RatingBottomSheet extends BottomSheetDialogFragment {
  public static RatingBottomSheet newInstance() {
    return new RatingBottomSheet();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_rating_sheet, container, false);
  }
}
