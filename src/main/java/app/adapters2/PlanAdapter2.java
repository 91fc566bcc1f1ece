/*
 * Shows reading plans as cards in a RecyclerView, loading each card's picture with Picasso, and
 * opens a plan screen on tap. Binding stores the plan type in the title view's tag and an image
 * name or key in the subtitle view's tag. The click listener in PlanViewHolder reads those tags to
 * open YourAppMainActivity or its drawer variant, or else PlanosApoActivityAnimation or
 * ReflexaoTextoActivityAnimation with a shared-element transition on the card.
 */
package app.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlanAdapter2 extends RecyclerView.Adapter<PlanAdapter2.PlanViewHolder> {

    private   List<PlanItem> plans;

    /**
     * Set from ThemeUtils.getBaseUrl; "apo_" images are joined with a leading
     * "/res/drawable/planos/" and others with "drawable/" and no slash.
     */
    String baseUrl="";
    public Context context;

    /**
     * Keeps the caller's list itself rather than a copy; context must be an Activity for the
     * transition launches, which cast it.
     */
    public PlanAdapter2(List<PlanItem> verses, Context c) {
        plans = verses;
        context = c;
        baseUrl= ThemeUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        final PlanItem item = plans.get(position);
        holder.iconView.setImageDrawable(item.icon);
        holder.thumbnailView.setImageDrawable(item.thumbnail);
        holder.titleView.setText(item.title);
        holder.titleView.setTag(item.type);
        holder.subtitleView.setText(item. subtitle);
        // For "apo_" types this tag is replaced by imageName below, so the click sends imageName
        // as EXTRA_IMAGE; other types send key.
        holder.subtitleView.setTag(item.key);
        if(item.type.contains("apo_")){
            holder.subtitleView.setTag(item.imageName);
            // Example: type "apo_x" with imageName "p1" loads baseUrl +
            // "/res/drawable/planos/p1.jpg"; the live drawable shows while loading and on failure.
            Picasso.get().load(baseUrl+"/res/drawable/planos/"+item.imageName+".jpg").placeholder(R.drawable.live).error(R.drawable.live).into(holder.pictureView);
        }else{
            Picasso.get().load(baseUrl+"drawable/"+item.key+".jpg").placeholder(R.drawable.live).error(R.drawable.live).into(holder.pictureView);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_item, parent, false);
        return new PlanViewHolder(view,context);
    }

    /**
     * Copies the given list into a new one, then rebinds all rows.
     */
    public void setPlans(List<PlanItem> verses) {

        plans = new ArrayList<>();
        plans.addAll(verses);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }


    /**
     * Static holder whose click listener, set once at creation, reads the tags of whatever plan is
     * bound now, so it stays correct after rebinding.
     */
    public static class PlanViewHolder extends RecyclerView.ViewHolder {

        protected ImageView pictureView;
        protected ImageView iconView;
        protected ImageView thumbnailView;
        protected TextView titleView;
        protected TextView subtitleView;


        public PlanViewHolder(View itemView, Context context) {
            super(itemView);

            pictureView = (ImageView) itemView.findViewById(R.id.descpic);
            iconView = (ImageView) itemView.findViewById(R.id.descicon);
            thumbnailView = (ImageView) itemView.findViewById(R.id.minhapro);
            titleView = (TextView) itemView.findViewById(R.id.tituloplan);
            subtitleView = (TextView) itemView.findViewById(R.id.descplan);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v("Cliquei 3 ", getAdapterPosition()+" - " );

                    // Exactly "default" opens the main activity with extra classw "plano":
                    // YourAppMainActivityDrawer when "escolheumenu" is 1 or unset, otherwise
                    // YourAppMainActivity.
                    if(titleView.getTag().toString().contentEquals("default")){
                        int g= context.getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("escolheumenu", 1);
                        Intent intent = new Intent(context, YourAppMainActivity.class);
                        if(g==1){
                            intent = new Intent(context, YourAppMainActivityDrawer.class);
                        }
                        // CLEAR_TOP finishes activities above an existing instance of the target
                        // instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("classw", "plano");

                        context.startActivity(intent);
                    }
                    else{
                        // Types containing "apo_" open PlanosApoActivityAnimation, all others
                        // ReflexaoTextoActivityAnimation; both get the same three extras and the
                        // card as shared element under "imagemprincipal", the name the target must
                        // also use.
                        if(titleView.getTag().toString().contains("apo_")){
                            Intent intent = new Intent(context, PlanosApoActivityAnimation.class);
                            View sharedView = v.findViewById(R.id.card_view);
                            String transitionName = "imagemprincipal";
                            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context, sharedView, transitionName);
                            intent. putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, titleView.getTag().toString());
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, titleView.getText());
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, subtitleView.getTag().toString());
                            ContextCompat.startActivity((Activity)context, intent, transitionActivityOptions.toBundle());
                        }else {
                            // Any exception here is swallowed, so a failed launch leaves the tap
                            // with no effect.
                            try {

                                Intent intent = new Intent(context, ReflexaoTextoActivityAnimation.class);
                                View sharedView = v.findViewById(R.id.card_view);
                                String transitionName = "imagemprincipal";
                                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedView, transitionName);
                                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, titleView.getTag().toString());
                                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, titleView.getText());
                                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, subtitleView.getTag().toString());
                                ContextCompat.startActivity((Activity) context, intent, transitionActivityOptions.toBundle());
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            });


        }
    }




}
