/*
 * Supplies the versioned upgrade SQL and derives the schema version from it. With the list built
 * empty here, the version stays 1 and onUpgrade has nothing to run.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class DatabaseUpdateHelper {
    private static DataVersion sqlMode;
    /**
     * Returns a new list on each call. Entries must be in ascending Version order, because the
     * last one sets the version.
     */
    public static List<DataVersion> getListSqlModel(){
        List<DataVersion> listSqlModel = new ArrayList<DataVersion>();
        return listSqlModel;
    }

    public static int getDatabaseMaxVersion(){
        int maxVersion = 1;
        try {
            List<DataVersion> listSqlModel = getListSqlModel();
            if(listSqlModel != null){
                int len = listSqlModel.size();
                if(len != 0) {
                    // A list ending with version 3 yields 3, whatever its earlier entries hold.
                    maxVersion = listSqlModel.get(len-1).Version;
                }
            }
        } catch (Exception e) {
            Log.e("DatabaseUpdateHelper", "getDatabaseMaxVersion error", e);
        }
        return maxVersion;
    }
}
