/*
 * Gives every screen one GestureDetector: dispatchTouchEvent passes each touch to it before normal
 * dispatch, and onFling picks a horizontal or downward fling and calls the matching overridable
 * hook. It also keeps at most one blocking progress dialog in processDialog. It builds the trainer
 * message dialog, which saves a pending Notification that SyncronizeService.sincroniza later
 * sends.
 */
package com.meltavo.pro_treino.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.models.dao.NotificationDAO;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.entities.PersonalTrainer;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

import java.util.Date;

/**
 * Screens' common base: fling gestures become the slide hooks, and the dialogs that several
 * screens open.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Distance in pixels and speed in pixels per second that a fling must reach; below either it
     * is ignored.
     */
    private static final int DISTANCIA_MINIMA = 120;
    private static final int VELOCIDADE_MINIMA = 200;

    /**
     * Created in onCreate; dispatchTouchEvent needs it, so a subclass's super.onCreate must run
     * before touches arrive.
     */
    private GestureDetector gestureDetector;
    private ProgressDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the first event the distance cannot be measured, so the fling is not
                // handled.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Mostly sideways: dx = -150, dy = 40, velocityX = -300 passes both thresholds and
                // calls slideToLeft.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < DISTANCIA_MINIMA || Math.abs(velocityX) < VELOCIDADE_MINIMA) {
                        return false;
                    }
                    // Finger to the left: next tab
                    if (dx < 0) {
                        slideToLeft();
                    } else {
                        slideToRight();
                    }
                    return true;
                }
                // Otherwise, including when |dx| equals |dy|, only a downward fling counts, e.g.
                // dy = 200 with velocityY = 500; upward flings are ignored.
                if (dy > DISTANCIA_MINIMA && velocityY > VELOCIDADE_MINIMA) {
                    slideDown();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so views still receive every event, even one that
        // completed a fling.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * These three hooks do nothing here; a screen overrides the ones it reacts to.
     */
    protected void slideToLeft() {
    }

    protected void slideToRight() {
    }

    protected void slideDown() {
    }

    /** Runs after a message was saved to be sent. */
    protected void atualizarTelaAposMensagem() {
    }

    /**
     * Shown on the given context rather than this activity; OK only closes it.
     */
    public void openNeutroDialog(String mensagem, String titulo, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void createProcessDialog(String mensagem) {
        // Any dialog already shown is dismissed first, so the field always matches what is on
        // screen; the new one has no title, is indeterminate and cannot be cancelled by the user.
        destroyProcessDialog();
        processDialog = ProgressDialog.show(this, null, mensagem, true, false);
    }

    public void destroyProcessDialog() {
        // With no dialog shown this does nothing.
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    /**
     * The message dialog, addressed to the trainer: saved locally as a pending MESSAGE, to send
     * and not yet synchronised.
     */
    public void abreTelaEnviaMensagem(PersonalTrainer personalTrainer, View view) {
        final AlertDialog confirmar = new AlertDialog.Builder(this).create();
        // Reuses the dialog_avaliar_treino layout with its rating and title views hidden.
        View layout = getLayoutInflater().inflate(R.layout.dialog_avaliar_treino, null);
        layout.findViewById(R.id.avaliacao).setVisibility(View.GONE);
        layout.findViewById(R.id.tituloAvaliacao).setVisibility(View.GONE);
        layout.findViewById(R.id.tituloComentario).setVisibility(View.GONE);
        final TextView tamanhoComentario = layout.findViewById(R.id.tamanhoComentario);
        final EditText comentario = layout.findViewById(R.id.comentario);
        comentario.setHint(R.string.hint_escreva_sua_mensagem);
        comentario.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter text, e.g. twelve typed characters show 12 / 250.
                tamanhoComentario.setText(s.length() + " / 250");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The semAvaliacao button closes without saving.
        layout.findViewById(R.id.semAvaliacao).setOnClickListener(v -> confirmar.dismiss());
        Button enviar = layout.findViewById(R.id.comAvaliacao);
        enviar.setText(R.string.label_enviar);
        enviar.setOnClickListener(v -> {
            try {
                Notification notification = new Notification();
                notification.setStart(new Date());
                // Empty text still saves a notification, with a null description; otherwise the
                // logged athlete's name prefixes the text.
                notification.setDescription(!"".equals(comentario.getText().toString())
                        ? "Mensagem do Aluno " + SharedPreferencesUtil.getLoggedUser(this).getAthlete().getName()
                        + ": " + comentario.getText().toString() : null);
                notification.setStatus("PENDING");
                notification.setType("MESSAGE");
                notification.setIdUser(personalTrainer.getId());
                notification.setNameUser("PT");
                // enviar TRUE with sincronizado FALSE is exactly what sincroniza looks up to send;
                // save gives the null id the next local one.
                notification.setEnviar(Boolean.TRUE);
                notification.setSincronizado(Boolean.FALSE);
                new NotificationDAO(this).save(notification, Notification.class);
                Snackbar.make(view, R.string.msg_mensagem_enviada, Snackbar.LENGTH_LONG).show();
                // Subclasses refresh here only after a successful save.
                atualizarTelaAposMensagem();
            } catch (Exception e) {
                // Any failure, such as no logged user, shows the error snackbar instead.
                e.printStackTrace();
                Snackbar.make(view, R.string.msg_erro_nao_consegui_registrar, Snackbar.LENGTH_LONG).show();
            }
            // Closes whether or not saving worked.
            confirmar.dismiss();
        });
        confirmar.setTitle(personalTrainer.getName());
        confirmar.setView(layout);
        confirmar.show();
    }

    public void abreTelaAgendamento(View view) {
        startActivity(new Intent(view.getContext(), AgendamentoActivity.class));
    }
}
