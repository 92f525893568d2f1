/*
 * Shows the chosen photo paths as thumbnails in a RecyclerView, followed by one add-photo tile
 * while fewer than four photos are chosen. getItemCount adds that extra slot. onBindViewHolder
 * fills each slot with either a file URI or the add_photo image and stores the position in the
 * view's tag. The click listener set in onCreateViewHolder reads the tag back to report which slot
 * was tapped. The list is the one the constructor receives, so the caller's changes to it appear
 * after the adapter is notified.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordatix.communityclient.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A {@link RecyclerView.Adapter} to display thumb.
 */
public class SelectedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Number of photos at which the add tile is left out of the count.
     */
    private final static int MAX_SELECT_COUNT = 4;
    private Context mContext;
    private ArrayList<String> photoPaths = new ArrayList<String>();
    private LayoutInflater inflater;
    private OnPhotoItemClickListener onPhotoItemClickListener;


    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener){
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }

    public interface OnPhotoItemClickListener {
        void onPhotoClick(View v, int pos);
    }

    public SelectedPhotoAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
        this.photoPaths = list;
        inflater = LayoutInflater.from(context);
        Log.e("+++++++++++" , "SelectedPhotoAdapter");
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            Log.e("+++PhotoViewHolder+++" , "+++PhotoViewHolder+++");
            ivPhoto = (SimpleDraweeView) itemView.findViewById(R.id.iv_simple_photo);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_caption_selected_photo, viewGroup, false);
        final SelectedPhotoAdapter.PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        // Attached once per holder rather than on each bind. Because the position comes from the
        // tag written in onBindViewHolder, a recycled holder reports its current slot.
        photoViewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener has been registered.
                if(onPhotoItemClickListener != null) {
                    Log.e("+++++++++++" , "SelectedPhotoAdapter222222");
                    onPhotoItemClickListener.onPhotoClick(v, (int) v.getTag());
                }
                Log.e("+++++++++++" , "SelectedPhotoAdapter333333");
            }
        });
        Log.e("+++++++++++" , "SelectedPhotoAdapter1111111");
        return photoViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("+++++++++++" , "+++photoPaths222222222+++");
        SelectedPhotoAdapter.PhotoViewHolder viewHolder = (SelectedPhotoAdapter.PhotoViewHolder) holder;
        Log.e("+++++++++++" , "photoPaths="+photoPaths.size());
        // The slot just past the last path is the add tile.
        if(position == photoPaths.size()){
            Log.e("+++++++++++" , "photoPaths");
            viewHolder.ivPhoto.setImageResource(R.mipmap.add_photo);
            if (position == MAX_SELECT_COUNT) {
                viewHolder.ivPhoto.setVisibility(View.GONE);
            }
        }else{
            // Each entry is a local file path, which is turned into a file URI for the drawee
            // view.
            Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
            viewHolder.ivPhoto.setImageURI(uri);

        }

        // Stored as an Integer and unboxed by the click listener to identify the slot.
        viewHolder.ivPhoto.setTag(position);
    }

    @Override
    public int getItemCount() {
        // For example, 2 paths give 3 items (two photos plus the add tile), while 4 paths give 4
        // items with no add tile.
        return photoPaths.size() == MAX_SELECT_COUNT ? MAX_SELECT_COUNT : photoPaths.size() + 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
