/*
 * Adds nothing to GenericDAO: the constructor only passes the Context up.
 */
package com.meltavo.pro_treino.models.dao;

import android.content.Context;

public class NotificationDAO extends GenericDAO {

    public NotificationDAO(Context context) {
        super(context);
    }
}
