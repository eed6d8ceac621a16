/*
 * Stores questions in tblQuestion and reads an exam's questions back, each with its answers
 * attached. getQuestionOfExam joins tblExam, tblExamQuestions and tblQuestion. cursorToQuestion
 * then builds a new Question for each row and fetches its answers through
 * Answer.getAnswerOfQuestion, so loading one exam costs one query for the questions plus one query
 * per question.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Question extends Database{
    private static final String TABLE_NAME ="tblQuestion";

    private static final String[] TABLE_Columns={
            "QuestionID","Question","Creator","CreateDate"};
    private int QuestionID;
    private String Question;
    private String Creator;
    private String CreateDate;
    public transient List<com.telvarix.data.model.Answer> Answer;
    public Question(Context mContext) {
        super(mContext);
    }
    public int getId() {
        return QuestionID;
    }
    public  void setID(int id) {
        this.QuestionID=id;
    }
    public String getQuestion() {
        return Question;
    }
    public  void setQuestion(String question) {
        Question=question;
    }

    /**
     * Inserts every question in one open session and returns the last row id. The id stays -1 for
     * an empty list or a failed open, and an exception returns whatever id was reached.
     */
    public long Insert(List<Question> ListQuestion){

        long insertId=-1;
        try {
            if (open()) {
                ContentValues values = null;
                for (int i = 0; i < ListQuestion.size(); i++) {
                    values = new ContentValues();
                    values.put(TABLE_Columns[0], ListQuestion.get(i).QuestionID);
                    values.put(TABLE_Columns[1], ListQuestion.get(i).Question);
                    values.put(TABLE_Columns[2], ListQuestion.get(i).Creator);
                    values.put(TABLE_Columns[3], ListQuestion.get(i).CreateDate);
                    insertId = database.insert(TABLE_NAME, null, values);
                }

                close();
            }
            return insertId;
        }catch (Exception e){return insertId;}
    }

    public List<com.telvarix.data.model.Question> getQuestionOfExam(long ExamID) {
        List<com.telvarix.data.model.Question> listQuestions = new ArrayList<com.telvarix.data.model.Question>();
        com.telvarix.data.model.Question questions = null;
        if (open()) {

            String sql = "SELECT ";
            // The first join's condition checks only the exam id and never references tblExam, so
            // each question repeats once per tblExam row. distinct collapses the repeats, and an
            // empty tblExam yields no questions.
            sql += "distinct [tblQuestion].* ";
            sql += "FROM [tblExam]  ";
            sql += "INNER JOIN [tblExamQuestions]  ON [tblExamQuestions].[ExamID] = " + ExamID;
            sql += " INNER JOIN [tblQuestion] ON" +
                    "[tblQuestion].[QuestionID] = [tblExamQuestions].[QuestionID]";

            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                questions = cursorToQuestion(cursor);
                listQuestions.add(questions);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // close() runs even when open() failed, and the list is empty in that case.
        close();
        return listQuestions;
    }

    private  com.telvarix.data.model.Question cursorToQuestion(Cursor cursor) {
        com.telvarix.data.model.Question questions;

        questions = new com.telvarix.data.model.Question(mContext);
        // Only the id and text columns are read, so Creator and CreateDate stay null on the
        // returned questions.
        questions.QuestionID=cursor.getInt(0);
        questions.Question=cursor.getString(1);
        questions.Answer=new Answer(mContext).getAnswerOfQuestion(questions.QuestionID );
        return questions;
    }
}
