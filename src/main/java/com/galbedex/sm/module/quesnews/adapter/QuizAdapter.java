/*
 * Binds question entries into rows showing the time, a photo, the description, a pay point value
 * and a reply count. For entries flagged hidden, it posts a task delayed by 100 ms that passes the
 * row's text to ImageLoader.loadTextView together with the blur image view. The pending task is
 * stored as a tag on the text view, so rebinding a recycled row cancels any task left over from
 * its previous item before deciding again. Rows that are not hidden clear the blur image instead.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.module.quesnews.ques.R;

public class QuizAdapter extends BaseRVAdapter<SmAskQuestionJson> {

    /**
     * Created once from the activity and reused for every row.
     */
    private LayoutInflater inflater;

    private Activity activity;

    public QuizAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.quiz_item, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position, int viewType) {
        bindQuizView((SparseArrayViewHolder) vh, position, viewType);
    }


    protected void bindQuizView(final SparseArrayViewHolder holder, int position, int viewType) {
        SmAskQuestionJson item = (SmAskQuestionJson) getData().get(position);
        if (item.getAskTime() != null) {
            // Keeps only the text before the first space; a value with no space is shown whole.
            holder.setText(R.id.quiz_time_txt,item.getAskTime().split(" ")[0]);
        }

        String photoUrl = item.getPhotoUrl();
        ImageView img = (ImageView) holder.getView(R.id.quiz_img);
        // The drawable resource passed here is the image used for the default.
        ImageLoader.getInstance().load(activity,HttpStringUtil.getImageRealUrl(photoUrl),img,R.drawable.ic_askques_default_image);
        final TextView contentText = (TextView) holder.getView(R.id.quiz_content_txt);
        //信息内容
        if (item.getQueDes() != null && item.getQueDes().length() > 0) {
            contentText.setText(item.getQueDes().trim());
        } else {
            contentText.setText(R.string.default_mood);
        }

        // The tag keyed by R.id.item_blur_view holds this view's pending blur task, if any;
        // removing it stops a stale task from rendering another item's text.
        Object pendingBlur = contentText.getTag(R.id.item_blur_view);
        if (pendingBlur instanceof Runnable) {
            contentText.removeCallbacks((Runnable) pendingBlur);
        }
        if (item.getIshide() != null
                && item.getIshide() == 1) {

            Runnable blurTask = new Runnable() {
                @Override
                public void run() {
                    // Reads the text when the task runs, which is after the description above has
                    // been set.
                    ImageLoader.getInstance().loadTextView(activity, contentText.getText().toString(),contentText,(ImageView)holder.getView(R.id.item_blur_view),true);
                }
            };
            contentText.setTag(R.id.item_blur_view, blurTask);
            contentText.postDelayed(blurTask, 100);
        } else {
            ImageView blurView = (ImageView) holder.getView(R.id.item_blur_view);
            // Clears any bitmap left from an earlier hidden item bound to this recycled row.
            blurView.setImageBitmap(null);
        }
        ((TextView) holder.getView(R.id.quiz_gold_txt)).setText(item.getPayPoint()+"");
        holder.setText(R.id.quiz_replynum_txt, "回复 : " + item.getReplyCount());
    }
}
