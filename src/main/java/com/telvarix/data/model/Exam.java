/*
 * Maps one row of tblExam onto public fields and writes exams back in bulk, using the open(),
 * close(), database and mContext it inherits from Database. Insert writes a list of exams in one
 * open session. GetExam loads a single row into this same instance through cursorToExam, then
 * attaches the exam's questions fetched through Question.getQuestionOfExam.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class Exam  extends Database{

    private static final String TABLE_NAME ="tblExam";

    /**
     * cursorToExam reads by position, so index 0 must stay ExamID, index 9 must stay MinScore, and
     * so on, matching the projection that GetExam passes to query.
     */
    private static final String[] TABLE_Columns={
            "ExamID","Name","CreateDate","Creator","NumberOfQuestion","WrongAnswer","Arrangement","IsTimeLimt","TimeLimit","MinScore"};
    public long ExamID;
    public String Name;
    public String CreateDate;
    public long Creator;
    public short NumberOfQuestion;
    public boolean WrongAnswer;
    public short Arrangement;
    public boolean IsTimeLimt;
    public short TimeLimit;
    public float MinScore;
    public transient List<Question> Question;

    public Exam(Context context){
        super(context);
    }


    /**
     * Each exam becomes one insert, and the returned id belongs only to the last row. It stays -1
     * when the list is empty or open() fails, so a caller can't tell which rows failed.
     */
    public long Insert(List<Exam> ListExam){
        long insertId=-1;
        if (open()) {
            ContentValues values = null;
            for (int i = 0; i < ListExam.size(); i++) {
                values = new ContentValues();
                values.put(TABLE_Columns[0], ListExam.get(i).ExamID);
                values.put(TABLE_Columns[1], ListExam.get(i).Name);
                values.put(TABLE_Columns[2], ListExam.get(i).CreateDate);
                values.put(TABLE_Columns[3], ListExam.get(i).Creator);
                values.put(TABLE_Columns[4], ListExam.get(i).NumberOfQuestion);
                values.put(TABLE_Columns[5], ListExam.get(i).WrongAnswer);
                values.put(TABLE_Columns[6], ListExam.get(i).Arrangement);
                values.put(TABLE_Columns[7], ListExam.get(i).IsTimeLimt);
                values.put(TABLE_Columns[8], ListExam.get(i).TimeLimit);
                values.put(TABLE_Columns[9], ListExam.get(i).MinScore);
                insertId = database.insert(TABLE_NAME, null, values);
            }

            close();
        }
        return insertId;
    }

    /**
     * Loads the row whose ExamID equals examID into this object's fields, and returns -1 if the
     * database won't open or no row matches.
     */
    public int GetExam(long examID) {
        if (open()) {
            Cursor cursor = database.query(TABLE_NAME,TABLE_Columns,TABLE_Columns[0]+" ="+examID,null,null,null,null);
            cursor.moveToFirst();
            if(cursor.getCount()==0)
                return -1;
            cursorToExam(cursor);

            Question=new com.telvarix.data.model.Question(mContext) .getQuestionOfExam(examID);
            // Make sure to close the cursor
            cursor.close();
            return cursor.getCount();
        }else
            return  -1;
    }

    private void cursorToExam(Cursor cursor) {
        ExamID=cursor.getLong(0);
        Name=cursor.getString(1);
        CreateDate=cursor.getString(2);
        Creator=cursor.getInt(3);
        NumberOfQuestion=cursor.getShort(4);
        // Booleans are stored as 0 or 1 in the table, and only an exact 1 reads as true.
        WrongAnswer=cursor.getShort(5)==1;
        Arrangement=cursor.getShort(6);
        IsTimeLimt=cursor.getShort(7)==1;
        TimeLimit=cursor.getShort(8);
        MinScore=cursor.getFloat(9);
        Question=new com.telvarix.data.model.Question(mContext) .getQuestionOfExam(ExamID);

    }
}
