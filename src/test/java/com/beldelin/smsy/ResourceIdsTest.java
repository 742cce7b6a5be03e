/*
 * Checks that every constant in the nested classes of two library R classes equals the id the
 * app's resources resolve for the same type and name.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void committedResourceClassesResolveToTheirIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Class<?> r : new Class<?>[]{com.pritatro.modulebase.R.class, com.syvibex.screenshot.mediaprojection.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int id = context.getResources().getIdentifier(field.getName(), type.getSimpleName(), context.getPackageName());
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    checked++;
                }
            }
        }
        // Exactly 17 fields across both classes: adding or removing a resource in either one fails
        // here until the count is changed.
        assertEquals(17, checked);
    }
}
