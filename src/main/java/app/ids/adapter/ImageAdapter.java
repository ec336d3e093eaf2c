/*
 * Backs a RecyclerView with one item_compare_img row per entry of paths. onCreateViewHolder
 * inflates the row, and ImageHolder finds its ImageView once. onBindViewHolder has Glide load the
 * entry into that view and sets a click listener that forwards the row's current adapter position
 * to the OnItemClickListener.
 */
package app.ids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennerex.imageresizer.imagecompressor.R;

import java.util.ArrayList;

/**
 * The compare screen's horizontal strip: one thumbnail per output path; a tap reports its position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Context context;
    /**
     * Raw list kept by reference. Each entry goes to Glide's load as it is, and a null list counts
     * as empty.
     */
    public ArrayList paths;
    public OnItemClickListener listener;

    public ImageAdapter(Context context, ArrayList paths, OnItemClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_compare_img, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        // thumbnail(0.1f) shows a tenth-size decode first, and the launcher icon stands in until
        // anything is ready.
        Glide.with(context)
                .load(paths.get(position))
                .thumbnail(0.1f)
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so a row that has
                // moved reports where it is now. NO_POSITION, for a row being removed, skips the
                // call, and so does a null listener.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_compareItem);
        }
    }
}
