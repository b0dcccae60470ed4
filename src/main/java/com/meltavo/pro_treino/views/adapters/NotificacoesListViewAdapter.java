/*
 * ArrayAdapter that fills the row layout given by resource with a Notification's type and
 * description. The layout must contain TextViews with the ids tipo and descricao.
 */
package com.meltavo.pro_treino.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.models.entities.Notification;

import java.util.List;

/** Notification rows: type and text. */
public class NotificacoesListViewAdapter extends ArrayAdapter<Notification> {

    private final int resource;

    public NotificacoesListViewAdapter(Context context, int resource, List<Notification> notificacoes) {
        super(context, resource, notificacoes);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both fields are set on every call, so no earlier text
        // stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // getType is shown directly here, so a null type shows an empty field rather than the ""
        // that toString gives.
        Notification notificacao = getItem(position);
        ((TextView) view.findViewById(R.id.tipo)).setText(notificacao.getType());
        ((TextView) view.findViewById(R.id.descricao)).setText(notificacao.getDescription());
        return view;
    }
}
