// Stand-in for Google Places' PlacesClient: the real one asks Google's Places servers; here the
// query text is the answer. Its words up to the end of the first run of consecutive words holding a digit
// (the street and number, e.g. "Calle 7 800") are the primary text, the words after it the secondary text;
// no word with a digit: no prediction.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlacesClient {

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String query = request.getQuery() == null ? "" : request.getQuery().trim();
        List<String> words = query.isEmpty() ? new ArrayList<>() : Arrays.asList(query.split("\\s+"));
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).matches(".*\\d.*")) {
                while (i + 1 < words.size() && words.get(i + 1).matches(".*\\d.*")) i++;
                String primary = String.join(" ", words.subList(0, i + 1));
                String secondary = String.join(" ", words.subList(i + 1, words.size()));
                predictions.add(new AutocompletePrediction(primary, secondary));
                break;
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }
}
