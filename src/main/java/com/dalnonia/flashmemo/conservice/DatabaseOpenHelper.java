/*
 * Opens the app's SQLite database through ORMLite. On first creation it builds twelve tables and
 * two asset indexes, then copies rows from an older database file if one exists. On upgrade it
 * replays the SQL steps from DatabaseUpdateHelper whose version is above the stored one, and the
 * schema version comes from that same list. Callers then reach data through nine service getters,
 * each building its service once per helper and passing this helper in, and through a single-value
 * query method. onCreate must create the tables before copyData runs, because the copy inserts
 * through the DAOs of those tables.
 */
package com.dalnonia.flashmemo.conservice;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalnonia.flashmemo.contract.IAssetService;
import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.contract.IObjDeleteService;
import com.dalnonia.flashmemo.contract.IParamService;
import com.dalnonia.flashmemo.contract.IPlatformService;
import com.dalnonia.flashmemo.contract.IServerIndexService;
import com.dalnonia.flashmemo.contract.ISysLoginUserService;
import com.dalnonia.flashmemo.contract.ISysParamService;
import com.dalnonia.flashmemo.contract.IUserInfoService;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.model.FMObjDelete;
import com.dalnonia.flashmemo.model.FMParam;
import com.dalnonia.flashmemo.model.FMPlatform;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.model.FMResourceToAsset;
import com.dalnonia.flashmemo.model.FMServerIndexs;
import com.dalnonia.flashmemo.model.FMSysLoginUser;
import com.dalnonia.flashmemo.model.FMSysParam;
import com.dalnonia.flashmemo.model.FMTempForSearch;
import com.dalnonia.flashmemo.model.FMUserInfo;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.CursorToModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.util.List;

import android.database.sqlite.SQLiteDatabase;

/**
 * ORMLite helper on the platform's SQLite. It builds the schema, moves rows from the older plain "flashmemo.db"
 * file on first creation, and hands out services that are bound to this helper and created on
 * first use.
 */
public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper
{
    /**
     * Kept for copyData, which needs it to resolve the old database file and open it with a second
     * helper.
     */
    public Context context;
    private final static String DB_NAME = "data.db";
    /**
     * Read once when the class loads. The platform compares it with the stored version to choose
     * between onCreate and onUpgrade. While the update list is empty it is 1.
     */
    private final static int DB_VSERSION = DatabaseUpdateHelper.getDatabaseMaxVersion();

    public DatabaseOpenHelper(Context context)
    {
        // The null cursor factory leaves the platform's default cursors in place.
        super(context, DB_NAME, null, DB_VSERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Tables come first because copyData inserts through their DAOs. createTable only logs its
        // errors, so copyData still runs even if some table could not be created.
        createTable(sqLiteDatabase, connectionSource);
        copyData(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Steps run in list order, and every step above oldVersion runs. Upgrading from 2 with
            // steps at versions 1, 2, 3 and 4 executes only 3 and 4. Null or blank Sql entries are
            // skipped, and newVersion is not read.
            List<DataVersion> listSqlModel = DatabaseUpdateHelper.getListSqlModel();
            if (listSqlModel != null) {
                for (DataVersion dataVersion : listSqlModel) {
                    if(dataVersion.Version > oldVersion && dataVersion.Sql != null && dataVersion.Sql.trim().length()>0){
                        sqLiteDatabase.execSQL(dataVersion.Sql);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), "Upgrade DataBase Failed", ex);
            ex.printStackTrace();
            // Thrown on, so the upgrade is rolled back and the version stays for the next try.
            throw new RuntimeException(ex);
        }
    }

    private void createTable(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource){
        try {
            // Each call builds one table from an annotated model class. The index statements below
            // name fm_asset, so they must run after these calls.
            TableUtils.createTable(connectionSource, FMAsset.class);
            TableUtils.createTable(connectionSource, FMCategory.class);
            TableUtils.createTable(connectionSource, FMObjDelete.class);
            TableUtils.createTable(connectionSource, FMParam.class);
            TableUtils.createTable(connectionSource, FMPlatform.class);
            TableUtils.createTable(connectionSource, FMResource.class);
            TableUtils.createTable(connectionSource, FMResourceToAsset.class);
            TableUtils.createTable(connectionSource, FMServerIndexs.class);
            TableUtils.createTable(connectionSource, FMSysLoginUser.class);
            TableUtils.createTable(connectionSource, FMSysParam.class);
            TableUtils.createTable(connectionSource, FMUserInfo.class);
            // FMTempForSearch gets a table here, but copyData moves no rows into it.
            TableUtils.createTable(connectionSource, FMTempForSearch.class);
            
            // The first index orders IsMark and then AddTimeStamp, both descending. "if not
            // exists" keeps a rerun from failing when the index is already present.
            String sql = "" +
                    "create index if not exists  index_fm_asset_IsMark_AddTimeStamp on fm_asset(   \n" +
                    "    IsMark desc,\n" +
                    "    AddTimeStamp desc\n" +
                    "    );\n";

            sqLiteDatabase.execSQL(sql);
            // The second index leads with CategoryId, so lookups within one category can use it,
            // with the same descending IsMark and AddTimeStamp order after it.
            sql = "create index if not exists  index_fm_asset_CategoryId_AddTimeStamp on fm_asset(\n" +
                    "    CategoryId,\n" +
                    "    IsMark desc,\n" +
                    "    AddTimeStamp desc\n" +
                    "    );";
            sqLiteDatabase.execSQL(sql);
        } catch (Exception ex) {
            // Errors are only logged and not rethrown, so onCreate goes on with whatever tables
            // were made.
            Log.e(getClass().getName(), "Create DataBase Failed", ex);
            ex.printStackTrace();
        }
    }

    private void copyData(SQLiteDatabase sqliteDatabase){
        // Both the old database name and its journal name resolve in the app's database directory
        // through getDatabasePath.
        String dbOldName  = "flashmemo.db";
        String dbOldExFileName  = "flashmemo.db-journal";
        File fileOldDatabase = context.getDatabasePath(dbOldName);
        if(fileOldDatabase.exists()){
            try {
                // The old file is opened with a plain SQLiteOpenHelper of its own.
                DatabaseOldOpenHelper helper = new DatabaseOldOpenHelper(context, dbOldName, null, 1);
                SQLiteDatabase oldDababase = helper.getWritableDatabase();
                //移动Asset对象
                Dao<FMAsset, Object> DaoAsset = getDao(FMAsset.class);
                // Assets move 50 rows per transaction. A failing page is logged and the old file is
                // kept; its rollback also fails the creation's own transaction, so the next start
                // tries again. With 120 rows the offsets are 0, 50 and 100, and offset 150 returns
                // nothing, which ends the loop.
                boolean pageFailed = false;
                int PageSize = 50;
                int CurrentPageIndex = 0;
                // The first page is read before the loop so the loop condition can test it. Each
                // later query moves OFFSET on by PageSize.
                String sql = "SELECT * FROM fm_asset  LIMIT " + String.valueOf(PageSize) + " OFFSET " + String.valueOf(0);
                Cursor cursor = oldDababase.rawQuery(sql, null);
                List<FMAsset> assetList = CursorToModel.toModelList(cursor, FMAsset.class);
                while (assetList != null && assetList.size() > 0) {
                    try {
                        // Each page runs in its own transaction, nested inside the one the
                        // platform opened for onCreate, so its inserts are committed only together
                        // with that outer transaction.
                        sqliteDatabase.beginTransaction();
                        for (FMAsset asset : assetList) {
                            // Dao.create inserts each model read from an old row as a new row in
                            // the new database.
                            DaoAsset.create(asset);
                        }
                        sqliteDatabase.setTransactionSuccessful();
                    } catch (Exception ex) {
                        Log.e(getClass().getName(), "ERROR:" ,ex);
                        pageFailed = true;
                    } finally {
                        // endTransaction runs even after a failure, which keeps the nesting
                        // balanced. Without setTransactionSuccessful, the page is rolled back.
                        sqliteDatabase.endTransaction();
                    }
                    // The index advances after a failed page as well, so the loop moves on instead
                    // of retrying the same page forever.
                    CurrentPageIndex++;
                    sql = "SELECT * FROM fm_asset  LIMIT " + String.valueOf(PageSize) + " OFFSET " + String.valueOf(CurrentPageIndex * PageSize);
                    cursor = oldDababase.rawQuery(sql, null);
                    assetList = CursorToModel.toModelList(cursor, FMAsset.class);
                }

                try {
                    // The remaining ten tables are read whole, without paging, and copied in one
                    // transaction. Any exception skips setTransactionSuccessful and rolls all ten
                    // back.
                    sqliteDatabase.beginTransaction();
                    //移动Category对象
                    Dao<FMCategory, Object> DaoCategory = getDao(FMCategory.class);
                    // If the old file lacks one of these tables, rawQuery throws. That ends this
                    // block before the old file can be deleted.
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_category",null);
                    List<FMCategory> categoryList = CursorToModel.toModelList(cursor, FMCategory.class);
                    // The null and size checks let an empty old table pass with no inserts. Every
                    // table below follows the same pattern.
                    if (categoryList != null && categoryList.size() > 0) {
                        for (FMCategory item : categoryList) {
                            DaoCategory.create(item);
                        }
                    }

                    //移动ObjDelete对象
                    Dao<FMObjDelete, Object> DaoObjDelete = getDao(FMObjDelete.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_ObjDelete",null);
                    List<FMObjDelete> ObjDeleteList = CursorToModel.toModelList(cursor, FMObjDelete.class);
                    if (ObjDeleteList != null && ObjDeleteList.size() > 0) {
                        for (FMObjDelete item : ObjDeleteList) {
                            DaoObjDelete.create(item);
                        }
                    }

                    //移动Param对象
                    Dao<FMParam, Object> DaoParam = getDao(FMParam.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_Param",null);
                    List<FMParam> ParamList = CursorToModel.toModelList(cursor, FMParam.class);
                    if (ParamList != null && ParamList.size() > 0) {
                        for (FMParam item : ParamList) {
                            DaoParam.create(item);
                        }
                    }

                    //移动Platform对象
                    Dao<FMPlatform, Object> DaoPlatform = getDao(FMPlatform.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_Platform", null);
                    List<FMPlatform> PlatformList = CursorToModel.toModelList(cursor, FMPlatform.class);
                    if (PlatformList != null && PlatformList.size() > 0) {
                        for (FMPlatform item : PlatformList) {
                            DaoPlatform.create(item);
                        }
                    }

                    //移动Resource对象
                    Dao<FMResource, Object> DaoResource = getDao(FMResource.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_Resource",null);
                    List<FMResource> ResourceList = CursorToModel.toModelList(cursor, FMResource.class);
                    if (ResourceList != null && ResourceList.size() > 0) {
                        for (FMResource item : ResourceList) {
                            DaoResource.create(item);
                        }
                    }

                    //移动ResourceToAsset对象
                    Dao<FMResourceToAsset, Object> DaoResourceToAsset = getDao(FMResourceToAsset.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_ResourceToAsset",null);
                    List<FMResourceToAsset> ResourceToAssetList = CursorToModel.toModelList(cursor, FMResourceToAsset.class);
                    if (ResourceToAssetList != null && ResourceToAssetList.size() > 0) {
                        for (FMResourceToAsset item : ResourceToAssetList) {
                            DaoResourceToAsset.create(item);
                        }
                    }

                    //移动ServerIndexs对象
                    Dao<FMServerIndexs, Object> DaoServerIndexs = getDao(FMServerIndexs.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_ServerIndexs", null);
                    List<FMServerIndexs> ServerIndexsList = CursorToModel.toModelList(cursor, FMServerIndexs.class);
                    if (ServerIndexsList != null && ServerIndexsList.size() > 0) {
                        for (FMServerIndexs item : ServerIndexsList) {
                            DaoServerIndexs.create(item);
                        }
                    }

                    //移动SysLoginUser对象
                    Dao<FMSysLoginUser, Object> DaoSysLoginUser = getDao(FMSysLoginUser.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_SysLoginUser",null);
                    List<FMSysLoginUser> SysLoginUserList = CursorToModel.toModelList(cursor, FMSysLoginUser.class);
                    if (SysLoginUserList != null && SysLoginUserList.size() > 0) {
                        for (FMSysLoginUser item : SysLoginUserList) {
                            DaoSysLoginUser.create(item);
                        }
                    }

                    //移动SysParam对象
                    Dao<FMSysParam, Object> DaoSysParam = getDao(FMSysParam.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_SysParam",null);
                    List<FMSysParam> SysParamList = CursorToModel.toModelList(cursor, FMSysParam.class);
                    if (SysParamList != null && SysParamList.size() > 0) {
                        for (FMSysParam item : SysParamList) {
                            DaoSysParam.create(item);
                        }
                    }

                    //移动UserInfo对象
                    Dao<FMUserInfo, Object> DaoUserInfo = getDao(FMUserInfo.class);
                    cursor = oldDababase.rawQuery("SELECT * FROM fm_UserInfo",null);
                    List<FMUserInfo> UserInfoList = CursorToModel.toModelList(cursor, FMUserInfo.class);
                    if (UserInfoList != null && UserInfoList.size() > 0) {
                        for (FMUserInfo item : UserInfoList) {
                            DaoUserInfo.create(item);
                        }
                    }

                    // The old file is deleted only after this point is reached and every asset
                    // page was copied, so a failure in any table above keeps it.
                    sqliteDatabase.setTransactionSuccessful();

                    //移走后删除文件
                    helper.close();
                    // The old helper has already been closed at this point, so the file is no
                    // longer held open when it is deleted. A rolled-back asset page keeps the file
                    // so the copy can be repeated from it.
                    if (!pageFailed) {
                        fileOldDatabase.delete();
                        // deleteOnExit only marks the journal file; it is removed when the virtual
                        // machine exits normally.
                        context.getDatabasePath(dbOldExFileName).deleteOnExit();
                    }
                } catch (Exception ex) {
                    // Any failure in the ten-table copy lands here and is only logged. The delete
                    // above is then never reached.
                    Log.e(getClass().getName(), "ERROR:" ,ex);
                } finally {
                    sqliteDatabase.endTransaction();
                }
            }catch (Exception ex){
                // Catches failures outside the two inner blocks, such as opening the old file with
                // its helper or the asset queries.
                Log.e(getClass().getName(), "Error:" ,ex);
            }
        }else{
            // With no old file there is nothing to migrate. On this fresh creation, the folder
            // returned by IndexHelper's getIndexFolder is removed through Common.delFolder.
            Common.delFolder(new IndexHelper().getIndexFolder());
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close()
    {
        super.close();
        if (this.getWritableDatabase() != null) {
            this.getWritableDatabase().close();
        }
    }

    /**
     * Each field holds one service, created by its getter on first use. volatile makes a value
     * written under the lock visible to threads that read it without locking.
     */
    private volatile IAssetService iAssetService;
    private volatile ICategoryService iCategoryService;
    private volatile IObjDeleteService iObjDeleteService;
    private volatile IParamService iParamService;
    private volatile IPlatformService iPlatformService;
    private volatile IServerIndexService iServerIndexService;
    private volatile ISysLoginUserService iSysLoginUserService;
    private volatile ISysParamService iSysParamService;
    private volatile IUserInfoService iUserInfoService;

    /**
     * A single monitor shared by all nine getters, so no two services are ever created through
     * these getters at the same moment.
     */
    private final String lock = "lock";

    /**
     * Double-checked locking: the outer null check skips the lock once the service exists. The
     * inner check stops two threads that both saw null from creating it twice.
     */
    public IAssetService getIAssetService() {
        if (iAssetService == null) {
            synchronized (lock) {
                if (iAssetService == null) {
                    // The factory receives this helper, so the service belongs to this instance,
                    // and another helper instance gets its own services.
                    iAssetService = ServiceFactory.get_instance().getService(AssetService.class, this);
                }
            }
        }
        return iAssetService;
    }

    public ICategoryService getICategoryService() {
        if (iCategoryService == null) {
            synchronized (lock) {
                if (iCategoryService == null) {
                    iCategoryService = ServiceFactory.get_instance().getService(CategoryService.class, this);
                }
            }
        }
        return iCategoryService;
    }

    public IObjDeleteService getIObjDeleteService() {
        if (iObjDeleteService == null) {
            synchronized (lock) {
                if (iObjDeleteService == null) {
                    // ObjDeleteServiceService is the class requested for IObjDeleteService. Each
                    // getter asks for its own class in the same way.
                    iObjDeleteService = ServiceFactory.get_instance().getService(ObjDeleteServiceService.class, this);
                }
            }
        }
        return iObjDeleteService;
    }

    public IParamService getIParamService() {
        if (iParamService == null) {
            synchronized (lock) {
                if (iParamService == null) {
                    iParamService = ServiceFactory.get_instance().getService(ParamService.class, this);
                }
            }
        }
        return iParamService;
    }

    public IPlatformService getIPlatformService() {
        if (iPlatformService == null) {
            synchronized (lock) {
                if (iPlatformService == null) {
                    iPlatformService = ServiceFactory.get_instance().getService(PlatformService.class, this);
                }
            }
        }
        return iPlatformService;
    }

    public IServerIndexService getIServerIndexService() {
        if (iServerIndexService == null) {
            synchronized (lock) {
                if (iServerIndexService == null) {
                    iServerIndexService = ServiceFactory.get_instance().getService(ServerIndexsService.class, this);
                }
            }
        }
        return iServerIndexService;
    }

    public ISysLoginUserService getISysLoginUserService() {
        if (iSysLoginUserService == null) {
            synchronized (lock) {
                if (iSysLoginUserService == null) {
                    iSysLoginUserService = ServiceFactory.get_instance().getService(SysLoginUserServiceService.class, this);
                }
            }
        }
        return iSysLoginUserService;
    }

    public ISysParamService getISysParamService() {
        if (iSysParamService == null) {
            synchronized (lock) {
                if (iSysParamService == null) {
                    iSysParamService = ServiceFactory.get_instance().getService(SysParamServiceService.class, this);
                }
            }
        }
        return iSysParamService;
    }

    public IUserInfoService getIUserInfoService() {
        if (iUserInfoService == null) {
            synchronized (lock) {
                if (iUserInfoService == null) {
                    iUserInfoService = ServiceFactory.get_instance().getService(UserInfoServiceService.class, this);
                }
            }
        }
        return iUserInfoService;
    }

    /**
     * Returns column 0 of the first row as a String, or null when the query yields no rows or
     * throws. Errors are printed, not rethrown. For example, a count query over 120 assets returns
     * "120". selectionArgs fill the ? placeholders in order.
     */
    public String getSingleValueFromSql(final String cmdText, final String[] selectionArgs) {
        String returnValue = null;
        Cursor cursor = null;
        try {
            // The writable database serves this read too. It opens the database first if needed,
            // which can run onCreate or onUpgrade.
            cursor = getWritableDatabase().rawQuery(cmdText, selectionArgs);
            if (cursor.moveToFirst()) {
                returnValue = cursor.getString(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // cursor is still null when rawQuery throws, which is why it is checked before
            // closing.
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }
}
