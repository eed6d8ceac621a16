/*
 * Holds one user's progress, score and per-content-type progress for a course enrolment in public
 * mutable fields.
 */
package com.telvarix.data.model.user;

public class Progress {
    public long UserID;
    public long EnrolID;
    public long CourseID;
    public float Progress;
    public float Score;
    public float ExerciseProgress;
    public float MovieProgress;
    public float ExamProgress;
    public float OfflineSessionProgress;


}
