/*
 * Plain holder for one user's comment on a course, with rating, author details and like and
 * dislike counts.
 */
package com.telvarix.data.model;

public class CommentsCourse {
    public long CourseID;
    public long UserID;
    public String UserImageUrl;
    public String FullName;
    public String Comment;
    public String CommentDate;
    public int Rating;
    public int LikeComment;
    public int DisLikeComment;
}
