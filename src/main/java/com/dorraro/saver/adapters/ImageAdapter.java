/*
 * Binds status images and videos into RecyclerView rows whose buttons depend on the type string
 * given at construction. In "save" mode, compared ignoring case, rows can be deleted and the move
 * button shares the file. In any other mode delete is hidden, the mFacebook button shares with
 * AppConstant.SHARE_TO_INSTAGRAM, and the move button copies the file into a Saved Status folder
 * and drops the row. Thumbnails load through Glide from the file path, downloads are logged to
 * Firebase Analytics, and removals and taps go to the OnItemClickListener.
 */
package com.dorraro.saver.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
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

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private static final String TAG = ImageAdapter.class.getSimpleName();
    /**
     * Compared with equalsIgnoreCase against "save" on every bind, so "Save" and "SAVE" also
     * select save mode; a null type throws NullPointerException on bind.
     */
    String type;
    FirebaseAnalytics firebaseAnalytics;
    Context context;
    OnItemClickListener onItemClickListener;
    /**
     * Kept by reference, so removals and refresh also change the list the caller passed in.
     */
    private List<FileModel> items;


    public ImageAdapter(Context context, List<FileModel> itemsData, OnItemClickListener onItemClickListener, String type) {
        this.context = context;
        this.items = itemsData;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_v3, parent, false);
        return new ImageAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ImageAdapter.ViewHolder viewHolder, final int position) {
        final FileModel item = items.get(position);
        viewHolder.mSize.setText(item.getFileSize());
        if (item.isVideo()) {
            viewHolder.mDuration.setText("•   " + item.getDuration());
        } else {
            viewHolder.mDuration.setText("");
        }
        // Clears the recycled bitmap first so the previous item's thumbnail is not seen before
        // Glide's placeholder and the new image replace it.
        viewHolder.image.setImageBitmap(null);
        viewHolder.imgPlay.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        viewHolder.mType.setText(item.isVideo() ? R.string.Video : R.string.Image);
        viewHolder.mTime.setText(item.getDate());
        // Glide loads from a file Uri of the item's path, shows the colorAccentTrans colour while
        // loading and centre-crops to the view.
        Glide.with(viewHolder.image.getContext())
                .load(Uri.fromFile(new File(item.getPath())))
                .placeholder(R.color.colorAccentTrans)
                .centerCrop()
                .into(viewHolder.image);
        // The icon set here matches what the mMove handler below does in each mode: share in save
        // mode, copy otherwise.
        if (type.equalsIgnoreCase("save")) {
            viewHolder.mMove.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_share));
            viewHolder.mDelete.setVisibility(View.VISIBLE);
            viewHolder.mFacebook.setVisibility(View.GONE);
        } else {
            viewHolder.mMove.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download));
            viewHolder.mDelete.setVisibility(View.GONE);
            viewHolder.mFacebook.setVisibility(View.VISIBLE);
        }
        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(item.getPath());
                try {
                    AppConstant.deleteFile(context, file);
                    // The index removed is the position captured at bind time. If deleteFile
                    // throws IOException, the row stays and onItemDeleted is not called.
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only after a successful delete and reports the same bind-time index
                // removed above.
                onItemClickListener.onItemDeleted(position);
            }
        });
        // The ringtone button, which opens VideoToAudioActivity, is offered only for video items.
        viewHolder.mRingtone.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        viewHolder.mRingtone.setOnClickListener(view -> context.startActivity(VideoToAudioActivity.Companion.getIntent(context, item.getPath())));
        // Both share buttons hand the path, the video flag and a target constant to
        // AppConstant.shareFile.
        viewHolder.mFacebook.setOnClickListener(view -> AppConstant.shareFile(context, item.getPath(), item.isVideo(), AppConstant.SHARE_TO_INSTAGRAM));

        viewHolder.mWhatsApp.setOnClickListener(view -> AppConstant.shareFile(context, item.getPath(), item.isVideo(), AppConstant.SHARE_TO_WHATSAPP));
        viewHolder.mMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(item.getPath());
                try {
                    // The copy target keeps the source file name inside a "Saved Status" folder
                    // under the external storage root, so /x/abc.jpg goes to that root plus /Saved
                    // Status/abc.jpg.
                    File newFile = new File(Environment.getExternalStorageDirectory().toString() + "/Saved Status/" + file.getName());
                    if (!type.equalsIgnoreCase("save")) {
                        AppConstant.copyFile(context, file, newFile);
                        // In download mode the row leaves this list after the copy and reports the
                        // bind-time index. If copyFile throws, none of this runs and a toast says so.
                        items.remove(position);
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                        Toast.makeText(view.getContext(), "File saved successfully.", Toast.LENGTH_SHORT).show();
                        onItemClickListener.onItemDeleted(position);
                        // Records a download_media event whose download_type is Video or Image,
                        // read from the removed item.
                        Bundle bundle = new Bundle();
                        bundle.putString("download_type", item.isVideo() ? "Video" : "Image");
                        firebaseAnalytics.logEvent("download_media", bundle);
                    } else {
                        // In save mode this button shares instead of copying, using the
                        // SHARE_TO_ALL target.
                        AppConstant.shareFile(context, item.getPath(), item.isVideo(), AppConstant.SHARE_TO_ALL);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "File save failed.", Toast.LENGTH_SHORT).show();
                }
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
        public ImageView imgPlay;
        public TextView mSize;
        public TextView mType;
        public ImageView mDelete;
        public TextView mDuration;
        public TextView mTime;
        public ImageView mMove;
        public ImageView mWhatsApp;
        public ImageView mFacebook;
        public ImageView mRingtone;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            image = itemLayoutView.findViewById(R.id.image);
            imgPlay = itemLayoutView.findViewById(R.id.imgPlay);
            mSize = itemLayoutView.findViewById(R.id.mSize);
            mType = itemLayoutView.findViewById(R.id.mType);
            mDelete = itemLayoutView.findViewById(R.id.mDelete);
            mDuration = itemLayoutView.findViewById(R.id.mDuration);
            mTime = itemLayoutView.findViewById(R.id.mTime);
            mMove = itemLayoutView.findViewById(R.id.mMove);
            mWhatsApp = itemLayoutView.findViewById(R.id.mWhatsApp);
            mFacebook = itemLayoutView.findViewById(R.id.mFacebook);
            mRingtone = itemLayoutView.findViewById(R.id.mRingtone);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's current position, which accounts for rows removed since
                    // binding and is -1 while the holder has no position.
                    onItemClickListener.onItemClicked(getAdapterPosition());
                }
            });
        }

    }

    /**
     * Clears and notifies, then reverses the passed list in place and appends it, so [a, b, c]
     * shows c, b, a and the caller's list is left reversed. A null array leaves the adapter empty.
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
