/*
 * Displays in-progress plans from PlanItem entries as cards, each with a cover, a title, a percent
 * label and a progress bar. Binding stores plan fields as view tags: type on the title, key on the
 * cover, subtitle on the percent label, rank on the progress bar. onClick in the holder reads
 * these tags back to launch a plan screen chosen by the type tag. The tag layout differs from
 * PlanListAdapter's, so the two click handlers are not interchangeable. The context must be an
 * Activity for every branch except "default".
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlanProgressAdapter extends
        RecyclerView.Adapter<PlanProgressAdapter.PlanProgressViewHolder> {
    private List<PlanItem> plans;
    public Context context;
    String basePath = "";

    public PlanProgressAdapter(List<PlanItem> plans, Context context) {
        super();
        this.plans = plans;
        this.context = context;

        basePath = ThemeUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(PlanProgressViewHolder planProgressViewHolder, int i) {
        final PlanItem plan = plans.get(i);

        // The URL scheme matches the plan list, base + "/drawable/" + key + ".jpg", with the_bible
        // drawable as both placeholder and error image.
        Picasso.get().load(basePath + "/drawable/" + plan.key + ".jpg")
                .placeholder(R.drawable.the_bible).error(R.drawable.the_bible)
                .into(planProgressViewHolder.cover);
        planProgressViewHolder.title.setText(plan.title);
        planProgressViewHolder.title.setTag(plan.type);

        planProgressViewHolder.cover.setTag(plan.key);

        // count serves as both the label and the progress value. For example, count 40 shows "40%"
        // and, at a ProgressBar's default maximum of 100, fills the bar to 40 percent.
        planProgressViewHolder.percentText
                .setText(plan.count + "%");
        // The subtitle is not displayed here; it travels on the percent label's tag for the
        // internet_ launch.
        planProgressViewHolder.percentText.setTag(plan.subtitle);

        planProgressViewHolder.progressBar.setProgress(plan.count);
        planProgressViewHolder.progressBar.setTag(plan.rank);

    }

    // inflates the row layout from xml when needed
    @Override
    public PlanProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View layoutView;

        layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cards_inprogress_plans,viewGroup, false);

        return new PlanProgressViewHolder(layoutView, context);


    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    // stores and recycles views as they are scrolled off screen
    public static class PlanProgressViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected TextView title;
        protected TextView percentText;
        protected ProgressBar progressBar;

        public PlanProgressViewHolder(View itemView, final Context activity) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.cardPlanCover);
            title = (TextView) itemView.findViewById(R.id.cardItemPlanTitle);
            percentText = (TextView) itemView.findViewById(R.id.cardItemPlanSubTitle);
            // percentText is the view with id cardItemPlanSubTitle in this layout.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                 public void onClick(View view) {
                    Log.v("Cliquei 3 ",getAdapterPosition() + " - ");

                    // Same dispatch order as the plan list: exact "default", then "apo_", then
                    // "internet_", then all other types.
                    if (title.getTag().toString().contentEquals("default")) {
                        Intent intent = new Intent(activity, PlanoDefault.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    } else {
                        if (title.getTag().toString().contains("apo_")) {
                            Intent intent = new Intent(activity, PlanosApoActivityAnimation.class);

                            // card_view is the shared element, matched by the transition name
                            // "imagemprincipal".
                            View sharedView1 = view.findViewById(R.id.card_view);

                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    (Activity) activity, sharedView1, "imagemprincipal");

                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title.getText());
                            // Here the plan key comes from the cover tag, not from a subtitle
                            // view, and is sent as EXTRA_IMAGE.
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, cover.getTag().toString());
                            ContextCompat.startActivity((Activity) activity, intent, options.toBundle());
                        } else {
                            if (title.getTag().toString().contains("internet_") ) {
                                try {
                                    Intent intent = new Intent(activity, BoasVindasAnimation.class);

                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title.getText());
                                    // The description comes from the percent label's tag, which
                                    // holds the subtitle, and EXTRA_TAB_TOTAL comes from the
                                    // progress bar's tag, which holds the rank.
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, percentText.getTag().toString());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, cover.getTag().toString());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL,progressBar.getTag().toString());
                                    // Unlike the plan list, this branch does not call back into
                                    // the host activity after the launch.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } catch (Exception ex) {
                                    Log.e("PlanProgressAdapter", "Could not open plan", ex);
                                }

                            } else {
                                try {
                                    Intent intent = new Intent(activity, ReflexaoTextoActivityAnimation.class);
                                    // Other types animate from the cardItemPlanCover view with
                                    // transition options, rather than using the no-animation flags
                                    // of the plan list.
                                    View sharedView1 = view.findViewById(R.id.cardItemPlanCover);

                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            (Activity) activity, sharedView1, "imagemprincipal");

                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title.getText());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, cover.getTag().toString());

                                    ContextCompat.startActivity((Activity) activity, intent, options.toBundle());

                                } catch (Exception ex) {
                                    // Failures here, including the cast to Activity, are logged
                                    // and the click has no other effect.
                                    Log.e("PlanProgressAdapter", "Could not open reflection screen", ex);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

}
