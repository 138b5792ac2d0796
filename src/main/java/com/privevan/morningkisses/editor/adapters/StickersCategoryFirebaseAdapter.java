package com.privevan.morningkisses.editor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.StickerCategoryModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

/**
 * Binds the sticker categories under PhotoEditor/Stickers: icon (URL) and name. A click passes
 * the node's key, the child the caller reads the category's Stickers from.
 */
public class StickersCategoryFirebaseAdapter extends FirebaseRecyclerAdapter<StickerCategoryModel, StickersCategoryFirebaseAdapter.StickerCategoryViewHolder> {

    private ClickListenerSticker mClickListenerSticker;

    public StickersCategoryFirebaseAdapter(@NonNull FirebaseRecyclerOptions<StickerCategoryModel> options, ClickListenerSticker clickListenerSticker) {
        super(options);
        this.mClickListenerSticker = clickListenerSticker;
    }

    @Override
    protected void onBindViewHolder(@NonNull final StickerCategoryViewHolder viewHolder, int position, @NonNull StickerCategoryModel model) {

        viewHolder.category_name.setText(model.getName());
        Glide.with(viewHolder.mView.getContext())
                .load(model.getURL())
                .apply(new RequestOptions().centerInside())
                .into(viewHolder.category_icon);

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                mClickListenerSticker.clickSticker(view, position, getRef(position).getKey());
            }
        });
    }

    @NonNull
    @Override
    public StickerCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_category, viewGroup, false);
        return new StickerCategoryViewHolder(view);
    }

    class StickerCategoryViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageView category_icon;
        TextView category_name;

        StickerCategoryViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            category_icon = mView.findViewById(R.id.category_icon);
            category_name = mView.findViewById(R.id.category_name);
        }
    }

    /**
     * Implemented by StickersFragment and StickersSettingActivity.
     */
    public interface ClickListenerSticker {
        void clickSticker(View view, int position, String category);
    }
}
