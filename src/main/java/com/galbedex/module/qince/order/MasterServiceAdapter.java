/*
 * Binds a list of master service types to a RecyclerView with two row kinds. getRealItemType marks
 * an entry whose stid is -1 as an image row and every other entry as a service row.
 * onCreateItemViewHolder inflates the matching layout, and bindItem fills it from the same
 * getData() entry, loading images through ImageLoader after resolving their real URLs.
 */
package com.galbedex.module.qince.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.module.qince.R;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmMasterType;

public class MasterServiceAdapter extends BaseRVAdapter<SmMasterType> {
    /**
     * Supplies the layout inflater for new rows and the context for image loading.
     */
    private BaseActivity activity;

    private final static int TYPE_IMAGE = 1;
    private final static int TYPE_SERVICE = 2;

    public MasterServiceAdapter(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Any type other than TYPE_SERVICE, including TYPE_IMAGE, gets the image layout. Views are
     * inflated against parent without being attached, so RecyclerView can add them itself.
     */
    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == TYPE_SERVICE) {
            v = activity.getLayoutInflater().inflate(R.layout.item_master_info_service_item, parent, false);
        } else {
            v = activity.getLayoutInflater().inflate(R.layout.item_master_info_service_item_image, parent, false);
        }

        return new SparseArrayViewHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindItem((SparseArrayViewHolder) holder, position, viewType);
    }

    /**
     * position indexes getData() directly. viewType must be the one getRealItemType gave for that
     * position, or the view ids looked up here are missing from the inflated layout.
     */
    protected void bindItem(SparseArrayViewHolder holder, int position, int viewType) {
        SmMasterType data = getData().get(position);

        if (viewType == TYPE_SERVICE) {
            String title = data.getTitle();
            String price = data.getPristr();
            String content = data.getContent();
            // Example: a count of 12 yields "已有12人咨询过".
            String tag = "已有" + data.getCount() + "人咨询过";
            holder.setText(R.id.item_master_service_type_tv, title)
                    .setText(R.id.item_master_service_price_tv, price)
                    .setText(R.id.item_master_service_introduce_tv, content)
                    .setText(R.id.item_master_service_tips_tv, tag);
            ImageView icon = (ImageView) holder.getView(R.id.item_master_service_icon_iv);
            String iconUrl = HttpStringUtil.getImageRealUrl(data.getImgurl());
            ImageLoader.getInstance().load(activity, iconUrl, icon);
        } else {
            ImageView icon = (ImageView) holder.getView(R.id.item_bg_layout);
            String iconUrl = HttpStringUtil.getImageRealUrl(data.getBigimg());
            // Only image rows pass a placeholder drawable, icon_default_vertical, to the loader.
            ImageLoader.getInstance().load(activity, iconUrl, icon, R.drawable.icon_default_vertical);
        }

        // The divider may be absent from the inflated layout, hence the null check. Both
        // visibilities are set because recycled holders keep their old state. With 4 items,
        // position 3 hides the divider and positions 0 to 2 show it.
        if (holder.getView(R.id.item_master_line2) != null) {
            if (position == getItemCount() - 1) {
                holder.getView(R.id.item_master_line2).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.item_master_line2).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * stid -1 marks an image row; every other stid, including 0, gives a service row.
     */
    @Override
    public int getRealItemType(int position) {
        SmMasterType type = getData().get(position);
        if (type.getStid() == -1) {
            return TYPE_IMAGE;
        }
        return TYPE_SERVICE;
    }

}
