/*
 * Wraps one ORMLite SQLite helper for the app database and forwards its create and upgrade
 * callbacks to listeners added through addDatabaseListener. Listeners must be added before the
 * database is first opened, because a callback only reaches listeners that are already in the
 * list.
 */
package com.zalrilio.hotel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;

public class TaiUDBHelper extends OrmLiteSqliteOpenHelper {

    private TaiUDBHelper(Context context, int dbVersion) {
        super(context, TaiUDBConstants.DB_NAME, null, dbVersion);
    }

    private static TaiUDBHelper instance;

    /**
     * The context and dbVersion matter only when no instance exists yet; later calls return the
     * existing helper unchanged. The application context is stored rather than the caller's.
     */
    public static TaiUDBHelper getInstance(Context context, int dbVersion) {
        synchronized (TaiUDBHelper.class) {
            Context appContext = context.getApplicationContext();
            if (instance == null) {
                synchronized (TaiUDBHelper.class) {
                    if (instance == null) {
                        instance = new TaiUDBHelper(appContext, dbVersion);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Calls each listener in the order it was added; with no listener registered, no tables are
     * created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        if (mListeners != null) {
            for (int i = 0, size = mListeners.size(); i < size; i++) {
                mListeners.get(i).onCreate(database, source);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source,
            int oldVersion, int newVersion) {
        if (mListeners != null) {
            for (int i = 0, size = mListeners.size(); i < size; i++) {
                mListeners.get(i).onUpgrade(database, source, oldVersion, newVersion);
            }
        }
    }

    /**
     * Clearing the singleton makes the next getInstance build a new helper, which may use a
     * different dbVersion.
     */
    @Override
    public void close() {
        super.close();
        instance = null;
    }

    /**
     * Created on the first add. The list allows duplicates, so a listener added twice receives
     * each callback twice.
     */
    private ArrayList<TaiUDBWatcher> mListeners;

    public void addDatabaseListener(TaiUDBWatcher listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<TaiUDBWatcher>();
        }

        mListeners.add(listener);
    }

    /**
     * Removes only the first matching entry, found by equals.
     */
    public void removeDatabaseListener(TaiUDBWatcher listener) {
        if (mListeners != null) {
            int index = mListeners.indexOf(listener);
            if (index >= 0) {
                mListeners.remove(index);
            }
        }
    }

}
