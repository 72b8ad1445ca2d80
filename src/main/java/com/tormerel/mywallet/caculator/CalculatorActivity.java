package com.tormerel.mywallet.caculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.caculator.utils.Operators;
import com.tormerel.mywallet.ui.BaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Calculator started by CalculatorBuilder. Each key's tag is a digit, "." or one of Operators;
 * DONE returns the result as the String extra "result_calculator", with grouping commas.
 */
public class CalculatorActivity extends BaseActivity {
    private TextView expressionText;
    private TextView resultText;

    private BigDecimal left = BigDecimal.ZERO;
    private String operator = Operators.NONE;
    private String input = "";
    private int digits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("title_activity");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String value = getIntent().getStringExtra("value_calculator");
        if (!TextUtils.isEmpty(value)) {
            input = value.replace(",", "");
        }
        String countryCode = getIntent().getStringExtra("code_country");
        digits = getIntent().getIntExtra("sympol_country", 0);

        expressionText = (TextView) findViewById(R.id.tvExpression);
        resultText = (TextView) findViewById(R.id.tvResult);
        TextView currencyText = (TextView) findViewById(R.id.tvCurrency);
        if (!TextUtils.isEmpty(countryCode)) {
            currencyText.setText(countryCode);
        }

        ViewGroup keys = (ViewGroup) findViewById(R.id.llKeys);
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey((String) v.getTag());
            }
        };
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(keyListener);
            }
        }
        showValues();
    }

    private void onKey(String key) {
        switch (key) {
            case Operators.CLEAR:
                left = BigDecimal.ZERO;
                operator = Operators.NONE;
                input = "";
                break;
            case Operators.DELETE:
                if (input.length() > 0) {
                    input = input.substring(0, input.length() - 1);
                }
                break;
            case Operators.SUM:
            case Operators.SUBTRACTION:
            case Operators.MULTIPLICATION:
            case Operators.DIVIDER:
                // A second operator in a row only replaces the first.
                if (input.length() > 0 && !calculate()) {
                    break;
                }
                operator = key;
                break;
            case Operators.EQUAL:
                if (calculate()) {
                    operator = Operators.NONE;
                }
                break;
            case Operators.SUBMIT:
                if (calculate()) {
                    Intent intent = new Intent();
                    intent.putExtra("result_calculator", format(left));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return;
            default:
                // A digit or the decimal point.
                if (key.equals(".") && input.contains(".")) {
                    break;
                }
                if (input.equals("0") && !key.equals(".")) {
                    input = "";
                }
                input = input + key;
                break;
        }
        showValues();
    }

    /**
     * Applies the pending operator to the result so far and the entered number; returns false
     * (leaving both as they are) on a division by zero.
     */
    private boolean calculate() {
        BigDecimal value = input.length() > 0 && !input.equals(".") ? new BigDecimal(input) : null;
        if (value != null) {
            switch (operator) {
                case Operators.SUM:
                    left = left.add(value);
                    break;
                case Operators.SUBTRACTION:
                    left = left.subtract(value);
                    break;
                case Operators.MULTIPLICATION:
                    left = left.multiply(value);
                    break;
                case Operators.DIVIDER:
                    if (value.signum() == 0) {
                        Toast.makeText(this, R.string.calculator_divide_zero, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    left = left.divide(value, 10, RoundingMode.HALF_UP);
                    break;
                default:
                    left = value;
                    break;
            }
        }
        input = "";
        return true;
    }

    private String format(BigDecimal value) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMaximumFractionDigits(digits > 0 ? digits : 10);
        return format.format(value);
    }

    private void showValues() {
        expressionText.setText(operator.equals(Operators.NONE) ? "" : format(left) + " " + operator);
        resultText.setText(input.length() > 0 ? input : format(left));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
