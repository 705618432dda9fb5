/*
 * Adds no behaviour: its one constructor hands the context to LinearLayoutManager, which lays
 * items out vertically and not reversed.
 */
package org.pelnolia.app.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 垂直方向的 LinearLayoutManager (HomeFragment、NewMoreFragment、MainMoreInfoAdapter 使用)。
 */
public class CghLinearLayoutManager extends LinearLayoutManager {

    public CghLinearLayoutManager(Context context) {
        super(context);
    }
}
