/*
 * Checks that the errands screen can be reached both from the community page grid in
 * `MainActivity` and from a shortcut cell in `FunctionFragment` whose link is the paotui route.
 * `assertOpensErrands` checks the started class, builds that screen and reads its title, so both
 * paths end in the same check.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.fragment.FunctionFragment;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RunActivityTest extends AppTest {

    private static void assertOpensErrands(Intent intent) {
        assertEquals(RunActivity.class.getName(), intent.getComponent().getClassName());
        RunActivity run = Robolectric.buildActivity(RunActivity.class, intent).setup().get();
        assertEquals("跑腿", ((TextView) run.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void theCommunityGridAndThePaotuiShortcutOpenErrands() {
        login();
        // Set before `MainActivity` is built, so the main screen is built with this flag off.
        Global.isUse = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.run_page).performClick();
        ((GridView) main.findViewById(R.id.gview)).performItemClick(null, 5, 5);
        assertOpensErrands(shadowOf(main).getNextStartedActivity());

        Services paotui = new Services();
        paotui.cate_name = "跑腿";
        // The shortcut opens errands because of its link, not its label.
        paotui.cate_link = "ijh://paotui";
        FunctionFragment shortcuts = new FunctionFragment();
        shortcuts.setFunction(Collections.singletonList(paotui));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shortcuts).commit();
        // Runs the add at once, so the fragment's view exists before the grid inside it is looked
        // up.
        home.getSupportFragmentManager().executePendingTransactions();
        ((GridView) shortcuts.getView().findViewById(R.id.function_gridview)).performItemClick(null, 0, 0);
        assertOpensErrands(shadowOf(home).getNextStartedActivity());
    }
}
