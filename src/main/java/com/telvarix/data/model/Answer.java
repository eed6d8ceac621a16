/*
 * Maps rows of the tblAnswer table to Answer objects, which hold the option text, the correct flag
 * and the display order of a question's answer options. A query reads all options of one question,
 * and Insert writes a list of options in a single open/close cycle.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Answer extends Database {
    /**
     * The order of this array fixes the cursor column indices used in cursorToOption. AnswerID is
     * 0, QuestionID is 1, and so on up to AnswerOrder at 6.
     */
    private static final String[] TABLE_Columns = {"AnswerID","QuestionID","OptionText","IsAnswer","Creator","CreateDate","AnswerOrder"};
    private static final String TABLE_NAME = "tblAnswer";

    private long AnswerID;
    private long QuestionID;
    private String OptionText;
    private boolean IsAnswer;
    private long Creator;
    private String CreateDate;
    private short AnswerOrder;

    public Answer(Context context) {
        super(context);
        this.mContext = context;
    }

    public long getId() {
        return AnswerID;
    }

    public void setId(long id) {
        this.AnswerID = id;
    }

    public String getOption() {
        return OptionText;
    }

    public void setOption(String option) {
        this.OptionText = option;
    }

    public long getQuestion() {
        return QuestionID;
    }

    public void setQuestion(long question) {
        this.QuestionID = question;
    }

    public boolean getIsCorrect() {
        return IsAnswer;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.IsAnswer = isCorrect;
    }

    public void setAnswerOrder(short answerOrder) {
        this.AnswerOrder = answerOrder;
    }

    public short getAnswerOrder() {
        return this.AnswerOrder;
    }

    public List<Answer> getAnswerOfQuestion(int questionId) {
        List<Answer> answers = new ArrayList<Answer>();
        if (open()) {
            // The question id is concatenated into the selection, giving for example
            // "QuestionID=42". If open fails, the method returns an empty list.
            Cursor cursor = database.query(TABLE_NAME,TABLE_Columns,TABLE_Columns[1]+"="+questionId,null,null,null,null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Answer option = cursorToOption(cursor);
                answers.add(option);
                cursor.moveToNext();
            }

            cursor.close();
        }
        close();
        return  answers;
    }

    /**
     * Reads columns by their position in TABLE_Columns. Creator and CreateDate are not read back.
     * IsAnswer is true only when the stored value is exactly 1.
     */
    private Answer cursorToOption(Cursor cursor) {
        Answer option = new Answer(mContext);
        option.AnswerID = cursor.getInt(0);
        option.QuestionID =cursor.getInt(1);
        option.OptionText = cursor.getString(2);
        option.IsAnswer = (cursor.getInt(3) == 1) ? true : false;
        option.AnswerOrder = cursor.getShort(6);

        return option;
    }

    /**
     * Returns the row id of the last insert only. The result stays -1 when the list is empty, open
     * fails, or an exception occurs before the first insert.
     */
    public long Insert(List<Answer> Answers){
        long result=-1;
        try {

            if (open()) {
                ContentValues contentValue;
                for (int i = 0; i < Answers.size(); i++) {
                    contentValue = new ContentValues();
                    contentValue.put(TABLE_Columns[0], Answers.get(i).AnswerID);
                    contentValue.put(TABLE_Columns[1], Answers.get(i).QuestionID);
                    contentValue.put(TABLE_Columns[2], Answers.get(i).OptionText);
                    contentValue.put(TABLE_Columns[3], Answers.get(i).IsAnswer);
                    contentValue.put(TABLE_Columns[4], Answers.get(i).Creator);
                    contentValue.put(TABLE_Columns[5], Answers.get(i).CreateDate);
                    contentValue.put(TABLE_Columns[6], Answers.get(i).AnswerOrder);
                    // Each row's result overwrites the previous one. For three answers, only the
                    // third insert's id is returned.
                    result = database.insert(TABLE_NAME, null, contentValue);
                }
                close();
            }
        } catch (Exception e) {}
        return result;
    }
}
