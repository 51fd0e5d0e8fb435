package com.norvolin.transportation.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import g.s;
import g.z.c.b;
import g.z.d.j_2;

/**
 * Allows calling AutoCompleteTextView.afterTextChanged { } extension function
 */
public final class ExtensionsKt {
    /**
     * Each call adds another watcher; earlier ones stay attached. The listener gets the full text
     * after every change.
     */
    public static final void afterTextChanged(AutoCompleteTextView $receiver, final b<? super String, s> listener) {
        j_2.b($receiver, "$this$afterTextChanged");
        j_2.b(listener, "afterTextChanged");
        $receiver.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // String.valueOf turns a null Editable into "null".
                listener.invoke(String.valueOf(editable));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

}
