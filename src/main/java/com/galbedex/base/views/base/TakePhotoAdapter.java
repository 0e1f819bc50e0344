/*
 * Binds a list of image paths or addresses to a grid and adds one trailing add cell while more
 * images are allowed. Image cells load through ImageLoader, tied to the fragment when one was
 * given and otherwise to the activity. Clicks on an image open either the read-only viewer or the
 * editable image page via TakePhotoUtil. The add cell opens a two-item dialog that hands the
 * ITakePhoto entry point to TakePhotoUtil. Drag reordering, once attached, swaps entries directly
 * in the caller's list, so the adapter and its owner share that list and its order.
 */
package com.galbedex.base.views.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chenenyu.router.Router;
import com.galbedex.base.R;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.photo.CropOptions;
import com.galbedex.base.views.photo.ITakePhoto;
import com.galbedex.net.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已选图片的九宫格（布局 take_photo_adapter_item）：图片后面跟一个“添加”格（图片数少于上限且不是只读时），
 * 点“添加”选择拍照或从相册选图（有 CropOptions 时选一张并裁剪），结果回到页面的 onGetPhoto；
 * 点图片打开图片页查看、删除，保留下来的列表回到页面的 onModifyPhoto；只读（setJustShow）时只查看大图。
 * attachToRecyclerViewForDrag 后可以拖动图片调整顺序。图片列表就是 setImages 传入的那个列表，不复制。
 */
public class TakePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The add cell is always the single position just after the last image, so the view type
     * follows from position alone.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private final Activity activity;
    private final Fragment fragment;
    /**
     * When null the adapter is display-only: no add cell is shown and clicks open the viewer.
     */
    private final ITakePhoto takePhoto;
    private List<String> images = new ArrayList<>();
    /**
     * Read by getItemCount and by the gallery picker. Changing it does not refresh the grid by
     * itself.
     */
    private int limit = 9;
    private boolean fromNet;
    /**
     * Only consulted while fromNet is true.
     */
    private boolean allFromNet = true;
    private boolean justShow;
    private CropOptions cropOptions;

    public TakePhotoAdapter(Activity activity, ITakePhoto takePhoto) {
        this.activity = activity;
        this.fragment = null;
        this.takePhoto = takePhoto;
    }

    public TakePhotoAdapter(Fragment fragment, ITakePhoto takePhoto) {
        // Taken once here. A fragment that is not yet attached gives a null activity, which makes
        // the add dialog do nothing.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.takePhoto = takePhoto;
    }

    /**
     * 显示的图片（本地路径或网络地址），保留这个列表本身
     */
    public void setImages(List<String> images) {
        // A null argument becomes a fresh empty list, so images is never null afterwards.
        this.images = images == null ? new ArrayList<String>() : images;
        notifyDataSetChanged();
    }

    /**
     * 最多几张图
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * 图片是服务器上的地址
     */
    public void setFromNet(boolean fromNet) {
        setFromNet(fromNet, true);
    }

    /**
     * @param fromNet    有服务器上的图片
     * @param allFromNet 全部是服务器地址；false 时按每一项是否以 http 开头区分本地文件和网络地址
     */
    public void setFromNet(boolean fromNet, boolean allFromNet) {
        this.fromNet = fromNet;
        this.allFromNet = allFromNet;
        notifyDataSetChanged();
    }

    /**
     * 只读：没有“添加”格，点图片只查看大图
     */
    public void setJustShow(boolean justShow) {
        this.justShow = justShow;
        notifyDataSetChanged();
    }

    /**
     * 添加图片时按这个参数裁剪（一次选一张）
     */
    public void setCropOptions(CropOptions cropOptions) {
        this.cropOptions = cropOptions;
    }

    /**
     * 长按拖动图片调整顺序（“添加”格不能拖动）
     */
    public void attachToRecyclerViewForDrag(RecyclerView recyclerView) {
        // ItemTouchHelper's default long-press drag is used. Swipe directions are 0, so items
        // cannot be swiped away.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 makes the holder undraggable, which keeps the add cell fixed at the
                // end and freezes a read-only grid.
                if (justShow || viewHolder.getItemViewType() == TYPE_ADD) {
                    return 0;
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                // Positions can be -1 while the list is changing, and a drop onto the add cell
                // would use an index past the image list, so both are refused.
                if (to.getItemViewType() == TYPE_ADD || fromPosition < 0 || toPosition < 0
                        || fromPosition >= images.size() || toPosition >= images.size()) {
                    return false;
                }
                // The swap is done on the shared list itself, so the owner sees the new order
                // without any callback.
                Collections.swap(images, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }

    private boolean showAddItem() {
        // Example: limit 9 with 3 images gives 4 items, with the add cell at position 3. With 9
        // images, or a limit below the image count, there is no add cell.
        return !justShow && takePhoto != null && images.size() < limit;
    }

    @Override
    public int getItemCount() {
        return images.size() + (showAddItem() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < images.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.take_photo_adapter_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.take_photo_item_iv);
        if (getItemViewType(position) == TYPE_ADD) {
            imageView.setImageResource(R.drawable.take_photo_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDialog();
                }
            });
            return;
        }
        String image = images.get(position);
        boolean net = fromNet && (allFromNet || image.startsWith("http"));
        if (net) {
            String url = image.startsWith("http") ? image : HttpStringUtil.getImageRealUrl(image);
            if (fragment != null) {
                ImageLoader.getInstance().load(fragment, url, imageView, R.drawable.take_photo_default);
            } else {
                ImageLoader.getInstance().load(activity, url, imageView, R.drawable.take_photo_default);
            }
        } else {
            Uri uri = Uri.fromFile(new File(image));
            if (fragment != null) {
                ImageLoader.getInstance().load(fragment, uri, imageView, R.drawable.take_photo_default);
            } else {
                ImageLoader.getInstance().load(activity, uri, imageView, R.drawable.take_photo_default);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because dragging moves holders without
                // rebinding them, so the bound position can be stale. The range check drops -1 and
                // the add cell.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < images.size()) {
                    openImage(index);
                }
            }
        });
    }

    private void openImage(int position) {
        // Read-only path: relative names become HD addresses only when everything comes from the
        // net. Every other entry, including local paths, is passed unchanged.
        if (justShow || takePhoto == null) {
            String[] urls = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                String image = images.get(i);
                urls[i] = fromNet && !image.startsWith("http") && allFromNet ? HttpStringUtil.getHDImageRealUrl(image) : image;
            }
            if (fragment != null) {
                TakePhotoUtil.openImagesShower(fragment, urls, position);
            } else {
                TakePhotoUtil.openImagesShower(activity, urls, position);
            }
            return;
        }
        // A copy is sent, so nothing the image page does reaches this list directly.
        ArrayList<String> list = new ArrayList<>(images);
        if (fragment == null) {
            TakePhotoUtil.openImageSelectPage(activity, list, position);
            return;
        }
        // 结果要回到 Fragment 的 onActivityResult
        Context context = fragment.getContext();
        // A detached fragment has no context, and the click is then ignored.
        if (context == null) {
            return;
        }
        Intent intent = Router.build(ActivityRouterConfig.ACTIVITY_IMAGE_PAGE).getIntent(context);
        // If the router yields no intent, the click is ignored.
        if (intent != null) {
            intent.putStringArrayListExtra(TakePhotoUtil.EXTRA_IMAGES, list);
            intent.putExtra(TakePhotoUtil.EXTRA_POSITION, position);
            fragment.startActivityForResult(intent, TakePhotoUtil.REQUEST_CODE_IMAGE_PAGE);
        }
    }

    private void showAddDialog() {
        // Guards the constructor cases where no activity or no entry point was given.
        if (activity == null || takePhoto == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 0 is the first dialog item (camera); any other index is the
                        // gallery. With cropOptions set, both paths take one image and crop it.
                        if (which == 0) {
                            if (cropOptions != null) {
                                TakePhotoUtil.takePhotoAndCrop(activity, takePhoto, cropOptions);
                            } else {
                                TakePhotoUtil.takePhoto(activity, takePhoto);
                            }
                        } else {
                            if (cropOptions != null) {
                                TakePhotoUtil.pickImageAndCrop(activity, takePhoto, cropOptions);
                            } else {
                                // Asks only for the free slots; for example, limit 9 with 3 images
                                // requests at most 6.
                                TakePhotoUtil.pickImages(activity, takePhoto, limit - images.size());
                            }
                        }
                    }
                }).show();
    }
}
