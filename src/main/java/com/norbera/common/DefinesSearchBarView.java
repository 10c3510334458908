/*
 * Wraps a single-line EditText and passes its trimmed text to the Handler after every edit.
 * BuildView must run before SetText, onPause or onResume, because those use the EditText it
 * creates. The screen forwards its pause and resume to this class, so the keyboard is hidden and
 * the search is run again.
 */
package com.norbera.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** A search field; the handler hears each change of its text. */
public class DefinesSearchBarView extends DefinesView {
    public interface Handler {
        void OnSearchText(String text);
    }

    private final String hint;
    private final Handler handler;
    private EditText editText;

    public DefinesSearchBarView(String hint, Handler handler) {
        this.hint = hint;
        this.handler = handler;
    }

    @Override
    public View BuildView(Context context) {
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Trimming means spaces alone reach the handler as an empty string, and " ab " arrives
            // as "ab".
            public void afterTextChanged(Editable s) { handler.OnSearchText(s.toString().trim()); }
        });
        return editText;
    }

    public void SetText(String text) {
        editText.setText(text);
    }

    /** Hides the keyboard while the screen is away. */
    public void onPause(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Searches again, since the data may have changed meanwhile. */
    public void onResume(Context context) {
        // Trims the same way as the text watcher, so a resume sends the same query as the last
        // edit did.
        handler.OnSearchText(editText.getText().toString().trim());
    }
}
