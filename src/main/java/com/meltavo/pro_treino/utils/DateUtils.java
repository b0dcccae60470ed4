package com.meltavo.pro_treino.utils;

import java.util.Calendar;

/** Day bounds for date queries. */
public class DateUtils {

    private static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    /** The given calendar moved to 00:00:00.000 of its day. */
    public Calendar ajustaDataIni(Calendar data) {
        return ajusta(data, 0, 0, 0, 0);
    }

    /** The given calendar moved to 23:59:59.999 of its day. */
    public Calendar ajustaDataFim(Calendar data) {
        return ajusta(data, 23, 59, 59, 999);
    }

    private Calendar ajusta(Calendar data, int hora, int minuto, int segundo, int milissegundo) {
        data.set(Calendar.HOUR_OF_DAY, hora);
        data.set(Calendar.MINUTE, minuto);
        data.set(Calendar.SECOND, segundo);
        data.set(Calendar.MILLISECOND, milissegundo);
        return data;
    }
}
