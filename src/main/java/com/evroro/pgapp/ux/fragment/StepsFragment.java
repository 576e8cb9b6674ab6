package com.evroro.pgapp.ux.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.pgapp.entities.Customer;

public class StepsFragment extends Fragment {
    View vPOSM, vCountStock, vNewCust, vCreateOrder, vProduct, vTraining, vReport, vSampling, vExGift, vRateVisit;
    Button btnCheckOut;
    TextView tvCustCode, tvTimeCheckin, tvCustName, tvCodeName, tvAmount, tvShift, tvAddress;

    public static StepsFragment newInstance(Customer customer) {
        return new StepsFragment();
    }

    void onSelectPOSM() {
    }

    void onSelectCountStock() {
    }

    void onSelectNewCust() {
    }

    void onSelectCreateOrder() {
    }

    void onSelectProduct() {
    }

    void onSelectTrainning() {
    }

    void onSelectReport() {
    }

    void onSelectSampling() {
    }

    void onSelectExchangeGift() {
    }

    void onSelectRateVisit() {
    }

    void onCheckOut() {
    }
}
