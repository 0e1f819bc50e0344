/*
 * Read-only option of an exam topic: its own id, examtopicid, a number and three strings.
 * AnswerJson's constructor takes these two ids, this number and the topic's number, so an answer
 * can be assembled from an option and its topic.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class ExamTopicOption implements Serializable {

    private int examtopicid;
    private int examtopicoptionid;
    private int number;
    private String byname;
    private String content;
    private String jump;

    public int getExamtopicid() {
        return examtopicid;
    }

    public int getExamtopicoptionid() {
        return examtopicoptionid;
    }

    public int getNumber() {
        return number;
    }

    public String getByname() {
        return byname;
    }

    public String getContent() {
        return content;
    }

    public String getJump() {
        return jump;
    }
}
