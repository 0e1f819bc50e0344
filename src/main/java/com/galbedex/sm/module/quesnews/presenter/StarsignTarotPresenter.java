/*
 * Handles the actions on a star-sign or tarot question's detail screen: loading the question and
 * its replies, accepting, rewarding and praising replies, posting an appraisal, and adding or
 * removing a favourite. Requests go through several HttpManager entry points. Each uses either a
 * ResultUICallback (onNext and onError) or an OkHttp callback (_onResponse and _onFailure), and
 * each result reaches QuestionDetailView only if getView() is non-null when it arrives. The
 * accept, reward, appraisal and remove-favourite calls treat the response string "1" as success.
 * rewardWithBalanceCheck checks the user's balance first and calls rewardReply only when the
 * balance covers the reward. The presenter holds no fields, so the calls do not depend on each
 * other.
 */
package com.galbedex.sm.module.quesnews.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.OkHttpListUICallBack;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.MasterEvaluation;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.impl.QuestionDetailView;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 星座运势算命问题相关
 */
public class StarsignTarotPresenter extends BaseListPresenter<QuestionDetailView> {

    /**
     * 加载详情
     */
    public void loadTarotDetail(long userId, int questionId){
        // The parameter map starts from SmHttpClient's initial set, and isShowImg is fixed to "1".
        // userId and questionId are also passed as separate arguments next to the map.
        Map<String, String> maps = SmHttpClient.getInitParamsMap();
        maps.put("appuserId", String.valueOf(userId));
        maps.put("smAskQuestionId", String.valueOf(questionId));
        maps.put("isShowImg", String.valueOf(1));
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(maps,
                userId,
                questionId,
                new ResultUICallback<SmAskQuestionJson>(getView())  {
                    @Override
                    public void onNext(SmAskQuestionJson result) {
                        super.onNext(result);
                        QuestionDetailView view = StarsignTarotPresenter.this.getView();
                        if(view != null){
                            view.onGetStarsignTarotDetailAndReplysResult(result);
                        }
                    }
                });
    }

    /**
     * 加载回答列表
     */
    public void loadTarotReplies(final Context context,
                                 long userId, int questionId, int page){
        Map<String, String> maps = SmHttpClient.getInitParamsMap();
        maps.put("appuserId", String.valueOf(userId));
        maps.put("smAskQuestionId", String.valueOf(questionId));
        maps.put("page", String.valueOf(page));
        HttpManager.getStarsignTarotManager()
                .getStarsignTarotReplys(context, userId, questionId, page,
                        new OkHttpListUICallBack<SmAskReplyJson>(getView(), new TypeToken<List<SmAskReplyJson>>(){}.getType())
                   {
                        @Override
                        public void _onResponse(Call call, List<SmAskReplyJson> results) throws IOException {
                            if(StarsignTarotPresenter.this.getView() != null){
                                StarsignTarotPresenter.this.getView().onGetStarsignTarotReplysResult(results);
                            }
                        }

                       @Override
                       public void _onFailure(Call call, Throwable t) {
                           super._onFailure(call, t);
                           // After the base failure handling runs, only a JSON parse failure is
                           // turned into a null list for the view. Other failures reach no view
                           // method here, so onGetStarsignTarotReplysResult must accept null.
                           if(t instanceof JsonSyntaxException){
                              if(StarsignTarotPresenter.this.getView() != null){
                                  StarsignTarotPresenter.this.getView().onGetStarsignTarotReplysResult(null);
                              }
                           }
                       }
                   }.unShowDefaultMessage());
    }

    /**
     * 采纳回答
     */
    public void acceptReply(final Context context, final int questionId,
                            final int replyId, final UserSystem accepUser, SmAskReplyJson reply){
        // reply is copied into a final local so the anonymous callback below can capture it and
        // return that same object to the view.
        final SmAskReplyJson reply2 = reply;
        HttpManager.getGetModeImpl().acceptReply(String.valueOf(questionId), replyId, accepUser,
                new ResultUICallback<String>(getView()){
                    @Override
                    public void onNext(String result) {
                        super.onNext(result);
                        // Success means exactly the string "1". Any other reply, such as "0" or an
                        // empty body, is sent into onError, so every failure ends in
                        // onAcceptReplyResult(reply2, false) through a single path.
                        if(!TextUtils.isEmpty(result) && "1".equals(result)){
                            // The accept broadcast is sent with the caller's context before the
                            // view is told of the success.
                            BaseConfig.sendAcceptSucBroadcast(context);
                            if(StarsignTarotPresenter.this.getView() != null){
                                StarsignTarotPresenter.this.getView().onAcceptReplyResult(reply2, true);
                            }
                        }else{
                            onError(new Throwable("采纳失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // super.onError runs first, and then the view is told of the failure along
                        // with the same reply object the caller passed in.
                        super.onError(ex);
                        if(StarsignTarotPresenter.this.getView() != null){
                            StarsignTarotPresenter.this.getView().onAcceptReplyResult(reply2, false);
                        }
                    }
                }.setDialogMessage("正在采纳"));
    }

    /**
     * 打赏
     */
    public void rewardReply(final Context context, final UserSystem sourceUserSystem,
                            final SmAskReplyJson reply, final int points){
        // The result follows the same rule as acceptReply: "1" is success, and anything else ends
        // in onDsResult(false) through onError.
        HttpManager.getPostModelImpl().dsUser(sourceUserSystem, reply, points,
                new ResultUICallback<String>(getView(), true) {

                    @Override
                    public void onNext(String result) {
                        super.onNext(result);
                        if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                            if(StarsignTarotPresenter.this.getView() != null){
                                // onDsResult carries only the outcome, not the reply or the
                                // points, so the view has to keep those from when it started the
                                // reward.
                                StarsignTarotPresenter.this.getView().onDsResult(true);
                            }
                        } else {
                            onError(new Throwable("打赏没成功,请重试下"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        if(StarsignTarotPresenter.this.getView() != null){
                            StarsignTarotPresenter.this.getView().onDsResult(false);
                        }
                    }
                }.setDialogMessage("打赏中..."));
    }

    /**
     * 添加点赞
     */
    public void addPraise(Context context, long userId, int replyId){
        // Any non-empty body counts as a successful praise and goes to onAddaskczResult unchanged.
        // An empty body calls _onFailure with a null Call; this callback does not override
        // _onFailure, so the base class handles it and no view result method is called.
        HttpManager.getStarsignTarotManager().addaskcz(context, userId, replyId,
                new OkHttpUICallBack<String>(getView()) {
                    @Override
                    public void _onResponse(Call call, String s) throws IOException {
                        if (!TextUtils.isEmpty(s)) {
                            if(StarsignTarotPresenter.this.getView() != null){
                                StarsignTarotPresenter.this.getView().onAddaskczResult(s);
                            }
                        } else {
                            _onFailure(null, new Throwable("赞失败,请重试!"));
                        }
                    }
                });
    }


    /**
     * 点赞回答
     */
    public void praiseReply(String replyId,
                            UserSystem sourceUserSystem,
                            final SmAskReplyJson reply,
                            final int position){
        // Unlike acceptReply, any non-empty string counts as success here. It is passed along with
        // reply and position, so the view gets back the row it started from.
        HttpManager.getGetModeImpl().czReply(replyId, sourceUserSystem,
                new ResultUICallback<String>(getView()) {

                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        if (!TextUtils.isEmpty(s)) {
                            if(StarsignTarotPresenter.this.getView() != null){
                                StarsignTarotPresenter.this.getView().onCzReplyResult(true, s, reply, position);
                            }
                        }else{
                            onError(new Throwable("称赞失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        if(StarsignTarotPresenter.this.getView()!= null){
                            // On failure the string argument is null, so onCzReplyResult must
                            // accept a null value whenever its first argument is false.
                            StarsignTarotPresenter.this.getView().onCzReplyResult(false, null, reply, position);
                        }
                    }

                }.unShowDefaultMessage());
    }

    /**
     * 提交评价
     * @param showToast 显示弹出
     */
    public void submitAppraisal(final Context context, MasterEvaluation ev, final boolean showToast){
        // The MasterEvaluation fields are read one by one into addMasterAppraise's arguments, so
        // ev must not be null.
        HttpManager.getPostModelImpl().addMasterAppraise(
                ev.getMa_level(),ev.getMa_content(), ev.getSmAskQuestionId(), ev.getMaster_UserId(),
                ev.getReply_id(), ev.getReply_userId(),ev.getIsDefault(),
                new ResultUICallback<String>(getView(),true,false) {
                    @Override
                    public void onNext(String result) {
                        super.onNext(result);
                        // No view method is called here. The only feedback is the toast, so with
                        // showToast false nothing beyond the base callback reports the outcome.
                        if (showToast){
                            if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                                Toast.makeText(context, "评价成功！",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "评价失败！",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 加入收藏
     */
    public void addFavorite(final Context context, long userId, int questionId, int type){
        HttpManager.getMyFavoriteManager().
                addStarsignTarotFavorite(context, userId, questionId, type, new
                OkHttpUICallBack<String>(getView()) {
                    @Override
                    public void _onResponse(Call call, String ret) throws IOException {
                        if (!TextUtils.isEmpty(ret)) {
                            // Both "0" and "1" count as success. Any other non-empty reply is
                            // silently ignored, and only an empty reply goes to _onFailure.
                            if (("0".equals(ret) || "1".equals(ret))
                                    && StarsignTarotPresenter.this.getView() != null) {
                                StarsignTarotPresenter.this.getView().onAddStarsignTarotFavoriteResult();
                            }
                        } else {
                            _onFailure(null, new Throwable("收藏失败,请重试!"));
                        }
                    }
                });
    }

    /**
     * 取消收藏
     */
    public void removeFavorite(final Context context, long userId, int questionId, int type){
        HttpManager.getMyFavoriteManager()
                .delStarsignTarotFavorite(context, userId,
                        String.valueOf(questionId), type,
                new OkHttpUICallBack<String>(getView()) {
                    @Override
                    public void _onResponse(Call call, String s) throws IOException {
                        // Only "1" counts as success here, unlike addFavorite, which also accepts
                        // "0". Any other reply, empty included, shows a toast instead of calling
                        // _onFailure, so the view is not told of the failure.
                        if (!TextUtils.isEmpty(s) && "1".equals(s)) {
                            if(StarsignTarotPresenter.this.getView() != null){
                                StarsignTarotPresenter.this.getView().onAelStarsignTarotFavoriteResult();
                            }
                        } else {
                            Toast.makeText(context, "取消收藏失败!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * 打赏，带余额校验
     */
    public void rewardWithBalanceCheck(final QuestionDetailActivity activity,
                                       final SmAskReplyJson reply,
                                       final int rewardPoints){
        UserDataManager.getInstance().checkUserRemainedData(activity, true,
                new UserDataManager.OnCheckUserDataCountResult() {
                    @Override
                    public void onRemained(UserSystem afterCheckUserSystem) {
                        // If the check returns a null user, the reward stops without any message
                        // to the view.
                        if(afterCheckUserSystem == null){
                            return;
                        }
                        // Only the points left after subtracting progold can pay for a reward. For
                        // example, userPoints 100, progold 30 and a reward of 50 give 100 - 30 -
                        // 50 = 20, which is at least 0, so rewardReply runs. A reward of 80 gives
                        // -10 and falls through to the insufficient-balance branch.
                        if(afterCheckUserSystem.getUserPoints()
                                - afterCheckUserSystem.getProgold() - rewardPoints>=0){
                            // rewardReply receives the UserSystem returned by the balance check
                            // rather than one held by the caller.
                            rewardReply(activity, afterCheckUserSystem, reply, rewardPoints);
                        }else{
                            if(getView() != null){
                                //有亲测金币但普通余额不足时单独提示，否则提示余额不足
                                if(afterCheckUserSystem.getProgold() > 0
                                        && (afterCheckUserSystem.getUserPoints()
                                        - afterCheckUserSystem.getProgold()) <= 0){
                                    // For example, userPoints 30 and progold 30 give 30 - 30 = 0,
                                    // so this message is chosen. With userPoints 100, progold 30
                                    // and a reward of 80, the difference is 70, which is above 0,
                                    // so the general message is used instead.
                                    getView().onMoneyNotEnough2Reward(
                                            "普通余额(不含亲测金币)不足，请充值后再打赏", reply, rewardPoints);
                                }else{
                                    getView().onMoneyNotEnough2Reward(
                                            "余额不足，请充值后再打赏", reply, rewardPoints);
                                }

                            }
                        }
                    }
                });
    }
}
