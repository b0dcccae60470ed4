/*
 * Adds nothing to GenericDAO; SyncronizeService saves BodyState objects through it.
 */
package com.meltavo.pro_treino.models.dao;

import android.content.Context;

public class BodyStateDAO extends GenericDAO {

    public BodyStateDAO(Context context) {
        super(context);
    }
}
