/*
 * Relabels the pad's digit and decimal-point buttons after inflation so that they show the current
 * locale's digits and decimal separator. The locale comes from the resource configuration. On
 * Lollipop and later, a boolean resource can force Latin digits instead. Each label is derived
 * from the locale's zero digit rather than from a fixed string.
 */
package com.ypy.calculator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CalculatorNumericPadLayout extends CalculatorPadLayout {
    public CalculatorNumericPadLayout(Context context) {
        this(context, null);
    }

    public CalculatorNumericPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorNumericPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void onFinishInflate() {
        // This runs after the children are inflated, so the buttons exist by the time the loop
        // below reads them.
        super.onFinishInflate();

        final Resources res = getResources();
        Locale locale = res.getConfiguration().locale;

        // Locale.Builder and Unicode extension keywords need API 21, which is why this branch is
        // guarded and the method carries TargetApi.
        if (Utils.hasLollipop()) {
            final boolean useLocalizedDigits = res.getBoolean(R.bool.use_localized_digits);
            // When the resource turns localized digits off, the "nu" keyword set to "latn" makes
            // DecimalFormatSymbols report ASCII digits, so a locale with native digits still shows
            // '0' to '9'.
            if (!useLocalizedDigits) {
                locale = new Locale.Builder()
                        .setLocale(locale)
                        .setUnicodeLocaleKeyword("nu", "latn") // setting the unicode digits extension
                        .build();
            }
        }

        final DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale);
        // Only direct children are scanned. Each digit label is the zero digit plus its value,
        // which relies on the locale's ten digits being consecutive code points. With zero digit
        // '0' (U+0030), digit_7 gets U+0037, which is '7'.
        final char zeroDigit = decimalFormatSymbols.getZeroDigit();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof Button) {
                Button button = (Button) view;
                final int id = button.getId();
                if (id == R.id.digit_0) {
                    button.setText("" + zeroDigit);
                } else if (id == R.id.digit_1) {
                    button.setText("" + (char) (zeroDigit + 1));
                } else if (id == R.id.digit_2) {
                    button.setText("" + (char) (zeroDigit + 2));
                } else if (id == R.id.digit_3) {
                    button.setText("" + (char) (zeroDigit + 3));
                } else if (id == R.id.digit_4) {
                    button.setText("" + (char) (zeroDigit + 4));
                } else if (id == R.id.digit_5) {
                    button.setText("" + (char) (zeroDigit + 5));
                } else if (id == R.id.digit_6) {
                    button.setText("" + (char) (zeroDigit + 6));
                } else if (id == R.id.digit_7) {
                    button.setText("" + (char) (zeroDigit + 7));
                } else if (id == R.id.digit_8) {
                    button.setText("" + (char) (zeroDigit + 8));
                } else if (id == R.id.digit_9) {
                    button.setText("" + (char) (zeroDigit + 9));
                } else if (id == R.id.dec_point) {
                    // The separator comes from the same symbols as the digits, so a German locale
                    // shows ',' here rather than '.'.
                    button.setText("" + decimalFormatSymbols.getDecimalSeparator());
                }
            }
        }
    }
}
