/*
 * Click handler that shows the voice-code tips and disables the code input, then schedules the
 * fragment's runnable on its handler.
 */
package com.evdavan.sdk.ui;

import android.view.View;

/**
 * "Receive a voice code": shows the voice-code tips and locks the code input for a while; the
 * fragment's hideVoiceTipsRunnable hides the tips and unlocks it again.
 */
final class VoiceClickListener implements View.OnClickListener {

    /**
     * Three seconds.
     */
    static final long TIPS_DURATION_MS = 3000L;

    private final AuthCodeFragment fragment;

    VoiceClickListener(AuthCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.voiceTipsView.setVisibility(View.VISIBLE);
        fragment.verifyCodeView.setEnabled(false);
        // Dropping any pending run first restarts the timer, so after repeated taps the tips hide
        // three seconds after the last tap.
        fragment.handler.removeCallbacks(fragment.hideVoiceTipsRunnable);
        fragment.handler.postDelayed(fragment.hideVoiceTipsRunnable, TIPS_DURATION_MS);
    }
}
