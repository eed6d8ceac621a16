/*
 * Keeps per-recipient messages in the SQLite table tblUserMessages through the open(), close() and
 * database members inherited from Database. Each method opens the database and runs one delete,
 * insert, query or update, keyed by MessageID (column 0) or ToUser (column 2). Rows are turned
 * back into objects by cursorToUserMessage. IsRead is stored as 1 or 0 and is read back as true
 * only for 1. The list Insert first wipes the recipient's rows, so storing a batch replaces that
 * recipient's messages rather than merging with them.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserMessage extends Database {

    private static final String TABLE_NAME = "tblUserMessages";
    public long MessageID;
    public long FromUser;
    public long ToUser;
    public String ContentMsg;
    public boolean IsRead;
    public String DateMessage;
    public int MessageType;
    public String Sender;
    public String Title;

    /**
     * Positions matter: indexes 0 to 8 serve both as column names in the queries and as cursor
     * positions in cursorToUserMessage, so reordering this array requires changing both.
     */
    private static final String[] TABLE_Columns = new String[]{
            "MessageID",
            "FromUser",
            "ToUser",
            "ContentMsg",
            "IsRead",
            "DateMessage",
            "MessageType",
            "Sender",
            "Title"
    };

    public UserMessage(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Returns the number of deleted rows, or -1 when open() fails; the recipient is passed as a
     * bound argument.
     */
    private int DeleteAll(long ToUser) {
        int result = -1;
        if (open()) {
            String where = TABLE_Columns[2] + "=?";
            String[] whereArgs = {String.valueOf(ToUser)};
            result = database.delete(TABLE_NAME, where, whereArgs);
            close();
        }
        return result;
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that ID, or -1 when open()
     * fails.
     */
    public int Delete(long MessageId) {
        int result = -1;
        if (open()) {
            result = database.delete(TABLE_NAME, TABLE_Columns[0] + "=" + String.valueOf(MessageId), null);
            close();
        }
        return result;
    }

    /**
     * The list must be non-empty, since get(0) throws IndexOutOfBoundsException otherwise. Only
     * the first element's recipient is cleared, so in a list mixing recipients the others keep
     * their old rows. DeleteAll opens and closes the database before this method opens it again.
     */
    public long Insert(List<UserMessage> userMessages) {
        long result = -1;
        // Replace all stored messages of the recipient
        DeleteAll(userMessages.get(0).ToUser);

        if (open()) {
            ContentValues values;
            int i;
            for (i = 0; i < userMessages.size(); i++) {
                values = new ContentValues();
                values.put(TABLE_Columns[0], userMessages.get(i).MessageID);
                values.put(TABLE_Columns[1], userMessages.get(i).FromUser);
                values.put(TABLE_Columns[2], userMessages.get(i).ToUser);
                values.put(TABLE_Columns[3], userMessages.get(i).ContentMsg);
                values.put(TABLE_Columns[4], userMessages.get(i).IsRead ? 1 : 0);
                values.put(TABLE_Columns[5], userMessages.get(i).DateMessage);
                values.put(TABLE_Columns[6], userMessages.get(i).MessageType);
                values.put(TABLE_Columns[7], userMessages.get(i).Sender);
                values.put(TABLE_Columns[8], userMessages.get(i).Title);
                // Each insert overwrites result, so only the last row's outcome is returned:
                // inserts yielding row IDs 7, 8 and 9 return 9, and a failing last insert returns
                // -1.
                result = database.insert(TABLE_NAME, null, values);
            }
            close();
        }
        return result;
    }

    /**
     * Returns the new row ID, or -1 when open() fails or SQLiteDatabase.insert reports an error.
     */
    public long Insert(UserMessage userMessage) {
        ContentValues values;
        if (open()) {
            values = new ContentValues();
            values.put(TABLE_Columns[0], userMessage.MessageID);
            values.put(TABLE_Columns[1], userMessage.FromUser);
            values.put(TABLE_Columns[2], userMessage.ToUser);
            values.put(TABLE_Columns[3], userMessage.ContentMsg);
            values.put(TABLE_Columns[4], userMessage.IsRead ? 1 : 0);
            values.put(TABLE_Columns[5], userMessage.DateMessage);
            values.put(TABLE_Columns[6], userMessage.MessageType);
            values.put(TABLE_Columns[7], userMessage.Sender);
            values.put(TABLE_Columns[8], userMessage.Title);


            return database.insert(TABLE_NAME, null, values);
        }
        return -1;
    }

    /**
     * Returns an empty list when open() fails or the recipient has no rows. Messages come newest
     * first by DateMessage, so their order follows how the stored date values compare.
     */
    public List<UserMessage> GetUserAllMessages(long ToUser) {
        List<UserMessage> list = new ArrayList<UserMessage>();
        UserMessage userMessage;
        Cursor cursor;
        String where = "";
        if (open()) {
            where = TABLE_Columns[2] + " =" + ToUser;
            cursor = database.query(TABLE_NAME, TABLE_Columns, where, null, null, null, TABLE_Columns[5] + " DESC");
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                userMessage = cursorToUserMessage(cursor);
                list.add(userMessage);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Counts the recipient's unread rows (IsRead = 0) through the cursor's row count. Returns 0
     * when open() fails.
     */
    public int GetNumberOfNewMessages(long ToUser) {
        int result = 0;
        String where = "";
        if (open()) {
            where = TABLE_Columns[2] + " =" + ToUser + " AND " + TABLE_Columns[4] + "= 0";
            Cursor cursor = database.query(TABLE_NAME, TABLE_Columns, where, null, null, null, null);
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Marks one message read by setting IsRead to 1; an unknown ID updates no row.
     */
    public void messageSeen(long messageId) {
        if (open()) {
            database.execSQL("update " + TABLE_NAME + " set " + TABLE_Columns[4] + " = 1 " + "where " + TABLE_Columns[0] + "=" + messageId);
            close();
        }
    }

    /**
     * Writes this instance's IsRead to the row matching its own MessageID, so callers set both
     * fields first. Returns the number of updated rows, or -1 when open() fails.
     */
    public long UpdateRead() {
        long result = -1;
        if (open()) {
            ContentValues values = new ContentValues();
            values.put(TABLE_Columns[4], IsRead ? 1 : 0);
            // Which row to update, based on the ID
            String where = TABLE_Columns[0] + "=?";
            String[] whereArgs = {String.valueOf(MessageID)};
            result = database.update(TABLE_NAME, values, where, whereArgs);
            close();
        }
        return result;
    }


    /**
     * Reads columns by position in TABLE_Columns order. Each row becomes a new UserMessage built
     * with mContext, so returned objects can call these database methods themselves.
     */
    private UserMessage cursorToUserMessage(Cursor cursor) {

        UserMessage userMessage = new UserMessage(mContext);
        userMessage.MessageID = cursor.getLong(0);
        userMessage.FromUser = cursor.getInt(1);
        userMessage.ToUser = cursor.getInt(2);
        userMessage.ContentMsg = cursor.getString(3);
        userMessage.IsRead = cursor.getInt(4) == 1 ? true : false;
        userMessage.DateMessage = cursor.getString(5);
        userMessage.MessageType = cursor.getInt(6);
        userMessage.Sender = cursor.getString(7);
        userMessage.Title = cursor.getString(8);


        return userMessage;
    }

}
