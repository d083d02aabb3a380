/*
 * Base screen for one balance statement line: subclasses give the statement type and the title,
 * and onCreate queries the server with that type and the targetId extra, then prints the first
 * record into one text view. Amount, time, title and target id are filled into the
 * statement_detail format in that order.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.bean.StatementListData;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement line's detail, found on the server by its type and the "targetId" extra: amount,
 * time, title and the target id, plainly.
 */
public abstract class StatementDetailActivity extends BaseActivity {

    protected TextView tv_detail;

    /** The statement type this screen shows. */
    protected abstract int statementType();

    /**
     * String resource id shown in the title bar.
     */
    protected abstract int titleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_detail);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(titleRes()));
        tv_detail = findViewById(R.id.tv_detail);
        String targetId = getIntent().getStringExtra("targetId");
        // Without a target id no request is sent, and the detail text stays empty.
        if (targetId == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Size 1 on page 1 returns at most the first matching line.
        map.put("size", 1);
        map.put("page", 1);
        map.put("type", statementType());
        map.put("targetId", targetId);
        RetrofitManager.getInstance().createRequest(StatementService.class).queryBalanceStatement(map).enqueue(new HttpCallBack<StatementListData>() {
            @Override
            public void onSuccess(StatementListData data) {
                List<Statement> records = data.getRecords();
                // A null or empty record list shows the no-data text.
                if (records == null || records.isEmpty()) {
                    tv_detail.setText(R.string.no_data);
                    return;
                }
                Statement statement = records.get(0);
                tv_detail.setText(getString(R.string.statement_detail, Utils.moneyFormat(statement.getAmount()),
                        DateUtils.getTimestampString(statement.getCreated()), statement.getTitle(), statement.getTargetId()));
            }

            @Override
            public void onError(int code, String msg) {
                // The server message is shown as a toast, and the detail text is left as it was.
                showToast(msg);
            }
        });
    }
}
