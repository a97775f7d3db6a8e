package com.pridanor.together.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExtendedListView extends ListView {

	public interface OnPositionChangedListener {
		void onPositionChanged(ExtendedListView listView, int position, View view);

		/** Empty by default: only some listeners follow a row's move. */
		default void onViewPositionChanged(View view, int oldTop) {
		}

		/** Empty by default: only a paged listener follows the shown page. */
		default void onPageSelected(View view, int position) {
		}
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
