/*
 * Shows album files as a grid of square thumbnails, each with a selection checkbox and a video
 * mark. The adapter keeps its own list, filled by setFiles, and sizes every cell from
 * availableWidth, columnCount and a fixed gap. A checkbox tap goes to an AlbumItemClickListener
 * bound to that file and holder. That listener hands the file to
 * onItemClickListener.onAlbumSelected with a SelectResultCallback, which redraws the same holder's
 * checkbox once the outcome is reported.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.album.OnFileClickListener;
import logging.Logger2;
import images.ImageLoader;
import com.evernote.database.dao.DimensionUtil;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starting resource id that SelectResultCallback uses before it picks the selected or
     * unselected drawable.
     */
    public static final int DEFAULT_VALUE = 0;

    static {
        Logger2.getLogger(AlbumFileAdapter.class);
    }

    class AlbumItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;

        private ImageView image;

        ImageView checkBox;

        private ImageView videoMark;

        public AlbumItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.album_item_imge);
            checkBox = itemView.findViewById(R.id.album_item_check_box);
            videoMark = itemView.findViewById(R.id.album_item_video_mark);
            layout = itemView.findViewById(R.id.album_item_layout);
        }
    }

    private Context context;

    private List<AlbumFile> files;

    /**
     * Package-visible so AlbumItemClickListener can read it when a checkbox is tapped; while it is
     * null, taps do nothing.
     */
    OnFileClickListener onItemClickListener;

    private int columnCount;

    /**
     * Width in pixels that the cells share; it starts from the configuration's screen width in dp
     * passed through DimensionUtil.dpToPx, and setAvailableWidth replaces it.
     */
    private float availableWidth;

    public AlbumFileAdapter(Context context, int columnCount) {
        this.context = context;
        files = new ArrayList<>();
        this.columnCount = columnCount;
        availableWidth = DimensionUtil.dpToPx(context, context.getResources()
                .getConfiguration().screenWidthDp);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; nothing is notified here.
     */
    public void setFiles(List<AlbumFile> files) {
        this.files.clear();
        this.files.addAll(files);
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    public void setOnItemClickListener(OnFileClickListener listener) {
        onItemClickListener = listener;
    }

    public void setAvailableWidth(float width) {
        this.availableWidth = width;
        Log.d("AlbumFileAdapter_set", width + " ");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final AlbumFile file = files.get(position);

        // A null entry returns before any view is touched, so the holder keeps whatever it showed
        // before.
        if(file == null) {
            return;
        }

        float width = availableWidth;
        int itemGapValue = context.getResources().getDimensionPixelSize(R.dimen.album_4_dp);

        AlbumItemViewHolder albumHolder = (AlbumItemViewHolder) holder;

        ViewGroup.LayoutParams params = albumHolder.layout.getLayoutParams();
        // The cast applies to the remaining width before the integer division: with width 1080, a
        // 12 px gap and 4 columns, 1080 - 12 * 5 = 1020 and 1020 / 4 = 255 px per side.
        int tmp = (int) (width - itemGapValue * (columnCount + 1)) / columnCount;
        params.width = tmp;
        params.height = tmp;

        albumHolder.layout.setLayoutParams(params);

        ImageLoader.load(albumHolder.image, file.getThumbPath());

        int imageId = R.drawable.vd_album_unselect;
        if(file.isChecked()) {
            imageId = R.drawable.vd_album_select;
        }
        albumHolder.checkBox.setImageResource(imageId);
        // A new listener on each bind ties the tap to this file and holder, so a recycled holder
        // never acts on its previous file.
        albumHolder.checkBox.setOnClickListener(new AlbumItemClickListener(this, file, holder));

        if(file.isVideo()) {
            albumHolder.videoMark.setVisibility(View.VISIBLE);
        } else {
            albumHolder.videoMark.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_all_files,
                parent, false);
        return new AlbumItemViewHolder(view);
    }
}
