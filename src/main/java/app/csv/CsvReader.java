/*
 * Loads a UTF-8 asset into comma-split rows; there is no quoting, so a comma inside a field always
 * starts a new column.
 */
package app.csv;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the app's CSV tables from its assets.
 */
public class CsvReader {
    /**
     * Each line of the asset file split at commas, empty columns kept. The list is empty when the
     * file can't be read.
     */
    public static ArrayList<String[]> readAsset(Context context, String fileName) {
        ArrayList<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Limit -1 keeps trailing empties: "a,b," gives three columns, the last one empty.
                rows.add(line.split(",", -1));
            }
        } catch (IOException e) {
            // A read that fails partway also drops the rows read before it, so no partial table is
            // returned.
            rows.clear();
        }
        return rows;
    }
}
