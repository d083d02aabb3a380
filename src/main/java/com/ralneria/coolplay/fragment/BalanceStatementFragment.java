/*
 * Shows the user's balance statements as a paged list that can be filtered by consumption type and
 * reloaded by pull-to-refresh or load-more. onActivityCreated binds the views, hands the shared
 * statementList to the adapter, starts the first load, then installs the filter click handler and
 * the refresh listeners. Every request goes through loadData, which reads page and statementType
 * and, on success, updates hasNextPage, page and the list in place. Refreshing and changing the
 * filter both reset page to 1 before loading, and the list is cleared only when that page 1
 * response succeeds.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BalanceStatementAdapter;
import com.ralneria.coolplay.adapter.ConsumeSortAdapter;
import com.ralneria.coolplay.bean.StatementListData;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConsumeSortDialog;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class BalanceStatementFragment extends Fragment implements BottomDialog.InteractionListener{
    private static final String TAG = "BalanceStatement...";
    private MaterialSmoothRefreshLayout refreshLayout;
    private RecyclerView rv_statement;
    private BalanceStatementAdapter statementAdapter;
    /**
     * Passed to the adapter once and never reassigned; loadData only clears and appends to it, so
     * the adapter keeps working on the same instance.
     */
    private List<Statement> statementList = new ArrayList<>();
    private ProgressBar progressBar;
    private LinearLayout ll_consumption_type; //消费类型
    private TextView tv_consumption_types;
    /**
     * Page size sent with each request, and also the test for more data: a response with exactly
     * 20 records sets hasNextPage, while 13 records marks the end.
     */
    private static final int SIZE = 20;
    /**
     * One-based page number; reset to 1 on refresh or filter change and incremented only after a
     * response that contains records.
     */
    private int page = 1; //第几页
    private Integer statementType = 10; //获取流水的查询类型，默认全部（10：全部 0：充值 1：提现 12：小车）
    private boolean hasNextPage; //是否有下一页
    /**
     * Passed to ConsumeSortDialog so the current filter is marked when the dialog reopens.
     */
    private int selectItem; //当前选中的消费类型位置

    public static BalanceStatementFragment newInstance() {
        return new BalanceStatementFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.statement_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        rv_statement = getView().findViewById(R.id.rv_statement);
        progressBar = getView().findViewById(R.id.progress_bar);
        ll_consumption_type = getView().findViewById(R.id.ll_consumption_type);
        tv_consumption_types = getView().findViewById(R.id.tv_consumption_types);

        statementAdapter = new BalanceStatementAdapter(getActivity(), statementList);
        rv_statement.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_statement.setAdapter(statementAdapter);

        MyTitleBar title_bar = getView().findViewById(R.id.title_bar);
        title_bar.setTitle("收支记录");

        // isFirst is true, so the progress bar is used instead of the refresh indicator; isRefresh
        // is false because the list is still empty.
        loadData(true, false);
        initEvent();
        initRefreshLayout();
    }


    /**
     * 设置消费类型筛选的点击事件
     */
    private void initEvent() {
        ll_consumption_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Six labels, so the dialog reports positions 0 to 5.
                List<String> list = new ArrayList<>();
                list.add("全部");
                list.add("充值");
                list.add("提现");
                list.add("小车");
                list.add("红包");
                list.add("转账");
                final ConsumeSortDialog consumeSortDialog = new ConsumeSortDialog(getActivity(), list, selectItem);
                consumeSortDialog.setCanceledOnTouchOutside(true);
                consumeSortDialog.show();
                consumeSortDialog.setOnItemClickListener(new ConsumeSortAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position, String text) {
                        tv_consumption_types.setText(text);
                        // Maps the dialog position to the server's type code, for example position
                        // 4 ("红包") sends 3 and position 5 ("转账") sends 4.
                        switch (position) {
                            case 0:
                                statementType = 10;
                                break;
                            case 1:
                                statementType = 0;
                                break;
                            case 2:
                                statementType = 1;
                                break;
                            case 3:
                                statementType = 12;
                                break;
                            case 4:
                                statementType = 3;
                                break;
                            case 5:
                                statementType = 4;
                                break;
                            case 6:
                                statementType = 7;
                                break;
                            case 7:
                                statementType = 8;
                                break;
                            case 8:
                                statementType = 9;
                                break;
                        }
                        // page must be 1 before loadData builds its query; isRefresh true makes
                        // the old rows be replaced once the new ones arrive.
                        page = 1;
                        loadData(true, true);
                        selectItem = position;
                        // A worker thread waits 100 ms and then dismisses the dialog;
                        // Dialog.dismiss posts itself to the dialog's own handler when it is
                        // called off that thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                consumeSortDialog.dismiss();
                            }
                        }) .start();
                    }
                });
            }
        });
    }


    /**
     * 初始化SmoothRefreshLayout
     */
    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // isFirst is false here, so loadData ends the pull indicator with refreshComplete
                // rather than the progress bar.
                page = 1;
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // hasNextPage stays false until a load returns a full page, so load-more sends no
                // request before then.
                if (hasNextPage) {
                    // Still on page 1 after a failed refresh or filter change: that page replaces
                    // the list rather than adding to it.
                    loadData(false, page == 1);
                } else {
                    // Stops the load-more indicator without sending a request.
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * 加载数据
     *
     * @param isFirst   是否是第一次加载
     * @param isRefresh 是否是刷新
     */
    private void loadData(final boolean isFirst, final boolean isRefresh) {
        //网络不可用
        if (!Helper.getInstance().isNetworkConnected()) {
            // On the first load no refresh indicator is running, so only the toast is shown; page
            // and the list stay unchanged.
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("size", SIZE);
        map.put("page", page);
        map.put("type", statementType);

        // Sends page, size and type as query parameters; the callback below decides how the result
        // is merged.
        RetrofitManager.getInstance().createRequest(StatementService.class).queryBalanceStatement(map)
                .enqueue(new HttpCallBack<StatementListData>() {
            @Override
            public void onSuccess(StatementListData data) {
                // Stops whichever indicator was started for this load: the progress bar for a
                // first load, the refresh layout otherwise.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                List<Statement> records = data.getRecords();
                hasNextPage = records.size() == SIZE;
                if (!hasNextPage) {
                    // Shows the no-more-data footer after two seconds, but only if the fragment
                    // still has an activity by then.
                    refreshLayout.postDelayed(() -> {
                        if (getActivity() != null) {
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }
                    }, 2000);
                }
                // Clearing waits until the request succeeds, so a failed refresh keeps the old
                // rows; page is then still 1, which is why onLoadingMore passes page == 1 as
                // isRefresh.
                if (isRefresh) {
                    statementList.clear();
                }

                //有数据时候才显示正常布局，列表仍为空时显示无数据视图
                if (records.size() > 0) {
                    statementList.addAll(records);
                    statementAdapter.showNormalView();
                    // Advanced only when records arrived, so an empty response leaves the next
                    // request on the same page.
                    page++;
                } else if (statementList.isEmpty()) {
                    // An empty response on top of existing rows leaves those rows shown; only a
                    // list that is still empty gets the no-data view.
                    statementAdapter.showNoDataView();
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failure only stops the indicator; page, hasNextPage and the list are
                // untouched, so the next attempt asks for the same page.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * Implements BottomDialog.InteractionListener; clicks reported through it have no effect in
     * this fragment.
     */
    @Override
    public void onDialogItemViewClick(int position, String content) {

    }
}
