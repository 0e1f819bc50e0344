/*
 * Holds four ints, all fixed by the constructor; no getter or setter exists, so they are reachable
 * only through serialization or reflection.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class AnswerJson implements Serializable {

    private int examtopicid;
    private int topicnumber;
    private int optionnumber;
    private int examtopicoptionid;

    public AnswerJson(int examtopicid, int topicnumber, int optionnumber, int examtopicoptionid) {
        this.examtopicid = examtopicid;
        this.topicnumber = topicnumber;
        this.optionnumber = optionnumber;
        this.examtopicoptionid = examtopicoptionid;
    }
}
