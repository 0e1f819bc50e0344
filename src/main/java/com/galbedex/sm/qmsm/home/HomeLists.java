/*
 * Plain holder for five home-screen lists, each with a getter and setter pair and no copying or
 * checks, so every getter returns null until its setter has stored a list.
 */
package com.galbedex.sm.qmsm.home;

import com.galbedex.sm.db.entity.MasterAppraisedJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmTestType;
import com.galbedex.sm.db.entity.Smmaintip;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.List;

public class HomeLists {
    /**
     * Setters keep the caller's list reference, so later changes to that list show through the
     * getter.
     */
    private List<Smmaintip> maintips;
    private List<SmTestType> testTypes;
    private List<UserSystem> userSystems;
    private List<MasterAppraisedJson> appraisedList;
    private List<SmAskQuestionJson> askQuestions;

    public List<Smmaintip> getMaintips() {
        return maintips;
    }

    /**
     * Passing null here clears the stored list.
     */
    public void setMaintips(List<Smmaintip> maintips) {
        this.maintips = maintips;
    }

    public List<SmTestType> getTestTypes() {
        return testTypes;
    }

    public void setTestTypes(List<SmTestType> testTypes) {
        this.testTypes = testTypes;
    }

    public List<UserSystem> getUserSystems() {
        return userSystems;
    }

    public void setUserSystems(List<UserSystem> userSystems) {
        this.userSystems = userSystems;
    }

    public List<MasterAppraisedJson> getAppraisedList() {
        return appraisedList;
    }

    public void setAppraisedList(List<MasterAppraisedJson> appraisedList) {
        this.appraisedList = appraisedList;
    }

    public List<SmAskQuestionJson> getAskQuestions() {
        return askQuestions;
    }

    public void setAskQuestions(List<SmAskQuestionJson> askQuestions) {
        this.askQuestions = askQuestions;
    }
}
