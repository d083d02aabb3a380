/*
 * Drives a MoneyInputCheck set to the range 0.01 to 100.0 through several text changes. Each
 * listener callback appends a token to one shared string, so the test checks which callbacks fire
 * and in what order. It also checks that afterTextChanged cuts an editable down to two decimals.
 */
package com.ralneria.coolplay.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoneyInputCheckTest {

    /**
     * Collects the callback tokens in call order, with each token ended by a semicolon.
     */
    private final StringBuilder heard = new StringBuilder();

    private final MoneyInputCheck check = new MoneyInputCheck(RuntimeEnvironment.getApplication(), 0.01, 100.0,
            new MoneyInputCheck.InteractionListener() {
                @Override
                public void showErrorMessage(String message) {
                    heard.append("error:").append(message).append(';');
                }

                @Override
                public void inputRight() {
                    heard.append("right;");
                }

                @Override
                public void waitInput() {
                    heard.append("wait;");
                }
            });

    @Test
    public void amountsWithinTheLimitsPassAndOneOverTheLimitIsAnError() {
        check.onTextChanged("12.5");
        check.onTextChanged("100");
        // A lone point is not yet an amount, so it gets wait rather than an error.
        check.onTextChanged(".");
        check.onTextChanged("100.01");
        // The expected error is the max-limit message with the maximum formatted as "100.0".
        assertEquals("right;right;wait;error:" + RuntimeEnvironment.getApplication().getString(
                com.ralneria.coolplay.R.string.input_transfer_money_limited_max, "100.0") + ";", heard.toString());

        SpannableStringBuilder text = new SpannableStringBuilder("12.345");
        // The passed text is edited in place: 12.345 becomes 12.34, with the third decimal dropped
        // rather than rounded up.
        check.afterTextChanged(text);
        assertEquals("12.34", text.toString());
    }
}
