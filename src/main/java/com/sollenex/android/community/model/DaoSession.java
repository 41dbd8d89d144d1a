/*
 * Gives one DAO per entity over a shared database, each with its own identity scope. The
 * constructor clones every config from the master's map, sets the scope type on the clone, builds
 * the DAO on that config and registers it under its entity class so generic session calls can find
 * it. clear() empties the six scopes but leaves the DAOs and the stored rows untouched.
 */
package com.sollenex.android.community.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own config cloned from the master's map.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Clones owned by this session; cloning keeps the identity scope out of the master's shared
     * config, so separate sessions do not share cached entities.
     */
    private final DaoConfig statusDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig talkDaoConfig;
    private final DaoConfig bizMessageDaoConfig;
    private final DaoConfig draftDaoConfig;
    private final DaoConfig iMGroupDaoConfig;

    private final StatusDao statusDao;
    private final UserDao userDao;
    private final TalkDao talkDao;
    private final BizMessageDao bizMessageDao;
    private final DraftDao draftDao;
    private final IMGroupDao iMGroupDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null if DaoMaster did not register StatusDao, and clone then throws
        // NullPointerException; the same holds for the five lookups below.
        statusDaoConfig = daoConfigMap.get(StatusDao.class).clone();
        statusDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        talkDaoConfig = daoConfigMap.get(TalkDao.class).clone();
        talkDaoConfig.initIdentityScope(type);

        bizMessageDaoConfig = daoConfigMap.get(BizMessageDao.class).clone();
        bizMessageDaoConfig.initIdentityScope(type);

        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);

        iMGroupDaoConfig = daoConfigMap.get(IMGroupDao.class).clone();
        iMGroupDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have scopes, because greenDAO's AbstractDao
        // takes its identity scope from the config it receives.
        statusDao = new StatusDao(statusDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        talkDao = new TalkDao(talkDaoConfig, this);
        bizMessageDao = new BizMessageDao(bizMessageDaoConfig, this);
        draftDao = new DraftDao(draftDaoConfig, this);
        iMGroupDao = new IMGroupDao(iMGroupDaoConfig, this);

        registerDao(Status.class, statusDao);
        registerDao(User.class, userDao);
        registerDao(Talk.class, talkDao);
        registerDao(BizMessage.class, bizMessageDao);
        registerDao(Draft.class, draftDao);
        registerDao(IMGroup.class, iMGroupDao);
    }

    /**
     * Drops cached entities so later loads read fresh rows; with IdentityScopeType.None no scope
     * exists and greenDAO's clearIdentityScope does nothing.
     */
    public void clear() {
        statusDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        talkDaoConfig.clearIdentityScope();
        bizMessageDaoConfig.clearIdentityScope();
        draftDaoConfig.clearIdentityScope();
        iMGroupDaoConfig.clearIdentityScope();
    }

    public StatusDao getStatusDao() {
        return statusDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public TalkDao getTalkDao() {
        return talkDao;
    }

    public BizMessageDao getBizMessageDao() {
        return bizMessageDao;
    }

    public DraftDao getDraftDao() {
        return draftDao;
    }

    public IMGroupDao getIMGroupDao() {
        return iMGroupDao;
    }

}
