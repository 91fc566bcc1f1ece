/*
 * Lists quiz answer options from ModelPerguntas entries. Each option's letter and text appear in a
 * card that also carries the right answer, the letter and the explanation as keyed tags. Clicks
 * and long clicks on any item go to one QuestionClickListener held in a static field, so the last
 * listener set through any instance receives events from every QuestionAdapter. The constructor
 * also opens the "Options" preferences and reads the "versaob" string, falling back to
 * R.string.ara.
 */
package app.adapters2;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelPerguntas;

import java.util.List;

public class QuestionAdapter extends
		RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
	private List<ModelPerguntas> questions;
	public Context context;
	private BackupManager backupManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	Boolean selected = false;
	int selectedPosition = -1; // no selection by default
	String bibleVersion;

	public QuestionAdapter(List<ModelPerguntas> questions, Context context) {
		super();
		this.questions = questions;
		this.context = context;
		backupManager = new BackupManager(this.context);

		prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
		bibleVersion = prefs.getString("versaob",
				this.context.getString(R.string.ara));
		prefsEditor = prefs.edit();
	}

	@Override
	public void onBindViewHolder(QuestionViewHolder contactViewHolder, int i) {
		ModelPerguntas pergunta = questions.get(i);
		try {
			contactViewHolder.questionText.setText(pergunta.pergunta);
			// The letter gets a closing parenthesis, so an alternativa of "A" shows as "A) ".
			contactViewHolder.optionText.setText(pergunta.alternativa + ") ");

			// tag keys are string resource ids
			contactViewHolder.card.setTag(R.string.key_resposta_certa, pergunta.rcerta);
			// Handlers receive only a position and a view, so they can read the answer data back
			// from the card with these same keys.
			contactViewHolder.card.setTag(R.string.key_alternativa,
					pergunta.alternativa);
			contactViewHolder.card.setTag(R.string.key_explicacao,
					pergunta.explicacao);
		} catch (Exception e) {

		}
	}

	// inflates the row layout from xml when needed
	@Override
	public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		View layoutView;

		layoutView = inflater.inflate(R.layout.list_item_question, viewGroup,
				false);

		return new QuestionViewHolder(layoutView, context);

	}

	@Override
	public int getItemCount() {
		return questions.size();
	}

	// stores and recycles views as they are scrolled off screen
	public class QuestionViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnLongClickListener {
		protected TextView optionText;
		protected TextView questionText;
		protected CardView card;

		public QuestionViewHolder(View itemView,
				Context activity) {
			super(itemView);

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);

			optionText = (TextView) itemView.findViewById(R.id.txtViewAnswerLetter);
			questionText = (TextView) itemView.findViewById(R.id.txtViewAnswerText);
			card = (CardView) itemView.findViewById(R.id.card_view);

		}

		@Override
		public void onClick(View view) {
			// getActiveListener() must have been set through setActiveListener before the first
			// click. The position can be RecyclerView.NO_POSITION (-1) if the item left the
			// adapter before the click ran.
			getActiveListener().onItemClick(getAdapterPosition(), view);
		}

		@Override
		public boolean onLongClick(View view) {
			getActiveListener().onItemLongClick(getAdapterPosition(), view);
			// Returning false leaves the long press unconsumed, so a normal click can still follow
			// when the finger lifts.
			return false;
		}
	}

	public interface QuestionClickListener {
		void onItemClick(int position, View v);

		void onItemLongClick(int position, View v);
	}

	/**
	 * The field is static, so it is shared by all instances and outlives any one adapter; it stays
	 * null until setActiveListener is called.
	 */
	private static QuestionClickListener activeListener;

	static QuestionClickListener getActiveListener() {
		return activeListener;
	}

	/**
	 * Although this is an instance method, it writes the static field and so replaces the listener
	 * for every QuestionAdapter.
	 */
	public void setActiveListener(QuestionClickListener l) {
		activeListener = l;
	}
}
