/*
 * Validates a money amount as it is typed and reports one of three listener outcomes: waitInput
 * for incomplete input, showErrorMessage with a reason, or inputRight. onTextChanged checks the
 * parsed value against the limits, and afterTextChanged trims the text. The nullable bounds come
 * from the constructors or setters, and a null bound is not checked. The checks run in the order
 * minLimit, moreThan, maxLimit, and only the first failure is reported.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.text.Editable;

import com.ralneria.coolplay.R;

public class MoneyInputCheck {
    private Context context;
    private InteractionListener listener;
    /**
     * moreThan is an exclusive lower bound (an equal value fails), while minLimit is inclusive
     * (only values below it fail).
     */
    private Double moreThan;
    private Double minLimit;
    private Double maxLimit;

    public MoneyInputCheck(Context context, InteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public MoneyInputCheck(Context context, Double minLimit, InteractionListener listener) {
        this.context = context;
        this.minLimit = minLimit;
        this.listener = listener;
    }

    public MoneyInputCheck(Context context,Double minLimit, Double maxLimit, InteractionListener listener) {
        this.context = context;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
        this.listener= listener;
    }

    public void setMoreThan(Double moreThan) {
        this.moreThan = moreThan;
    }

    public void setMinLimit(Double minLimit) {
        this.minLimit = minLimit;
    }

    public void setMaxLimit(Double maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * Empty text and a lone "." both mean waitInput. Text that can't be parsed as a number is
     * logged, and no listener method is called.
     */
    public void onTextChanged(CharSequence s) {
        if (s.length() == 0) {
            listener.waitInput();
        } else if (s.length() == 1 && s.toString().indexOf(".") == 0) {
//            编辑框里只输入了小数点的情况
            listener.waitInput();
        } else {
            //防止输入无法解析为数字的情况
            try {
                Double inputAmount = Double.valueOf(s.toString());
                int pointIndex = s.toString().indexOf(".");
                if (inputAmount == 0) {
                    // Zero values: "0.00" splits into "0" and "00" and is an error; "0.0" and "0."
                    // still wait. Without a dot, a zero string of 9 or more characters, such as
                    // "000000000", is an error.
                    if (pointIndex >= 0 && s.length() > 2) {
                        String[] parts = s.toString().split("\\.");
                        if (parts.length == 2 && parts[1].equals("00")) {
                            listener.showErrorMessage(context.getString(R.string.input_money_error));
                        } else {
                            listener.waitInput();
                        }
                    } else {
                        if (s.length() >= 9) {
                            listener.showErrorMessage(context.getString(R.string.input_money_error));
                        } else {
                            listener.waitInput();
                        }
                    }
                } else {
                    if (minLimit != null) {
                        if (inputAmount < minLimit) {
                            // The limit is formatted with String.valueOf(Double), so a limit of 10
                            // appears as "10.0".
                            listener.showErrorMessage(String.format(context.getString(R.string.input_transfer_money_limited_minimum), String.valueOf(minLimit)));
                            return;
                        }
                    }

                    if (moreThan != null) {
                        if (inputAmount <= moreThan) {
                            listener.showErrorMessage(String.format("金额必须大于%1$s元", String.valueOf(moreThan)));
                            return;
                        }
                    }

                    if (maxLimit != null) {
                        if (inputAmount > maxLimit) {
                            listener.showErrorMessage(String.format(context.getString(R.string.input_transfer_money_limited_max), String.valueOf(maxLimit)));
                            return;
                        }
                    }

                    listener.inputRight();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes at most one character per call. "1234567890" has no dot and 10 characters, so index
     * 9 is deleted, leaving "123456789". "12.345" has 3 decimals, so the third is deleted, leaving
     * "12.34". The integer part of text with a dot is not limited here.
     */
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int dot = str.indexOf(".");
        if (dot < 0) {
            if (str.length() - 1 > 8) {
                s.delete(9, 10);
            }
        } else {
            if (str.length() - dot - 1 > 2) {
                s.delete(dot + 3, dot + 4);
            }
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener{
        void showErrorMessage(String message);
        void inputRight();
        void waitInput();
    }

}
