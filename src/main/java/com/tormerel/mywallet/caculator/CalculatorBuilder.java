/*
 * Collects calculator launch options through chained setters that each return the builder, then
 * starts CalculatorActivity with them as intent extras. Both start overloads use request code 2,
 * so the caller's result handler should check for 2.
 */
package com.tormerel.mywallet.caculator;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class CalculatorBuilder {

    private String value;
    private String countryCode;
    /**
     * Stays 0 unless withDigits is called, and is always sent as an extra.
     */
    private int digits;
    private String activityTitle;

    public CalculatorBuilder withValue(String value) {
        this.value = value;
        return this;
    }

    public CalculatorBuilder withCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public CalculatorBuilder withDigits(int digits) {
        this.digits = digits;
        return this;
    }

    public CalculatorBuilder withTitle(String activityTitle) {
        this.activityTitle = activityTitle;
        return this;
    }

    /**
     * Starting through the fragment rather than its activity sends the result to the fragment's
     * own result callback.
     */
    public void start(android.support.v4.app.Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CalculatorActivity.class);
        // Title and value are left out when null or empty, while the country code is put even when
        // null.
        if (!TextUtils.isEmpty(activityTitle))
            intent.putExtra("title_activity", activityTitle);
        if (!TextUtils.isEmpty(value))
            intent.putExtra("value_calculator", value);
        intent.putExtra("code_country", countryCode);
        intent.putExtra("sympol_country", digits);

        fragment.startActivityForResult(intent, 2);
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, CalculatorActivity.class);
        if (!TextUtils.isEmpty(activityTitle))
            intent.putExtra("title_activity", activityTitle);
        if (!TextUtils.isEmpty(value))
            intent.putExtra("value_calculator", value);
        intent.putExtra("code_country", countryCode);
        intent.putExtra("sympol_country", digits);

        activity.startActivityForResult(intent, 2);
    }

}
