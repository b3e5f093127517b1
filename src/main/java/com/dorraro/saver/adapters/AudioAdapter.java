/*
 * Binds a list of audio FileModel items into RecyclerView rows with buttons to play, delete,
 * convert through VideoToAudioActivity, share to WhatsApp and share through a chooser. Each row's
 * click handlers capture the FileModel and the position from bind time, while a tap on the image
 * uses the holder's current adapter position. Deletions and plays are reported to the
 * OnItemClickListener passed in, and refresh replaces the whole list.
 */
package com.dorraro.saver.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.saver.R;
import com.dorraro.saver.VideoToAudioActivity;
import com.dorraro.saver.listeners.OnItemClickListener;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.util.AppConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {
    private static final String TAG = "AudioAdapter";
    /**
     * The caller's list is kept by reference, so removals here and refresh change that list too.
     */
    private List<FileModel> items;
    Context context;
    public int sCorner = 4;
    public int sMargin = 1;

    OnItemClickListener onItemClickListener;

    public AudioAdapter(Context context, List<FileModel> itemsData, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.items = itemsData;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AudioAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        return new AudioAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final AudioAdapter.ViewHolder viewHolder, final int position) {
        final FileModel item = items.get(position);
        viewHolder.mSize.setText(item.getFileSize());
        if (item.isVideo()) {
            // Only video items show a duration, prefixed by a bullet; other items get an empty
            // string, so a recycled row does not keep an earlier duration.
            viewHolder.mDuration.setText("•   " + item.getDuration());
        } else {
            viewHolder.mDuration.setText("");
        }
        viewHolder.mType.setText(item.getName());
        viewHolder.mTime.setText(item.getDate());
        viewHolder.mRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens VideoToAudioActivity for this item's file path.
                context.startActivity(VideoToAudioActivity.Companion.getIntent(context, item.getPath()));
            }
        });
        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(item.getPath());
                // The index removed is the position captured when the row was bound. If deleteFile
                // throws IOException, the row stays and onItemDeleted is not called.
                try {
                    AppConstant.deleteFile(context, file);
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only after a successful delete; the listener gets the same bind-time
                // index that was removed.
                onItemClickListener.onItemDeleted(position);
            }
        });
        // Passes the bind-time position, whereas the image tap in ViewHolder uses
        // getAdapterPosition.
        viewHolder.mPlay.setOnClickListener(view -> onItemClickListener.onItemClicked(position));
        viewHolder.mWhatsApp.setOnClickListener(view -> {
            File file = new File(item.getPath());
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        context,
                        "com.codegestures.status.saver.fileprovider", file));
                sharingIntent.setType("audio/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                sharingIntent.setType("audio/*");
            }
            // Limiting the Intent to the WhatsApp package makes startActivity throw
            // ActivityNotFoundException when that app is missing, which becomes a toast below.
            sharingIntent.setPackage("com.whatsapp");
            Log.d(TAG, "onBindViewHolder: " + sharingIntent.getExtras());
            try {
                context.startActivity(sharingIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Install WhatsApp First", Toast.LENGTH_SHORT).show();
            }

        });
        viewHolder.mMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(item.getPath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            context,
                            "com.codegestures.status.saver.fileprovider", file));
                    intent.setType("audio/mp3");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("audio/mp3");
                }
                // The chooser lets the user pick any app that accepts audio/mp3, using the same
                // Uri choice by Android version as the WhatsApp button.
                context.startActivity(Intent.createChooser(intent, "Share with.."));
            }
        });

        // Set the Tag for further access
        viewHolder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView mSize;
        public TextView mType;
        public ImageView mDelete;
        public TextView mDuration;
        public TextView mTime;
        public ImageView mMove;
        public ImageView mWhatsApp;
        public ImageView mRingtone;
        public ImageView mPlay;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            image = itemLayoutView.findViewById(R.id.image);
            mSize = itemLayoutView.findViewById(R.id.mSize);
            mType = itemLayoutView.findViewById(R.id.mType);
            mDelete = itemLayoutView.findViewById(R.id.mDelete);
            mDuration = itemLayoutView.findViewById(R.id.mDuration);
            mTime = itemLayoutView.findViewById(R.id.mTime);
            mMove = itemLayoutView.findViewById(R.id.mMove);
            mWhatsApp = itemLayoutView.findViewById(R.id.mWhatsApp);
            mPlay = itemLayoutView.findViewById(R.id.mPlay);

            mRingtone = itemLayoutView.findViewById(R.id.mRingtone);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition reflects rows removed since binding and is
                    // RecyclerView.NO_POSITION, -1, while the holder has no position.
                    onItemClickListener.onItemClicked(getAdapterPosition());
                }
            });
        }

    }

    /**
     * Clears and notifies, then reverses the passed list in place before appending it. Both the
     * rows and the caller's list end up reversed: [a, b, c] shows c, b, a. A null array leaves the
     * adapter empty.
     */
    public void refresh(ArrayList<FileModel> array) {
        items.clear();
        notifyDataSetChanged();
        if (array != null) {
            Collections.reverse(array);
            items.addAll(array);
        }
        notifyDataSetChanged();
    }

}
