package com.pridanor.together.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of step records.
 */
public class StepList extends ListView {

	public StepList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
