/*
 * Gives access to the single InsBeanDao, built from a private clone of the registered config so
 * that this session keeps its own entity cache, and registers UserInfo under that DAO. clear
 * empties that cache.
 */
package com.mt.downloader.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import model.UserInfo;

/**
 * The DAO session, written as greenDAO's generator writes it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig insBeanDaoConfig;

    private final InsBeanDao insBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from the shared config map.
        insBeanDaoConfig = daoConfigMap.get(InsBeanDao.class).clone();
        insBeanDaoConfig.initIdentityScope(type);

        insBeanDao = new InsBeanDao(insBeanDaoConfig, this);

        // Registration lets session-level calls on a UserInfo go through this DAO.
        registerDao(UserInfo.class, insBeanDao);
    }

    public void clear() {
        insBeanDaoConfig.clearIdentityScope();
    }

    public InsBeanDao getInsBeanDao() {
        return insBeanDao;
    }
}
