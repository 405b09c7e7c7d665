/*
 * Blocking dialog for a disabled build: back and outside taps are switched off, so the single
 * button, which kills the app's process, is the only way out.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.os.Process;
import android.view.View;

import com.norvavo.android.R;

public class DisableAppDialog extends AlertDialog implements View.OnClickListener {

    public DisableAppDialog(Context context) {
        super(context);
        setTitleText(R.string.applause_disabled_build_title);
        setBodyText(R.string.applause_disabled_build_body);

        setPositiveButton(R.string.applause_disabled_build_kill_button, this);
        setDismissOnBack(false);
        setDismissOnClickOutside(false);
    }

    @Override
    public void onClick(View view) {
        Process.killProcess(Process.myPid());
    }
}
