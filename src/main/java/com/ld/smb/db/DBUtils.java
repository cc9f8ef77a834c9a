/*
 * Lazily creates one DbUtils for the database smb.db under ProjectUtils.DB_PATH on the first call,
 * and returns that same instance afterwards, whatever context later callers pass.
 */
package com.ld.smb.db;

import android.content.Context;

import com.ld.smb.common.utils.ProjectUtils;
import com.lidroid.xutils.DbUtils;

/**
 * 描述：创建数据库
 */
public class DBUtils
{
    /**数据库名称*/
    public final static String DB_NAME = "smb.db";
    
    /**单例*/
    private static DbUtils DB;

    public static DbUtils getInstance(Context context)
    {
        if (DB == null)
        {
            DB = DbUtils.create(context, ProjectUtils.DB_PATH,
                    DB_NAME, 27, null);
        }
        return DB;
    }
}
