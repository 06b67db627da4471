package com.brametia.euatleta.manager;

import java.util.Arrays;
import java.util.List;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface Strings {

	/** Share targets; the callers' switch cases follow this order. */
	String[] APPS_TO_SHARE_NAME = {"Facebook", "WhatsApp", "Twitter", "Instagram", "E-mail"};

	/**
	 * Assistant card tipos. Cards are rendered by their index here; entries 7 and 8 are the event
	 * countdown (layout warning_evento) and the suggested event (layout warning_sugeridos).
	 */
	List<String> TYPES = Arrays.asList("wellcome", "config", "swipe", "news", "places", "competition", "facebook",
			"evento", "sugeridos");

	/** Modalities recorded with GPS tracking and a typed distance. */
	String[] MODALIDADES_COM_TRACKING = {"running", "walking", "biking", "skating"};
}
