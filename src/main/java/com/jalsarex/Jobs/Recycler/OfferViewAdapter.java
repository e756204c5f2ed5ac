/*
 * Binds a list of DataModel offers to offer_item rows in a RecyclerView. Each row shows a title,
 * description, image, link and a reward scaled by a Remote Config multiplier, and its launch
 * button hands the offer link and id to GoToOffer. Rows slide in with an animation as they are
 * created. The adapter keeps the caller's list by reference, so changes to that list show only
 * after the caller notifies the adapter.
 */
package com.jalsarex.Jobs.Recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalsarex.Jobs.R;
import com.jalsarex.Jobs.Utils.GlideApp;
import com.jalsarex.Jobs.Utils.GoToOffer;
import com.jalsarex.Jobs.db.DataModel;

import java.util.ArrayList;
import java.util.List;

public class OfferViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<DataModel> dataModels = new ArrayList<>();

    public OfferViewAdapter(Context context, List<DataModel> data) {
        this.context = context;
        this.dataModels = data;

    }

    /**
     * Caches a row's child views once per inflated row, so binding doesn't repeat the findViewById
     * lookups.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_offer_title;
        public TextView tv_offer_description;
        public ImageView iv_offer_image;
        public TextView tv_offer_link;
        public TextView tv_reward_title;
        public TextView tv_offer_reward;
        public Button btn_offer_launch;

        public OfferViewHolder(@NonNull View itemView) {
            super(itemView);


            this.iv_offer_image = itemView.findViewById(R.id.iv_offer_image);
            this.tv_offer_title = itemView.findViewById(R.id.tv_offer_title);
            this.tv_offer_description = itemView.findViewById(R.id.tv_offer_description);
            this.tv_reward_title = itemView.findViewById(R.id.tv_reward_title);
            this.tv_offer_reward = itemView.findViewById(R.id.tv_offer_reward);
            this.btn_offer_launch = itemView.findViewById(R.id.btn_offer_launch);
            this.tv_offer_link = itemView.findViewById(R.id.tv_offer_link);

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // здесь надуваем наш разметку для каждого нашего холдера (ViewHolder)
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false);
        // Each newly inflated row plays push_left_in over 500 ms; recycled rows are not animated
        // again, because binding never starts the animation.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        animation.setDuration(500);
        v.startAnimation(animation);
        return new OfferViewHolder(v);
    }

    /**
     * Casts every holder to OfferViewHolder, which holds because onCreateViewHolder creates only
     * that type whatever the viewType.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // здесь заполняем данными для каждого холдера согласно их позиции

        ((OfferViewHolder) holder).tv_offer_title.setText(dataModels.get(position).getTitle());
        ((OfferViewHolder) holder).tv_offer_description.setText(dataModels.get(position).getDescription());

        // Loaded through GlideApp, so the GlideMod disk cache applies; progress_animation shows
        // until the image arrives.
        String OfferPhoto = dataModels.get(position).getOfferphoto();

        GlideApp.with(context).load(OfferPhoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // позволяет кэшировать как оригинальные, так и измененные изображения
                .placeholder(R.drawable.progress_animation)
                .into(((OfferViewHolder) holder).iv_offer_image);

        ((OfferViewHolder) holder).tv_offer_link.setText(dataModels.get(position).getOfferlink());

        //вычисление реварда оффера - с учетом множителя, полученного с фб.
        ((OfferViewHolder) holder).tv_reward_title.setText(R.string.reward_title);
        // The Remote Config long is truncated to int. The payout must parse as a number, or
        // parseDouble throws NumberFormatException and binding fails.
        int multiplier = (int) FirebaseRemoteConfig.getInstance().getLong("reward_multiplier");
        double rew = Double.parseDouble(dataModels.get(position).getPayout());
        String rew_multi = String.valueOf(rew * multiplier);
        // Only the whole part is shown: payout "12.5" with multiplier 3 gives 37.5, its string
        // "37.5" splits on the dot, and "37" is displayed.
        String rew_for_display[] = rew_multi.split("\\.");
        if (!rew_for_display[0].isEmpty()) {
            ((OfferViewHolder) holder).tv_offer_reward.setText(rew_for_display[0]);
        } else {
            ((OfferViewHolder) holder).tv_offer_reward.setText("---");
        }

        ((OfferViewHolder) holder).btn_offer_launch.setOnClickListener(v -> GoToOffer.gooffer(context, dataModels.get(position).getOfferlink(), dataModels.get(position).getOffer_id()));

    }

    @Override
    public int getItemCount() {
        return dataModels.size();
    }

}
