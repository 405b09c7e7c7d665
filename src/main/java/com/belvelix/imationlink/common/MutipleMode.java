/*
 * Runs the contextual action mode for selecting several entries in a ListView or GridView, with
 * upload, delete and select-all actions. startMutipleChoiceMode starts the mode,
 * onCreateActionMode keeps the mode and wires the menu items, and the owner pushes the current
 * selection in through setMutipleChoiceTitle. Ending the mode resets the view and, unless
 * setClearStatus(false) came just before, clears the selection and asks the ILRefreshView to
 * redraw.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MutipleMode {
	private Context mContext;
	/**
	 * When true, ending the mode clears the selection. onDestroyActionMode sets it back to true
	 * every time, so false covers only the next end of the mode.
	 */
	private boolean mClearStatus = true;
	private boolean mSelectAll;
	private ILFileService mFileRoot;
	/**
	 * Copy of the current selection, replaced wholesale by setMutipleChoiceTitle and handed to the
	 * delete helper.
	 */
	private ArrayList<ILEntry> mSelectAryList;
	private ILRefreshView mRefreshViewCallBack;
	private MenuItem upload, play, trash, search, more;
	private ActionMode multiChoiceAction;
	private View mView;

	public MutipleMode(Context context, ILFileService fileRoot,
			ILRefreshView refreshViewCallBack) {
		mContext = context;
		mFileRoot = fileRoot;
		mSelectAryList = new ArrayList<ILEntry>();
		mRefreshViewCallBack = refreshViewCallBack;
	}

	/**
	 * Starts a mode only if the view is not already in modal multiple choice, so repeated calls
	 * during an active mode do nothing. Views that are neither list nor grid are stored but start
	 * nothing.
	 */
	public void startMutipleChoiceMode(View view) {
		mView = view;
		if (view instanceof ListView) {
			ListView mListView = (ListView) view;
			if (mListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
				mListView
						.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
				mView.startActionMode(multichoice);
			}
		} else if (view instanceof GridView) {
			GridView mGridView = (GridView) view;
			if (mGridView.getChoiceMode() != GridView.CHOICE_MODE_MULTIPLE_MODAL) {
				mGridView
						.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
				mView.startActionMode(multichoice);
			}
		}

	}

	/**
	 * Copies the caller's list instead of keeping it. One entry shows the single-item string. Any
	 * other count, zero included, puts the number before the plural string, so 3 entries give "3 "
	 * and that string. Needs multiChoiceAction, so call this only after onCreateActionMode.
	 */
	public void setMutipleChoiceTitle(ArrayList<ILEntry> selectAryList) {
		mSelectAryList.clear();
		mSelectAryList.addAll(selectAryList);
		switch (mSelectAryList.size()) {
		case 1:
			multiChoiceAction.setSubtitle(mContext.getResources().getString(
					R.string.ILMessageCodeUILayoutSelectModeSingle));
			break;
		default:
			multiChoiceAction.setSubtitle(mSelectAryList.size()
					+ " "
					+ mContext.getResources().getString(
							R.string.ILMessageCodeUILayoutSelectModeMutiple));
			break;
		}
	}

	private AbsListView.MultiChoiceModeListener multichoice = new AbsListView.MultiChoiceModeListener() {
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {

		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		public void onDestroyActionMode(ActionMode mode) {
			LogUtils.printLog("clearstastus", "onDestroyActionMode "
					+ mClearStatus);
			((AbsListView) mView).setChoiceMode(ListView.CHOICE_MODE_NONE);
			// setClearStatus(false) before finishing skips this branch and keeps the selection and
			// MainActivity's operate files.
			if (mClearStatus == true) {
				mSelectAryList.clear();
				mRefreshViewCallBack.refreshAdapter();
				MainActivity.setSrcOperateFiles(null);
			}
			// Restores the defaults so the next mode clears on exit and starts with select-all
			// off.
			mClearStatus = true;
			mSelectAll = false;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(mContext
					.getResources()
					.getString(
							R.string.ILMessageCodeUILayoutSelectModeTip));
			multiChoiceAction = mode;
			MenuInflater inf = mode.getMenuInflater();
			inf.inflate(R.menu.main, menu);
			upload = menu.findItem(R.id.action_upload);
			play = menu.findItem(R.id.action_play);
			// Delete uses the item with id action_grid, given the trash icon. Play becomes
			// select-all, and search and more are hidden.
			trash = menu.findItem(R.id.action_grid);
			search = menu.findItem(R.id.action_search);
			more = menu.findItem(R.id.action_more);
			upload.setIcon(R.drawable.upload);
			trash.setIcon(R.drawable.trash);
			play.setIcon(R.drawable.check_all);
			search.setVisible(false);
			more.setVisible(false);
			setMenuButtonListener();
			return true;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return true;
		}
	};

	/**
	 * Must run after onCreateActionMode has looked up upload, trash and play.
	 */
	private void setMenuButtonListener() {
		upload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				mRefreshViewCallBack.onCreatePopupWindow(menuItem);
				return false;
			}
		});
		trash.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				// Reads the first entry, so it runs only when at least one item is selected.
				if (!mSelectAryList.isEmpty()) {
					ToastMessage.showToastMessage(mContext, "isWritable " + mSelectAryList.get(0).isWritable() + " name "+mSelectAryList.get(0).getName());
				}
				
				MainActivity.setConfirmDialog(mContext.getResources()
						.getString(R.string.ILMessageTipDeletePhotos),
						onConfirmDeleteListener);
				return false;
			}
		});
		play.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				// The first press selects all, the next clears, and so on. The ILRefreshView
				// applies each state.
				mSelectAll = !mSelectAll;
				mRefreshViewCallBack.selectAll(mSelectAll);
				return false;
			}
		});

	}

	/**
	 * Chooses local or network deletion from the type of mFileRoot and passes it the current
	 * selection. On success the mode is finished, which runs onDestroyActionMode, the deleted
	 * entries go to deleteFiles and the confirm dialog closes. A warning shows a dialog and closes
	 * the confirm dialog while the mode stays open.
	 */
	private View.OnClickListener onConfirmDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			FileOperateHelper operateHelper = new FileOperateHelper(mContext,
					mFileRoot, new ILRefreshViewSingleFile() {
						@Override
						public void refreshAdapter(List<ILEntry> list) {
							multiChoiceAction.finish();
							mRefreshViewCallBack.deleteFiles(list);
							MainActivity.setConfirmDialogDismiss();
						}

						@Override
						public void setProgress(int progress) {

						}

						@Override
						public void showMessage(List<ILEntry> list,
								String message) {

						}

						@Override
						public void setFuture(Future<?> future) {

						}

						@Override
						public void showWarningMessage(String message) {
							DialogFactory.showWarningDialog(mContext, message);
							MainActivity.setConfirmDialogDismiss();
						}

						@Override
						public void setScreenOff() {

						}

					});

			if (mFileRoot instanceof ILLocalFileService) {
				operateHelper.localDelete(mSelectAryList);
			} else
				operateHelper.netDelete(mSelectAryList);
		}
	};

	/**
	 * Does nothing if no mode has been created yet.
	 */
	public void finishMutipleChoiceMode() {
		if (multiChoiceAction != null) {
			multiChoiceAction.finish();
		}
	}

	/**
	 * False keeps the selection through the next end of the mode. True also empties it at once.
	 */
	public void setClearStatus(boolean status) {
		LogUtils.printLog("clearstastus", "setclear " + status);
		mClearStatus = status;
		if (status == true) {
			mSelectAryList.clear();
		}
	}


}
