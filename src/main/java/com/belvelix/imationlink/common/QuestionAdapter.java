/*
 * Lists the security questions from a string array resource, one text row each, and recycles rows
 * through ViewHolder tags.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvelix.imationlink.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mFileList;
	private LayoutInflater inflater = null;

	public static class ViewHolder {
		public TextView questionName;
	}
	
	public interface ILQuestionChoose {
		void select(int position);
	}
	
	/**
	 * The questions are copied once at construction and the list does not change afterwards.
	 */
	public QuestionAdapter(Context context, ILQuestionChoose callback) {

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext = context;
		mFileList = new ArrayList<String>() ;
		String[] questions = mContext.getResources().getStringArray(
				R.array.ILSecurityQuestions);
		for (String question : questions)
			mFileList.add(question);
	}

	@Override
	public int getCount() {

		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the question text.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		// A new row stores its TextView as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.question_listview, null);

			holder = new ViewHolder();
			holder.questionName = (TextView) vi.findViewById(R.id.questionName);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		String questionName = "";
		// A position past the end of the list shows an empty row instead of throwing.
		if (pos < mFileList.size())
			questionName = mFileList.get(pos);
		
		holder.questionName.setText(questionName);
		// Multi-line so long questions wrap.
		holder.questionName.setSingleLine(false);

		return vi;
	}
}
