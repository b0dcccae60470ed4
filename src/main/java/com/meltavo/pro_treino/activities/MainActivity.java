/*
 * Runs the main screen as four tabs on a bottom navigation bar: active training programs (or
 * purchasable plan cards when SplashActivity.APP_PESSOA_FISICA is set), training history,
 * notifications and body evaluations. Each tab's inicia method sets `tela` and then either fetches
 * pages over the network on a single-thread executor or reads the local Realm store through DAOs,
 * and a monta method builds the views on the main thread. The list tabs share `listViewPosition`
 * as the paging offset and `carregando` as an in-flight flag, and scroll listeners append pages of
 * 10. onCreate has to create the bottom bar before the badge counts and load the logged user
 * before the floating buttons, because those steps dereference `bottomNavigation` and `user`.
 * Results from the profile, payment and evaluation screens, and a broadcast from the sync service,
 * come back here and rebuild the affected tab.
 */
package com.meltavo.pro_treino.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.activities.services.SyncronizeService;
import com.meltavo.pro_treino.models.bo.BodyStateBO;
import com.meltavo.pro_treino.models.bo.LoginBO;
import com.meltavo.pro_treino.models.bo.NotificationBO;
import com.meltavo.pro_treino.models.bo.ProgramTrainBO;
import com.meltavo.pro_treino.models.dao.BodyStateDAO;
import com.meltavo.pro_treino.models.dao.NotificationDAO;
import com.meltavo.pro_treino.models.dao.ProgramTrainDAO;
import com.meltavo.pro_treino.models.dao.UserDAO;
import com.meltavo.pro_treino.models.entities.BodyState;
import com.meltavo.pro_treino.models.entities.DayTrain;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.ModalityAthleteEntity;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.entities.PersonalTrainer;
import com.meltavo.pro_treino.models.entities.ProgramTrain;
import com.meltavo.pro_treino.models.entities.User;
import com.meltavo.pro_treino.models.network.NetworkCall;
import com.meltavo.pro_treino.utils.AppPessoaFisicaConstants;
import com.meltavo.pro_treino.utils.DateUtils;
import com.meltavo.pro_treino.utils.MaskEditUtil;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;
import com.meltavo.pro_treino.views.ViewTools;
import com.meltavo.pro_treino.views.adapters.AvaliacoesListViewAdapter;
import com.meltavo.pro_treino.views.adapters.DiaTreinoListViewAdapter;
import com.meltavo.pro_treino.views.adapters.HistoricoListViewAdapter;
import com.meltavo.pro_treino.views.adapters.NotificacoesListViewAdapter;
import com.meltavo.pro_treino.views.listeners.ListViewLazyLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity {

    /**
     * Keys for the current screen, held in `tela`. TREINO is also read in onCreate as a boolean
     * extra, and the other three are the values accepted for the "startOn" extra.
     */
    public static final String TREINO = "treino";
    public static final String HISTORICO_TREINO = "historico";
    public static final String NOTIFICAOES = "notificaoes";
    public static final String AVALIACOES = "avaliacoes";

    @BindView(R.id.emptyProgramTrain) CardView emptyProgramTrain;

    @BindView(R.id.emptyListView) CardView emptyListView;

    @BindView(R.id.imagemProfile) CircleImageView imagemProfile;

    @BindView(R.id.nomeAcademia) TextView nomeAcademia;

    @BindView(R.id.nomeUsuario) TextView nomeUsuario;

    @BindView(R.id.nomeTreinador) TextView nomeTreinador;

    /**
     * Single ListView shared by the history, notification and evaluation tabs. limpaTela hides it
     * and detaches its adapter on every tab switch, so each tab installs its own adapter in its
     * monta method.
     */
    @BindView(R.id.listaItens) ListView listaItens;

    @BindView(R.id.emptyList) LinearLayout emptyList;

    /**
     * Container for the training cards or plan cards. It is emptied in limpaTela and refilled by
     * the training tab, with `header` and `emptyProgramTrain` added back at the top first.
     */
    @BindView(R.id.cartList) LinearLayout cartList;

    /**
     * Loading indicator for the list tabs. It is hidden once a monta method or montaVazio runs.
     */
    @BindView(R.id.loadListView) LinearLayout loadListView;

    /**
     * Loading indicator for the training tab. It is hidden after montaListaTreino has built the
     * cards, and in the plans branch once the plan cards are built.
     */
    @BindView(R.id.loadProgramTrainContainer) LinearLayout loadProgramTrainContainer;

    @BindView(R.id.perfil) LinearLayout perfil;

    @BindView(R.id.academia) LinearLayout academia;

    @BindView(R.id.treinador) LinearLayout treinador;

    @BindView(R.id.dadosHome) LinearLayout dadosHome;

    @BindView(R.id.fab) com.google.android.material.floatingactionbutton.FloatingActionButton fab;

    @BindView(R.id.fabEdit) com.google.android.material.floatingactionbutton.FloatingActionButton fabEdit;

    @BindView(R.id.fabConectar) com.google.android.material.floatingactionbutton.FloatingActionButton fabConectar;

    @BindView(R.id.fabAgendar) com.google.android.material.floatingactionbutton.FloatingActionButton fabAgendar;

    @BindView(R.id.divider) View divider;

    @BindView(R.id.textoVerPerfil) TextView textoVerPerfil;

    @BindView(R.id.labelAcademia) TextView labelAcademia;

    @BindView(R.id.labelTreinador) TextView labelTreinador;

	/**
	 * Per-tab caches. The online-only paths reuse a non-empty cache instead of fetching again,
	 * which is why slideDown replaces the current tab's list with an empty one before reloading.
	 */
	private List<ProgramTrain> treinos = new ArrayList<>();
	private List<DayTrainRun> historicos = new ArrayList<>();
    private List<BodyState> avaliacoes = new ArrayList<>();
    private List<Notification> notificacoes = new ArrayList<>();
	/**
	 * Recreated on every network load. It is kept as a field so that carregaListaTreinos can reuse
	 * the same instance for the program query and the per-program day queries.
	 */
	private ProgramTrainBO programTrainBO;
	/**
	 * Plan descriptors, each a String[] read by position in preenchePlanos: 0 is the name, 1 the
	 * price text, 2 the header image key, 3 the details, 4 the modality id and 6 the plan type
	 * compared with "auto".
	 */
	private Object[] planos;

    /**
     * Set only by montaTreinador, which returns early once this is non-null. The first trainer
     * shown in the header therefore stays for the life of the activity.
     */
    private PersonalTrainer personalTrainer;
    private User user;
    private Boolean isFabOpen = false;
    /**
     * Loaded only in configuraFloatButton when useFloadActions is true. animateFloationBtn relies
     * on them being non-null.
     */
    private Animation fab_open,fab_close,rotate_forward,rotate_backward;
	private String tela = TREINO;
	private Calendar cIni = Calendar.getInstance();
	private Calendar cFim = Calendar.getInstance();
	/**
	 * Offset of the next page to request. It equals the size of the current tab's cache after each
	 * append, and the local loaders set it to 0 when reloading.
	 */
	private Integer listViewPosition = 0;
	/**
	 * True while a network page is being fetched or a search filter is running. The online
	 * lazy-scroll handlers and the network loaders do nothing while it is set. Worker threads and
	 * the main thread both write it.
	 */
	private Boolean carregando = false;
    /**
     * First child of cartList, captured once in limpaTela before removeAllViews. It can then be
     * re-added at the top of every rebuild of the training tab.
     */
    private View header;
    /**
     * Armed by the first back press on the training tab and cleared by a Handler 2000 ms later. A
     * second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Consumed by montaListaTreino, which opens the next day of the first program directly and
     * then clears the flag.
     */
    private Boolean abreProximoTreino = false;
    /**
     * Consumed by montaTreinador, which auto-clicks the trainer row once and then clears the flag.
     */
    private Boolean abreMensagem = false;
    /**
     * Consumed by criaDadosIniciais, which auto-opens the profile once and then clears the flag.
     */
    private Boolean abrePerfil = false;
    /**
     * The expandable floating-action menu is used only when the app is not the APP_PESSOA_FISICA
     * build.
     */
    private Boolean useFloadActions = !SplashActivity.APP_PESSOA_FISICA;
    /**
     * Server-side version name. It is cached after the first successful fetch, so later version
     * checks only compare against the installed version.
     */
    private String newVersionName = null;
    private AHBottomNavigation bottomNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Must follow setContentView so the @BindView fields can resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        // Lets content draw behind the system bars. The insets listener below then sizes the scrim
        // and the padding by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        View statusBarScrim = findViewById(R.id.status_bar_scrim);
        View rootContainer = findViewById(R.id.container);

        // On each insets dispatch, the status-bar scrim becomes exactly as tall as the top inset,
        // and the root gets bottom padding equal to the navigation-bar inset. For example, insets
        // of 63 px top and 48 px bottom give a 63 px scrim and 48 px of bottom padding. The insets
        // are returned so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, (v, insets) -> {
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

            // Ajusta a barra de status
            ViewGroup.LayoutParams params = statusBarScrim.getLayoutParams();
            params.height = statusBarHeight;
            statusBarScrim.setLayoutParams(params);

            // Ajusta o conteúdo para evitar sobreposição com a barra de navegação
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), navBarHeight);

            return insets;
        });
		// Requests camera, notification and foreground-service permissions in one Dexter call.
		// Neither outcome branch changes behaviour, and rationale prompts simply continue the
		// request.
		Dexter.withContext(this)
				.withPermissions(
						Manifest.permission.CAMERA,
						Manifest.permission.POST_NOTIFICATIONS,  // Permissão para notificações
						Manifest.permission.FOREGROUND_SERVICE   // Permissão para serviços foreground
				)
				.withListener(new MultiplePermissionsListener() {
					@Override
					public void onPermissionsChecked(MultiplePermissionsReport report) {
						if (report.areAllPermissionsGranted()) {
							// Todas as permissões foram concedidas
						} else if (report.isAnyPermissionPermanentlyDenied()) {
							// Alguma permissão foi negada permanentemente
						}
					}

					@Override
					public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
						token.continuePermissionRequest();
					}
				}).check();


		// Assumes the activity theme supplies an action bar; the title of each tab is set on it
		// later.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One-shot flags from the launching intent. They are read here before criaDadosIniciais
        // and the tab loaders consume them.
        abreProximoTreino = getIntent().getBooleanExtra(TREINO, false);
        abreMensagem = getIntent().getBooleanExtra("mensagem", false);
        abrePerfil = getIntent().getBooleanExtra("perfil", false);

        // The order matters. configuraNavigationBar creates `bottomNavigation`, which the badge
        // update and the startOn branches use, and criaDadosIniciais fills `user`, which every
        // loader and configuraFloatButton dereference.
        configuraNavigationBar();
        atualizaNotificacoesPendentes();
        criaDadosIniciais();
        // With no logged user, criaDadosIniciais has already started LoginActivity and called
        // finish(). Returning here keeps the code below from dereferencing a null `user`.
        if (user == null) {
            return;
        }

        // "startOn" chooses the first tab. Each non-training branch hides the training loader and
        // empty message, clears the shared area, loads its tab and selects bar index 1, 2 or 3,
        // the same positions the tab listener maps.
        String startOn = getIntent().getStringExtra("startOn");
		if (HISTORICO_TREINO.equals(startOn)) {
            loadProgramTrainContainer.setVisibility(View.GONE);
            emptyList.setVisibility(View.GONE);
		    limpaTela();
			iniciaListaHistorico();
			bottomNavigation.setCurrentItem(1);
		} else if (NOTIFICAOES.equals(startOn)) {
            loadProgramTrainContainer.setVisibility(View.GONE);
            emptyList.setVisibility(View.GONE);
		    limpaTela();
			iniciaListaNotificacoes();
			bottomNavigation.setCurrentItem(2);
		} else if (AVALIACOES.equals(startOn)) {
            loadProgramTrainContainer.setVisibility(View.GONE);
            emptyList.setVisibility(View.GONE);
			limpaTela();
			iniciaListaAvaliacoes();
			bottomNavigation.setCurrentItem(3);
		} else {
			// Default start is the training tab, with reload set so the network path fetches fresh
			// programs.
			iniciaListaTreino(true);
		}
		// Runs last because it reads `user.getAthlete()`, which is only reached when a user
		// exists.
		configuraFloatButton();
	}

    /**
     * Compares the installed versionName with the one reported by LoginBO on a one-off
     * single-thread executor. shutdown() right after execute lets the submitted task finish and
     * then frees the thread. A server value of "0" disables the check. For example, server "2.1"
     * against installed "2.0" shows the dialog, and any difference in the strings counts, not only
     * newer ones. Any exception is printed and no dialog appears.
     */
    public void verificarVersaoApp() {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            try {
                if (newVersionName == null) {
                    // The network is queried only while the cache is empty. The field is written
                    // from this worker thread.
                    newVersionName = new LoginBO(MainActivity.this).actualVersion();
                }
                PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
                String appVersion = pInfo.versionName;
                if (!newVersionName.equals("0") && !appVersion.equals(newVersionName)) {
                    // The dialog has to be built on the main thread.
                    runOnUiThread(() -> {
                        alertaVersaoErrada();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        service.shutdown();
    }

    /**
     * Non-cancelable dialog, so back presses and outside touches cannot close it. Its one button
     * sends the user to the store listing for this package.
     */
    public void alertaVersaoErrada() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.label_app_desatualizado);
        builder1.setMessage(R.string.msg_app_desatualizado);
        builder1.setPositiveButton(R.string.label_atualizar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Tries the market: scheme first. When no installed app handles it,
                            // ActivityNotFoundException triggers the web-store URL instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
        builder1.setCancelable(false);
        builder1.show();
    }

    /**
     * Turns the main fab into a single send-message button instead of a menu toggle. With no
     * trainer known yet, it shows a snackbar rather than opening the message screen.
     */
    private void configuraFloatButtonMensagem() {
        fab.setImageResource(R.drawable.ic_action_send_message);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalTrainer != null) {
                    abreTelaEnviaMensagem(personalTrainer, fab);
                } else {
                    Snackbar.make(fab, R.string.label_sem_treinador, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * When the menu is enabled, fab only toggles the sub-buttons, and each sub-button collapses
     * the menu before doing its action. The scheduling button is wired only when the athlete's
     * academy exists and getEnableSchedule() is Boolean.TRUE; a null flag counts as disabled and
     * the button is hidden.
     */
    private void configuraFloatButton() {
        if (useFloadActions) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateFloationBtn();
                }
            });
            fabEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateFloationBtn();
                    abreTelaEnviaIndicado();
                }
            });
            fabConectar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateFloationBtn();
                    if (personalTrainer != null) {
                        abreTelaEnviaMensagem(personalTrainer, fab);
                    } else {
                        Snackbar.make(fab, R.string.label_sem_treinador, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            });
            // `user.getAthlete()` must be non-null here. onCreate guarantees a logged user but not
            // an athlete.
            if (user.getAthlete().getAcademy() != null
                    && Boolean.TRUE.equals(user.getAthlete().getAcademy().getEnableSchedule())) {
                fabAgendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateFloationBtn();
                        abreTelaAgendamento(fab);
                    }
                });
            } else {
                fabAgendar.setVisibility(View.GONE);
            }
            // The animations are loaded only in this branch. animateFloationBtn depends on these
            // fields, so it must not run when useFloadActions is false.
            fab_open = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
            fab_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
            rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_forward);
            rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_backward);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Flips isFabOpen and plays the matching animations. Closing rotates fab back, shrinks the
     * sub-buttons and makes them unclickable, and opening does the reverse. The scheduling button
     * is animated under the same academy condition used in configuraFloatButton, so a hidden
     * button is never animated.
     */
    public void animateFloationBtn(){
        if(isFabOpen){
            fab.startAnimation(rotate_backward);
            fabEdit.startAnimation(fab_close);
            fabConectar.startAnimation(fab_close);
            fabEdit.setClickable(false);
            fabConectar.setClickable(false);
            if (user.getAthlete().getAcademy() != null
                    && Boolean.TRUE.equals(user.getAthlete().getAcademy().getEnableSchedule())) {
                fabAgendar.startAnimation(fab_close);
                fabAgendar.setClickable(false);
            }
            isFabOpen = false;
        } else {
            fab.startAnimation(rotate_forward);
            fabEdit.startAnimation(fab_open);
            fabConectar.startAnimation(fab_open);
            fabEdit.setClickable(true);
            fabConectar.setClickable(true);
            if (user.getAthlete().getAcademy() != null
                    && Boolean.TRUE.equals(user.getAthlete().getAcademy().getEnableSchedule())) {
                fabAgendar.startAnimation(fab_open);
                fabAgendar.setClickable(true);
            }
            isFabOpen = true;
        }
    }

    /**
     * Runs only when the app keeps local data, that is, when it is not online-only. It counts
     * three local queries and puts the counts as badges on tabs 2, 0 and 3. An empty result sets
     * an empty string to clear that tab's badge. Any exception is swallowed, which leaves the
     * badges not yet reached as they were.
     */
    private void atualizaNotificacoesPendentes() {
        if (!NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
            try {
                // Notificacoes
                HashMap<String, Object> parametrosNotificaoes = new HashMap<String, Object>();
                // Pending notifications, excluding MESSAGE_ANSWER entries. Keys ending in "_null"
                // carry the placeholder value "null", and these filter keys are given to
                // findObjects.
                parametrosNotificaoes.put("status", "PENDING");
                parametrosNotificaoes.put("enviar_null", "null");
                parametrosNotificaoes.put("type_not_contains", "MESSAGE_ANSWER");
                List<Notification> notificaoes = new ArrayList<>();
                for (RealmObject property : new NotificationDAO(MainActivity.this).findObjects(Notification.class,
                        parametrosNotificaoes, null)) {
                    if (property instanceof Notification) {
                        notificaoes.add((Notification) property);
                    }
                }
                if (!notificaoes.isEmpty()) {
                    // The badge text is the count, so 3 pending notifications show "3" on tab 2 in
                    // the accent colour.
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + notificaoes.size())
                            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                            .setTextColor(ContextCompat.getColor(this, R.color.white))
                            .build();
                    bottomNavigation.setNotification(notification, 2);
                } else {
                    bottomNavigation.setNotification("", 2);
                }
                // Treinos Pendentes
                HashMap<String, Object> parametrosProgram = new HashMap<String, Object>();
                // Active programs with no lastDayTrain, bounded by DateUtils' adjusted end and
                // start of the current day, count as pending trainings for tab 0.
                parametrosProgram.put("lastDayTrain_null", "null");
                parametrosProgram.put("start_menor", DateUtils.getInstance().ajustaDataFim(Calendar.getInstance()).getTime());
                parametrosProgram.put("finish_maior", DateUtils.getInstance().ajustaDataIni(Calendar.getInstance()).getTime());
                parametrosProgram.put("status", "ACTIVE");
                List<ProgramTrain> treinos = new ArrayList<>();
                // The DAO takes the entity class as a parameter, so NotificationDAO is used for
                // programs and evaluations too. The instanceof checks keep only rows of the
                // queried type.
                for (RealmObject property : new NotificationDAO(MainActivity.this).findObjects(ProgramTrain.class,
                        parametrosProgram, null)) {
                    if (property instanceof ProgramTrain) {
                        treinos.add((ProgramTrain) property);
                    }
                }
                if (!treinos.isEmpty()) {
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + treinos.size())
                            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                            .setTextColor(ContextCompat.getColor(this, R.color.white))
                            .build();
                    bottomNavigation.setNotification(notification, 0);
                } else {
                    bottomNavigation.setNotification("", 0);
                }

                // Avaliações Pendentes
                HashMap<String, Object> paramentrosAvaliacoes = new HashMap<String, Object>();
                // Evaluations not yet marked as seen become the badge on tab 3.
                paramentrosAvaliacoes.put("visto", false);
                List<BodyState> avaliacoes = new ArrayList<>();
                for (RealmObject property : new NotificationDAO(MainActivity.this).findObjects(BodyState.class,
                        paramentrosAvaliacoes, null)) {
                    if (property instanceof BodyState) {
                        avaliacoes.add((BodyState) property);
                    }
                }
                if (!avaliacoes.isEmpty()) {
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + avaliacoes.size())
                            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                            .setTextColor(ContextCompat.getColor(this, R.color.white))
                            .build();
                    bottomNavigation.setNotification(notification, 3);
                } else {
                    bottomNavigation.setNotification("", 3);
                }
            } catch (Exception e) {

            }
        }
    }

	/*
	 * Menu de opções do bottom
	 */
	private void configuraNavigationBar() {
        // The layout's own navigation view is hidden, and the AHBottomNavigation below takes its
        // place, with items from R.menu.navigation and per-tab colours from R.array.tab_colors.
        View fake = findViewById(R.id.navigation);
        fake.setVisibility(View.GONE);
		// Cor de fundo
		int[] colors = getApplicationContext().getResources().getIntArray(R.array.tab_colors);

		// Criação do Bottom
		bottomNavigation = findViewById(R.id.bottom_navigation);
		AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.navigation);
        navigationAdapter.setupWithBottomNavigation(bottomNavigation, colors);

		// Cores
		bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorPrimary));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.white));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.background_navigator));

		// Comportamento do menu
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Active and inactive titles use the same 13 sp size, so selecting a tab does not resize
        // labels.
        bottomNavigation.setTitleTextSizeInSp(13, 13);

		// Positions 0 to 3 map to training, history, notifications and evaluations. Each clears
		// the shared area first and then loads its tab. Returning true accepts the selection, and
		// any other position is refused with false.
		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
			switch (position) {
			case 0:
				limpaTela();
				// reload is false here, so on the network path a non-empty training cache is
				// redrawn without fetching.
				iniciaListaTreino(false);
                return true;
			case 1:
				limpaTela();
				iniciaListaHistorico();
                return true;
			case 2:
				limpaTela();
				iniciaListaNotificacoes();
                return true;
			case 3:
				limpaTela();
				iniciaListaAvaliacoes();
                return true;
			}
			return false;}
		});
	}

	/**
	 * Refresh gesture handled in BaseActivity. It discards the current tab's cache so the
	 * following inicia call fetches again. The list tabs only hide the list, which the monta
	 * method shows again. Because the cache is emptied first, listViewPosition becomes 0 in the
	 * inicia method and paging restarts from the first page.
	 */
	@Override
	protected void slideDown() {

		if (tela.equals(TREINO)) {
            treinos = new ArrayList<>();
            limpaTela();
			iniciaListaTreino(true);
		} else if (tela.equals(HISTORICO_TREINO)) {
            historicos = new ArrayList<>();
            listaItens.setVisibility(View.GONE);
			iniciaListaHistorico();
		} else if (tela.equals(NOTIFICAOES)) {
            notificacoes = new ArrayList<>();
            listaItens.setVisibility(View.GONE);
			iniciaListaNotificacoes();
		} else if (tela.equals(AVALIACOES)) {
            avaliacoes = new ArrayList<>();
            listaItens.setVisibility(View.GONE);
			iniciaListaAvaliacoes();
		}
	}

	/**
	 * Loads the logged user from shared preferences and fills the header: name, photo and academy,
	 * plus the trainer if the athlete has one. It runs on create and again after every activity
	 * result, so profile edits show up on return. With no user, it opens LoginActivity and
	 * finishes this activity.
	 */
	private void criaDadosIniciais() {
		// Captura o usuário logado
		user = SharedPreferencesUtil
		        .getLoggedUser(MainActivity.this);
		if (user != null) {
            String payments = SharedPreferencesUtil
                    .getSharePreference("payments", MainActivity.this);
		    // The "payments" preference stored as the text "true", or the APP_PESSOA_FISICA build,
		    // switches the profile hint to the label that mentions payments.
		    if (Boolean.TRUE.toString().equals(payments)
                    || SplashActivity.APP_PESSOA_FISICA) {
                textoVerPerfil.setText(R.string.label_veja_perfil_pagamentos);
            }
			nomeUsuario.setText(user.getName());
			if(user.getPhoto() != null) {
                // The photo is stored as encoded image bytes and decoded in full. Without a photo,
                // a FEMALE athlete gets the female placeholder and anyone else keeps the layout's
                // default image.
                imagemProfile.setImageBitmap(BitmapFactory.decodeByteArray(user.getPhoto(), 0, user.getPhoto().length));
            } else if (user.getAthlete() != null
                    && "FEMALE".equals(user.getAthlete().getGender())) {
			    imagemProfile.setImageResource(R.drawable.ic_female_photo);
            }
			perfil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent telaPerfil = new Intent(view.getContext(), MeuPerfilActivity.class);
					// Request code 1 is handled in onActivityResult, which reloads this header and
					// may reload the training tab.
					startActivityForResult(telaPerfil, 1);
				}
			});
            if (abrePerfil) {
                // Auto-opens the profile once, when the launching intent asked for it.
                perfil.callOnClick();
                abrePerfil = false;
            }
			if (user.getAthlete().getAcademy() != null) {
				nomeAcademia.setText(user.getAthlete().getAcademy().getName());
                // An academy name containing "|" hides the academy row entirely, and no click
                // handler is attached.
                if (user.getAthlete().getAcademy().getName().contains("|")) {
                    academia.setVisibility(View.GONE);
                } else {
                    academia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), AcademiaActivity.class);
                            intent.putExtra("academy", user.getAthlete().getAcademy());
                            view.getContext().startActivity(intent);
                        }
                    });
                }
			}
			// Fills the trainer row from the athlete's assigned trainer. Otherwise the training or
			// plan code may fill it later from a program's trainer.
			if (user.getAthlete().getPersonal() != null) {
				montaTreinador(user.getAthlete().getPersonal());
			}
            nomeAcademia.setTextColor(getResources().getColor(R.color.colorAccent));
            if (SplashActivity.APP_PESSOA_FISICA) {
                // In the APP_PESSOA_FISICA build the academy row is relabelled as support.
                labelAcademia.setText(R.string.label_suporte);
            }
		} else {
			Intent telaLogin = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(telaLogin);
			finish();
		}
	}

	/**
	 * Codes in use: 1 is the profile, where resultCode 2 in the APP_PESSOA_FISICA build also
	 * reloads training and shows the cancelled-subscription snackbar; 5000/5000 is a placed
	 * payment order; 6000 is the evaluation screen, where 6000 and 6001 return to training and
	 * 6010 and 6011 go to the evaluations tab. The header is rebuilt after every result, twice for
	 * code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
		System.out.println("Executou onActiveResult");
		System.out.println("requestCode: " + requestCode);
		System.out.println("resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the profile row's click handler in criaDadosIniciais.
		if (requestCode == 1) {
			criaDadosIniciais();
            if (resultCode == 2 && SplashActivity.APP_PESSOA_FISICA) {
                // Plano foi cancelado
                limpaTela();
                iniciaListaTreino(true);
                Snackbar.make(cartList, R.string.msg_assinatura_cancelada, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
		}
		// The plan card's subscribe button starts the payment screen with code 5000. A 5000 result
		// rebuilds the plans and shows a dialog about awaiting payment confirmation.
		if (requestCode == 5000 && resultCode == 5000) {
		    limpaTela();
            iniciaListaTreino(true);
            // Pedido realizado
            openNeutroDialog(getString(R.string.msg_aguarde_confirmacao_pagamento),
                    getString(R.string.title_pedido_realizado), this);
        }
        // Code 6000 comes from the plan card's evaluate button. The four result codes choose
        // between the training and evaluations tabs and between a snackbar and a dialog.
        if (requestCode == 6000 && resultCode == 6000) {
            limpaTela();
            iniciaListaTreino(true);
            Snackbar.make(cartList, R.string.msg_avaliacao_realizada, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        if (requestCode == 6000 && resultCode == 6001) {
            limpaTela();
            iniciaListaTreino(true);
            openNeutroDialog(getString(R.string.msg_aguarde_treinador),
                    getString(R.string.title_avaliacao_enviada), this);
        }
        if (requestCode == 6000 && resultCode == 6010) {
            limpaTela();
            iniciaListaAvaliacoes();
            Snackbar.make(cartList, R.string.msg_avaliacao_analisada, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        if (requestCode == 6000 && resultCode == 6011) {
            limpaTela();
            iniciaListaAvaliacoes();
            openNeutroDialog(getString(R.string.msg_aguarde_treinador),
                    getString(R.string.title_avaliacao_alterada), this);
        }
        criaDadosIniciais();
	}

	/**
	 * Also starts the version check, and this runs every time the menu is rebuilt, including after
	 * each invalidateOptionsMenu in limpaTela. The list tabs get a search menu and the training
	 * tab gets a settings menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        verificarVersaoApp();
		// Inflate the menu; this adds items to the action bar if it is present.
		if (tela.equals(HISTORICO_TREINO) || tela.equals(NOTIFICAOES) || tela.equals(AVALIACOES)) {
            getMenuInflater().inflate(R.menu.activity_main, menu);
            final MenuItem search = menu.findItem(R.id.search);
            search.getActionView().setMinimumWidth(android.R.attr.width);

            ImageButton feito = search.getActionView().findViewById(R.id.feito);
            feito.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MenuItemCompat.collapseActionView(search);

                }

            });
            final EditText searchText = search.getActionView().findViewById(R.id.txt_search);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters whichever Filterable adapter the current tab installed. carregando
                    // stays true until the filter completes, which holds back online lazy loads
                    // meanwhile, and any non-empty result hides the empty message.
                    if (listaItens.getAdapter() instanceof Filterable) {
                        carregando = true;
                        ((Filterable) listaItens.getAdapter()).getFilter().filter(s, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                carregando = false;
                                if (count > 0) {
                                    // adapter has filtered list
                                    emptyList.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }
            });
            // The search hint depends on the tab, because each adapter filters on a different
            // field of its items.
            if (tela.equals(AVALIACOES)) {
                searchText.setHint(R.string.hint_procute_avaliador);
            }
            if (tela.equals(HISTORICO_TREINO)) {
                searchText.setHint(R.string.hint_procure_treinos);
            }
            if (tela.equals(NOTIFICAOES)) {
                searchText.setHint(R.string.hint_procure_tipos);
            }

            // define OnActionExpandListener
            MenuItemCompat.setOnActionExpandListener(search,
                    new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(
                        MenuItem item) {
                    // Expanding focuses the field and shows the keyboard. The action bar gets the
                    // card background, and the collapse arrow found in the decor view is tinted
                    // black, if one is found, so it stays visible on that background.
                    searchText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    // Do something when expanded
                    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.card));
                    VectorDrawable drw = ViewTools.findActionBarCollapseIcon(
                            MainActivity.this.getWindow().
                                    getDecorView());
                    if (drw != null) {
                        drw.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(
                        MenuItem item) {
                    // Do something when collapsed
                    if (listaItens.getAdapter() instanceof Filterable) {
                        ((Filterable) listaItens.getAdapter()).getFilter().filter("");
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    searchText.setText("");
                    ColorDrawable colorDrawable
                            = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
                    getSupportActionBar().setBackgroundDrawable(colorDrawable);
                    return true;
                }
            });
		} else {
            getMenuInflater().inflate(R.menu.activity_main_notifications, menu);
            final MenuItem settings = menu.findItem(R.id.settings);
            settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    Intent telaConfirgView = new Intent(MainActivity.this, ConfiguracoesActivity.class);
                    startActivity(telaConfirgView);
                    // Returning false leaves the click unconsumed after the settings screen has
                    // been started.
                    return false;
                }
            });
        }
		return true;
	}

	/**
	 * Resets the shared area before a tab loads. The header is captured once before removeAllViews
	 * detaches it, the card container is emptied, the list is hidden and its adapter dropped, and
	 * the empty views are hidden. invalidateOptionsMenu makes the menu rebuild for the new `tela`,
	 * and because that rebuild happens later, it sees the value the caller's inicia method has
	 * set.
	 */
	private void limpaTela() {
        if (header == null) {
            header = cartList.getChildAt(0);
        }
		cartList.removeAllViews();
		listaItens.setVisibility(View.GONE);
        listaItens.setAdapter(null);
        emptyListView.setVisibility(View.GONE);
        emptyProgramTrain.setVisibility(View.GONE);
        emptyList.setVisibility(View.GONE);
        if (SplashActivity.APP_PESSOA_FISICA) {
            fab.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
	}

	/**
	 * In the APP_PESSOA_FISICA build the tab shows plan cards, built synchronously from constants
	 * and local data. Otherwise it shows the loader, puts the header back and loads programs: from
	 * the network when online-only, reusing a non-empty cache, or from the local store otherwise.
	 */
	private void iniciaListaTreino(boolean reload) {
	    Log.d("MainActivity", "iniciaListaTreino, APP_PESSOA_FISICA: " + SplashActivity.APP_PESSOA_FISICA);
		getSupportActionBar().setTitle(R.string.title_activity_main);
		tela = TREINO;
        if (SplashActivity.APP_PESSOA_FISICA) {
            Log.d("MainActivity", "Entrou no bloco PESSOA_FISICA");
            if (header != null) {
                cartList.addView(header);
                cartList.addView(emptyProgramTrain);
            }
            // Montagem dos planos
            String lang = Locale.getDefault().getLanguage();
            // When internationalisation is off or the device language is "pt", the PLANOS_ATIVOS
            // set is used. Any other language, such as "en", gets ACTIVE_PLAN.
            if (Boolean.FALSE.equals(AppPessoaFisicaConstants.ATIVA_INTERNACIONALIZACAO)
                    || lang.equals("pt")) {
                planos = AppPessoaFisicaConstants.PLANOS_ATIVOS;
            } else {
                planos = AppPessoaFisicaConstants.ACTIVE_PLAN;
            }
            preenchePlanos();
            Log.d("MainActivity", "Antes de esconder loading");
            // Already on the main thread here, so runOnUiThread runs the block immediately.
            runOnUiThread(() -> {
                loadProgramTrainContainer.setVisibility(View.GONE);
            });
        } else {
            Log.d("MainActivity", "Entrou no bloco ELSE (NÃO PF)");
            runOnUiThread(() -> {
                emptyListView.setVisibility(View.GONE);
                loadProgramTrainContainer.setVisibility(View.VISIBLE); // Mostra loading
                Log.d("MainActivity", "Exibiu loading");

                if (header != null) {
                    cartList.addView(header);
                    cartList.addView(emptyProgramTrain);
                    emptyProgramTrain.setVisibility(View.GONE);
                }
            });

            if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
                Log.d("MainActivity", "FUNCIONA_SOMENTE_ONLINE = true");
                loadProgramTrainContainer.setVisibility(View.VISIBLE);
                emptyProgramTrain.setVisibility(View.GONE);

                Log.d("MainActivity", "Mostrou loading antes do carregaListaTreinos");

                // reload only matters on the fetch path. A non-empty cache is redrawn even when
                // reload is true, which is why callers that need fresh data empty `treinos` first,
                // as slideDown does.
                if (treinos == null || treinos.isEmpty()) {
                    Log.d("MainActivity", "Treinos vazios, vai carregar do BO");
                    carregaListaTreinos(reload);
                } else {
                    Log.d("MainActivity", "Treinos já preenchidos, monta lista direto");
                    montaListaTreino();
                }
            } else {
                Log.d("MainActivity", "FUNCIONA_SOMENTE_ONLINE = false");
                carregaListaTreinoBase();
            }
        }
    }

	/**
	 * listViewPosition is set to the cache size so the next page continues after the cached rows.
	 * For example, 20 cached rows give offset 20, and an empty cache gives 0. When online-only, an
	 * empty cache is fetched and a filled one is redrawn. Otherwise the local store is reread from
	 * offset 0.
	 */
	private void iniciaListaHistorico() {
		getSupportActionBar().setTitle(R.string.title_activity_main_historico);
		tela = HISTORICO_TREINO;
        if (historicos != null) {
            listViewPosition = historicos.size();
        }
        emptyProgramTrain.setVisibility(View.GONE);
        emptyList.setVisibility(View.GONE);
		loadListView.setVisibility(View.VISIBLE);
		if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
		    if (historicos == null || historicos.isEmpty()) {
		        carregaListaHistoricos(true);
            } else {
                montaListaHistoricos();
            }
        } else {
		    carregaListaHistorioBase(true);
        }
	}

	/**
	 * Same flow as the history tab, using the notification cache and loaders.
	 */
	private void iniciaListaNotificacoes() {
		getSupportActionBar().setTitle(R.string.title_activity_main_notificacoes);
		tela = NOTIFICAOES;
        if (notificacoes != null) {
            listViewPosition = notificacoes.size();
        }
        emptyProgramTrain.setVisibility(View.GONE);
        emptyList.setVisibility(View.GONE);
        loadListView.setVisibility(View.VISIBLE);
        if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
            if (notificacoes == null || notificacoes.isEmpty()) {
                carregaListaNotificaoes(true);
            } else {
                montaListaNotificaoes();
            }
        } else {
            carregaListaNotificacoesBase(true);
        }
	}

	/**
	 * Same flow as the history tab, using the evaluation cache and loaders. The empty views are
	 * not hidden here, so this relies on limpaTela having run first.
	 */
	private void iniciaListaAvaliacoes() {
		getSupportActionBar().setTitle(R.string.title_activity_main_avaliacoes);
		tela = AVALIACOES;
        if (avaliacoes != null) {
            listViewPosition = avaliacoes.size();
        }
        loadListView.setVisibility(View.VISIBLE);
		if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
            if (avaliacoes == null || avaliacoes.isEmpty()) {
                carregaListaAvaliacoes(true);
            } else {
                montaListaAvaliacoes();
            }
        } else {
		    carregaListaAvaliacoesBase(true);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow behaves like back: on a list tab it returns to training, and on the
		// training tab it starts the two-press exit.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Runs off the main thread. When reload is set or the cache is empty, it fetches the athlete's
     * active programs and then each program's days, one call per program, attaching them as a
     * RealmList. Errors are logged, and `treinos` keeps whatever was last assigned. After a 300 ms
     * pause, the cards are built and the loader is hidden on the main thread.
     */
    protected void carregaListaTreinos(boolean reload) {
        Executors.newSingleThreadExecutor().execute(() -> {
            if (reload || treinos == null || treinos.isEmpty()) {
                treinos = new ArrayList<ProgramTrain>();
                programTrainBO = new ProgramTrainBO(MainActivity.this);
                try {
                    Log.d("MainActivity", "Buscando treinos ativos");
                    treinos = programTrainBO.getActiveProgramTrainnings(user.getAthlete().getId().toString());
                    Log.d("MainActivity", "Treinos recebidos: " + (treinos != null ? treinos.size() : "null"));

                    if (treinos != null && !treinos.isEmpty()) {
                        for (ProgramTrain program : treinos) {
                            List<DayTrain> diastrain = programTrainBO.getDaysTraining(program.getId().toString());
                            // The RealmList constructor takes varargs, so the fetched list is
                            // converted to an array of the same size.
                            program.setDaysTrain(new RealmList<DayTrain>(diastrain.toArray(new DayTrain[diastrain.size()])));
                        }
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Erro ao buscar treinos", e);
                    e.printStackTrace();
                }
            }

            // Pequena pausa antes de montar a lista
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {}

            runOnUiThread(() -> {
                montaListaTreino();
                loadProgramTrainContainer.setVisibility(View.GONE);
            });
        });
    }

    /**
     * Inflates one card_treino per program, with a day list whose highlighted row comes from
     * descobreSelecionado. The nested ListView's height is set from its children so every day row
     * shows inside the scrolling card list. With no programs, it shows the empty card and the
     * no-trainings message.
     */
    protected void montaListaTreino() {
        emptyListView.setVisibility(View.GONE);
        if (treinos != null && !treinos.isEmpty()) {
            int i = 0;
            for (ProgramTrain treino : treinos) {
                LinearLayout itemLista =
                        (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(
                                R.layout.card_treino, null);

                TextView nomeTreino = itemLista.findViewById(R.id.nomeTreino);
                nomeTreino.setText(treino.getName());

                TextView ordemTreino = itemLista.findViewById(R.id.ordemTreino);
                ordemTreino.setText(R.string.treino);

                // Exibição do complemento
                ListView diasTreino = itemLista.findViewById(R.id.diasTreino);
                diasTreino.setVisibility(View.VISIBLE);

                ListView diasTreinoOff = itemLista.findViewById(R.id.diasTreinoCompleto);
                diasTreinoOff.setVisibility(View.GONE);

                int selecionado = descobreSelecionado(treino);
                DiaTreinoListViewAdapter adapterCompleto = new DiaTreinoListViewAdapter(MainActivity.this,
                        R.layout.card_dia_treino, treino.getDaysTrain(), selecionado, this);

                diasTreino.setAdapter(adapterCompleto);
                DiaTreinoListViewAdapter.setListViewHeightBasedOnChildren(diasTreino);
                // Aqui abre o próximo treino, sem a necessidade de escolher o treino
                if (i == 0 && abreProximoTreino) {
                    DayTrain day = adapterCompleto.getItem(selecionado);
                    String tituloTreinoNotificacao = day.getName() + (day.getNameAux() != null ?
                            " - " + day.getNameAux() : "");
                    adapterCompleto.escolheModoTreino(tituloTreinoNotificacao, day);
                    abreProximoTreino = false;
				}

                i++;

                cartList.addView(itemLista);
            }
            loadProgramTrainContainer.setVisibility(View.GONE);
            // Re-reads the logged user from preferences. When no personal trainer is assigned, the
            // header shows the trainer of the first program, and montaTreinador ignores this if a
            // trainer is already shown.
            User logged = SharedPreferencesUtil.getLoggedUser(MainActivity.this);
            if (logged.getAthlete().getPersonal() == null) {
                montaTreinador(treinos.get(0).getPersonalTrainer());
            }
        } else {
            loadProgramTrainContainer.setVisibility(View.GONE);
            emptyProgramTrain.setVisibility(View.VISIBLE);
            montaVazio(getString(R.string.label_nao_ha_treinos), R.drawable.icon_treinos);
        }
    }

    /**
     * Builds one card per plan, tagged with its modality id. The card looks up the athlete's
     * enrolment in that modality, keeping only rows not marked disabled, and chooses the visible
     * buttons from the result: no enrolment shows subscribe; a null or "SEM PAGAMENTO" status
     * shows contact and update; "ATRASADO" or "DESISTENTE" shows subscribe again; any other status
     * shows train, awaiting training or evaluate, depending on active programs and evaluations of
     * the plan's type.
     */
    private void preenchePlanos() {
        UserDAO dao = new UserDAO(MainActivity.this);
        for (Object plano : planos) {
            String[] dadosPlano = (String[]) plano;
            LinearLayout itemLista =
                    (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(
                            R.layout.card_plano, null);
            itemLista.setTag(dadosPlano[4]);
            TextView nomePlano = itemLista.findViewById(R.id.plano);
            TextView valor = itemLista.findViewById(R.id.valor);
            TextView detalhes = itemLista.findViewById(R.id.detalhes);
            ImageView imageHeader = itemLista.findViewById(R.id.imageHeader);
            // On API 23 and below the header image is set by resource id, and above that through a
            // Drawable. Keys other than "bg_home_1" and "bg_home_2" leave the layout's image.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (dadosPlano[2].equals("bg_home_1")) {
                    imageHeader.setImageResource(R.drawable.bg_home_ia);
                } else if (dadosPlano[2].equals("bg_home_2")) {
                    imageHeader.setImageResource(R.drawable.bg_home_pt);
                }
            } else {
                if (dadosPlano[2].equals("bg_home_1")) {
                    imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.bg_home_ia));
                } else if (dadosPlano[2].equals("bg_home_2")) {
                    imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.bg_home_pt));
                }
            }
            nomePlano.setText(dadosPlano[0]);
            valor.setText(dadosPlano[1]);
            detalhes.setText(dadosPlano[3]);
            ModalityAthleteEntity athlete = null;
            Boolean pagamentoPosterior = false;
            Double valorComDesconto = null;
            try {
                // Busca para cada plano o registro do atleta na modalidade
                HashMap<String, Object> map = new HashMap<>();
                // The modality id at index 4 must parse as a long. A NumberFormatException lands
                // in the catch below, and the card is then treated as having no enrolment.
                map.put("idModality", Long.valueOf(dadosPlano[4]));
                map.put("disabled_null", "null");
                List results = dao.findObjects(
                        ModalityAthleteEntity.class, map, null);
                if (results != null && !results.isEmpty()) {
                    athlete = (ModalityAthleteEntity) results.get(0);
                }
                // Se for o segundo plano, aplica desconto quando o atleta possui o primeiro plano
                if (dadosPlano[4].equals(((String[]) planos[1])[4])) {
                    map = new HashMap<>();
                    map.put("idModality", Long.valueOf(((String[]) planos[0])[4]));
                    map.put("disabled_null", "null");
                    results = dao.findObjects(
                            ModalityAthleteEntity.class, map, null);
                    if (results != null && !results.isEmpty()) {
                        valor.setText("R$ 59,90/mês *** DESCONTO ***");
                        valorComDesconto = 59D;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Button assinar = itemLista.findViewById(R.id.assinar);
            Button contato = itemLista.findViewById(R.id.contato);
            Button atualizar = itemLista.findViewById(R.id.atualizar);
            Button treinar = itemLista.findViewById(R.id.treinar);
            Button avaliar = itemLista.findViewById(R.id.avaliacao);
            if (athlete == null) {
                assinar.setVisibility(View.VISIBLE);
                // Only the first plan offers the 30-days-free label with deferred payment, which
                // is passed to the payment screen as "pagamentoPosterior".
                if (dadosPlano[4].equals(((String[]) planos[0])[4])) {
                    assinar.setText(R.string.label_30_dias_gratis);
                    pagamentoPosterior= true;
                }
                contato.setVisibility(View.GONE);
                atualizar.setVisibility(View.GONE);
                treinar.setVisibility(View.GONE);
                avaliar.setVisibility(View.GONE);
            } else if (athlete.getStatus() == null
                    || "SEM PAGAMENTO".equals(athlete.getStatus())) {
                assinar.setVisibility(View.GONE);
                contato.setVisibility(View.VISIBLE);
                atualizar.setVisibility(View.VISIBLE);
                valor.setText(R.string.label_aguardando_confirmacao);
            } else if (athlete.getStatus() != null
                    && ("ATRASADO".equals(athlete.getStatus())
                    || "DESISTENTE".equals(athlete.getStatus()))) {
                assinar.setVisibility(View.VISIBLE);
                contato.setVisibility(View.GONE);
                atualizar.setVisibility(View.GONE);
                treinar.setVisibility(View.GONE);
                avaliar.setVisibility(View.GONE);
            } else {
                // The type at index 6 picks the program and evaluation filters. With active
                // programs, the card shows Train. With only a valid evaluation, it shows awaiting
                // training. With neither, it asks for an evaluation.
                if (verificaTreinosAtivos(dao, dadosPlano[6])) {
                    assinar.setVisibility(View.GONE);
                    treinar.setVisibility(View.VISIBLE);
                    valor.setText(R.string.label_contratado);
                } else if (verificaAvaliacaoAtiva(dao, dadosPlano[6])) {
                    assinar.setVisibility(View.GONE);
                    contato.setVisibility(View.VISIBLE);
                    atualizar.setVisibility(View.VISIBLE);
                    valor.setText(R.string.label_aguardando_treino);
                } else {
                    assinar.setVisibility(View.GONE);
                    avaliar.setVisibility(View.VISIBLE);
                    valor.setText(R.string.label_contratado);
                }
            }
            // Copies held in effectively final locals so the anonymous click listener can capture
            // them.
            boolean finalPagamentoPosterior = pagamentoPosterior;
            Double finalValorComDesconto = valorComDesconto;
            assinar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent telaPagamento = new Intent(MainActivity.this, PagamentoAtletaActivity.class);
                    telaPagamento.putExtra("plano", dadosPlano);
                    if (finalValorComDesconto != null) {
                        telaPagamento.putExtra("desconto", finalValorComDesconto);
                    }
                    if (finalPagamentoPosterior) {
                        telaPagamento.putExtra("pagamentoPosterior", finalPagamentoPosterior);
                    }
                    // Code 5000 is matched in onActivityResult.
                    startActivityForResult(telaPagamento, 5000);
                }
            });
            contato.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abreTelaEnviaMensagem();
                }
            });
            atualizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The progress dialog opened here is closed by atualizarTela once the manual
                    // sync finishes.
                    createProcessDialog(getString(R.string.msg_atualizando_status));
                    sincronizarManualmente();
                }
            });
            treinar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent telaTreino = new Intent(MainActivity.this, TreinosDisponiveisActivity.class);
                    telaTreino.putExtra("tipo", dadosPlano[6]);
                    startActivity(telaTreino);
                }
            });
            avaliar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent telaAvaliacao = new Intent(MainActivity.this, NovaAvaliacaoFisicaActivity.class);
                    telaAvaliacao.putExtra("tipo", dadosPlano[6]);
                    // Code 6000 is matched in onActivityResult, which uses the result code to pick
                    // the message and tab.
                    startActivityForResult(telaAvaliacao, 6000);
                }
            });
            cartList.addView(itemLista);
        }
    }

    /**
     * Runs the sync service on a worker thread. Because the exception is caught first, the screen
     * refresh and dialog dismissal on the main thread happen even when the sync fails.
     */
    public void sincronizarManualmente() {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            try {
                SyncronizeService.sincroniza(MainActivity.this, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                atualizarTela();
            });

        });
    }

    /**
     * Rebuilds the training tab and sets `tela` back to TREINO whichever tab was showing, then
     * closes the progress dialog if one is open.
     */
    public void atualizarTela() {
        limpaTela();
        iniciaListaTreino(true);
        destroyProcessDialog();
    }

    /**
     * True when any local evaluation is still valid after the current time. The "auto" type needs
     * an anamnesis main goal and other types need it absent, so each plan type sees only its own
     * evaluations. Errors count as false.
     */
    private boolean verificaAvaliacaoAtiva(UserDAO dao, String tipo) {
        List resultBody = new ArrayList<>();
        // filtros das avaliações
        HashMap<String, Object> mapBody = new HashMap<>();
        mapBody.put("validate_maior", new Date());
        if (tipo.equals("auto")) {
            mapBody.put("anamnesis.mainGoal_not_null", "null");
        } else {
            mapBody.put("anamnesis.mainGoal_null", "null");
        }
        try {
            resultBody.addAll(
                    dao.findObjects(BodyState.class, mapBody, null));
            if (!resultBody.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects active programs finishing after now, plus active MAX_EXECUTION programs whatever
     * their dates. A program name containing "Ciclo: " marks the "auto" type. A program can appear
     * in both lists, which is harmless because only emptiness is checked. As a side effect, the
     * first result's trainer fills the header when none is shown yet.
     */
    private boolean verificaTreinosAtivos(UserDAO dao, String tipo) {
        List resultTrain = new ArrayList<>();
        // filtros treinos itens
        HashMap<String, Object> mapProgram = new HashMap<>();
        mapProgram.put("finish_maior", new Date());
        mapProgram.put("status", "ACTIVE");
        if (tipo.equals("auto")) {
            mapProgram.put("name_contains", "Ciclo: ");
        } else {
            mapProgram.put("name_not_contains", "Ciclo: ");
        }

        HashMap<String, Sort> sortMap = new HashMap<>();
        sortMap.put("start", Sort.DESCENDING);
        // Pesquisa os treinos ativos
        try {
            resultTrain.addAll(
                    dao.findObjects(ProgramTrain.class, mapProgram, sortMap));
            mapProgram = new HashMap<>();
            mapProgram.put("validityType", "MAX_EXECUTION");
            mapProgram.put("status", "ACTIVE");
            if (tipo.equals("auto")) {
                mapProgram.put("name_contains", "Ciclo: ");
            } else {
                mapProgram.put("name_not_contains", "Ciclo: ");
            }
            resultTrain.addAll(
                    dao.findObjects(ProgramTrain.class, mapProgram, sortMap));
            if (!resultTrain.isEmpty()) {
                if (personalTrainer == null) {
                    montaTreinador(((ProgramTrain) resultTrain.get(0)).getPersonalTrainer());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Fills the trainer row the first time only. A name containing "Virtual" gets no click
	 * handler, no background and black text. Otherwise, a click opens the trainer screen, adding
	 * the message extra when abreMensagem is true at click time. A pending abreMensagem clicks the
	 * row once and is then cleared.
	 */
	private void montaTreinador(PersonalTrainer personalTrainer) {
        if (this.personalTrainer != null) {
            return;
        }
		nomeTreinador.setText(personalTrainer.getName());
        nomeTreinador.setTextColor(getResources().getColor(R.color.colorAccent));
		if (!personalTrainer.getName().contains("Virtual")) {
            treinador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), TreinadorActivity.class);
                    intent.putExtra("personalTrainer", personalTrainer);
                    if (abreMensagem) {
                        intent.putExtra("mensagem", true);
                    }
                    view.getContext().startActivity(intent);
                }
            });
        } else {
            treinador.setBackground(null);
            nomeTreinador.setTextColor(getResources().getColor(R.color.black));
        }
		if (abreMensagem) {
		    treinador.callOnClick();
		    abreMensagem = false;
        }
        // Stored last, so the early-return guard blocks only later calls, not the auto-click
        // above.
        this.personalTrainer = personalTrainer;
	}

    /**
     * Fetches a page of 10 history rows on a worker thread, starting at listViewPosition. When
     * carregando is already set, it does nothing and shuts the executor down. A reload starts a
     * new cache, and new rows are appended with the offset advanced, so 10 cached plus 10 new
     * gives offset 20. A reload builds the adapter and an append only notifies it. An empty first
     * page shows the empty state.
     */
    protected void carregaListaHistoricos(boolean reload) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            if (carregando) {
                service.shutdown();
            } else {
                if (historicos == null || reload) {
                    historicos = new ArrayList<>();
                }
                programTrainBO = new ProgramTrainBO(MainActivity.this);
                List<DayTrainRun> newHistoricos = new ArrayList<>();
                try {
                    carregando = Boolean.TRUE;
                    newHistoricos.addAll(programTrainBO.getDaysTrainingRun(user.getAthlete().getId().toString(),
                            listViewPosition, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                carregando = Boolean.FALSE;
                if (!newHistoricos.isEmpty()) {
                    historicos.addAll(newHistoricos);
                    listViewPosition = historicos.size();
                    runOnUiThread(() -> {
                        if (reload) {
                            montaListaHistoricos();
                        } else {
                            atualizaListView();
                        }
                    });
                } else if(historicos.isEmpty()){
                    runOnUiThread(() -> {
                        montaVazio(getString(R.string.msg_nao_ha_treinos),
                                R.drawable.icon_historico);
                    });
                }
            }
        });
    }

    /**
     * Reads programs from the local store. It takes active programs whose dates cover today,
     * excluding MAX_EXECUTION ones, sorted by start descending, then appends every active
     * MAX_EXECUTION program. Each MAX_EXECUTION program is dropped once its recorded runs reach
     * maxExecution × number of days. For example, a limit of 3 with 4 days is removed at 12 runs.
     * The cards are then built on the main thread.
     */
    private void carregaListaTreinoBase() {
        loadProgramTrainContainer.setVisibility(View.VISIBLE);
        emptyProgramTrain.setVisibility(View.GONE);
        Log.d("MainActivity", "carregaListaTreinoBase");
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                ProgramTrainDAO dao = new ProgramTrainDAO(MainActivity.this);
                treinos = new ArrayList<ProgramTrain>();
                HashMap<String, Object> mapProgram = new HashMap<String, Object>();
                mapProgram.put("start_menor", DateUtils.getInstance().ajustaDataFim(Calendar.getInstance()).getTime());
                mapProgram.put("finish_maior", DateUtils.getInstance().ajustaDataIni(Calendar.getInstance()).getTime());
                mapProgram.put("status", "ACTIVE");
                mapProgram.put("validityType_not_contains", "MAX_EXECUTION");
                HashMap<String, Sort> sortMap = new HashMap<>();
                sortMap.put("start", Sort.DESCENDING);
                treinos.addAll(dao.findObjects(ProgramTrain.class, mapProgram, sortMap));

                mapProgram = new HashMap<String, Object>();
                mapProgram.put("validityType", "MAX_EXECUTION");
                mapProgram.put("status", "ACTIVE");
                treinos.addAll(dao.findObjects(ProgramTrain.class, mapProgram, sortMap));

                if (treinos != null && !treinos.isEmpty()) {
                    Iterator<ProgramTrain> iterator = treinos.iterator();
                    while (iterator.hasNext()) {
                        ProgramTrain treino = iterator.next();
                        if ("MAX_EXECUTION".equals(treino.getValidityType())) {
                            Long[] ids = new Long[treino.getDaysTrain().size()];
                            int i = 0;
                            for (DayTrain day : treino.getDaysTrain()) {
                                ids[i++] = day.getId();
                            }
                            mapProgram = new HashMap<String, Object>();
                            // The program's day ids are passed as an array for the "dayTrain.id"
                            // filter, so runs are counted across all its days together.
                            mapProgram.put("dayTrain.id", ids);
                            List dayRuns = dao.findObjects(DayTrainRun.class, mapProgram, null);
                            if (dayRuns != null && dayRuns.size() >= (treino.getMaxExecution()
                                    * treino.getDaysTrain().size())) {
                                iterator.remove();
                            }
                        }
                    }

                    runOnUiThread(() -> {
                        montaListaTreino();
                        loadProgramTrainContainer.setVisibility(View.GONE);
                    });
                } else {
                    // With no programs, montaListaTreino shows the empty card and hides the
                    // loader.
                    runOnUiThread(() -> {
                        montaListaTreino();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads history synchronously on the main thread from the local store: 10 DayTrainRun rows per
     * call, newest finish first, unfiltered. A reload resets the cache and offset to 0, and a
     * scroll-triggered call appends at the current offset.
     */
    private void carregaListaHistorioBase(boolean reload) {
        try {
            if (historicos == null || reload) {
                historicos = new ArrayList<>();
				listViewPosition = 0;
            }
            ProgramTrainDAO dao = new ProgramTrainDAO(MainActivity.this);

			HashMap<String, Sort> sortMap = new HashMap<>();
			sortMap.put("finish", Sort.DESCENDING);

            List newHistoricos = new ArrayList<>();
			newHistoricos.addAll(dao.findObjectsLimited(DayTrainRun.class, null,
					sortMap, listViewPosition, 10));

            if (!newHistoricos.isEmpty()) {
                historicos.addAll(newHistoricos);
                listViewPosition = historicos.size();
                if (reload) {
                    montaListaHistoricos();
                } else {
                    atualizaListView();
                }
            } else if(historicos.isEmpty()){
				montaVazio(getString(R.string.msg_nao_ha_treinos),
                        R.drawable.icon_historico);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same paging as the local history loader, over BodyState rows ordered by id and evaluation
     * date, both descending.
     */
    private void carregaListaAvaliacoesBase(boolean reload) {
        try {
            if (avaliacoes == null || reload) {
                avaliacoes = new ArrayList<>();
                listViewPosition = 0;
            }
            BodyStateDAO dao = new BodyStateDAO(MainActivity.this);

            HashMap<String, Sort> sortMap = new HashMap<>();
            sortMap.put("id", Sort.DESCENDING);
            sortMap.put("dateEvaluation", Sort.DESCENDING);

            List newAvaliacoes = new ArrayList<>();
            newAvaliacoes.addAll(dao.findObjectsLimited(BodyState.class,
                    null, sortMap, listViewPosition, 10));

            if (!newAvaliacoes.isEmpty()) {
                avaliacoes.addAll(newAvaliacoes);
                listViewPosition = avaliacoes.size();
                if (reload) {
                    montaListaAvaliacoes();
                } else {
                    atualizaListView();
                }
            } else if(avaliacoes.isEmpty()){
                montaVazio( getString(R.string.label_nao_ha_avaliacoes),
                        R.drawable.icon_avaliacoes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the APP_PESSOA_FISICA build, unless the trainer row text contains "Assistente", the fab
     * becomes a direct message button. It pages 10 local notifications, leaving out student
     * replies and MESSAGE_ANSWER entries. When the "notificacoesLidas" preference is missing or
     * "true", a hide filter is added; any other value includes hidden entries as well.
     */
    private void carregaListaNotificacoesBase(boolean reload) {
        try {
            if (SplashActivity.APP_PESSOA_FISICA && !nomeTreinador.getText().toString().contains("Assistente")) {
                configuraFloatButtonMensagem();
            }
            if (notificacoes == null || reload) {
                notificacoes = new ArrayList<>();
                listViewPosition = 0;
            }
            NotificationDAO dao = new NotificationDAO(MainActivity.this);

            HashMap<String, Sort> sortMap = new HashMap<>();
            sortMap.put("start", Sort.DESCENDING);
            sortMap.put("status", Sort.DESCENDING);

            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("description_not_contains", "Resposta do Aluno ");
            parameters.put("type_not_contains", "MESSAGE_ANSWER");

            String notificacoesLidas = SharedPreferencesUtil.getSharePreference("notificacoesLidas",
                    getApplicationContext());
            if (notificacoesLidas == null || Boolean.TRUE.toString().equals(notificacoesLidas)) {
                parameters.put("hide_null", "null");
            }

            List newNotificacoes = new ArrayList<>();
            newNotificacoes.addAll(dao.findObjectsLimited(Notification.class,
                    parameters, sortMap, listViewPosition, 10));

            if (!newNotificacoes.isEmpty()) {
                notificacoes.addAll(newNotificacoes);
                listViewPosition = notificacoes.size();
                if (reload) {
                    montaListaNotificaoes();
                } else {
                    atualizaListView();
                }
            } else if(notificacoes.isEmpty()){
                montaVazio(getString(R.string.label_nao_ha_mensagens),
                        R.drawable.icon_mensagens2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The adapters are built over the cache lists themselves, so after a page is appended in
	 * place, a data-set notification is enough to show it. It also clears carregando, ending the
	 * in-flight state.
	 */
	public void atualizaListView() {
        ArrayAdapter adapter = (ArrayAdapter) listaItens.getAdapter();
		if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
		carregando = Boolean.FALSE;
	}

	/**
	 * Installs a new adapter over the history cache, plus a scroll loader for more rows. When
	 * online-only it asks for the next page only if no load is running; the local path loads
	 * synchronously at once. An empty cache shows the empty state instead.
	 */
	protected void montaListaHistoricos() {
		if (historicos != null && !historicos.isEmpty()) {
			listaItens.setVisibility(View.VISIBLE);
			loadListView.setVisibility(View.GONE);
			carregando = Boolean.FALSE;
			HistoricoListViewAdapter historicoAdapter =
                    new HistoricoListViewAdapter(MainActivity.this, R.layout.card_dia_treinado,
                            historicos);
			listaItens.setAdapter(historicoAdapter);
			listaItens.setOnScrollListener(new ListViewLazyLoader() {
				@Override
				public void loadMore(AbsListView view, int firstVisible,
				        int visibleCount, int totalCount) {
                    if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
                        if (!carregando) {
                            carregaListaHistoricos(false);
                        }
                    } else {
                        carregaListaHistorioBase(false);
                    }
				}
			});
		} else {
            montaVazio(getString(R.string.msg_nao_ha_treinos),
                    R.drawable.icon_historico);
		}
	}

    /**
     * Same flow as the network history loader, using NotificationBO.pushAll. The result handling
     * sits in finally, so it also runs after a failed fetch, with whatever rows were gathered.
     */
    protected void carregaListaNotificaoes(boolean reload) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            if (carregando) {
                service.shutdown();
            } else {
                if (notificacoes == null || reload) {
                    notificacoes = new ArrayList<>();
                }
                NotificationBO boNotification = new NotificationBO(MainActivity.this);
                List<Notification> newNotificacoes = new ArrayList<>();
                try {
                    carregando = Boolean.TRUE;
                    newNotificacoes.addAll(boNotification.pushAll(listViewPosition, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    carregando = Boolean.FALSE;
                    if (!newNotificacoes.isEmpty()) {
                        notificacoes.addAll(newNotificacoes);
                        listViewPosition = notificacoes.size();
                        runOnUiThread(() -> {
                            if (reload) {
                                montaListaNotificaoes();
                            } else {
                                atualizaListView();
                            }
                        });
                    } else if(notificacoes.isEmpty()){
                        runOnUiThread(() -> {
                            montaVazio(getString(R.string.label_nao_ha_mensagens),
                                    R.drawable.icon_mensagens2);
                        });
                    }
                }
            }
        });
    }

	/**
	 * Same structure as montaListaHistoricos. The drag listener returns false for every event, so
	 * the list refuses drags.
	 */
	protected void montaListaNotificaoes() {
		if (notificacoes != null && !notificacoes.isEmpty()) {
			listaItens.setVisibility(View.VISIBLE);
			loadListView.setVisibility(View.GONE);
			carregando = Boolean.FALSE;
			NotificacoesListViewAdapter adapter =
                    new NotificacoesListViewAdapter(MainActivity.this, R.layout.card_notificacao,
                            notificacoes);
			listaItens.setAdapter(adapter);
            listaItens.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return false;
                }
            });
			listaItens.setOnScrollListener(new ListViewLazyLoader() {
				@Override
				public void loadMore(AbsListView view, int firstVisible,
				        int visibleCount, int totalCount) {
                    if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
                        if (!carregando) {
                            carregaListaNotificaoes(false);
                        }
                    } else {
                        carregaListaNotificacoesBase(false);
                    }
				}
			});
		} else {
            montaVazio(getString(R.string.label_nao_ha_mensagens),
                    R.drawable.icon_mensagens2);
		}
	}

	protected void carregaListaAvaliacoes(boolean reload) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            if (carregando) {
                service.shutdown();
            } else {
                if (avaliacoes == null || reload) {
                    avaliacoes = new ArrayList<>();
                }
                // Inside the lambda, `this` is the activity itself, so the BO gets the same
                // context as the other loaders.
                BodyStateBO bodyStateBO = new BodyStateBO(this);
                List<BodyState> newAvaliacoes = new ArrayList<>();
                try {
                    carregando = Boolean.TRUE;
                    newAvaliacoes.addAll(bodyStateBO.searchBodyStates(user.getAthlete().getId().toString(),
                            listViewPosition, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                carregando = Boolean.FALSE;
                if (!newAvaliacoes.isEmpty()) {
                    avaliacoes.addAll(newAvaliacoes);
                    listViewPosition = avaliacoes.size();
                    runOnUiThread(() -> {
                        if (reload) {
                            montaListaAvaliacoes();
                        } else {
                            atualizaListView();
                        }
                    });
                } else if(avaliacoes.isEmpty()){
                    runOnUiThread(() -> {
                        montaVazio(getString(R.string.label_nao_ha_avaliacoes),
                                R.drawable.icon_avaliacoes);
                    });
                }
            }
        });
    }

    protected void montaListaAvaliacoes() {
        if (avaliacoes != null && !avaliacoes.isEmpty()) {
            listaItens.setVisibility(View.VISIBLE);
            loadListView.setVisibility(View.GONE);
            carregando = Boolean.FALSE;
            AvaliacoesListViewAdapter adapter =
                    new AvaliacoesListViewAdapter(MainActivity.this, R.layout.card_avaliacao,
                            avaliacoes);
            listaItens.setAdapter(adapter);
            listaItens.setOnScrollListener(new ListViewLazyLoader() {
                @Override
                public void loadMore(AbsListView view, int firstVisible,
                        int visibleCount, int totalCount) {
                    if (NetworkCall.FUNCIONA_SOMENTE_ONLINE) {
                        if (!carregando) {
                            carregaListaAvaliacoes(false);
                        }
                    } else {
                        carregaListaAvaliacoesBase(false);
                    }
                }
            });
        } else {
            montaVazio(getString(R.string.label_nao_ha_avaliacoes),
                    R.drawable.icon_avaliacoes);
        }
    }

	/**
	 * Hides the list loader and shows the empty card with the given text. The top margin is
	 * changed in place, in pixels: 540 when bar tab 0 is selected and 20 on the other tabs.
	 */
	public void montaVazio(String texto) {
        loadListView.setVisibility(View.GONE);
        TextView textoVazio = emptyListView.findViewById(R.id.emptyListViewText);
		textoVazio.setText(texto);
        emptyListView.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyListView.getLayoutParams();
        if (bottomNavigation.getCurrentItem() == 0) {
            layoutParams.setMargins(layoutParams.getMarginStart(), 540, layoutParams.getMarginEnd(), 0);
        } else {
            layoutParams.setMargins(layoutParams.getMarginStart(), 20, layoutParams.getMarginEnd(), 0);
        }
	}

	public void montaVazio(String texto, int idImagemVazio) {
        // Logs a fixed marker and then shows the text through the single-argument form.
        Log.i("FLAVOR", "cmcamp");
		montaVazio(texto);
	}

	/**
	 * A left swipe moves to the next bar tab, and nothing is selected from the evaluations tab
	 * because it is the last one. The base implementation still runs afterwards.
	 */
	@Override
	protected void slideToLeft() {
		// Tela Principal
		if (TREINO.equals(tela)) {
			bottomNavigation.setCurrentItem(1);
		} else if (HISTORICO_TREINO.equals(tela)) {
			bottomNavigation.setCurrentItem(2);
		} else if (NOTIFICAOES.equals(tela)) {
			bottomNavigation.setCurrentItem(3);
		} else if (AVALIACOES.equals(tela)) {
		}
		super.slideToLeft();
	}

	/**
	 * A right swipe moves to the previous bar tab. From the training tab, the first one, nothing
	 * is selected.
	 */
	@Override
	protected void slideToRight() {
		// Tela Principal
		if (TREINO.equals(tela)) {
		} else if (HISTORICO_TREINO.equals(tela)) {
			bottomNavigation.setCurrentItem(0);
		} else if (NOTIFICAOES.equals(tela)) {
			bottomNavigation.setCurrentItem(1);
		} else if (AVALIACOES.equals(tela)) {
			bottomNavigation.setCurrentItem(2);
		}
		super.slideToRight();
	}

	/**
	 * Works out which day to highlight from lastDayTrain. Null or "-" gives 0. Otherwise, the text
	 * from index 4 up to the first " -" is parsed as the index, so "Day 2 - A" gives 2, which is
	 * kept only when below the number of days and otherwise becomes 0. The text must contain " -"
	 * after a number starting at index 4, or substring or parseInt throws.
	 */
	private int descobreSelecionado(ProgramTrain programTrain) {
		if (programTrain.getLastDayTrain() != null) {
			if (programTrain.getLastDayTrain().equals("-")) {
				return 0;
			} else {
				int proximo =
				        Integer.parseInt(
				                programTrain.getLastDayTrain().substring(4,
				                        programTrain.getLastDayTrain().indexOf(" -")));

                if (proximo < programTrain.getDaysTrain().size()) {
                    return proximo;
                }
			}
		}
		return 0;
	}

    @Override
    public void onBackPressed() {
        // On any other tab, `tela` is set to history so that slideToRight selects tab 0, bringing
        // the user back to training instead of leaving.
        if (!TREINO.equals(tela)) {
            tela = HISTORICO_TREINO;
            slideToRight();
            return;
        }
        // A second press within 2000 ms exits. The APP_PESSOA_FISICA build finishes and ends the
        // process with System.exit(0), and the other build uses the default back behaviour.
        if (doubleBackToExitPressedOnce) {
            if (SplashActivity.APP_PESSOA_FISICA) {
                finish();
                System.exit(0);
            } else {
                super.onBackPressed();
            }
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Snackbar.make(nomeUsuario, R.string.msg_duas_vezes, Snackbar.LENGTH_LONG)
                .setAction("Action", null)
                .show();

        // Disarms the flag 2000 ms later, so two presses further apart each just show the hint
        // again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        // Back on the notification or evaluation tabs, the list is redrawn from its cache and the
        // badges are recounted.
        if (NOTIFICAOES.equals(tela) || AVALIACOES.equals(tela)) {
            if (listaItens != null) {
                atualizaListView();
                atualizaNotificacoesPendentes();
            }
        }
        // Registra o receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The receiver is registered on every resume and unregistered in onPause, so sync
            // broadcasts are handled only while this screen is in front.
            registerReceiver(broadcastReceiver, new IntentFilter("SyncronizeService.atualiza"),
                    RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("SyncronizeService.atualiza"));
        }
        if (SplashActivity.APP_PESSOA_FISICA) {
            verificarVersaoApp();
        }
        // The base resume runs after this screen's own refresh and registration.
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering throws if the receiver is not registered. Catching Throwable keeps a pause
        // without a matching registration from crashing.
        try
        {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
        catch (Throwable ignore) {}
    }

    // Create a broadcast receiver to get message and show on screen
    private BroadcastReceiver broadcastReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainActiv", "Recebe: " + intent.getAction());
            // A sync broadcast recounts the badges and rebuilds the training tab on the main
            // thread.
            if ("SyncronizeService.atualiza".equals(intent.getAction())) {
                // atualiza a tela
                MainActivity.this.runOnUiThread(() -> {
                    atualizaNotificacoesPendentes();
                    atualizarTela();
                });
            }
        }
    };

    /**
     * Reuses the training-rating dialog with its rating widgets hidden, as a free-text message
     * box. The counter shows the typed length against 250. Sending saves a local PENDING MESSAGE
     * notification, addressed by the academy id and flagged to be sent and not yet synchronised,
     * for the sync service to deliver.
     */
    private void abreTelaEnviaMensagem() {
        final AlertDialog confirmar = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_avaliar_treino, null);

        RatingBar avaliacao = layout.findViewById(R.id.avaliacao);
        TextView tituloAvaliacao = layout.findViewById(R.id.tituloAvaliacao);
        TextView tituloComentario = layout.findViewById(R.id.tituloComentario);
        avaliacao.setVisibility(View.GONE);
        tituloAvaliacao.setVisibility(View.GONE);
        tituloComentario.setVisibility(View.GONE);

        final TextView tamanhoComentario = layout.findViewById(R.id.tamanhoComentario);
        final EditText comentario = layout.findViewById(R.id.comentario);
        comentario.setHint(R.string.hint_escreva_sua_mensagem);

        comentario.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tamanhoComentario.setText(comentario.getText().toString().length() + " / 250");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button semAvaliacao = layout.findViewById(R.id.semAvaliacao);
        semAvaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar.dismiss();
            }
        });
        Button comAvaliacao = layout.findViewById(R.id.comAvaliacao);
        comAvaliacao.setText("Enviar");
        comAvaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    User user = SharedPreferencesUtil.getLoggedUser(MainActivity.this);
                    Notification notification = new Notification();
                    notification.setStart(new Date());
                    // Empty text is stored as a null description. Otherwise, the athlete's name is
                    // prefixed to the message.
                    notification.setDescription(!"".equals(comentario.getText().toString())
                            ? "Mensagem do Aluno " + user.getAthlete().getName() + ": "
                            + comentario.getText().toString() : null);
                    notification.setStatus("PENDING");
                    notification.setType("MESSAGE");
                    // Needs the athlete to have an academy. Any exception while building or
                    // saving, including this lookup, shows the not-registered snackbar, and the
                    // dialog closes either way.
                    notification.setIdUser(user.getAthlete().getAcademy().getId());
                    notification.setNameUser("AC");
                    notification.setEnviar(Boolean.TRUE);
                    notification.setSincronizado(Boolean.FALSE);
                    new NotificationDAO(MainActivity.this).save(notification, Notification.class);
                    exibeMensagemEnviado(getString(R.string.msg_mensagem_enviada));
                } catch (Exception e) {
                    e.printStackTrace();
                    exibeMensagemNaoEnviado();
                }
                confirmar.dismiss();
            }
        });
        confirmar.setTitle(getString(R.string.title_contato));
        confirmar.setView(layout);
        confirmar.show();
    }

    /**
     * Referral dialog. It collects name, phone, email and a note and saves them as a local MESSAGE
     * notification to the academy, in the same way as the contact dialog.
     */
    private void abreTelaEnviaIndicado() {
        final AlertDialog confirmar = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_indicar_aluno, null);

        final EditText nome = layout.findViewById(R.id.nome);
        final EditText telefone = layout.findViewById(R.id.telefone);
        final EditText email = layout.findViewById(R.id.email);

        // Formats the phone field as typed to the pattern "(##) #####-####".
        telefone.addTextChangedListener(MaskEditUtil.mask(telefone, "(##) #####-####"));

        final TextView tamanhoComentario = layout.findViewById(R.id.tamanhoComentario);
        final EditText comentario = layout.findViewById(R.id.comentario);
        comentario.setHint(R.string.hint_escreva_sua_mensagem);

        comentario.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tamanhoComentario.setText(comentario.getText().toString().length() + " / 250");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button semAvaliacao = layout.findViewById(R.id.semAvaliacao);
        semAvaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar.dismiss();
            }
        });
        Button comAvaliacao = layout.findViewById(R.id.comAvaliacao);
        comAvaliacao.setText(R.string.label_enviar);
        comAvaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    User user = SharedPreferencesUtil.getLoggedUser(MainActivity.this);
                    Notification notification = new Notification();
                    notification.setStart(new Date());
                    // The saved description lists the referral fields on separate lines, following
                    // the student's name.
                    notification.setDescription("Sugestão de indicação pelo Aluno " + user.getAthlete().getName() + ": "
                            + "\n\nNome do indicado: " + nome.getText().toString()
                            + "\nTelefone: " + telefone.getText().toString()
                            + "\nEmail: " + email.getText().toString()
                            + "\nObservação: " + comentario.getText().toString() + "\n");
                    notification.setStatus("PENDING");
                    notification.setType("MESSAGE");
                    notification.setIdUser(user.getAthlete().getAcademy().getId());
                    notification.setNameUser("AC");
                    notification.setEnviar(Boolean.TRUE);
                    notification.setSincronizado(Boolean.FALSE);
                    new NotificationDAO(MainActivity.this).save(notification, Notification.class);
                    exibeMensagemEnviado(getString(R.string.mensagem_indicacao));
                } catch (Exception e) {
                    e.printStackTrace();
                    exibeMensagemNaoEnviado();
                }
                confirmar.dismiss();
            }
        });
        confirmar.setTitle(getString(R.string.title_indicacao_amigo));
        confirmar.setView(layout);
        confirmar.show();
    }

    /**
     * Anchored to fab, so the snackbar positions itself with the floating button.
     */
    public void exibeMensagemEnviado(String mensagem) {
        Snackbar.make(fab, mensagem, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    public void exibeMensagemNaoEnviado() {
        Snackbar.make(fab, R.string.msg_erro_nao_consegui_registrar, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * After the base handling, the notification list is reloaded if bar tab 2 is the current tab.
     */
    @Override
    protected void atualizarTelaAposMensagem() {
        super.atualizarTelaAposMensagem();
        if (bottomNavigation.getCurrentItem() == 2) {
            iniciaListaNotificacoes();
        }
    }
}
