/*
 * Backs an expandable list in which each group is an activity entry and its children are that
 * entry's comments. Callers push data through setActiveList, after which the list asks
 * getGroupCount, which also decides member mode by checking whether the context is a
 * MemberSettingActivity. getGroupView and getChildView then shift positions back by one in that
 * mode, because group 0 becomes a member header. A trailing footer group exists while the panel's
 * hasMore flag is set, and binding it asks the panel to load more. Row views are reused through
 * ViewHolder tags, and icons that finish loading later are matched back to their views by URL tag.
 */
package com.brareno.watch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.CommentMsgBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.data.ActiveLog;
import com.brareno.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group and child positions are list positions, not bean indexes: in member mode bean i sits at
 * group i+1, and the footer, when present, is always the last group.
 */
public class ActiveListAdapter extends BaseExpandableListAdapter {
  private Context context;
  private ActiveListPanel clickListener;
  private ExpandableListView expandableListView;
  /**
   * Both holder fields only remember the holder of the most recently bound row; each bind
   * reassigns them before use, so nothing carries over between rows.
   */
  private ViewHolder childHolder = null;
  private ViewHolder groupHolder = null;
  /**
   * Set only inside getGroupCount, so the offset used by getChildrenCount and getChildView is
   * whatever the last getGroupCount call decided.
   */
  private boolean isMemberMode = false;
  private ImageLoader imageLoader;
  public ArrayList<ActiveResultBean> activeList = new ArrayList<ActiveResultBean>();

  /**
   * Takes a bean index, not a group position, and returns null instead of throwing when the index
   * is out of range.
   */
  public ActiveResultBean getActiveBean(int groupPosition) {
    ActiveResultBean activeBean = null;
    try {
      activeBean = activeList.get(groupPosition);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return activeBean;
  }

  public CommentMsgBean getCommentBean(int groupPosition, int childPosition) {
    ArrayList<CommentMsgBean> commentList = null;
    try {
      commentList = activeList.get(groupPosition).getCommentList();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return commentList.get(childPosition);
  }

  /**
   * Refills the existing list instance rather than replacing it, so the public activeList field
   * keeps referring to the same object, then notifies the view to rebind.
   */
  public void setActiveList(List<ActiveResultBean> activeList) {
    try {
      this.activeList.clear();
      this.activeList.addAll(activeList);
      this.notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public ActiveListAdapter(Context context, ActiveListPanel clickListener, ExpandableListView expandableListView) {
    try {
      this.context = context;

      this.clickListener = clickListener;
      this.expandableListView = expandableListView;
      // Icons that arrive later are routed to whichever view in the list currently carries the URL
      // as its tag; if a recycled view has since been rebound to another URL, it is not found and
      // is left alone.
      this.imageLoader = new ImageLoader(context, new ImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
          ImageView imageView = (ImageView) ActiveListAdapter.this.expandableListView.findViewWithTag(url);
          if (imageView != null) {
            if (bitmap != null) {
              imageView.setImageBitmap(bitmap);
            } else {
              imageView.setImageResource(R.drawable.icon_default);
            }
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return getCommentBean(groupPosition, childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    try {
      // Header and footer views carry no tag, so a null tag means the recycled view is not a
      // comment row and a fresh one is inflated.
      if (convertView == null || convertView.getTag() == null) {

        convertView = LayoutInflater.from(context).inflate(R.layout.comment_msg_list_item, parent, false);

        childHolder = new ViewHolder();

        childHolder.containerView = convertView.findViewById(R.id.container2);
        childHolder.timeText = convertView.findViewById(R.id.comment_time);
        childHolder.nickName = convertView.findViewById(R.id.nick_name);
        childHolder.messageText = convertView.findViewById(R.id.comment_msg);

        childHolder.commentBgView = convertView.findViewById(R.id.commentBg);
        childHolder.headIcon = convertView.findViewById(R.id.userHeadIcon);
        childHolder.headLine = convertView.findViewById(R.id.hline);

        convertView.setTag(childHolder);

      } else {
        childHolder = (ViewHolder) convertView.getTag();
      }

      // Children are looked up with the same member-mode offset as getGroupView;
      // getChildrenCount uses the same index.
      final int beanPosition = groupPosition - (isMemberMode ? 1 : 0);
      final CommentMsgBean commentMsgBean = getCommentBean(beanPosition, childPosition);
      // Copies the parent entry's id onto the comment so the click and delete handlers can tell
      // which entry it belongs to.
      commentMsgBean.setActiveId(getActiveBean(beanPosition).getId());
      final Device sender = ToroApplication.userContext.getDeviceById(commentMsgBean.getDeviceId());

      // Comments whose sender is not a known device are hidden rather than removed, so the child
      // count still includes them.
      if (sender == null) {

        convertView.setVisibility(View.GONE);

      } else {

        convertView.setVisibility(View.VISIBLE);

        childHolder.headLine.setVisibility(View.GONE);

        // The first comment gets a different background from later ones, and only the last child
        // shows the separator line, which is reset to hidden on every bind because views are
        // recycled.
        if (childPosition == 0) {
          childHolder.commentBgView.setBackgroundResource(R.drawable.friendactivity_comment_detail_list);
        } else {
          childHolder.commentBgView.setBackgroundResource(R.drawable.friendactivity_comment_detail_list2);
        }

        if (isLastChild) {
          childHolder.headLine.setVisibility(View.VISIBLE);
        }
        childHolder.headIcon.setTag(sender.getHeadIcon());
        Bitmap bitmap = imageLoader.loadDeviceIcon(sender, 0, "", true, false, 1, "");
        if (bitmap != null) {
          childHolder.headIcon.setImageBitmap(bitmap);
        } else {
          childHolder.headIcon.setImageResource(R.drawable.icon_default);
        }

        childHolder.timeText.setText(TimeFormatter.formatTimeAgo(context, commentMsgBean.getTime()));
        childHolder.nickName.setText(sender.getNickName());
        childHolder.messageText.setText(commentMsgBean.getMsg());

        // The margins are rebuilt on every bind and converted through AppUtils.scalePixel instead
        // of being taken as raw pixels.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.leftMargin = AppUtils.scalePixel(context, 92);
        params1.rightMargin = AppUtils.scalePixel(context, 15);
        childHolder.commentBgView.setLayoutParams(params1);

        childHolder.containerView.setOnClickListener(clickListener);

        childHolder.containerView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View arg0) {
            // Only the author of a comment may delete it
            if (commentMsgBean.getDeviceId() == ToroApplication.userContext.getProfile().getDeviceId()) {
              clickListener.selectedComment = commentMsgBean;
              clickListener.activeBean = getActiveBean(beanPosition);
              clickListener.showDeletePopup();

              return true;
            }

            return false;
          }
        });
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {

    try {
      // Group positions with no bean behind them, such as the footer, have no children. With 3
      // beans in member mode and a footer, group 4 maps to index 3, which is not below 3, so the
      // result is 0.
      if (groupPosition - (isMemberMode ? 1 : 0) >= activeList.size()) {
        return 0;
      }

      if (isMemberMode) {
        // The member header at group 0 never has children; without this check it would map to
        // index -1.
        if (groupPosition == 0) {
          return 0;
        }
      }
      ArrayList<CommentMsgBean> commentList = activeList.get(groupPosition - (isMemberMode ? 1 : 0)).getCommentList();
      if (commentList != null) {
        return commentList.size();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return getActiveBean(groupPosition);
  }

  @Override
  public int getGroupCount() {
    try {
      // Recomputed on every call, so the header offset follows the context the adapter was built
      // with.
      isMemberMode = (context instanceof MemberSettingActivity);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Example: 3 beans in member mode with hasMore set gives 3 + 1 + 1 = 5 groups: header at 0,
    // beans at 1 to 3, footer at 4.
    if (isMemberMode) {
      return activeList.size() + 1 + (clickListener.hasMore ? 1 : 0);
    } else {
      return activeList.size() + (clickListener.hasMore ? 1 : 0);
    }
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    try {

      // Member page: the first group is the member header
      if (isMemberMode && groupPosition == 0) {

        if (convertView != null && convertView.getTag() != null) {
          groupHolder = (ViewHolder) convertView.getTag();
        }

        // The header is inflated fresh on every bind and handed to the activity to fill in, so it
        // never reuses the recycled view.
        convertView = LayoutInflater.from(context).inflate(R.layout.member_head_layout, null, false);

        if (context instanceof MemberSettingActivity) {
          ((MemberSettingActivity) context).setUpViews(convertView);
        }

        return convertView;
      }

      // Excludes the footer slot. In the 5-group example this admits positions below 4, which in
      // member mode are 1 to 3 after the header has returned.
      if (groupPosition < getGroupCount() - (clickListener.hasMore ? 1 : 0)) {

        final ActiveResultBean activeBean = getActiveBean(groupPosition - (isMemberMode ? 1 : 0));
        final Device sender = ToroApplication.userContext.getDeviceById(activeBean.getDevice_id());

        if (convertView == null || convertView.getTag() == null) {
          groupHolder = new ViewHolder();

          convertView = LayoutInflater.from(context).inflate(R.layout.active_item_view, parent, false);

          groupHolder.messageText = convertView.findViewById(R.id.msg);
          groupHolder.headIcon = convertView.findViewById(R.id.userHeadIcon);

          groupHolder.image = convertView.findViewById(R.id.image);
          groupHolder.toMapIcon = convertView.findViewById(R.id.toMap);
          groupHolder.timeText = convertView.findViewById(R.id.activeTime);
          groupHolder.commentIcon = convertView.findViewById(R.id.comment_view);
          groupHolder.containerView = convertView.findViewById(R.id.activeView1);
          groupHolder.activeView2 = convertView.findViewById(R.id.activeView2);

          groupHolder.bubbleTimeText = convertView.findViewById(R.id.text_bubble_time);
          groupHolder.bubbleWaveIcon = convertView.findViewById(R.id.img_bubble_wave);
          groupHolder.audioProgress = convertView.findViewById(R.id.progressbar_audio_prepareing);

          groupHolder.typeIcon = convertView.findViewById(R.id.typeImg);
          groupHolder.locationText = convertView.findViewById(R.id.activeLocation);
          groupHolder.locationTopView = convertView.findViewById(R.id.activeLocationTopView);
          convertView.setTag(groupHolder);
        } else {
          groupHolder = (ViewHolder) convertView.getTag();
        }

        if (sender != null) {

          convertView.setVisibility(View.VISIBLE);

          Bitmap bitmap = imageLoader.loadDeviceIcon(sender, 0, "", true, false, 1, "");
          if (bitmap != null) {
            groupHolder.headIcon.setImageBitmap(bitmap);
          } else {
            groupHolder.headIcon.setImageResource(R.drawable.icon_default);
          }

          // Tapping a sender's icon opens the member page with the device passed as a serialized
          // extra, or the personal settings page when the sender is the current user.
          if (sender != null) {
            groupHolder.headIcon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View arg0) {
                if (sender.getDeviceId() != ToroApplication.userContext.getUserId()) {
                  Intent intent = new Intent(context, MemberSettingActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("device", sender);
                  intent.putExtra("device", bundle);
                  context.startActivity(intent);
                } else {
                  Intent intent = new Intent(context, PersonalSettingActivity.class);
                  context.startActivity(intent);
                }
              }
            });
          }

          groupHolder.timeText.setText(TimeFormatter.formatTimestamp(context, activeBean.getTime(), "MM-dd HH:mm"));

          clickListener.loadImage(activeBean.getFile(), groupHolder.image);

          // The type string is comma-separated, and only entries whose first field parses as 1 get
          // a comment button, tagged with the bean so the panel knows which entry was tapped. A
          // first field that is not a number throws NumberFormatException, which is the only
          // exception this method catches.
          if (Integer.valueOf(activeBean.getType().split(",")[0]) == 1) {
            groupHolder.commentIcon.setTag(activeBean);
            groupHolder.commentIcon.setVisibility(View.VISIBLE);
            groupHolder.commentIcon.setOnClickListener(clickListener);
          } else {
            groupHolder.commentIcon.setVisibility(View.INVISIBLE);
          }

          // An empty message is replaced with a generated description and stored back on the bean,
          // so later binds of the same entry reuse it.
          if ("".equals(activeBean.getMsg())) {
            activeBean.setMsg(ActiveLog.getInstance(context).describe(activeBean));
          }
          String msg = activeBean.getMsg();

          // A blank message hides both the body and the location strip.
          if (StringUtil.isBlank(msg)) {

            groupHolder.messageText.setVisibility(View.GONE);
            groupHolder.locationTopView.setVisibility(View.GONE);

          } else {
            // Messages with coordinates are split on '#'. Example: "#Park#\nhello" gives ["",
            // "Park", "\nhello"]: location "Park" and body "hello".
            if (activeBean.getoLonlat() == null || msg.split("#").length < 2) {
              groupHolder.messageText.setText(msg);
              groupHolder.messageText.setVisibility(View.VISIBLE);
              groupHolder.locationTopView.setVisibility(View.GONE);

            } else {
              // Message with a location: the second '#'-separated part is the place name
              String[] msgArr = msg.split("#");
              groupHolder.locationTopView.setVisibility(View.VISIBLE);
              groupHolder.locationText.setText(msgArr[1]);

              // With exactly two parts, for example "#Park", there is only a place name and no
              // body.
              if (msgArr.length == 2) {
                groupHolder.messageText.setVisibility(View.GONE);
              } else {
                // The body begins after the second '#' and the newline that follows it. With
                // "#Park#\nhello", index is 4 and substring(7) returns "hello".
                int index = msg.substring(1).indexOf("#");
                groupHolder.messageText.setText(msg.substring(index + 3));
                groupHolder.messageText.setVisibility(View.VISIBLE);
              }
            }
          }

          // These parts of the layout are always reset to a fixed state, because a recycled view
          // may have been left in another state.
          groupHolder.activeView2.setVisibility(View.GONE);
          groupHolder.containerView.setVisibility(View.VISIBLE);
          groupHolder.audioProgress.setVisibility(View.GONE);

          groupHolder.locationTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
          });

          // Each group expands itself when it is bound, so comments are always shown without the
          // user opening the entry.
          clickListener.listView.expandGroup(groupPosition);

        } else {
          convertView.setVisibility(View.GONE);
        }

      } else {

        // Footer row: starts loading the next page when more items are available
        convertView = LayoutInflater.from(context).inflate(R.layout.foot_view, null);

        LinearLayout footview = convertView.findViewById(R.id.myloading);

        if (clickListener.hasMore) {

          // Clearing the flag before calling loadMore means later binds of the footer show it
          // hidden and do not request again until hasMore is set true. It also lowers
          // getGroupCount by one from then on.
          clickListener.hasMore = false;

          footview.setVisibility(View.VISIBLE);

          clickListener.loadMore();

        } else {

          footview.setVisibility(View.GONE);

        }

      }

    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    // Ids are plain positions, which change when the list or member mode changes, so they are
    // reported as unstable.
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

  /**
   * One holder class serves both row kinds: comment rows fill the container, time, nickname,
   * message, background, icon and separator fields, while entry rows fill the rest.
   */
  public class ViewHolder {
    public TextView messageText;
    public TextView timeText;
    public TextView nickName;
    public TextView bubbleTimeText;
    public TextView locationText;
    public ImageView headIcon;
    public ImageView image;
    public ImageView toMapIcon;
    public ImageView commentIcon;
    public ImageView bubbleWaveIcon;
    public ImageView headLine;
    public ImageView typeIcon;
    public View containerView;
    public View activeView2;
    public View audioProgress;
    public View commentBgView;
    public View locationTopView;
  }
}
