package com.evdavex.stable.css;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Properties that StyleRule.addPrefixes copies under the vendor prefixes.
 */
public final class PrefixedProperties {

	public static final Set<String> names = new HashSet<String>(Arrays.asList(
			"animation", "appearance", "backface-visibility", "border-radius", "box-shadow",
			"box-sizing", "filter", "transform", "transform-origin", "transition", "user-select"));

	private PrefixedProperties() {
	}
}
