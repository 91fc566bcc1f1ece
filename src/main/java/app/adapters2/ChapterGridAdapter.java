/*
 * Shows a grid of numbered cells, 1 through the count given to the constructor, each labelled with
 * its own number. The constructor builds the labels. When read state is shown, it also reads one
 * "read_<book>_<n>" flag per cell from the "Options" preferences, plus the "cap" entry that picks
 * the cell drawn bold. Binding colours each label by the caller's viewType, shows or hides one of
 * two read icons, and forwards label clicks to the ItemClickListener with the cell's position.
 */
package app.adapters2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterGridAdapter extends
		RecyclerView.Adapter<ChapterGridAdapter.NumberViewHolder> {
	private List<String> labels;
	private ItemClickListener clickListener;
	private Integer viewType;
	private List<Boolean> readStates;
	private Boolean showReadState;
	private SharedPreferences prefs;
	private Integer currentNumber;

	// data is passed into the constructor
	public ChapterGridAdapter(int numberCount, Integer viewType,
                              Boolean showReadState, Context context, String book,
                              ItemClickListener listener) {
		// This viewType is the caller's constructor argument, not RecyclerView's per-row view
		// type; onCreateViewHolder ignores its own viewType parameter.
		this.viewType = viewType;
		this.labels = new ArrayList<>(numberCount);
		this.readStates = new ArrayList<>(numberCount);
		this.showReadState = showReadState;

		prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
		// When no "cap" entry is stored, the default of 1 makes the first cell the bold one.
		currentNumber = prefs.getInt("cap", 1);

		for (int i = 0; i < numberCount; i++) {
			this.labels.add(String.valueOf(i + 1));

			// readStates is filled only under showReadState, and onBindViewHolder reads it only
			// under the same flag, so the two lists stay index-aligned. Keys are 1-based like the
			// labels: for book "Gen" and i = 2 the key is "read_Gen_3".
			if (this.showReadState) {
				if (prefs.getBoolean("read_" + book + "_" + (i + 1), false))
					readStates.add(true);
				else
					readStates.add(false);
			}
		}

		this.clickListener = listener;
	}

	private void dispatchClick(int position, View v) {
		clickListener.onItemClick(v, position);
	}

	// inflates the row layout from xml when needed
	@Override
	public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.list_item_chap_num, parent, false);

		return new NumberViewHolder(view);
	}

	@Override
	public void onBindViewHolder(NumberViewHolder holder, final int position) {
		final String number = labels.get(position);
		holder.label.setText(number);
		if (viewType == 1 || viewType == 15) {
			holder.label.setTextColor(ContextCompat.getColor(
					holder.label.getContext(), R.color.colorPrimary));
		} else if (viewType == 0){
			holder.label.setTextColor(ContextCompat.getColor(
					holder.label.getContext(), R.color.dark));
		} else {
			holder.label.setTextColor(ContextCompat.getColor(
					holder.label.getContext(), R.color.dark));
		}

		if (showReadState) {
			// currentNumber is 1-based and position is 0-based, so with "cap" = 5 the cell at
			// position 4 (label "5") is bold.
			if (currentNumber == position + 1) {
				holder.label.setTypeface(holder.label.getTypeface(),
						Typeface.BOLD);
			} else {
				// Holders are recycled, so a holder that was bold for the current cell must have
				// its typeface reset when it is bound to any other cell.
				holder.label.setTypeface(Typeface.create(
						holder.label.getTypeface(), Typeface.NORMAL),
						Typeface.NORMAL);
			}
			// Read cells show altReadIcon for viewType 1 or 15 and readIcon otherwise; unread
			// cells hide both, so a recycled holder does not keep an icon from its previous cell.
			if (readStates.get(position)) {
				if (viewType == 1 || viewType == 15)
					holder.altReadIcon.setVisibility(View.VISIBLE);
				else
					holder.readIcon.setVisibility(View.VISIBLE);
			} else {
				holder.readIcon.setVisibility(View.GONE);
				holder.altReadIcon.setVisibility(View.GONE);
			}
		}

		// The lambda captures the position given at bind time and passes it to the listener
		// unchanged.
		holder.label.setOnClickListener(v -> dispatchClick(position, v));
	}

	@Override
	public int getItemCount() {
		return labels.size();
	}

	// stores and recycles views as they are scrolled off screen
	public static class NumberViewHolder extends RecyclerView.ViewHolder {
		protected TextView label;
		protected ImageView readIcon = null;
		protected ImageView altReadIcon = null;

		public NumberViewHolder(View itemView) {
			super(itemView);

			label = (TextView) itemView.findViewById(R.id.numberView);

			readIcon = (ImageView) itemView.findViewById(R.id.iconVerseRead);
			altReadIcon = (ImageView) itemView
					.findViewById(R.id.iconVerseReadAlt);
		}
	}

	// responds to clicks on a number
	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}
}
