/*
 * Shows a grid of image URIs for picking, marking each selected image with a foreground drawable
 * and showing its file name. Selection state is read from the hosting ImagePickerActivity on every
 * bind, so refreshing the adapter after a selection change redraws the marks.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.activity.ImagePickerActivity;
import com.fennerex.imageresizer.imagecompressor.view.CustomSquareFrameLayout;

import androidx.core.content.res.ResourcesCompat;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class ImagePickerAdapter extends ArrayAdapter<Uri> {
    public Context context;

    /**
     * Resource id 0 is passed because getView inflates its own layout rather than using
     * ArrayAdapter's default.
     */
    public ImagePickerAdapter(Context context, List<Uri> objects) {
        super(context, 0, objects);
        this.context = context;

    }

    public class PickerViewHolder {
        public CustomSquareFrameLayout rootLayout;
        public ImageView thumbnail;
        /**
         * Holds the URI last loaded into this holder, so rebinding a recycled view to the same
         * image skips reloading the thumbnail.
         */
        public Uri lastUri;
        public TextView sizeText;

        public PickerViewHolder(View view) {
            rootLayout = view.findViewById(R.id.root);
            thumbnail = view.findViewById(R.id.thumbnail_image);
            ImageView grayImage = view.findViewById(R.id.gray_image);
            sizeText = view.findViewById(R.id.txt_Size);
            sizeText.setSelected(true);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PickerViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gal_img, null);


            viewHolder = new PickerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PickerViewHolder) convertView.getTag();
        }

        Uri uri = getItem(position);
        // context must be the ImagePickerActivity, otherwise this cast throws ClassCastException.
        boolean isSelected = ((ImagePickerActivity) context).isSelected(uri);

        CustomSquareFrameLayout rootLayout = viewHolder.rootLayout;
        // The mark is set on every bind, even when the image is unchanged, because selection can
        // change while the URI stays the same.
        if (rootLayout instanceof FrameLayout)
            rootLayout.setForeground(isSelected ? ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_sel_img, null) : null);

        Uri lastUri = viewHolder.lastUri;

        // only reload the thumbnail when the recycled view shows another image
        if (lastUri == null || !lastUri.equals(uri)) {

            // thumbnail(0.1f) first shows a copy at a tenth of the size. The placeholder covers
            // the wait, and the error drawable replaces an image that fails to load.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)

                    .load(uri.toString())
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder_gal)
                    .error(R.drawable.img_no_image);

            requestBuilder.into(viewHolder.thumbnail);

            viewHolder.lastUri = uri;
            // The name keeps its leading slash, so "/DCIM/x.jpg" gives "/x.jpg". It is refreshed
            // only together with the thumbnail.
            String imgName = uri.getPath().substring(uri.getPath().lastIndexOf("/"));
            viewHolder.sizeText.setText(imgName);
        }

        return convertView;
    }


}
