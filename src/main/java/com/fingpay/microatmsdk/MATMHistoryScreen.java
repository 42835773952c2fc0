/*
 * Shows a merchant's card-reader transaction history. onCreate wires the date fields, the search
 * and back buttons, the day/range radio group and the list to their listeners. It then sets both
 * dates to today and starts a MatmScreenTask of kind 1 with the merchant's credentials. Later
 * searches go through loadHistory, which starts kind 0 with the checked radio id. The public
 * fields hold the views, the loaded transactions and a loading flag shared with those tasks and
 * listeners.
 */
package com.fingpay.microatmsdk;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fingpay.microatmsdk.data.MerchantRegistrationData;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.device.HistoryClickListener;
import app.device.HistoryDateSetListener;
import app.device.HistoryRadioListener;
import app.device.ItemClickListener;
import app.device.MatmScreenTask;
import app.device.TransactionTimeComparator;
import app.imaging.SessionHolder;
import garteto.ConfirmDialog;
import util.AppUtils;

/** Merchant's micro-ATM transactions for a day or a date range (MatmScreenTask), with a detail view. */
public class MATMHistoryScreen extends AppCompatActivity {
    /**
     * A single comparator shared by all screens for ordering transactions by time; the static
     * block below gives it its date format before any instance exists.
     */
    public static final TransactionTimeComparator timeComparator = new TransactionTimeComparator();

    static {
        // Day-month-year with 24-hour time; the ENGLISH locale keeps parsing independent of the
        // device language.
        timeComparator.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    }

    public SessionHolder session;
    public Gson gson;
    public TextView totalText, fromDateText, toDateText;
    public ListView historyList;
    public BaseAdapter adapter;
    public ArrayList<TransactionInfoHistory> transactions;
    public ConfirmDialog alertDialog;
    /**
     * While true, loadHistory starts no new search.
     */
    public boolean loading;
    public View resultsView, txnIdView, detailView, listPage, codeRow;
    public RadioGroup group;
    /**
     * fromDate and toDate are dd-MM-yyyy strings; for a one-day search, toDate is set equal to
     * fromDate.
     */
    public String fromDate, toDate, imei, superMerchantId, merchantUserId;
    public TextView responseText, txnIdText, amountText, statusText, timeText, remarksText, rrnText, codeLabelText, cardTypeText, bankText, cardNumberText, terminalText, merchantTxnText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matm_history);
        session = new SessionHolder(this);
        gson = new Gson();
        imei = getIntent().getStringExtra("IMEI");
        superMerchantId = getIntent().getStringExtra("SUPER_MERCHANTID");
        merchantUserId = getIntent().getStringExtra("MERCHANT_USERID");
        totalText = findViewById(R.id.history_total);
        fromDateText = findViewById(R.id.history_from);
        toDateText = findViewById(R.id.history_to);
        historyList = findViewById(R.id.history_list);
        resultsView = findViewById(R.id.history_results);
        txnIdView = findViewById(R.id.history_txn_id);
        detailView = findViewById(R.id.history_detail);
        listPage = findViewById(R.id.history_list_page);
        codeRow = findViewById(R.id.h_code_row);
        group = findViewById(R.id.history_radio);
        responseText = findViewById(R.id.h_resp);
        txnIdText = findViewById(R.id.h_txn_id);
        amountText = findViewById(R.id.h_amount);
        statusText = findViewById(R.id.h_status);
        timeText = findViewById(R.id.h_time);
        remarksText = findViewById(R.id.h_remarks);
        rrnText = findViewById(R.id.h_rrn);
        codeLabelText = findViewById(R.id.h_code_label);
        cardTypeText = findViewById(R.id.h_card_type);
        bankText = findViewById(R.id.h_bank);
        cardNumberText = findViewById(R.id.h_card_num);
        terminalText = findViewById(R.id.h_terminal);
        merchantTxnText = findViewById(R.id.h_merchant_txn);
        // Each clickable view gets the same listener class with its own kind (0 from-date field, 1
        // to-date field, 2 search, 3 back), so one class can tell them apart.
        fromDateText.setOnClickListener(new HistoryClickListener(this, 0));
        toDateText.setOnClickListener(new HistoryClickListener(this, 1));
        findViewById(R.id.history_search).setOnClickListener(new HistoryClickListener(this, 2));
        findViewById(R.id.history_back).setOnClickListener(new HistoryClickListener(this, 3));
        group.setOnCheckedChangeListener(new HistoryRadioListener(this));
        historyList.setOnItemClickListener(new ItemClickListener(0, this));
        // Both ends start at today, in the same dd-MM-yyyy form the date fields show.
        fromDate = toDate = AppUtils.formatDate(new Date(), "dd-MM-yyyy");
        fromDateText.setText(fromDate);
        toDateText.setText(toDate);
        MerchantRegistrationData data = new MerchantRegistrationData();
        data.setMerchantId(merchantUserId);
        // Only this first request carries the PIN; later searches pass just the checked radio id.
        data.setMerchantPin(getIntent().getStringExtra("MERCHANT_PASSWORD"));
        data.setSuperMerchantId(superMerchantId);
        data.setImei(imei);
        new MatmScreenTask(this, 1).execute(new MerchantRegistrationData[]{data});
    }

    /** Picks the start (true) or end date of the range. */
    public static void pickDate(MATMHistoryScreen screen, Boolean start) {
        // Opens on today's date; Calendar.MONTH is zero-based, which is what DatePickerDialog
        // takes, so no adjustment is needed.
        Calendar c = Calendar.getInstance();
        // start is passed on to the date listener unchanged.
        new DatePickerDialog(screen, new HistoryDateSetListener(screen, start), c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Loads the history for the chosen day or range; a single date is its own range. */
    public static void loadHistory(MATMHistoryScreen screen) {
        int checked = screen.group.getCheckedRadioButtonId();
        // In day mode the range collapses: whatever fromDate holds, toDate is set to the same day,
        // so the request covers exactly one day.
        if (checked == R.id.radio_btn_date) {
            screen.toDate = screen.fromDate;
        }
        // While a request is loading no new one starts, although the date change above still takes
        // effect.
        if (!screen.loading) {
            new MatmScreenTask(screen, 0).execute(new Integer[]{checked});
        }
    }
}
