/*
 * Builds a no-title dialog from R.layout.dialog_edittext with a title, a scrolling message, a main
 * edit field, an account-name field and OK, cancel and optional third buttons. The caller supplies
 * the OK listener and reads the typed text back through the getters. A text watcher on the main
 * field greys out and disables OK while that field is empty. setMessageLayout can replace or
 * extend the message area with labelled rows whose EditText, TextView and LinearLayout are kept in
 * parallel arrays, and every index-taking method (setSpinnerLayout, getEditTextName,
 * checkIsEditTextEmpty, setInputTypePassword and the rest) reads those arrays, so setMessageLayout
 * must run first.
 */
package com.belvelix.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.QuestionAdapter;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;

/**
 * Handles clicks only for the cancel button; OK clicks go straight to the caller's listener, so
 * this dialog does not dismiss itself on OK.
 */
public class MyEditDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView mTitle = null;
    private TextView mMessage = null;
	private EditText mEditText;
	/**
	 * Window decor view, made transparent in the constructor; touch and key listeners from
	 * setOnTouchEvent and setOnKeyCodeEvent attach here.
	 */
	private View v = null;
	private Button okButton;
	private Context mContext;
	private EditText mAccountEditName;
	private LinearLayout mMessageLayout;
	/**
	 * Parallel arrays filled by setMessageLayout, one slot per label; null until that method runs,
	 * and replaced on each call.
	 */
	private EditText[] editText;
	private LinearLayout[] linearLayout;
	private TextView[] textView;
	private View dialogContentView = null;
	private LinearLayout mTitleLayout;
	private LinearLayout mButtonLayout;
	public MyEditDialog(Context context,View.OnClickListener okButtonListener) {
		super(context);
		mContext = context;
		// Must come before setContentView, because Android rejects window feature requests once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogContentView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		setContentView(dialogContentView);
		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView)findViewById(R.id.dialogTitle);
		mTitleLayout = (LinearLayout)findViewById(R.id.titlelayout);
		mMessageLayout = (LinearLayout)findViewById(R.id.messagelayout);
		mButtonLayout = (LinearLayout)findViewById(R.id.buttonlayout);
		mAccountEditName = (EditText)findViewById(R.id.accounteditname);
		mMessage = (TextView)findViewById(R.id.dialogmessage);
		mEditText = (EditText)findViewById(R.id.foldername);
		mMessage = (TextView)findViewById(R.id.dialogmessage);
		cancelButton = (Button)findViewById(R.id.CancelButton);
		okButton = (Button)findViewById(R.id.OkButton);
		thirdButton = (Button)findViewById(R.id.ThirdButton);
		// OK keeps the caller's listener, while cancel routes through onClick, which runs
		// cancelListener and then dismisses.
		okButton.setOnClickListener(okButtonListener);
		okButton.setText(mContext.getResources().getString(R.string.ILMessageButtonOK));
		cancelButton.setText(mContext.getResources().getString(R.string.ILMessageButtonCancel));
		cancelButton.setOnClickListener(this);
		// textWatcher is a field initializer, so it is already built when the constructor body
		// reaches this line. It only fires on later edits, so OK's starting state comes from the
		// layout until the first text change or setOkButtonDisable.
		mEditText.addTextChangedListener(textWatcher);
		setKeyBoardAutomaticallyShow(mEditText);
		setCanceledOnTouchOutside(false);
	}
	private View.OnClickListener cancelListener;
	// Enables the OK button only while the edit field is not empty
	TextWatcher textWatcher = new TextWatcher(){  
		@Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) { 
			LogUtils.printLog(LogUtils.MyEditDialog,"onTextChanged "+s.toString().length());
			// Only the main field is watched; rows built by setMessageLayout never change OK's
			// state.
			int length = s.toString().length();
			if(length == 0){
				okButton.setEnabled(false);
				okButton.setTextColor(Color.GRAY);
			}else{
				okButton.setEnabled(true);
				okButton.setTextColor(Color.WHITE);
			}
		}  
	  
		@Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
			LogUtils.printLog(LogUtils.MyEditDialog,"beforeTextChanged "+s.toString().length()); 
        }  
	  
		@Override  
        public void afterTextChanged(Editable s) { 
			LogUtils.printLog(LogUtils.MyEditDialog,"afterTextChanged");
        }  
	};	
	private Button cancelButton;
	private Button thirdButton;
	public void setCancelListener(android.view.View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	@Override
	public void onClick(View v) {
		// Compares by identity, so any other view passed in is ignored. cancelListener runs before
		// dismiss, so it still sees the dialog showing.
		if(v == cancelButton){
			 if(cancelListener != null){
				 cancelListener.onClick(v);
			 }
			 dismiss();
		}
	}
	/**
	 * Attaches to the decor view, covering the whole dialog window rather than one widget; a later
	 * call replaces the earlier listener.
	 */
	public void setOnTouchEvent(View.OnTouchListener onTouchListener){
		v.setOnTouchListener(onTouchListener);
	}
	public void setOnKeyCodeEvent(View.OnKeyListener onkeyListener){
		v.setOnKeyListener(onkeyListener);
	}
	
	/**
	 * Invalidates the inflated content so it redraws; it does not re-measure anything.
	 */
	public void refreshView(){
		dialogContentView.invalidate();
	}
	 @Override
     public void setTitle(CharSequence title) {
         // Calls super as well so the window title stays in step with the custom title view, which
         // is what is seen because the native title bar was removed.
         super.setTitle(title);
         mTitle.setText(title);
     }

     @Override
     public void setTitle(int titleId) {
         super.setTitle(titleId);
         mTitle.setText(mContext.getResources().getString(titleId));
     }
     
	   /**
	    * Makes the message visible and lets text longer than the view scroll by drag.
	    */
	   public void setMessage(CharSequence message,boolean isShowIcon) {
       	mMessage.setText(message);
       	mMessage.setVisibility(View.VISIBLE);
       	mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
   	}
        /**
         * Shows the R.string.ILMessageTipLeaveApp text and makes the message visible.
         */
        public void setMessageComboundImage(int id) {
        	mMessage.setText(mContext.getString(R.string.ILMessageTipLeaveApp));
        	mMessage.setVisibility(View.VISIBLE);
    	}
        public void setMessageSingleLine(boolean isSingleLine){
        	mMessage.setSingleLine(isSingleLine);
        }

	/**
	 * Same text as getEditText: both read mEditText.
	 */
	public String getFolderName(){
		return mEditText.getText().toString();
	}
	
	/**
	 * Also makes the typed text in the main field white.
	 */
	public void setHintMessage(String message){
		mEditText.setHint(message);
		mEditText.setTextColor(Color.WHITE);
	}
	
	public void setTwoEditVisibility() {
		mEditText.setVisibility(View.VISIBLE);
		mAccountEditName.setVisibility(View.VISIBLE);
	}
	
	public String getAccountName(){
		return mAccountEditName.getText().toString();
	}
	
	/**
	 * Hides the main field only when isSwithUser is false; true leaves its visibility unchanged,
	 * so this never makes the field visible.
	 */
	public void setOneEditVisibility(boolean isSwithUser){
		if(!isSwithUser){
			mEditText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns the dialog into a single full-width button: OK is hidden and cancel is relabelled OK
	 * but still runs cancelListener and dismisses. The height comes from
	 * ILUtil.densityPadding(mContext, 30), while the 50 and 20 margins are raw pixels.
	 */
	public void setOneButton(){
		okButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,ILUtil.densityPadding(mContext, 30));
		layoutParams.setMargins(50, 20, 50, 20);
		cancelButton.setLayoutParams(layoutParams);
		cancelButton.setText(mContext.getResources().getString(R.string.ILMessageButtonOK));
	}
	
	public void hideButton(){
		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}
	
	public String getEditText(){
		return mEditText.getText().toString();
	}
	
	/**
	 * Same greyed state the watcher sets for an empty field; the next text change in the main
	 * field overrides it.
	 */
	public void setOkButtonDisable()
	{
		okButton.setEnabled(false);
		okButton.setTextColor(Color.GRAY);
	}

	/**
	 * Sizes the title, message and button rows to three quarters of MainActivity's screen width;
	 * on a 1080 by 1920 screen each is 810 px wide, the message 960 px high, the title 100 px and
	 * the buttons 150 px. The line height is only logged.
	 */
	public void setDialogParams() {
		int height = mMessage.getLineHeight();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				MainActivity.mScreenWidth * 3 / 4,100);
		mTitleLayout.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams layoutParams_message = new LinearLayout.LayoutParams(
				MainActivity.mScreenWidth * 3 / 4,MainActivity.mScreenHeight / 2);
		mMessageLayout.setLayoutParams(layoutParams_message);
		LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams(
				MainActivity.mScreenWidth * 3 / 4,150);
		mButtonLayout.setLayoutParams(layoutParams_button);
		LogUtils.printLog("dialaog", height+" "+MainActivity.mScreenHeight / 2);
	}
	
	/**
	 * With isInfoMessage false the rows are appended after whatever the message layout already
	 * holds; with true it is emptied first. Each label gives one horizontal row: a bold 14 sp
	 * label with a 50 px left margin, then a borderless EditText hinted with the same label.
	 */
	public void setMessageLayout(ArrayList<String> labels,boolean isInfoMessage){
		if(isInfoMessage){
			mMessageLayout.removeAllViews();
		}
		// New arrays on every call, so indices in later calls always refer to the most recent
		// labels list.
		editText = new EditText[labels.size()];
		textView = new TextView[labels.size()];
		linearLayout = new LinearLayout[labels.size()];
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.gravity = Gravity.CENTER_VERTICAL;
		textViewParams.leftMargin = 50;
		for(int i = 0;i < labels.size() ; i ++){
			editText[i] = new EditText(mContext);
			textView[i] = new TextView(mContext);
			linearLayout[i] = new LinearLayout(mContext);
			linearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
			linearLayout[i].addView(textView[i],textViewParams);
			linearLayout[i].addView(editText[i]);
			mMessageLayout.addView(linearLayout[i]);
			editText[i].setBackgroundColor(Color.TRANSPARENT);
			textView[i].setText(labels.get(i));
			textView[i].setTextSize(14);
			textView[i].setTypeface(null, Typeface.BOLD);
			editText[i].setHint(labels.get(i));
			editText[i].setTextSize(14);
		}
		// An empty labels list throws ArrayIndexOutOfBoundsException here. Otherwise the first
		// field gets the keyboard-showing focus listener.
		editText[0].setFocusable(true);
		editText[0].setFocusableInTouchMode(true);
		setKeyBoardAutomaticallyShow(editText[0]);
	}
	
	/**
	 * Swaps row i's EditText for a Spinner fed by a QuestionAdapter; editText[i] stays in the
	 * array, detached, so index-based getters still read it. Needs setMessageLayout first and i
	 * below the labels count.
	 */
	@SuppressLint("NewApi")
	public void setSpinnerLayout(final int i,final QuestionAdapter.ILQuestionChoose callback){
		linearLayout[i].removeView(editText[i]);
		final Spinner s = new Spinner(mContext);
		QuestionAdapter adapter = new QuestionAdapter(mContext,callback);
		s.setAdapter(adapter);
		// Shifts the drop-down up by a quarter of the screen height, e.g. -480 px on a 1920 px
		// tall screen.
		s.setDropDownVerticalOffset(-(MainActivity.mScreenHeight / 4));
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {	
				// Marks the chosen row view selected and forwards the position to the callback.
				view.setSelected(true);
				LogUtils.printLog("spinner", "onItemSelected "+position);
				callback.select(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			  
		  });
		linearLayout[i].addView(s);
	}
	
	/**
	 * Replaces any earlier focus listener on that field. On focus it switches the whole window's
	 * soft input mode to always visible, which stays in force for other fields too.
	 */
	public void setKeyBoardAutomaticallyShow(EditText editText){
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	
			}
		});
	}

	/**
	 * A null listener keeps the current one, so only the label changes.
	 */
	public void setOkButtonText(String buttonText, android.view.View.OnClickListener okListener) {
		okButton.setText(buttonText);
		if(okListener != null){
			okButton.setOnClickListener(okListener);
		}
	}

	public String getEditTextName(int i) {	
		return editText[i].getText().toString();
	}
	
	/**
	 * Returns the index of the first field, among the first labelsize, whose text is exactly
	 * empty, or -1 if all have text; spaces count as text. For texts "a", "", "" it returns 1. A
	 * labelsize larger than the arrays throws ArrayIndexOutOfBoundsException unless an empty field
	 * is found first.
	 */
	public int checkIsEditTextEmpty(int labelsize){
		LogUtils.printLog("checkedit", "labelsize "+labelsize);
		for(int i = 0;i < labelsize ; i ++){
			if(editText[i].getText().toString().equals(""))
				return i;
		}
		return -1;
	}
	
	/**
	 * Exact, case-sensitive comparison of two fields' text, such as a repeated password.
	 */
	public boolean checkEditTextSame(int i,int j){
		return editText[i].getText().toString().equals(editText[j].getText().toString());
	}

	/**
	 * Raises the button row's weight sum to 1.5 before showing the third button with the given
	 * text and listener.
	 */
	public void addThirdButton(String password,android.view.View.OnClickListener listener) {
		mButtonLayout.setWeightSum(1.5f);
		thirdButton.setVisibility(View.VISIBLE);
		thirdButton.setText(password);
		thirdButton.setOnClickListener(listener);
	}

	/**
	 * Divides by display density and adds 0.5 before truncating, so it rounds to nearest: 100 px
	 * at density 3.0 gives 33.33 + 0.5 = 33.83, so 33.
	 */
	public int convertPxtoDip(int i) {
		
		float scale = mContext.getResources().getDisplayMetrics().density;
		int dips = (int)(i/scale + 0.5f);
		return dips; 
		  
		
	}
	
	/**
	 * Masks field i's text and caps its length; setFilters replaces any earlier filters on it, and
	 * longer pasted text is cut to len characters.
	 */
	public void setInputTypePassword(int i,int len){
		editText[i].setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
		int maxLength = len;
		editText[i].setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) }); 
	}
	
	/**
	 * Plain text input for the main field, which also clears any password masking, with the same
	 * filter replacement and length cap.
	 */
	public void setInputTypeLength(int len){
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		int maxLength = len;
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setEditText(int i,String string) {
		editText[i].setText(string);
	}

	public void setEditTextUnEditable(int i) {
		editText[i].setEnabled(false);
		editText[i].setTextColor(Color.WHITE);
	}

	/**
	 * Makes field i focusable, moves focus to it and gives it the keyboard-showing focus listener.
	 */
	public void setEditTextFocus(int i) {
		editText[i].setFocusable(true);
		editText[i].requestFocus();
		setKeyBoardAutomaticallyShow(editText[i]);
	}
}
