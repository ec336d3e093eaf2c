// Stand-in for the system media store (no media scanner runs under Robolectric): a ContentProvider
// answering MediaStore.Images.Media.EXTERNAL_CONTENT_URI queries over the image files found under
// a folder. Columns: _id, _data, bucket_display_name, mime_type, title, date_modified. Selections
// of the form "col = ?", "col IN (?, ...)" joined by AND/OR, and "col [ASC|DESC], ..." orders are
// honoured. The start and the tests register it (authority "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds its rows afresh on each query by walking root for files whose extension names an image,
 * then filters and orders them in Java, instead of reading an indexed database as the system media
 * store does.
 */
public class MediaStoreProvider extends ContentProvider {

    /** The folder whose images (searched recursively) the store lists. */
    public static File root;

    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    private static final Pattern TERM = Pattern.compile(
            "\\s*(\\w+)\\s*(?:(=)\\s*\\?|(?i:in)\\s*\\(([\\s?,]*)\\))\\s*");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        for (String column : columns) {
            if (indexOf(column) < 0) {
                throw new IllegalArgumentException("no such column: " + column);
            }
        }
        List<Object[]> rows = new ArrayList<>();
        List<File> files = new ArrayList<>();
        if (root != null) {
            collect(root, files);
        }
        for (int i = 0; i < files.size(); i++) {
            // The _id is the file's 1-based position in the sorted walk, so a file's id shifts
            // when files are added or removed, unlike the system store, whose ids stay with their
            // rows.
            Object[] row = rowOf(i + 1, files.get(i));
            if (matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        sort(rows, sortOrder);
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (mimeTypeOf(child.getName()) != null) {
                files.add(child);
            }
        }
    }

    private static String mimeTypeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "webp":
                return "image/webp";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            default:
                return null;
        }
    }

    private static Object[] rowOf(long id, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new Object[]{
                id,
                file.getAbsolutePath(),
                file.getParentFile().getName(),
                mimeTypeOf(name),
                dot > 0 ? name.substring(0, dot) : name,
                file.lastModified() / 1000
        };
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equalsIgnoreCase(column.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** Evaluates "term (AND|OR) term ...", AND binding tighter, terms "col = ?" or "col IN (?,..)". */
    private static boolean matches(Object[] row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int argIndex = 0;
        boolean any = false;
        for (String disjunct : selection.split("(?i)\\s+or\\s+")) {
            boolean all = true;
            for (String term : disjunct.split("(?i)\\s+and\\s+")) {
                Matcher m = TERM.matcher(term);
                // Any selection outside these term forms throws IllegalArgumentException here,
                // while the system media store accepts full SQL WHERE clauses.
                if (!m.matches() || indexOf(m.group(1)) < 0) {
                    throw new IllegalArgumentException("unsupported selection: " + selection);
                }
                int count = m.group(2) != null ? 1 : m.group(3).replaceAll("[^?]", "").length();
                Object value = row[indexOf(m.group(1))];
                boolean hit = false;
                for (int i = 0; i < count; i++) {
                    if (args == null || argIndex >= args.length) {
                        throw new IllegalArgumentException("too few selection arguments: " + selection);
                    }
                    String arg = args[argIndex++];
                    hit |= arg != null && value != null && arg.equals(String.valueOf(value));
                }
                all &= hit;
            }
            any |= all;
        }
        return any;
    }

    /** Orders by "col [ASC|DESC], ..."; text compares case-insensitively, like the media store. */
    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        Comparator<Object[]> order = null;
        for (String part : sortOrder.split(",")) {
            String[] words = part.trim().split("\\s+");
            final int column = indexOf(words[0]);
            if (column < 0) {
                throw new IllegalArgumentException("no such column: " + words[0]);
            }
            final boolean desc = words.length > 1 && words[1].equalsIgnoreCase("DESC");
            Comparator<Object[]> next = new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    int c = a[column] instanceof Long
                            ? Long.compare((Long) a[column], (Long) b[column])
                            : String.valueOf(a[column]).compareToIgnoreCase(String.valueOf(b[column]));
                    return desc ? -c : c;
                }
            };
            order = order == null ? next : order.thenComparing(next);
        }
        Collections.sort(rows, order);
    }

    /**
     * Gives no MIME type for the URI, where the system media store names the type of the image
     * rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and returns null, and delete and update below change nothing and return 0,
     * while the system media store adds, removes and edits rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
