package com.belvelix.imationlink.common;

import com.belvelix.imationlink.R;

/**
 * Settings > Help: shows the user guide that ships as res/raw/user_guide.txt.
 */
public class UserGuideActivity extends PDFActivity {

	@Override
	protected int getTitleId() {
		return R.string.ILMessageCodeUILayoutHelp;
	}

	@Override
	protected int getDocumentId() {
		return R.raw.user_guide;
	}
}
