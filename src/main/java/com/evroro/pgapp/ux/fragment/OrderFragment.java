package com.evroro.pgapp.ux.fragment;

import androidx.fragment.app.Fragment;

import com.evroro.pgapp.entities.Customer;

public class OrderFragment extends Fragment {
    public static OrderFragment newInstance(Customer customer) {
        return new OrderFragment();
    }
}
