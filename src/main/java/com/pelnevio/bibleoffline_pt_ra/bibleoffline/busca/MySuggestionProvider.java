/*
 * Registers a recent-search suggestions provider in query-only mode, under the same authority
 * string the search activity uses when saving queries.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions("com.pelnevio.bibleoffline_de_luther_1912.bibleoffline.busca.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }
	
}
