/*
 * ArrayAdapter that fills the row layout given by resource with a BodyState's evaluator and its
 * evaluation date as dd/MM/yyyy. The layout must contain TextViews with the ids avaliador and
 * dataAvaliacao.
 */
package com.meltavo.pro_treino.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.models.entities.BodyState;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** Evaluation rows: who evaluated and when. */
public class AvaliacoesListViewAdapter extends ArrayAdapter<BodyState> {

    /**
     * Kept because ArrayAdapter's own copy is private, and getView inflates this layout itself.
     */
    private final int resource;

    public AvaliacoesListViewAdapter(Context context, int resource, List<BodyState> avaliacoes) {
        super(context, resource, avaliacoes);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both fields are set on every call, so no value from
        // an earlier item stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // A null date shows an empty field rather than throwing in format.
        BodyState avaliacao = getItem(position);
        ((TextView) view.findViewById(R.id.avaliador)).setText(avaliacao.getEvaluator());
        ((TextView) view.findViewById(R.id.dataAvaliacao)).setText(avaliacao.getDateEvaluation() == null ? ""
                : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(avaliacao.getDateEvaluation()));
        return view;
    }
}
