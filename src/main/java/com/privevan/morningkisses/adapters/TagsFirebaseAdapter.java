/*
 * Shows a list of tag strings as tappable text items and passes the text of a tapped item to a
 * TagsListiner. The adapter keeps the caller's list rather than a copy, so changes to it show only
 * after the adapter is notified. The item views come from the item_tag layout.
 */
package com.privevan.morningkisses.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

public class TagsFirebaseAdapter extends RecyclerView.Adapter<TagsFirebaseAdapter.TagsViewHolder> {
    /**
     * Read on every bind, count and tap, so its size and order decide what each position shows.
     */
    private ArrayList<String> tags;
    private TagsListiner mTagsListiner;

    public TagsFirebaseAdapter(ArrayList<String> tags, TagsListiner mTagsListiner) {
        this.tags = tags;
        this.mTagsListiner = mTagsListiner;
    }

    @NonNull
    @Override
    public TagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new TagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TagsViewHolder holder, int position) {
        holder.txt_tag.setText(tags.get(position));
        holder.txt_tag.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The position is read when the tap happens, not when the row was bound, so a row
                // that has moved since binding still reports the tag it now shows.
                mTagsListiner.OnClickTagListiner(tags.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public interface TagsListiner {
        void OnClickTagListiner(String tag);
    }

    class TagsViewHolder extends RecyclerView.ViewHolder {
        TextView txt_tag;
        View mView;

        TagsViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            txt_tag = mView.findViewById(R.id.txt_tag);
            // The flexbox settings apply only when the text view's layout params are flexbox ones;
            // the tag then grows to fill spare room on its line and sits at the line's end. Any
            // other params are left as inflated.
            ViewGroup.LayoutParams lp = txt_tag.getLayoutParams();
            if (lp instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams flexboxlp = (FlexboxLayoutManager.LayoutParams) lp;
                flexboxlp.setFlexGrow(1.0f);
                flexboxlp.setAlignSelf(AlignItems.FLEX_END);
            }
        }
    }
}
