/*
 * An EditText that rejects a paste of more than 140 clipboard characters and shows a toast
 * instead. Every other context-menu action goes to EditText unchanged.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.brareno.watch.activity.R;

public class MyEditText extends EditText {

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consume = false;
		final ClipboardManager clipBoard = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// android.R.id.paste
		if (id == android.R.id.paste) {
			// A 140-character clip pastes normally, while a 141-character clip shows the toast and
			// returns false, so nothing is inserted.
			if (clipBoard.getText().length() > 140) {
				Toast.makeText(getContext(), R.string.text_count_limit, Toast.LENGTH_SHORT).show();
				consume = false;
			}
			else {
				consume = super.onTextContextMenuItem(id);
			}
			return consume;
		}
		else {
			consume = super.onTextContextMenuItem(id);
			return consume;
		}
	}
	
	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
