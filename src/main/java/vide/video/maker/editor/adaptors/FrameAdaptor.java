/*
 * Shows frame choices, each TitleHolder title used as an image URL loaded by Glide, with position
 * 0 using a separate "no frame" layout. lastposion holds the selected index and starts at -1,
 * meaning no click yet; in that state the no-frame entry is shown selected. A click stores the
 * title in VideoSettings.frameUrl, calls updateFrame on the hosting context and saves the
 * position. It then calls notifyDataSetChanged so every row rebinds and recomputes its highlight.
 */
package vide.video.maker.editor.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.model.TitleHolder;
import vide.video.maker.editor.listeners.EffectListener;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import java.util.ArrayList;

import vide.video.maker.editor.R;

public  class FrameAdaptor extends RecyclerView.Adapter<FrameAdaptor.MyViewHolder> {

    public Context context;
    public ArrayList<TitleHolder> arrayList;
    /**
     * -1 means nothing has been clicked; bind then treats the no-frame entry as selected.
     */
    public int lastposion = -1;
    public EffectListener frameInerface;

    public FrameAdaptor(Context context , ArrayList<TitleHolder> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
        // The context must implement EffectListener, or this cast throws ClassCastException.
        this.frameInerface = (EffectListener) context;
    }

    @NonNull
    @Override
    public FrameAdaptor.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View itemvideoview;

        if (viewType==0){

            itemvideoview = LayoutInflater.from(context).inflate(R.layout.item_noframe,parent,false);
        }else {
            itemvideoview = LayoutInflater.from(context).inflate(R.layout.item_frame,parent,false);
        }
        return new FrameAdaptor.MyViewHolder(itemvideoview);
    }

    @Override
    public int getItemViewType(int position) {

        // The first entry is the "no frame" item
        return position==0?0:1;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FrameAdaptor.MyViewHolder holder, int position) {

        TitleHolder titleHolder = arrayList.get(position);

        // Example: with lastposion -1, the empty-title row gets the border and frame rows get
        // none; after clicking row 2, only row 2 gets the border and the no-frame row loses it.
        if(lastposion != position){

            if(!"".equals(titleHolder.getTitle())){

                holder.cl_frameitem.setBackgroundResource(0);
                holder.cl_frameitem.setPadding(0,0,0,0);

            }else{

                // Reached only for the empty-title row when it is not the selected index; while
                // nothing is clicked it still shows as selected.
                if(lastposion ==  -1){
                    holder.cl_noframe.setBackgroundResource(R.drawable.bg_effectitem);
                    holder.cl_noframe.setPadding( AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2));
                }else{
                    holder.cl_noframe.setBackgroundResource(0);
                    holder.cl_noframe.setPadding(0,0,0,0);

                }


            }

        }else{

            if(!"".equals(titleHolder.getTitle())){

                holder.cl_frameitem.setBackgroundResource(R.drawable.bg_effectitem);
                holder.cl_frameitem.setPadding( AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2));

            }else{

                holder.cl_noframe.setBackgroundResource(R.drawable.bg_effectitem);
                holder.cl_noframe.setPadding( AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2));

            }


        }


        if(!"".equals(titleHolder.getTitle())){



            // The placeholder drawable shows until the URL loads or if it fails.
            Glide.with(context)
                    .load(titleHolder.getTitle())
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(holder.iv_frame);

            // For frame rows the click is taken on the image view, while the no-frame row takes it
            // on its container.
            holder.iv_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoSettings.frameUrl = titleHolder.getTitle();
                    frameInerface.updateFrame();
                    lastposion = position;
                    // A full rebind is what removes the previous highlight, since no list of bound
                    // containers is kept.
                    notifyDataSetChanged();

                }
            });

        }else{

            holder.cl_noframe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoSettings.frameUrl = titleHolder.getTitle();
                    frameInerface.updateFrame();
                    lastposion = position;
                    notifyDataSetChanged();

                }
            });

        }


    }


    /**
     * Looks up all three views; ids missing from the inflated layout give null fields, and bind
     * only touches the views that match the row's title.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout cl_frameitem, cl_noframe;
        public ImageView iv_frame;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_frame = itemView.findViewById(R.id.iv_frame);
            cl_noframe = itemView.findViewById(R.id.cl_noframe);
            cl_frameitem = itemView.findViewById(R.id.cl_frameitem);
        }
    }
}
