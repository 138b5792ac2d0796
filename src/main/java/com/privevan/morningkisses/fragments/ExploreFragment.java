/*
 * Builds the explore screen: a list of categories from ExploreAdapter and a wrapping row of tag
 * chips gathered from recent quotes. Tags come from a two-level single read: the last five Quotes
 * keys, then each matching MainTimeline/<key>/tg node, with the tag names merged into one shared
 * map. Taps on tags or categories open ShowListActivity with the chosen value. Taps on images open
 * NotificationsDialog with the post's details. A shimmer placeholder runs while the fragment is
 * resumed and is hidden when the adapter reports its data loaded.
 */
package com.privevan.morningkisses.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.activitys.ShowListActivity;
import com.privevan.morningkisses.adapters.ExploreAdapter;
import com.privevan.morningkisses.adapters.TagsFirebaseAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ExploreFragment extends Fragment implements TagsFirebaseAdapter.TagsListiner, ExploreAdapter.ExploreListiner {

    private TagsFirebaseAdapter mTagsExploreAdapter;

    private RecyclerView tag_recyclerView;

    private ShimmerFrameLayout mShimmerViewContainer;

    public ExploreFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // mShimmerViewContainer is set in onCreateView, which runs before onResume, so it is
        // non-null here.
        mShimmerViewContainer.startShimmer();
    }

    @Override
    public void onPause() {
        // The shimmer animation is stopped before the superclass call while the fragment is
        // paused.
        mShimmerViewContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        tag_recyclerView = view.findViewById(R.id.tag_recyclerView);

        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        StaggeredGridLayoutManager tag_staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

        tag_recyclerView.setHasFixedSize(true);
        tag_recyclerView.setLayoutManager(tag_staggeredGridLayoutManager);


        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // Lays tags out left to right, wrapping to a new line when a row is full, with each line's
        // items centered vertically.
        FlexboxLayoutManager layoutManagerTag = new FlexboxLayoutManager(getActivity());

        layoutManagerTag.setFlexWrap(FlexWrap.WRAP);
        layoutManagerTag.setFlexDirection(FlexDirection.ROW);
        layoutManagerTag.setJustifyContent(JustifyContent.FLEX_START);
        layoutManagerTag.setAlignItems(AlignItems.CENTER);
        tag_recyclerView.setLayoutManager(layoutManagerTag);

        // With no orderBy, limitToLast(5) takes the five Quotes children with the highest keys,
        // and each is read once.
        mDatabase.child("Quotes").limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The map is shared by every nested callback and holds tag names as keys, so a tag
                // used by several quotes appears only once.
                final Map<String, Boolean> tagMap = new HashMap<>();
                for (DataSnapshot quoteSnapshot : dataSnapshot.getChildren()) {
                    final String key = quoteSnapshot.getKey();
                    if (key != null) {
                        // One read is made per quote key, and the callbacks can arrive in any
                        // order.
                        mDatabase.child("MainTimeline").child(key).child("tg").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                for (DataSnapshot tagSnapshot : dataSnapshot.getChildren()) {
                                    Log.d("tag", Objects.requireNonNull(tagSnapshot.getKey()));
                                    // Only the child keys of tg are used as tag names; their
                                    // values are ignored.
                                    tagMap.put(tagSnapshot.getKey(), true);
                                }

                                // Each callback rebuilds the list from every tag gathered so far.
                                // If quote A has tags love and morning and quote B has morning and
                                // hope, the list holds three tags after both return. HashMap gives
                                // no fixed order.
                                ArrayList<String> tagList = new ArrayList<>(tagMap.keySet());

                                // A new adapter replaces the previous one on each nested callback,
                                // so the chips grow as reads return.
                                mTagsExploreAdapter = new TagsFirebaseAdapter(tagList, ExploreFragment.this);
                                tag_recyclerView.setAdapter(mTagsExploreAdapter);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The category list does not depend on the tag reads and is attached right away.
        recyclerView.setAdapter(new ExploreAdapter(this));

        return view;
    }

    @Override
    public void OnClickTagListiner(String Tag) {

        Intent intent = new Intent(getActivity(), ShowListActivity.class);
        intent.putExtra("tag", Tag);
        startActivity(intent);
    }

    @Override
    public void OnLoadData() {
        mShimmerViewContainer.stopShimmer();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void OnClickExploreCategory(String Key) {

        Intent intent = new Intent(getActivity(), ShowListActivity.class);
        intent.putExtra("category", Key);
        startActivity(intent);

    }

    @Override
    public void OnClickExploreImage(String PostKey, String post, String category, String imageQuote, String type, String AuthorID, Long CreateAt, String user_id) {
        // Skipped when the fragment is detached, since the fragment manager comes from the
        // activity.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("PostKey", PostKey);
            bundle.putString("post", post);
            bundle.putString("AuthorID", AuthorID);
            bundle.putString("imageQuote", imageQuote);
            bundle.putString("category", category);
            bundle.putString("type", type);
            // putLong unboxes CreateAt, so a null creation time throws NullPointerException here.
            bundle.putLong("Create_at", CreateAt);
            bundle.putString("user_id", user_id);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Any dialog already shown under the "dialog" tag is removed in the same transaction,
            // so only one is open at a time.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack lets Back dismiss the dialog by popping this transaction.
            ft.addToBackStack(null);

            // Create and show the dialog.
            NotificationsDialog dialogWriter = NotificationsDialog.newInstance();
            dialogWriter.setArguments(bundle);
            // show adds the dialog to the given transaction under the "dialog" tag and commits it.
            dialogWriter.show(ft, "dialog");
        }

    }

}
