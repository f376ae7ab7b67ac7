package com.dorsarix;

import L.o_2;

import U.p_2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows fragment_first; its button follows action_FirstFragment_to_SecondFragment, and
 * SecondFragment's button follows the reverse action.
 */
public class FirstFragment extends o_2 {

    @Override
    public View w0(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void R0(View view, Bundle savedInstanceState) {
        super.R0(view, savedInstanceState);

        view.findViewById(R.id.button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p_2.L1(FirstFragment.this)
                        .A(R.id.action_FirstFragment_to_SecondFragment);
            }
        });
    }
}
