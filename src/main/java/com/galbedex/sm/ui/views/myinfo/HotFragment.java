/*
 * Shows a pull-to-refresh list of the users that a given user follows, and lets that user unfollow
 * them. onCreate reads the user from the arguments and creates a Handler. initViewsAndEvents
 * attaches the adapter and starts loading. startResume fetches JSON and parses it into `list`,
 * which the fragment and adapter then share by reference. In a row, an avatar click opens that
 * user's profile. A button click stores the row in `pos`; createDialog then confirms and posts the
 * unfollow, removing the row if it succeeds.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserFriends;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.List;

public class HotFragment extends BaseFragment implements Handler.Callback {
	private PtrFrameLayout swipeRefreshLayout;
	private ListView newsList = null;
	private TextView tvDataLoadTip = null;

	/**
	 * After setList the adapter holds the same List object as `list`, so a removal from `list`
	 * also changes the rows.
	 */
	private UserAdapter adapter;

	/**
	 * Stays null until a response parses; onError checks for null to decide whether to show the
	 * empty tip.
	 */
	private List<UserFriends> list;
	private UserSystem userSystem;

	/**
	 * Written by BtnOnClick just before createDialog reads it, and valid only between those two
	 * calls.
	 */
	private int pos; // 列表选中位置

	/**
	 * This is static and holds the value from the most recent newInstance call. Each instance
	 * reads its own value from the arguments Bundle.
	 */
	private static int other_int;

	private Handler handler;

	@Override
	public int getLayoutID() {
		return R.layout.news;
	}


	/**
	 * Arguments survive when the system recreates the fragment, unlike fields.
	 */
	public static HotFragment newInstance(UserSystem userSystem, int other) {
		HotFragment fragment = new HotFragment();
		other_int = other;
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserSystem", userSystem);
		bundle.putInt("other", other);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present, so the fragment must be built through newInstance or this
		// throws NullPointerException.
		userSystem = (UserSystem) getArguments().getSerializable("UserSystem");
		handler = new Handler(this);
	}

	@Override
	protected void initViewsAndEvents(View view) {
		swipeRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.swipeRefreshLayout);
		newsList = (ListView) view.findViewById(R.id.news_list);
		tvDataLoadTip = (TextView) view.findViewById(R.id.tv_data_load_tip);
		// The static value is used only when the "other" key is absent; newInstance always sets
		// it.
		adapter = new UserAdapter(getActivity(),getArguments().getInt("other", other_int));
		newsList.setAdapter(adapter);

		initPtrFrameLayout(swipeRefreshLayout, new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		});
		// Posting defers autoRefresh until the view's queue runs it, after this setup has
		// returned.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.autoRefresh();
			}
		});

		// Message 4 calls startResume after 100 ms, so a load starts without a pull gesture.
		handler.sendEmptyMessageDelayed(4, 100);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				tvDataLoadTip.setVisibility(View.GONE);
				break;
			case 1:
				tvDataLoadTip.setVisibility(View.VISIBLE);
				break;
			case 2:
				ToastUtils.show(getActivity(), "取消关注成功!");
				adapter.notifyDataSetChanged();
				BaseConfig.sendUserValueChangeBroadcast(getContext());
				break;
			case 4:
				startResume();
				break;

		}
		// Returning true marks every message as handled here, so the Handler's own handleMessage
		// is not called.
		return true;
	}

	public void onRefresh() {
		startResume();
	}

	private void startResume() {
		HttpManager.getGetModeImpl().getMyFriendsFromNet(userSystem.getUserId(),
				new ResultUICallback<String>(this) {
					@Override
					public void onNext(String json) {
						super.onNext(json);
						// An empty body is treated as a failure. A body that parses to null leaves
						// the rows unchanged.
						if (!TextUtils.isEmpty(json)) {
							list = GsonSingleton.getInstance().fromJson(
									json, new TypeToken<List<UserFriends>>() {
									}.getType());
							if (list != null) {

								adapter.setList(list);
								adapter.notifyDataSetChanged();
								if (list.size() > 0) {
									if (tvDataLoadTip.getVisibility() == View.VISIBLE) {
										tvDataLoadTip.setVisibility(View.GONE);
									}
								} else {

									// An empty array clears the rows and shows the empty tip
									// instead of a blank list.
									tvDataLoadTip.setText(R.string.str_data_empty);
									tvDataLoadTip.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// This is not an IOException, so the empty tip shows only if no list
							// has ever parsed. For example, "" on the first load shows the empty
							// text, while "" on a later reload keeps the old rows.
							onError(new ReturnJsonCodeException("获取失败"));
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						// Network failures always show the failure text, even over rows already on
						// screen.
						if(e instanceof IOException) {
							tvDataLoadTip.setText(R.string.str_data_failed);
							tvDataLoadTip.setVisibility(View.VISIBLE);
						}else {
							if(list==null) {
								tvDataLoadTip.setText(R.string.str_data_empty);
								tvDataLoadTip.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onComplete() {
						super.onComplete();
						// Ends the pull-to-refresh indicator once the request completes.
						swipeRefreshLayout.refreshComplete();
					}
				}.unShowDefaultMessage());
	}

	/**
	 * Binds one row per followed user. `other` equal to 1 hides the unfollow button in every row.
	 */
	class UserAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<UserFriends> list;
		private int other;

		public UserAdapter(Context context, int other) {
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

		public int getCount() {
			// A null list counts as zero rows, so the adapter can be attached before any data
			// arrives.
			if (list != null) {
				return list.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.public_item, null);
				holder = new ViewHolder();
				holder.public_img = (ImageView) convertView
						.findViewById(R.id.public_img);
				holder.public_text = (TextView) convertView
						.findViewById(R.id.public_text);

				holder.public_btn = (RadioButton) convertView
						.findViewById(R.id.public_btn);
				// The label never changes, so it is set once, when the row view is first inflated.
				holder.public_btn.setText("取消关注");
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserFriends uf = list.get(position);

			String avatar = uf.getUserHeadUrl();
			// A relative avatar path gets a fixed media base prepended, so "a.png" becomes that
			// base plus "a.png". Values already starting with "http" pass through unchanged.
			if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
				avatar = "http://img.avatars.example/sm/media/" + avatar;
			}
			// Recycled views may carry the disabled state left by an unfollow request, so each
			// bind enables the button again.
			holder.public_btn.setEnabled(true);
			if (other == 1) {
				holder.public_btn.setVisibility(View.GONE);
			} else {
				holder.public_btn.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().loadCircle(getActivity(), avatar,
					holder.public_img);
			String name = uf.getUserName();
			if (TextUtils.isEmpty(name)) {
				name = "未闻名";
			}
			holder.public_text.setText(name);

			// 点击头像跳转
			if (8 != uf.getUserId() && 3997 != uf.getUserId() && uf.getUserId() != userSystem.getUserId()) {
				holder.public_img.setOnClickListener(new BtnOnClick(uf, position));
			} else {
				// Rows for user ids 8 and 3997, and for the viewing user, get no avatar click and
				// no button.
				holder.public_img.setOnClickListener(null);
				holder.public_btn.setVisibility(View.GONE);
			}

			// 取消关注
			holder.public_btn.setOnClickListener(new BtnOnClick(position));
			return convertView;
		}

		private class ViewHolder {
			private ImageView public_img;
			private TextView public_text;
			private RadioButton public_btn;
		}

		/**
		 * A non-null `uf` marks an avatar click; a null `uf` marks an unfollow-button click.
		 */
		private class BtnOnClick implements View.OnClickListener {
			private UserFriends uf;
			private int position;

			public BtnOnClick(int position) {
				this.position = position;
			}

			public BtnOnClick(UserFriends uf, int position) {
				this.uf = uf;
				this.position = position;
			}

			public void onClick(View v) {
				// 头像跳转
				if (uf != null) {
					ActivityRouter.startUserInfoActivity(context,
							uf.getUserId());
				} else {
					// The shared pos field tells the dialog which row to remove when it is
					// built.
					pos = position;
					createDialog(v);
				}
			}
		}
	}

	private void createDialog(final View view) {
		// The target user is fixed when the dialog is built, so a later change to `pos` does not
		// change whom the dialog removes. `pos` must be a valid index into `list`.
		final UserFriends target = list.get(pos);
		SmDefaultDialog.Builder builder = new SmDefaultDialog.Builder(getContext());
		builder.setMessage(getString(R.string.cancal_hot));
		builder.setPositiveButton(getString(R.string.yes),
				new SmDefaultDialog.OnClickListener() {
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						// The button is disabled while the request runs, which blocks a second
						// request from the same row.
						view.setEnabled(false);
						HttpManager.getPostModelImpl()
								.delFriend(
										userSystem.getUserId(),
										target.getUserId(), new ResultUICallback<String>(this) {
									@Override
									public void onNext(String s) {
										super.onNext(s);
										// Only a body exactly equal to "1" counts as success.
										if (!TextUtils.isEmpty(s) && s.equals("1")) {

											// Removing by object, not by index, takes out the
											// right user even if the rows shifted while the
											// request ran.
											list.remove(target);
											adapter.setList(list);
											adapter.notifyDataSetChanged();

											// The count is lowered by one and clamped at zero, so
											// 0 stays 0 rather than becoming -1.
											int hssl = userSystem.getHssl() - 1;
											if (hssl < 0) {
												hssl = 0;
											}
											userSystem.setHssl(hssl);
											ToastUtils.show(getActivity(), "取消关注成功!");
										} else {
											// Enabling the button again lets the user retry after
											// a failed unfollow.
											view.setEnabled(true);
											ToastUtils.show(getActivity(), "取消关注失败！");
										}
									}

									@Override
									public void onError(Throwable e) {
										super.onError(e);
										view.setEnabled(true);
									}
								});
					}
				});
		builder.show();
	}
}
