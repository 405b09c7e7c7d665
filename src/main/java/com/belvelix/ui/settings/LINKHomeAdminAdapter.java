/*
 * Backs the admin settings list and runs each admin action a row starts. addData fills the rows,
 * and getView styles positions 0, 4 and 7 as section headers. A click stores the chosen
 * ILSettingItem name in mCurrentItem and, for most rows, checks the stored session through
 * isSessionValid. An accepted session opens that item's dialog in doAction; a rejected one opens a
 * login dialog, which saves a new session and keys and then calls doAction. Confirming a dialog
 * checks the session again, and pressOkDoAction sends the request. Completion listeners close
 * dialogs and call setMenuDisConnect after shutdown, restart, restore or password change.
 */
package com.belvelix.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.datamanager.LinkHomeWrapper;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILSysFatalError;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyThreeButtonDialog;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LINKHomeAdminAdapter extends BaseAdapter {

	protected static final String TAG = LINKHomeAdminAdapter.class.getName();
	private LayoutInflater inflater = null;
	private List<LinkHomeWrapper> mLinkHomeAryList;
	private Context mContext;
	/**
	 * Name of the ILSettingItem from the last click; doAction and pressOkDoAction read it only
	 * after asynchronous callbacks, so a later click before a callback arrives changes which
	 * action runs.
	 */
	private String mCurrentItem;
	private ILNetFileService mFileRoot;
	/**
	 * Created by addNewUser; pressOkDoAction reads its fields and onPressOkCompleteListener
	 * dismisses it when it is not null.
	 */
	private MyEditDialog addNewUserDialog;
	/**
	 * Field labels in the same order as the add-user dialog's fields, so an index returned by
	 * checkIsEditTextEmpty picks the label to name in the warning.
	 */
	private ArrayList<String> addUserLabel;
	private LinkHomeAdminAdapterCallbacks mCallBack;
	/**
	 * Session and the two keys are read from shared preferences here and in login; the keys feed
	 * ILUtil.crypt for the add-user password. clearShareData empties only the stored copies, so
	 * these fields keep their values until the next successful login.
	 */
	private String mSession;
	private String mKey1;
	private String mKey2;
	/**
	 * Built once in the constructor with no edit field and one button, and reused for the
	 * device-name success message and the shutdown and restart failure messages.
	 */
	private MyEditDialog resultDialog;
	protected MyEditDialog loginDialog;
	protected String deviceName;
	public MyEditDialog deviceNameDialog;
	public MyThreeButtonDialog shutDowndialog;

	/**
	 * Answer to the first session check: no error means the session is accepted and the pending
	 * item's dialog opens; any error asks the user to log in. The loading dialog is removed in
	 * both cases.
	 */
	private ILFileService.OnSettingCompleteListener onSettingCompleteListener = new ILFileService.OnSettingCompleteListener() {

		public void onComplete(int taskID, String sessionID, Map<String, String> result, ILIError error) {

			if (error == null) {
				doAction(mCurrentItem);
			} else {
				login();
			}
			MainActivity.removeDialog();
		}
	};

	/**
	 * Only the toString names are used, and doAction and pressOkDoAction match them as string
	 * literals, so renaming a constant breaks those switches.
	 */
	private enum ILSettingItem {
		info, deviceName, space, firmware, linkcenter, restore, shutdown, userManagement, addUser, changePassword
	}

	/**
	 * Stored session and keys default to an empty string when nothing was saved.
	 */
	public LINKHomeAdminAdapter(Context context, ILNetFileService fileRoot) {
		mContext = context;
		mFileRoot = fileRoot;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLinkHomeAryList = new ArrayList<LinkHomeWrapper>();
		resultDialog = new MyEditDialog(mContext, null);
		resultDialog.setTitle("");
		resultDialog.setOneEditVisibility(false);
		resultDialog.setOneButton();
		LogUtils.printLog("testsessionvalid", "session");
		mSession = MySharedPreferences.getStringData("session", "");
		mKey1 = MySharedPreferences.getStringData("key1", "");
		mKey2 = MySharedPreferences.getStringData("key2", "");
	}

	/**
	 * Copies the given entries into the adapter's own list, replacing the old ones; it does not
	 * call notifyDataSetChanged itself.
	 */
	public void addData(List<LinkHomeWrapper> linkHomeAryList) {
		mLinkHomeAryList.clear();
		mLinkHomeAryList.addAll(linkHomeAryList);
	}

	@Override
	public int getCount() {
		return mLinkHomeAryList == null ? 0 : mLinkHomeAryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row's LinkHomeWrapper.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored as the row view's tag so a recycled row reuses its looked-up views instead of calling
	 * findViewById again.
	 */
	public static class ViewHolder {
		public TextView primaryName, childName;
		public RelativeLayout layout;
		public ImageView nextImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.settings_linkhomeadmin, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) vi.findViewById(R.id.layout);
			holder.nextImage = (ImageView) vi.findViewById(R.id.nextimage);
			holder.primaryName = (TextView) vi.findViewById(R.id.primaryname);
			holder.childName = (TextView) vi.findViewById(R.id.childname);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();

		}
		// If the list is shorter than the position, the texts stay as they were in the recycled
		// view.
		if (mLinkHomeAryList.size() > position) {
			LinkHomeWrapper linkHomeWrapper = (LinkHomeWrapper) mLinkHomeAryList.get(position);
			holder.primaryName.setText(linkHomeWrapper.getTitle());
			holder.childName.setText(linkHomeWrapper.getDetail());
			LogUtils.printLog("deviceInfo", "getView " + linkHomeWrapper.getDetail());
		}

		// Section header rows
		if (position == 0 || position == 4 || position == 7) {
			holder.childName.setVisibility(View.GONE);
			holder.layout.setBackgroundColor(0xFF242528);
			holder.primaryName.setTextColor(Color.WHITE);
			holder.primaryName.setTypeface(null, Typeface.BOLD);
		} else {
			holder.childName.setVisibility(View.VISIBLE);
			holder.layout.setBackgroundColor(0xFF333333);
			holder.childName.setTextColor(Color.LTGRAY);
			holder.primaryName.setTypeface(null, Typeface.NORMAL);
		}

		// Rows that open an action
		if (position == 1 || position == 5 || position == 6 || position == 8 || position == 9) {
			holder.nextImage.setVisibility(View.VISIBLE);
		} else {
			holder.nextImage.setVisibility(View.GONE);
		}

		// A fresh listener per bind captures the current position, because a recycled view may now
		// show a different row.
		vi.setOnClickListener(new OnItemClickListener(position));
		return vi;
	}

	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			// Positions 1, 5, 6 and 8 go through the session check before anything opens; position
			// 9 skips it, and changePassWord checks hasLogin on mFileRoot instead. Header
			// positions have no case.
			switch (mPosition) {

			case 1:
				mCurrentItem = ILSettingItem.deviceName.toString();
				isSessionValid();
				break;
			case 2:
				mCurrentItem = ILSettingItem.space.toString();
				break;
			case 3:
				mCurrentItem = ILSettingItem.firmware.toString();
				break;
			case 5:
				mCurrentItem = ILSettingItem.restore.toString();
				isSessionValid();
				break;
			case 6:
				mCurrentItem = ILSettingItem.shutdown.toString();
				isSessionValid();
				break;
			case 8:
				mCurrentItem = ILSettingItem.addUser.toString();
				isSessionValid();
				break;
			case 9:
				mCurrentItem = ILSettingItem.changePassword.toString();
				changePassWord();
				break;
			}
		}

	}

	/**
	 * Second session check, made after the user confirms a dialog. On success pressOkDoAction
	 * reads the dialog fields before the dismiss calls below run. On failure the stored session
	 * and keys are cleared and the error is shown.
	 */
	private ILFileService.OnSettingCompleteListener onPressOkCompleteListener = new ILFileService.OnSettingCompleteListener() {

		public void onComplete(int taskID, String sessionID, Map<String, String> result, ILIError error) {

			if (error == null) {

				pressOkDoAction(mCurrentItem);
			} else {
				LogUtils.printLog("testsessionvalid", "clearsession");
				DialogFactory.showWarningDialog(mContext, error.toString());
				clearShareData();
				MainActivity.removeDialog();
			}
			if (shutDowndialog != null) {
				shutDowndialog.dismiss();
			}
			if (addNewUserDialog != null) {
				addNewUserDialog.dismiss();
			}
			if (deviceNameDialog != null) {
				deviceNameDialog.dismiss();
			}
		}
	};

	/**
	 * Shows the loading dialog, which onSettingCompleteListener removes when the check returns.
	 */
	public void isSessionValid() {
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
		LogUtils.printLog("testsessionvalid", "session");
		mFileRoot.isAdminSessionVailid(mSession, onSettingCompleteListener);
	}

	/**
	 * Same check as isSessionValid, but the result goes to onPressOkCompleteListener, which sends
	 * the request instead of opening a dialog.
	 */
	public void pressOkCheckisSessionValid() {
		LogUtils.printLog("testsessionvalid", "pressoksession");
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
		mFileRoot.isAdminSessionVailid(mSession, onPressOkCompleteListener);
	}

	/**
	 * The parameter has the same name as the field and receives its value. Each case opens the UI
	 * for that item. Restore opens a confirm dialog wired straight to onRestoreListener, so it has
	 * no second session check.
	 */
	private void doAction(String mCurrentItem) {

		switch (mCurrentItem) {

		case "addUser":
			addNewUser();
			break;
		case "shutdown":
			showShowDownDialog();
			break;
		case "deviceName":
			if (mFileRoot != null) {
				// Saves the device's current host name before the rename dialog opens.
				MySharedPreferences.setStringData("deviceName", mFileRoot.getHostName());
			}
			showDeviceDialog();
			break;
		case "restore":
			MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipRestoreFiles),
					onRestoreListener);
			break;
		}
	}

	/**
	 * Sends the request for the confirmed item using the current session. Restore needs nothing
	 * here because onRestoreListener sends its request.
	 */
	private void pressOkDoAction(String mCurrentItem) {
		String token = mSession;
		switch (mCurrentItem) {

		case "addUser":
			try {
				// Field 0 is the user name and field 1 the password; field 2, the confirmation,
				// was already checked equal to field 1 by addNewUserListener.
				String newName = addNewUserDialog.getEditTextName(0);
				String word = addNewUserDialog.getEditTextName(1);
				// The password is encrypted with the two stored keys before it is sent; if this or
				// the call throws, the stack trace is printed and no request is made.
				String ciphertext = ILUtil.crypt(mKey1, mKey2, word);

				mFileRoot.addUserWithSession(newName, ciphertext, token, new ILFileService.OnSettingCompleteListener() {

					public void onComplete(int taskID, String sessionID, Map<String, String> result, ILIError error) {
						if (error == null) {
							DialogFactory.showSuccessMessage(
									mContext.getResources().getString(R.string.ILMessageTipAddUserSuccess), mContext);
						} else {
							DialogFactory.showWarningDialog(mContext, error.toString());
						}
						MainActivity.removeDialog();
						addNewUserDialog.dismiss();
						LogUtils.printApplauseLog("Settings Add New User", "Settings Add New User");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case "shutdown":
			try {
				MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
				// The shutdown path passes true and the session; the restart path in
				// restartConfirmListener passes false and no session.
				mFileRoot.shutDownOrReboot(true, 1, mSession, shutdownCompleteListener);
			} catch (ILSysFatalError e) {
			}
			break;
		case "deviceName":
			// Kept in a field so deviceNameCompleteListener can show and store the same name once
			// the host confirms.
			deviceName = deviceNameDialog.getEditText();
			mFileRoot.setHostName(deviceName, mSession, deviceNameCompleteListener);
			break;
		case "restore":
			break;
		}

	}

	/**
	 * Runs the checks in order: first it names the first empty field (checkIsEditTextEmpty returns
	 * -1 when none is empty), then it requires fields 1 and 2 to match, and only then starts the
	 * second session check.
	 */
	private View.OnClickListener addNewUserListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (addNewUserDialog.checkIsEditTextEmpty(addUserLabel.size()) != -1) {
				DialogFactory.showWarningDialog(mContext, addUserLabel
						.get(addNewUserDialog.checkIsEditTextEmpty(addUserLabel.size()))
						+ " " + mContext.getResources().getString(R.string.ILMessageTipEmpty));

			} else if (addNewUserDialog.checkEditTextSame(1, 2) != true) {

				DialogFactory.showWarningDialog(mContext,
						addUserLabel.get(1) + "," + addUserLabel.get(2) + " "
								+ mContext.getResources().getString(R.string.ILMessageTipShouldBeSame));

			} else {

				MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
				pressOkCheckisSessionValid();
			}

		}
	};

	/**
	 * One dialog offers both shutdown and restart; each button opens its own confirmation before
	 * anything is sent.
	 */
	private void showShowDownDialog() {
		shutDowndialog = new MyThreeButtonDialog(mContext, onShutDownListener, onRestartListener);
		shutDowndialog.setTitle(mContext.getResources().getString(R.string.ILMessageTipWarning));
		shutDowndialog.show();
	}

	/**
	 * OK handler of the rename dialog: it starts the second session check, which ends in
	 * pressOkDoAction's deviceName case, and ignores any exception.
	 */
	View.OnClickListener deviceNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
				pressOkCheckisSessionValid();

			} catch (Exception e) {

			}
		}
	};

	/**
	 * setInputTypeLength(15) is applied to the name field.
	 */
	private void showDeviceDialog() {
		deviceNameDialog = new MyEditDialog(mContext, deviceNameListener);
		deviceNameDialog
				.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutDeviceName));
		deviceNameDialog.setHintMessage("");
		deviceNameDialog.setOkButtonDisable();
		deviceNameDialog.setInputTypeLength(15);
		deviceNameDialog.show();
	}

	/**
	 * Labels are added in field order (name, password, confirmation); fields 1 and 2 are set as
	 * password input with 20 passed as the length.
	 */
	public void addNewUser() {
		addNewUserDialog = new MyEditDialog(mContext, null);
		addUserLabel = new ArrayList<String>();
		addUserLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIUserName));
		addUserLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
		addUserLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIConfirmPassword));
		addNewUserDialog.setMessageLayout(addUserLabel, true);
		addNewUserDialog.setInputTypePassword(1, 20);
		addNewUserDialog.setInputTypePassword(2, 20);
		addNewUserDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
				addNewUserListener);
		addNewUserDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutAddNewUser));
		addNewUserDialog.show();
	}

	/**
	 * On success the new name replaces row 1's detail and the stored deviceName before the result
	 * dialog shows; on failure only the error text is shown.
	 */
	ILFileService.OnSettingCompleteListener deviceNameCompleteListener = new ILFileService.OnSettingCompleteListener() {

		@Override
		public void onComplete(int retCode, String desc, Map<String, String> data, ILIError error) {

			if (error == null) {

				updateDeviceData(deviceName);

				resultDialog.setMessage(
						mContext.getResources().getString(R.string.ILMessageTipChangeDeviceNameSuccess),
						true);
				LogUtils.printLog("deviceInfo", "success - " + desc + " " + deviceName + " " + retCode);
				deviceNameDialog.dismiss();
				resultDialog.show();
			} else {
				DialogFactory.showWarningDialog(mContext, error.toString());
				LogUtils.printLog("deviceInfo", "error " + error.toString());
			}
			MainActivity.removeDialog();
			LogUtils.printApplauseLog("Settings Change Device Name", "Settings Change Device Name");
		}

	};

	/**
	 * Shutdown needs a second confirmation; only ShutDownConfirmListener starts the session check.
	 */
	View.OnClickListener onShutDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipShutDownSetting),
					ShutDownConfirmListener);
		}
	};

	/**
	 * Leads to pressOkDoAction's shutdown case once onPressOkCompleteListener sees an accepted
	 * session.
	 */
	private View.OnClickListener ShutDownConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pressOkCheckisSessionValid();
		}
	};

	/**
	 * Three outcomes: success disconnects the menu through the callback (setCallback must have
	 * been called) and closes the choice dialog; an ILError shows its own text; any other error
	 * shows the generic shutdown-failure message. The loading and confirm dialogs are closed in
	 * every case.
	 */
	ILFileService.OnSettingCompleteListener shutdownCompleteListener = new ILFileService.OnSettingCompleteListener() {

		@Override
		public void onComplete(int retCode, String desc, Map<String, String> data, ILIError error) {
			if (error == null) {
				mCallBack.setMenuDisConnect();
				LogUtils.printLog(LogUtils.LINKHomeAdminAdapter, "disconnect");
				shutDowndialog.dismiss();
			} else if (error instanceof ILError) {
				DialogFactory.showWarningDialog(mContext, error.toString());
			} else {
				resultDialog.setMessage(mContext.getResources().getString(R.string.ILMessageTipShutdownFail), true);
				resultDialog.show();
			}
			MainActivity.removeDialog();
			MainActivity.setConfirmDialogDismiss();
			LogUtils.printApplauseLog("Settings ShutDown", "Settings ShutDown");
		}
	};

	View.OnClickListener onRestartListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipRestartSetting),
					restartConfirmListener);
		}

	};

	/**
	 * Unlike shutdown, this sends the request straight from the confirmation, using the overload
	 * with no session string.
	 */
	private View.OnClickListener restartConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
				mFileRoot.shutDownOrReboot(false, 1, restartCompleteListener);
			} catch (ILSysFatalError e) {

			}
		}
	};

	/**
	 * Handles results like shutdownCompleteListener, with restart-specific failure text.
	 */
	ILFileService.OnSettingCompleteListener restartCompleteListener = new ILFileService.OnSettingCompleteListener() {

		@Override
		public void onComplete(int retCode, String desc, Map<String, String> data, ILIError error) {
			if (error == null) {
				mCallBack.setMenuDisConnect();
				shutDowndialog.dismiss();
			} else if (error instanceof ILError) {
				DialogFactory.showWarningDialog(mContext, error.toString());
			} else {
				resultDialog.setMessage(mContext.getResources().getString(R.string.ILMessageTipRestartFail), true);
				resultDialog.show();
			}
			MainActivity.removeDialog();
			MainActivity.setConfirmDialogDismiss();
			LogUtils.printApplauseLog("Settings Restart", "Settings Restart");
		}
	};

	/**
	 * Runs from the confirm dialog opened in doAction's restore case and sends the factory reset
	 * with no session argument.
	 */
	View.OnClickListener onRestoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), true);
				mFileRoot.resetToFactorySetting(reStoreCompleteListener);
			} catch (ILSysFatalError e) {
			}
		}
	};

	ILFileService.OnSettingCompleteListener reStoreCompleteListener = new ILFileService.OnSettingCompleteListener() {

		@Override
		public void onComplete(int taskID, String sessionID, Map<String, String> secrets, ILIError result) {

			// Only a restore that the device accepted disconnects the menu and is told as done.
			if (result == null) {
				LogUtils.printLog(TAG, "reStoreCompleteListener null");
				mCallBack.setMenuDisConnect();
				DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipRestoreSuccess),
						mContext);
			} else {
				LogUtils.printLog(TAG, "reStoreCompleteListener " + result.toString());
				DialogFactory.showWarningDialog(mContext, result.toString());
			}
			// Runs for both outcomes so neither the loading dialog nor the confirm dialog stays on
			// screen.
			MainActivity.removeDialog();
			MainActivity.setConfirmDialogDismiss();
			LogUtils.printApplauseLog("Settings Restore", "Settings Restore");
		}
	};

	/**
	 * Needs an existing mFileRoot with a login; otherwise it shows the not-connected text through
	 * showSuccessMessage and returns without building the dialog. Fields are user name, old
	 * password, new password and confirmation; 2 and 3 must match, and fields 0, 1 and 2 are sent.
	 */
	public void changePassWord() {

		if (mFileRoot == null || !mFileRoot.hasLogin()) {
			DialogFactory.showSuccessMessage(
					mContext.getResources().getString(R.string.ILMessageTipLINKCenterNotConnect), mContext);
			return;
		}
		final MyEditDialog changePasswordDialog = new MyEditDialog(mContext, null);
		final ArrayList<String> passwordLabel = new ArrayList<String>();
		passwordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIUserName));
		passwordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIOldPassword));
		passwordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUINewPassword));
		passwordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIConfirmPassword));
		changePasswordDialog.setMessageLayout(passwordLabel, true);
		changePasswordDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonChange),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (changePasswordDialog.checkIsEditTextEmpty(passwordLabel.size()) != -1) {
							DialogFactory.showWarningDialog(mContext,
									passwordLabel.get(changePasswordDialog.checkIsEditTextEmpty(passwordLabel.size()))
											+ " " + mContext.getResources().getString(R.string.ILMessageTipEmpty));
						} else if (changePasswordDialog.checkEditTextSame(2, 3) != true) {
							DialogFactory
									.showWarningDialog(
											mContext, passwordLabel.get(2) + "," + passwordLabel.get(3) + " "
													+ mContext.getString(R.string.ILMessageTipShouldBeSame));
						} else {
							MainActivity.setLoadingDialog(
									mContext.getResources().getString(R.string.ILMessageTipLoading), true);
							mFileRoot.changePassword(changePasswordDialog.getEditTextName(0),
									changePasswordDialog.getEditTextName(1), changePasswordDialog.getEditTextName(2),
									new ILFileService.OnSettingCompleteListener() {

										public void onComplete(int taskID, String sessionID,
												Map<String, String> result, ILIError error) {
											if (error == null) {
												DialogFactory
														.showSuccessMessage(
																mContext.getResources().getString(
																		R.string.ILMessageTipChangePassWordSuccess),
																mContext);
												changePasswordDialog.dismiss();
												// After a successful change the menu is disconnected
												// through the callback.
												mCallBack.setMenuDisConnect();
											} else if (error instanceof ILError) {
												DialogFactory.showWarningDialog(mContext, error.toString());
											} else {
												DialogFactory.showWarningDialog(mContext, error.toString());
											}
											MainActivity.removeDialog();
											LogUtils.printApplauseLog("Settings Change Password",
													"Settings Change Password");
										}
									});
						}

					}
				});

		changePasswordDialog
				.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutChangePassword));
		changePasswordDialog.setInputTypePassword(1, 20);
		changePasswordDialog.setInputTypePassword(2, 20);
		changePasswordDialog.setInputTypePassword(3, 20);
		// Prefills the user-name field from the service's current credential.
		changePasswordDialog.setEditText(0, mFileRoot.getCredentail().getUserName());
		changePasswordDialog.show();
	}

	/**
	 * Empties the stored session and keys; onPressOkCompleteListener calls this when the second
	 * session check fails.
	 */
	private void clearShareData() {
		MySharedPreferences.setStringData("session", "");
		MySharedPreferences.setStringData("key1", "");
		MySharedPreferences.setStringData("key2", "");
	}

	public void setCallback(LinkHomeAdminAdapterCallbacks linkHomeAdminAdapterCallbacks) {
		mCallBack = linkHomeAdminAdapterCallbacks;
	}

	/**
	 * Assumes row 1 is the device-name row and that the list has at least two entries; otherwise
	 * get and set throw IndexOutOfBoundsException. It swaps in a new wrapper with the same title
	 * and the new detail, refreshes the list and stores the name.
	 */
	protected void updateDeviceData(String newDeviceName) {
		LinkHomeWrapper linkHomeWrapper = new LinkHomeWrapper();
		linkHomeWrapper.setTitle(mLinkHomeAryList.get(1).getTitle());
		linkHomeWrapper.setDetail(newDeviceName);
		mLinkHomeAryList.set(1, linkHomeWrapper);
		LogUtils.printLog("deviceInfo", "update " + linkHomeWrapper.getDetail());
		notifyDataSetChanged();
		MySharedPreferences.setStringData("deviceName", newDeviceName);
	}

	/**
	 * Implemented by the owner of this adapter; called after a successful shutdown, restart,
	 * factory reset or password change.
	 */
	public static interface LinkHomeAdminAdapterCallbacks {
		public void setMenuDisConnect();
	}

	/**
	 * Opens when the first session check fails; the user-name field is prefilled with "admin". On
	 * success it saves the new session and keys, then reruns doAction for mCurrentItem, so the row
	 * the user clicked continues without a second click.
	 */
	private void login() {
		final ArrayList<String> label = new ArrayList<String>();
		label.add(mContext.getResources().getString(R.string.ILMessageCodeUIAdminName));
		label.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
		loginDialog = new MyEditDialog(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (loginDialog.checkIsEditTextEmpty(label.size()) != -1) {
						DialogFactory.showWarningDialog(mContext,
								label.get(loginDialog.checkIsEditTextEmpty(label.size())) + " "
										+ mContext.getResources().getString(R.string.ILMessageTipEmpty));
					} else {
						MainActivity.setLoadingDialog(
								mContext.getResources().getString(R.string.ILMessageTipLoading), true);
						mFileRoot.loginWith(loginDialog.getEditTextName(0), loginDialog.getEditTextName(1),
								new ILFileService.OnLoginCompleteListener() {
									@Override
									public void onLoginResult(boolean isSuccess, ILLoginInfo secrets,
											ILIError result) {
										// An ILError shows its own text; any other error shows the
										// generic login-failure message. If there is no error and
										// isSuccess is false, only the loading dialog is removed.
										if (result != null) {
											if (result instanceof ILError) {
												DialogFactory.showWarningDialog(mContext, result.toString());
											} else {
												DialogFactory.showWarningDialog(mContext,
														mContext.getString(R.string.ILMessageTipLoginFail));
											}
										} else if (isSuccess) {
											String session = secrets.sessionString;
											String key1 = secrets.cipherModulus;
											String key2 = secrets.cipherPublic;
											MySharedPreferences.setStringData("session", session);
											MySharedPreferences.setStringData("key1", key1);
											MySharedPreferences.setStringData("key2", key2);

											// Reads the values back from preferences, with the
											// fresh values as defaults, so the fields match what
											// was just stored.
											mSession = MySharedPreferences.getStringData("session", session);
											mKey1 = MySharedPreferences.getStringData("key1", key1);
											mKey2 = MySharedPreferences.getStringData("key2", key2);
											LogUtils.printLog("testsessionvalid", "issuccesssession");

											doAction(mCurrentItem);
											loginDialog.dismiss();
										}
										MainActivity.removeDialog();
										LogUtils.printApplauseLog("Settings Admin Login", "Settings Admin Login");
									}
								});
					}
				} catch (Exception e) {
				}
			}
		});
		loginDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutLINKCenterAdmin));
		loginDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonLogin), null);
		loginDialog.setMessageLayout(label, true);
		loginDialog.setEditText(0, "admin");
		loginDialog.setInputTypePassword(1, 20);
		loginDialog.show();
	}
}
