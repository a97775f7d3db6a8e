/*
 * Shows a feed of shared activity items ("actives") in an expandable, pull-to-refresh list, and
 * adds or deletes comments on them. refresh() and loadMore() first fill activeList with up to 10
 * rows from the local database. They then call loadActives, whose worker thread calls
 * ApiRequests.share and drops comments from devices unknown to the user context. That thread posts
 * to ResultHandler on the main looper, which merges, filters and sorts the items newest first,
 * hands them to the adapter and saves the fetched page to the database. Comment add and delete
 * follow the same pattern: a worker thread stores the server response in a field, and
 * commentHandler applies it to activeBean's comment list. Overlay views for comment input, delete
 * confirmation and photo zoom are attached to the window's decor view and toggled by visibility.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.CommentMsgBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.CommentAddResponse;
import com.pridanor.together.api.response.CommentDeleteResponse;
import com.pridanor.together.api.response.ShareResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.dao.Active;
import com.pridanor.together.dao.ActiveDao;
import com.pridanor.together.dao.helper.ActiveHelper;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.view.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the click listener for every overlay button and as the RefreshableView listener. The
 * AMap camera callbacks onFinish and onCancel are empty.
 */
public class ActiveListPanel implements View.OnClickListener, AMap.CancelableCallback, RefreshableView.RefreshListener {
	
	/**
	 * This is the list the adapter displays. ResultHandler and loadMore reassign it to the result
	 * of BitmapLoader.filterActives, so callers must re-read the field rather than keep a
	 * reference.
	 */
	public List<ActiveResultBean> activeList = new ArrayList<ActiveResultBean>();
	
	// 0 = fetch newer actives (refresh), 1 = fetch older actives (load more)
	private int requestMode = 0;
	
	private View rootView;
	
	/**
	 * In load-more mode this is set from the server's hasNext flag. refresh() resets it to true.
	 */
	public boolean hasMore = false;
	
	/**
	 * It is static, so every panel instance shares one in-flight flag. loadMore skips while it is
	 * true, and ResultHandler clears it when the server answer arrives.
	 */
	public static boolean loading = false;
	
	/**
	 * Built by sendComment and appended to activeBean's comments only after the server confirms,
	 * with the server's time.
	 */
	private CommentMsgBean pendingComment = null;
	
	/**
	 * The active the comment input is aimed at, taken from the clicked view's tag.
	 * handleDeleteResult nulls it after a successful delete.
	 */
	public ActiveResultBean activeBean;
	
	/**
	 * Must be set before deleteSelectedComment runs. Its device id, active id and time identify
	 * the comment to the server.
	 */
	public CommentMsgBean selectedComment;
	
	public Activity activity;
	
	private View noShareView = null;
	
	private ShareResponse shareResponse = null;
	
	private CommentAddResponse commentAddResponse = null;
	
	private CommentDeleteResponse commentDeleteResponse = null;
	
	/**
	 * Written by the loadActives worker thread and read on the main thread by ResultHandler,
	 * together with shareResponse.
	 */
	private List<ActiveResultBean> fetchedActives = null;
	
	public ActiveListPanel self;
	
	private ActiveHelper activeHelper;
	
	private InputMethodManager inputMethodManager = null;
	
	protected View photoScaleView;
	
	protected View commentPanel;
	
	protected View deletePopup;
	
	private Button deleteButton;
	
	private Button cancelButton;
	
	private Button sendButton = null;
	
	public EditText commentInput = null;
	
	private ResultHandler resultHandler = null;
	

	public ExpandableListView listView;
	

	public ActiveListAdapter adapter;


	private RefreshableView refreshView;
	
	/**
	 * Built with the no-argument Handler, so messages run on the looper of the thread that created
	 * the panel. What 1 means an add result and what 2 means a delete result.
	 */
	Handler commentHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					handleCommentResult();
					break;
				case 2:
					handleDeleteResult();
					break;
				}
				// The adapter is re-given the list after either outcome, so a changed comment list
				// is redrawn.
				adapter.setActiveList(activeList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Used only to stop the pull-to-refresh indicator once a load finishes, whatever its outcome.
	 */
	Handler refreshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			refreshView.finishRefresh();
		}
		
	};
	
	/**
	 * Runs the request on a new thread. Its finally block always posts message 2, so
	 * handleDeleteResult runs even after an ApiException; in that case it sees whatever
	 * commentDeleteResponse last held.
	 */
	private void deleteComment(final int deviceId,final String activeId,final long time){
		showProgressDialog();
		new Thread(){

			@Override
			public void run() {
				super.run();
				try {
					commentDeleteResponse = ApiRequests.deleteComment(ToroApplication.userContext.getProfile(), deviceId, activeId, time);
				} catch (ApiException e) {
					e.printStackTrace();
				}finally{
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					commentHandler.sendEmptyMessage(2);
				}
			}
			
		}.start();
	}
	
	/**
	 * Mirrors deleteComment but posts message 1. The comment appears locally only when
	 * handleCommentResult finds a successful response.
	 */
	private void addComment(final int deviceId,final String activeId,final String msg){
		showProgressDialog();
		new Thread(){

			@Override
			public void run() {
				super.run();
				try {
					commentAddResponse = ApiRequests.addComment(ToroApplication.userContext.getProfile(), deviceId, activeId, msg);
				} catch (ApiException e) {
					e.printStackTrace();
				}finally{
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					commentHandler.sendEmptyMessage(1);
				}
			}
			
		}.start();;
	}
	
	public Device device;
	
	/**
	 * The time argument is the newest item's time for a refresh (0 fetches from the start) or the
	 * oldest item's time for load-more. Which one applies depends on requestMode, which the caller
	 * sets first.
	 */
	private void loadActives(final Device device,final long time){
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Loads only when device is null or matches the profile's device id. The early
					// return still runs the finally block, so ResultHandler is posted either way.
					if (device != null&&device.getDeviceId() != ToroApplication.userContext.getProfile().getDeviceId()) {
						return;
					}
					
					shareResponse = ApiRequests.share(ToroApplication.userContext.getProfile(), 0,requestMode,time);
					if (shareResponse != null && shareResponse.isSuccess()) {
						fetchedActives = shareResponse.getActiveResults();
						removeForeignComments(fetchedActives);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The message's what value is requestMode as read here, which ResultHandler
					// uses to pick the merge rule.
					resultHandler.sendEmptyMessageDelayed(requestMode, 50);
				}
			}
		}.start();
	}
	
	/**
	 * Mutates each active's comment list in place and keeps only comments whose device id the user
	 * context can resolve. Any exception stops the scan and is only logged.
	 */
	private void removeForeignComments(List<ActiveResultBean> actives){
		try {
			ArrayList<CommentMsgBean> comments;
			for(ActiveResultBean active : actives){
				comments = active.getCommentList();
				if (comments != null && comments.size() > 0) {
					CommentMsgBean comment = null;
					// After a removal, i is stepped back so the element that slid into the freed
					// slot is checked. For example, with [A, B, C] and B foreign at i=1, B is
					// removed, i becomes 0, then increments to 1 and C is checked.
					for(int i=0;i<comments.size();i++){
						comment = comments.get(i);
						if (ToroApplication.userContext.getDeviceById(comment.getDeviceId()) == null) {
							if (comments.contains(comment)) {
								comments.remove(comment);
								i--;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Bound to the main looper in the constructor, so list and view updates run on the UI thread
	 * even though the message comes from a worker.
	 */
	class ResultHandler extends Handler{

		public ResultHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				
				// On a failed or missing response the list is left unchanged, but the flags, the
				// enabled state and the refresh indicator are still reset below.
				if (shareResponse != null && shareResponse.isSuccess()) {
					switch (msg.what) {
					case 0:
						 activeList.addAll(0, fetchedActives);
						 // In refresh mode fetched actives set hasMore; an empty refresh result
						 // says nothing of older actives, so it keeps hasMore as it was.
						 hasMore = fetchedActives.size() > 0 ? true : hasMore;
						 noShareView.setVisibility(activeList.size() > 0 ? View.GONE : View.VISIBLE);
						break;
					case 1:
						// Load-more trusts the server's hasNext flag: 1 gives true, and any other
						// value gives false.
						hasMore = shareResponse.getHasNext() == 1 ? true : false;
						activeList.addAll(fetchedActives);
						break;
					}
					
					// Filtering and sorting run after both merge modes, so the prepend in mode 0
					// does not have to keep order itself.
					activeList = BitmapLoader.filterActives(activeList);
					Collections.sort(activeList, new TimeDescComparator());
	 				adapter.setActiveList(activeList);
					loading = false;
					//存库
					DBHelper helper = DBHelper.getInstance(activity);
					// Only the page just fetched is persisted. insertOrReplace overwrites rows
					// already cached, so a re-fetched active replaces its stored copy.
					helper.getDaoSession().getActiveDao().insertOrReplaceInTx(activeHelper.toActiveList(fetchedActives, helper.getDaoSession().getCommentDao()));
				}
				// Repeated outside the success branch so a failed request does not leave loadMore
				// blocked.
				loading = false;
				listView.setEnabled(true);
				refreshHandler.sendEmptyMessage(0);
				noShareView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	}
	
	
	 /**
	  * Orders actives by time, newest first, because it compares b2 against b1. For example, times
	  * 200 and 100 give 200.compareTo(100) = 1, so the 100 item sorts after the 200 item.
	  */
	 class TimeDescComparator implements Comparator{
		
		public int compareByTime(ActiveResultBean b1,ActiveResultBean b2){
			return Long.valueOf(b2.getTime()).compareTo(Long.valueOf(b1.getTime()));
		}

		@Override
		public int compare(Object object1, Object object2) {
			return compareByTime((ActiveResultBean) object1, (ActiveResultBean) object2);
		}
	}
	
	/**
	 * The panel is added to the decor view so it overlays the whole window, starting hidden.
	 * Clicking its background dismisses it through onClick.
	 */
	private void initCommentPanel(){
		try {
			ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
			commentPanel = LayoutInflater.from(activity).inflate(R.layout.add_comment_show_view, null);
			commentPanel.setVisibility(View.GONE);
			commentPanel.findViewById(R.id.comment_bg).setOnClickListener(this);
			commentInput = commentPanel.findViewById(R.id.commentmsg);
			sendButton = commentPanel.findViewById(R.id.sendcomment);
			sendButton.setOnClickListener(this);
			rootView.addView(commentPanel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initDeletePanel(){
		try {
			ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
			deletePopup = LayoutInflater.from(activity).inflate(R.layout.delete_comment_msg_popview,null);
			deletePopup.setVisibility(View.GONE);
			deletePopup.findViewById(R.id.delete_comment_bg).setOnClickListener(this);
			deleteButton = deletePopup.findViewById(R.id.delete_comment);
			cancelButton = deletePopup.findViewById(R.id.cancel_comment);
			cancelButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			rootView.addView(deletePopup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters here: rootView, listView and noShareView must be found before initListView
	 * builds the adapter around self. Any failure leaves the remaining fields null and is only
	 * logged.
	 */
	public ActiveListPanel(Activity activity, int resLayoutId) {
		try {
			this.activity = activity;
			activeHelper = new ActiveHelper();
			inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			self = this;
			this.rootView = LayoutInflater.from(activity).inflate(resLayoutId, null);
			this.activeList.clear();
			// Passing the main looper means ResultHandler runs on the UI thread even when the
			// panel is constructed elsewhere.
			resultHandler = new ResultHandler(activity.getMainLooper());
			this.listView = rootView.findViewById(R.id.msg_expandlist);
			noShareView = rootView.findViewById(R.id.no_share);
			device = (ToroApplication.userContext.getProfile());
			
			initPhotoView();
			initCommentPanel();
			initDeletePanel();
			initListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProgressDialog progressDialog = null;
	
	/**
	 * Creates a new dialog on each call, and the worker threads dismiss it in their finally
	 * blocks.
	 */
	private void showProgressDialog(){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.edit_commit_waiting));
		progressDialog.show();
	}
	
	private void handleCommentResult(){
		try {
			if (commentAddResponse != null && commentAddResponse.isSuccess()) {
				if (pendingComment != null && activeBean != null) {
					// The server's time becomes the comment's time, which is the value a later
					// delete sends to identify it.
					pendingComment.setTime(commentAddResponse.getTime());
					if (activeBean.getCommentList() == null) {
						ArrayList<CommentMsgBean> commentList = new ArrayList<CommentMsgBean>();
						commentList.add(pendingComment);
						activeBean.setCommentList(commentList);
					}else{
						activeBean.getCommentList().add(pendingComment);
					}
				}
				Toast.makeText(activity, commentAddResponse.getMessage(activity), 0).show();
			}else{
				Toast.makeText(activity, R.string.comment_failded, 0).show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success the comment is removed by equality from activeBean's list, and both selections
	 * are cleared.
	 */
	private void handleDeleteResult(){
		try {
			if (commentDeleteResponse != null && commentDeleteResponse.isSuccess()) {
				activeBean.getCommentList().remove(selectedComment);
				selectedComment = null;
				activeBean = null;
				Toast.makeText(activity, commentDeleteResponse.getMessage(activity), 0).show();
			}else{
				Toast.makeText(activity, R.string.refresh_failed, 0).show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The popup is hidden before the request starts. A null selectedComment throws inside the try
	 * and is only logged.
	 */
	private void deleteSelectedComment(){
		try {
			hideDeletePopup();
			deleteComment(Integer.valueOf(selectedComment.getDeviceId()), selectedComment.getActiveId(), selectedComment.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendComment(){
		try {
			String commentMsg = commentInput.getText().toString().trim();
			// Because trim runs first and "".contains(x) is true only for an empty x,
			// whitespace-only input is rejected with a toast.
			if(commentMsg != null && !"".contains(commentMsg)){
				hideCommentInput();
				pendingComment = new CommentMsgBean();
				pendingComment.setActiveId(activeBean.getId());
				pendingComment.setMsg(commentMsg);
				pendingComment.setDeviceId(ToroApplication.userContext.getProfile().getDeviceId());
				pendingComment.setNickName(ToroApplication.userContext.getProfile().getNickName());
				// The request uses the active owner's device id from activeBean, while the comment
				// records the current profile's device and nickname.
				addComment(activeBean.getDevice_id(),pendingComment.getActiveId(),pendingComment.getMsg());
			}else{
				Toast.makeText(activity, R.string.comment_msg_not_null, 0).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public View getView() {
		return rootView;
	}
	
	public void showPhoto(Bitmap bitmap){
		try {
			ImageView photoView = photoScaleView.findViewById(R.id.photo);
			photoView.setImageBitmap(bitmap);
			// Pivot type 1 with 0.5 scales from the view's own centre, so the photo grows from
			// nothing to full size over 300 ms.
			ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
			animation.setDuration(300L);
			photoScaleView.startAnimation(animation);
			photoScaleView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.comment_view:
				activeBean = (ActiveResultBean) v.getTag();
				showCommentInput();
				break;
			case R.id.comment_bg:
				hideCommentInput();
				break;
			case R.id.sendcomment:
				sendComment();
				break;
			case R.id.delete_comment_bg:
			case R.id.cancel_comment:
				hideDeletePopup();
				break;
			case R.id.delete_comment:
				deleteSelectedComment();
				break;
			case R.id.scaleOutView:
				photoScaleView.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh(RefreshableView refreshView) {
		try {
			requestMode = 0;
			// activeList is sorted newest first, so index 0 holds the newest time, which is sent
			// so the server returns newer items.
			if (activeList.size() > 0) {
				loadActives(device, activeList.get(0).getTime());
			}else {
				loading = false;
				loadActives(device, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadImage(String absolutePath,final ImageView imageView){
		try {
			if(absolutePath != null && !"".equals(absolutePath)){
				imageView.setVisibility(View.VISIBLE);
				// The bitmap returned directly is shown at once when it is not null. The listener
				// covers a bitmap that arrives later, and both paths store it in the tag.
				Bitmap bitmap = new ImageLoader(activity,new ImageLoader.OnImageLoadListener() {
					public void onImageLoaded(String url, Bitmap bitmap) {
						if(imageView!=null&&bitmap!=null){
							imageView.setImageBitmap(bitmap);
							imageView.setTag(bitmap);
						}
					}
				}).loadDeviceIcon(null, 0,absolutePath, true, false,2,"");
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setTag(bitmap);
				}
				// Zooming reads the bitmap from the tag, so a click before any bitmap has loaded
				// does nothing.
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bitmap photo = (Bitmap) v.getTag();
						if(photo != null){
							showPhoto(photo);
						}
					}
				});
			}else{
				imageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initPhotoView()
	{
		try {
			photoScaleView = LayoutInflater.from(activity).inflate(R.layout.photo_scale_out, null);
			photoScaleView.findViewById(R.id.scaleOutView).setOnClickListener(this);
			ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
			photoScaleView.setVisibility(View.GONE);
			rootView.addView(photoScaleView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showCommentInput(){
		try {
			commentInput.setText("");
			commentPanel.setVisibility(View.VISIBLE);
			inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideCommentInput(){
		try {
			commentPanel.setVisibility(View.GONE);
			// The keyboard is hidden 100 ms after the panel, through a Handler on the calling
			// thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(),0);
				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initListView(){
		try {
			adapter = new ActiveListAdapter(activity, self, listView);
			listView.setAdapter(adapter);
			// Returning true consumes group clicks, so groups never expand or collapse from a tap.
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView elv, View arg1,int groupPosition, long id) {
					ActiveResultBean activeResultBean = adapter.activeList.get(groupPosition);
					String contentMsg = activeResultBean.getMsg();
					String backGroundUrl = activeResultBean.getFile();
					return true;
				}
			});
			refreshView = rootView.findViewById(R.id.refresh_root);
			refreshView.setRefreshListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The synchronized keyword guards only this instance, while loading is static and shared
	 * across all instances.
	 */
	public synchronized void loadMore(){
		try {
			if (!loading) {
				loading = true;
				listView.setEnabled(false);
				requestMode = 1;
				long time = 0;
				if (activeList.size()>0) {
					// The oldest shown item's time is the cursor. With an empty list it stays 0.
					time = activeList.get(activeList.size()-1).getTime();
				}
				DBHelper helper = DBHelper.getInstance(activity);
				// The cache is read before the network: up to 10 stored rows older than the cursor
				// are merged at once. The local activeList below shadows the field, hence
				// this.activeList.
				String sqlWhere = "WHERE time < ? ORDER BY time DESC LIMIT 10";
				List<Active> activeList = helper.getDaoSession().getActiveDao().queryRawCreate(sqlWhere, time).list();
				if (activeList != null && activeList.size() > 0) {
					this.activeList.addAll(activeHelper.toActiveBeanList(activeList));
					this.activeList = BitmapLoader.filterActives(this.activeList);
					Collections.sort(this.activeList, new TimeDescComparator());
					adapter.setActiveList(this.activeList);
				}
				// The server is asked for the same older page. ResultHandler appends it and sets
				// hasMore from hasNext.
				loadActives(device, time);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void refresh(){
		try {
			if (device != null) {
				// device types 4, 5 and 6 hide the no-share hint
				if (device.getDeviceType() != 4 && device.getDeviceType() != 5 && device.getDeviceType() != 6) {
					noShareView.setVisibility(View.VISIBLE);
				}else {
					noShareView.setVisibility(View.GONE);
				}
			}else{
				rootView.findViewById(R.id.no_share).setVisibility(View.GONE);
			}
			activeList.clear();
			hasMore = true;
			noShareView.setVisibility(View.GONE);
			DBHelper helper = DBHelper.getInstance(activity);
			// The 10 newest cached rows are shown immediately, and the network refresh below
			// merges newer items on top.
			List<Active> activeList = helper.getDaoSession().queryBuilder(Active.class).orderDesc(ActiveDao.Properties.Time).limit(10).list();
			if (activeList != null && activeList.size() > 0) {
				this.activeList.addAll(activeHelper.toActiveBeanList(activeList));
			}
			// Time 0 fetches from the start as a refresh; load-more waits for its answer.
			loading = true;
			requestMode = 0;
			loadActives(device, 0);
			adapter.setActiveList(this.activeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing in this class calls it. It only makes the popup visible, so selectedComment and
	 * activeBean must be set beforehand.
	 */
	public void showDeletePopup(){
		deletePopup.setVisibility(View.VISIBLE);
	}
	
	public void hideDeletePopup(){
		deletePopup.setVisibility(View.GONE);
	}
	
	@Override
	public void onFinish() {
		
	}
	
	@Override
	public void onCancel() {
		
	}

}
