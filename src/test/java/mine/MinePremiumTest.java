package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import app.auth.ServiceLevel;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.task.mine.TaskMineFragment;
import com.obnevio.vip.ui.OrderHistoryActivity;
import com.obnevio.vip.ui.PrivilegeActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/**
 * The mine tab's paid branch: once the account is paid, the premium row replaces the upgrade row,
 * which opens the privileges page and, from it, the order history; the page's back arrow closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePremiumTest {

    @Test
    public void paidAccountShowsPremiumRowThatOpensPrivileges() {
        TaskHomeActivity home = AppStart.taskHome();
        // signed in (an account stored by an earlier sign-in), not paid yet
        BaseAccount account = AppStart.signIn("reader");
        home.findViewById(R.id.tab_mine).performClick();
        TaskMineFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskMineFragment && f.isVisible()) return (TaskMineFragment) f;
            }
            return null;
        });
        assertNotNull("mine tab shown", tab);
        View root = tab.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.upgrade_view).getVisibility());

        // the test's own call makes the account paid (a PRO gift ending on a known day)
        long stop = 1_800_000_000_000L;
        AppAccountInfo info = account.info();
        info.setPremiumPeriod(1_700_000_000_000L, stop, true);
        info.setVipSource(2);
        info.setServiceLevel(ServiceLevel.PLUS, true);

        View premium = root.findViewById(R.id.premium_view);
        assertNotNull(AppStart.waitFor(() -> premium.getVisibility() == View.VISIBLE ? premium : null));
        assertEquals(View.GONE, root.findViewById(R.id.upgrade_view).getVisibility());
        assertEquals(home.getString(R.string.title_profile_premium_pro_gift),
                ((TextView) root.findViewById(R.id.premium_gift)).getText().toString());
        assertEquals(home.getString(R.string.title_profile_premium_expire_data,
                        new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(stop))),
                ((TextView) root.findViewById(R.id.premium_desc)).getText().toString());

        premium.performClick();
        PrivilegeActivity privilege = AppStart.started(home, PrivilegeActivity.class);
        assertEquals(false, privilege.isFinishing());

        // the privileges page turns with its arrows and opens the order history (none: no order made)
        AppStart.tap(privilege, R.id.viewpager_right_arrow);
        assertEquals("2/12", ((TextView) privilege.findViewById(R.id.privilege_indicator)).getText().toString());
        AppStart.tap(privilege, R.id.goto_history);
        OrderHistoryActivity orders = AppStart.started(privilege, OrderHistoryActivity.class);
        assertNotNull("no orders shown", AppStart.waitFor(() -> orders.findViewById(R.id.empty_data_container).isShown()
                && !orders.findViewById(R.id.order_list).isShown() ? true : null));
        AppStart.tap(orders, R.id.hisotry_back);
        assertEquals(true, orders.isFinishing());
        // the privileges page is left by its toolbar's back arrow
        Toolbar toolbar = privilege.findViewById(R.id.toolbar_privilege_back);
        View back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) back = toolbar.getChildAt(i);
        }
        AppStart.tap(back);
        assertEquals(true, privilege.isFinishing());
    }
}
