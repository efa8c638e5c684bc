/*
 * Generic over the row's item type, so each list's adapter passes its own bean type.
 */
package com.android.audio.player.adapter;

/**
 * A tap on a list row: its position, its item and two strings whose meaning depends on the list
 * (a grouped row gives its cover and its name).
 */
public interface ItemClickListener<T> {

    void onItemClick(int position, T item, String cover, String name);
}
