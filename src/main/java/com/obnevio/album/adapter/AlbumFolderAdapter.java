/*
 * Lists album folders as rows that show the file count and name, a radio button mirroring the
 * folder's checked flag and a preview of the folder's first file. The folder list is held by
 * reference, not copied. Taps on a row or its radio button go from FolderViewHolder.onClick to a
 * FolderClickForwarder. The forwarder passes the view and position to the adapter's
 * onItemClickListener as it stands at tap time, so a listener set after the rows exist still gets
 * the clicks.
 */
package com.obnevio.album.adapter;

import util.ApiHelpers;

import app.album.OnItemClickListener;

import images.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.evertask.R;

import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter {

    private List<AlbumFolder> folders;

    /**
     * Package-visible for FolderClickForwarder; while it is null, taps are ignored.
     */
    OnItemClickListener onItemClickListener;

    private LayoutInflater inflater;

     public AlbumFolderAdapter(Context context, List<AlbumFolder> folders) {
         inflater = LayoutInflater.from(context);
         this.folders = folders;
     }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        // The folder is looked up by the holder's adapter position rather than by the position
        // argument.
        int layoutPosition = viewHolder.getAdapterPosition();
        AlbumFolder folder = folders.get(layoutPosition);
        viewHolder.bind(folder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.album_dialog_folder_item, parent, false);
        // Each holder gets its own forwarder, which reads the adapter's listener only when a tap
        // happens.
        return new FolderViewHolder(view, new FolderClickForwarder(this));
    }

    class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;

        private TextView title;

        private AppCompatRadioButton checkBox;

        private OnItemClickListener listener;

        private FolderViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            image = itemView.findViewById(R.id.iv_gallery_preview_image);
            title = itemView.findViewById(R.id.tv_gallery_preview_title);
            checkBox = itemView.findViewById(R.id.rb_gallery_preview_check);
            // Both the radio button and the whole row send taps to the same onClick, which passes
            // on the view that was tapped.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        public void bind(AlbumFolder folder) {
            // The folder must hold at least one file, since owner.get(0) below throws
            // IndexOutOfBoundsException on an empty list.
            final List<AlbumFile> owner = folder.getAlbumFiles();
            final String name = folder.getName();
            // For a folder named Camera with 12 files, the title reads (12) Camera.
            final StringBuilder title = ApiHelpers.newBuilderWith("(").append(owner.size())
                .append(") ").append(name);
            this.title.setText(title.toString());
            boolean checked = folder.isChecked();
            this.checkBox.setChecked(checked);
            ImageLoader.load(this.image, owner.get(0).getPath());
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
