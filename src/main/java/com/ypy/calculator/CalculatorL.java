package com.ypy.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The calculator. KEY_MODE 1 (default) only calculates; 2 returns the digits typed before = as the
 * new code; 3 returns RESULT_OK once = is pressed on the stored KEY_PASSWORD. Both return the code
 * in KEY_PASSWORD. Back leaves with Activity's default result, RESULT_CANCELED.
 */
public class CalculatorL extends Activity {

    private TextView mDisplay;
    private int mMode;
    private String mPassword;
    // The display shows a result or the error: a digit or point then starts a new expression.
    private boolean mShowsResult;
    // The parser's input and position.
    private String mExpr;
    private int mPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        mDisplay = findViewById(R.id.display);
        mMode = getIntent().getIntExtra("KEY_MODE", 1);
        mPassword = getIntent().getStringExtra("KEY_PASSWORD");
        if (mMode == 2) {
            mDisplay.setHint(R.string.calc_hint_code);
        }
    }

    /** Every key calls this (android:onClick of the CalcKey style); a key types its own label. */
    public void onButtonClick(View view) {
        int id = view.getId();
        // The point key may be relabelled with the locale's separator; the expression keeps '.'.
        String key = id == R.id.dec_point ? "." : ((Button) view).getText().toString();
        String text = mDisplay.getText().toString();
        if (text.equals(getString(R.string.calc_error))
                || (mShowsResult && (key.equals(".") || Character.isDigit(key.charAt(0))))) {
            text = "";
        }
        mShowsResult = false;
        if (id == R.id.clr) {
            text = "";
        } else if (id == R.id.del) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        } else if (id == R.id.eq) {
            onEquals(text);
            return;
        } else {
            text += key;
        }
        mDisplay.setText(text);
    }

    private void onEquals(String text) {
        if (text.isEmpty()) {
            return;
        }
        if ((mMode == 2 && text.matches("[0-9]+")) || (mMode == 3 && text.equals(mPassword))) {
            setResult(RESULT_OK, new Intent().putExtra("KEY_PASSWORD", text));
            finish();
            return;
        }
        String result;
        try {
            mExpr = text;
            mPos = 0;
            double value = sum();
            if (mPos != text.length()) {
                throw new IllegalArgumentException(text);
            }
            // 12 significant digits, no trailing zeros ("24", "0.3"). A division by zero gives
            // Infinity or NaN, which BigDecimal rejects: it shows the error too.
            result = new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            result = getString(R.string.calc_error);
        }
        mDisplay.setText(result);
        mShowsResult = true;
    }

    /** Consumes c if it comes next. */
    private boolean eat(char c) {
        if (mPos < mExpr.length() && mExpr.charAt(mPos) == c) {
            mPos++;
            return true;
        }
        return false;
    }

    /** sum = product (('+' | '-') product)* */
    private double sum() {
        double value = product();
        while (true) {
            if (eat('+')) {
                value += product();
            } else if (eat('-')) {
                value -= product();
            } else {
                return value;
            }
        }
    }

    /** product = number (('x' | '/') number)* */
    private double product() {
        double value = number();
        while (true) {
            if (eat('x')) {
                value *= number();
            } else if (eat('/')) {
                value /= number();
            } else {
                return value;
            }
        }
    }

    /** number = '-'* digits with at most one point; anything else throws NumberFormatException. */
    private double number() {
        if (eat('-')) {
            return -number();
        }
        int start = mPos;
        while (mPos < mExpr.length() && "0123456789.".indexOf(mExpr.charAt(mPos)) >= 0) {
            mPos++;
        }
        return Double.parseDouble(mExpr.substring(start, mPos));
    }
}
