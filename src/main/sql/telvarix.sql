-- Build: python3 -c "import sqlite3,pathlib;p=pathlib.Path('src/main/assets/db/telvarix.db');p.unlink(missing_ok=True);c=sqlite3.connect(p);c.executescript(open('src/main/sql/telvarix.sql',encoding='utf-8').read());c.close()"
-- Schema of the local database that Database.Create() copies from assets/db/telvarix.db.
-- Column order is the order of each table class's TABLE_Columns: several queries read
-- "table.*" by index. Booleans are stored as 0/1.

CREATE TABLE tblCourse (
    CourseID INTEGER UNIQUE ON CONFLICT REPLACE,
    Name TEXT,
    CourseLength INTEGER,
    CourseFee INTEGER,
    ImageURL TEXT,
    CourseUsage TEXT,
    CourseObjectives TEXT,
    CourseAudience TEXT,
    TeacherID INTEGER,
    TeacherName TEXT,
    IntroductionMovie TEXT,
    Status INTEGER,
    GroupName TEXT,
    NumberOfSession INTEGER,
    CourseLengthDay INTEGER,
    Introduction TEXT,
    MovieScore INTEGER,
    ExamScore INTEGER,
    ExerciseScore INTEGER,
    OfflineSessionScore INTEGER,
    MinScore INTEGER,
    LastUpdate TEXT,
    TeacherImage TEXT,
    TeacherTitle TEXT,
    -- the columns below are also added by Database.UpgradeDatabase when missing
    HasCertificate INTEGER DEFAULT 0,
    OldCourseFee INTEGER DEFAULT 0,
    Discountable INTEGER DEFAULT 0,
    UnLimit INTEGER DEFAULT 0,
    Rating REAL DEFAULT 0,
    CommentCount INTEGER DEFAULT 0,
    RatingCount INTEGER DEFAULT 0
);

CREATE TABLE tblUserCourses (
    EnrolID INTEGER,
    UserID INTEGER,
    CourseID INTEGER,
    StartDate TEXT,
    ExpireDate TEXT,
    Price INTEGER,
    PaymentDate TEXT,
    PaymentID TEXT,
    PortalName TEXT,
    IsPay INTEGER,
    IsGraduate INTEGER,
    GraduateDate TEXT,
    LastVisit TEXT,
    JalaliLastVisit TEXT,
    IsSend INTEGER,
    UserStatus INTEGER,
    UserProgress REAL,
    UserScore REAL,
    LastUpdate TEXT,
    Diff INTEGER
);

CREATE TABLE tblCourseContent (
    ID INTEGER,
    CourseID INTEGER,
    Session INTEGER,
    ContentID INTEGER,
    Title TEXT,
    Type INTEGER,
    Priority INTEGER,
    PrerequisiteID INTEGER,
    IsFree INTEGER,
    IsDownloadable INTEGER,
    URL TEXT
);

CREATE TABLE tblUserCourseContent (
    EnrolID INTEGER,
    UserID INTEGER,
    CourseID INTEGER,
    Session INTEGER,
    ContentID INTEGER,
    Type INTEGER,
    Passed INTEGER,
    LastVisit TEXT,
    Score REAL,
    IsSend INTEGER,
    Downloaded INTEGER DEFAULT 0,
    CourseConentID INTEGER
);

CREATE TABLE tblCourseSession (
    CourseID INTEGER,
    SessionID INTEGER,
    Name TEXT,
    Session INTEGER,
    Movie INTEGER,
    Exam INTEGER,
    Files INTEGER,
    Point INTEGER,
    Exercise INTEGER,
    IsOnline INTEGER,
    OfflineText TEXT,
    -- also added by Database.UpgradeDatabase when missing
    IsLocked INTEGER DEFAULT 1
);

CREATE TABLE tblUserSessions (
    EnrolID INTEGER,
    UserID INTEGER,
    CourseID INTEGER,
    Session INTEGER,
    Passed INTEGER,
    Progress REAL,
    LastVisit TEXT,
    IsSend INTEGER
);

CREATE TABLE tblExam (
    ExamID INTEGER PRIMARY KEY,
    Name TEXT,
    CreateDate TEXT,
    Creator INTEGER,
    NumberOfQuestion INTEGER,
    WrongAnswer INTEGER,
    Arrangement INTEGER,
    IsTimeLimt INTEGER,
    TimeLimit INTEGER,
    MinScore REAL
);

CREATE TABLE tblExamQuestions (
    ExamID INTEGER,
    QuestionID INTEGER,
    PRIMARY KEY (ExamID, QuestionID)
);

CREATE TABLE tblQuestion (
    QuestionID INTEGER PRIMARY KEY,
    Question TEXT,
    Creator TEXT,
    CreateDate TEXT
);

CREATE TABLE tblAnswer (
    AnswerID INTEGER PRIMARY KEY,
    QuestionID INTEGER,
    OptionText TEXT,
    IsAnswer INTEGER,
    Creator INTEGER,
    CreateDate TEXT,
    AnswerOrder INTEGER
);

CREATE TABLE tblUserExam (
    UserExamID INTEGER,
    EnrolID INTEGER,
    UserID INTEGER,
    CourseID INTEGER,
    Session INTEGER,
    ExamID INTEGER,
    ExamDate TEXT,
    Overall REAL,
    Tags TEXT,
    IsSend INTEGER
);

CREATE TABLE tblUserExamDetails (
    UserExamID INTEGER,
    QuestionID INTEGER,
    UserChoice INTEGER,
    IsCorrect INTEGER,
    IsSend INTEGER
);

CREATE TABLE tblUserMessages (
    MessageID INTEGER PRIMARY KEY,
    FromUser INTEGER,
    ToUser INTEGER,
    ContentMsg TEXT,
    IsRead INTEGER,
    DateMessage TEXT,
    MessageType INTEGER,
    Sender TEXT,
    Title TEXT
);
