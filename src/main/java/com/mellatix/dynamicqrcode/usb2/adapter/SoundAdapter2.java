/*
 * Binds ImageResponse2 file items to item_sound rows, one row per list entry. Each row's title is
 * "File Name: " followed by the item's filename. Tapping the play icon passes that filename to
 * ActionCallback.actionPlay, and tapping the delete icon passes it to actionDeleteVolume. Holders
 * look up their views once when they are created, and onBindViewHolder reads the list afresh on
 * each call because the list is held by reference.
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
import com.mellatix.dynamicqrcode.usb2.ImageResponse2;

import java.util.List;

public class SoundAdapter2 extends RecyclerView.Adapter<SoundAdapter2.ViewHolder> {
    Context context;
    ActionCallback actionCallback;
    List<ImageResponse2.FilesItem> fileList;

    public SoundAdapter2(Context context, List<ImageResponse2.FilesItem> fileList, ActionCallback actionCallback) {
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
        // The listeners are replaced on every bind and capture this item, so a reused holder
        // always acts on the filename of the row it currently shows.
        ImageResponse2.FilesItem model = fileList.get(position);

        holder.txtTitle.setText("File Name: " + model.getFilename());

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The count comes straight from the shared list, so rows added to or removed from that
        // list are shown once the adapter is notified.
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
