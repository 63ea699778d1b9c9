/*
 * Room shared statement that deletes every row of the clipboard table; it has no parameters, so
 * nothing needs binding.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from clipboard";
    }

    public ClipboardDeleteStatement(DataBaseKT dataBaseKT) {
        super(dataBaseKT);
    }
}
