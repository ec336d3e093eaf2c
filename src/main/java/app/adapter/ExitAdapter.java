/*
 * Shows a list of app entries, each with a title and a logo that Glide loads from its image URL,
 * and opens the entry's link when its row is tapped. The list is reversed once when the adapter is
 * built.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;

import app.ids.model.AppData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class ExitAdapter extends RecyclerView.Adapter<ExitAdapter.ExitViewHolder> {
    public ArrayList<AppData> items;
    public Context context;

    public ExitAdapter(Context context,ArrayList<AppData> itemSamples)
    {
        this.items = itemSamples;
        this.context=context;
        // Collections.reverse works in place on the caller's list, so the caller sees the reversed
        // order too, and building a second adapter on the same list flips it back.
        Collections.reverse(items);
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ExitViewHolder holder, final int position)
    {

        holder.nameText.setText(items.get(position).getTitle());
        Glide.with(context).load(items.get(position).getImageUrl())
                .into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try {

                    // Any failure here, such as no app being able to handle the link, is only
                    // logged, and the tap does nothing.
                    Uri uri = Uri.parse(items.get(position).getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        });

    }

    @Override
    public ExitViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exit_adapter, parent, false);
        return new ExitViewHolder(view);
    }



    /**
     * Inner class that keeps the row's logo and title views, which are looked up once per inflated
     * row.
     */
    public class ExitViewHolder extends RecyclerView.ViewHolder
    {

        public ImageView logo;
        public TextView  nameText;


        public ExitViewHolder(View itemView)
        {
            super(itemView);

            logo = itemView.findViewById(R.id.imgLogo);
            nameText = itemView.findViewById(R.id.txtName);


        }
    }
}
