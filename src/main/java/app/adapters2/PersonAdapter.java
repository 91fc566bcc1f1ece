/*
 * Shows Person entries as cards inflated from R.layout.person_layout, setting a name, an age and a
 * drawable photo, and reports presses to the PersonClickListener passed to the constructor. Each
 * holder listens for clicks and long clicks on its whole item view and forwards them to a
 * PersonSelectionListener that the adapter sets on every bind. That inner listener passes the view
 * and position outward and drops the long-click flag, so both kinds of press reach the outer
 * listener the same way. Exceptions thrown while binding or while dispatching a press are caught
 * and discarded.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Person;

import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonHolder> {
    List<Person> people;
    public Context context;
    private PersonClickListener listener;

    public PersonAdapter(List<Person> models, Context context, PersonClickListener listener) {

        this.people = models;
        this.listener = listener;
        this.context = context;


    }

    @Override
    public void onBindViewHolder(final PersonHolder personHolder, final int i) {
        try {
            personHolder.nameText.setText(people.get(i).name);
            personHolder.ageText.setText(people.get(i).age);
            // photoId is used as a drawable resource id.
            personHolder.photoView.setImageResource(people.get(i).photoId);
            // Replaces the holder's listener on each bind. The holder fills in the position itself
            // when pressed.
            personHolder.setListener(new PersonHolder.PersonSelectionListener() {
                @Override
                public void onItemSelected(View v, int position, boolean longClick) {
                    listener.onItemClick(v, position);
                }
            });
        } catch (Exception e) {

        }
    }

    public interface PersonClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public PersonHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.person_layout, viewGroup, false);
        PersonHolder pvh = new PersonHolder(v);
        return pvh;
    }


    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class PersonHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        TextView nameText;
        TextView ageText;
        ImageView photoView;
        CardView cardView;

        PersonHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.listacards);
            nameText = (TextView) itemView.findViewById(R.id.person_name);
            ageText = (TextView) itemView.findViewById(R.id.person_age);
            photoView = (ImageView) itemView.findViewById(R.id.person_photo);

            // Presses are taken on the whole item view rather than on cardView alone.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private PersonSelectionListener listener;


        public void setListener(PersonSelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            try {
                // getPosition() gives the holder's position at press time rather than the index it
                // was bound with.
                listener.onItemSelected(v, getPosition(), false);
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                listener.onItemSelected(v, getPosition(), true);
            } catch (Exception e) {

            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        public interface PersonSelectionListener {
            void onItemSelected(View v, int position, boolean longClick);
        }

    }
}
