/*
 * Stores and reads elevation-plan blocks in a local SQLite table of three text columns, mapping
 * each row to and from NewProjectElevationPlanBlockPO. The constructor only builds a DBAdapter.
 * open() must run before any query or write, because every data method uses the db field that
 * open() sets, and close() closes the adapter. Reads copy cursor rows into fresh objects and close
 * the cursor before returning. Writes pass values through ContentValues keyed by the column
 * constants.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.NewProjectElevationPlanBlockPO;

public class ElevationPlanBlockDao {
    ////Table: elevationPlanBlock
    public static final String DATABASE_TABLE_ELEVATION_PLAN_BLOCK = "elevationPlanBlock";
    /**
     * The id column is the primary key, which addBlock relies on so that replace overwrites a row
     * with the same id instead of adding a second one.
     */
    public static final String DATABASE_CREATE_ELEVATION_PLAN_BLOCK = "create table elevationPlanBlock (" +
            "id text primary key, projectId text, name text);";
    //Keys
    public static final String KEY_BLOCK_ID = "id";
    public static final String KEY_BLOCK_PROJECT_ID = "projectId";
    public static final String KEY_BLOCK_NAME = "name";


    private DBAdapter dbAdapter;
    /**
     * Null until open() runs; shared by every read and write method in this class.
     */
    private SQLiteDatabase db;

    public ElevationPlanBlockDao(Context context){
        dbAdapter = new DBAdapter(context);
    }

    public void open(){
        db = dbAdapter.getWritableDatabase();
    }

    public void close(){
        dbAdapter.close();
    }

    /**
     * Returns every row sorted by name in descending text order, so "Block B" comes before "Block
     * A"; an empty table gives an empty list, never null.
     */
    public List<NewProjectElevationPlanBlockPO> getAllBlocks(){
        List<NewProjectElevationPlanBlockPO> newProjectElevationPlanBlockPOs = new ArrayList<NewProjectElevationPlanBlockPO>();
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, null, null,
                null, null, KEY_BLOCK_NAME + " DESC", null);
        // moveToFirst returns false on an empty result, so the do-while body only runs when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO = new NewProjectElevationPlanBlockPO();
                // Columns are found by name because the query passes null for the column list and
                // so returns all of them.
                newProjectElevationPlanBlockPO.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
                newProjectElevationPlanBlockPO.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
                newProjectElevationPlanBlockPO.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
                newProjectElevationPlanBlockPOs.add(newProjectElevationPlanBlockPO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newProjectElevationPlanBlockPOs;
    }
    /**
     * Same row mapping and ordering as getAllBlocks, limited to rows whose projectId equals the
     * argument, passed as a bound parameter.
     */
    public List<NewProjectElevationPlanBlockPO> getAllBlocksByProjectId(String projectId){

        List<NewProjectElevationPlanBlockPO> newProjectElevationPlanBlockPOs = new ArrayList<NewProjectElevationPlanBlockPO>();
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, KEY_BLOCK_PROJECT_ID+"=?",  new String[] {projectId},
                null, null, KEY_BLOCK_NAME + " DESC", null);
        if (cursor.moveToFirst()) {
            do {
                NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO = new NewProjectElevationPlanBlockPO();
                newProjectElevationPlanBlockPO.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
                newProjectElevationPlanBlockPO.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
                newProjectElevationPlanBlockPO.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
                newProjectElevationPlanBlockPOs.add(newProjectElevationPlanBlockPO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newProjectElevationPlanBlockPOs;
    }

    /**
     * Returns null when no row has this id; since id is the primary key, at most one row can
     * match.
     */
    public NewProjectElevationPlanBlockPO getBlockById(String blockId){
        NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO = null;
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, KEY_BLOCK_ID+"=?",  new String[] {blockId},
                null, null, null, null);
        if (cursor.moveToFirst()) {
            newProjectElevationPlanBlockPO = new NewProjectElevationPlanBlockPO();
            newProjectElevationPlanBlockPO.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
            newProjectElevationPlanBlockPO.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
            newProjectElevationPlanBlockPO.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
        }
        cursor.close();
        return newProjectElevationPlanBlockPO;
    }


    /**
     * replace makes this an upsert: adding a block whose id already exists removes the old row and
     * inserts this one.
     */
    public void addBlock(NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BLOCK_ID, newProjectElevationPlanBlockPO.getId());
        contentValues.put(KEY_BLOCK_NAME, newProjectElevationPlanBlockPO.getName());
        contentValues.put(KEY_BLOCK_PROJECT_ID, newProjectElevationPlanBlockPO.getProjectId());

        db.replace(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, contentValues);
    }

    /**
     * Finds the row by the block's own id; if no row has that id, nothing changes and no row is
     * inserted.
     */
    public void updateBlock(NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BLOCK_ID, newProjectElevationPlanBlockPO.getId());
        contentValues.put(KEY_BLOCK_NAME, newProjectElevationPlanBlockPO.getName());
        contentValues.put(KEY_BLOCK_PROJECT_ID, newProjectElevationPlanBlockPO.getProjectId());

        db.update(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, contentValues, KEY_BLOCK_ID + "=?", new String[] {String.valueOf(newProjectElevationPlanBlockPO.getId())});
    }


    /**
     * Removes every block whose projectId equals the argument; a project with no blocks deletes
     * nothing.
     */
    public void deleteBlockByProjectId(String projectId){
        db.delete(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, KEY_BLOCK_PROJECT_ID + "=?", new String[] {projectId});
    }



}
