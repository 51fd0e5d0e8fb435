/*
 * Java form of a Kotlin extension. It registers a text watcher on an AutoCompleteTextView and
 * passes the full text to a callback after every change.
 */
package com.norvolin.transportation.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Allows calling AutoCompleteTextView.afterTextChanged { } extension function
 */
public final class ExtensionsKt {
    public static final void afterTextChanged(AutoCompleteTextView textView, final Function1<? super String, Unit> listener) {
        // Throws at once if either argument is null, matching Kotlin's non-null parameter checks.
        Intrinsics.checkNotNullParameter(textView, "$this$afterTextChanged");
        Intrinsics.checkNotNullParameter(listener, "afterTextChanged");
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // String.valueOf turns a null Editable into the text "null" rather than passing
                // null to the callback.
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
