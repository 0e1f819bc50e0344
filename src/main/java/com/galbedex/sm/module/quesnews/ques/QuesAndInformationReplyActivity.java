/*
 * Lets a user write a reply to a question post, with text, emoticons and up to MAX_IMAGES
 * pictures, and send it. initViewsAndEvents takes the reply target from a draft passed as the
 * "data" extra, or else from intent extras with router-injected strings as fallback. Values from a
 * saved instance bundle then replace both. The reply button uploads any images through
 * FileUploadTaskManager and then calls commitText, which posts the text and deletes the stored
 * draft when the server returns code 1. The draft is written to the database in onPause unless
 * isUserCancelSave has been set by a discard or a successful post.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.task.FileUploadTaskManager;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.TakePhotoAdapter;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmContextWrap;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 星座问答回复详情
 *
 */
public class QuesAndInformationReplyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the picked images in the grid; it is handed imagePaths again with setImages after
	 * every change to the list.
	 */
	private TakePhotoAdapter mPhotoAdater;
	/** 最大添加图片数量 */
	private static int MAX_IMAGES = 5;
	private RecyclerView imageGv;
	private EditText etReply;
	private String replyContent;
	private FaceExpressionView expressionView;
	/**
	 * Paths of the picked images: onGetPhoto appends to this list and onModifyPhoto replaces it.
	 * reply() uploads them only when the list is not empty.
	 */
	private List<String> imagePaths;
	/**
	 * The injected strings are read only as fallbacks, when the matching numeric intent extra is
	 * missing or 0.
	 */
	@InjectParam(key = "appUserId")
	String appUserIdStr;
	@InjectParam(key = "parentsId")
	String parentsIdStr;
	@InjectParam(key = "stId")
	String stIdStr;
	@InjectParam(key = "toappuser")
	String toappuserStr;
	/**
	 * Kept from onCreate so initViewsAndEvents can restore the ids and text that
	 * onSaveInstanceState stored.
	 */
	private Bundle savedInstanceState;

	private int parentsId;

	private long appUserId;

	/**
	 * Static, and set to null on every server response in commitText.
	 */
	public static String imgurl = null;
	private int stId;
	private long toappuser;
	/**
	 * Draft record: either taken from the intent or built at the end of initViewsAndEvents.
	 * saveContent2DB inserts or updates it, and it is deleted after a successful reply.
	 */
	private ReplyTempBean replyTempBean;
	/**
	 * Stays null if its constructor throws, and every use here checks for null, so drafts are then
	 * neither saved nor deleted. It is released and cleared in onDestroy.
	 */
	DBCommonSession<ReplyTempBean> replyTempBeanDBCommonSession;
	/**
	 * Once true, onPause no longer saves a draft. It is set by "不保存" in backShow and after a
	 * successful post.
	 */
	private boolean isUserCancelSave;//标志，用户有没有主动取消存为草稿
	FileUploadTaskManager uploadTaskManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_information_detail_reply;
	}

    @Override
    protected void beforeSetContentView() {
        setNeedTakePhoto(true);
    }

	@Override
	protected void initViewsAndEvents() {
		// Must run before the injected strings are read as fallbacks below.
		Router.injectParams(this);
		try {
			replyTempBeanDBCommonSession = new DBCommonSession<>(this, ReplyTempBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//得到草稿
		Intent intent = getIntent();
		// A passed draft takes priority over every other extra.
		replyTempBean = intent.getParcelableExtra("data");
		String userName;
		if(replyTempBean != null){
			parentsId = replyTempBean.getParentsId();
			appUserId = replyTempBean.getAppUserId();
			replyContent = replyTempBean.getContent();
			stId = replyTempBean.getStId();
			// A null toappuser in the draft becomes 0.
			toappuser = replyTempBean.getToappuser() == null ? 0 : replyTempBean.getToappuser();
			userName = replyTempBean.getUserName();
		}else {
			// Example: a router launch carrying only the string "42" leaves the int extra at its
			// default 0, so parentsId comes from parentsIdStr through StringUtil.integerValueOf
			// with default 0.
			parentsId = intent.getIntExtra("parentsId", 0);
			if(parentsId == 0){
				parentsId = StringUtil.integerValueOf(parentsIdStr, 0);
			}

			appUserId = intent.getLongExtra("appUserId", 0L);
			if(appUserId == 0){
				appUserId = StringUtil.longValueOf(appUserIdStr, 0L);
			}

			userName = intent.getStringExtra("userName");
			replyContent = intent.getStringExtra("content");
			if (TextUtils.isEmpty(userName)) {
				// Fallback name shown in the toolbar title when no name was passed.
				userName = "楼主";
			}
			stId = intent.getIntExtra("stId", 0);
			if(stId == 0){
				stId = StringUtil.integerValueOf(stIdStr, 0);
			}

			// Read as an int extra and widened to long; when it is 0, toappuserStr is used
			// instead.
			toappuser = intent.getIntExtra("toappuser", 0);
			if(toappuser == 0){
				toappuser = StringUtil.integerValueOf(toappuserStr, 0);
			}
		}


		setToolBarBack(this);
		setToolBarTitle("回复 \"" + userName + "\"");
		setToolBarBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text leaves without a prompt; any text opens the save-or-discard dialog.
				if (TextUtils.isEmpty(etReply.getText().toString())) {
					finish();
				} else {
					backShow();
				}
			}
		});
		setToolBarRight("回复", true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only an empty check, so text made only of spaces is still sent.
				if (TextUtils.isEmpty(etReply.getText().toString())) {
					Toast.makeText(QuesAndInformationReplyActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {

					//点击回复按钮，上传图片，提交评论一气呵成
					reply();
				}
			}
		});


		etReply = (EditText)findViewById(R.id.et_reply);
		etReply.setOnClickListener(this);
		findViewById(R.id.ib_img_picker).setOnClickListener(this);
		findViewById(R.id.tv_reply_tag).setVisibility(View.GONE);
		findViewById(R.id.ib_emoticon_picker).setOnClickListener(this);
		expressionView = (FaceExpressionView)findViewById(R.id.pop_reply_face_view);
		expressionView.setVisibility(View.GONE);
		expressionView.setEditText(etReply);
		imagePaths = new ArrayList<>();

		// Uses the same TakePhoto instance that the picker dialog passes to TakePhotoUtil.
		mPhotoAdater = new TakePhotoAdapter(this, getTakePhotoHandler().getTakePhoto());

		imageGv = (RecyclerView)findViewById(R.id.gv_img_picker);
		mPhotoAdater.attachToRecyclerViewForDrag(imageGv);
		imageGv.setVisibility(View.GONE);
		imageGv.setLayoutManager(new GridLayoutManager(this, MAX_IMAGES));
		imageGv.setHasFixedSize(true);
		imageGv.setAdapter(mPhotoAdater);

		// Bundle values replace both the draft's values and the extras. The content defaults to
		// "".
		if(savedInstanceState != null){//如果保存了，获取
			appUserId = savedInstanceState.getLong("appUserId", 0);
			parentsId = savedInstanceState.getInt("parentsId", 0);
			stId = savedInstanceState.getInt("stId", 0);
			toappuser = savedInstanceState.getLong("toappuser", 0);
			replyContent = savedInstanceState.getString("content", "");
		}

		//加载内容
		if(!TextUtils.isEmpty(replyContent)){
			// Puts the restored text into etReply through ExpressionUtil.
			ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(this), etReply, replyContent);
		}
		//把传递过来的草稿存起来
		if (replyTempBean == null){
			replyTempBean = new ReplyTempBean();
			replyTempBean.setParentsId(parentsId);
			replyTempBean.setAppUserId(appUserId);
			replyTempBean.setUserName(userName);
			replyTempBean.setStId(stId);
			replyTempBean.setToappuser(toappuser);
			replyTempBean.setContent(replyContent);
		}
	}
	@Override
	public void onClick(View v) {
		// Example: with 5 images the limit dialog appears and the grid is shown; with 2 only the
		// grid is shown; with 0 the source dialog opens.
		if (v.getId() == R.id.ib_img_picker) {
			AppUtil.closeInputWindow(etReply);
			expressionView.setVisibility(View.GONE);
			if (imagePaths.size() >= MAX_IMAGES) {
				// MAX_IMAGES fills the count in the message; "%1d" sets only a minimum width of 1.
				new SmDefaultDialog.Builder(this).setMessage(String.format(Locale.CHINESE, "您已经选满%1d张照片，请点击图片预览，选择删除其他图片后再重新选择。", MAX_IMAGES))
						.showPositiveButton(false).setNegativeButton("知道了", null).show();

				imageGv.setVisibility(View.VISIBLE);
			} else {
				if (!imagePaths.isEmpty()) {
					imageGv.setVisibility(View.VISIBLE);
				} else {
					createMyAlertDialog(this, imagePaths);
				}
			}
		} else if (v.getId() == R.id.ib_emoticon_picker) {
			AppUtil.closeInputWindow(etReply);
			// Toggles the emoticon panel. Opening it hides the grid and shows the panel after a
			// 200 ms delay; closing it shows the grid again only when images exist.
			if (expressionView.getVisibility() == View.VISIBLE) {
				expressionView.setVisibility(View.GONE);
				imageGv.setVisibility(imagePaths.isEmpty() ? View.GONE : View.VISIBLE);
			} else {
				expressionView.postDelayed(new Runnable() {
					@Override
					public void run() {
						expressionView.setVisibility(View.VISIBLE);
					}
				}, 200);
				imageGv.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.et_reply) {
			// Tapping the text field closes the emoticon panel and shows the grid again if it has
			// images.
			if (expressionView.getVisibility() == View.VISIBLE) {
				expressionView.setVisibility(View.GONE);
			}
			if (!imagePaths.isEmpty()) {
				imageGv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Item 0 saves the draft and finishes. Item 1 sets isUserCancelSave before finishing, so
	 * onPause does not save again. Item 2 only dismisses the dialog.
	 */
	private void backShow(){
		    SpannableString spStr = new SpannableString("不保存");
			spStr.setSpan(new ForegroundColorSpan(Color.RED), 0, spStr.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			new AlertDialog.Builder(QuesAndInformationReplyActivity.this).setItems(new CharSequence[] { "保存草稿", spStr, "取消" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								//当点击保存草稿时，就直接保存
								saveContent2DB();

								finish();
							} else if (which == 1) {
								// 标记不允许再次保存
								isUserCancelSave = true;
								finish();
							}
						}
					}).create().show();
	}

	/**
	 * 创建提示框
	 */

	protected void createMyAlertDialog(Context context, final List<String> list) {
		// Gallery picks are limited to the free slots: with 2 images already chosen, up to 3 more
		// can be picked, and a null list allows the full MAX_IMAGES. The camera adds one photo,
		// and both choices refuse once the list is full.
		new AlertDialog.Builder(context).setTitle("上传回复图片").setItems(new String[] { "从图库选择", "拍照", "取消" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					if (list != null && list.size() >= MAX_IMAGES) {
						Toast.makeText(QuesAndInformationReplyActivity.this, "最多选择" + MAX_IMAGES + "张图片!", Toast.LENGTH_SHORT).show();
						return;
					}
					if (list == null) {
						TakePhotoUtil.pickImages(QuesAndInformationReplyActivity.this, getTakePhotoHandler().getTakePhoto(), MAX_IMAGES);
					} else {
						TakePhotoUtil.pickImages(QuesAndInformationReplyActivity.this, getTakePhotoHandler().getTakePhoto(), MAX_IMAGES - list.size());
					}
					break;
				case 1:
					if (list != null && list.size() >= MAX_IMAGES) {
						Toast.makeText(QuesAndInformationReplyActivity.this, "最多选择" + MAX_IMAGES + "张图片!", Toast.LENGTH_SHORT).show();
						return;
					}
					TakePhotoUtil.takePhoto(QuesAndInformationReplyActivity.this, getTakePhotoHandler().getTakePhoto());
					break;
				case 2:
					dialog.dismiss();
					dialog.cancel();
					break;
				}
			}
		}).show();
	}

	@Override
	public void onModifyPhoto(ArrayList<String> partPaths) {
		// Replaces the list with the one supplied here, so later onGetPhoto calls append to this
		// new list.
		imagePaths = partPaths;
		mPhotoAdater.setImages(imagePaths);
		mPhotoAdater.notifyDataSetChanged();
		imageGv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetPhoto(List<String> images) {
		// Adds the new picks after the ones already chosen.
		imagePaths.addAll(images);
		mPhotoAdater.setImages(imagePaths);
		mPhotoAdater.notifyDataSetChanged();
		imageGv.setVisibility(View.VISIBLE);
	}

	private void reply() {
		// With no images the text is posted at once, with an empty image string.
		if (imagePaths.size() == 0) {
			commitText("");
		} else {
			uploadTaskManager = new FileUploadTaskManager(this);
			uploadTaskManager.setImageFile(imagePaths);
			uploadTaskManager.setOnTaskCompleteListener(new FileUploadTaskManager.OnTaskCompleteListener() {
				@Override
				public void onTaskComplete(String string) {
					// The string passed back by the upload manager is sent as the reply's image
					// URL.
					commitText(string);
				}

				@Override
				public void onError(Throwable e, int position) {
					// Only shows a toast, with the failed position formatted as received.
					Toast.makeText(QuesAndInformationReplyActivity.this, String.format(Locale.CHINESE, "第%1d张图片上传失败", position), Toast.LENGTH_SHORT).show();
				}
			});
			uploadTaskManager.execute();
		}

	}


	private void commitText(String imageUrl) {
		String content = etReply.getText().toString();
		// Sends the current text with the resolved ids at the moment of the call, not the values
		// in the draft.
		HttpManager.getPostModelImpl().addStarsignTarotReply(content, appUserId, parentsId, imageUrl, stId, toappuser, new ResultUICallback<ReturnJson>(this, true) {

			@Override
			public void onNext(ReturnJson returnJson) {
				super.onNext(returnJson);
			    imgurl=null;
				// Code 1 means success; any other code goes to onError with the server's content
				// as the message.
				if (returnJson.getCode() == 1) {
					// 回复成功后，删除此草稿
					if (replyTempBeanDBCommonSession != null) {
						try {
							// Works on the draft object held here; SQLException and
							// IllegalStateException are caught and only printed.
							replyTempBeanDBCommonSession.delete(replyTempBean);
							//即便没有，设为有，ui都都没关系
							isUserCancelSave = true;
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}

					Toast.makeText(QuesAndInformationReplyActivity.this, returnJson.getContent(), Toast.LENGTH_SHORT).show();
					// Clears the whole "com.galbedex.sm.answertext" preferences file, not a single
					// key.
					SharedPreferences s = getSharedPreferences("com.galbedex.sm.answertext", MODE_PRIVATE);
					SharedPreferences.Editor e = s.edit();
					e.clear();
					e.apply();
					// Result code 22 tells the calling screen that the reply was posted.
					setResult(22);
					finish();
				} else {
					onError(new Throwable(returnJson.getContent()));
				}
			}
		}.setDialogMessage("评论中..."));
	}






	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("appUserId", appUserId);
		outState.putInt("parentsId", parentsId);
		outState.putInt("stId", stId);
		outState.putLong("toappuser", toappuser);
		// Reads the text again so the bundle holds the latest text rather than the value from
		// launch.
		replyContent = etReply.getText().toString();
		outState.putString("content", replyContent);
	}

	@Override
	public void onBackPressed() {
		// Closes the keyboard first; the screen then closes directly when the text is empty, or
		// else shows the save-or-discard dialog.
		AppUtil.closeInputWindow(etReply);
		if (TextUtils.isEmpty(etReply.getText().toString())) {
			super.onBackPressed();
		} else {
			backShow();
		}
	}

	private void saveContent2DB() {
		if (replyTempBeanDBCommonSession != null) {
			//添加文件路径，保存草稿时保存时间
			replyContent = etReply.getText().toString();
			//内容为空，直接不保存
			if (TextUtils.isEmpty(replyContent)) {
				return;
			}
			replyTempBean.setContent(replyContent);
			//获取时间并转化为字符串
			SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getInstance();
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
			String nowTime = dateFormat.format(new Date(System.currentTimeMillis()));
			replyTempBean.setCreattime(nowTime);

			try {
				// Keeps the returned bean, so later updates and the delete after a successful
				// reply use the stored row.
				replyTempBean = replyTempBeanDBCommonSession.insertOrUpdate(replyTempBean);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any running upload before the activity is torn down.
		if (uploadTaskManager != null) {
			uploadTaskManager.stop();
		}
		super.onDestroy();
		if(replyTempBeanDBCommonSession != null){
			// Set to null after release, so any later draft save or delete skips the database.
			replyTempBeanDBCommonSession.releaseHelper();
			replyTempBeanDBCommonSession = null;
		}
	}

	@Override
	protected void onPause() {
		//用户没有主动放弃草稿时，自动保存草稿
		if (!isUserCancelSave){
			saveContent2DB();
		}
		super.onPause();
	}
}
