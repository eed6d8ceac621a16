/*
 * Writes exam-to-question link rows into tblExamQuestions, each pairing an ExamID with a
 * QuestionID; Question.getQuestionOfExam joins on these rows to find an exam's questions.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class ExamQuestions extends  Database {
    private static final String TABLE_NAME ="tblExamQuestions";

    private static final String[] TABLE_Columns={
            "ExamID","QuestionID"};
    public int ExamID;
    public int QuestionID;

    public ExamQuestions(Context mContext) {
        super(mContext);
        this.mContext =mContext;
    }
    /**
     * Inserts the links one by one in a single open session and returns the last row id, or -1 if
     * nothing was inserted. Any exception is caught and the id reached so far is returned.
     */
    public long Insert(List<ExamQuestions> ListExamQ){

        long insertId=-1;
        try {
            if (open()) {
                ContentValues values = null;
                for (int i = 0; i < ListExamQ.size(); i++) {
                    values = new ContentValues();
                    values.put(TABLE_Columns[0], ListExamQ.get(i).ExamID);
                    values.put(TABLE_Columns[1], ListExamQ.get(i).QuestionID);
                    insertId = database.insert(TABLE_NAME, null, values);
                }

                close();
            }
            return insertId;
        }catch (Exception e){return insertId;}
    }
}
