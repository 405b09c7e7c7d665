/*
 * Fills the rows of the slideshow settings list in one of three states: NORMAL shows label and
 * value pairs and remembers the current transition and duration, while ANIM and DURATION list the
 * choices and mark the one equal to the remembered setting. The remembered values are captured
 * only while NORMAL rows are drawn, so a choice gets its mark only after NORMAL rows have been
 * shown.
 */
package com.belvelix.ui.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.ui.photo.FragmentSlideShow.ListState;

public class PhotoSlideAdapter extends BaseAdapter {
	private LayoutInflater inflater=null;
	private String[] mListItems;
	private ListState mListState;
	private String mDurationSetting,mTransitionSetting;

	public PhotoSlideAdapter(Context c) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Does not redraw the list; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setData(ListState state,String[] listItems){
		mListItems = listItems;
		mListState = state;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
 		//show data
		View vi = convertView;
        if(convertView==null){
        	vi = inflater.inflate(R.layout.photo_slide_settings, null);
        	holder=new ViewHolder();
        	
        	holder.slidetransition=(TextView)vi.findViewById(R.id.slidetransition);
			holder.slideduration=(TextView)vi.findViewById(R.id.slideduration);
			holder.chooseImgView = (ImageView)vi.findViewById(R.id.imageView1);

            vi.setTag(holder);
            
        }
        else{
        	
        	holder=(ViewHolder)vi.getTag();
        }
        if (mListItems != null) {
			String item = mListItems[position];
			if (mListState == ListState.NORMAL) {
				String strLeft = "",strRight = "";
				// A non-empty item must contain a comma, split into label and value, with any
				// further parts ignored. An empty item leaves both blank and, failing the label
				// test below, sets the remembered duration to an empty string.
				if(item.equals("") == false){
					String[] contentAry = item.split(",");
					strLeft = contentAry[0];
					strRight = contentAry[1];
				}
				// Only the label "Transitions" stores its value as the transition; any other label
				// is taken as the duration.
				if (strLeft.equals("Transitions")) {
					mTransitionSetting = strRight;
				} else {
					mDurationSetting = strRight;
				}
				holder.slidetransition.setText(strLeft);
				holder.slideduration.setText(strRight);
				holder.chooseImgView.setImageResource(R.drawable.popup_next);
				holder.chooseImgView.setVisibility(View.VISIBLE);
			} else if (mListState == ListState.ANIM) {
				holder.slidetransition.setText(item);
				holder.slideduration.setText("");
				// The mark is shown by matching the row text exactly against the value remembered
				// from NORMAL rows.
				if (item.equals(mTransitionSetting)) {
					holder.chooseImgView.setImageResource(R.drawable.popup_selected);
					holder.chooseImgView.setVisibility(View.VISIBLE);
				} else {
					holder.chooseImgView.setVisibility(View.GONE);
				}
			} else if (mListState == ListState.DURATION) {
				holder.slidetransition.setText(item);
				holder.slideduration.setText("");
				if (item.equals(mDurationSetting)) {
					holder.chooseImgView.setImageResource(R.drawable.popup_selected);
					holder.chooseImgView.setVisibility(View.VISIBLE);
				} else {
					holder.chooseImgView.setVisibility(View.GONE);
				}
			}
		}

		return vi;
	}
	@Override
	public int getCount() {
		return mListItems != null ? mListItems.length : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder{
    	public TextView slidetransition;
		public TextView slideduration;
		public ImageView chooseImgView;
    }
}
