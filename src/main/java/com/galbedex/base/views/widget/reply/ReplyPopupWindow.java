/*
 * Runs an inline reply bar inside a host view, where the user sends text with emoticons and up to
 * three images, or a recorded voice clip, as a reply to the target held in replyData. All clicks
 * go through onClick, which switches the lower panel with setNowLayout and moves the voice widget
 * through the states kept in voiceStatus: prepare, recording, clip ready and playing. Text replies
 * upload any images first and then post. Voice replies Base64-encode the recording off the main
 * thread and then post. Both requests share HttpCallback, which on success deletes the draft,
 * resets and hides the bar, and notifies the listener. Long unsent text is saved as a draft in a
 * local DB session when the target changes or the host pauses.
 */
package com.galbedex.base.views.widget.reply;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.model.net.task.FileUploadTaskManager;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.record.AudioRecordCache;
import com.galbedex.base.util.record.AudioRecordManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.TakePhotoAdapter;
import com.galbedex.base.views.photo.ITakePhoto;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 描述:问题回复弹窗 页面
 */
public class ReplyPopupWindow implements View.OnClickListener, ReplyController {

    /**
     * Placeholder shown in the edit box while a voice clip is pending. setNowLayout and recordOver
     * compare the box text against it so the placeholder is never copied into replyData's stored
     * content.
     */
    private static final String WILL_SEND_VOICE_MESSAGE = "将发送语音消息";

    private AppCompatActivity activity;
    private ITakePhoto takePhoto;
    /**
     * Draft store, opened in init and reopened on demand by saveContent2DB. onPause releases and
     * nulls it, so any use must allow for null.
     */
    private DBCommonSession<ReplyTempBean> replyTempBeanDBCommonSession;

    /**
     * Cap on attached images, used as the adapter limit and in the "list full" checks in onClick.
     */
    private static final int MAX_IMAGES = 3;
    /**
     * Recording limit in seconds. The record timer emits ticks 0 to 60, which is 61 ticks, and
     * then stops the recorder.
     */
    private static final int MAX_PROGRESS = 60;

    //语音录制的状态 1准备 2录音中 3录音结束 4播放中
    private static final int VOCICE_STATUS_PREPARE = 1;
    private static final int VOCICE_STATUS_ING = 2;
    private static final int VOCICE_STATUS_OVER = 3;
    /**
     * Value 4 is also passed to setNowLayout as VOCICE_STATUS_PLAY, where it selects the default
     * panel rather than any voice state.
     */
    private static final int VOCICE_STATUS_PLAY = 4;
    /**
     * Changed only by onClick, the recorder's completion callback, playback completion and
     * voiceSendCancel. resetVoice leaves it unchanged.
     */
    private int voiceStatus = VOCICE_STATUS_PREPARE;

    private OnCommentSuccessListener onCommentSuccessListener;

    private View rootViewLayout;

    private EditText editText;

    private Button sendBtn;

    private ImageButton voiceBtn;    //语音按钮

    private LinearLayout voiceLayout;

    private Button voiceSendBtn;

    private Button voiceCancelBtn;

    private TextView voiceTipBtn;

    private TextView nowTimeTv;

    private TextView maxTimeTv;

    private ImageView voiceStatusIv;
    private SeekBar voiceSeekBar;
    private ImageView voiceDBStatusIv;
    private ImageView voiceStatusBgIv;
    private LinearLayout voiceSendLayout;

    private ImageButton pictureBtn;
    private ImageButton pickBtn;

    private RecyclerView imageRv;

    private ImageButton faceBtn;
    private FaceExpressionView faceView;
    private ImageButton longEditIb; //长编辑按钮

    /**
     * Paths of attached images. reset replaces it with a new list, setImages adopts the caller's
     * list, and onGetPhoto appends to it.
     */
    private List<String> imageSts = new ArrayList<>();
    private TakePhotoAdapter mPhotoAdater;

    /**
     * Kept so recordOver and voiceSendCancel can stop the recording tick timer early.
     */
    private Disposable voiceRecordDis;  // 语音录制的计时
    /**
     * Playback tick timer, disposed by onStop, recordOver and voiceSendCancel. It is never set
     * back to null.
     */
    private Disposable voicePlayDis;

    /**
     * Clip length in seconds. Record timer ticks update it, and the recorder's completion callback
     * overwrites it. It bounds the playback timer and is sent with a voice reply.
     */
    private int duration;

    /**
     * Set to an empty string by resetVoice. replayRecord and replyWithVoice both refuse to
     * continue when it is empty.
     */
    private String voicePath;  //录音文件

    private FileUploadTaskManager uploadTaskManager;

    /**
     * Current reply target. Its content field also holds the user's typed text while the edit box
     * shows the voice placeholder, so that text can be restored later.
     */
    private ReplyTempBean replyData = new ReplyTempBean();

    private View parentView;

    /**
     * parentView must already contain the inflated ques_reply_layout, because init looks up every
     * child view at once.
     */
    public ReplyPopupWindow(AppCompatActivity activity, View parentView,
                            ITakePhoto takePhoto) {
        this.activity = activity;
        this.takePhoto = takePhoto;
        this.parentView = parentView;
        init();
    }


    /**
     * Binds views and click handlers, then leaves the bar empty and hidden. faceView is handed
     * editText so inserted emoticons go into the same box.
     */
    private void init() {
        rootViewLayout = parentView.findViewById(R.id.ques_reply_layout);

        editText = rootViewLayout.findViewById(R.id.pop_reply_et);
        editText.setOnClickListener(this);
        sendBtn = rootViewLayout.findViewById(R.id.pop_reply_send_btn);
        sendBtn.setOnClickListener(this);

        voiceBtn = rootViewLayout.findViewById(R.id.pop_reply_voice);
        voiceBtn.setOnClickListener(this);
        voiceLayout = rootViewLayout.findViewById(R.id.pop_reply_voice_layout);
        nowTimeTv = rootViewLayout.findViewById(R.id.pop_reply_voice_now);
        maxTimeTv = rootViewLayout.findViewById(R.id.pop_reply_voice_max);
        voiceStatusIv = rootViewLayout.findViewById(R.id.pop_reply_voice_icon_status);
        voiceDBStatusIv = rootViewLayout.findViewById(R.id.pop_reply_voice_db_status);
        voiceStatusIv.setOnClickListener(this);
        voiceStatusBgIv = rootViewLayout.findViewById(R.id.pop_reply_voice_status_bg);
        voiceSeekBar = rootViewLayout.findViewById(R.id.pop_reply_voice_seekbar);
        voiceSendLayout = rootViewLayout.findViewById(R.id.pop_reply_voice_send_layout);

        voiceSendBtn = rootViewLayout.findViewById(R.id.pop_reply_voice_send);
        voiceSendBtn.setOnClickListener(this);
        voiceCancelBtn = rootViewLayout.findViewById(R.id.pop_reply_voice_cancel);
        voiceCancelBtn.setOnClickListener(this);
        voiceTipBtn = rootViewLayout.findViewById(R.id.pop_reply_voice_tips);

        pictureBtn = rootViewLayout.findViewById(R.id.pop_reply_pic);
        pictureBtn.setOnClickListener(this);

        pickBtn = rootViewLayout.findViewById(R.id.pop_reply_pick);
        pickBtn.setOnClickListener(this);
        imageRv = rootViewLayout.findViewById(R.id.pop_reply_image_rv);

        faceBtn = rootViewLayout.findViewById(R.id.pop_reply_face);
        faceBtn.setOnClickListener(this);
        faceView = rootViewLayout.findViewById(R.id.pop_reply_face_view);
        longEditIb = rootViewLayout.findViewById(R.id.pop_reply_long_edit);
        longEditIb.setOnClickListener(this);
        faceView.setEditText(editText);

        // reset must run before dismiss, so dismiss restores the freshly cleared content rather
        // than stale text.
        reset();
        dismiss();


        // If opening the DB fails, the session stays null. saveContent2DB tries to open it again
        // later.
        try {
            replyTempBeanDBCommonSession = new DBCommonSession<>(activity, ReplyTempBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the action panel and keyboard and unlocks the inputs. If voice mode had disabled the
     * edit box, this puts the stashed text back in place of the placeholder.
     */
    public void dismiss() {
        if (!editText.isEnabled()) {
            editText.setEnabled(true);
            editText.setText(replyData.getContent());
        }
        pickBtn.setEnabled(true);
        pictureBtn.setEnabled(true);
        faceBtn.setEnabled(true);
        sendBtn.setEnabled(true);
        // The delayed hide runs after setNowLayout below has made the action layout visible again,
        // so the panel ends up hidden 200 ms later.
        rootViewLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootViewLayout.findViewById(R.id.ques_reply_action_layout).setVisibility(View.GONE);
            }
        }, 200);

        editText.clearFocus();
        setNowLayout(VOCICE_STATUS_PLAY);
        AppUtil.closeInputWindow(editText);
    }

    /**
     * The adapter is created only once, with the image limit and drag support. The 5-column layout
     * manager and adapter are reassigned on every call.
     */
    private void initPhotoRv() {
        if (mPhotoAdater == null) {
            mPhotoAdater = new TakePhotoAdapter(activity, takePhoto);
            mPhotoAdater.setLimit(MAX_IMAGES);
            mPhotoAdater.attachToRecyclerViewForDrag(imageRv);
        }
        imageRv.setLayoutManager(new GridLayoutManager(activity, 5));
        imageRv.setAdapter(mPhotoAdater);
        mPhotoAdater.setImages(imageSts);
        imageRv.setHasFixedSize(true);
        imageRv.setNestedScrollingEnabled(false);
        imageRv.setVisibility(View.VISIBLE);
    }

    /**
     * One dispatcher for every button in the bar, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.pop_reply_send_btn) {
            // Disabled before any check. It is re-enabled right away for empty text, or by
            // HttpCallback.onComplete once a request finishes.
            sendBtn.setEnabled(false);
            if (replyData == null) {
                return;
            }
            closeInput();
            // Text is required even when images are attached. An image-only reply is refused here.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_SHORT).show();
                sendBtn.setEnabled(true);
            } else {
                reply();
            }

        } else if (i == R.id.pop_reply_voice) {
            // The keyboard is closed first, and the voice panel appears 200 ms later only if it is
            // still hidden, so a second tap does nothing.
            AppUtil.closeInputWindow(editText);
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (voiceLayout.getVisibility() == View.GONE) {
                        setNowLayout(0);
                    }
                }
            }, 200);

        } else if (i == R.id.pop_reply_voice_icon_status) {
            // In the prepare state, the RECORD_AUDIO permission is requested first. Recording
            // starts only when it is granted. On denial a dialog is shown whose button only closes
            // it.
            if (voiceStatus == VOCICE_STATUS_PREPARE) {
                PermissionUtil.checkAndRequestPermissions(activity, new Runnable() {
                    @Override
                    public void run() {
                        voiceStatus = VOCICE_STATUS_ING;
                        startRecord();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        new SmDefaultDialog.Builder(activity).setMessage("应用没有获得录音权限，无法录音。请前往设置开启录音权限。")
                                .setPositiveButton("前往", new SmDefaultDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                }, Manifest.permission.RECORD_AUDIO);

            } else if (voiceStatus == VOCICE_STATUS_ING) {
                //终止录音
                voiceStatus = VOCICE_STATUS_PREPARE;
                // Stopped by the user. The state drops to PREPARE here, but if the recorder then
                // reports completion, its callback sets OVER and calls recordOver again.
                recordOver();
                AudioRecordManager.getInstance().stopRecord();

            } else if (voiceStatus == VOCICE_STATUS_OVER) {
                //播放录音
                voiceStatus = VOCICE_STATUS_PLAY;
                // A ready clip is tapped, so playback starts and the next tap stops it.
                replayRecord();

            } else if (voiceStatus == VOCICE_STATUS_PLAY) {
                // Tapping during playback stops it. A clip under 1 second is discarded through
                // voiceSendCancel, which resets the state to PREPARE. Otherwise recordOver stops
                // the player and shows the ready-clip screen.
                voiceStatus = VOCICE_STATUS_OVER;
                if (duration < 1) {
                    Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
                    voiceSendCancel();
                } else {
                    recordOver();
                }
            }

        } else if (i == R.id.pop_reply_pic) {
            //选择图片
            closeInput();
            // Switches to the default panel first, and then to the image panel when images already
            // exist.
            setNowLayout(4);
            // With 3 images already attached, a dialog is shown and the picker is not opened.
            if (imageSts.size() >= MAX_IMAGES) {
                new SmDefaultDialog.Builder(activity).setMessage(String.format(Locale.CHINESE,
                        "您已经选满%1d张照片，请点击图片预览，选择删除其他图片后再重新选择。", MAX_IMAGES))
                        .showPositiveButton(false).setNegativeButton("知道了", null).show();
                setNowLayout(1);
                return;
            }
            if (!imageSts.isEmpty()) {
                //显示出来已经选好的图片
                setNowLayout(1);
            } else {
                // Asks for the remaining slots. This branch runs only with an empty list, so it
                // requests 3 - 0 = 3 images.
                TakePhotoUtil.pickImages(activity, takePhoto, 3 - imageSts.size());
            }
        } else if (i == R.id.pop_reply_pick) {
            closeInput();
            // The cap is checked when the runnable runs, so a delayed launch still sees the
            // current image count.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (imageSts.size() < MAX_IMAGES) {
                        TakePhotoUtil.takePhoto(activity, takePhoto);
                    } else {
                        new SmDefaultDialog.Builder(activity).setMessage(String.format(Locale.CHINESE,
                                "您已经添加满%1d张照片，请点击图片预览，选择删除其他图片后再重新拍照。", MAX_IMAGES))
                                .showPositiveButton(false).setNegativeButton("知道了", null).show();
                    }
                }
            };

            setNowLayout(4);
            if (!imageSts.isEmpty()) {
                // When images exist, they are shown first and the camera opens 500 ms later. With
                // no images, the camera opens at once.
                setNowLayout(2);
                pickBtn.postDelayed(runnable, 500);

            } else {
                runnable.run();
            }

        } else if (i == R.id.pop_reply_face) {
            // Same 200 ms wait after closing the keyboard as the voice button, so the face panel
            // is not laid out under the keyboard.
            AppUtil.closeInputWindow(editText);
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (faceView.getVisibility() == View.GONE) {
                        setNowLayout(3);
                    }
                }
            }, 200);

        } else if (i == R.id.pop_reply_long_edit) {
            // Opens the full-screen reply editor for the same target. Fields are turned into
            // strings with + "", so a null field is sent as the text "null".
            Map<String, String> args = new ArrayMap<String, String>();
            args.put("intentType", "1");
            args.put("parentsId", replyData.getParentsId() + "");
            args.put("appUserId", replyData.getAppUserId() + "");
            args.put("userName", replyData.getUserName() + "");
            args.put("stId", replyData.getStId() + "");
            args.put("toappuser", replyData.getToappuser() + "");
            ActivityRouter.startActivity(activity,
                    ActivityRouterConfig.ACTIVITY_REPLY, args, false, 0);
        } else if (i == R.id.pop_reply_voice_send) {
            if (replyData == null) {
                return;
            }
            // Blocks repeated voice sends. It is re-enabled by HttpCallback.onComplete, or by
            // replyWithVoice when there is no file.
            voiceBtn.setEnabled(false);
            replyWithVoice();

        } else if (i == R.id.pop_reply_voice_cancel) {
            voiceSendCancel();

        } else if (i == R.id.pop_reply_et) {
            // Tapping the box shows the action layout and, if images are attached, the image
            // panel. The keyboard is opened 200 ms later.
            rootViewLayout.findViewById(R.id.ques_reply_action_layout).setVisibility(View.VISIBLE);
            if (!imageSts.isEmpty()) {
                setNowLayout(1);
            } else {
                setNowLayout(VOCICE_STATUS_PLAY);
            }
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showSoftInputWindow(editText);
                }
            }, 200);

        }
    }

    /**
     * 文字回复
     */
    private void reply() {
        // With no images, the text is posted with an empty image string. Otherwise any earlier
        // upload is stopped, all images are uploaded, and the image string returned on completion
        // is posted with the text.
        if (imageSts.size() == 0) {
            commitText("");
        } else {
            if (uploadTaskManager != null) {
                uploadTaskManager.stop();
            }
            uploadTaskManager = new FileUploadTaskManager(activity);
            uploadTaskManager.setImageFile(imageSts);
            uploadTaskManager.setOnTaskCompleteListener(new FileUploadTaskManager.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(String imgStr) {
                    commitText(imgStr);

                }

                @Override
                public void onError(Throwable throwable, int index) {
                    // The index is shown exactly as the upload manager reports it. No text is
                    // posted from this branch.
                    Toast.makeText(activity, String.format(Locale.CHINESE, "第%1d张图片上传失败", index), Toast.LENGTH_SHORT).show();
                }
            });
            uploadTaskManager.execute();
        }
    }


    /**
     * 语音回复（先将录音文件编码为Base64）
     */
    private void replyWithVoice() {
        // Without a recorded file nothing is sent, and the voice button is unlocked again.
        if (TextUtils.isEmpty(voicePath)) {
            Toast.makeText(activity, "音频回复失败，请重新录制", Toast.LENGTH_SHORT).show();
            voiceBtn.setEnabled(true);
            return;
        }
        // The file is encoded inside the Observable, so the disk read and Base64 work run on the
        // new thread chosen by subscribeOn.
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String base64File = AudioRecordCache.encodeBase64File(voicePath);
                emitter.onNext(base64File);
                emitter.onComplete();
            }
        });

        // When the host supports RxLifecycle, the stream is bound to the DESTROY event, so a
        // result arriving after the activity is destroyed is dropped.
        if (activity instanceof RxAppCompatActivity) {
            observable.compose(((RxAppCompatActivity) activity)
                    .<String>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onNext(String payload) {
                            if (TextUtils.isEmpty(payload)) {
                                // An empty encoding is passed to the subscriber's own onError
                                // instead of being posted.
                                onError(new Throwable("回复失败（100）"));
                                return;
                            }
                            Integer parentsId = replyData.getParentsId();
                            // A missing or zero parent id is sent as -1. For example, a parentsId
                            // of 0 is posted as -1.
                            if (parentsId == null || parentsId == 0) {
                                parentsId = -1;
                            }
                            // All four ids must be present before posting. Otherwise the
                            // subscriber's onError is called.
                            if (replyData.getAppUserId() == null ||
                                    replyData.getAppUserType() == null
                                    || replyData.getToappuser() == null
                                    || replyData.getStId() == null) {
                                onError(new Throwable("信息错误"));
                                return;
                            }
                            // duration is the clip length in seconds, as set by the recorder or
                            // the tick timer.
                            HttpManager.getPostModelImpl().postVoiceReply(replyData.getAppUserId(),
                                    replyData.getAppUserType(), replyData.getToappuser(), duration,
                                    payload, replyData.getStId(),
                                    parentsId, new HttpCallback(activity).setDialogMessage("评论中..."));
                        }
                    });
        } else {
            observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onNext(String payload) {
                            if (TextUtils.isEmpty(payload)) {
                                onError(new Throwable("回复失败（100）"));
                                return;
                            }
                            // This branch maps only 0 to -1 and posts without the field checks of
                            // the RxLifecycle branch.
                            int parentsId = replyData.getParentsId();
                            if (parentsId == 0) {
                                parentsId = -1;
                            }
                            HttpManager.getPostModelImpl().postVoiceReply(replyData.getAppUserId(),
                                    replyData.getAppUserType(), replyData.getToappuser(), duration,
                                    payload, replyData.getStId(), parentsId,
                                    new HttpCallback(activity).setDialogMessage("评论中..."));
                        }
                    });
        }
    }

    /**
     * Posts the edit box text together with the uploaded image string. Unlike the voice path,
     * parentsId is passed as it is.
     */
    private void commitText(String imgStr) {
        String content = editText.getText().toString();
        // If any id is missing, the request is skipped and the send button unlocked. The images
        // have already been uploaded by then.
        if (replyData.getAppUserId() == null || replyData.getParentsId() == null || replyData.getStId() == null || replyData.getToappuser() == null) {
            SmToast.showToastRight(activity, "用户数据获取失败");
            sendBtn.setEnabled(true);
            return;
        }


        HttpManager.getPostModelImpl().addStarsignTarotReply(content,
                replyData.getAppUserId(), replyData.getParentsId(),
                imgStr, replyData.getStId(), replyData.getToappuser(),
                new HttpCallback(activity).setDialogMessage("评论中..."));
    }

    /**
     * 关闭软键盘
     */
    public void closeInput() {
        // Closed after 200 ms so that it runs after the current click has been handled.
        if (editText != null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.closeInputWindow(editText);
                }
            }, 200);
        }
    }

    /**
     * @param status 0 语音  1、2 显示已选图片  3 表情  其他 默认布局
     */
    private void setNowLayout(int status) {
        // The action layout is always made visible first, whichever panel is chosen.
        rootViewLayout.findViewById(R.id.ques_reply_action_layout).setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                voiceLayout.setVisibility(View.VISIBLE);
                imageRv.setVisibility(View.GONE);
                voiceBtn.setImageResource(R.drawable.add_icon_tape_press);
                faceBtn.setImageResource(R.drawable.add_icon_face_selector);
                faceView.setVisibility(View.GONE);
                // Entering the voice panel stashes the typed text, unless it is the placeholder.
                // voiceSendCancel then discards any pending clip and puts the stashed text back in
                // the box.
                String str = editText.getText().toString();
                if (!TextUtils.isEmpty(str) && !TextUtils.equals(WILL_SEND_VOICE_MESSAGE, str)) {
                    replyData.setContent(str);
                }
                voiceSendCancel();
                break;

            // Cases 1 and 2 show the same image panel. The callers only use the two values to mark
            // where the switch came from.
            case 1:
            case 2:
                voiceLayout.setVisibility(View.GONE);
                imageRv.setVisibility(View.VISIBLE);
                faceView.setVisibility(View.GONE);
                voiceBtn.setImageResource(R.drawable.add_icon_tape_selector);
                faceBtn.setImageResource(R.drawable.add_icon_face_selector);

                break;

            case 3:
                voiceLayout.setVisibility(View.GONE);
                imageRv.setVisibility(View.GONE);
                faceView.setVisibility(View.VISIBLE);
                voiceBtn.setImageResource(R.drawable.add_icon_tape_selector);
                faceBtn.setImageResource(R.drawable.add_icon_face_press);
                break;

            default:
                voiceLayout.setVisibility(View.GONE);
                imageRv.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                voiceBtn.setImageResource(R.drawable.add_icon_tape_selector);
                faceBtn.setImageResource(R.drawable.add_icon_face_selector);
                break;
        }
    }

    /**
     * 设置回复成功的回调
     */
    public void setOnCommentSuccessListener(OnCommentSuccessListener onCommentSuccessListener) {
        this.onCommentSuccessListener = onCommentSuccessListener;
    }

    /**
     * Clears the clip and shows the voice widget's start screen with a 60 s maximum. It also
     * destroys the recorder. voiceStatus is left to the caller.
     */
    public void resetVoice() {
        duration = 0;
        voicePath = "";
        nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", duration));
        voiceStatusIv.setImageResource(R.drawable.icon_tape);
        voiceStatusBgIv.setImageResource(R.drawable.pop_reply_voice_start_bg);
        voiceSendLayout.setVisibility(View.GONE);
        voiceTipBtn.setVisibility(View.VISIBLE);
        voiceTipBtn.setText("点击开始录音");

        nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", 0));
        maxTimeTv.setText(String.format(Locale.CHINESE, "%1ds", MAX_PROGRESS));
        AudioRecordManager.getInstance().destroyRecord();
    }

    /**
     * Stops any playback and locks text, face, image, send and long-edit inputs. They stay locked
     * until voiceSendCancel unlocks them. A tick timer tracks elapsed seconds alongside the
     * recorder.
     */
    private void startRecord() {
        SmAudioPlayManager.getInstance().stopPlay();
        AudioRecordManager.getInstance().setMaxVoiceDuration(MAX_PROGRESS);
        voiceStatusIv.setImageResource(R.drawable.icon_play_recording);
        voiceStatusBgIv.setImageResource(R.drawable.pop_reply_voice_ing_bg);
        voiceTipBtn.setVisibility(View.VISIBLE);
        voiceSendLayout.setVisibility(View.GONE);
        voiceTipBtn.setText(String.format(Locale.CHINESE, "再次点击将结束录音，录音%1ds将自动停止", MAX_PROGRESS));
        maxTimeTv.setText(String.format(Locale.CHINESE, "%1ds", MAX_PROGRESS));
        editText.setClickable(false);
        editText.setEnabled(false);
        faceBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        pictureBtn.setEnabled(false);
        pickBtn.setEnabled(false);
        longEditIb.setEnabled(false);

        AudioRecordManager.getInstance().startRecord(voiceBtn, new AudioRecordManager.OnRecordCompletedListener() {

            // The recorder's final path and duration replace the timer's count, and the widget
            // moves to the ready-clip state.
            @Override
            public void onCompleted(String voicePath, int duration) {
                ReplyPopupWindow.this.voicePath = voicePath;
                ReplyPopupWindow.this.duration = duration;
                voiceStatus = VOCICE_STATUS_OVER;
                recordOver();
            }


            // Volume levels 0 to 6 map to icons 1 to 7. Any other level, including values above 6,
            // shows the eighth icon.
            @Override
            public void audioDBChanged(int volumn) {
                switch (volumn) {
                    case 0:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_1);
                        break;
                    case 1:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_2);
                        break;
                    case 2:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_3);
                        break;
                    case 3:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_4);
                        break;
                    case 4:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_5);
                        break;
                    case 5:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_6);
                        break;
                    case 6:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_7);
                        break;
                    default:
                        voiceStatusIv.setImageResource(R.drawable.ic_volume_8);
                        break;
                }
            }

        });

        //录音计时
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(MAX_PROGRESS + 1).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Runs once at subscription: keeps the screen on and resets the seek bar to
                    // the range 0 to 60.
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        voiceSeekBar.setMax(MAX_PROGRESS);
                        voiceSeekBar.setProgress(0);
                        nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", 0));
                    }
                })
                .subscribe(new SimpleSubscriber<Long>(activity) {
                    // Stored so recordOver and voiceSendCancel can stop the timer before the
                    // limit.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        voiceRecordDis = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Each tick value equals the elapsed whole seconds. The first tick, 0,
                        // arrives at once, so the tick showing 60 comes about 60 s after start.
                        duration = (int) (aLong + 0);
                        voiceSeekBar.setProgress(duration);
                        nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", duration));
                    }

                    @Override
                    public void onComplete() {
                        // Reached only when all 61 ticks have been emitted. Disposing the timer
                        // early skips it, so the recorder is stopped here only at the limit.
                        super.onComplete();
                        AudioRecordManager.getInstance().stopRecord();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                });
    }

    /**
     * Plays the clip at voicePath. A tick timer bounded by duration drives the seek bar while the
     * player runs.
     */
    private void replayRecord() {
        if (!TextUtils.isEmpty(voicePath)) {
            SmAudioPlayManager.getInstance().startPlay(activity, Uri.parse(voicePath), new IAudioPlayListener() {

                // The timer starts only when the player reports start, so the displayed seconds
                // follow actual playback. For duration 5, take(6) emits 0 to 5.
                @Override
                public void onStart(Uri uri) {
                    //播放计时
                    Observable.interval(0, 1, TimeUnit.SECONDS)
                            .take(duration + 1).observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(@NonNull Disposable disposable) throws Exception {
                                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    voiceStatusIv.setImageResource(R.drawable.icon_play_recording);
                                    voiceStatusBgIv.setImageResource(R.drawable.pop_reply_voice_ing_bg);
                                    voiceSendLayout.setVisibility(View.VISIBLE);
                                    voiceTipBtn.setVisibility(View.GONE);

                                    // The seek bar range is the clip length, so a 5 s clip fills
                                    // the bar at the tick showing 5.
                                    voiceSeekBar.setMax(duration);
                                    nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", 0));
                                    maxTimeTv.setText(String.format(Locale.CHINESE, "%1ds", duration));
                                }
                            })
                            .subscribe(new SimpleSubscriber<Long>(activity) {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    voicePlayDis = disposable;
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    int progess = (int) (aLong + 0);
                                    voiceSeekBar.setProgress(progess);
                                    nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", progess));
                                }

                                // When the timer runs out on its own, the bar is reset to 0.
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    voiceSeekBar.setProgress(0);
                                }
                            });
                }

                @Override
                public void onStop(Uri uri) {
                    // An external stop cancels the timer and clears the keep-screen-on flag.
                    if (voicePlayDis != null) {
                        voicePlayDis.dispose();
                    }
                    voiceSeekBar.setProgress(0);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // Pausing leaves the timer and screen flag as they are.
                @Override
                public void onPause(Uri uri) {

                }

                @Override
                public void onComplete(Uri uri) {
                    // When playback ends naturally, the widget returns to the ready-clip state, so
                    // the next tap plays the clip again.
                    voiceStatus = VOCICE_STATUS_OVER;
                    recordOver();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }


            });
        } else {
            // With no recorded file, a toast is shown and voiceStatus stays at PLAY, as set by
            // onClick.
            Toast.makeText(activity, "语音文件播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the ready-clip screen: timers are stopped, the length is shown as the maximum, and the
     * send/cancel row is shown. The text inputs and the main send button are locked, so only a
     * voice send or a cancel can follow.
     */
    private void recordOver() {
        voiceSeekBar.setProgress(0);
        if (voiceRecordDis != null) {
            voiceRecordDis.dispose();
        }
        // This runs whenever a playback timer has ever existed, because voicePlayDis is never
        // cleared. stopPlay may therefore be called when nothing is playing.
        if (voicePlayDis != null) {
            voicePlayDis.dispose();
            SmAudioPlayManager.getInstance().stopPlay();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nowTimeTv.setText(String.format(Locale.CHINESE, "%1ds", 0));
        maxTimeTv.setText(String.format(Locale.CHINESE, "%1ds", duration));
        voiceStatusIv.setImageResource(R.drawable.icon_halt);
        voiceStatusBgIv.setImageResource(R.drawable.pop_reply_voice_ing_bg);
        voiceSendLayout.setVisibility(View.VISIBLE);
        voiceTipBtn.setVisibility(View.GONE);
        sendBtn.setEnabled(false);
        // The placeholder check makes repeated calls safe. A second recordOver sees the
        // placeholder and keeps the text stashed by the first call.
        String str = editText.getText().toString();
        if (!TextUtils.isEmpty(str) && !TextUtils.equals(WILL_SEND_VOICE_MESSAGE, str)) {
            replyData.setContent(str);
        }
        editText.setText(WILL_SEND_VOICE_MESSAGE);
        editText.setClickable(false);
        editText.setEnabled(false);
        faceBtn.setEnabled(false);
        pictureBtn.setEnabled(false);
        pickBtn.setEnabled(false);
        longEditIb.setEnabled(false);
    }

    /**
     * 语音回复 取消
     */
    private void voiceSendCancel() {
        if (voiceRecordDis != null) {
            voiceRecordDis.dispose();
        }
        if (voicePlayDis != null) {
            voicePlayDis.dispose();
        }
        voiceStatus = VOCICE_STATUS_PREPARE;
        resetVoice();
        editText.setEnabled(true);
        editText.setClickable(true);
        // The box is cleared before the stashed text is restored, so the placeholder never stays
        // when there is no stashed content.
        editText.setText("");
        if (!TextUtils.isEmpty(replyData.getContent())) {
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(activity), replyData.getContent(), new ExpressionUtil.EmoticonToTextViewCallback() {
                @Override
                public void onResult(SpannableString spannableString) {
                    editText.setText(spannableString);
                    editText.setSelection(editText.getText().length());
                }
            });
        }
        faceBtn.setEnabled(true);
        pictureBtn.setEnabled(true);
        pickBtn.setEnabled(true);
        sendBtn.setEnabled(true);
        longEditIb.setEnabled(true);
        AudioRecordManager.getInstance().willCancelRecord();
    }

    /**
     * The adapter gets its own new empty list, so it no longer shares imageSts until the next
     * setImages call on it.
     */
    public void resetPhotoLayout() {
        if (mPhotoAdater != null) {
            mPhotoAdater.setImages(new ArrayList<String>());
            mPhotoAdater.notifyDataSetChanged();
        }
    }

    public void resetFaceView() {
        faceView.reset();
    }


    /**
     * Clears the text, stored content, images, voice clip and face panel, and shows the default
     * panel. The reply target itself is kept.
     */
    public void reset() {
        AudioRecordManager.getInstance().setMaxVoiceDuration(MAX_PROGRESS);
        editText.setText("");
        replyData.setContent("");
        // A new list is created, so a list handed in earlier through setImages is not cleared.
        imageSts = new ArrayList<>();
        if (mPhotoAdater != null) {
            mPhotoAdater.notifyDataSetChanged();
        }
        resetVoice();
        resetPhotoLayout();
        resetFaceView();
        setNowLayout(VOCICE_STATUS_PLAY);
    }


    /**
     * 获取用户选择的图片
     */
    public void onGetPhoto(List<String> imgs) {
        // New picks are appended to the current list. The adapter is created on first use and then
        // given the same list.
        imageSts.addAll(imgs);
        if (imageSts.isEmpty()) {
            imageRv.setVisibility(View.GONE);
        } else {
            imageRv.setVisibility(View.VISIBLE);
        }
        if (mPhotoAdater == null) {
            initPhotoRv();
        }
        mPhotoAdater.setImages(imageSts);
        mPhotoAdater.notifyDataSetChanged();
    }

    @Override
    public void setReplyData(ReplyTempBean replyData) {
        // Compared by reference: passing the current object again does nothing. Any other object
        // goes through backShow, which may ask about saving a draft first.
        if (this.replyData != replyData) {
            editText.clearFocus();
            backShow(replyData);
        }

    }

    @Override
    public ReplyTempBean getReplyData() {
        return replyData;
    }


    @Override
    public void show() {
        // The hint names the target user. The keyboard opens after 100 ms so the bar is visible
        // first.
        rootViewLayout.setVisibility(View.VISIBLE);
        editText.setHint(String.format(Locale.CHINESE, "回复%1s:", replyData.getUserName()));
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editText != null) {
                    AppUtil.showSoftInputWindow(editText);
                }
            }
        }, 100);
    }


    /**
     * 设置底部要显示的图片
     */
    public void setImages(List<String> imgs) {
        // The caller's list is kept by reference, so later onGetPhoto calls append to that same
        // list.
        imageSts = imgs;
        if (imageSts.isEmpty()) {
            imageRv.setVisibility(View.GONE);
        } else {
            imageRv.setVisibility(View.VISIBLE);
        }
        if (mPhotoAdater == null) {
            initPhotoRv();
        }
        mPhotoAdater.setImages(imageSts);
        mPhotoAdater.notifyDataSetChanged();
    }


    /**
     * Prompts only when the trimmed text has at least 30 characters and no save or decline is
     * recorded. For example, 29 characters switches silently, and reset drops the text. The dialog
     * cannot be cancelled, so one of save, don't save or keep editing must be picked.
     */
    private void backShow(final ReplyTempBean replyData) {
        String content = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(content) && content.length() >= 30 && !isUserCancelSave) {
            new AlertDialog.Builder(activity).setTitle("保存之前的回复到草稿箱？").setItems(new String[]{"保存", "不保存", "继续编辑"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            // The save must run before replyData is replaced, so the draft is
                            // stored under the previous target.
                            saveContent2DB();
                            ReplyPopupWindow.this.replyData = replyData;
                            editText.setHint(String.format(Locale.CHINESE, "回复%1s:", replyData.getUserName()));
                            reset();
                            break;

                        case 1:
                            ReplyPopupWindow.this.replyData = replyData;
                            editText.setHint(String.format(Locale.CHINESE, "回复%1s:", replyData.getUserName()));
                            // The flag stays set after reset, so later switches with long text
                            // skip the prompt. This lasts until a switch with short text clears it
                            // in the else branch.
                            isUserCancelSave = true;
                            reset();
                            break;

                        case 2:
                            // Keeps the old target. The hint is rewritten with the old user's
                            // name, because the dialog left the target unchanged.
                            editText.setHint(String.format(Locale.CHINESE, "回复%1s:",
                                    ReplyPopupWindow.this.replyData.getUserName()));
                            break;
                    }
                }
            }).setCancelable(false).show();
        } else {
            isUserCancelSave = false;
            ReplyPopupWindow.this.replyData = replyData;
            editText.setHint(String.format(Locale.CHINESE, "回复%1s:", replyData.getUserName()));
            reset();
        }
    }


    /**
     * Set by a save, a decline or a successful send. While it is set, backShow skips its prompt
     * and onPause skips autosaving.
     */
    private boolean isUserCancelSave = false; //用户选择不保存 或者不需要保存


    /**
     * 保存到草稿箱DB
     */
    private void saveContent2DB() {
        // The session may be null after onPause, so it is reopened here. If that fails, the flag
        // is still set below, but no row is written.
        if (replyTempBeanDBCommonSession == null) {
            try {
                replyTempBeanDBCommonSession = new DBCommonSession<>(activity, ReplyTempBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        String content = editText.getText().toString();
        // Empty text writes nothing and leaves the flag unchanged.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        replyData.setContent(content);

        // The creation time is stored as text in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date(System.currentTimeMillis()));
        replyData.setCreattime(format);

        try {
            if (replyTempBeanDBCommonSession != null) {
                // The stored row replaces replyData, so later deletes and saves use the object the
                // session returned.
                replyData = replyTempBeanDBCommonSession.insertOrUpdate(replyData);
            }
            isUserCancelSave = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停的处理
     */
    public void onPause() {
        // Stops playback first. Autosave needs more than 50 trimmed characters, a higher bar than
        // the 30 used by backShow. For example, 40 characters prompts on a switch but is not saved
        // on pause.
        SmAudioPlayManager.getInstance().stopPlay();

        if (!isUserCancelSave) {
            String content = editText.getText().toString().trim();
            //长度超过50 保存到草稿箱
            if (!TextUtils.isEmpty(content) && content.length() > 50) {
                saveContent2DB();
            }
        }
        // The session is released on every pause. Later saves reopen it, but HttpCallback skips
        // the draft delete while it is null.
        if (replyTempBeanDBCommonSession != null) {
            replyTempBeanDBCommonSession.releaseHelper();
            replyTempBeanDBCommonSession = null;
        }
        setNowLayout(VOCICE_STATUS_PLAY);
    }

    /**
     * 评论成功的回调监听
     */
    public interface OnCommentSuccessListener {
        /**
         * Called after a reply succeeds, once the bar has been reset and hidden.
         */
        void onSuccess();
    }


    /**
     * Shared result handler for text and voice replies, using the given dialog message while the
     * request runs.
     */
    private class HttpCallback extends ResultUICallback<ReturnJson> {

        public HttpCallback(Activity activity) {
            super(activity, true, false);
        }

        @Override
        public void onNext(ReturnJson res) {
            super.onNext(res);
            // Code 1 means success. Any other code is passed to onError with the server's message.
            if (res.getCode() == 1) {
                SmToast.showToast(activity, res.getContent());
                if (replyTempBeanDBCommonSession != null) {
                    try {
                        // Deletes the draft matching the target just replied to, and marks it so
                        // no later save or prompt brings it back.
                        replyTempBeanDBCommonSession.delete(replyData);
                        isUserCancelSave = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                reset();
                dismiss();

                if (onCommentSuccessListener != null) {
                    onCommentSuccessListener.onSuccess();
                }
            } else {
                onError(new Throwable(res.getContent()));
            }
        }

        /**
         * Both send buttons are unlocked here after every finished request, because onClick and
         * replyWithVoice disabled them.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            if (sendBtn != null) {
                sendBtn.setEnabled(true);
            }
            if (voiceBtn != null) {
                voiceBtn.setEnabled(true);
            }
        }
    }

}
