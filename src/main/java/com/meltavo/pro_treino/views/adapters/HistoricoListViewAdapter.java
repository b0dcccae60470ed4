/*
 * ArrayAdapter that fills the row layout given by resource with a DayTrainRun's day name and its
 * finish date as dd/MM/yyyy. The layout must contain TextViews with the ids nomeTreino and
 * dataTreino.
 */
package com.meltavo.pro_treino.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.models.entities.DayTrainRun;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** History rows: the day trained and the date it was finished. */
public class HistoricoListViewAdapter extends ArrayAdapter<DayTrainRun> {

    /**
     * Kept because ArrayAdapter's own copy is private, and getView inflates this layout itself.
     */
    private final int resource;

    public HistoricoListViewAdapter(Context context, int resource, List<DayTrainRun> historicos) {
        super(context, resource, historicos);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both fields are overwritten each time, so no value
        // from an earlier item remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DayTrainRun treino = getItem(position);
        // toString() is the day's name, null-safe
        ((TextView) view.findViewById(R.id.nomeTreino)).setText(treino.toString());
        ((TextView) view.findViewById(R.id.dataTreino)).setText(treino.getFinish() == null ? ""
                : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(treino.getFinish()));
        // A null finish leaves the date empty instead of passing null to format.
        return view;
    }
}
