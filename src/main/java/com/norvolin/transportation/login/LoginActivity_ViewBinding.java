/*
 * Wires LoginActivity's pin field, version label and login button to views found under a root
 * view, and reverses this on unbind. Each view is looked up by id as a required view, and the
 * button's clicks are routed to onLoginButtonClick.
 */
package com.norvolin.transportation.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvolin.transportation.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;
    private View loginLoginButtonView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as root, so the layout must already be set, as onCreate
        // does before binding.
        this(target, target.getWindow().getDecorView());
    }

    @Override
    public void unbind() {
      LoginActivity  target = this.target;
        // A second unbind throws. Nulling target first marks the binding as used before the fields
        // are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.inputPinCode = null;
        target.labelVersion = null;

        // The listener is removed so the button no longer holds the activity through it.
        loginLoginButtonView.setOnClickListener(null);
        loginLoginButtonView = null;
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        target.inputPinCode = Utils.findRequiredViewAsType(source, R.id.input_pin_code, "field 'inputPinCode'", EditText.class);
        target.labelVersion = Utils.findRequiredViewAsType(source, R.id.label_version, "field 'labelVersion'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.login_login_button, "method 'onLoginButtonClick'");
        loginLoginButtonView = view;
        // The debouncing listener ignores rapid repeat clicks, so one tap triggers
        // onLoginButtonClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginButtonClick();
            }
        });
    }
}
