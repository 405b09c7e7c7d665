/*
 * Lets the user pick a test cycle and writes the choice into the active session's storage, then
 * pushes the storage's session info through updateSessionInfo. When a non-empty cycle array is
 * supplied, the flipper shows child 0, a list where tapping a row selects that cycle. Otherwise it
 * shows child 1, where a typed number is submitted with the select button. The back key stores a
 * cycle of -1 instead. Shake detection is disabled in show() and re-enabled in dismiss(). The
 * views are looked up in show(), so listeners and setup run only after that.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.session.TestCycle;
import com.norvavo.android.ui.TestCycleListAdapter;
import com.norvavo.android.util.ShakeDetector;

import ext.com.google.inject.Inject;

/**
 * A dialog used for test cycle selection
 */
@SuppressLint("ViewConstructor")
public class TestCycleDialog extends com.norvavo.android.dialog.ApplauseDialog {

    private static final String TAG = TestCycleDialog.class.getSimpleName();
    private static final String STATE_CYCLES = "state_cycles";
    private static final int IDENTIFY_PROGRESS_DIALOG = 1;
    private static final int LOGIN_PROGRESS_DIALOG = 2;
    private static final int WRONG_CREDENTIALS_DIALOG = 3;

    private static final int QUICK_LOGIN = 0;
    private static final int MANUAL_LOGIN = 1;


    @Inject
    AppInfo appInfo;
    @Inject
    ShakeDetector shakeDetector;

    private ViewFlipper flipper;
    private Button loginButton;
    private TextView txvAppVersion;
    private EditText etxEmail;
    private ListView usersList;
    private boolean quickCycles;

    /**
     * May be null or empty; either case sends the user to the manual-entry page.
     */
    private final TestCycle[] testCycles;

    private final View.OnClickListener loginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            LibLog.i(TAG, "Select button tapped");

            try {
                // Validates the entered test cycle number
                Integer.parseInt(etxEmail.getText().toString());
                Applause.getClient().getActiveSession().getStorage().setTestCycle(new TestCycle(Integer.parseInt(etxEmail.getText().toString()), ""));
                Applause.getClient().getActiveSession().getStorage().updateSessionInfo(Applause.getClient().getActiveSession().getStorage().getSessionInfo());
                dismiss();
            } catch (Exception e) {
                Toast.makeText(getContext(), "please select test cycle", Toast.LENGTH_SHORT).show();
            }
        }
    };



    private final AdapterView.OnItemClickListener usersListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> listView, final View itemView, final int position, final long id) {
            // The adapter's item is cast to TestCycle. A null item leaves the dialog open and
            // stores nothing.
            TestCycle testCycle = (TestCycle) listView.getAdapter().getItem(position);

            if (testCycle != null) {
                Applause.getClient().getActiveSession().getStorage().setTestCycle(testCycle);
                Applause.getClient().getActiveSession().getStorage().updateSessionInfo(Applause.getClient().getActiveSession().getStorage().getSessionInfo() );
                dismiss();
            }
        }
    };

    public TestCycleDialog(final Context context, final TestCycle[] testCycles) {
        super(context, R.layout.applause_testcycles);
        this.testCycles = testCycles;
        AppInjector.injectMembers(this);
    }


    @Override
    public void show() {
        super.show();

        shakeDetector.disable();
        // True only for a non-null array with at least one element, for example 3 cycles shows the
        // list and 0 cycles shows manual entry.
        quickCycles = ((testCycles != null) && (testCycles.length != 0));
        flipper = (ViewFlipper) findViewById(R.id.applause_test_cycles_layouts_flipper);
        usersList = (ListView) findViewById(R.id.applause_testcycles_users_list);
        txvAppVersion = (TextView) findViewById(R.id.applause_login_app_version);
        etxEmail = (EditText) findViewById(R.id.applause_test_cycles_manual_edit);
        loginButton = (Button) findViewById(R.id.applause_test_cycles_select_cycle_btn);

        // Must follow the findViewById calls, because both helpers use the fields assigned just
        // above.
        setupControls();
        bindEvents();

        if (quickCycles) {
            //-- Setup adapter
            final TestCycleListAdapter adapter = new TestCycleListAdapter(getContext(), testCycles);

            usersList.setAdapter(adapter);
            usersList.setOnItemClickListener(usersListItemClickListener);
            flipper.setDisplayedChild(0);
        } else {
            flipper.setDisplayedChild(1);
        }
    }

    private void setupControls() {
        setupAppVersionText();
    }

    private void setupAppVersionText() {
        // Fills the version string resource with the app's version name and number taken from the
        // injected AppInfo.
        final String appVersionString = getContext().getString(R.string.applause_login_app_version,
                 appInfo.getVersion().getName(),
                 appInfo.getVersion().getNumber());
        txvAppVersion.setText(appVersionString);
    }

    private void bindEvents() {
        loginButton.setOnClickListener(loginButtonListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every back key event, whether press or release, stores cycle -1 and updates the session
        // info. The event is then passed on unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Applause.getClient().getActiveSession().getStorage().setTestCycle(new TestCycle(-1, ""));
            Applause.getClient().getActiveSession().getStorage().updateSessionInfo(Applause.getClient().getActiveSession().getStorage().getSessionInfo() );

        }
        return super.dispatchKeyEvent(event);
    }

    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;

        switch (id) {
            case IDENTIFY_PROGRESS_DIALOG:
                dialog = createIdentifyProgressDialog();
                break;
            case LOGIN_PROGRESS_DIALOG:
                dialog = createLoginProgressDialog();
                break;
            case WRONG_CREDENTIALS_DIALOG:
                dialog = createWrongCredentialsDialog();
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    private Dialog createIdentifyProgressDialog() {
        return createUncancelableProgressDialog(getContext().getString(R.string.applause_login_identifyProgress));
    }

    private Dialog createLoginProgressDialog() {
        return createUncancelableProgressDialog(getContext().getString(R.string.applause_login_progress));
    }

    /**
     * The empty onBackPressed override keeps the back key from closing this spinner, so only code
     * can dismiss it.
     */
    private Dialog createUncancelableProgressDialog(final String text) {
        final ProgressDialog pd = new ProgressDialog(getContext()) {
            @Override
            public void onBackPressed() {
                // prevent BACK
            }
        };
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(text);
        return pd;
    }

    private Dialog createWrongCredentialsDialog() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

        adb.setMessage(getContext().getString(R.string.applause_login_wrong_credentials));
        adb.setTitle(getContext().getString(R.string.applause_login_failed));
        // Not cancelable, so the OK button is the only way the user can close this alert.
        adb.setCancelable(false);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });

        return  adb.create();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Undoes the disable() in show().
        shakeDetector.enable();
    }
}
