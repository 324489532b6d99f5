/*
 * Shows one row per filter, with a preview made by applying that filter's id to
 * VideoSettings.scaledBitmap through FilterProcessor, plus its label. The row at myposition gets
 * the bg_effectitem background. Each bound row is added to linearLayouts, so a click can clear all
 * backgrounds and highlight the clicked row. The click also stores the id in
 * VideoSettings.selectedFilter and passes it to the hosting context's updateFilter.
 */
package vide.video.maker.editor.adaptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.IdLabelHolder;
import app.filter.FilterProcessor;
import vide.video.maker.editor.listeners.FilterListener;
import vide.video.maker.editor.utils.VideoSettings;

import java.util.ArrayList;

import vide.video.maker.editor.R;

public class FilterAdaptor extends RecyclerView.Adapter<FilterAdaptor.MyViewHolder> {

    public Context context;
    public ArrayList<IdLabelHolder> arrayList;
    public FilterListener filterInterface;
    /**
     * Starts at 0, so the first filter row is highlighted before any selection.
     */
    public int myposition = 0;
    /**
     * Appended on every bind and never cleared, so it may hold the same recycled layout several
     * times.
     */
    public ArrayList<LinearLayout> linearLayouts = new ArrayList<>();

    public FilterAdaptor(Context context , ArrayList<IdLabelHolder> arrayList){
        this.context = context;
        this.arrayList = arrayList;
        // The context must implement FilterListener, or this cast throws ClassCastException.
        filterInterface = (FilterListener) context;
    }

    @NonNull
    @Override
    public FilterAdaptor.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemvideoview = LayoutInflater.from(context).inflate(R.layout.item_filter,parent,false);
        return new FilterAdaptor.MyViewHolder(itemvideoview);
    }

    /**
     * Returns the default type, so every row uses the item_filter layout.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdaptor.MyViewHolder holder, int position) {

        IdLabelHolder idLabelHolder = arrayList.get(position);

        // Set both ways because a recycled holder keeps the background of the row it showed
        // before.
        if (myposition==position){
            holder.ll_filter.setBackgroundResource(R.drawable.bg_effectitem);
        }else {
            holder.ll_filter.setBackgroundResource(0);
        }

        linearLayouts.add(holder.ll_filter);

        // A new processor is built on each bind, and the preview is recomputed each time rather
        // than cached.
        FilterProcessor filterProcessor = new FilterProcessor(context);
        // The thumbnail is rebuilt on each bind by applying this filter's id to
        // VideoSettings.scaledBitmap.
        Bitmap bitmap = filterProcessor.applyFilter(idLabelHolder.id, 0, VideoSettings.scaledBitmap);
        holder.iv_filterimage.setImageBitmap(bitmap);

        holder.tv_filtertext.setText(idLabelHolder.getLabel());


        holder.ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (LinearLayout linearLayout:linearLayouts){
                    linearLayout.setBackgroundResource(0);
                }
                holder.ll_filter.setBackgroundResource(R.drawable.bg_effectitem);

                // The chained assignment stores the id in VideoSettings.selectedFilter and passes
                // that same value to updateFilter.
                int filterId = VideoSettings.selectedFilter = idLabelHolder.id;
                filterInterface.updateFilter(filterId);

                // Recorded so later binds highlight this row; it is the position captured when
                // this row was bound.
                myposition = position;

            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_filterimage;
        public TextView tv_filtertext;
        public LinearLayout ll_filter;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_filterimage = itemView.findViewById(R.id.iv_filterimage);
            tv_filtertext = itemView.findViewById(R.id.tv_filtertext);
            ll_filter = itemView.findViewById(R.id.ll_filter);

        }
    }
}
