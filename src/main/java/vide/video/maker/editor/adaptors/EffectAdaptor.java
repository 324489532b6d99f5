/*
 * Shows a list of effect choices, each a ValueHolder whose value is loaded as a Lottie animation
 * URL; position 0 is drawn with a separate "no effect" layout. Each bind registers the row's
 * container in effectitemlist and highlights the row at lastposion. A click stores the value in
 * VideoSettings.effectUrl, calls updateEffect on the hosting context and records the position. It
 * then clears every registered container and highlights the clicked one, with no notify call.
 */
package vide.video.maker.editor.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.model.ValueHolder;
import vide.video.maker.editor.listeners.EffectListener;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import java.util.ArrayList;
import java.util.List;

import vide.video.maker.editor.R;

public  class EffectAdaptor extends RecyclerView.Adapter<EffectAdaptor.MyViewHolder> {

    public Context context;
    public ArrayList<ValueHolder> arrayList;
    public EffectListener effectInerface;
    /**
     * Index of the highlighted row; starting at 0 means the no-effect entry is shown selected
     * before any click.
     */
    public int lastposion = 0;
    /**
     * Appended on every bind, including rebinds of recycled holders, and never cleared, so the
     * same container can appear more than once; the click loop just resets it again.
     */
    public List<ConstraintLayout> effectitemlist = new ArrayList<>();

    public EffectAdaptor(Context context , ArrayList<ValueHolder> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
        // The context must implement EffectListener, or this cast throws ClassCastException when
        // the adapter is built.
        this.effectInerface = (EffectListener) context;
    }

    @NonNull
    @Override
    public EffectAdaptor.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View itemvideoview;

        // viewType 0 is returned by getItemViewType for position 0 only.
        if (viewType==0){

            itemvideoview = LayoutInflater.from(context).inflate(R.layout.item_noeffect,parent,false);
        }else {
            itemvideoview = LayoutInflater.from(context).inflate(R.layout.item_effect,parent,false);
        }
        return new EffectAdaptor.MyViewHolder(itemvideoview);
    }

    @Override
    public int getItemViewType(int position) {

        // The first entry is the "no effect" item
        return position==0?0:1;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EffectAdaptor.MyViewHolder holder, int position) {

        ValueHolder valueHolder = arrayList.get(position);

        // An empty value marks the no-effect entry, so its container is used. Any other value uses
        // the effect container. Every bound container is collected so a click can clear the
        // highlight on all of them. A recycled container keeps the look of the row it showed
        // before, so each bind sets the highlight from lastposion.
        int padding = lastposion==position?AppUtils.dp(2):0;
        if (!valueHolder.getValue().equals("")){
            effectitemlist.add(holder.cl_effectitem);
            holder.cl_effectitem.setBackgroundResource(lastposion==position?R.drawable.bg_effectitem:0);
            holder.cl_effectitem.setPadding(padding,padding,padding,padding);
        }else {
            effectitemlist.add(holder.cl_noeffect);
            holder.cl_noeffect.setBackgroundResource(lastposion==position?R.drawable.bg_effectitem:0);
            holder.cl_noeffect.setPadding(padding,padding,padding,padding);
        }


        if (!valueHolder.getValue().equals("")){

            // The value is fetched as a URL by Lottie; setting the repeat count to INFINITE makes
            // the preview loop.
            holder.iv_effect.setAnimationFromUrl(valueHolder.getValue());
            holder.iv_effect.playAnimation();
            holder.iv_effect.setRepeatCount(LottieDrawable.INFINITE);

            holder.cl_effectitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoSettings.effectUrl = valueHolder.getValue();
                    effectInerface.updateEffect();
                    // Uses the position captured at bind time as the new highlighted index, so
                    // later binds show this row selected.
                    lastposion = position;
                    // Resetting every container ever bound removes the previous highlight without
                    // a rebind; e.g. after clicking row 3 and then row 5, row 3's container loses
                    // its background and padding here.
                    for (ConstraintLayout constraintLayout : effectitemlist){
                        constraintLayout.setBackgroundResource(0);
                        constraintLayout.setPadding(0,0,0,0);
                    }
                    holder.cl_effectitem.setBackgroundResource(R.drawable.bg_effectitem);
                    // The 2dp padding lets the bg_effectitem border show around the content,
                    // matching what bind applies to the selected row.
                    holder.cl_effectitem.setPadding( AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2));
                }
            });

        }else {

            holder.cl_noeffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For the no-effect entry the stored value is the empty one, so effectUrl is
                    // set to that empty value.
                    VideoSettings.effectUrl = valueHolder.getValue();
                    effectInerface.updateEffect();
                    lastposion = position;
                    for (ConstraintLayout constraintLayout : effectitemlist){
                        constraintLayout.setBackgroundResource(0);
                        constraintLayout.setPadding(0,0,0,0);
                    }
                    holder.cl_noeffect.setBackgroundResource(R.drawable.bg_effectitem);
                    holder.cl_noeffect.setPadding( AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2),AppUtils.dp(2));
                }
            });
        }

    }


    /**
     * Looks up both containers; whichever id the inflated layout lacks leaves its field null, and
     * bind only touches the container chosen by the row's value.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout cl_effectitem, cl_noeffect;
        public LottieAnimationView iv_effect;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_effect = itemView.findViewById(R.id.iv_effect);
            cl_effectitem = itemView.findViewById(R.id.cl_effectitem);
            cl_noeffect = itemView.findViewById(R.id.cl_noeffect);


        }
    }
}
