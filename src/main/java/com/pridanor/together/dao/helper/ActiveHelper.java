/*
 * Converts between stored Active rows and ActiveResultBean API objects in both directions, copying
 * the same sixteen scalar fields each way and turning nested comments into the matching type. The
 * reading side (toActiveBeanList) builds comment beans that point back to their active's id, then
 * lets each bean normalise itself with fixFields. The writing side (toActiveList) can also persist
 * the converted comments through a CommentDao before attaching them, so a caller that passes a dao
 * gets the comments saved as a side effect.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.CommentMsgBean;
import com.pridanor.together.dao.Active;
import com.pridanor.together.dao.Comment;
import com.pridanor.together.dao.CommentDao;

import java.util.ArrayList;
import java.util.List;

public class ActiveHelper {

    /**
     * Returns a new list in input order with one bean per Active; an empty input gives an empty
     * list.
     */
    public List<ActiveResultBean> toActiveBeanList(List<Active> activeList){
        List<ActiveResultBean> activeResultBeans = new ArrayList<>();
        for(Active a : activeList){
            ActiveResultBean bean = new ActiveResultBean ();
            bean.setId(a.getId());
            bean.setAction(a.getAction());
            bean.setContent(a.getContent());
            bean.setDevice_id(a.getDeviceId());
            bean.setFile(a.getFile());
            bean.setFriend(a.getFriend());
            bean.setFrom(a.getFrom());
            bean.setInout(a.getInout());
            bean.setMobile(a.getMobile());
            bean.setMode(a.getMode());
            bean.setO_lonlat(a.getOLonLat());
            bean.setOnoff(a.getOnoff());
            bean.setSign(a.getSign());
            bean.setStatus(a.getStatus());
            bean.setTime(a.getTime());
            bean.setType(a.getType());

            // The comment list is set only when the active has at least one comment; otherwise the
            // bean keeps the comment list it was created with.
            if(a.getCommentList().size() > 0){
                ArrayList<CommentMsgBean> commentMsgBeens = new ArrayList<>();
                for(Comment c : a.getCommentList()){
                    CommentMsgBean commentMsgBean = new CommentMsgBean ();
                    commentMsgBean.setDeviceId(c.getDeviceId());
                    commentMsgBean.setMsg(c.getMsg());
                    commentMsgBean.setNickName(c.getNickName());
                    commentMsgBean.setTime(c.getTime());
                    // Each comment bean records the id of the active it came from, not a value
                    // read from the Comment itself.
                    commentMsgBean.setActiveId(a.getId());
                    commentMsgBeens.add(commentMsgBean);
                }
                bean.setCommentList(commentMsgBeens);
            }
            // A failure in fixFields is only printed; the bean is still added, so one bad row does
            // not drop the rest of the list.
            try {
                bean.fixFields();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            activeResultBeans.add(bean);
        }

        return activeResultBeans;
    }

    /**
     * Mirror of toActiveBeanList; dao may be null, in which case the comments are built and
     * attached but nothing is written.
     */
    public List<Active> toActiveList(List<ActiveResultBean> activeResultBeans,CommentDao dao){
        List<Active> actives = new ArrayList<>();
        for(ActiveResultBean a : activeResultBeans){
            Active active = new Active();
            active.setId(a.getId());
            active.setAction(a.getAction());
            active.setContent(a.getContent());
            active.setDeviceId(a.getDevice_id());
            active.setFile(a.getFile());
            active.setFriend(a.getFriend());
            active.setFrom(a.getFrom());
            active.setInout(a.getInout());
            active.setMobile(a.getMobile());
            active.setMode(a.getMode());
            active.setOLonLat(a.getO_lonlat());
            active.setOnoff(a.getOnoff());
            active.setSign(a.getSign());
            active.setStatus(a.getStatus());
            active.setTime(a.getTime());
            active.setType(a.getType());
            if(a.getCommentList().size() > 0){
                List<Comment> comments = new ArrayList<>();
                for(CommentMsgBean commentMsgBean : a.getCommentList()){
                    Comment c = new Comment();
                    c.setDeviceId(commentMsgBean.getDeviceId());
                    c.setMsg(commentMsgBean.getMsg());
                    c.setNickName(commentMsgBean.getNickName());
                    c.setTime(commentMsgBean.getTime());
                    c.setId(a.getId());
                    comments.add(c);
                }
                // insertOrReplaceInTx writes the whole batch in one transaction, replacing rows
                // with the same key instead of failing on them.
                if(dao != null){
                    dao.insertOrReplaceInTx(comments);
                }
                active.setComment(comments);
            }
            actives.add(active);
        }
        return actives;
    }

}
