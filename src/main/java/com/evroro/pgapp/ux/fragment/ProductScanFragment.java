package com.evroro.pgapp.ux.fragment;

import androidx.fragment.app.Fragment;


public class ProductScanFragment extends Fragment {
    public static ProductScanFragment newInstance() {
        return new ProductScanFragment();
    }
}
