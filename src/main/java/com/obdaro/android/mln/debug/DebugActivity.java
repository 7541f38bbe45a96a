/*
 * Inflates the debug layout only when the activity is not already on its way out, fills the report
 * once, and wires two switches. The session switch rebuilds the report on every change, so the
 * text tracks the mode just stored.
 */
package com.obdaro.android.mln.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.ExpirableActivity;
import com.obdaro.android.mln.databinding.DebugLayoutBinding;
import com.obdaro.android.mln.session.MLNSession;

/**
 * The debug screen: what the app knows about itself (DebugUtils' report), with switches for the
 * session's debug mode and for WebView debugging.
 */
public class DebugActivity extends ExpirableActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, DebugActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super, a finishing or expiring activity returns with no content view set.
        if (isFinishing() || isExpiring()) {
            return;
        }
        final DebugLayoutBinding binding = DebugLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final MLNSession session = MLNSession.getExistingInstance(this);
        // The initial state is set before the listener is attached, so this setChecked neither
        // stores a mode nor rebuilds the report.
        binding.debugEnabledSwitch.setChecked(session.inDebugMode());
        binding.debugEnabledSwitch.setOnCheckedChangeListener((button, checked) -> {
            MLNSession.getExistingInstance(this).setDebugMode(checked);
            binding.debugInformation.setText(DebugUtils.getDebugTextBlob(this));
        });
        // The WebView setting is process-wide and affects every WebView in the app.
        binding.webviewDebugSwitch.setOnCheckedChangeListener(
                (button, checked) -> WebView.setWebContentsDebuggingEnabled(checked));
        binding.debugInformation.setText(DebugUtils.getDebugTextBlob(this));
    }
}
