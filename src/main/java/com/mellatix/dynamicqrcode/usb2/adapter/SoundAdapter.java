/*
 * Shows a list of file items as RecyclerView rows built from item_sound, one row per list entry.
 * onCreateViewHolder inflates a row and the ViewHolder looks up its title and two icons once.
 * onBindViewHolder then writes the item's filename into the title and connects the play and delete
 * icons to the shared ActionCallback, passing that filename. The list is kept by reference, so the
 * row count and row contents are read from it whenever RecyclerView asks.
 */
package com.mellatix.dynamicqrcode.usb2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.dynamicqrcode.R;
import com.mellatix.dynamicqrcode.interfaces.ActionCallback;
import com.mellatix.dynamicqrcode.usb2.ImageResponse;

import java.util.List;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.ViewHolder> {
    Context context;
    ActionCallback actionCallback;
    List<ImageResponse.FilesItem> fileList;

    public SoundAdapter(Context context, List<ImageResponse.FilesItem> fileList, ActionCallback actionCallback) {
        this.context = context;
        this.fileList = fileList;
        this.actionCallback = actionCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click listeners capture this position's item, so a recycled holder gets new
        // listeners on every bind instead of keeping the filename of the row it showed before.
        ImageResponse.FilesItem model = fileList.get(position);

        holder.txtTitle.setText("File Name: " + model.getFilename());

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives only the filename, not the item or its position.
                actionCallback.actionDeleteVolume(model.getFilename());
            }
        });
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCallback.actionPlay(model.getFilename());
            }
        });


    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        ImageView ivPlay, ivDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            ivPlay = itemView.findViewById(R.id.ivPlay);
        }
    }
}
