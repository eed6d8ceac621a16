/*
 * Stores the per-question answers of one exam attempt in tblUserExamDetails, one row per question
 * keyed by UserExamID. Insert adds a single row, Delete removes every row of an attempt, and
 * GetUserExamDetails lists them; each opens the inherited connection and swallows any exception,
 * returning -1 or an empty list.
 */
package com.telvarix.data.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvarix.data.model.Database;

import java.util.ArrayList;
import java.util.List;

public class UserExamDetails extends Database {

	private static final String TABLE_NAME = "tblUserExamDetails";
	private static final String[] TABLE_Columns = { "UserExamID",
			"QuestionID", "UserChoice", "IsCorrect", "IsSend" };

	public UserExamDetails(Context context) {
		super(context);
	}

	public long UserExamID;
	public long QuestionID;
	public long UserChoice;
	public boolean IsCorrect;
	public boolean IsSend = false;

	public long Insert() {
		long result = -1;
		try {
			if (open()) {

				ContentValues values = new ContentValues();

				values.put(TABLE_Columns[0], UserExamID);
				values.put(TABLE_Columns[1], QuestionID);
				values.put(TABLE_Columns[2], UserChoice);
				// Booleans are stored as 1/0, which cursorToUserExamDetails reverses by comparing
				// with 1.
				values.put(TABLE_Columns[3], IsCorrect);
				values.put(TABLE_Columns[4], IsSend);

				result = database.insert(TABLE_NAME, null, values);
				close();
			}
		} catch (Throwable e) {
		}

		return result;
	}

	public long Delete() {
		long result = -1;
		try {
			if (open()) {
				// Matches on the attempt id alone, so every question row of that attempt goes;
				// returns the rows deleted.
				result = database.delete(TABLE_NAME, "UserExamID=" + UserExamID, null);
				close();
			}

		} catch (Throwable e) {

		}
		return result;
	}

	public List<UserExamDetails> GetUserExamDetails(long userExamDetailsID) {
		List<UserExamDetails> list = new ArrayList<UserExamDetails>();
		Cursor cursor;
		try {
			if (open()) {
				// The parameter is an attempt id matched against UserExamID; TABLE_Columns as
				// projection sets the indexes cursorToUserExamDetails reads.
				cursor = database.query(TABLE_NAME, TABLE_Columns,
						"UserExamID = " + userExamDetailsID, null, null, null,
						null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserExamDetails userExamdetails = cursorToUserExamDetails(cursor);
					list.add(userExamdetails);
					cursor.moveToNext();
				}
				cursor.close();
				cursor.getCount();
			}
		} catch (Exception e) {
		}
		return list;
	}

	private UserExamDetails cursorToUserExamDetails(Cursor cursor) {
		UserExamDetails userExamDetails = new UserExamDetails(mContext);

		userExamDetails.UserExamID = cursor.getLong(0);
		userExamDetails.QuestionID = cursor.getLong(1);
		userExamDetails.UserChoice = cursor.getInt(2);
		userExamDetails.IsCorrect = (cursor.getInt(3) == 1);
		userExamDetails.IsSend = (cursor.getInt(4) == 1);
		return userExamDetails;
	}

}
