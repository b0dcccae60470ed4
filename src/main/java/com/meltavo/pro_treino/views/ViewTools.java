package com.meltavo.pro_treino.views;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

public class ViewTools {

    /**
     * The action bar Toolbar's collapse button (shown while an action view is expanded), found
     * by AppCompat's content description. Returns its icon when it is a VectorDrawable, else null.
     */
    public static VectorDrawable findActionBarCollapseIcon(View root) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, root.getContext().getString(
                androidx.appcompat.R.string.abc_toolbar_collapse_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views) {
            if (view instanceof ImageButton) {
                Drawable icone = ((ImageButton) view).getDrawable();
                return icone instanceof VectorDrawable ? (VectorDrawable) icone : null;
            }
        }
        return null;
    }
}
