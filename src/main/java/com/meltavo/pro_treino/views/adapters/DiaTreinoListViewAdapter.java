package com.meltavo.pro_treino.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.activities.TreinoActivity;
import com.meltavo.pro_treino.models.entities.DayTrain;

import java.util.List;

/**
 * The days of one program inside its card. The day at selecionado (the next one to train) is
 * highlighted, and a tap on any day opens the training screen for it.
 */
public class DiaTreinoListViewAdapter extends ArrayAdapter<DayTrain> {

    private final int resource;
    private final int selecionado;
    private final Activity activity;

    public DiaTreinoListViewAdapter(Context context, int resource, List<DayTrain> dias,
            int selecionado, Activity activity) {
        super(context, resource, dias);
        this.resource = resource;
        this.selecionado = selecionado;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DayTrain dia = getItem(position);
        // Same title MainActivity builds when it opens the next day by itself
        String titulo = dia.getName() + (dia.getNameAux() != null ? " - " + dia.getNameAux() : "");
        TextView nomeDia = view.findViewById(R.id.nomeDia);
        nomeDia.setText(titulo);
        // Rows are recycled, so the mark is set or cleared on every row
        boolean marcado = position == selecionado;
        nomeDia.setTypeface(null, marcado ? Typeface.BOLD : Typeface.NORMAL);
        nomeDia.setBackgroundColor(marcado
                ? ContextCompat.getColor(getContext(), R.color.background_navigator)
                : Color.TRANSPARENT);
        view.setOnClickListener(v -> escolheModoTreino(titulo, dia));
        return view;
    }

    public void escolheModoTreino(String titulo, DayTrain dia) {
        Intent telaTreino = new Intent(activity, TreinoActivity.class);
        telaTreino.putExtra("titulo", titulo);
        telaTreino.putExtra("dayTrain", dia);
        activity.startActivity(telaTreino);
    }

    /**
     * A ListView inside a scrolling card only shows one row by itself: its height is set to the
     * sum of all its rows and dividers.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int altura = 0;
        int qtd = adapter.getCount();
        for (int i = 0; i < qtd; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            altura += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = altura + listView.getDividerHeight() * Math.max(0, qtd - 1);
        listView.setLayoutParams(params);
    }
}
