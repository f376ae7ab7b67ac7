/*
 * Hosts the app's nav_graph in a bare AppCompatActivity and checks that FirstFragment's
 * button_first leads to SecondFragment and that button_second leads back. The NavHostFragment is
 * added with commitNow and set as the primary navigation fragment, so it handles the navigation.
 * The looper is idled after each click because navigation swaps fragments through transactions
 * that run on the main looper.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentNavigationTest {

    @Test
    public void eachFragmentsButtonNavigatesToTheOther() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NavHostFragment host = NavHostFragment.create(R.xml.nav_graph);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        current(host).requireView().findViewById(R.id.button_first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.SecondFragment, host.getNavController().getCurrentDestination().getId());
        assertEquals(SecondFragment.class, current(host).getClass());

        current(host).requireView().findViewById(R.id.button_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.FirstFragment, host.getNavController().getCurrentDestination().getId());
    }

    /**
     * The host makes the displayed destination its child manager's primary navigation fragment, so
     * this returns the fragment on screen.
     */
    private static Fragment current(NavHostFragment host) {
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
