/*
 * Loads deposit statements once in onCreate and shows them through BalanceStatementAdapter, which
 * switches between its error, empty and normal views. There is a single request for page 1 of size
 * 100, and its result is appended to statementList, the list the adapter shares.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BalanceStatementAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The deposit statement screen, started with a plain Intent: the deposit lines (advert and reward
 * deposits), newest first, in the balance statement rows.
 */
public class DepositStatementActivity extends BaseActivity {

    /**
     * Passed to the adapter by reference, so lines added here show once the view state is set.
     */
    private final List<Statement> statementList = new ArrayList<>();
    private BalanceStatementAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_list);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.wallet_deposit_statement));
        RecyclerView recyclerView = findViewById(R.id.rv_statement);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BalanceStatementAdapter(this, statementList);
        recyclerView.setAdapter(adapter);

        // Only one request, for the first 100 lines; there is no paging here.
        Map<String, Object> map = new HashMap<>();
        map.put("size", 100);
        map.put("page", 1);
        RetrofitManager.getInstance().createRequest(StatementService.class).queryDepositStatement(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // A non-2xx response, an empty body and an error result all show the error view.
                if (!response.isSuccessful() || result == null || result.isError()) {
                    adapter.showErrorView();
                    return;
                }
                // The data is a JSON object whose records array is converted to Statement objects.
                // The list is empty when this runs, so it ends up holding exactly these records.
                statementList.addAll(((JSONObject) result.getData()).getJSONArray("records").toJavaList(Statement.class));
                // An empty records array shows the no-data view instead of an empty list.
                if (statementList.isEmpty()) {
                    adapter.showNoDataView();
                } else {
                    adapter.showNormalView();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                adapter.showErrorView();
            }
        });
    }
}
