/*
 * Holds one answer to a user question, read from JSON by Gson. @SerializedName ties server keys to
 * private fields, including renamed ones: Name to name, ProfileUrl to userImagePath, MyScore to
 * myScore and IsMyAnswer to myAnswer. Plain getters and setters expose each field. Two enums give
 * named int codes: UserType for the author role stored in the UserType field, and MyAnswer for
 * like, dislike or none.
 */
package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * Answers on questions
 */

public class Answer {

    @SerializedName("Id")
    private long Id;
    @SerializedName("UserQuestionId")
    private long UserQuestionId;
    @SerializedName("Score")
    private int Score;
    @SerializedName("UserType")
    private int UserType; //0=user and 1=Teacher and 2=Admin
    @SerializedName("Answer")
    private String Answer;
    @SerializedName("PersianDate")
    private String PersianDate;
    @SerializedName("Time")
    private String Time;
    @SerializedName("Name")
    private String name;
    @SerializedName("ProfileUrl")
    private String userImagePath;
    @SerializedName("MyScore")
    private int myScore;
    @SerializedName("IsMyAnswer")
    private boolean myAnswer;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public long getUserQuestionId() {
        return UserQuestionId;
    }

    public void setUserQuestionId(long userQuestionId) {
        UserQuestionId = userQuestionId;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public String getPersianDate() {
        return PersianDate;
    }

    public void setPersianDate(String persianDate) {
        PersianDate = persianDate;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserImagePath() {
        return userImagePath;
    }

    public void setUserImagePath(String userImagePath) {
        this.userImagePath = userImagePath;
    }

    public int getMyScore() {
        return myScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public boolean isMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(boolean myAnswer) {
        this.myAnswer = myAnswer;
    }

    /**
     * Here ordinal and index match (0, 1, 2), but getIndex() is the value to compare with
     * getUserType().
     */
    public enum UserType {
        User(0),
        Teacher(1),
        Admin(2);

        private int index;

        UserType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Declaration order does not follow the codes: DisLike has ordinal 1 but code 0, and None has
     * code 2. Compare with getIndex(), not ordinal().
     */
    public enum MyAnswer {
        Like(1),
        DisLike(0),
        None(2);
        private int index;

        MyAnswer(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
