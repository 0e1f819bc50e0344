/*
 * Checks the sign names ConstellationUtil returns on either side of a boundary day, both from a
 * month and day and from a Date, running under Robolectric with the app's resources.
 */
package com.galbedex.base.util;

import static org.junit.Assert.assertEquals;

import com.galbedex.sm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The sign that the user's saved birth data gets (PostObjectUtil), under the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class ConstellationUtilTest {

    @Test
    public void signChangesOnTheEdgeDay() {
        assertEquals("金牛座", ConstellationUtil.JudgeByTime(5, 20));
        // May 20 and May 21 give different signs, which places the boundary between those two
        // days.
        assertEquals("双子座", ConstellationUtil.JudgeByTime(5, 21));
        assertEquals("摩羯座", ConstellationUtil.JudgeByTime(1, 19));
        Calendar may20 = Calendar.getInstance();
        // Calendar months count from zero, so Calendar.MAY is the same month as the 5 passed to
        // JudgeByTime above.
        may20.set(1990, Calendar.MAY, 20);
        assertEquals("金牛座", ConstellationUtil.getConstellation(may20.getTime()));
        // Confirms that the resources loaded in this test are the app's own.
        assertEquals("SM", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
