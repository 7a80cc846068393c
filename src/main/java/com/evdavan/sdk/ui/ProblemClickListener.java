/*
 * Click handler that shows the fragment's help text for a missing code in an alert dialog, reading
 * the text from a string resource by name.
 */
package com.evdavan.sdk.ui;

import android.view.View;

/**
 * "Did not receive the code": shows what to check.
 */
final class ProblemClickListener implements View.OnClickListener {

    private final AuthCodeFragment fragment;

    ProblemClickListener(AuthCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showAlertDialog(fragment.getResString("lib_auth_code_problem_help"), null);
    }
}
