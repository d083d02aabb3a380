/*
 * Builds a horizontal white bar holding a single-line text field that takes the remaining width
 * and a search label to its right. The label click and the keyboard's search action both go to
 * search, which sends the trimmed text to onSearch; each edit sends the untrimmed text to
 * onTextChange. Nothing is reported until setListener is called.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

/**
 * A search box: a text field and a search button. The button and the keyboard's search key both
 * report the text; every edit reports it too.
 */
public class SearchView extends LinearLayout {

    private final EditText editText;
    /**
     * May be null; every report checks it first.
     */
    private InteractionListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.color.white);

        editText = new EditText(context);
        editText.setHint(R.string.search_hint);
        editText.setSingleLine(true);
        // Phone input type, so the keyboard offers digits and phone symbols rather than letters.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Gives the keyboard a search key, whose action the editor listener below catches.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView searchButton = new TextView(context);
        searchButton.setText(R.string.search);
        searchButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        searchButton.setPadding(padding, padding, padding, padding);
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        searchButton.setOnClickListener(v -> search());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Other actions return false, leaving them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Fires after every change, whether typed, deleted or set from code, with the
                    // full current text, so " ab" arrives as " ab".
                    listener.onTextChange(s.toString());
                }
            }
        });
    }

    private void search() {
        if (listener != null) {
            // Trimmed, so " ab " is reported as "ab" and a blank box as an empty string.
            listener.onSearch(editText.getText().toString().trim());
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        void onSearch(String text);

        void onTextChange(String text);
    }
}
