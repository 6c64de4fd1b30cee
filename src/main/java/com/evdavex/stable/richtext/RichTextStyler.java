/*
 * Applies rich-text style keys to a RichTextView. write walks the keys of the style map and sends
 * link-text-color, user-select and nodes each to its own helper, ignoring any other key. Each
 * helper reads its value back from the same map.
 */
package com.evdavex.stable.richtext;

import android.text.util.Linkify;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleParseException;
import com.evdavex.stable.util2.StringUtils;

public class RichTextStyler extends ComponentModule<RichTextView> {
	private static final String LINK_TEXT_COLOR = "link-text-color";
	private static final String USER_SELECT = "user-select";
	private static final String NODES = "nodes";

	public RichTextStyler(RefererListener host) {
		super(host);
	}

	// every recognized key is applied
	@Override
	public void write(RichTextView target, JsonMap styles) {
		for (String key : styles.keySet()) {
			switch (key) {
			case LINK_TEXT_COLOR:
				applyLinkTextColor(target, styles);
				break;
			case USER_SELECT:
				applyUserSelect(target, styles);
				break;
			case NODES:
				applyNodes(target, styles);
				break;
			}
		}

	}

	private void applyLinkTextColor(RichTextView view, JsonMap styles) {
		String colorText = styles.getString(LINK_TEXT_COLOR);
		int color;
		try {
			// A color string that fails strict parsing only prints the stack trace; the view keeps
			// its previous link color.
			color = ColorUtils.parseColorStrict(colorText);
			view.setLinkTextColor(color);
		} catch (StyleParseException e) {
			e.printStackTrace();
		}
	}

	private void applyNodes(RichTextView view, JsonMap styles) {
		String nodesJson = styles.getString(NODES);
		// A null or empty nodes string is skipped, so text already rendered stays in place.
		if (StringUtils.isEmpty(nodesJson)) {
			return;
		}
		view.setRichText(nodesJson);
	}

	private void applyUserSelect(RichTextView view, JsonMap styles) {
		boolean canSelect = BooleanParser.toBoolean(styles.getValue(USER_SELECT));

		view.setTextIsSelectable(canSelect);
		// Links are clickable exactly when the text is selectable.
		if (canSelect) {
			view.setLinksClickable(true);
		}else {
			view.setLinksClickable(false);
		}
		// The auto-link mask is set to web URLs whatever value user-select has.
		view.setAutoLinkMask(Linkify.WEB_URLS);
	}
}
