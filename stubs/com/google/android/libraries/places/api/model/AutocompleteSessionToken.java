// Stand-in for Google Places' AutocompleteSessionToken: the real one groups requests for Google's
// billing; here an opaque token nobody reads.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
