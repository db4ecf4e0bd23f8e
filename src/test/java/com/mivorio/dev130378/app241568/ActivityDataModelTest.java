/*
 * Checks share-target ranking. Three fake activities are registered for a text/plain ACTION_SEND,
 * and each recorded choice makes that target the default. A separate history file name keeps this
 * history apart from share_history.xml.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDataModelTest {
    @Test
    public void chosenTargetsRankFirst() {
        Application app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The packages are registered in this order, and the test reads index 2 as c.notes.
        for (String name : new String[] {"a.mail", "b.chat", "c.notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, info);
        }
        ActivityDataModel model = ActivityDataModel.get(app, "ranking_test");
        model.setIntent(share);
        assertEquals(3, model.getActivityCount());

        // chooseActivity returns the index of the chosen target, and getActivityIntent for that
        // index names its activity class.
        int notes = model.chooseActivity(model.getActivity(2));
        Intent chosen = model.getActivityIntent(notes);
        assertEquals("c.notes.Share", chosen.getComponent().getClassName());
        assertEquals("c.notes", model.getDefaultActivity().activityInfo.packageName);

        // Choosing reorders the list, so b.chat is found by package name rather than by its old
        // index.
        int chat = model.chooseActivity(findPackage(model, "b.chat"));
        model.moveToTop(chat);
        assertEquals("b.chat", model.getDefaultActivity().activityInfo.packageName);
        // Two choices were recorded, and the history holds exactly two entries after moveToTop.
        assertEquals(2, model.getHistorySize());
    }

    /**
     * Positions shift as the ranking changes, so the lookup scans the current list.
     */
    private static ResolveInfo findPackage(ActivityDataModel model, String packageName) {
        for (int i = 0; i < model.getActivityCount(); i++) {
            if (model.getActivity(i).activityInfo.packageName.equals(packageName)) {
                return model.getActivity(i);
            }
        }
        // Fails with the missing package name as its message.
        throw new AssertionError(packageName);
    }
}
