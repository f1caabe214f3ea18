// Stand-in for Google Places' AutocompletePrediction: the real SDK answers only through Google's
// Places servers; here a prediction made from the query text. The full text is
// "primary, secondary" (just the primary text when there is no secondary text); the place id is
// derived from it. The CharacterStyle arguments are not applied.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AutocompletePrediction {

    private final String primary;
    private final String secondary;

    public AutocompletePrediction(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public String getPlaceId() {
        return UUID.nameUUIDFromBytes(fullText().getBytes(StandardCharsets.UTF_8)).toString();
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return new SpannableString(primary);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return new SpannableString(secondary);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return new SpannableString(fullText());
    }

    private String fullText() {
        return secondary.isEmpty() ? primary : primary + ", " + secondary;
    }
}
