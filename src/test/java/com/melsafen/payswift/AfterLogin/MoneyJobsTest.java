/*
 * Robolectric tests that drive the logged-in money screens against the backend TestSupport
 * prepares. They cover the wallet balance, add-money checks, the net-banking bank list and bank
 * page, the bank picker's result, transaction history and details with cancelling, and
 * subscription plans with checkout. Each test seeds data by posting straight to backend URLs
 * through post, which adds the user's id_user, then opens screens and reads their views. Requests
 * are awaited by waiting until every shown dialog is closed. Helpers read list rows and reformat
 * backend dates the way the screens show them.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.others.Constants;
import com.melsafen.payswift.others.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, adding money by net banking, bank picker, transactions and subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * Robolectric application context, used to build intents, reach system services and write
     * shared preferences.
     */
    private Context app;
    /**
     * Logged-in user's JSON; post reads its id_user, and recordToll reads its name and email.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        user = TestSupport.loggedInUser(app);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void walletTabShowsBalanceAndReloadsItOnResume() throws Exception {
        // Built with an ActivityController rather than TestSupport.launch so the test can pause
        // and resume the same activity later.
        ActivityController<HomeFragment> home = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup();
        openWallet(home.get());
        // A fresh user starts with an empty wallet.
        assertEquals("0.00", TestSupport.text(home.get(), R.id.wallet_total_amt));

        JSONObject toll = recordToll("Single Trip");
        // Cancelling the 105 toll refunds it on the backend, but the shown balance stays 0.00
        // because nothing reloads it until the screen resumes.
        post(Urls.CANCEL_TRANSACTION, new JSONObject().put("txnid", toll.getString("txnid")));
        assertEquals("0.00", TestSupport.text(home.get(), R.id.wallet_total_amt));
        // Pausing then resuming makes the wallet ask the backend again; the test waits for its
        // progress dialog to close before reading the new balance.
        home.pause().resume();
        waitForRequests();
        assertEquals("105.00", TestSupport.text(home.get(), R.id.wallet_total_amt));
    }

    @Test
    public void addMoneyAsksForAnAmountThenOpensNetBanking() throws Exception {
        HomeFragment home = TestSupport.launch(new Intent(app, HomeFragment.class));
        View wallet = openWallet(home);
        EditText amount = wallet.findViewById(R.id.add_moneyet);
        View add = wallet.findViewById(R.id.add_money_to_wallet);

        // An empty amount is refused with a toast, and no screen is started.
        add.performClick();
        assertTrue(ShadowToast.showedToast("Please enter amount to add."));
        assertNull(shadowOf(home).getNextStartedActivity());
        // A lone decimal point is not empty, so it gets a different message from the empty case
        // but is still refused.
        amount.setText(".");
        add.performClick();
        assertTrue(ShadowToast.showedToast("Please enter valid amount."));
        assertNull(shadowOf(home).getNextStartedActivity());

        // A valid amount such as 250.50 moves on to the bank list.
        amount.setText("250.50");
        add.performClick();
        assertEquals(NetBankingList.class.getName(), TestSupport.waitForNextActivity(home).getComponent().getClassName());

        // Clearing the active network makes the connectivity check fail, so the same valid amount
        // now gets the internet toast and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add.performClick();
        assertTrue(ShadowToast.showedToast("Please check your internet connection."));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void netBankingListsSearchesAndOpensTheBankPage() throws Exception {
        ActivityController<NetBankingList> opened = Robolectric.buildActivity(NetBankingList.class, new Intent(app, NetBankingList.class)).setup();
        NetBankingList list = opened.get();
        ListView banks = list.findViewById(R.id.listView);
        // The list fills only after its request returns, so the test waits for an adapter and at
        // least one laid-out row.
        TestSupport.waitUntil(() -> banks.getAdapter() != null && banks.getChildCount() > 0);
        assertEquals(8, banks.getAdapter().getCount());
        // Back from the background, the list is loaded again, each bank once.
        opened.pause().resume();
        // Waits for the reload's progress dialog, then checks that the count is still 8 rather
        // than 16.
        waitForRequests();
        assertEquals(8, banks.getAdapter().getCount());
        assertEquals("SEARCH BANK", TestSupport.text(list, R.id.headerTV));

        ((EditText) list.findViewById(R.id.searchEt)).setText("hdfc");
        assertEquals(Arrays.asList("HDFC Bank"), rows(banks));
        // Cancel clears the search text, and the full list of 8 comes back.
        list.findViewById(R.id.cancel).performClick();
        assertEquals("", TestSupport.text(list, R.id.searchEt));
        assertEquals(8, rows(banks).size());

        ((EditText) list.findViewById(R.id.searchEt)).setText("  BARODA ");
        assertEquals(Arrays.asList("Bank of Baroda"), rows(banks));
        // Clicking the bank starts the page screen and finishes the list, with the bank's name and
        // URL as extras.
        banks.getChildAt(0).performClick();
        Intent next = TestSupport.waitForNextActivity(list);
        assertTrue(list.isFinishing());
        assertEquals("Bank of Baroda", next.getStringExtra("netbanking_bank_name"));
        NetBankingURL page = TestSupport.launch(next);
        // The web view loads the extra's URL as given; for this bank that is BASE_URL plus
        // "netbanking/7".
        String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals(Urls.BASE_URL + "netbanking/7", url);
        assertEquals(next.getStringExtra("netbanking_bank_url"), url);
        // A resource that the page loads after it has finished leaves no progress dialog up.
        WebView web = page.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first resource arrives before onPageFinished, as a page's own resources do; only the
        // one after it could reopen the dialog.
        client.onLoadResource(web, url);
        client.onPageFinished(web, url);
        client.onLoadResource(web, url + "/late.js");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A cached list is shown as it is, without asking the backend.
        String cached = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("netbanking_bank_id", "90")
                .put("netbanking_bank_name", "Test Co-op Bank").put("netbanking_bank_url", "http://127.0.0.1:1/coop"))).toString();
        // Same preference file and key the screen reads; the cached bank's URL is never loaded
        // here.
        app.getSharedPreferences("App_preference", Context.MODE_PRIVATE).edit().putString(Constants.Bank_Json_result, cached).commit();
        ActivityController<NetBankingList> fromCache = Robolectric.buildActivity(NetBankingList.class, new Intent(app, NetBankingList.class)).setup();
        ListView cachedBanks = fromCache.get().findViewById(R.id.listView);
        TestSupport.waitUntil(() -> cachedBanks.getChildCount() > 0);
        assertEquals(Arrays.asList("Test Co-op Bank"), rows(cachedBanks));
        // Resuming from the cache still shows exactly one row.
        fromCache.pause().resume();
        assertEquals(Arrays.asList("Test Co-op Bank"), rows(cachedBanks));
    }

    @Test
    public void bankPickerReturnsTheChosenBank() throws Exception {
        // Picker variant: its JSON uses id_bank and bank_name, and its header sits in
        // headerTVLeft.
        ActivityController<SearchBankList> opened = Robolectric.buildActivity(SearchBankList.class, new Intent(app, SearchBankList.class)).setup();
        SearchBankList picker = opened.get();
        ListView banks = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> banks.getAdapter() != null && banks.getChildCount() > 0);
        // The backend serves 14 banks to this screen, against 8 for net banking.
        assertEquals(14, banks.getAdapter().getCount());
        opened.pause().resume();
        waitForRequests();
        assertEquals(14, banks.getAdapter().getCount());
        assertEquals("SEARCH BANK", TestSupport.text(picker, R.id.headerTVLeft));

        ((EditText) picker.findViewById(R.id.searchEt)).setText("India");
        assertEquals(Arrays.asList("Bank of India", "State Bank of India", "Union Bank of India"), rows(banks));
        // Row 1 is State Bank of India; the picker returns it as a result with RESULT_OK instead
        // of starting a screen, giving name and id "12".
        banks.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("State Bank of India", shadowOf(picker).getResultIntent().getStringExtra("bank_name"));
        assertEquals("12", shadowOf(picker).getResultIntent().getStringExtra("id"));

        // A cached list, shown again when the screen comes back from the background: each bank once.
        String cached = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id_bank", "90")
                .put("bank_name", "Test Co-op Bank"))).toString();
        // Same preference key as the net-banking cache, but with the picker's field names id_bank
        // and bank_name.
        app.getSharedPreferences("App_preference", Context.MODE_PRIVATE).edit().putString(Constants.Bank_Json_result, cached).commit();
        ActivityController<SearchBankList> fromCache = Robolectric.buildActivity(SearchBankList.class, new Intent(app, SearchBankList.class)).setup();
        // Rows are read straight after resume, with no wait, so the cached list must already be in
        // place.
        fromCache.pause().resume();
        assertEquals(Arrays.asList("Test Co-op Bank"), rows((ListView) fromCache.get().findViewById(R.id.listView)));
    }

    @Test
    public void transactionHistoryListsPaymentsOrSaysNoRecord() throws Exception {
        // A new user has no transactions: the no-record text shows and the list is gone.
        TransactionHistory empty = openFromProfile(R.id.my_transactions);
        waitForRequests();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noRecord).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.transaction_list).getVisibility());

        JSONObject toll = recordToll("Round Trip");
        TransactionHistory history = openFromProfile(R.id.my_transactions);
        View row = firstRow(history);
        assertEquals(View.GONE, history.findViewById(R.id.noRecord).getVisibility());
        // The row shows the backend's txnid, the amount without decimals, and addedon reformatted
        // by shown.
        assertEquals(toll.getString("txnid"), text(row, R.id.transaction_id));
        assertEquals("105", text(row, R.id.amount));
        assertEquals(shown(toll.getString("addedon")), text(row, R.id.date_text));
        // Compared by the drawable resource the status icon was created from.
        assertEquals(R.drawable.completed_transaction, icon(row));
    }

    @Test
    public void transactionDetailsShowTheTollsAndCancelRefundsToTheWallet() throws Exception {
        JSONObject toll = recordToll("Round Trip");
        TransactionHistory history = openFromProfile(R.id.my_transactions);
        firstRow(history).performClick();
        Transaction_Details details = TestSupport.launch(TestSupport.waitForNextActivity(history));
        String txnid = toll.getString("txnid");
        assertEquals(txnid, TestSupport.text(details, R.id.headerTVLeft));
        assertEquals(txnid, TestSupport.text(details, R.id.transaction_id));
        assertEquals(shown(toll.getString("addedon")), TestSupport.text(details, R.id.date_text));
        assertEquals("105", TestSupport.text(details, R.id.amount));
        assertEquals("Pune", TestSupport.text(details, R.id.txt_start_from));
        assertEquals("Mumbai", TestSupport.text(details, R.id.txt_end_to));
        assertEquals("Car/Jeep/Van", TestSupport.text(details, R.id.txt_vehicle_type));
        assertEquals("Round Trip", TestSupport.text(details, R.id.txt_trip_type));
        RecyclerView tolls = details.findViewById(R.id.tc_detail_list_transactions);
        // Each toll row shows the plaza name and its fare, 40 and 65; they add up to 105, the
        // total at the bottom.
        assertEquals("Kalamboli Toll Plaza\n40\n", TestSupport.texts(item(tolls, 0)));
        assertEquals("Khalapur Toll Plaza\n65\n", TestSupport.texts(item(tolls, 1)));
        assertEquals(2, tolls.getAdapter().getItemCount());
        assertEquals("105", TestSupport.text(details, R.id.total_tc));

        // NO keeps it; YES cancels it on the backend and goes back to the history.
        details.findViewById(R.id.btn_proceed_payment).performClick();
        // NO dismisses the alert without any request; the backend's first transaction is still
        // completed.
        button(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForRequests();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("completed", post(Urls.GET_TRANSACTION_LISTING, new JSONObject()).getJSONArray("data").getJSONObject(0).getString("status"));
        details.findViewById(R.id.btn_proceed_payment).performClick();
        // YES cancels on the backend, starts TransactionHistory and finishes the details screen;
        // the wallet then holds the refunded 105.
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent back = TestSupport.waitForNextActivity(details);
        assertEquals(TransactionHistory.class.getName(), back.getComponent().getClassName());
        assertTrue(details.isFinishing());
        assertEquals("105", post(Urls.WALLET_BALANCE, new JSONObject()).getJSONArray("data").getJSONObject(0).getString("wallet_amount"));

        TransactionHistory after = TestSupport.launch(back);
        View row = firstRow(after);
        // Once cancelled, the history row shows the cancelled icon, and the details screen hides
        // the cancel button.
        assertEquals(R.drawable.cancelled_transaction, icon(row));
        row.performClick();
        Transaction_Details cancelled = TestSupport.launch(TestSupport.waitForNextActivity(after));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_proceed_payment).getVisibility());
    }

    @Test
    public void cancelRefusedByTheBackendShowsItsMessageAndStays() throws Exception {
        // An empty trip type is shown as "Single Trip".
        JSONObject toll = recordToll("");
        TransactionHistory history = openFromProfile(R.id.my_transactions);
        firstRow(history).performClick();
        Transaction_Details details = TestSupport.launch(TestSupport.waitForNextActivity(history));
        assertEquals("Single Trip", TestSupport.text(details, R.id.txt_trip_type));

        // Cancelled on the backend first, so the screen's own cancel is refused; it shows the
        // backend's message, stays open and starts nothing.
        post(Urls.CANCEL_TRANSACTION, new JSONObject().put("txnid", toll.getString("txnid")));
        details.findViewById(R.id.btn_proceed_payment).performClick();
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast("This transaction is already cancelled.");
        assertFalse(details.isFinishing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void subscriptionsShowCurrentAndAvailablePlans() throws Exception {
        MySubscriptions subscriptions = openFromProfile(R.id.my_subscription_plan);
        waitForRequests();
        assertEquals("MY SUBSCRIPTION", TestSupport.text(subscriptions, R.id.headerTVLeft));
        // The no-record text is hidden even though a new user has no current plan and that list is
        // empty.
        assertEquals(View.GONE, subscriptions.findViewById(R.id.norecordfound).getVisibility());
        assertEquals(0, ((RecyclerView) subscriptions.findViewById(R.id.recycler_view_current_plan)).getAdapter().getItemCount());
        RecyclerView available = subscriptions.findViewById(R.id.recycler_view_available_plan);
        // Calls TestSupport.post directly, so no id_user is added to this request.
        JSONObject plan = TestSupport.post(Urls.GET_AVAILABLE_SUBSCRIPTION, new JSONObject()).getJSONArray("data").getJSONObject(0);
        // A row reads name, amount, both date labels with dates formatted by day, then the
        // Subscribe button's text.
        assertEquals("Monthly Saver\n299\nValid From:\n" + day(plan.getString("valid_from")) + "\nValid Till:\n" + day(plan.getString("valid_till")) + "\nSubscribe\n",
                TestSupport.texts(item(available, 0)));
        assertTrue(TestSupport.texts(item(available, 2)).startsWith("Annual Highway\n2999\n"));
        assertEquals(3, available.getAdapter().getItemCount());

        // A plan without an amount, bound into a row that showed another plan, shows its own name and buys nothing.
        List<JSONObject> plans = Arrays.asList(plan, new JSONObject(plan.toString()).put("subscription_plan", "Trial"));
        plans.get(1).remove("amount");
        // Adapter built by hand over two plans, with the subscriptions screen as its activity, so
        // one holder can be bound twice.
        AdapterAvailableSubscription adapter = new AdapterAvailableSubscription(plans, subscriptions);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(available, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Trial", text(row.itemView, R.id.name));
        // With no amount, the button only shows a toast and starts no checkout.
        row.itemView.findViewById(R.id.btn_update).performClick();
        assertTrue(ShadowToast.showedToast("Please select valid plan."));
        assertNull(shadowOf(subscriptions).getNextStartedActivity());
    }

    @Test
    public void buyingAPlanNeedsAPaymentThenMakesItCurrent() throws Exception {
        // Kept as a controller so the same screen can be resumed after the purchase.
        ActivityController<MySubscriptions> screen = Robolectric.buildActivity(MySubscriptions.class, new Intent(app, MySubscriptions.class)).setup();
        MySubscriptions subscriptions = screen.get();
        RecyclerView available = subscriptions.findViewById(R.id.recycler_view_available_plan);
        // Row 1 is the second plan, so its button starts checkout with id "2" and amount "799" as
        // extras.
        item(available, 1).findViewById(R.id.btn_update).performClick();
        Intent buy = TestSupport.waitForNextActivity(subscriptions);
        assertEquals("2", buy.getStringExtra("id"));
        assertEquals("799", buy.getStringExtra("amount"));

        CheckoutActivitySubscription checkout = TestSupport.launch(buy);
        // The backend's payment answer is unpaid, so checkout shows the error toast, stays open
        // and leaves no current plan.
        checkout.findViewById(R.id.buttonConfirmOrder).performClick();
        TestSupport.waitForToast("Payment error please try again");
        assertFalse(checkout.isFinishing());
        assertEquals(0, post(Urls.GET_CURRENT_SUBSCRIPTION, new JSONObject()).getJSONArray("data").length());

        // the billing stand-in answers unpaid: the test gives the paid answer to the screen's listener
        checkout.onPaymentSuccess("pay_" + System.nanoTime());
        // Checkout finishes only after it records the purchase with the backend.
        TestSupport.waitUntil(checkout::isFinishing);
        assertTrue(ShadowToast.showedToast("Payment successfully done! "));
        JSONObject plan = post(Urls.GET_CURRENT_SUBSCRIPTION, new JSONObject()).getJSONArray("data").getJSONObject(0);
        assertEquals("Quarterly Commuter", plan.getString("subscription_plan"));

        // On resume the current-plan list reloads and shows the bought plan; a current plan's row
        // has no Subscribe button text.
        screen.pause().resume();
        RecyclerView current = subscriptions.findViewById(R.id.recycler_view_current_plan);
        assertEquals("Quarterly Commuter\n799\nValid From:\n" + day(plan.getString("valid_from")) + "\nValid Till:\n" + day(plan.getString("valid_till")) + "\n",
                TestSupport.texts(item(current, 0)));
    }

    // ---- helpers

    /** Records a paid toll (Pune to Mumbai, two tolls, Rs. 105) as CheckoutActivity sends it; returns the transaction. */
    private JSONObject recordToll(String tripType) throws Exception {
        // Fares are keyed by the name given in vehicle_category, 40 + 65 = 105, the payment
        // amount.
        List<JSONObject> tolls = new ArrayList<>();
        tolls.add(new JSONObject().put("toll_plaza_name", "Kalamboli Toll Plaza").put("vehicle_category_1_return_journey", 40));
        tolls.add(new JSONObject().put("toll_plaza_name", "Khalapur Toll Plaza").put("vehicle_category_1_return_journey", 65));
        // txnid is "pay_" plus the first 14 characters of a random UUID, so repeated calls in a
        // test get different ids. toll_data is the list's toString, a JSON-array text sent as a
        // string.
        JSONObject payment = new JSONObject().put("mode", "").put("txnid", "pay_" + UUID.randomUUID().toString().substring(0, 14))
                .put("amount", 105).put("firstname", user.getString("name")).put("email", user.getString("email"))
                .put("payment_source", "Online Transaction").put("bank_ref_no", "").put("vehicle_type", "Car/Jeep/Van")
                .put("vehicle_category", "vehicle_category_1_return_journey").put("toll_data", tolls.toString())
                .put("trip_type", tripType).put("start_city", "Pune").put("end_city", "Mumbai");
        JSONObject reply = post(Urls.PAYMENT_TOLL, payment);
        // Puts the whole reply in the failure message so a refused payment shows the backend's
        // reason.
        assertEquals(reply.toString(), "success", reply.getString("status"));
        // Callers read txnid and addedon from this data object.
        return reply.getJSONObject("data");
    }

    private JSONObject post(String url, JSONObject body) throws Exception {
        // Adds id_user into the caller's body object itself, then sends it.
        return TestSupport.post(url, body.put("id_user", user.getString("id_user")));
    }

    private View openWallet(HomeFragment home) {
        // The wallet tab swaps MyWallet_fragment into frameHome; after its request the fragment's
        // root view is returned so inputs can be found on it.
        home.findViewById(R.id.walletContent).performClick();
        waitForRequests();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.frameHome);
        assertTrue(fragment instanceof MyWallet_fragment);
        return fragment.getView();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromProfile(int item) {
        HomeFragment home = TestSupport.launch(new Intent(app, HomeFragment.class));
        home.findViewById(item).performClick();
        return TestSupport.launch(TestSupport.waitForNextActivity(home));
    }

    /** Waits until every dialog shown so far (the requests' progress dialogs) is closed. */
    private static void waitForRequests() {
        // Any dialog still showing keeps this waiting, not only progress dialogs, so an alert left
        // open would hold it until waitUntil gives up.
        TestSupport.waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    private static View button(int which) {
        // The latest dialog must be an AlertDialog, or the cast throws.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private static View firstRow(Activity history) {
        return item((RecyclerView) history.findViewById(R.id.transaction_list), 0);
    }

    /** The row at that position of a list, scrolled into view once the list has its rows. */
    private static View item(RecyclerView list, int position) {
        // A RecyclerView binds rows only after layout and near the visible area, so the test waits
        // for the item count, scrolls, then waits for the holder.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, compared with
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.status_image)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> rows(ListView list) {
        // Measuring and laying out at 1080 by 1920 makes the ListView create child views; only
        // rows that fit that height are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.countryname)).getText().toString());
        }
        return names;
    }

    private static String shown(String addedon) throws Exception {
        // Parses the backend's 24-hour "yyyy-MM-dd HH:mm:ss" text and prints it in the 12-hour
        // form the screens show, so 18:05:00 becomes 06:05 PM.
        return new SimpleDateFormat("dd MMM yyyy | hh:mm a", Locale.ENGLISH)
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(addedon));
    }

    private static String day(String date) throws Exception {
        // Parses an English "yyyy-MM-dd" date and prints "dd MMM yyyy"; the output format has no
        // locale, so the month name follows the JVM's default locale.
        return new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
    }
}
