/*
 * Connects a StepsFragment to its inflated layout. The constructor looks up each view by resource
 * id under source and stores it in the fragment's fields. It also gives eleven of those views
 * click listeners that call the matching fragment method. unbind() reverses all of this and may
 * run only once per binding, because it clears target and a second call throws. Between the two
 * calls the fragment reads the v*, btnCheckOut and tv* fields this class fills.
 */
package com.evroro.pgapp.ux.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evroro.pgapp.R;

public class StepsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value here marks the bindings as
   * already gone.
   */
  private StepsFragment target;

  /**
   * The view* fields keep each clickable view so that unbind() can detach its listener after the
   * fields on target have been cleared.
   */
  private View viewPOSM;
  private View viewCountStock;
  private View viewNewCust;
  private View viewCreateOrder;
  private View viewProduct;
  private View viewTraining;
  private View viewReport;
  private View viewSampling;
  private View viewExGift;
  private View viewRateVisit;
  private View viewCheckOut;

  /**
   * Every lookup goes through findRequiredView or findRequiredViewAsType. These throw
   * IllegalStateException, naming the field (and method) from the description string, when source
   * lacks the id. A layout missing any of these ids therefore fails here instead of leaving a null
   * field for later.
   */
  public StepsFragment_ViewBinding(final StepsFragment target, View source) {
    this.target = target;

    View view;
    // The listener below captures the final target parameter, so this view keeps a reference to
    // the fragment until unbind() sets its listener to null.
    view = Utils.findRequiredView(source, R.id.view_posm, "field 'vPOSM' and method 'onSelectPOSM'");
    target.vPOSM = view;
    this.viewPOSM = view;
    // DebouncingOnClickListener ignores further clicks on any debouncing listener until a runnable
    // posted after the accepted click has run. A rapid double tap therefore calls onSelectPOSM
    // once; the same pattern repeats for every clickable view below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPOSM();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_count_stock, "field 'vCountStock' and method 'onSelectCountStock'");
    target.vCountStock = view;
    this.viewCountStock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCountStock();
      }
    });
    // The layout id and the field name differ here: view_cust_info is bound to vNewCust and
    // onSelectNewCust, so a rename in the XML must change this id, not the field.
    view = Utils.findRequiredView(source, R.id.view_cust_info, "field 'vNewCust' and method 'onSelectNewCust'");
    target.vNewCust = view;
    this.viewNewCust = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectNewCust();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_create_order, "field 'vCreateOrder' and method 'onSelectCreateOrder'");
    target.vCreateOrder = view;
    this.viewCreateOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCreateOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_product, "field 'vProduct' and method 'onSelectProduct'");
    target.vProduct = view;
    this.viewProduct = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectProduct();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_training, "field 'vTraining' and method 'onSelectTraining'");
    target.vTraining = view;
    this.viewTraining = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectTraining();
      }
    });
    // Same kind of mismatch: the view_end_task view becomes vReport and its clicks call
    // onSelectReport.
    view = Utils.findRequiredView(source, R.id.view_end_task, "field 'vReport' and method 'onSelectReport'");
    target.vReport = view;
    this.viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_sampling, "field 'vSampling' and method 'onSelectSampling'");
    target.vSampling = view;
    this.viewSampling = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSampling();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_exchange_gift, "field 'vExGift' and method 'onSelectExchangeGift'");
    target.vExGift = view;
    this.viewExGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectExchangeGift();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_rate_visit, "field 'vRateVisit' and method 'onSelectRateVisit'");
    target.vRateVisit = view;
    this.viewRateVisit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectRateVisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_checkout, "field 'btnCheckOut' and method 'onCheckOut'");
    // castView throws if btn_checkout is not a Button. The uncast view is still kept in
    // viewCheckOut so its listener can be removed.
    target.btnCheckOut = Utils.castView(view, R.id.btn_checkout, "field 'btnCheckOut'", Button.class);
    this.viewCheckOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckOut();
      }
    });
    // These text views get no listener, so no view* field is kept for them.
    target.tvCustCode = Utils.findRequiredViewAsType(source, R.id.tv_cust_code, "field 'tvCustCode'", TextView.class);
    target.tvTimeCheckin = Utils.findRequiredViewAsType(source, R.id.tv_time_checkin, "field 'tvTimeCheckin'", TextView.class);
    target.tvCustName = Utils.findRequiredViewAsType(source, R.id.tv_cust_name, "field 'tvCustName'", TextView.class);
    // This id uses the txt_ prefix, unlike the tv_ ids around it.
    target.tvCodeName = Utils.findRequiredViewAsType(source, R.id.txt_code_name, "field 'tvCodeName'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvShift = Utils.findRequiredViewAsType(source, R.id.tv_shift, "field 'tvShift'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    StepsFragment target = this.target;
    // A second unbind() finds target already null and throws, so each binding must be paired with
    // exactly one unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the work below, so the binding counts as cleared as soon as this
    // line runs.
    this.target = null;

    // Nulling these fields means the fragment no longer holds the old view tree through this
    // binding.
    target.vPOSM = null;
    target.vCountStock = null;
    target.vNewCust = null;
    target.vCreateOrder = null;
    target.vProduct = null;
    target.vTraining = null;
    target.vReport = null;
    target.vSampling = null;
    target.vExGift = null;
    target.vRateVisit = null;
    target.btnCheckOut = null;
    target.tvCustCode = null;
    target.tvTimeCheckin = null;
    target.tvCustName = null;
    target.tvCodeName = null;
    target.tvAmount = null;
    target.tvShift = null;
    target.tvAddress = null;

    // Removing each listener breaks the view-to-fragment link that the anonymous listeners hold
    // through the captured target.
    viewPOSM.setOnClickListener(null);
    viewPOSM = null;
    viewCountStock.setOnClickListener(null);
    viewCountStock = null;
    viewNewCust.setOnClickListener(null);
    viewNewCust = null;
    viewCreateOrder.setOnClickListener(null);
    viewCreateOrder = null;
    viewProduct.setOnClickListener(null);
    viewProduct = null;
    viewTraining.setOnClickListener(null);
    viewTraining = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
    viewSampling.setOnClickListener(null);
    viewSampling = null;
    viewExGift.setOnClickListener(null);
    viewExGift = null;
    viewRateVisit.setOnClickListener(null);
    viewRateVisit = null;
    viewCheckOut.setOnClickListener(null);
    viewCheckOut = null;
  }
}
