/*
 * Shows a paged, pull-to-refresh list of a user's fans, where each row can open that user's
 * profile or follow them after a confirmation dialog. A first-page load (startResume) replaces the
 * whole list and rebuilds the adapter and footer; loadMore asks for the next page, appends it, and
 * moves the page counter back if the request fails. The footer switches between three rows (load
 * more, loading, no more) as paging moves on. A successful follow marks that row as followed and
 * raises the follow count on the held UserSystem.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserFriends;
import com.galbedex.sm.db.entity.UserSystem;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler.Callback, so messages sent to handler run handleMessage on the thread
 * that built the handler in onCreate. It is also the click listener for the footer's load-more
 * row.
 */
public class FansFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {
	private PtrFrameLayout swipeRefreshLayout;
	private ListView newsList = null;
	private TextView tvDataLoadTip = null;
	private UserAdapter adapter;
	/**
	 * Holds every page loaded so far. startResume replaces it and loadMore appends to it, and the
	 * adapter is given this same list object.
	 */
	private ArrayList<UserFriends> list;
	private UserSystem userSystem;
	private int pos;
	private Handler handler;
	/**
	 * Read from the arguments bundle in onCreate, so each FansFragment keeps its own value.
	 */
	private int other_int;
	/**
	 * Zero-based page index sent to getMyFs. Example: after page 0 and two good loads it is 2; a
	 * failed third load moves it to 3 and back to 2, so the next tap asks for page 3 again.
	 */
	private int page;
	/**
	 * The footer now attached to newsList, kept so setAdapter can remove it before adding a fresh
	 * one.
	 */
	private View footerView;
	private FooterViewHolder footerViewHolder;
	@Override
	public int getLayoutID() {
		return R.layout.news;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			//设置数据
			case 0:
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				tvDataLoadTip.setVisibility(View.GONE);
				break;
			//显示无数据提示
			case 1:
				tvDataLoadTip.setVisibility(View.VISIBLE);
				break;
			// Shows the unfollow toast, redraws the rows and broadcasts that the user's values
			// changed.
			case 2:
				ToastUtils.show(getActivity(), "取消关注成功!");
				adapter.notifyDataSetChanged();
				BaseConfig.sendUserValueChangeBroadcast(getContext());
				break;
			case 4:
				startResume();
				break;
		}

		return true;
	}

	/**
	 * Passes the user and the other flag through the arguments bundle, which the framework
	 * restores when it recreates the fragment, so UserSystem must be Serializable.
	 */
	public static FansFragment newInstance(UserSystem userSystem,int other) {
		FansFragment fragment = new FansFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("other", other);
		bundle.putSerializable("UserSystem",userSystem);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Depends on the arguments set by newInstance.
		userSystem = (UserSystem) getArguments().getSerializable("UserSystem");
		other_int = getArguments().getInt("other");
		// Built here so it exists before initViewsAndEvents sends message 4 to it.
		handler = new Handler(this);
	}

	@Override
	protected void initViewsAndEvents(View root) {
		swipeRefreshLayout = (PtrFrameLayout) root.findViewById(R.id.swipeRefreshLayout);
		newsList = (ListView) root.findViewById(R.id.news_list);
		tvDataLoadTip = (TextView) root.findViewById(R.id.tv_data_load_tip);
		initRefreshLayout(swipeRefreshLayout);
		// autoRefresh starts the header animation and calls onRefreshBegin, which goes through
		// onRefresh into startResume.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.autoRefresh();
			}
		});
		// Also schedules message 4, which calls startResume again 100 ms later.
		handler.sendEmptyMessageDelayed(4,100);//首次启动加载数据
	}

	private void initRefreshLayout(PtrFrameLayout refreshLayout) {
		final PtrSmLoadingHeader mHeader = new PtrSmLoadingHeader(getContext());

		refreshLayout.setHeaderView(mHeader);
		refreshLayout.addPtrUIHandler(mHeader);
		refreshLayout.setBackgroundResource(R.color.color_loading_bg);
		// With this pull-to-refresh library, a refresh fires when the header is pulled past 1.2
		// times its height. With pull-to-refresh off, it fires on release rather than during the
		// pull.
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	public void onRefresh() {
		startResume();
	}
	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides load-more and shows loading before the request, so further taps land on a
			// hidden row until a callback restores it.
			case R.id.ll_load_more:
				footerViewHolder.ll_load_more.setVisibility(View.GONE);
				footerViewHolder.ll_loading.setVisibility(View.VISIBLE);
				loadMore();
				break;
		}
	}

	//加载第一页数据
	private void startResume() {
		page=0;
		ResultUICallback<String> subscriber = new ResultUICallback<String>(this) {
			@Override
			public void onNext(String jsonUrl) {
				super.onNext(jsonUrl);
				// An empty response leaves the list and tip as they are. onComplete still closes
				// the header.
				if (!TextUtils.isEmpty(jsonUrl)) {
					Type listType = new TypeToken<List<UserFriends>>(){}.getType();
					ArrayList<UserFriends> firstPageList = GsonSingleton.getInstance().fromJson(jsonUrl, listType);
					if (firstPageList != null) {
						// A parsed list always replaces the old one. A non-empty list goes through
						// setAdapter, which builds a new adapter and footer each time.
						list = firstPageList;
						if (list.size() > 0) {
								setAdapter();

							if (tvDataLoadTip.getVisibility() == View.VISIBLE) {
								tvDataLoadTip.setVisibility(View.GONE);
							}
						} else {
							tvDataLoadTip.setText(R.string.str_data_empty);
							tvDataLoadTip.setVisibility(View.VISIBLE);
						}
					} else {
						// A null parse result counts as a failed load, not as an empty one.
						tvDataLoadTip.setText(R.string.str_data_failed);
						tvDataLoadTip.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				swipeRefreshLayout.refreshComplete();
			}
		};
		HttpManager.getGetModeImpl().getMyFs(userSystem.getUserId(), page, userSystem, subscriber);
	}

	private void loadMore() {
		// Moved forward before the request so the callback can roll it back.
		page++;
		ResultUICallback<String> subscriber = new ResultUICallback<String>(this) {
			@Override
			public void onNext(String jsonUrl) {
				super.onNext(jsonUrl);
				if (!TextUtils.isEmpty(jsonUrl)) {
					Type listType = new TypeToken<List<UserFriends>>(){}.getType();
					ArrayList<UserFriends> nextPageList = GsonSingleton.getInstance().fromJson(jsonUrl, listType);
					if (nextPageList != null) {
						// On an empty page, page stays advanced and the footer shows no more,
						// which hides load-more and stops further paging.
						if (nextPageList.size() > 0) {
							list.addAll(nextPageList);
							adapter.setList(list);
							adapter.notifyDataSetChanged();

							footerViewHolder.ll_loading.setVisibility(View.GONE);
							footerViewHolder.ll_load_more.setVisibility(View.VISIBLE);
						} else {
							footerViewHolder.ll_loading.setVisibility(View.GONE);
							footerViewHolder.ll_no_more.setVisibility(View.VISIBLE);
						}
						// Skips the rollback below on both success branches.
						return;
					}
				}
				// Reached on an empty or unparsable response. It undoes the increment, warns the
				// user and brings load-more back for a retry.
				page--;
				Toast.makeText(getActivity(), "加载失败,请重试!", Toast.LENGTH_SHORT).show();
				footerViewHolder.ll_loading.setVisibility(View.GONE);
				footerViewHolder.ll_load_more.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// On a network error it rolls back the same way, but shows no toast.
				page--;
				footerViewHolder.ll_loading.setVisibility(View.GONE);
				footerViewHolder.ll_load_more.setVisibility(View.VISIBLE);
			}
		};
		HttpManager.getGetModeImpl().getMyFs(userSystem.getUserId(), page, userSystem, subscriber);
	}

	//添加adapter数据，刷新ui
	private void setAdapter() {
		// Passes the other flag on, and getView hides the follow buttons when that flag is 1.
		adapter = new UserAdapter(getActivity(),other_int);
		adapter.setList(list);
		if (list.size() > 0) {
			// Removes the previous footer so repeated refreshes don't stack footers. The footer is
			// added before setAdapter, which older Android versions require.
			if (footerView != null) newsList.removeFooterView(footerView);
			newsList.addFooterView(createFooterView());
		}
		newsList.setAdapter(adapter);
	}

	/**
	 * Asks for confirmation, then sends a follow request from the current user to userId.
	 */
	private void createDialog(final long userId, View view) {
		SmDefaultDialog.Builder builder = new SmDefaultDialog.Builder(getContext())
				.setMessage(getString(R.string.hotthispeop))
				.setPositiveButton(getString(R.string.yes), new SmDefaultDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						ResultUICallback<String> subscriber = new ResultUICallback<String>(this) {
							@Override
							public void onNext(String response) {
								super.onNext(response);
								// Only the body "1" counts as success. Otherwise
								// notifyDataSetChanged redraws the row, and because gxWme is still
								// not 3, the button disabled on click becomes enabled again.
								if (!TextUtils.isEmpty(response) && response.equals("1")) {
									// The followed user is looked up by id, so the right row is
									// found even if the list changed meanwhile.
									for (UserFriends userFriend : list) {
										if (userFriend.getUserId() == userId) {
											// gxWme 3 makes getView show the followed label and
											// disable the button.
											userFriend.setGxWme(3);
											break;
										}
									}
									adapter.setList(list);
									adapter.notifyDataSetChanged();
									// Changes only the UserSystem this fragment read from its
									// arguments.
									int hssl = userSystem.getHssl();//关注数加1
									hssl ++;
									userSystem.setHssl(hssl);
									ToastUtils.show(getActivity(), "添加关注成功!");
								} else {
									adapter.notifyDataSetChanged();
									ToastUtils.show(getActivity(), "添加关注失败！");
								}
							}
						};
						HttpManager.getPostModelImpl().makeFriend(userSystem.getUserId(), userId, subscriber);
					}
				});
		builder.show();
	}

	/**
	 * Replaces both footerViewHolder and footerView, so onClick and the loadMore callbacks always
	 * act on the latest footer.
	 */
	private View createFooterView() {
		footerViewHolder = new FooterViewHolder();
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_starsign_tarot_detail_footer, null);
		footerViewHolder.ll_load_more = (LinearLayout) footerView.findViewById(R.id.ll_load_more);
		footerViewHolder.ll_load_more.setOnClickListener(this);
		footerViewHolder.ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		footerViewHolder.ll_no_more = (LinearLayout) footerView.findViewById(R.id.ll_no_more);
		return footerView;
	}

	private class FooterViewHolder {
		LinearLayout ll_load_more;
		LinearLayout ll_loading;
		LinearLayout ll_no_more;
	}


	/**
	 * Inner, non-static class, so rows can read the fragment's userSystem and call createDialog.
	 */
	class UserAdapter extends BaseAdapter {
		private List<UserFriends> list;
		private Context context;
		private LayoutInflater inflater;
		private int other;

		public UserAdapter(Context context,int other) {
			this.context = context;
			this.other = other;
			this.inflater = LayoutInflater.from(context);
		}

		public List<UserFriends> getList() {
			return list;
		}

		public void setList(List<UserFriends> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list != null) {
				return list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the UserFriends entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A recycled convertView reuses its tagged ViewHolder and skips inflating the layout
			// again.
			if (convertView == null) {
				view = inflater.inflate(R.layout.public_item, null);
				holder = new ViewHolder();
				holder.public_img = (ImageView) view.findViewById(R.id.public_img);
				holder.public_text = (TextView) view.findViewById(R.id.public_text);
				holder.public_btn = (RadioButton) view.findViewById(R.id.public_btn);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final UserFriends user = list.get(position);

			if (other==1){
				holder.public_btn.setVisibility(View.GONE);
			}else {
				holder.public_btn.setVisibility(View.VISIBLE);
			}

			String img=user.getUserHeadUrl();
			// A relative head path gets a fixed media-host prefix. Absolute URLs, both http and
			// https, and empty values are left as they are.
			if(!TextUtils.isEmpty(img) && !img.startsWith("http")) {
				img = "http://img.media-host.example/sm/media/" + img;
			}

			ImageLoader.getInstance().loadCircle(getActivity(),img,holder.public_img);
			String me = user.getUserName();
			if (TextUtils.isEmpty(me)) {
				me = "匿名";
			}
			holder.public_text.setText(me);

			// 特定账号和自己不跳转用户主页
			if (8 != user.getUserId() && 3997 != user.getUserId()
					&& user.getUserId()!= userSystem.getUserId()) {
				holder.public_img.setOnClickListener(new BtnOnClick(0, user.getUserId(), position));
				view.setOnClickListener(new BtnOnClick(0, user.getUserId(), position));
			} else {
				holder.public_img.setOnClickListener(null);
				view.setOnClickListener(null);
			}
			if (user.getGxWme() == 3) {// 是否已关注
				holder.public_btn.setText("已关注");
				holder.public_btn.setChecked(false);
				holder.public_btn.setEnabled(false);
			} else {
				holder.public_btn.setText("+ 关注");
				holder.public_btn.setChecked(true);
				holder.public_btn.setEnabled(true);
				holder.public_btn.setOnClickListener(new BtnOnClick(1, user.getUserId(), position));
			}
			return view;
		}

		private class ViewHolder {
			private ImageView public_img;
			private TextView public_text;
			private RadioButton public_btn;

			public ViewHolder() {
				super();
			}

		}

		private class BtnOnClick implements View.OnClickListener {
			int widgetType;
			long userId;
			int position;

			/**
			 * @param widgetType 0 image 1 btn
			 */
			public BtnOnClick(int widgetType, long userId, int position) {
				this.widgetType = widgetType;
				this.userId = userId;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (widgetType == 0) {
					ActivityRouter.startUserInfoActivity(context,userId);
				} else {
					pos=position;
					// Disabled at once to block double taps until the follow result redraws the
					// row.
					v.setEnabled(false);
					createDialog(userId, v);
				}
			}

		}

	}

}
