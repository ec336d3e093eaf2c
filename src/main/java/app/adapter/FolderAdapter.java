/*
 * Backs a grid of image folders from a map of folder name to image URIs. Each cell shows the
 * folder's name, its image count and a Glide thumbnail of its first image. Cells are recycled
 * through a holder stored in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    public List<String> folderNames = null;
    public HashMap<String, List<Uri>> folderImages = null;
    public Context context;

    public FolderAdapter(Context context, HashMap<String, List<Uri>> folderImages) {
        this.context = context;
        this.folderImages = folderImages;
        // Names are copied once from the map's keys, so the grid follows the HashMap's iteration
        // order, and keys added to the map later do not appear.
        folderNames = new ArrayList<>(folderImages.keySet());
    }

    @Override
    public int getCount() {
        return folderNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the folder's whole URI list, not a single image.
        return folderImages.get(folderNames.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder;
        // A cell's children are looked up only when it is first inflated; a recycled view gets its
        // holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_gal_folder, parent, false);

            viewHolder = new FolderViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.grid_text);
            viewHolder.nameText.setSelected(true);
            viewHolder.countText = convertView.findViewById(R.id.grid_text_count);
            viewHolder.thumbnail = convertView.findViewById(R.id.iv_galFolderImg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }

        String titleName = folderNames.get(position);
        viewHolder.nameText.setText(titleName);
        viewHolder.countText.setText(String.valueOf(folderImages.get(titleName).size()));
        // Each folder's list must hold at least one URI, since get(0) throws on an empty list.
        Uri imgUri = folderImages.get(titleName).get(0);

        // The launcher icon shows until Glide has loaded the folder's first image.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)

                .load(imgUri.toString())
                .placeholder(R.mipmap.ic_launcher);

        requestBuilder.into(viewHolder.thumbnail);

        return convertView;
    }

    public class FolderViewHolder {
        public TextView nameText;
        public TextView countText;
        public ImageView thumbnail;
    }
}
