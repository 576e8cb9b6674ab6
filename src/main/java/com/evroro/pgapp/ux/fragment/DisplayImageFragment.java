package com.evroro.pgapp.ux.fragment;

import androidx.fragment.app.Fragment;

import com.evroro.pgapp.entities.Customer;

public class DisplayImageFragment extends Fragment {
    public static DisplayImageFragment newInstance(Customer customer, String next) {
        return new DisplayImageFragment();
    }
}
