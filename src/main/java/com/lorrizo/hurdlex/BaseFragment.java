/*
 * Fragment base that keeps a reference to the Activity it is attached to, for subclasses to use.
 */
package com.lorrizo.hurdlex;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public Activity parentActivity;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = (Activity) context;
    }


}
