/*
 * Checks two list helpers under Robolectric. One is the training-day adapter, which shows the
 * selected row in bold, joins the name and extra name, and starts TreinoActivity with the day when
 * a row is tapped. The other is the lazy loader, which calls loadMore when the last row of a list
 * of a given size comes into view.
 */
package com.meltavo.pro_treino.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsListView;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.activities.TreinoActivity;
import com.meltavo.pro_treino.models.entities.DayTrain;
import com.meltavo.pro_treino.views.adapters.DiaTreinoListViewAdapter;
import com.meltavo.pro_treino.views.listeners.ListViewLazyLoader;

import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static DayTrain dia(String nome, String aux) {
        DayTrain dia = new DayTrain();
        dia.setName(nome);
        dia.setNameAux(aux);
        return dia;
    }

    @Test
    public void selectedDayIsMarkedAndTapOpensTraining() {
        DayTrain segundo = dia("Dia 2", "B");
        // Index 1 is passed as the selected day, so the row at position 1 is expected in bold.
        DiaTreinoListViewAdapter adapter = new DiaTreinoListViewAdapter(activity,
                R.layout.card_dia_treino, new RealmList<>(dia("Dia 1", null), segundo), 1, activity);
        TextView linha = (TextView) adapter.getView(1, null, null);
        assertEquals("Dia 2 - B", linha.getText().toString());
        assertEquals(Typeface.BOLD, linha.getTypeface().getStyle());
        linha.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TreinoActivity.class.getName(), intent.getComponent().getClassName());
        // The title extra is the same joined text as the row, name then " - " then extra name.
        assertEquals("Dia 2 - B", intent.getStringExtra("titulo"));
        assertEquals(segundo, intent.getSerializableExtra("dayTrain"));

        // A recycled row loses the mark
        adapter.getView(0, linha, null);
        // A null extra name gives the bare name, with no dash.
        assertEquals("Dia 1", linha.getText().toString());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) linha.getBackground()).getColor());
    }

    @Test
    public void lazyLoaderAsksOncePerListSize() {
        int[] pedidos = {0};
        ListViewLazyLoader loader = new ListViewLazyLoader() {
            public void loadMore(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                pedidos[0] += firstVisible + visibleCount;
            }
        };
        // Each row is first visible, visible count and total count. Traced: the empty list and
        // views ending at 5 of 10 or 10 of 20 add nothing. 5+5 at a total of 10 adds 10, the
        // repeat 6+4 at that same 10 is skipped, and 15+5 at 20 adds 20.
        int[][] rolagens = {{0, 0, 0}, {0, 5, 10}, {5, 5, 10}, {6, 4, 10}, {5, 5, 20}, {15, 5, 20}};
        for (int[] r : rolagens) {
            loader.onScroll(null, r[0], r[1], r[2]);
        }
        // Asked at 10 of 10 and at 20 of 20 only
        assertEquals(30, pedidos[0]);
    }
}
