package com.evroro.pgapp.ux.fragment;

import androidx.fragment.app.Fragment;

import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.Consumer;

public class ChooseGiftFragment extends Fragment {
    public static ChooseGiftFragment newInstance(Customer customer, Consumer consumer, float point) {
        return new ChooseGiftFragment();
    }
}
