/*
 * Read-only exam topic made of an id, a number, text and a list of ExamTopicOption entries. The
 * list is returned as stored and may be null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class ExamTopic implements Serializable {

    private int examtopicid;
    private int number;
    private String content;
    private List<ExamTopicOption> examTopicOptions;

    public int getExamtopicid() {
        return examtopicid;
    }

    public int getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }

    public List<ExamTopicOption> getExamTopicOptions() {
        return examTopicOptions;
    }
}
