/*
 * Screen for writing and publishing a social post made of text with emoticons, an optional topic
 * tag kept as a clickable prefix, and up to nine images. initViewsAndEvents resolves the user
 * type, binds the views and attaches a text watcher. The watcher enables publishing once the text
 * is longer than five characters, and it deletes the whole tag when the caret reaches into it.
 * imagePaths is shared with the TakePhotoAdapter grid and grows through onGetPhoto. submit encodes
 * the images off the UI path, strips the tag from the text and sends both with the topic title,
 * keeping a progress dialog up until the call ends.
 */
package com.galbedex.sm.module.social.views;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jalvatra.videosdk.SmVideoRecorder;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.TakePhotoAdapter;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.module.social.R;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SocialAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Caps the grid adapter, the number of images requested from the album picker and the figure
     * in the "full" message.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    @Override
    public int getLayoutId() {
        return R.layout.activity_release_social;
    }

    @Override
    protected void beforeSetContentView() {
        // Runs before the layout is set and turns on the base activity's photo support, whose
        // handler setupImageList and the image picker rely on.
        this.setNeedTakePhoto(true);
    }

    TextView titleText;
    ImageButton rightButton;
    Button replyButton;
    ImageView faceIcon;
    ImageView topicIcon;
    ImageView imageIcon;
    ImageView videoIcon;
    RecyclerView imageRecyclerView;
    EditText contentEdit;
    ImageButton leftButton;
    TextView lastStepText;
    FaceExpressionView faceExpressionView;

    /**
     * Publish button colours: white when enabled, text_66 when disabled.
     */
    private int enabledTextColor;
    private int disabledTextColor;

    /**
     * Filled by Router.injectParams from a string extra; used only when no int "usertype" extra is
     * present.
     */
    @InjectParam(key = "usertype")
    String userTypeParam;

    private TakePhotoAdapter takePhotoAdapter;
    /**
     * Resolved user type sent with every post.
     */
    private int userType;
    /**
     * Shown while submit runs; dismissed when the request errors or completes, or when submit is
     * called again.
     */
    private SmProgressDialog progressDialog;

    /**
     * The same list object is handed to the adapter in setupImageList and onGetPhoto, so adding
     * here changes what the grid shows; onModifyPhoto swaps in a new list.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Comes from the "tag" extra or from the topic picker; while empty, refreshTopic adds no
     * prefix.
     */
    private String topicTitle;

    @Override
    protected void initViewsAndEvents() {
        // Order matters here. An int extra wins, with -1 as getIntExtra's default meaning absent.
        // Failing that, the injected string is parsed, with 0 passed to integerValueOf as the
        // fallback.
        Router.injectParams(this);
        userType = getIntent().getIntExtra("usertype", -1);
        if (userType == -1) {
            userType = StringUtil.integerValueOf(userTypeParam, 0);
        }
        setStatusBar(true, ScreenUtils.getColorFromRes(this, R.color.color_toolbar_white), true);
        // Must run before anything below touches the view fields, which are null until it assigns
        // them.
        initViews();

        topicTitle = getIntent().getStringExtra("tag");

        titleText.setText("发动态");
        int titleTextColor = ScreenUtils.getColorFromRes(this, R.color.text_32);
        titleText.setTextColor(titleTextColor);
        // The toolbar's back button is replaced by a "取消" text, and the right icon button by the
        // publish button.
        leftButton.setVisibility(View.GONE);
        lastStepText.setCompoundDrawables(null, null, null, null);
        lastStepText.setText("取消");
        lastStepText.setVisibility(View.VISIBLE);
        enabledTextColor = ScreenUtils.getColorFromRes(this, android.R.color.white);
        disabledTextColor = ScreenUtils.getColorFromRes(this, R.color.text_66);
        lastStepText.setTextColor(disabledTextColor);
        rightButton.setVisibility(View.GONE);
        replyButton.setText("发布");
        replyButton.setVisibility(View.VISIBLE);
        // Publishing starts disabled; the text watcher below is what enables it.
        replyButton.setEnabled(false);
        replyButton.setTextColor(disabledTextColor);
        replyButton.setBackgroundResource(R.drawable.btn_add_social);

        faceExpressionView.setVisibility(View.GONE);
        // Lets the emoticon panel insert into the post's edit box.
        faceExpressionView.setEditText(contentEdit);
        setupImageList();

        RxTextView.afterTextChangeEvents(contentEdit).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(@NonNull TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                handleTextChange(textViewAfterTextChangeEvent);
            }

            public void handleTextChange(@NonNull TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                if (textViewAfterTextChangeEvent == null || textViewAfterTextChangeEvent.editable() == null) {
                    return;
                }
                // Built from the current topicTitle on every change, so a tag picked later is
                // matched too.
                String endTag = "#" + topicTitle + "#";
                // When the selection ends at or before the tag length, every clickable span from 0
                // to the caret has its text replaced with nothing, so one backspace removes the
                // whole tag. For example, with tag "#A#" (length 3) and the caret moved to 2, the
                // full "#A#" is deleted.
                if (contentEdit.getSelectionEnd() <= endTag.length()) {
                    Editable editable = textViewAfterTextChangeEvent.editable();
                    for (ClickableSpan clickableSpan : editable.getSpans(0, contentEdit.getSelectionEnd(), ClickableSpan.class)) {
                        int start = editable.getSpanStart(clickableSpan);
                        int end = editable.getSpanEnd(clickableSpan);
                        editable.replace(start, end, new SpannableString(""));
                    }
                    // After the replace, an inclusive span can survive with zero length; this pass
                    // removes any left in the range.
                    for (ClickableSpan clickableSpan : editable.getSpans(0, contentEdit.getSelectionEnd(), ClickableSpan.class)) {
                        editable.removeSpan(clickableSpan);
                    }
                }
                // The length includes the tag and the space after it. With "#A# " (4 characters)
                // already present, two more characters enable publishing.
                if (textViewAfterTextChangeEvent.editable().length() > 5) {
                    replyButton.setEnabled(true);
                    replyButton.setTextColor(enabledTextColor);
                } else {
                    replyButton.setEnabled(false);
                    replyButton.setTextColor(disabledTextColor);
                }
            }
        });

        imageRecyclerView.setVisibility(View.GONE);

        // Puts the tag from the "tag" extra at the front of the edit box, if one was given.
        refreshTopic();

    }

    /**
     * Binds every view field and routes seven views' clicks to onClick, which dispatches on the
     * view id.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_topbar_title);
        rightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        replyButton = (Button) findViewById(R.id.btn_reply);
        faceIcon = (ImageView) findViewById(R.id.add_social_face);
        topicIcon = (ImageView) findViewById(R.id.add_social_huati);
        imageIcon = (ImageView) findViewById(R.id.add_social_image);
        videoIcon = (ImageView) findViewById(R.id.add_social_video);
        imageRecyclerView = (RecyclerView) findViewById(R.id.add_social_image_rv);
        contentEdit = (EditText) findViewById(R.id.add_social_et);
        leftButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
        lastStepText = (TextView) findViewById(R.id.tv_last_step);
        faceExpressionView = (FaceExpressionView) findViewById(R.id.add_social_face_view);

        findViewById(R.id.tv_last_step).setOnClickListener(this);
        findViewById(R.id.btn_reply).setOnClickListener(this);
        findViewById(R.id.add_social_et).setOnClickListener(this);
        findViewById(R.id.add_social_face).setOnClickListener(this);
        findViewById(R.id.add_social_huati).setOnClickListener(this);
        findViewById(R.id.add_social_image).setOnClickListener(this);
        findViewById(R.id.add_social_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_last_step) {// 取消
            this.finish();
        } else if (id == R.id.btn_reply) {// 发布
            submit();
        } else if (id == R.id.add_social_et) {
            faceExpressionView.setVisibility(View.GONE);
        } else if (id == R.id.add_social_face) {
            if (faceExpressionView.getVisibility() == View.VISIBLE) {
                faceExpressionView.setVisibility(View.GONE);
                AppUtil.showSoftInputWindow(contentEdit);
            } else {
                AppUtil.closeInputWindow(contentEdit);
                faceExpressionView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceExpressionView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (id == R.id.add_social_huati) {
            // The "select" flag opens the topic list for picking; a result code of 10010 is
            // handled in onActivityResult.
            Intent intent = new Intent(this, SocialTopicListActivity.class);
            intent.putExtra("select", true);
            startActivityForResult(intent, 10010);
        } else if (id == R.id.add_social_image) {
            // The chooser only opens while no image has been added yet.
            if (!imagePaths.isEmpty()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Item indexes: 0 opens the camera, 1 the album, 2 only closes the dialog.
            builder.setItems(new String[]{"拍照", "相册", "取消"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    if (which == 2) {
                        return;
                    }
                    Runnable goTake = new Runnable() {
                        @Override
                        public void run() {
                            // The album picker is asked for the remaining slots: with 0 images,
                            // MAX_IMAGE_COUNT - 0 = 9. At 9 or more, a notice is shown instead of
                            // a picker.
                            if (imagePaths.size() < MAX_IMAGE_COUNT) {
                                if (which == 0) {
                                    TakePhotoUtil.takePhoto(SocialAddActivity.this, getTakePhotoHandler().getTakePhoto());
                                } else if (which == 1) {
                                    TakePhotoUtil.pickImages(SocialAddActivity.this, getTakePhotoHandler().getTakePhoto(),
                                            MAX_IMAGE_COUNT - imagePaths.size());
                                }
                            } else {
                                new SmDefaultDialog.Builder(SocialAddActivity.this)
                                        .setMessage(String.format(Locale.CHINESE,
                                                "您已经添加满%1d张图片，请点击图片预览，选择删除其他图片后再选择图片。", MAX_IMAGE_COUNT))
                                        .showPositiveButton(false)
                                        .setNegativeButton("知道了", null)
                                        .show();
                            }
                        }
                    };
                    // The emoticon panel and keyboard are put away before the camera or album
                    // opens.
                    faceExpressionView.setVisibility(View.GONE);
                    AppUtil.closeInputWindow(contentEdit);

                    if (!imagePaths.isEmpty()) {
                        imageRecyclerView.setVisibility(View.VISIBLE);
                        imageIcon.postDelayed(goTake, 500);
                    } else {
                        goTake.run();
                    }
                }
            });
            builder.show();
        } else if (id == R.id.add_social_video) {
            // Needs storage, camera and audio permissions. On success the recorder starts with
            // request code 0x4d2, which onActivityResult checks. On failure a dialog offers to
            // open the app's permission settings.
            PermissionUtil.checkAndRequestPermissions(this, new PermissionUtil.SimpleOnPermissionRequestCallback() {
                @Override
                public void onSuccess() {
                    SmVideoRecorder.startRecorderView(SocialAddActivity.this, null, 0x4d2);
                }

                @Override
                public void onFailed() {
                    new SmDefaultDialog.Builder(SocialAddActivity.this)
                            .setTitle("授权失败")
                            .setMessage("您未授予应用开启照相机权限，无法打开小视频录制，请在权限管理中授权应用。")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("前往授权", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    PermissionUtil.openPermissionSettingActivity(SocialAddActivity.this);
                                }
                            })
                            .show();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 发布
     */
    private void submit() {
        // Closes a dialog left by an earlier submit before a new one is created below.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // doSomethingBackground builds the image string, and onNext hands the string it receives
        // to publishPost.
        RxAsyncHandler<String> handler = new RxAsyncHandler() {

            @Override
            public Object doSomethingBackground() {
                return buildImagesString();
            }

            @Override
            public void onNext(Object o) {
                publishPost((String) o);
            }

            // Joins the encoded images with "#" between them and none at the end: paths a, b, c
            // give "A#B#C", and an empty list gives "".
            public String buildImagesString() {
                StringBuilder sb = new StringBuilder();

                String image = null;
                for (int i = 0; i < imagePaths.size(); i++) {
                    String path = imagePaths.get(i);
                    // GIF files are encoded from the file as is; other images go through
                    // bitmapScaled with 1024 by 1024 first.
                    if (path.endsWith(".gif")) {
                        image = BitmapUtil.doFile2Base64(path);
                    } else {
                        image = BitmapUtil.doFile2Base64(BitmapUtil.bitmapScaled(path, 1024, 1024));
                    }
                    sb.append(image);
                    int indexOf = i;
                    if (indexOf != -1 && indexOf != imagePaths.size() - 1) {
                        sb.append("#");
                    }
                }

                return sb.toString();
            }

            public void publishPost(String images) {
                String content = contentEdit.getText().toString();
                String endTag = "#" + topicTitle + "#";
                // Finds the first occurrence of the tag and keeps the text after it, skipping one
                // more character for the space refreshTopic inserts. For "#A# hello", the index is
                // 0 and 0 + 3 + 1 = 4, so "hello" is kept. Without the tag, the whole text is
                // sent.
                int lastIndexOf = content.indexOf(endTag);
                String finalContent;
                if (lastIndexOf != -1) {
                    finalContent = content.substring(lastIndexOf + endTag.length() + 1, content.length());
                } else {
                    finalContent = content;
                }
                // The topic is sent as its own field instead of inside the content.
                String title = topicTitle;
                HttpManager.getPostModelImpl().addSocialAsk(getLoginUser().getUserId(), userType, finalContent,
                        images, "", 0L, title, new ResultUICallback(SocialAddActivity.this) {

                            @Override
                            public void onNext(Object o) {
                                handleResult((ReturnJson) o);
                            }

                            // Calls the base callback first, then shows the server's message. Only
                            // code 1 closes the screen when the dialog is dismissed. imagePaths is
                            // cleared right after the dialog is shown, whatever the code.
                            public void handleResult(final ReturnJson r) {
                                super.onNext(r);
                                new SmDefaultDialog.Builder(SocialAddActivity.this)
                                        .setMessage(r.getContent())
                                        .showPositiveButton(false)
                                        .cancelOutside(false)
                                        .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int which) {
                                                dialog.dismiss();
                                                if (r.getCode() == 1) {
                                                    finish();
                                                }
                                            }
                                        }).show();
                                imagePaths.clear();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The progress dialog closes on failure as well as on completion
                                // below, so it never outlives the request.
                                super.onError(e);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
            }
        };

        // The dialog is given the handler's disposable and shown before execute, so it is already
        // up while the work runs.
        progressDialog = new SmProgressDialog.Builder(this)
                .setSubscription(handler.getDisposable())
                .show();

        handler.execute();
    }

    @Override
    public void onGetPhoto(List<String> get) {
        imagePaths.addAll(get);
        takePhotoAdapter.setImages(imagePaths);
        takePhotoAdapter.notifyDataSetChanged();
        imageRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onModifyPhoto(ArrayList<String> get) {
        this.imagePaths = get;
        if (this.imagePaths == null || this.imagePaths.isEmpty()) {
            takePhotoAdapter.setImages(null);
            imageRecyclerView.setVisibility(View.GONE);
        } else {
            takePhotoAdapter.setImages(this.imagePaths);
            takePhotoAdapter.notifyDataSetChanged();
            imageRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is created only once and capped at MAX_IMAGE_COUNT, with drag reordering on this
     * RecyclerView. The grid has 5 columns and does not scroll on its own inside the page.
     */
    private void setupImageList() {
        if (takePhotoAdapter == null) {
            takePhotoAdapter = new TakePhotoAdapter(this, getTakePhotoHandler().getTakePhoto());
            takePhotoAdapter.setLimit(MAX_IMAGE_COUNT);
            takePhotoAdapter.attachToRecyclerViewForDrag(this.imageRecyclerView);
        }
        this.imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        this.imageRecyclerView.setAdapter(takePhotoAdapter);
        takePhotoAdapter.setImages(imagePaths);
        this.imageRecyclerView.setHasFixedSize(true);
        this.imageRecyclerView.setNestedScrollingEnabled(false);
        this.imageRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10010 && resultCode == 10010) {
            topicTitle = data.getStringExtra("title");
            refreshTopic();
        } else if (requestCode == 0x4d2 /*视频录制*/ && data != null) {
            String smVideoPath = data.getStringExtra("sm_video");
            String sm_video_thumb = data.getStringExtra("sm_video_thumb");
        }
    }

    /**
     * Swaps in the current topic as a leading "#title# " prefix. If splitting on "#" yields more
     * than two parts, the first "#x#" pair is removed. For example, "#Old# hi" splits into "",
     * "Old", " hi", which drops "#Old#" and gives "#New#" + " " + " hi". Text like "hi", with no
     * "#", is kept whole after the new prefix.
     */
    private void refreshTopic() {
        if (!TextUtils.isEmpty(topicTitle)) {
            String currentText = contentEdit.getText().toString();
            contentEdit.setText("");
            String[] texts = currentText.split("#");
            if (texts.length > 2) {
                currentText = currentText.replace("#" + texts[1] + "#", "");
            }
            final String startTag = "#" + topicTitle + "#";
            currentText = startTag + " " + currentText;
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(SocialAddActivity.this),
                    currentText, new ExpressionUtil.EmoticonToTextViewCallback() {
                        @Override
                        public void onResult(SpannableString spannedContent) {
                            contentEdit.setText(spannedContent);
                            // Tapping the tag opens its detail screen. The tag is drawn blue
                            // without an underline. The span goes on the box's own text: setting
                            // the text again would leave the caret at 0, where the text watcher
                            // deletes the tag.
                            contentEdit.getText().setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(SocialAddActivity.this, SocialTopicDetailActivity.class);
                                    intent.putExtra("data", topicTitle);
                                    startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(0xFF0000FF);
                                    ds.setUnderlineText(false);
                                }
                            }, 0, startTag.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // LinkMovementMethod is what delivers taps on the tag span to its
                            // onClick.
                            contentEdit.setMovementMethod(LinkMovementMethod.getInstance());
                            contentEdit.setSelection(contentEdit.getText().length());
                        }
                    });
        }
    }
}
