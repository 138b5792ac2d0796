/*
 * FirebaseUI adapter that binds AuthorsModel snapshots to rows showing a name, an info text and an
 * image fetched from Firebase Storage under "Authors/". A row click resolves that row's database
 * key and forwards it, with the author's name, to a ClickListenerAuthor. clear() empties the local
 * snapshot list and tells the RecyclerView that those rows are gone.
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
import com.privevan.morningkisses.models.AuthorsModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class AuthorsFirebaseAdapter extends FirebaseRecyclerAdapter<AuthorsModel, AuthorsFirebaseAdapter.AuthorsViewHolder> {

    /**
     * A single storage instance is held by the adapter and read by every view holder when it
     * builds its root reference.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance();

    private ClickListenerAuthor mClickListenerAuthor;
    public AuthorsFirebaseAdapter(@NonNull FirebaseRecyclerOptions<AuthorsModel> options, ClickListenerAuthor clickListenerAuthor) {
        super(options);
        this.mClickListenerAuthor = clickListenerAuthor;
    }

    @Override
    protected void onBindViewHolder(@NonNull AuthorsViewHolder viewHolder, int position, @NonNull final AuthorsModel model) {

        viewHolder.setAuthorName(model.getName());
        viewHolder.setAuthorWikiInfo(model.getWikiInfo());

        // No image load starts when the image name is absent; the placeholder is shown.
        if (model.getImageName() != null) {
            viewHolder.setImageAuthor(model.getImageName());
        } else {
            // Clearing first stops an earlier load, started for another author, from landing in
            // this recycled row.
            Glide.with(viewHolder.mView.getContext()).clear(viewHolder.author_image);
            viewHolder.author_image.setImageResource(R.mipmap.ic_launcher);
        }

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Key and position are read when the click happens, through getAdapterPosition, so
                // they follow the row's current place rather than the position at bind time. The
                // label sent is the fixed string "author_name".
                String clickAuthorKey = getRef(viewHolder.getAdapterPosition()).getKey();
                mClickListenerAuthor.clickAuthor(view, viewHolder.getAdapterPosition(), clickAuthorKey, model.getName(), "author_name");
            }
        });
    }

    @NonNull
    @Override
    public AuthorsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View authorsView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_authors, viewGroup, false);
        return new AuthorsViewHolder(authorsView);
    }

    class AuthorsViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView author_name, author_wikiInfo;
        ImageView author_image;

        AuthorsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            author_name = mView.findViewById(R.id.author_name);
            author_image = mView.findViewById(R.id.author_image);
            author_wikiInfo = mView.findViewById(R.id.author_wikiInfo);
        }
        /**
         * Each holder gets a root storage reference when it is constructed, and image names are
         * resolved beneath it as "Authors/<name>".
         */
        StorageReference storageRef = storage.getReference();

        void setAuthorName(String name) {
            author_name.setText(name);
        }

        void setAuthorWikiInfo(String wikiInfo) {
            author_wikiInfo.setText(wikiInfo);
        }
        void setImageAuthor(String imageAuthor) {

            if(mView.getContext() != null){
                // The image is disk-cached in all forms, center-cropped and shown over the
                // launcher placeholder, with a 10% thumbnail first. clearOnDetach clears the
                // request when the view detaches and restarts it when the view reattaches.
                Glide.with(mView.getContext())
                        .load(storageRef.child("Authors/" + imageAuthor))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .placeholder(R.mipmap.ic_launcher))
                        .thumbnail(0.1f)
                        .into(author_image)
                        .clearOnDetach();
            }

        }
    }

        public void clear() {
        // The size is read before clearing, since afterwards it would be 0. For example, 5 rows
        // give notifyItemRangeRemoved(0, 5).
        int size = getSnapshots().size();
        getSnapshots().clear();
        notifyItemRangeRemoved(0, size);
    }
}
