/*
 * Displays a list of PlanItem cards, each with a cover image, a title and a subtitle. Picasso
 * loads the cover from a URL built from ThemeUtils.getBaseUrl() and the plan's key. Binding also
 * stores plan fields as view tags: rank on the cover, type on the title, key on the subtitle. The
 * click listener in the view holder reads those tags back to choose the screen to open and fill
 * its extras, so the tag writes in onBindViewHolder and the reads in onClick must stay in step.
 * The adapter's context goes to every holder and is cast to Activity for transitions and host
 * calls.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlanListAdapter extends
        RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

    private List<PlanItem> plans;
    public Context context;
    /**
     * Set once in the constructor; every cover URL built by this adapter uses the same base.
     */
    String basePath = "";

    // Constructor
    public PlanListAdapter(List<PlanItem> plans, Context context) {

        this.plans = plans;
        this.context = context;

        basePath = ThemeUtils.getBaseUrl();
    }

    // Bind the data
    @Override
    public void onBindViewHolder(PlanViewHolder planViewHolder, int i) {
        final PlanItem plan = plans.get(i);

        // For base "B" and key "k" the URL is "B/drawable/k.jpg"; the the_bible drawable shows
        // while loading and again if loading fails.
        Picasso.get().load(basePath + "/drawable/" + plan.key + ".jpg")
                .placeholder(R.drawable.the_bible).error(R.drawable.the_bible).into(planViewHolder.cover);

        // onClick gets rank, type and key only from these tags, so each of them has to be set on
        // every bind.
        planViewHolder.cover.setTag(plan.rank);
        planViewHolder.title.setText(plan.title);
        planViewHolder.title.setTag(plan.type);
        planViewHolder.subtitle.setText(plan.subtitle);
        planViewHolder.subtitle.setTag(plan.key);
    }

    // inflates the row layout from xml when needed
    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView;
        layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cards_plans, viewGroup,
                false);

        // The holder gets the adapter's context rather than the parent's, because onClick uses it
        // to start activities and casts it to Activity.
        return new PlanViewHolder(layoutView, context);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    // stores and recycles views as they are scrolled off screen
    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected TextView title;
        protected TextView subtitle;

        /**
         * Only the "default" branch uses activity as a plain Context; every other branch casts it
         * to Activity.
         */
        public PlanViewHolder(View itemView, final Context activity) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.cardPlanCover);
            title = (TextView) itemView.findViewById(R.id.cardItemPlanTitle);
            subtitle = (TextView) itemView.findViewById(R.id.cardItemPlanSubTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.v("Cliquei 3 ",getAdapterPosition() + " - ");

                    // Dispatch on the type tag runs in a fixed order: an exact "default" first,
                    // then any type containing "apo_", then "internet_", then all other types. A
                    // type containing both "apo_" and "internet_" takes the apo_ branch because it
                    // is tested first.
                    if (title.getTag().toString().contentEquals("default")) {
                        Intent intent = new Intent(activity, PlanoDefault.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    } else {
                        if (title.getTag().toString().contains("apo_")) {
                            Intent intent = new Intent(activity, PlanosApoActivityAnimation.class);

                            // The clicked item's card_view is the shared element for the scene
                            // transition, matched by the name "imagemprincipal".
                            View sharedView1 = view.findViewById(R.id.card_view);

                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    (Activity) activity, sharedView1, "imagemprincipal");

                            // The target receives the type, the visible title and the plan key
                            // read from the subtitle tag; the key is sent under EXTRA_IMAGE.
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title.getText());
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, subtitle.getTag().toString());
                            ContextCompat.startActivity((Activity) activity, intent, options.toBundle());
                        } else {
                            if (title.getTag().toString().contains("internet_") ) {
                                try {
                                    Intent intent = new Intent(activity, BoasVindasAnimation.class);
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title.getText());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, subtitle.getText());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, subtitle.getTag().toString());
                                    // Beyond the fields the apo_ branch sends, this branch adds
                                    // the subtitle text as EXTRA_DESCRICAO and the rank from the
                                    // cover tag as EXTRA_TAB_TOTAL.
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, cover.getTag().toString());
                                    // setFlags replaces all flags with NO_ANIMATION, and addFlags
                                    // then adds NEW_TASK, so the launch carries both.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);

                                    // The host is identified by its local class name after the
                                    // launch. The drawer name is tested first because
                                    // "homedrawer.YourAppMainActivityDrawer" also contains
                                    // "YourAppMainActivity"; reversing the tests would cast the
                                    // drawer to the wrong class. overridePendingTransition(0, 0)
                                    // drops the window animation.
                                    if (((Activity) activity)
                                            .getLocalClassName()
                                            .contains(
                                                    "homedrawer.YourAppMainActivityDrawer")) {
                                        ((YourAppMainActivityDrawer) activity).overridePendingTransition(0, 0);
                                        ((YourAppMainActivityDrawer) activity).setProgressVisible(true);
                                    } else if (((Activity) activity)
                                            .getLocalClassName()
                                            .contains(
                                                    "YourAppMainActivity")) {
                                        ((YourAppMainActivity) activity).overridePendingTransition(0, 0);
                                        ((YourAppMainActivity) activity).setOverlayVisible(true);
                                    }

                                } catch (Exception ex) {
                                    // Any failure while building or starting the intent, including
                                    // a failed cast, is logged and the click has no further
                                    // effect.
                                    Log.e("PlanListAdapter", "Could not open plan", ex);
                                }
                            } else {
                                try {
                                    // All other types open ReflexaoTextoActivityAnimation with
                                    // type, title and key only, using the same flags and host
                                    // handling as the internet_ branch.
                                    Intent intent = new Intent(activity, ReflexaoTextoActivityAnimation.class);
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title.getText());
                                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, subtitle.getTag().toString());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);

                                    if (((Activity) activity)
                                            .getLocalClassName()
                                            .contains(
                                                    "homedrawer.YourAppMainActivityDrawer")) {
                                        ((YourAppMainActivityDrawer) activity).overridePendingTransition(0, 0);
                                        ((YourAppMainActivityDrawer) activity).setProgressVisible(true);
                                    } else if (((Activity) activity)
                                            .getLocalClassName()
                                            .contains(
                                                    "YourAppMainActivity")) {
                                        ((YourAppMainActivity) activity).overridePendingTransition(0, 0);
                                        ((YourAppMainActivity) activity).setOverlayVisible(true);
                                    }


                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
