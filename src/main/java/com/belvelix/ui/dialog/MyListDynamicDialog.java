/*
 * Shows a list of strings in a titled dialog, where the caller picks which rows are greyed out and
 * which row carries a check mark. The constructor builds an ArrayAdapter over the given list. Each
 * row reads two pieces of shared state, the disabled-index list and mSelectedPosition, every time
 * it is drawn. Row taps go to the caller's item listener, and Cancel dismisses the dialog. OK has
 * no listener until setOkButtonListener or setOneButton is called, and setTwoButtonVisible shows
 * it disabled until setOkButtonEnable.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.ui.files.FilesDialogListAdapter;
import com.belvelix.util.ILUtil;

import java.util.ArrayList;
import java.util.List;

public class MyListDynamicDialog extends Dialog implements OnClickListener {
	TextView mTitle = null;
	TextView mMessage = null;
	View v = null;
	Context mContext;
	private Button cancelButton, okButton;
	private ListView mListView;
	private ArrayAdapter<String> listAdapter;
	private LayoutInflater inflater;
	protected ImageView checkImageView;
	/**
	 * Position of the row that shows the check image; -1 matches no position, so no row is checked
	 * until setSelectedMode is called.
	 */
	protected int mSelectedPosition = -1;
	/**
	 * Positions drawn in black and reported as not enabled, filled by setItemDisable; a duplicate
	 * entry only repeats the same check.
	 */
	private List<Integer> TextDisableIndex;

	public MyListDynamicDialog(final Context context, AdapterView.OnItemClickListener selectLocalDeviceListener,
			final ArrayList<String> localDevice) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_local_drive);

		v = this.getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		TextDisableIndex = new ArrayList<Integer>();
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mListView = (ListView) findViewById(R.id.dialoglistview);
		listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, localDevice) {

			TextView text;

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call, so each row's color and check state are
				// rebuilt from scratch rather than carried over from convertView.
				final View view = inflater.inflate(R.layout.textview_imageview, null);
				text = (TextView) view.findViewById(R.id.textView1);
				// The outer checkImageView field is reassigned each time a row is drawn, so
				// afterwards it refers only to the most recently built row.
				checkImageView = (ImageView) view.findViewById(R.id.imageView1);
				text.setTextColor(mContext.getResources().getColor(R.color.dialog_textcolor));
				text.setTypeface(null, Typeface.BOLD);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setText(localDevice.get(position));

				// A disabled row keeps its bold, vertically centered style, but its color changes
				// from the dialog text color to black.
				for (Integer index : TextDisableIndex) {
					if (position == index) {
						text.setTextColor(mContext.getResources().getColor(R.color.black));
					}
				}

				// Example: after setSelectedMode(2), row 2 shows its image and every other row
				// hides it with GONE, so the image takes no space there.
				if (position == mSelectedPosition) {
					checkImageView.setVisibility(View.VISIBLE);

				} else {
					checkImageView.setVisibility(View.GONE);

				}

				return view;
			}

			// The ListView consults this per position, so a disabled row is not treated as
			// clickable and its taps are not delivered as item clicks.
			@Override
			public boolean isEnabled(int position) {
				for (Integer index : TextDisableIndex) {
					if (position == index) {
						return false;
					}
				}
				return true;

			}

			// Returning false makes the ListView ask isEnabled row by row instead of assuming
			// every row is enabled.
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
		};

		mListView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_listview));
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(selectLocalDeviceListener);

		cancelButton = (Button) findViewById(R.id.CancelButton);
		okButton = (Button) findViewById(R.id.OkButton);

		cancelButton.setOnClickListener(this);
		// Touches outside the window do not dismiss the dialog, so only the buttons or the back
		// key close it.
		setCanceledOnTouchOutside(false);
	}

	public void setOkButtonListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	/**
	 * Shows OK in a disabled, grey state; setOkButtonEnable later enables it with white text.
	 */
	public void setTwoButtonVisible() {
		okButton.setVisibility(View.VISIBLE);
		okButton.setEnabled(false);
		okButton.setTextColor(Color.GRAY);

	}

	/**
	 * Hides Cancel and routes OK to this dialog's onClick so it dismisses. OK gets full width, a
	 * height from ILUtil.densityPadding(mContext, 30), and margins of 50 and 20.
	 */
	public void setOneButton() {
		cancelButton.setVisibility(View.GONE);
		okButton.setOnClickListener(this);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				ILUtil.densityPadding(mContext, 30));
		layoutParams.setMargins(50, 20, 50, 20);
		okButton.setLayoutParams(layoutParams);
	}

	public void setButtonInVisible() {
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);

	}

	public void setSelectedMode(int position) {
		this.mSelectedPosition = position;
		// notifyDataSetChanged redraws the visible rows, so the check mark moves at once.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike setSelectedMode, this does not notify the adapter, so call it before the rows are
	 * shown or trigger a redraw afterwards.
	 */
	public void setItemDisable(int position) {
		this.TextDisableIndex.add(position);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		}
		if (v == okButton) {
			dismiss();
		}
	}

	/**
	 * Also sets the custom dialogTitle view, because the framework title bar is turned off in the
	 * constructor.
	 */
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	public void setTitle(int id) {
		super.setTitle(id);
		mTitle.setText(mContext.getResources().getString(id));
	}

	public void setMessage(CharSequence message) {

	}

	public void setMessage(int id) {
		mMessage.setText(mContext.getResources().getString(id));
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	public void setAdapter(FilesDialogListAdapter mFileListAdapter) {

	}

	public void setOkButtonEnable() {
		okButton.setEnabled(true);
		okButton.setTextColor(Color.WHITE);
	}

}
