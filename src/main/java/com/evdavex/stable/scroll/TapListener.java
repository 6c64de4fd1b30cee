/*
 * Callback that a scroll host fires on a tap; ScrollComponent turns it into a click.
 */
package com.evdavex.stable.scroll;

interface TapListener {

	void onTap();

}
