/*
 * Opens downloads.db once when the process starts and keeps one greenDAO session in a static
 * field, which getmDaoSession hands out.
 */
package com.galrivio.zy.common;

import android.app.Application;

import com.galrivio.zy.greendao.DaoMaster;
import com.galrivio.zy.greendao.DaoSession;

public class MyApplication extends Application {

  private static DaoSession mDaoSession;

  @Override
  public void onCreate() {
    super.onCreate();
    // On a schema version change this helper drops and recreates every table, so stored rows are
    // lost.
    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "downloads.db");
    mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
  }

  public static DaoSession getmDaoSession() {
    return mDaoSession;
  }
}
