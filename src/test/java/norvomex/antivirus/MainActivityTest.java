/*
 * Checks how MainActivity and the BackStack singleton manage the fragments shown in the content
 * frame. Each test starts a fresh activity whose stack already holds the home MainFragment.
 * present adds a fragment through the stack, and shown idles the main looper so the pending
 * fragment transaction runs before the frame is read. CountingFragment counts back presses and
 * returns handlesBack to say whether it consumed the press. The clear-stack test edits
 * fragmentList directly, so it checks only the list and not the frame.
 */
package norvomex.antivirus;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import norvomex.antivirus.initialize.InitializeFragment;
import norvomex.antivirus.main.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static class CountingFragment extends BaseFragment {
        int backPresses;
        boolean handlesBack;

        @Override
        public boolean onBackPressed() {
            backPresses++;
            return handlesBack;
        }
    }

    private MainActivity activity;
    private BackStack backStack;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        backStack = BackStack.getInstance();
    }

    private void present(BaseFragment fragment) {
        backStack.presentFragment(fragment);
        shown();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    @Test
    public void startsWithMainFragmentInContentFrame() {
        assertTrue(shown() instanceof MainFragment);
        assertEquals(1, backStack.fragmentList.size());
    }

    @Test
    public void backPressAsksTopFragmentThenPopsAndFinishesOnLast() {
        // Home plus top makes 2 entries. A consumed press leaves both, an unconsumed one pops top
        // and shows home again, and a press with home alone finishes the activity and empties the
        // list.
        BaseFragment home = backStack.fragmentList.get(0);
        CountingFragment top = new CountingFragment();
        present(top);
        top.handlesBack = true;
        activity.onBackPressed();
        assertEquals(1, top.backPresses);
        assertEquals(2, backStack.fragmentList.size());

        top.handlesBack = false;
        activity.onBackPressed();
        assertEquals(2, top.backPresses);
        assertSame(home, shown());
        assertEquals(1, backStack.fragmentList.size());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(backStack.fragmentList.isEmpty());
    }

    @Test
    public void finishFragmentShowsTheEntryBackCountBelowTop() {
        // Home plus four presented fragments gives five entries, at indices 0 to 4. Finishing 2
        // removes the two above index 2, leaving three entries with the target shown.
        for (int i = 0; i < 4; i++)
            present(new CountingFragment());
        BaseFragment target = backStack.fragmentList.get(2);
        backStack.finishFragment(2);
        assertSame(target, shown());
        assertEquals(3, backStack.fragmentList.size());
    }

    @Test
    public void clearStackDownToHomeKeepsHomeAndTopOrTheUpperOfOneClass() {
        BaseFragment top = new CountingFragment();
        // addAll appends after the MainFragment already at index 0, so home is that MainFragment
        // and the three middle entries are the ones dropped.
        backStack.fragmentList.addAll(Arrays.asList(new CountingFragment(), new CountingFragment(), new CountingFragment(), top));
        BaseFragment home = backStack.fragmentList.get(0);
        backStack.clearStackDownToHome();
        assertEquals(Arrays.asList(home, top), backStack.fragmentList);

        // A mutable copy, since a bare Arrays.asList list is fixed-size. Here bottom and top are
        // both CountingFragments, and only top remains.
        backStack.fragmentList = new ArrayList<>(Arrays.asList(new CountingFragment(), top));
        backStack.clearStackDownToHome();
        assertEquals(Arrays.asList(top), backStack.fragmentList);
    }

    @Test
    public void addDeepLinkListsANewHomeUnderTheShownTarget() {
        BaseFragment target = new InitializeFragment();
        present(new CountingFragment());
        backStack.addDeepLink(target);
        assertEquals(2, backStack.fragmentList.size());
        assertTrue(backStack.fragmentList.get(0) instanceof MainFragment);
        assertSame(target, backStack.fragmentList.get(1));
        assertSame(target, shown());
    }
}
