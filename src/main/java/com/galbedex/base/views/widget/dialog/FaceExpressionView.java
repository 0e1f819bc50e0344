/*
 * Shows a seven-column grid of face images with one delete cell after them, and edits the EditText
 * given by setEditText. The adapter maps each cell position to a name in FACES, or to the delete
 * key at the position just past the array. A tap calls insertFace or deleteBackward, and both do
 * nothing until an EditText has been set. Face images are looked up by name at runtime, both in
 * the grid and in the inserted span.
 */
package com.galbedex.base.views.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galbedex.base.R;

/**
 * 表情面板：点击表情在 EditText 的光标处插入表情码 "[名字]"（显示为同名图片，见 ExpressionUtil），
 * 最后一格是删除键。
 */
public class FaceExpressionView extends FrameLayout {

    /**
     * Cells per row. The 13 faces plus the delete cell make 14 cells, which is exactly two full
     * rows.
     */
    private static final int COLUMNS = 7;
    /** 表情图片的名字（drawable 资源名），也是表情码里的名字 */
    private static final String[] FACES = {
            "sm_face_1", "sm_face_2", "sm_face_3", "sm_face_4", "sm_face_5", "sm_face_6",
            "sm_face_7", "sm_face_8", "sm_face_9", "sm_face_10", "sm_face_11", "sm_face_12",
            "sm_face_13"
    };

    private final RecyclerView gridView;
    /**
     * Target of inserts and deletes. It is null until setEditText is called, and while it is null
     * taps are ignored.
     */
    private EditText editText;

    public FaceExpressionView(Context context) {
        this(context, null);
    }

    public FaceExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself (attachToRoot true), so the findViewById below searches
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.face_expression_view, this, true);
        gridView = (RecyclerView) findViewById(R.id.face_expression_grid);
        gridView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        gridView.setAdapter(new FaceAdapter());
    }

    /**
     * 表情插入到的输入框
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * 回到第一页表情
     */
    public void reset() {
        gridView.scrollToPosition(0);
    }

    /**
     * Builds the text code for name and attaches an image span over the whole code so it displays
     * as the picture. The result replaces the current selection, or goes in at the cursor if
     * nothing is selected.
     */
    private void insertFace(String name) {
        if (editText == null) {
            return;
        }
        String code = "[" + name + "]";
        SpannableString span = new SpannableString(code);
        // Resolves the drawable by name at runtime. A result of 0 means no such resource, and the
        // code is then inserted as plain text without an image.
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (resId != 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            if (drawable != null) {
                // Scales the image to 1.2 times the text size so it fits the line; for 40 px text
                // the bounds are 48 by 48.
                int size = (int) (editText.getTextSize() * 1.2f);
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Editable text = editText.getText();
        // getSelectionStart/End return -1 when there is no cursor, so they are clamped to 0. The
        // selection can run backwards, so min and max put the ends in order; e.g. start 7, end 3
        // replaces the range 3..7.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), span);
    }

    /**
     * Sends a full DEL key press, down then up, so the EditText handles it as a backspace press.
     */
    private void deleteBackward() {
        if (editText != null) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }

    private class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_expression_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.face_expression_item_iv);
            // Position FACES.length (13) is the extra last cell, the delete key. The return stops
            // it from indexing FACES past its end.
            if (position == FACES.length) {
                imageView.setImageResource(R.drawable.face_expression_delete);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBackward();
                    }
                });
                return;
            }
            // Declared final so the click listener can capture it. The listener is replaced on
            // every bind, so a recycled cell always inserts the face it currently shows.
            final String name = FACES[position];
            // Uses the same runtime name lookup as insertFace; a name with no matching drawable
            // gives 0.
            int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            imageView.setImageResource(resId);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertFace(name);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than FACES, for the delete cell.
            return FACES.length + 1;
        }
    }
}
