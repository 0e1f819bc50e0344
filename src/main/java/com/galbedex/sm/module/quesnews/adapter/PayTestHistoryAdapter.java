/*
 * Shows a user's paid-test records in a RecyclerView and, on tap, fetches and opens the full
 * result. Each row binds an SmPayTestUserValue: name and sex, the test name, the price highlighted
 * in the app's main color, the paid status and an image. Tapping a row shows a progress dialog and
 * requests the detail by the record id through HttpManager. On success it starts
 * PayTestResultActivity with the result in a bundle, and the dialog is closed in onComplete or
 * onError.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.db.entity.SmPayTestUserValue;
import com.galbedex.sm.module.quesnews.ques.R;
import com.galbedex.sm.module.quesnews.test.PayTestResultActivity;

public class PayTestHistoryAdapter extends BaseRVAdapter{
    /**
     * Used to inflate rows, read colors, load images, show the dialog and start the result screen.
     */
    private Activity activity;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int index) {
        // onCreateItemViewHolder always returns a SparseArrayViewHolder, so this cast holds for
        // item rows.
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        bindItem(viewHolder,position,index);
    }

    public PayTestHistoryAdapter(Activity activity) {
        this.activity=activity;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_paytest_history_item, viewGroup, false);
        return new SparseArrayViewHolder(view);
    }

    protected void bindItem(SparseArrayViewHolder holder, int position, int index) {
        // The item is read by adapter position from getData(). A null entry binds nothing, so a
        // recycled view keeps its previous text and click listener.
        final SmPayTestUserValue item = (SmPayTestUserValue) getData().get(position);
        if (item!=null) {
            // A sex value of 0 shows as female, and any other value shows as male.
            String userInfo=item.getUsername()+" "+(item.getSex()==0?"女":"男");
            holder.setText(R.id.pay_test_title,item.getTypename())
                    .setText(R.id.pay_test_tip,userInfo);
            // If the price renders as 30, amounts is "总价：30", indexOf gives 3, and the span covers
            // characters 3 to 5.
            String price=""+item.getPrice();
            String amounts="总价："+price;
            Spannable spannable=new SpannableString(amounts);
            int color;
            // getColor(int, Theme) exists from API 23; older versions fall back to the
            // single-argument form.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                color=activity.getResources().getColor(R.color.app_main_color, null);
            }else {
                color= activity.getResources().getColor(R.color.app_main_color);
            }
            spannable.setSpan(new ForegroundColorSpan(color),amounts.indexOf(price),amounts.indexOf(price)+price.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            TextView tv= (TextView) holder.getView(R.id.pay_test_money);
            tv.setText(spannable);
            // Status is boxed, so null is checked before the comparison. Only 1 shows as paid;
            // null and any other value show as unpaid.
            if (item.getStatus()!=null&&item.getStatus()==1){
                holder.setText(R.id.pay_test_status,"状态：已支付");
            }else {
                holder.setText(R.id.pay_test_status,"状态：未支付");
            }

            ImageView imageView = (ImageView) holder.getView(R.id.pay_test_history);
            ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(item.getTypeimg()),imageView);
            // The listener captures the final item, so a tap requests the record that was bound to
            // this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The progress dialog opens before the request and is dismissed in
                        // onComplete or onError.
                        final SmProgressDialog dialog = new SmProgressDialog.Builder(activity).show();
                        // The detail is requested by the record's id, and the callback is tied to
                        // the hosting activity.
                        HttpManager.getGetModeImpl().getPayTestDetail(item.getId(), new ResultUICallback(activity) {
                           @Override
                           public void onNext(Object o) {
                                // The callback delivers the response as an Object, and it is cast
                                // here to the pay-test result type.
                                SmPayTestResult result = (SmPayTestResult) o;
                                openResultPage(result);
                            }
                           // The result travels as a Serializable under the key "data", inside a
                           // bundle stored in the extra "sm_bundle". The receiving screen must
                           // read these same keys.
                           public void openResultPage(SmPayTestResult data) {
                                    Intent intent = new Intent(activity, PayTestResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", data);
                                    intent.putExtra("sm_bundle", bundle);
                                    activity.startActivity(intent);
                                }

                               @Override
                               public void onError(Throwable e) {
                                   // The base handler runs first, and then the dialog is closed so
                                   // it does not stay on screen after a failed request.
                                   super.onError(e);
                                   if (dialog!=null) {
                                       dialog.dismiss();
                                   }
                               }

                               @Override
                               public void onComplete() {
                                   // Closes the dialog once the request finishes. onError closes
                                   // it separately on failure.
                                   super.onComplete();
                                   if (dialog!=null) {
                                       dialog.dismiss();
                                   }
                               }
                           });
                }
            });

        }

    }
}
