package com.solravex.imemodule.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BlessingDao;
import unnamed.BlessingDaoImpl;
import unnamed.ClipboardDao;
import unnamed.ClipboardDao2;
import unnamed.ExtraDao;
import unnamed.ExtraDaoImpl;
import unnamed.FunItemDao;
import unnamed.FunItemDaoImpl;
import unnamed.PhraseDao;
import unnamed.PhraseDaoImpl;
import unnamed.ToolbarDao;
import unnamed.ToolbarDaoImpl;
import unnamed.UsedSymbolDao;
import unnamed.UsedSymbolDao2;

/**
 * The implementation that Room.databaseBuilder loads for DataBaseKT (the name Room looks up): the
 * schema of version 8, its check after each migration, and the DAOs.
 */
@SuppressWarnings("all")
public final class DataBaseKT_Impl extends DataBaseKT {
    /** Stored in room_master_table; a database written with another schema fails to open. */
    static final String IDENTITY_HASH = "e8690b944917d45769ac24071c53274f";

    static final String[] TABLES = {"clipboard", "phrase", "skbfun", "festival_reminder", "side_symbol", "usedSymbol"};

    private volatile ClipboardDao _clipboardDao;

    private volatile BlessingDao _blessingDao;

    private volatile PhraseDao _phraseDao;

    private volatile ExtraDao _extraDao;

    private volatile FunItemDao _funItemDao;

    private volatile UsedSymbolDao _usedSymbolDao;

    private volatile ToolbarDao _toolbarDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // The same tables and indexes that the migrations leave in version 8.
                db.execSQL("CREATE TABLE IF NOT EXISTS `clipboard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL, `isKeep` INTEGER NOT NULL, `time` INTEGER NOT NULL, `normalizedHash` TEXT NOT NULL DEFAULT '', `contentType` TEXT NOT NULL DEFAULT 'TEXT', `lastUsedAt` INTEGER NOT NULL DEFAULT 0, `useCount` INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_clipboard_content` ON `clipboard` (`content`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `phrase` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL, `title` TEXT NOT NULL DEFAULT '', `category` TEXT NOT NULL DEFAULT '默认', `isKeep` INTEGER NOT NULL, `t9` TEXT NOT NULL, `qwerty` TEXT NOT NULL, `lx17` TEXT NOT NULL, `time` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, `lastUsedAt` INTEGER NOT NULL DEFAULT 0, `useCount` INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_phrase_content` ON `phrase` (`content`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_phrase_category` ON `phrase` (`category`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `skbfun` (`name` TEXT NOT NULL, `isKeep` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`, `isKeep`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `festival_reminder` (`festivalCode` TEXT NOT NULL, `festivalName` TEXT NOT NULL, `dateEpochDay` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `seenAt` INTEGER NOT NULL, PRIMARY KEY(`festivalCode`, `dateEpochDay`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `side_symbol` (`symbolKey` TEXT NOT NULL, `symbolValue` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`symbolKey`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `usedSymbol` (`symbol` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`symbol`))");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                final TableInfo[] expected = {
                        table("clipboard", new Object[][]{
                                {"id", "INTEGER", 1}, {"content", "TEXT", 0}, {"isKeep", "INTEGER", 0}, {"time", "INTEGER", 0},
                                {"normalizedHash", "TEXT", 0}, {"contentType", "TEXT", 0}, {"lastUsedAt", "INTEGER", 0}, {"useCount", "INTEGER", 0}},
                                index("index_clipboard_content", true, "content")),
                        table("phrase", new Object[][]{
                                {"id", "INTEGER", 1}, {"content", "TEXT", 0}, {"title", "TEXT", 0}, {"category", "TEXT", 0},
                                {"isKeep", "INTEGER", 0}, {"t9", "TEXT", 0}, {"qwerty", "TEXT", 0}, {"lx17", "TEXT", 0},
                                {"time", "INTEGER", 0}, {"updatedAt", "INTEGER", 0}, {"lastUsedAt", "INTEGER", 0}, {"useCount", "INTEGER", 0}},
                                index("index_phrase_content", true, "content"), index("index_phrase_category", false, "category")),
                        table("skbfun", new Object[][]{{"name", "TEXT", 1}, {"isKeep", "INTEGER", 2}, {"position", "INTEGER", 0}}),
                        table("festival_reminder", new Object[][]{
                                {"festivalCode", "TEXT", 1}, {"festivalName", "TEXT", 0}, {"dateEpochDay", "INTEGER", 2},
                                {"createdAt", "INTEGER", 0}, {"seenAt", "INTEGER", 0}}),
                        table("side_symbol", new Object[][]{{"symbolKey", "TEXT", 1}, {"symbolValue", "TEXT", 0}, {"type", "TEXT", 0}}),
                        table("usedSymbol", new Object[][]{{"symbol", "TEXT", 1}, {"type", "TEXT", 0}, {"time", "INTEGER", 0}}),
                };
                for (TableInfo info : expected) {
                    final TableInfo existing = TableInfo.read(db, info.name);
                    if (!info.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, info.name + "(" + DataBaseKT.class.getName() + ").\n Expected:\n" + info + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /** Columns as {name, type, primary key position}; every column is NOT NULL. */
    private static TableInfo table(final String name, final Object[][] columns, final TableInfo.Index... indices) {
        final Map<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
        for (Object[] column : columns) {
            _columns.put((String) column[0], new TableInfo.Column((String) column[0], (String) column[1], true, (Integer) column[2], null, TableInfo.CREATED_FROM_ENTITY));
        }
        return new TableInfo(name, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(Arrays.asList(indices)));
    }

    private static TableInfo.Index index(final String name, final boolean unique, final String column) {
        return new TableInfo.Index(name, unique, Arrays.asList(column), Arrays.asList("ASC"));
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ClipboardDao clipboardDao() {
        if (_clipboardDao != null) {
            return _clipboardDao;
        }
        synchronized (this) {
            if (_clipboardDao == null) {
                _clipboardDao = new ClipboardDao2(this);
            }
            return _clipboardDao;
        }
    }

    @Override
    public BlessingDao blessingDao() {
        if (_blessingDao != null) {
            return _blessingDao;
        }
        synchronized (this) {
            if (_blessingDao == null) {
                _blessingDao = new BlessingDaoImpl(this);
            }
            return _blessingDao;
        }
    }

    @Override
    public PhraseDao phraseDao() {
        if (_phraseDao != null) {
            return _phraseDao;
        }
        synchronized (this) {
            if (_phraseDao == null) {
                _phraseDao = new PhraseDaoImpl(this);
            }
            return _phraseDao;
        }
    }

    @Override
    public ExtraDao extraDao() {
        if (_extraDao != null) {
            return _extraDao;
        }
        synchronized (this) {
            if (_extraDao == null) {
                _extraDao = new ExtraDaoImpl(this);
            }
            return _extraDao;
        }
    }

    @Override
    public FunItemDao funItemDao() {
        if (_funItemDao != null) {
            return _funItemDao;
        }
        synchronized (this) {
            if (_funItemDao == null) {
                _funItemDao = new FunItemDaoImpl(this);
            }
            return _funItemDao;
        }
    }

    @Override
    public UsedSymbolDao usedSymbolDao() {
        if (_usedSymbolDao != null) {
            return _usedSymbolDao;
        }
        synchronized (this) {
            if (_usedSymbolDao == null) {
                _usedSymbolDao = new UsedSymbolDao2(this);
            }
            return _usedSymbolDao;
        }
    }

    @Override
    public ToolbarDao toolbarDao() {
        if (_toolbarDao != null) {
            return _toolbarDao;
        }
        synchronized (this) {
            if (_toolbarDao == null) {
                _toolbarDao = new ToolbarDaoImpl(this);
            }
            return _toolbarDao;
        }
    }
}
