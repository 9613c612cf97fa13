/*
 * Starts the app against the running backend, opens the main screen and reads the labels of the
 * side menu's buttons in their order in the list. It then clicks the Films entry and checks that a
 * ContentPageFragment is added under the "/movies" tag and that the button turns active. The main
 * looper is idled after the activity is built, so posted work has run before the views are read.
 */
package com.evtetec.disneylife.views.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.fragments.ContentPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * JUnit applies this rule around each test method, so whatever RunningBackend sets up is in
     * place before startApp runs.
     */
    @Rule
    public RunningBackend backend = new RunningBackend();

    @Test
    public void theMenuIsBuiltFromItsAssetAndAnEntryOpensItsPage() throws Exception {
        // The start fetches the configs the main screen is built from.
        RunningBackend.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs every task queued on the main looper, so work posted while the activity started has
        // finished before the menu list is read.
        shadowOf(Looper.getMainLooper()).idle();

        SideMenu menu = main.findViewById(R.id.sideMenu);
        android.view.ViewGroup list = menu.findViewById(R.id.side_menu_list);
        List<String> labels = new ArrayList<>();
        SideMenuButton films = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof SideMenuButton) {
                SideMenuButton button = (SideMenuButton) list.getChildAt(i);
                // Child 1 of a SideMenuButton is read as its label; a different child order would
                // throw ClassCastException here.
                String label = ((TextView) button.getChildAt(1)).getText().toString();
                labels.add(label);
                if (label.equals("Films")) {
                    films = button;
                }
            }
        }
        // The asset's entries come after the fixed Home button, in the asset's order, Home once.
        assertEquals(List.of("Home", "Films", "TV", "Music", "Books", "Live TV"), labels.subList(0, 6));

        // films stays null when no button is labelled Films, so a missing entry fails here with a
        // NullPointerException.
        films.performClick();
        // Fragment commits run later on the main thread; executing pending transactions now makes
        // the page findable by its tag right away.
        main.getSupportFragmentManager().executePendingTransactions();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("/movies") instanceof ContentPageFragment);
        assertTrue(films.isActive());
    }
}
