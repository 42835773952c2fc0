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
    public static final TransactionTimeComparator f1 = new TransactionTimeComparator();

    static {
        f1.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    }

    public MATMHistoryScreen a;
    public SessionHolder b;
    public Gson b1;
    public TextView c, x, y;
    public ListView d;
    public BaseAdapter q;
    public ArrayList<TransactionInfoHistory> W0;
    public ConfirmDialog X;
    public boolean Y;
    public View z, w, Z, c1, V0;
    public RadioGroup group;
    public String d1, e1, a1, X0, Y0;
    public TextView U0, J0_3, I0, K0, L0, M0, N0, O0, P0, Q0, R0, S0, T0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matm_history);
        a = this;
        b = new SessionHolder(this);
        b1 = new Gson();
        a1 = getIntent().getStringExtra("IMEI");
        X0 = getIntent().getStringExtra("SUPER_MERCHANTID");
        Y0 = getIntent().getStringExtra("MERCHANT_USERID");
        c = findViewById(R.id.history_total);
        x = findViewById(R.id.history_from);
        y = findViewById(R.id.history_to);
        d = findViewById(R.id.history_list);
        z = findViewById(R.id.history_results);
        w = findViewById(R.id.history_txn_id);
        Z = findViewById(R.id.history_detail);
        c1 = findViewById(R.id.history_list_page);
        V0 = findViewById(R.id.h_code_row);
        group = findViewById(R.id.history_radio);
        U0 = findViewById(R.id.h_resp);
        J0_3 = findViewById(R.id.h_txn_id);
        I0 = findViewById(R.id.h_amount);
        K0 = findViewById(R.id.h_status);
        L0 = findViewById(R.id.h_time);
        M0 = findViewById(R.id.h_remarks);
        N0 = findViewById(R.id.h_rrn);
        O0 = findViewById(R.id.h_code_label);
        P0 = findViewById(R.id.h_card_type);
        Q0 = findViewById(R.id.h_bank);
        R0 = findViewById(R.id.h_card_num);
        S0 = findViewById(R.id.h_terminal);
        T0 = findViewById(R.id.h_merchant_txn);
        x.setOnClickListener(new HistoryClickListener(this, 0));
        y.setOnClickListener(new HistoryClickListener(this, 1));
        findViewById(R.id.history_search).setOnClickListener(new HistoryClickListener(this, 2));
        findViewById(R.id.history_back).setOnClickListener(new HistoryClickListener(this, 3));
        group.setOnCheckedChangeListener(new HistoryRadioListener(this));
        d.setOnItemClickListener(new ItemClickListener(0, this));
        d1 = e1 = AppUtils.formatDate(new Date(), "dd-MM-yyyy");
        x.setText(d1);
        y.setText(e1);
        MerchantRegistrationData data = new MerchantRegistrationData();
        data.setMerchantId(Y0);
        data.setMerchantPin(getIntent().getStringExtra("MERCHANT_PASSWORD"));
        data.setSuperMerchantId(X0);
        data.setImei(a1);
        new MatmScreenTask(this, 1).execute(new MerchantRegistrationData[]{data});
    }

    /** Picks the start (true) or end date of the range. */
    public static void a(MATMHistoryScreen screen, Boolean start) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(screen, new HistoryDateSetListener(screen, start), c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Loads the history for the chosen day or range; a single date is its own range. */
    public static void b(MATMHistoryScreen screen) {
        int checked = screen.group.getCheckedRadioButtonId();
        if (checked == R.id.radio_btn_date) {
            screen.e1 = screen.d1;
        }
        if (!screen.Y) {
            new MatmScreenTask(screen, 0).execute(new Integer[]{checked});
        }
    }
}
