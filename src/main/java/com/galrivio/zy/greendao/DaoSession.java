/*
 * Per-session holder built by DaoMaster.newSession. It clones the shared DaoConfig of each of the
 * two DAOs, gives each clone its own identity scope of the requested type, and registers the DAOs
 * so each entity class maps to its DAO. The getters return the same two DAO instances for the
 * whole session.
 */
package com.galrivio.zy.greendao;

import com.galrivio.zy.greendao.model.Cache;
import com.galrivio.zy.greendao.model.Downloading;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Holds one DAO per entity for a database session, in the shape greenDAO generates. */
public class DaoSession extends AbstractDaoSession {

  private final DownloadingDao downloadingDao;
  private final CacheDao cacheDao;

  public DaoSession(Database db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    super(db);

    // Cloning keeps this session's identity scope apart from other sessions made from the same
    // config map.
    DaoConfig downloadingDaoConfig = daoConfigMap.get(DownloadingDao.class).clone();
    downloadingDaoConfig.initIdentityScope(type);
    DaoConfig cacheDaoConfig = daoConfigMap.get(CacheDao.class).clone();
    cacheDaoConfig.initIdentityScope(type);

    downloadingDao = new DownloadingDao(downloadingDaoConfig, this);
    cacheDao = new CacheDao(cacheDaoConfig, this);

    registerDao(Downloading.class, downloadingDao);
    registerDao(Cache.class, cacheDao);
  }

  public DownloadingDao getDownloadingDao() {
    return downloadingDao;
  }

  public CacheDao getCacheDao() {
    return cacheDao;
  }
}
