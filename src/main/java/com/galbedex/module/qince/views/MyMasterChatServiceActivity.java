/*
 * Shows the logged-in user's service items in a pull-to-refresh list, where each item can be
 * published, unpublished, edited, added or deleted, with a multi-select edit mode whose bottom bar
 * slides in and out. Startup posts a cached load, and its callback fills the adapter and then
 * calls refreshData; loadData on the first page asks the presenter for the live list, which
 * arrives in onGetMyMasterServiceResult. The presenter callbacks update the shared adapter, and
 * the isEdting and isSelectAll flags are kept in step with the adapter's own editing flag and
 * selection list. The adapter is created lazily on the first non-null result, so several paths
 * check getAdapter for null first.
 */
package com.galbedex.module.qince.views;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.presenter.MyMasterPresenter;
import com.galbedex.module.qince.views.dialog.AddServiceDialog;
import com.galbedex.module.qince.views.dialog.EditServiceDialog;
import com.galbedex.module.qince.views.impl.IMyMasterService;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmMasterType;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@Presenter(MyMasterPresenter.class)
public class MyMasterChatServiceActivity extends BaseListActivity<MyMasterPresenter>
    implements View.OnClickListener, IMyMasterService {

  private RecyclerView listRv;
  private FrameLayout editLayout;
  private TextView allTv;
  private TextView deleteTv;
  private Button addBtn;
  /**
   * True while the list is in multi-select mode; it is flipped by toolBarRightListener, which also
   * sets the adapter's editing flag to match.
   */
  private boolean isEdting;// 是删除
  /**
   * Drives the select-all label; it is cleared whenever a checkbox is unchecked, so the label goes
   * back to select-all.
   */
  private boolean isSelectAll; // 是否选择了全部
  /**
   * The one running slide animation of the edit bar; each open or close cancels it before
   * replacing it, so two animators never set the translation at the same time.
   */
  private ValueAnimator valueAnimator;

  /**
   * Toggles edit mode and swaps the toolbar button between edit and cancel, passing itself as the
   * new listener. Callers that must leave edit mode set isEdting to true first and then call
   * onClick(null), which works because the view argument is never read. With no adapter yet it
   * only clears the flag.
   */
  View.OnClickListener toolBarRightListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (getAdapter() == null) {
        isEdting = false;
        return;
      }
      if (isEdting) {
        isEdting = false;
        setToolBarRight("编辑", false, this);
        ((DataAdapter) getAdapter()).setEditing(false);
        closeEditLayout();
      } else {
        isEdting = true;
        setToolBarRight("取消", false, this);
        ((DataAdapter) getAdapter()).setEditing(true);
        ((DataAdapter) getAdapter()).unSelectAll();
        isSelectAll = false;
        allTv.setText("全选");
        openEditLayout();
      }
    }
  };

  /**
   * Builds the list adapter the first time a result arrives. Its item click handler toggles the
   * row's checkbox in edit mode, and otherwise opens an action dialog for that service.
   */
  private OnCreateListAdapterListener adapterListener =
      new SimpleOnCreateListAdapterListener() {
        @Override public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
          DataAdapter dataAdapter = new DataAdapter();
          dataAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
            @Override public void onClick(RecyclerView.ViewHolder holder, int position) {
              if (isEdting) {
                SparseArrayViewHolder arrayViewHolder = (SparseArrayViewHolder) holder;
                CheckBox checkBox =
                    (CheckBox) arrayViewHolder.getView(R.id.item_master_service_icon_check);
                // Toggling fires the checkbox's change listener set in onBindItemViewHolder, which
                // updates the selection and the delete count; if the row has no such view, the
                // click does nothing.
                if (checkBox != null)
                  checkBox.setChecked(!checkBox.isChecked());
              } else {
                final SmMasterType data =
                    ((DataAdapter) getAdapter()).getData().get(position);
                String[] items = null;
                // Kind 1 is shown as published, so the first action offers to unpublish; any other
                // kind offers to publish. The dialog index handled below follows this array order.
                if(data.getKind() == 1) {
                  items = new String[] { "设为未发布", "编辑", "删除", "取消" };
                }else {
                  items = new String[] { "发布", "编辑", "删除", "取消" };
                }

                new AlertDialog.Builder(MyMasterChatServiceActivity.this).setTitle(
                    data.getTitle())
                    .setItems(items,
                        new DialogInterface.OnClickListener() {
                          @Override public void onClick(DialogInterface dialog,
                              int which) {
                            dialog.dismiss();
                            switch (which){
                              case 0:
                                // Passes status 2 to unpublish a published item and 1 to publish
                                // any other; the presenter answers in onSetServiceStatusResult.
                                if(data.getKind() == 1){
                                  //【已经发布】 #设为未发布
                                  getPresenter().setServiceStatus(data, getLoginUser().getUserId(), 2);
                                }else{
                                  //【未发布】 #设为发布
                                  getPresenter().setServiceStatus(data, getLoginUser().getUserId(), 1);

                                }
                                break;
                              case 1:
                                new EditServiceDialog(MyMasterChatServiceActivity.this).setSmMasterType(data)
                                        .setUserId(getLoginUser().getUserId())
                                        .setOnSubmitSuccessListener(new EditServiceDialog.OnSubmitSuccessListener() {
                                          @Override
                                          public void onSubmit(SmMasterType result) {
                                              // indexOf relies on SmMasterType equality; if the
                                              // edited object is not found, no row is redrawn.
                                              int index = getAdapter().getData().indexOf(result);
                                              if (index != -1) {
                                                  ((DataAdapter) getAdapter()).notifyItemChanged(index);
                                              }
                                          }
                                        }).show();
                                break;
                              case 2:
                                // A single delete reuses the batch delete path with a one-item
                                // list, and it is answered by onDeleteMyServiceSuccess.
                                List<SmMasterType> smMasterTypeList  = new ArrayList<>();
                                smMasterTypeList.add(data);
                                getPresenter().deleteServices(smMasterTypeList,
                                        getLoginUser().getUserId());
                                break;
                              case 3:
                                break;
                            }
                          }
                        }).show();
              }
            }
          });
          dataAdapter.unShowFooterView();
          return dataAdapter;
        }
      };

  @Override public int getLayoutId() {
    return R.layout.activity_my_master_service;
  }

  @Override protected void initViewsAndEvents() {
    setToolBarTitle("我的服务项目");
    if (getLoadingViewManager() != null) {
      // The empty view's button reuses the add button's click handling, which asks the presenter
      // for services that can still be added.
      getLoadingViewManager().setEmptyMessage("您没有开通服务", "立即添加");
      getLoadingViewManager().setOnEmptyClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          addBtn.callOnClick();
        }
      });
    }

    // Until data arrives, the toolbar button adds services; the result and cache callbacks switch
    // it to edit.
    setToolBarRight("添加", false, new View.OnClickListener() {
      @Override public void onClick(View v) {
        getPresenter().loadAddServices();
      }
    });

    setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.my_master_service_ptr));

    listRv = (RecyclerView) findViewById(R.id.my_master_service_rv);
    editLayout = (FrameLayout) findViewById(R.id.my_master_service_edit_layout);
    // Posted so it runs after layout, when the measured height is known; shifting by that height
    // starts the edit bar hidden below its place.
    editLayout.post(new Runnable() {
      @Override public void run() {
        editLayout.setTranslationY(editLayout.getMeasuredHeight());
      }
    });
    allTv = (TextView) findViewById(R.id.my_master_service_edit_all);
    allTv.setOnClickListener(this);
    deleteTv = (TextView) findViewById(R.id.my_master_service_edit_delete);
    deleteTv.setOnClickListener(this);
    addBtn = (Button) findViewById(R.id.my_master_service_add);
    addBtn.setOnClickListener(this);

    // 加载缓存
    addBtn.post(new Runnable() {
      // Posting defers the cache load until the views above are laid out; the cache callback then
      // triggers the live refresh.
      @Override public void run() {
        loadCache();
      }
    });
  }

  private void openEditLayout() {
    if (valueAnimator != null) {
      valueAnimator.cancel();
    }
    // Animates from the current offset rather than the full height, so opening during a close
    // carries on from where the bar stopped; 0 is the bar's laid-out position.
    valueAnimator =
        ValueAnimator.ofFloat(editLayout.getTranslationY(), 0);
    valueAnimator.setInterpolator(new DecelerateInterpolator());
    valueAnimator.setDuration(500);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        editLayout.setTranslationY(value);
      }
    });
    valueAnimator.start();
  }

  private void closeEditLayout() {
    if (valueAnimator != null)
      valueAnimator.cancel();
    // Slides back down to the measured height, the same hidden offset set at startup.
    valueAnimator =
        ValueAnimator.ofFloat(editLayout.getTranslationY(), editLayout.getMeasuredHeight());
    valueAnimator.setInterpolator(new DecelerateInterpolator());
    valueAnimator.setDuration(500);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        editLayout.setTranslationY(value);
      }
    });
    valueAnimator.start();
  }

  @Override protected RecyclerView getRecyclerView() {
    return listRv;
  }

  @Override protected void loadData(int pageNum) {
    // Only the first page goes to the presenter; a later page is reported complete at once with no
    // request. Setting the flag true before toggling forces edit mode off on every reload.
    if (pageNum == getDefaultPageOne()) {
      isEdting = true;
      toolBarRightListener.onClick(null);
      getPresenter().loadMyServices(getLoginUser().getUserId());
    } else {
      onLoadDataCompleted(true);
    }
  }

  private void loadCache() {
    getPresenter().loadCachedServices(getLoginUser().getUserId());
  }

  @Override public void onGetMyMasterServiceResult(List<SmMasterType> result) {
    if(result!=null){
      if (getAdapter() == null) {
        // The adapter is made lazily on the first non-null result, and the list is shown then; a
        // null result leaves the list and the toolbar as they were.
        initRecyclerViewOrListView(adapterListener);
        getRecyclerView().setVisibility(View.VISIBLE);
      }
      // Clearing first makes each result replace the list instead of being appended to it.
      getAdapter().clearData();
      getAdapter().addDataList(result);
      setToolBarRight("编辑", false, toolBarRightListener);
    }

  }

  @Override public void onGetMyMasterServiceCache(List<SmMasterType> result) {
    if(result!=null){
      if (getAdapter() == null) {
        initRecyclerViewOrListView(adapterListener);
      }
      getAdapter().clearData();
      ((DataAdapter)getAdapter()).addDataList(result);
      // refreshData runs even when the cache is null, so a live load always follows the cache
      // attempt.
      onLoadCacheSuccess();
      setToolBarRight("编辑", false, toolBarRightListener);
    }
    refreshData();
  }

  @Override public void onGetAddService(List<SmMasterType> result) {
    // A null or empty list means nothing is left to add, so only a toast is shown.
    if (result == null || result.isEmpty()) {
      SmToast.showToast(MyMasterChatServiceActivity.this, "无更多可添加服务");
      return;
    }

    new AddServiceDialog(this)
        .setServices(result)
        .setUserId(getLoginUser().getUserId())
        .setOnSubmitSuccessListener(new AddServiceDialog.OnSubmitSuccessListener() {
          @Override public void onSubmit() {
            // After a successful add, the whole list is reloaded so the new service appears.
            refreshData();
          }
        })
        .show();
  }

  @Override
  public void onDeleteMyServiceSuccess(String message,List<SmMasterType> list) {
    SmToast.showToast(MyMasterChatServiceActivity.this, message);
    if(getAdapter()!=null){
      // Removal uses object equality on the adapter's list; when nothing is left, the loading view
      // is shown until the reload below answers.
      for (SmMasterType smMasterType: list){
        getAdapter().getData().remove(smMasterType);
      }
      ((RecyclerView.Adapter) getAdapter()).notifyDataSetChanged();
      if (getAdapter().getData().isEmpty() && getLoadingViewManager()!=null) {
        getLoadingViewManager().loading();
      }
    }
    // Forces edit mode off, which also clears the adapter's selection through setEditing; the
    // delete click that follows then finds no selection and returns early.
    isEdting = true;
    toolBarRightListener.onClick(null);
    deleteTv.callOnClick();

    // The base class releases its adapter before refreshData asks for the list again.
    releaseAdapter();
    refreshData();
  }

  @Override public void onSetServiceStatusResult(SmMasterType result) {
    // Finds the changed service by equality and redraws only that row; an item that is not found
    // leaves the list as it is.
    int index = getAdapter().getData().indexOf(result);
    if(index!=-1){
      ((RecyclerView.Adapter) getAdapter()).notifyItemChanged(index);
    }

  }

  @Override public void onGetDataListFailed(Throwable throwable) {
    super.onGetDataListFailed(throwable);
    // When nothing is shown, the toolbar falls back to the add action, because edit mode would
    // have nothing to act on.
    if (getAdapter() == null || getAdapter().getData().isEmpty()) {
      setToolBarRight("添加", false, new View.OnClickListener() {
        @Override public void onClick(View v) {
          getPresenter().loadAddServices();
        }
      });
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.my_master_service_edit_all) {
      // Each tap flips the select-all state and applies it to the adapter, which then redraws
      // every row.
      isSelectAll = !isSelectAll;
      if (isSelectAll) {
        ((DataAdapter) getAdapter()).selectAll();
        allTv.setText("取消全选");
      } else {
        ((DataAdapter) getAdapter()).unSelectAll();
        allTv.setText("全选");
      }
    } else if (id == R.id.my_master_service_edit_delete) {
      // With no adapter or no checked row, the tap does nothing.
      if(getAdapter()==null || ((DataAdapter) getAdapter()).selectItem.size()==0){
        return;
      }
      if (getLoginUser() == null) {
        SmToast.showToast(MyMasterChatServiceActivity.this, "数据异常");
        return;
      }
      List<SmMasterType> smMasterTypeList = new ArrayList<>();
      // Each stored string is a list position; for example, a selection of "0" and "2" sends the
      // first and third services to one batch delete.
      for (int i = 0; i < ((DataAdapter) getAdapter()).selectItem.size(); i++) {
        String s = ((DataAdapter) getAdapter()).selectItem.get(i);
        smMasterTypeList.add(((DataAdapter)getAdapter()).getData().get(Integer.valueOf(s)));
      }
      getPresenter().deleteServices(smMasterTypeList, getLoginUser().getUserId());

    } else if (id == R.id.my_master_service_add) {
      getPresenter().loadAddServices();
    }
  }

  /**
   * Adapter for the service list. Its editing flag and selectItem, which holds list positions
   * stored as strings, make up the selection that the activity reads for batch delete.
   */
  class DataAdapter extends BaseRVAdapter<SmMasterType> {

    private boolean isEditing;
    private List<String> selectItem = new ArrayList<>();

    @Override protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent,
        int itemType) {
      View itemView;
      // Service rows and big image rows use different layouts, chosen by getRealItemType.
      if (itemType == TYPE_ONE_NORMAL) {
        itemView = getLayoutInflater().inflate(R.layout.item_master_my_service_item, parent, false);
      } else {
        itemView =
            getLayoutInflater().inflate(R.layout.item_master_info_service_item_image, parent, false);
      }
      SparseArrayViewHolder holder = new SparseArrayViewHolder(itemView);
      return holder;
    }

    @Override protected void onBindItemViewHolder(SparseArrayViewHolder holder,
        final int dataPosition, int realItemType) {
      SmMasterType data = getData().get(dataPosition);
      if (realItemType == TYPE_ONE_NORMAL) {
        String title = data.getTitle();
        String pristr = data.getPristr();
        String desc = data.getContent();
        String count = "已有" + data.getCount() + "人咨询过";

        holder.setText(R.id.item_master_service_type_tv, title)
            .setText(R.id.item_master_service_price_tv, pristr)
            .setText(R.id.item_master_service_introduce_tv, desc)
            .setText(R.id.item_master_service_tips_tv, count);
        ImageView iconIv = (ImageView) holder.getView(R.id.item_master_service_icon_iv);
        String url = HttpStringUtil.getImageRealUrl(data.getImgurl());
        ImageLoader.getInstance().load(MyMasterChatServiceActivity.this, url, iconIv);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.item_master_service_icon_check);
        // The listener is removed before setChecked so that restoring the state of a recycled view
        // cannot fire the previous row's listener and change the selection.
        if (isEditing) {
          checkBox.setVisibility(View.VISIBLE);
          checkBox.setOnCheckedChangeListener(null);
          checkBox.setChecked(selectItem.contains(dataPosition + ""));
          checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // Checking adds this row's position once, and unchecking removes it and drops any
              // select-all state. For example, checking rows 0 and 3 stores "0" and "3" and sets
              // the delete label to show 2.
              if (isChecked) {
                if (!selectItem.contains(dataPosition + "")) selectItem.add(dataPosition + "");
              } else {
                if (isSelectAll) {
                  isSelectAll = false;
                  allTv.setText("全选");
                }
                selectItem.remove(dataPosition + "");
              }
              deleteTv.setText("删除(" + DataAdapter.this.selectItem.size() + ")");
            }
          });
        } else {
          checkBox.setVisibility(View.GONE);
        }
        TextView status = (TextView) holder.getView(R.id.item_master_service_status);
        if(data.getKind()==1){
          status.setText("已发布");
          status.setBackgroundResource(R.drawable.club_right_half_bg);
        }else{
          status.setText("未发布");
          status.setBackgroundResource(R.drawable.club_right_half_gray_bg);
        }
      } else { // 大图
        ImageView bgIv = (ImageView) holder.getView(R.id.item_bg_layout);
        String url = HttpStringUtil.getImageRealUrl(data.getBigimg());
        ImageLoader.getInstance().load(MyMasterChatServiceActivity.this, url, bgIv, R.drawable.icon_default_vertical);
      }
    }

    @Override public int getRealItemType(int position) {
      SmMasterType data = getData().get(position);
      // A stid of -1 marks a big image row, which has no checkbox and is skipped by selectAll.
      if (data.getStid() == -1) { // 大图
        return TYPE_ONE_TIME;
      }
      return TYPE_ONE_NORMAL;
    }

    private static final int TYPE_ONE_TIME = 1;
    private static final int TYPE_ONE_NORMAL = 2;

    /**
     * Switching mode in either direction clears the selection and redraws, so the checkboxes
     * appear or hide at once.
     */
    public void setEditing(boolean editing) {
      isEditing = editing;
      unSelectAll();
    }

    public void selectAll() {
      // Marks every selectable position from 0 to count minus 1, skipping image-only rows. Three
      // service items give "0", "1", "2", and positions already present are not added twice.
      int count = getData().size();
      for (int i = 0; i < count; i++) {
        if (getRealItemType(i) == TYPE_ONE_NORMAL && !selectItem.contains("" + i)) {
          selectItem.add("" + i);
        }
      }
      notifyDataSetChanged();
    }

    public void unSelectAll() {
      // Clearing the positions and then redrawing makes each visible checkbox rebind as unchecked.
      selectItem.clear();
      notifyDataSetChanged();
    }
  }
}
