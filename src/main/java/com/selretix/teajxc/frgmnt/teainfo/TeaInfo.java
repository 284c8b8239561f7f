/*
 * Fragment that inflates the tea info layout and attaches a TeaInfoViewModel once its activity
 * exists.
 */
package com.selretix.teajxc.frgmnt.teainfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.selretix.teajxc.R;

public class TeaInfo extends Fragment {

    private TeaInfoViewModel mViewModel;

    public static TeaInfo newInstance() {
        return new TeaInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tea_info_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the host activity gives the fragments of that activity one shared instance
        // that survives configuration changes.
        mViewModel = new ViewModelProvider(getActivity()).get(TeaInfoViewModel.class);
    }

}
