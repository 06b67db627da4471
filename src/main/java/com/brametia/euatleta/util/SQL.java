/*
 * Stores preference rows as JSON text in a PREFS table of a private database named after the
 * app_name string, and rebuilds the static category lists from it. createPrefsTable has to run
 * before the other two methods, and each of those opens and closes the database on every call.
 */
package com.brametia.euatleta.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.AssuntoPrefItem;
import com.brametia.euatleta.model.SportsPrefItem;
import com.google.gson.Gson;

public class SQL implements Strings{

    /**
     * IF NOT EXISTS makes repeat calls harmless; id is the primary key, so each id holds one row.
     */
    public static void createPrefsTable(Context ctx){
        SQLiteDatabase db = ctx.openOrCreateDatabase(ctx.getString(R.string.app_name), Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS PREFS(id VARCHAR PRIMARY KEY, type VARCHAR, pref VARCHAR);");
        db.close();
    }

    /**
     * A plain INSERT, so reusing an id breaks the primary key; the SQLException is logged and the
     * stored row stays unchanged.
     */
    public static void insertPrefs(Context ctx, String id, String type, String pref){

        SQLiteDatabase db = null;

        try{
            db = ctx.openOrCreateDatabase(ctx.getString(R.string.app_name), Context.MODE_PRIVATE, null);
            db.execSQL("INSERT INTO PREFS(id, type, pref) VALUES (?, ?, ?);", new Object[]{id, type, pref});
        } catch (SQLException e) {
            Log.e("Database: ", e.toString());
        } finally{
            if(db != null && db.isOpen()){
                db.close();
            }
        }
    }

    /**
     * Both lists are cleared before the read, so after an empty table or an error on opening or
     * querying they stay empty.
     */
    public static void initCategoryLists(Context ctx) {

        CategoryLists.catsMaterias.clear();
        CategoryLists.catsSports.clear();

        SQLiteDatabase db = null;

        try{
            db = ctx.openOrCreateDatabase(ctx.getString(R.string.app_name), Context.MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT * FROM PREFS", null);

            int type = c.getColumnIndexOrThrow("type");
            int pref = c.getColumnIndexOrThrow("pref");

            if (c.moveToFirst()) {
                Gson gson = new Gson();
                do {
                    // Rows of type "section" become subject items and rows of type "sports" become
                    // sport items; rows of any other type are skipped.
                    if(c.getString(type).equals("section")){
                        AssuntoPrefItem itemAssuntos = gson.fromJson(c.getString(pref), AssuntoPrefItem.class);
                        CategoryLists.catsMaterias.add(itemAssuntos);
                    } else if(c.getString(type).equals("sports")){
                        SportsPrefItem itemSportes = gson.fromJson(c.getString(pref), SportsPrefItem.class);
                        CategoryLists.catsSports.add(itemSportes);
                    }
                } while (c.moveToNext());
            } else {
                Log.d("Database", "Base vazia.");
            }
            c.close();
        } catch (SQLException e) {
            Log.e("Database", e.toString());
        } finally{
            if(db != null && db.isOpen()){
                db.close();
            }
        }
    }
}
