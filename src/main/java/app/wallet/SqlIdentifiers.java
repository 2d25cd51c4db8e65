package app.wallet;

import app.call.FileSnapshot;
import app.call.LegacySqliteFileSnapshot;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/** SQL identifier quoting, and the fingerprint of a file copied for a snapshot. */
public final class SqlIdentifiers {
    private SqlIdentifiers() {}

    /** Double quotes around the name, with any double quote inside doubled. */
    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** Length, content digest and modification time, so that a file changed while it was copied is seen. */
    public static FileSnapshot describe(File file) {
        try {
            LegacySqliteFileSnapshot snapshot = FileStateReader.readFile(file, "describe");
            return new FileSnapshot(snapshot.length, snapshot.sha256, snapshot.lastModified);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
