/*
 * Shows upload progress, adding one ProgressView row per list entry, plus a cancel button and
 * end-state views. The back key cannot cancel it. init() stores every view in a map so callers
 * fetch them by key. Progress rows are keyed by their boxed index; the fixed views use their R.id
 * values, and the button uses a string resource id.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.views.utils.ProgressView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadDialog extends Dialog {
  private List<String> mData;
  private Context mContext;

  /**
   * Keys are Objects matched with equals, so an int argument is boxed to Integer and matches, but
   * a Long of the same value does not.
   */
  private Map<Object, ProgressView> progressViews = null;
  private Map<Object, Button> btnViews = null;
  private Map<Object, View> viewsMap = null;

  /**
   * @param context
   * @param list    每一项显示一个进度条
   */
  public UploadDialog(Context context, List<String> list) {
    super(context, R.style.dialog);
    this.mContext = context;
    this.mData = list;
    init();
  }

  public void init() {
    View content = LayoutInflater.from(mContext).inflate(R.layout.upload_dialog, null);
    setContentView(content);
    // Back key and outside touches cannot close the dialog; callers must dismiss it themselves.
    setCancelable(false);
    Map<Object, ProgressView> pvs = new HashMap<Object, ProgressView>();
    Button killBtn = (Button) content.findViewById(R.id.kill_commit_btn);
    LinearLayout uploadimLin = (LinearLayout) content.findViewById(R.id.uploadimgLinear);
    killBtn.setText(R.string.kill_commit);
    LinearLayout end_rel = (LinearLayout) content.findViewById(R.id.end_rel);
    ProgressBar progressBar = (ProgressBar) content.findViewById(R.id.progBar);
    TextView end_tip = (TextView) content.findViewById(R.id.end_tip);
    // Each row's id and key equal its list index, and its title uses the 1-based position. For
    // example, a list of three gives keys 0, 1, 2 titled (1), (2), (3). Only the list size is
    // used.
    for (int i = 0; i < mData.size(); i++) {
      ProgressView pv = new ProgressView(mContext, null);
      pv.setTitle("图片(" + (i + 1) + ")");
      pv.setId(i);
      uploadimLin.addView(pv);
      pvs.put(pv.getId(), pv);
    }
    Map<Object, View> viewMap = new HashMap<Object, View>();
    viewMap.put(R.id.end_rel, end_rel);
    viewMap.put(R.id.end_tip, end_tip);
    viewMap.put(R.id.progBar, progressBar);
    Map<Object, Button> btnMap = new HashMap<Object, Button>();
    // Keyed by the button's string resource, not its view id, so getDialogBtn expects
    // R.string.kill_commit.
    btnMap.put(R.string.kill_commit, killBtn);
    this.viewsMap = viewMap;
    this.progressViews = pvs;
    this.btnViews = btnMap;
  }

  /**
   * Returns null for an unknown key.
   */
  public Button getDialogBtn(Object id) {
    return btnViews.get(id);
  }

  public View getViewById(Object id) {
    return viewsMap.get(id);
  }

  public ProgressView getProgressView(Object id) {
    return progressViews.get(id);
  }

  /**
   * An unknown id makes the lookup return null and this call throw NullPointerException; the same
   * holds for getProgressViewpro.
   */
  public TextView getProgressViewTextView(Object id) {
    return progressViews.get(id).getTag_text();
  }

  public ProgressBar getProgressViewpro(Object id) {
    return progressViews.get(id).getProgressBar();
  }
}
