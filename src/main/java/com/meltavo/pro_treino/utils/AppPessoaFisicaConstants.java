package com.meltavo.pro_treino.utils;

/**
 * The plans offered in the PF build. Each plan is a String[7]: 0 name, 1 price text, 2 header
 * image key, 3 details, 4 modality id, 5 monthly value, 6 type.
 */
public final class AppPessoaFisicaConstants {

    /** When on, devices not in Portuguese get ACTIVE_PLAN. */
    public static final Boolean ATIVA_INTERNACIONALIZACAO = Boolean.TRUE;

    public static final Object[] PLANOS_ATIVOS = {
            new String[] {"Ciclo Automático", "R$ 49,90/mês", "bg_home_1",
                    "Treinos em ciclos montados automaticamente a partir da sua avaliação física.",
                    "1", "49.90", "auto"},
            new String[] {"Personal Trainer", "R$ 79,90/mês", "bg_home_2",
                    "Um personal trainer monta e acompanha os seus treinos.",
                    "2", "79.90", "personal"}};

    public static final Object[] ACTIVE_PLAN = {
            new String[] {"Automatic Cycle", "R$ 49.90/month", "bg_home_1",
                    "Training cycles built automatically from your physical evaluation.",
                    "1", "49.90", "auto"},
            new String[] {"Personal Trainer", "R$ 79.90/month", "bg_home_2",
                    "A personal trainer builds and follows your training.",
                    "2", "79.90", "personal"}};

    private AppPessoaFisicaConstants() {
    }
}
