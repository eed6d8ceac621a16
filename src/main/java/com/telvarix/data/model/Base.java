/*
 * Groups lists of courses, session routines, exams, sessions, questions, answers and exam
 * questions into one container object.
 */
package com.telvarix.data.model;

import java.util.List;

public class Base {

    public List<Course> Course;
    public List<CourseContent> SessionRoutine;
    public List<Exam> Exam;
    public List<Session> Session;

    public List<Question> Question;
    public List<Answer> Answer;
    public List<ExamQuestions> ExamQuestion;

}
