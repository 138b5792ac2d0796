/*
 * FirebaseUI adapter that binds CategorysModel snapshots to rows showing a category name and an
 * image that Glide loads straight from the model's URL. Tapping a row forwards the displayed
 * category name and the row's current position to a ClickListenerCategory.
 */
package com.privevan.morningkisses.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.models.CategorysModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

public class CategorysFirebaseAdapter extends FirebaseRecyclerAdapter<CategorysModel, CategorysFirebaseAdapter.CategorysViewHolder> {

    private ClickListenerCategory mClickListenerCategory;
    public CategorysFirebaseAdapter(@NonNull FirebaseRecyclerOptions<CategorysModel> options, ClickListenerCategory clickListenerCategory) {
        super(options);
        this.mClickListenerCategory = clickListenerCategory;
    }

    @Override
    protected void onBindViewHolder(@NonNull CategorysViewHolder viewHolder, int position, @NonNull final CategorysModel model) {

        viewHolder.setCategoryName(model.getCategory());

        if (model.getImage() != null) {
            viewHolder.setImageCategory(model.getImage());
        } else {
            // Without a URL, the row's previous Glide request is cleared and the launcher icon is
            // set, so a recycled row doesn't keep another category's image.
            Glide.with(viewHolder.mView.getContext()).clear(viewHolder.category_image);
            viewHolder.category_image.setImageResource(R.mipmap.ic_launcher);
        }

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category sent is the text now in the row's name view, which onBindViewHolder
                // set from model.getCategory(). The label is the fixed string "author_name".
                mClickListenerCategory.clickCategory(view, viewHolder.getAdapterPosition(), viewHolder.category_txt.getText().toString(), "author_name");
            }
        });
    }

    @NonNull
    @Override
    public CategorysViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View categorysView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new CategorysViewHolder(categorysView);
    }

    class CategorysViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mView;
        TextView category_txt;
        ImageView category_image;
        CategorysViewHolder (View itemView){
            super(itemView);
            mView = itemView;
            category_txt = mView.findViewById(R.id.category_name);
            category_image = mView.findViewById(R.id.category_image);
        }

        void setCategoryName(String category) {
            category_txt.setText(category);
        }

        void setImageCategory(String categoryUrl) {

            // No placeholder is set here. A 10% thumbnail loads first, results are disk-cached in
            // all forms, and clearOnDetach clears the load while the row is detached and restarts
            // it on reattach.
            Glide.with(mView.getContext())
                    .load(categoryUrl)
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(category_image)
                    .clearOnDetach();
        }

        @Override
        public void onClick(View v) {

        }
    }

}
