package paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.task.paywall.PayWallDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskNoteSearchActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.matrix.MatrixFragment;
import com.obnevio.vip.ui.TimePaymentActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * A free (BASIC) account links a note to a new task: the paywall screen comes up instead of the
 * note search, its upgrade opens the payment page (the service's plans; an order for the chosen
 * plan and pay way stays unpaid), and the task is stored without a note. The matrix's free trial
 * is refused and its mask stays. The same tap on a PLUS account opens the note search.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWallJobTest {

    @Test
    public void freeAccountMeetsLinkingPaywall() {
        BaseAccount account = AppStart.signIn("freeuser");
        TaskHomeActivity home = AppStart.taskHome();
        assertEquals(ServiceLevel.BASIC, account.info().getServiceLevel());
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        assertNotNull("tasks tab shown", tab);
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        tab.requireView().findViewById(R.id.iv_input_task).performClick();
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        assertEquals(TaskInputActivity.class.getName(), add.getComponent().getClassName());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Read the contract");

        // The related-note control: a free account gets the linking paywall, not the note search.
        input.findViewById(R.id.tv_task_note).performClick();
        PayWallDialogActivity wall = AppStart.started(input, PayWallDialogActivity.class);
        assertNull("no note search", Shadows.shadowOf(input).getNextStartedActivity());
        assertEquals(wall.getString(R.string.paywall_task_link_note_title),
                ((TextView) wall.findViewById(R.id.title)).getText().toString());
        // Upgrade opens the payment page with the service's plans, the yearly renewing one chosen.
        wall.findViewById(R.id.upgrade).performClick();
        TimePaymentActivity pay = AppStart.started(wall, TimePaymentActivity.class);
        RecyclerView plans = pay.findViewById(R.id.sku_list);
        assertNotNull("plans listed", AppStart.waitFor(() -> plans.getAdapter().getItemCount() == 4 ? true : null));
        assertEquals("TIME_PLUS_ANNUALLY_RECURRING", pay.viewModel.getSelectedSku().getValue().getSkuCode());
        // The user picks the one-month plan by a touch on its card (brought into view as a swipe
        // does), then WeChat in the payment dialog: the order carries both; without the WeChat app
        // nothing is paid.
        View monthly = AppStart.waitFor(() -> {
            RecyclerView.ViewHolder card = plans.findViewHolderForAdapterPosition(3);
            return card == null ? null : card.itemView;
        });
        AppStart.scrollToAndTap(monthly);
        assertEquals("TIME_PLUS_MONTHLY", pay.viewModel.getSelectedSku().getValue().getSkuCode());
        AppStart.tap(pay, R.id.upgrade_now_container);
        View dialog = AppStart.waitFor(() -> {
            Fragment f = pay.getSupportFragmentManager().findFragmentByTag("TimePaymentDialog");
            return f == null ? null : f.getView();
        });
        assertNotNull("payment dialog", dialog);
        AppStart.tap(dialog.findViewById(R.id.time_payment_cb_wechat));
        AppStart.tap(dialog.findViewById(R.id.dialog_payment_btn_purchase));
        JSONObject order = AppStart.waitFor(() -> lastOrder(account, "1"));
        assertNotNull("WeChat order", order);
        assertEquals("TIME_PLUS_MONTHLY", order.optString("productCode"));
        // Alipay: its payment app (a stand-in) answers unpaid, the program says the payment was
        // cancelled, and the order and the account stay unpaid.
        AppStart.tap(dialog.findViewById(R.id.time_payment_cb_alipay));
        AppStart.tap(dialog.findViewById(R.id.dialog_payment_btn_purchase));
        assertNotNull("Alipay order", AppStart.waitFor(() -> lastOrder(account, "0")));
        assertNotNull(AppStart.waitFor(() -> pay.getString(R.string.yx_payment_cancelled).equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertEquals("UNPAID", lastOrder(account, "0").optString("status"));
        pay.finish();
        assertEquals(ServiceLevel.BASIC, account.info().getServiceLevel());

        input.findViewById(R.id.iv_save).performClick();
        assertNotNull("input closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        assertEquals("task stored", 1, count("SELECT count(*) FROM task WHERE title=?", "Read the contract"));
        assertEquals("no note linked", 0, count("SELECT count(*) FROM task_note", null));

        // The matrix tab: a free account sees its mask; the service has no trial for it and
        // refuses to start one, so the mask stays.
        home.findViewById(R.id.tab_quadrant).performClick();
        View mask = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                View m = f instanceof MatrixFragment && f.isVisible() ? f.requireView().findViewById(R.id.upgrade_matrix_mask_view) : null;
                if (m != null && m.getVisibility() == View.VISIBLE) return m;
            }
            return null;
        });
        assertNotNull("matrix mask shown", mask);
        mask.findViewById(R.id.upgrade_btn).performClick();
        assertNotNull(AppStart.waitFor(() -> home.getString(R.string.event_fail).equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(ServiceLevel.BASIC, account.info().getServiceLevel());

        // A PLUS account (set by the test) passes: the same control opens the note search.
        account.info().setServiceLevel(ServiceLevel.PLUS, true);
        TaskInputActivity plus = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        plus.findViewById(R.id.tv_task_note).performClick();
        Intent search = AppStart.waitFor(() -> Shadows.shadowOf(plus).getNextStartedActivity());
        assertEquals(TaskNoteSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    /** The account's newest order at the service, if it is to be paid by payType. */
    private static JSONObject lastOrder(BaseAccount account, String payType) {
        Request list = new Request.Builder().url("https://" + AppStart.standIn() + "/third/wallet/orders/v1/list")
                .header("auth-token", account.info().getAuthToken()).post(RequestBody.create("{}", null)).build();
        try (Response response = new OkHttpClient().newCall(list).execute()) {
            JSONObject order = new JSONObject(response.body().string()).getJSONArray("orders").optJSONObject(0);
            return order != null && payType.equals(order.optString("payType")) ? order : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String sql, String arg) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, arg == null ? null : new String[] {arg})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
