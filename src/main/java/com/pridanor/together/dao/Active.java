/*
 * Row object for table tb_active, holding sixteen nullable fields with the string id as primary
 * key. When attached to a DaoSession by ActiveDao, it can delete, update and refresh itself and
 * load its comments lazily. A detached instance throws DaoException from delete, update and
 * refresh, and from getCommentList unless a list was already set. Getters and setters copy fields
 * in and out without checks.
 */
package com.pridanor.together.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table tb_active.
 */
public class Active {

    /**
     * Primary key. ActiveDao's readKey and getKey return it, and the comment query filters on it.
     */
    private String id;
    /**
     * Boxed types throughout, so null stands for a NULL column rather than 0.
     */
    private Long time;
    private Integer deviceId;
    private String type;
    private String oLonLat;
    private String content;
    private String file;
    private Integer action;
    private Integer sign;
    private String friend;
    private Integer status;
    private Integer onoff;
    private String mobile;
    private Integer from;
    private Integer inout;
    private Integer mode;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ActiveDao myDao;

    /**
     * Cached to-many result. Null means not loaded yet or reset, so the next getCommentList
     * queries again.
     */
    private List<Comment> commentList;

    public Active() {
    }

    /**
     * Key-only constructor; every other field stays null until set or refreshed.
     */
    public Active(String id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order that ActiveDao.readEntity reads, 0 to 15. A new
     * column must be added here and there together.
     */
    public Active(String id, Long time, Integer deviceId, String type, String oLonLat, String content, String file, Integer action, Integer sign, String friend, Integer status, Integer onoff, String mobile, Integer from, Integer inout, Integer mode) {
        this.id = id;
        this.time = time;
        this.deviceId = deviceId;
        this.type = type;
        this.oLonLat = oLonLat;
        this.content = content;
        this.file = file;
        this.action = action;
        this.sign = sign;
        this.friend = friend;
        this.status = status;
        this.onoff = onoff;
        this.mobile = mobile;
        this.from = from;
        this.inout = inout;
        this.mode = mode;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the session's ActiveDao for delete, update and refresh. A null session clears
        // both, detaching the entity.
        myDao = daoSession != null ? daoSession.getActiveDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOLonLat() {
        return oLonLat;
    }

    public void setOLonLat(String oLonLat) {
        this.oLonLat = oLonLat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getSign() {
        return sign;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOnoff() {
        return onoff;
    }

    public void setOnoff(Integer onoff) {
        this.onoff = onoff;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getInout() {
        return inout;
    }

    public void setInout(Integer inout) {
        this.inout = inout;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Comment> getCommentList() {
        if (commentList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. If two threads race, the first to assign wins and
            // the other result is dropped, so both callers get the same list.
            List<Comment> commentListNew = daoSession.getCommentDao()._queryActive_CommentList(id);
            synchronized (this) {
                if(commentList == null) {
                    commentList = commentListNew;
                }
            }
        }
        return commentList;
    }

    /**
     * Replaces the cached list in memory only. Nothing is written, and a later resetCommentList
     * discards it.
     */
    public void setComment(List<Comment> commentList) {
        this.commentList = commentList;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }       
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }       
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }       
        myDao.refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCommentList() {
        // Synchronized like the check-and-set in getCommentList, so a reset cannot interleave with
        // it. The next get needs an attached session.
        commentList = null;
    }

}
