/*
 * Builds and rebuilds the app's ORMLite schema as a single TaiUDBWatcher. onCreate creates each
 * model's table if it is absent. onUpgrade drops every one of those tables and then calls
 * onCreate, so an upgrade discards all stored rows whatever the old and new version numbers are.
 * The helper that owns the database invokes these callbacks once this watcher is registered with
 * it, and both run on the ConnectionSource it passes in. The create and drop lists name the same
 * model classes in the same order, so a model added to one list must also be added to the other.
 */
package com.zalrilio.hotel.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalrilio.hotel.db.model.T_bar_table;
import com.zalrilio.hotel.db.model.Tr_bclass;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_billdetail2;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.db.model.Tr_cataprom;
import com.zalrilio.hotel.db.model.Tr_class;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.db.model.Tr_custype;
import com.zalrilio.hotel.db.model.Tr_dept;
import com.zalrilio.hotel.db.model.Tr_descback;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.db.model.Tr_give_comment;
import com.zalrilio.hotel.db.model.Tr_kitroom;
import com.zalrilio.hotel.db.model.Tr_paymethod;
import com.zalrilio.hotel.db.model.Tr_serv;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.db.model.Tr_stdmn_class;
import com.zalrilio.hotel.db.model.Tr_sysdata;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.db.model.Tr_ver;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;

public class DatabaseWatcher implements TaiUDBWatcher {

    /**
     * Private so that the only instance comes from getInstance.
     */
    private DatabaseWatcher() {

    }

    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static DatabaseWatcher instance;

    public static DatabaseWatcher getInstance() {
        // The whole check runs under the class lock, so concurrent first calls still produce just
        // one instance; the inner block takes that same lock again and repeats the test.
        synchronized (DatabaseWatcher.class) {
            if (instance == null) {
                synchronized (DatabaseWatcher.class) {
                    if (instance == null) {
                        instance = new DatabaseWatcher();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * createTableIfNotExists skips tables that already exist, so running this on a database that
     * already has some of the tables only adds the absent ones.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {
            TableUtils.createTableIfNotExists(source,Tr_ver.class);
            TableUtils.createTableIfNotExists(source,Tr_bclass.class);
            TableUtils.createTableIfNotExists(source,Tr_cata.class);
            TableUtils.createTableIfNotExists(source,Tr_cataadd.class);
            TableUtils.createTableIfNotExists(source,Tr_cataend.class);
            TableUtils.createTableIfNotExists(source,Tr_cataprom.class);
            TableUtils.createTableIfNotExists(source,Tr_class.class);
            TableUtils.createTableIfNotExists(source,Tr_cook.class);
            TableUtils.createTableIfNotExists(source,Tr_custype.class);
            TableUtils.createTableIfNotExists(source,Tr_dept.class);
            TableUtils.createTableIfNotExists(source,Tr_descback.class);
            TableUtils.createTableIfNotExists(source,Tr_distype.class);
            TableUtils.createTableIfNotExists(source,Tr_kitroom.class);
            TableUtils.createTableIfNotExists(source,Tr_paymethod.class);
            TableUtils.createTableIfNotExists(source,Tr_serv.class);
            TableUtils.createTableIfNotExists(source,Tr_stddetail.class);
            TableUtils.createTableIfNotExists(source,Tr_stdmn_class.class);
            TableUtils.createTableIfNotExists(source,Tr_table.class);
            TableUtils.createTableIfNotExists(source,Tr_user.class);
            TableUtils.createTableIfNotExists(source,Tr_bill.class);
            TableUtils.createTableIfNotExists(source,Tr_billdetail.class);
            TableUtils.createTableIfNotExists(source,Tr_billdetail2.class);
            TableUtils.createTableIfNotExists(source, Tr_sysdata.class);
            TableUtils.createTableIfNotExists(source, T_bar_table.class);
            TableUtils.createTableIfNotExists(source, Tr_give_comment.class);
        } catch (SQLException e) {
            // A failure stops creation at that table, so later tables are not created. The
            // exception is logged and rethrown, so the caller does not treat creation as done.
            LogUtils.error(this, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * oldVersion and newVersion are not read, so every version change takes the same
     * drop-and-recreate path and loses all rows in these tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source,
            int oldVersion, int newVersion) {
        try {
            // The true flag tells ORMLite to ignore drop errors, such as a table that does not
            // exist yet, so one absent table does not stop the rest from being dropped.
            TableUtils.dropTable(source,Tr_ver.class,true);
            TableUtils.dropTable(source,Tr_bclass.class,true);
            TableUtils.dropTable(source,Tr_cata.class,true);
            TableUtils.dropTable(source,Tr_cataadd.class,true);
            TableUtils.dropTable(source,Tr_cataend.class,true);
            TableUtils.dropTable(source,Tr_cataprom.class,true);
            TableUtils.dropTable(source,Tr_class.class,true);
            TableUtils.dropTable(source,Tr_cook.class,true);
            TableUtils.dropTable(source,Tr_custype.class,true);
            TableUtils.dropTable(source,Tr_dept.class,true);
            TableUtils.dropTable(source,Tr_descback.class,true);
            TableUtils.dropTable(source,Tr_distype.class,true);
            TableUtils.dropTable(source,Tr_kitroom.class,true);
            TableUtils.dropTable(source,Tr_paymethod.class,true);
            TableUtils.dropTable(source,Tr_serv.class,true);
            TableUtils.dropTable(source,Tr_stddetail.class,true);
            TableUtils.dropTable(source,Tr_stdmn_class.class,true);
            TableUtils.dropTable(source,Tr_table.class,true);
            TableUtils.dropTable(source,Tr_user.class,true);
            TableUtils.dropTable(source,Tr_bill.class,true);
            TableUtils.dropTable(source,Tr_billdetail.class,true);
            TableUtils.dropTable(source,Tr_billdetail2.class,true);
            TableUtils.dropTable(source,Tr_sysdata.class,true);
            TableUtils.dropTable(source,T_bar_table.class,true);
            TableUtils.dropTable(source,Tr_give_comment.class,true);
            // Recreates the dropped tables from the current model definitions; without this call
            // the upgraded database would have none of them.
            onCreate(database,source);
        } catch (SQLException e) {
            // Only a SQLException from the drops is caught and logged here. The RuntimeException
            // that onCreate throws on failure is not a SQLException, so it passes up to the
            // caller.
            LogUtils.error(this, e);
        }
    }
}
