package com.pridanor.together.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig activeDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig communicationDaoConfig;
    private final DaoConfig dateListDaoConfig;
    private final DaoConfig footDaoConfig;
    private final DaoConfig msgDaoConfig;
    private final DaoConfig powerDaoConfig;
    private final DaoConfig stepDaoConfig;
    private final DaoConfig sysMsgDaoConfig;

    private final ActiveDao activeDao;
    private final CommentDao commentDao;
    private final CommunicationDao communicationDao;
    private final DateListDao dateListDao;
    private final FootDao footDao;
    private final MsgDao msgDao;
    private final PowerDao powerDao;
    private final StepDao stepDao;
    private final SysMsgDao sysMsgDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        activeDaoConfig = daoConfigMap.get(ActiveDao.class).clone();
        activeDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        communicationDaoConfig = daoConfigMap.get(CommunicationDao.class).clone();
        communicationDaoConfig.initIdentityScope(type);

        dateListDaoConfig = daoConfigMap.get(DateListDao.class).clone();
        dateListDaoConfig.initIdentityScope(type);

        footDaoConfig = daoConfigMap.get(FootDao.class).clone();
        footDaoConfig.initIdentityScope(type);

        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        powerDaoConfig = daoConfigMap.get(PowerDao.class).clone();
        powerDaoConfig.initIdentityScope(type);

        stepDaoConfig = daoConfigMap.get(StepDao.class).clone();
        stepDaoConfig.initIdentityScope(type);

        sysMsgDaoConfig = daoConfigMap.get(SysMsgDao.class).clone();
        sysMsgDaoConfig.initIdentityScope(type);

        activeDao = new ActiveDao(activeDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        communicationDao = new CommunicationDao(communicationDaoConfig, this);
        dateListDao = new DateListDao(dateListDaoConfig, this);
        footDao = new FootDao(footDaoConfig, this);
        msgDao = new MsgDao(msgDaoConfig, this);
        powerDao = new PowerDao(powerDaoConfig, this);
        stepDao = new StepDao(stepDaoConfig, this);
        sysMsgDao = new SysMsgDao(sysMsgDaoConfig, this);

        registerDao(Active.class, activeDao);
        registerDao(Comment.class, commentDao);
        registerDao(Communication.class, communicationDao);
        registerDao(DateList.class, dateListDao);
        registerDao(Foot.class, footDao);
        registerDao(Msg.class, msgDao);
        registerDao(Power.class, powerDao);
        registerDao(Step.class, stepDao);
        registerDao(SysMsg.class, sysMsgDao);
    }
    
    /** Clears the identity scopes, so the next queries read fresh entities from the database. */
    public void clear() {
        activeDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        communicationDaoConfig.getIdentityScope().clear();
        dateListDaoConfig.getIdentityScope().clear();
        footDaoConfig.getIdentityScope().clear();
        msgDaoConfig.getIdentityScope().clear();
        powerDaoConfig.getIdentityScope().clear();
        stepDaoConfig.getIdentityScope().clear();
        sysMsgDaoConfig.getIdentityScope().clear();
    }

    public ActiveDao getActiveDao() {
        return activeDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public CommunicationDao getCommunicationDao() {
        return communicationDao;
    }

    public DateListDao getDateListDao() {
        return dateListDao;
    }

    public FootDao getFootDao() {
        return footDao;
    }

    public MsgDao getMsgDao() {
        return msgDao;
    }

    public StepDao getStepDao() {
        return stepDao;
    }

    public SysMsgDao getSysMsgDao() {
        return sysMsgDao;
    }

}
