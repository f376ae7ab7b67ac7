/*
 * Fragment that shows the fragment_first layout and, when button_first is tapped, moves to
 * SecondFragment through the navigation action action_FirstFragment_to_SecondFragment.
 */
package com.dorsarix;

import androidx.fragment.app.Fragment;

import androidx.navigation.fragment.NavHostFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FirstFragment extends Fragment {

    /**
     * Passing false for attachToRoot leaves adding the view to the container to the fragment
     * manager.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findNavController throws unless this fragment is hosted inside a
                // NavHostFragment.
                NavHostFragment.findNavController(FirstFragment.this)
                        .navigate(R.id.action_FirstFragment_to_SecondFragment);
            }
        });
    }
}
