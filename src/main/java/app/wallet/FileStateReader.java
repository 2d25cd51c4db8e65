package app.wallet;

import app.call.LegacySqliteFileMetadata;
import app.call.LegacySqliteFileSnapshot;
import app.call.LegacySqliteSnapshot;
import app.call.LegacyStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.collections.ArraysKt;

/**
 * Fingerprints of the legacy database files: existence, length, modification time and the SHA-256 of the content.
 * The metadata is read before and after hashing; a file that changes meanwhile is a changed source.
 */
public final class FileStateReader {
    private FileStateReader() {}

    /** The database and its write-ahead log. */
    public static LegacySqliteSnapshot readSnapshot(File database, String operation) throws NoSuchAlgorithmException {
        return new LegacySqliteSnapshot(readFile(database, operation), readFile(new File(database.getPath() + "-wal"), operation));
    }

    /** The rollback journal (the database path plus "-journal"). */
    public static LegacySqliteFileSnapshot readJournal(File journal, String operation) throws NoSuchAlgorithmException {
        return readFile(journal, operation);
    }

    /** An absent file gives exists=false, length 0 and an empty digest. */
    public static LegacySqliteFileSnapshot readFile(File file, String operation) throws NoSuchAlgorithmException {
        var before = metadata(file);
        if (!before.exists) {
            return new LegacySqliteFileSnapshot(0, 0, "", false);
        }
        var digest = MessageDigest.getInstance("SHA-256");
        try (var input = new FileInputStream(file)) {
            var buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) >= 0; ) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new LegacyStorageException("NATIVE_MIGRATION_FILESYSTEM_READ_FAILED", operation, e, true);
        }
        if (!before.equals(metadata(file))) {
            throw new LegacyStorageException("NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED", operation,
                new IllegalStateException("legacy file changed while it was fingerprinted"), true);
        }
        return new LegacySqliteFileSnapshot(before.length, before.lastModified,
            ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new lambdas.ByteFormatter(18)), true);
    }

    private static LegacySqliteFileMetadata metadata(File file) {
        boolean exists = file.isFile();
        return new LegacySqliteFileMetadata(exists, exists ? file.length() : 0, exists ? file.lastModified() : 0);
    }
}
