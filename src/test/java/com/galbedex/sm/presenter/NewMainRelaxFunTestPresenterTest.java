/*
 * Checks the random pick of recommended courses in the fun-test presenter. Courses are built from
 * JSON that holds only a sid. getRecommendData is then called many times on a list with repeated
 * sids. Each result must be three members of that list with different sids. A three-item list must
 * come back as the same instance, and an empty or null list must give null.
 */
package com.galbedex.sm.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmCourseJson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fun tests' recommended courses ("换一批"): three courses with different sids out of a longer
 * list, the list itself when it has three or fewer, nothing for none.
 */
public class NewMainRelaxFunTestPresenterTest {

    /**
     * Each course is parsed by the shared Gson instance from a JSON object that holds only its
     * sid, so every other field keeps its default.
     */
    private static List<SmCourseJson> courses(int... sids) {
        List<SmCourseJson> list = new ArrayList<>();
        for (int sid : sids) {
            list.add(GsonSingleton.getInstance().fromJson("{\"sid\":" + sid + "}", SmCourseJson.class));
        }
        return list;
    }

    @Test
    public void drawsThreeCoursesWithDifferentSids() {
        NewMainRelaxFunTestPresenter presenter = new NewMainRelaxFunTestPresenter();
        List<SmCourseJson> list = courses(1, 2, 2, 3, 4, 4, 5);
        // Fifty rounds give a draw that changes between calls many chances to pick two courses
        // sharing sid 2 or sid 4, which the distinct-sid count would catch.
        for (int round = 0; round < 50; round++) {
            List<SmCourseJson> drawn = presenter.getRecommendData(list);
            assertEquals(3, drawn.size());
            Set<Integer> sids = new HashSet<>();
            for (SmCourseJson c : drawn) {
                assertTrue(list.contains(c));
                sids.add(c.getSid());
            }
            assertEquals(3, sids.size());
        }
    }

    @Test
    public void shortListsComeBackAsTheyAreAndEmptyAsNothing() {
        NewMainRelaxFunTestPresenter presenter = new NewMainRelaxFunTestPresenter();
        List<SmCourseJson> three = courses(7, 7, 8);
        assertSame(three, presenter.getRecommendData(three));
        assertNull(presenter.getRecommendData(new ArrayList<SmCourseJson>()));
        assertNull(presenter.getRecommendData(null));
    }
}
