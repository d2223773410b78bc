/*
 * Reads the English table, which must hold 181 entries, and the French, Italian, German and
 * Spanish tables. Each must be the same length, empty exactly where the English one is, and differ
 * from English in all but fewer than 20 non-empty entries.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The five string tables the language picker offers: the same entries filled in each, translated.
 */
public class StringTableTest {
    @Test
    public void everyLanguageFillsTheSameEntriesInItsOwnWords() {
        String[] english = GameUtils.readStringArray("labels_en.dat", this);
        assertEquals(181, english.length);
        String[] codes = {"fr", "it", "de", "es"};
        for (int l = 0; l < codes.length; l++) {
            String[] table = GameUtils.readStringArray("labels_" + codes[l] + ".dat", this);
            assertEquals(codes[l], english.length, table.length);
            int same = 0;
            for (int i = 0; i < table.length; i++) {
                assertEquals(codes[l] + " " + i, english[i].length() == 0, table[i].length() == 0);
                // Counts only non-empty entries identical to the English ones. For example, 5 such
                // entries give same = 5, which passes.
                same += english[i].length() > 0 && english[i].equals(table[i]) ? 1 : 0;
            }
            assertTrue(codes[l] + " " + same, same < 20);
        }
    }
}
