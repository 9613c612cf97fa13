/*
 * Callback for a deleted favourite; implementers match data against item ids.
 */
package com.evtetec.disneylife.views.fragments.favourites;

interface FavouritesListener {
	void onFavouritesDeleted(String data);
}
