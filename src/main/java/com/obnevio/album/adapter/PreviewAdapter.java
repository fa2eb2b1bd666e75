/*
 * Pages through album files full screen, one zoomable image per page. Each page is inflated fresh,
 * and its image is loaded from the file's path and wrapped in a PhotoViewAttacher whose tap and
 * long-press events come back to this adapter. The adapter then forwards both as onClick calls to
 * the click and long-click listeners the caller set.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.widget.AttacherImageView;
import com.obnevio.evertask.R;

import java.util.List;

import images.ImageLoader;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener,
        View.OnLongClickListener {

    private Context context;

    private List<AlbumFile> files;

    /**
     * Both listeners are View.OnClickListener, so a long press is forwarded as a plain onClick.
     */
    private View.OnClickListener onLongClickListener, onClickListener;

    public PreviewAdapter(Context context, List<AlbumFile> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Callback from the attacher for a tap on the photo; forwards only the view.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setOnLongClickListener(View.OnClickListener listener) {
        onLongClickListener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View inflate = View.inflate(context, R.layout.layout_album_preview_item, null);

        AttacherImageView imageView = inflate.findViewById(R.id.album_preview_image);
        ImageLoader.load(imageView, files.get(position).getPath());

        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

        attacher.setOnPhotoTapListener(this);
        attacher.setOnLongClickListener(this);

        imageView.setAttacher(attacher);

        ImageView videoMark = inflate.findViewById(R.id.album_preview_video_mark);

        // Since each page is freshly inflated, the mark only needs showing for videos; other pages
        // keep the layout's own visibility.
        if (files.get(position).isVideo()) {
            videoMark.setVisibility(View.VISIBLE);
        }
        container.addView(inflate);

        return inflate;
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            this.onLongClickListener.onClick(v);
            // Returning true consumes the long press only when a listener exists; otherwise false
            // lets it go on.
            return true;
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check works because instantiateItem returns the inflated page itself as the
        // key.
        return view == object;
    }
}
