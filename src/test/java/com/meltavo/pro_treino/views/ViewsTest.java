package com.meltavo.pro_treino.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.activities.TreinoActivity;
import com.meltavo.pro_treino.models.entities.*;
import com.meltavo.pro_treino.views.adapters.*;
import com.meltavo.pro_treino.views.listeners.ListViewLazyLoader;

import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static DayTrain dia(String nome, String aux) {
        DayTrain dia = new DayTrain();
        dia.setName(nome);
        dia.setNameAux(aux);
        return dia;
    }

    /** Filters as the search box does; returns the first row's text at id */
    private String filtra(ArrayAdapter<?> adapter, String texto, int linhas, int id) throws Exception {
        boolean[] feito = {false};
        adapter.getFilter().filter(texto, n -> feito[0] = true);
        for (int i = 0; !feito[0] && i < 500; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(linhas, adapter.getCount());
        return ((TextView) adapter.getView(0, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void searchFiltersEachListByWhatItsHintNames() throws Exception {
        DayTrainRun a = new DayTrainRun(), b = new DayTrainRun();
        a.setDayTrain(dia("Peito", null));
        b.setDayTrain(dia("Costas", null));
        b.setFinish(new Date(86400000L * 2));
        ArrayAdapter<?> adapter = new HistoricoListViewAdapter(activity, R.layout.card_dia_treinado,
                new RealmList<>(a, b));
        assertEquals("Costas", filtra(adapter, "cos", 1, R.id.nomeTreino));
        assertEquals("03/01/1970", filtra(adapter, "cos", 1, R.id.dataTreino));

        Notification n1 = new Notification(), n2 = new Notification();
        n1.setType("MESSAGE");
        n2.setType("TRAINING");
        n2.setDescription("Novo treino");
        adapter = new NotificacoesListViewAdapter(activity, R.layout.card_notificacao, new RealmList<>(n1, n2));
        assertEquals("Novo treino", filtra(adapter, "tra", 1, R.id.descricao));

        BodyState s1 = new BodyState(), s2 = new BodyState();
        s1.setEvaluator("Ana Souza");
        s2.setEvaluator("Bruno Lima");
        adapter = new AvaliacoesListViewAdapter(activity, R.layout.card_avaliacao, new RealmList<>(s1, s2));
        assertEquals("Bruno Lima", filtra(adapter, "lima", 1, R.id.avaliador));
    }

    @Test
    public void selectedDayIsMarkedAndTapOpensTraining() {
        DayTrain segundo = dia("Dia 2", "B");
        DiaTreinoListViewAdapter adapter = new DiaTreinoListViewAdapter(activity,
                R.layout.card_dia_treino, new RealmList<>(dia("Dia 1", null), segundo), 1, activity);
        TextView linha = (TextView) adapter.getView(1, null, null);
        assertEquals("Dia 2 - B", linha.getText().toString());
        assertEquals(Typeface.BOLD, linha.getTypeface().getStyle());
        linha.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TreinoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Dia 2 - B", intent.getStringExtra("titulo"));
        assertEquals(segundo, intent.getSerializableExtra("dayTrain"));

        // A recycled row loses the mark
        adapter.getView(0, linha, null);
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
        int[][] rolagens = {{0, 0, 0}, {0, 5, 10}, {5, 5, 10}, {6, 4, 10}, {5, 5, 20}, {15, 5, 20}};
        for (int[] r : rolagens) {
            loader.onScroll(null, r[0], r[1], r[2]);
        }
        // Asked at 10 of 10 and at 20 of 20 only
        assertEquals(30, pedidos[0]);
    }
}
