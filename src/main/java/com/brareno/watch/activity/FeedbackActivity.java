/*
 * Collects a feedback message of up to 140 allowed characters and sends it with the user's profile
 * and device details on a worker thread. The thread posts an empty message to the inherited
 * messageHandler. processMessage then closes the progress dialog and, on success, clears the text
 * and shows a confirmation; otherwise it toasts a failure.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.UserFeedbackResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.DeviceFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feedback page
 * 
 *
 */
public class FeedbackActivity extends BaseActivity{
	
	private EditText problemsEdit = null;
	private Button sendButton = null;
	private ImageView backImage = null;
	private ProgressDialog progressDialog;
	private UserFeedbackResponse feedbackResponse = null;
	
	/**
	 * init views
	 */
	private void initViews() {
		
		try {
			backImage = findViewById(R.id.back);
			backImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FeedbackActivity.this.finish();
				}
			});
			
			problemsEdit = findViewById(R.id.problemsEdit);
			String email = ToroApplication.userContext.getProfile().getEmail();
			// The hint includes the profile email when one is set.
			if(email != null && !"".equals(email)) {
				problemsEdit.setHint(getString(R.string.problems_hide) + " " + email);
			} else {
				problemsEdit.setHint(getString(R.string.problems_noemail_hide));
			}
			sendButton = findViewById(R.id.sendProblems);
			sendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String msg = problemsEdit.getText().toString().trim();
					// toString never yields null, so this check in practice rejects an empty or
					// all-whitespace entry, since the text is trimmed.
					if(msg == null || "".equals(msg)) {
						Toast.makeText(FeedbackActivity.this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Length is counted after trimming: 140 characters are sent, 141 are refused.
					if(msg.length() > 140) {
						Toast.makeText(FeedbackActivity.this, R.string.text_count_limit, Toast.LENGTH_SHORT).show();
					} else if(!isValidText(msg)) {
						Toast.makeText(FeedbackActivity.this, R.string.text_characters, Toast.LENGTH_SHORT).show();
					} else {
						submitFeedback(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks that the text only contains allowed characters
	 * @param text
	 * @return
	 */
	private boolean isValidText(String text) {
		Matcher mSex = null;  
		  
	    try {   
	    	// The whole text must consist of letters, digits, dots, whitespace, CJK ideographs
	    	// from U+4E00 to U+9FA5, Unicode punctuation or curly quotes.
	    	Pattern modelSex = Pattern.compile("^[A-Za-z\\d\\.\\s\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201c\u201d]+$");  
	    	mSex = modelSex.matcher(text);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return (mSex.matches());  
	}
	
	/**
	 * Shows the sending progress dialog
	 */
	private void showProgress() {
		try {
			progressDialog = new ProgressDialog(FeedbackActivity.this);
			progressDialog.setMessage(getString(R.string.get_poi_together_mark_send));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示成功
	 */
	private void showSuccessDialog() {
		
		try {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.set_phone_tip);
			dlg.setMessage(R.string.send_problem_tip);
			dlg.setNegativeButton(R.string.button_ok, null);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the feedback in the background
	 * @param msg
	 */
	private void submitFeedback(final String msg) {
		
		showProgress();
		// Cleared before each send so a success from an earlier submission cannot be read as this
		// one's result.
		feedbackResponse = null;
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					// The device details are built on the worker thread together with the request.
					Device device = DeviceFactory.createDeviceWithDetails(FeedbackActivity.this);
					feedbackResponse = ApiRequests.sendFeedback(ToroApplication.userContext.getProfile(), device, msg);
				} catch (ApiException e) {
					
					e.printStackTrace();
				} finally {
					// Posted in finally so processMessage runs even after ApiException; a null
					// response then counts as a failure.
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Handles the feedback result
	 */
	@Override
	protected boolean processMessage(Message msg) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		if(feedbackResponse != null && feedbackResponse.isSuccess()) {
			// The text is cleared only on success, so a failed message stays in the field for
			// another try.
			problemsEdit.setText("");
			showSuccessDialog();
		} else {
			Toast.makeText(FeedbackActivity.this, R.string.email_send_failed, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.problems_layout);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
