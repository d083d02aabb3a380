/*
 * Lists the user's balance statement lines of type 0 in a RecyclerView, fetched once in onCreate
 * with a single page request. The adapter is handed the list itself, and the callback switches it
 * between its no-data, normal and error views.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BalanceStatementAdapter;
import com.ralneria.coolplay.bean.StatementListData;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recharge record screen, started with a plain Intent: the recharge lines (statement type 0),
 * newest first, in the balance statement rows.
 */
public class RechargeRecordActivity extends BaseActivity {

    /**
     * Shared with the adapter, which reads it directly; only the success callback fills it.
     */
    private final List<Statement> statementList = new ArrayList<>();
    private BalanceStatementAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_list);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.wallet_recharge_record));
        RecyclerView recyclerView = findViewById(R.id.rv_statement);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BalanceStatementAdapter(this, statementList);
        recyclerView.setAdapter(adapter);

        Map<String, Object> map = new HashMap<>();
        // Only page 1 with size 100 is requested, so at most 100 lines are shown.
        map.put("size", 100);
        map.put("page", 1);
        map.put("type", 0);
        RetrofitManager.getInstance().createRequest(StatementService.class).queryBalanceStatement(map).enqueue(new HttpCallBack<StatementListData>() {
            @Override
            public void onSuccess(StatementListData data) {
                // Records are appended, then the view state is chosen by emptiness: zero records
                // show the no-data view.
                statementList.addAll(data.getRecords());
                if (statementList.isEmpty()) {
                    adapter.showNoDataView();
                } else {
                    adapter.showNormalView();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The error code and message are not shown; the adapter's error view stands for
                // any failure.
                adapter.showErrorView();
            }
        });
    }
}
