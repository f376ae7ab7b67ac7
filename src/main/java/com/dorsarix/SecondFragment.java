/*
 * Fragment that shows the fragment_second layout and, when button_second is tapped, returns to
 * FirstFragment through the navigation action action_SecondFragment_to_FirstFragment.
 */
package com.dorsarix;

import androidx.fragment.app.Fragment;

import androidx.navigation.fragment.NavHostFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SecondFragment extends Fragment {

    /**
     * With attachToRoot false, the fragment manager, not this inflate call, adds the view to the
     * container.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findNavController only works while this fragment sits inside a NavHostFragment;
                // otherwise it throws.
                NavHostFragment.findNavController(SecondFragment.this)
                        .navigate(R.id.action_SecondFragment_to_FirstFragment);
            }
        });
    }
}
