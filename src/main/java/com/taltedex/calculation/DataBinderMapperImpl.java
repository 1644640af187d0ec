/*
 * Maps a layout resource id and the tag on an inflated root view to the matching generated binding
 * class for the thirteen calculator screens. A static table turns each resource id into a small
 * local number, and the switch then checks the view's tag before it builds the binding. Unknown
 * layouts yield null so the data binding framework can try the mappers returned by
 * collectDependencies.
 */
package com.taltedex.calculation;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.taltedex.calculation.databinding.BusinessInsuranceOneBinding;
import com.taltedex.calculation.databinding.BusinessInsuranceTwoBinding;
import com.taltedex.calculation.databinding.CarLoanOneBinding;
import com.taltedex.calculation.databinding.CarLoanTwoBinding;
import com.taltedex.calculation.databinding.HouseLoanOneBinding;
import com.taltedex.calculation.databinding.HouseLoanTwoBinding;
import com.taltedex.calculation.databinding.IndividualIncomeTaxOneBinding;
import com.taltedex.calculation.databinding.IndividualIncomeTaxTwoBinding;
import com.taltedex.calculation.databinding.SubsistenceExpenseOneBinding;
import com.taltedex.calculation.databinding.SubsistenceExpenseTwoBinding;
import com.taltedex.calculation.databinding.TaxExchangeBinding;
import com.taltedex.calculation.databinding.TaxExchangeOneBinding;
import com.taltedex.calculation.databinding.TaxExchangeTwoBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * The capacity of 13 matches the thirteen entries put in below, so the array does not need to
     * grow.
     */
    private static final android.util.SparseIntArray layoutIdMap = new android.util.SparseIntArray(13);

    static {
        // The local numbers 1 to 13 are the switch cases in getDataBinder; adding a layout means
        // adding both an entry here and a case there.
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_business_insurance_one, 1);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_business_insurance_two, 2);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_car_loan_one, 3);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_car_loan_two, 4);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_house_loan_one, 5);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_house_loan_two, 6);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_individual_income_tax_one, 7);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_individual_income_tax_two, 8);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_subsistence_expense_one, 9);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_subsistence_expense_two, 10);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_tax_exchange, 11);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_tax_exchange_one, 12);
        layoutIdMap.put(com.taltedex.calculation.R.layout.activity_tax_exchange_two, 13);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a key that was never put, so any layout outside the
        // table gets 0 and falls through to the null return.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        // Only registered layouts need a tag, so a view from an unknown layout is never checked or
        // rejected here.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A missing tag fails with a RuntimeException before the switch; a tag that is present
            // but wrong fails with an IllegalArgumentException inside the case instead.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: R.layout.activity_car_loan_one maps to 3; a view tagged
            // "layout/activity_car_loan_one_0" returns a new CarLoanOneBinding, and any other tag
            // throws and quotes the tag it received.
            switch (localizedLayoutId) {
                case  1:
                    // The tag must match exactly, including the "layout/" prefix and the "_0"
                    // suffix; equals on the literal never throws, even for a tag that is not a
                    // String.
                    if ("layout/activity_business_insurance_one_0".equals(tag)) {
                        return new BusinessInsuranceOneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_business_insurance_one is invalid. Received: " + tag);
                case  2:
                    if ("layout/activity_business_insurance_two_0".equals(tag)) {
                        return new BusinessInsuranceTwoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_business_insurance_two is invalid. Received: " + tag);
                case  3:
                    if ("layout/activity_car_loan_one_0".equals(tag)) {
                        return new CarLoanOneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_car_loan_one is invalid. Received: " + tag);
                case  4:
                    if ("layout/activity_car_loan_two_0".equals(tag)) {
                        return new CarLoanTwoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_car_loan_two is invalid. Received: " + tag);
                case  5:
                    if ("layout/activity_house_loan_one_0".equals(tag)) {
                        return new HouseLoanOneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_house_loan_one is invalid. Received: " + tag);
                case  6:
                    if ("layout/activity_house_loan_two_0".equals(tag)) {
                        return new HouseLoanTwoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_house_loan_two is invalid. Received: " + tag);
                case  7:
                    if ("layout/activity_individual_income_tax_one_0".equals(tag)) {
                        return new IndividualIncomeTaxOneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_individual_income_tax_one is invalid. Received: " + tag);
                case  8:
                    if ("layout/activity_individual_income_tax_two_0".equals(tag)) {
                        return new IndividualIncomeTaxTwoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_individual_income_tax_two is invalid. Received: " + tag);
                case  9:
                    if ("layout/activity_subsistence_expense_one_0".equals(tag)) {
                        return new SubsistenceExpenseOneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_subsistence_expense_one is invalid. Received: " + tag);
                case  10:
                    if ("layout/activity_subsistence_expense_two_0".equals(tag)) {
                        return new SubsistenceExpenseTwoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_subsistence_expense_two is invalid. Received: " + tag);
                case  11:
                    if ("layout/activity_tax_exchange_0".equals(tag)) {
                        return new TaxExchangeBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tax_exchange is invalid. Received: " + tag);
                case  12:
                    if ("layout/activity_tax_exchange_one_0".equals(tag)) {
                        return new TaxExchangeOneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tax_exchange_one is invalid. Received: " + tag);
                case  13:
                    if ("layout/activity_tax_exchange_two_0".equals(tag)) {
                        return new TaxExchangeTwoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tax_exchange_two is invalid. Received: " + tag);
            }
        }
        // Reached only for layouts outside the table, because every case above either returns or
        // throws.
        return null;
    }

    /**
     * Overload for a layout inflated as several root views; only the first view's tag is examined.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before the lookup, so views[0] below is always in
        // range.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same table lookup as the single-view overload, so an unregistered layout gives 0 and
        // skips the tag check.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // For a registered layout a missing tag still throws, but when a tag is present no
            // binding is built and the method goes on to return null.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Every path that does not throw ends here, so this overload returns no binding for any
        // layout in the table.
        return null;
    }

    /**
     * Tells the data binding framework which other mappers to consult when this one has no binding
     * for a layout.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The one dependency is the mapper generated for the data binding library's base adapters;
        // the list is sized for that single entry.
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
