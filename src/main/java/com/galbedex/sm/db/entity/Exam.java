/*
 * Read-only exam: an int id and its list of topics, returned as stored and possibly null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class Exam implements Serializable {

    private int examid;
    private List<ExamTopic> examTopics;

    public int getExamid() {
        return examid;
    }

    public List<ExamTopic> getExamTopics() {
        return examTopics;
    }
}
