/*
 * Abstract CursorAdapter base whose constructor only passes the context, cursor and auto-requery
 * flag on to the framework.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class BaseListCursorAdapter extends CursorAdapter {

    public BaseListCursorAdapter(Context context,Cursor cursor,boolean autoRequery){
        super(context,cursor,autoRequery);
    }
}
