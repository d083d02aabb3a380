/*
 * Shows a list of balance statements in a RecyclerView, or one placeholder row when there is no
 * data or the request failed. Two flags, set through showNormalView, showNoDataView and
 * showErrorView, drive getItemCount and getItemViewType, and onCreateViewHolder and
 * onBindViewHolder branch on the resulting view type. For a normal row, setItemViews picks the
 * amount style, label, icon and tap target from the statement's type and subtype, handing some
 * types to the handle methods. A long press deletes the record on the server and then removes the
 * row, and some taps open detail screens, fetching coupon data first for one coupon kind. The
 * context must be an Activity for icon loading and a BaseActivity for network toasts.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AdvertisementOrderDetailActivity;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.CoinTransferDetailActivity;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.RechargeDetailActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.activity.WithdrawDetailActivity;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BalanceStatementAdapter";

    /**
     * Used for resources, icon loading, dialogs and starting detail activities, and cast to
     * Activity and BaseActivity elsewhere, so passing another Context type fails at those casts.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so deleteStatement removing an entry also changes the
     * caller's list.
     */
    private List<Statement> statementList;
    /**
     * When true the adapter reports a single no-data row, and this check wins over
     * bol_requestError if both are set.
     */
    private boolean bol_noData;
    /**
     * When true, and bol_noData is false, the adapter reports a single error row instead of the
     * statements.
     */
    private boolean bol_requestError;

    public BalanceStatementAdapter(Context mContext, List<Statement> statementList) {
        this.mContext = mContext;
        this.statementList = statementList;
    }

    /**
     * Inflates one of three layouts by view type. Any type other than -1 or -2 gets the normal
     * statement layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -1：无数据，-2：请求出错，0：普通条目
        if(viewType == -1){
            View noDataView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(noDataView);
        }

        if(viewType == -2){
            View errorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false);
            return new RequestErrorViewHolder(errorView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statement_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Recomputed from the flags, not taken from the holder, so it matches the layout chosen in
        // onCreateViewHolder as long as the flags did not change in between.
        int viewType = getItemViewType(position);

        if(viewType == -1){
            NoDataViewHolder noDataHolder = (NoDataViewHolder) holder;
            noDataHolder.tv_tips.setText("没有记录");
            return;
        }

        // The error row (-2) needs no binding and shows its layout as inflated.
        if(viewType == 0){
            setItemViews((ItemViewHolder) holder, position);
        }
    }

    /**
     * 设置每一个item的值
     * @param holder viewHolder
     * @param position 下标
     */
    private void setItemViews(ItemViewHolder holder, int position){
        // Holders are recycled, and several statement types below set no click listener or type
        // text. Clearing both first stops a row from keeping the previous statement's tap target
        // or label.
        holder.itemView.setOnClickListener(null);
        holder.tv_type.setText("");
        Statement statement = statementList.get(position);
        BigDecimal amount = statement.getAmount();

        // 判断前缀加不加正负号
        if(amount.compareTo(BigDecimal.ZERO) > 0){
            holder.tvMoneyAmount.setTextColor(mContext.getResources().getColor(R.color.rp_money_red_light));
            holder.tvMoneyAmount.setText("+" + Utils.moneyFormat(amount));
        }else{
            holder.tvMoneyAmount.setTextColor(mContext.getResources().getColor(R.color.text_black));
            holder.tvMoneyAmount.setText(Utils.moneyFormat(amount));
        }

        // 日期信息
        holder.tvDate.setText(DateUtils.getTimestampString(statement.getCreated()));

        // item长按监听
        holder.itemView.setOnLongClickListener(view -> {
            final ConfirmDialog dialog = new ConfirmDialog(mContext,"提醒","确定删除本条记录吗？",true);
            dialog.setConfirmListener(() -> deleteStatement(statement.getId(),position));
            dialog.show();
            // Returning true consumes the long press so no ordinary click fires after it.
            return true;
        });

        // Types not listed below get no title, label, icon or click target from this switch, and
        // the label stays empty from the reset above.
        int type = statement.getType();
        switch (type){
            case 0: // 充值
                holder.tv_title.setText("充值");
                holder.tv_type.setText("[充值]");
                GlideLoadUtils.glideLoad(mContext, R.drawable.tx_recharge_2, holder.ivAvatar);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RechargeDetailActivity.startActivity(mContext, statement.getTargetId());
                    }
                });
                break;
            case 1: // 提现
                holder.tv_title.setText("提现");
                holder.tv_type.setText("[提现]");
                GlideLoadUtils.glideLoad(mContext, R.drawable.tx_withdraw_2, holder.ivAvatar);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WithdrawDetailActivity.startActivity(mContext, statement.getTargetId());
                    }
                });
                break;
            case 2: // 捐赠
                handleDonationStatement(holder,statement);
                break;
            case 3: // 红包订单（收到或者发出或者过期）
                handleCouponStatement(holder,statement);
                break;
            case 4: // 转账
                holder.tv_title.setText(statement.getTitle());
                showIcon(holder,statement);
                holder.tv_type.setText("[转账]");
                // Builds a CoinTransfer from the statement instead of fetching it. The amount sign
                // gives the direction: -30 becomes amount 30 with no tId set, while +30 becomes
                // amount 30 with tId set to the logged-in user's id.
                holder.itemView.setOnClickListener((View v)->{
                    CoinTransfer transfer = new CoinTransfer();
                    transfer.setId(statement.getId());
                    transfer.setCreated(statement.getCreated());
                    double amt = amount.doubleValue();
                    transfer.setAmount(Math.abs(amt));
                    if(amt > 0){
                        String uid = UserProfileManager.getInstance().getLoginUserInfo().getuId();
                        transfer.settId(uid);
                    }
                    CoinTransferDetailActivity.startActivity(mContext,transfer);
                });
                break;
            case 5: // 广告位保证金
                handleAdvertisementDepositStatement(holder,statement);
                break;
            case 6: // 悬赏金
                handleRewardDepositStatement(holder,statement);
                break;
            // Shows title, icon and label only, and leaves the click listener cleared.
            case 7: // 悬赏结算
                holder.tv_title.setText(statement.getTitle());
                showIcon(holder,statement);
                holder.tv_type.setText("[悬赏结算]");
                break;
            case 8: // 广告位订单
                holder.tv_title.setText(statement.getTitle());
                showIcon(holder,statement);
                holder.tv_type.setText("[广告位订单]");
                holder.itemView.setOnClickListener((View v)-> AdvertisementOrderDetailActivity.startActivity(mContext,statement.getTargetId()));
                break;
            case 9: //直播结算
                handleLiveStatement(holder,statement);
                break;
            case 12:
                holder.tv_title.setText(statement.getTitle());
                showIcon(holder,statement);
                // A subtype of 600 selects one label, and every other subtype, including any not
                // listed, selects the other.
                if(statement.getSubtype() == 600){
                    holder.tv_type.setText("[小车收益]");
                }else {
                    holder.tv_type.setText("[驾驶支出]");
                }
                break;
        }

    }

    /**
     * Title and icon are set before the subtype check, so a record with a null subtype still shows
     * them with an empty label, and the problem is only logged.
     */
    private void handleDonationStatement(ItemViewHolder holder,Statement statement){
        holder.tv_title.setText(statement.getTitle());
        showIcon(holder,statement);

        Integer subtype = statement.getSubtype();
        if(subtype == null){
            Log.e(TAG,"handleDonationStatement: 类型为空，，，"+JSONObject.toJSONString(statement));
            return;
        }

        // Each of subtypes 0 to 9 maps to one fixed label. Others leave the label empty and log
        // the whole statement as JSON so the unmapped case can be found.
        switch (subtype){
            case 0:
                holder.tv_type.setText("[捐赠到学校]");
                break;
            case 1:
                holder.tv_type.setText("[捐赠到行业]");
                break;
            case 2:
                holder.tv_type.setText("[捐赠到地区]");
                break;
            case 3:
                holder.tv_type.setText("[捐赠到曝光]");
                break;
            case 4:
                holder.tv_type.setText("[捐赠到悬赏]");
                break;
            case 5:
                holder.tv_type.setText("[捐赠给个人]");
                break;
            case 6:
                holder.tv_type.setText("[收到个人捐赠]");
                break;
            case 7:
                holder.tv_type.setText("[收到焦点转发捐赠]");
                break;
            case 8:
                holder.tv_type.setText("[主动拆回捐赠]");
                break;
            case 9:
                holder.tv_type.setText("[悬赏取消 捐赠自动返还]");
                break;
            default:
                Log.e(TAG,"handleDonationStatement: 还有分类没有处理"+JSONObject.toJSONString(statement));
        }
    }

    /**
     * Subtypes 0, 2 and 4 open the single-coupon screen directly with the target id, passing true
     * for 0 and 2 and false for 4. Subtypes 1, 3 and 5 load the coupon from the server first
     * through getMultipleCouponInfo.
     */
    private void handleCouponStatement(ItemViewHolder holder,Statement statement){
        holder.tv_title.setText(statement.getTitle());
        showIcon(holder,statement);

        Integer subtype = statement.getSubtype();
        if(subtype == null){
            Log.e(TAG,"handleCouponStatement: 类型为空，，，"+JSONObject.toJSONString(statement));
            return;
        }

        switch (subtype){
            case 0: // 创建红包（金额）
                holder.tv_type.setText("[发红包]");
                holder.itemView.setOnClickListener(v-> SingleCouponDetailActivity.startActivity(mContext,statement.getTargetId(),true));
                break;
            case 1: // 创建红包（拼手气）
                holder.tv_type.setText("[发红包]");
                holder.itemView.setOnClickListener(v-> getMultipleCouponInfo(statement.getTargetId()));
                break;
            case 2: // 过期拆回（金额）
                holder.tv_type.setText("[红包过期自动拆回]");
                holder.itemView.setOnClickListener(v-> SingleCouponDetailActivity.startActivity(mContext,statement.getTargetId(),true));
                break;
            case 3: // 过期拆回（拼手气）
                holder.tv_type.setText("[红包过期自动拆回]");
                holder.itemView.setOnClickListener(v-> getMultipleCouponInfo(statement.getTargetId()));
                break;
            case 4: // 收红包（金额）
                holder.tv_type.setText("[收红包]");
                holder.itemView.setOnClickListener(v-> SingleCouponDetailActivity.startActivity(mContext,statement.getTargetId(),false));
                break;
            case 5: // 收红包（拼手气）
                holder.tv_type.setText("[收红包]");
                holder.itemView.setOnClickListener(v-> getMultipleCouponInfo(statement.getTargetId()));
                break;
            default:
                Log.e(TAG,"handleCouponStatement: 还有分类没有处理"+JSONObject.toJSONString(statement));
        }
    }

    /**
     * Subtypes 0 to 3 set a label. Any other subtype leaves it empty with no log entry, and these
     * rows keep no click target.
     */
    private void handleAdvertisementDepositStatement(ItemViewHolder holder,Statement statement){
        holder.tv_title.setText(statement.getTitle());
        showIcon(holder,statement);

        Integer subtype = statement.getSubtype();
        if(subtype == null){
            Log.e(TAG,"handleRewardDepositStatement: 类型为空，，，"+JSONObject.toJSONString(statement));
            return;
        }

        switch (subtype){
            case 0:
                holder.tv_type.setText("[广告位投放]");
                break;
            case 1:
                holder.tv_type.setText("[广告位保证金追加]");
                break;
            case 2:
                holder.tv_type.setText("[广告位保证金撤回]");
                break;
            case 3:
                holder.tv_type.setText("[广告位竞价成功，保证金自动返还]");
                break;
        }
    }

    /**
     * Same pattern as the other handlers: title and icon first, then a label for subtypes 0 to 4,
     * and a log entry for unhandled subtypes.
     */
    private void handleRewardDepositStatement(ItemViewHolder holder,Statement statement){
        holder.tv_title.setText(statement.getTitle());
        showIcon(holder,statement);

        Integer subtype = statement.getSubtype();
        if(subtype == null){
            Log.e(TAG,"handleRewardDepositStatement: 类型为空，，，"+JSONObject.toJSONString(statement));
            return;
        }

        switch (subtype){
            case 0: // 发布悬赏
                holder.tv_type.setText("[发布悬赏]");
                break;
            case 1: // 悬赏取消
                holder.tv_type.setText("[悬赏取消]");
                break;
            case 2: // 悬赏金增加
                holder.tv_type.setText("[悬赏金增加]");
                break;
            case 3: // 悬赏金减少
                holder.tv_type.setText("[悬赏金减少]");
                break;
            case 4:
                holder.tv_type.setText("[悬赏完成]");
                break;
            default:
                Log.e(TAG,"handleRewardDepositStatement: 有类型没有处理，，，，，"+JSONObject.toJSONString(statement));
                break;
        }
    }

    private void handleLiveStatement(ItemViewHolder holder,Statement statement){
        holder.tv_title.setText(statement.getTitle());
        showIcon(holder,statement);

        Integer subtype = statement.getSubtype();
        if(subtype == null){
            Log.e(TAG,"handleLiveStatement: 类型为空，，，"+JSONObject.toJSONString(statement));
            return;
        }

        // Subtypes 0 and 1 share one label. Other values leave the label empty without logging.
        switch (subtype){
            case 0:
            case 1:
                holder.tv_type.setText("[直播消费]");
                break;
            case 2:
                holder.tv_type.setText("[直播收益]");
                break;
        }
    }

    /**
     * Loads the statement's icon URL into the avatar with a circular crop, only while the hosting
     * activity is alive. If it is not, the avatar keeps whatever the recycled holder showed
     * before.
     */
    private void showIcon(ItemViewHolder holder,Statement statement){
        String iconUrl = Utils.getIconUrl(statement);
        if (GlideLoadUtils.isActivityAlive((Activity) mContext)) {
            Glide.with(mContext).load(iconUrl).transform(new CircleCrop()).into(holder.ivAvatar);
        }
    }

    /**
     * Runs after the long-press dialog is confirmed. With no network it only shows a toast and
     * sends no request.
     */
    private void deleteStatement(String statementId, int position){
        if(!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance()
                .createRequest(StatementService.class)
                .deleteStatement(statementId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Both transport failures (non-2xx or empty body) and server-reported
                        // errors only log and leave the list unchanged.
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.e(TAG, "删除出错：" + response.message());
                            return;
                        }
                        if(result.isError()){
                            Log.e(TAG, "删除出错：" + result.getMsg());
                            return;
                        }
                        // Removes by the position captured at bind time, then notifies the removal
                        // and rebinds every later row. Rebinding is needed because each row's
                        // long-press listener holds its own position. For example, deleting
                        // position 1 of 5 leaves 4 items and refreshes positions 1 to 3.
                        statementList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position,statementList.size() - position);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches the coupon with its sender info, then opens the multi-coupon screen. No screen opens
     * when the network check fails, the call fails, or the data is missing.
     */
    private void getMultipleCouponInfo(String couponId){
        if(!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance()
                .createRequest(CouponService.class)
                .getCouponAndSenderInfo(couponId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.e(TAG,"获取红包详情出错："+response.message());
                            return;
                        }
                        if(result.isError()){
                            Log.e(TAG,"获取红包详情出错："+result.getMsg());
                            return;
                        }
                        Object data = result.getData();
                        if(data != null){
                            // The data is expected to be a fastjson JSONObject. It is converted to
                            // a Coupon before being passed to the detail activity.
                            JSONObject couponJson = (JSONObject) data;
                            Log.d(TAG,"获取优惠卷详情完成" + couponJson.toString());
                            Coupon coupon = couponJson.toJavaObject(Coupon.class);
                            MultipleCouponDetailActivity.startActivity(mContext,coupon);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public int getItemCount() {
        if(bol_noData || bol_requestError){
            return 1;
        }
        return statementList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(bol_noData){
            return -1;
        }
        if(bol_requestError){
            return -2;
        }
        return 0;
    }

    /**
     * The only method that clears both flags. Call it before showing real data after either
     * placeholder was shown.
     */
    public void showNormalView(){
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * Does not clear bol_requestError. That flag has no effect here, because the no-data check
     * wins in getItemCount and getItemViewType.
     */
    public void showNoDataView(){
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Does not clear bol_noData, so if no-data was already set the no-data row keeps showing until
     * showNormalView runs.
     */
    public void showErrorView(){
        bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one statement row, looked up once when the holder is created and reused
     * on every bind.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView
                tv_title,
                tvDate,
                tv_type,
                tvMoneyAmount; // 金额

        private ImageView ivAvatar; //头像图标

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView){
            ivAvatar = itemView.findViewById(R.id.iv_item_avatar_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_time);
            tvMoneyAmount = itemView.findViewById(R.id.tv_item_money_amount);
            tv_type = itemView.findViewById(R.id.tv_type);
        }
    }
}
