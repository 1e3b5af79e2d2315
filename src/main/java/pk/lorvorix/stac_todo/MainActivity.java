/*
 * Hosts the app screen and serves a platform channel with three jobs: content shared into the app
 * is copied to the cache and offered as a payload string, files are shared out, and update APKs
 * are downloaded and installed through DownloadManager. onCreate and onNewIntent pass each intent
 * to resolveSharedIntent and keep the result in sharedPayload. The other side of the channel is
 * told "shared" and reads the payload with getShared. Other channel calls go to shareContent or
 * handleDownloadCall. Downloads sit in the updates folder of external files, and outgoing shares
 * and installs expose files through the ota_update_provider FileProvider authority.
 */
package pk.lorvorix.stac_todo;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.HostActivity;
import unnamed.PlatformChannel;

public final class MainActivity extends HostActivity {
    public static final int NO_FLAGS = 0;

    /**
     * Set in onCreate; onNewIntent checks it for null before using it.
     */
    public PlatformChannel methodChannel;

    /**
     * Also serves as the key for finding this app's own downloads: start reuses an active row only
     * if its title equals this value and its description equals the file name.
     */
    public final String downloadTitle = "Oler Office update";

    /**
     * One of "action:jamaat", "text:" plus text, or an absolute path of a cached copy. onCreate
     * may set it to null, but onNewIntent only ever sets it to a non-null value.
     */
    public String sharedPayload;



    /**
     * Both arguments must be non-null because their length is read, and an empty string means the
     * argument is absent. With a path, the file is copied into the cache and the chooser gets a
     * provider URI for the copy, not the caller's path.
     */
    public final void shareContent(
            final String text,
            final String path) throws IOException {
        final Intent intent = new Intent("android.intent.action.SEND");
        if (text.length() > 0) {
            intent.putExtra("android.intent.extra.TEXT", text);
        }
        if (path.length() > 0) {
            final File file = new File(path);
            final File dir = new File(this.getCacheDir(), "share_out");
            // share_out is wiped before every copy, so it only ever holds the latest outgoing
            // file.
            FilesKt.deleteRecursively(dir);
            dir.mkdirs();
            final File out = new File(dir, file.getName());
            final FileInputStream in = new FileInputStream(file);
            // On failure, closeFinally closes the stream and rethrows, so neither stream stays
            // open after an exception. On success, the output is closed first and then the input.
            try {
                final FileOutputStream stream = new FileOutputStream(out);
                try {
                    ByteStreamsKt.copyTo(in, stream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (Throwable copyError) {
                    CloseableKt.closeFinally(stream, copyError);
                    throw copyError;
                }

                stream.close();
            } catch (Throwable streamError) {
                CloseableKt.closeFinally(in, streamError);
                throw streamError;
            }

            in.close();
            final Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".ota_update_provider", out);
            // The extension is the part after the last dot, lowercased, so "Report.PDF" gives
            // "pdf". A name without a dot gives "". Any extension the MIME map lacks falls back to
            // application/octet-stream.
            final String extension = StringsKt.substringAfterLast(out.getName(), '.', "").toLowerCase(Locale.ROOT);

            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                type = "application/octet-stream";
            }
            intent.setType(type);
            intent.putExtra("android.intent.extra.STREAM", uri);
            // The ClipData together with FLAG_GRANT_READ_URI_PERMISSION lets the chosen receiver
            // read the URI, on top of the EXTRA_STREAM extra.
            intent.setClipData(android.content.ClipData.newRawUri(out.getName(), uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(intent, "Share"));
            return;
        }

        // Reached only when path is empty.
        intent.setType("text/plain");
        this.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Returns "action:jamaat" for the widget action, "text:" plus the text for a SEND carrying
     * text, the absolute path of a private copy for a SEND carrying a stream, and null otherwise.
     * Whenever a payload is returned, the action is rewritten to MAIN. Resolving the same intent
     * again then returns null, so a launch intent is not imported twice. Any exception during the
     * stream copy yields null.
     */
    public final String resolveSharedIntent(final Intent intent) {
        final String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, "pk.lorvorix.stac_todo.JAMAAT")) {
            intent.setAction("android.intent.action.MAIN");
            return "action:jamaat";
        }

        if (!Intrinsics.areEqual(action, "android.intent.action.SEND")) {
            return null;
        }

        Uri uri = null;
        // Android 13 added the typed getParcelableExtra; older versions use the untyped one and
        // check the type by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            uri = intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
        } else {
            android.os.Parcelable p = intent.getParcelableExtra("android.intent.extra.STREAM");
            if (p instanceof Uri) uri = (Uri) p;
        }
        final Uri streamUri = uri;

        // Text is used only when no stream is attached; text that is blank after trimming falls
        // through to null.
        if (streamUri == null) {
            String text = intent.getStringExtra("android.intent.extra.TEXT");
            if (text == null) text = "";
            text = StringsKt.trim(text).toString();
            if (text.length() != 0) {
                intent.setAction("android.intent.action.MAIN");
                // Text is capped at 20000 characters, so a 25000-character text keeps only its
                // first 20000 after the prefix.
                return "text:".concat(StringsKt.take(text, 20000));
            }
        } else {
            try {
                // a file in this app's own data is not the sender's to share
                if ("file".equals(streamUri.getScheme())) {
                    // Both paths are made canonical, so ".." segments or links resolve before the
                    // prefix test. The trailing separator stops a sibling folder whose name merely
                    // starts with the same text from matching.
                    final String dataDir = new File(this.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
                    if (StringsKt.startsWith(new File(streamUri.getPath()).getCanonicalPath(), dataDir, false)) return null;
                }

                // The MIME type comes from the intent first, then from the content resolver, and
                // otherwise is "". It only matters for choosing an extension below.
                String mime = intent.getType();
                if (mime == null) {
                    final String m = this.getContentResolver().getType(streamUri);
                    mime = m != null ? m : "";
                }

                // display name
                String displayName = "";
                // A failed name lookup is ignored; the name stays empty and a generated one is
                // used instead.
                try {
                    final android.database.Cursor cursor = this.getContentResolver().query(streamUri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                final String s = cursor.getString(0);
                                if (s != null) displayName = s;
                            }
                        } catch (Throwable cursorError) {
                            CloseableKt.closeFinally(cursor, cursorError);
                            throw cursorError;
                        }
                        cursor.close();
                    }
                } catch (Exception ignore) {
                }

                // Characters not allowed in file names are replaced, so "a/b:c.pdf" becomes
                // "a_b_c.pdf".
                Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
                Matcher matcher = p.matcher(displayName);
                String filename = StringsKt.trim(matcher.replaceAll("_")).toString();
                // A name with no dot gets an extension from the MIME type. "photo" with image/heic
                // becomes "photo.jpg", an empty name with application/pdf becomes
                // "shared-<millis>.pdf", and an unmapped type ends in ".bin".
                if (filename.length() == 0 || !StringsKt.contains(filename, '.', false)) {
                    final String ext;
                    if (mime.equals("application/pdf")) {
                        ext = "pdf";
                    } else if (mime.equals("image/png")) {
                        ext = "png";
                    } else if (mime.equals("image/webp")) {
                        ext = "webp";
                    } else if (StringsKt.startsWith(mime, "image/", false)) {
                        ext = "jpg";
                    } else {
                        final String e = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                        ext = e != null ? e : "bin";
                    }
                    final String base = (filename.length() == 0) ? ("shared-" + System.currentTimeMillis()) : filename;
                    filename = base + "." + ext;
                }

                // prune the shared cache directory, sparing the first five entries in sort order
                final File baseDir = new File(this.getCacheDir(), "shared");
                baseDir.mkdirs();
                // Pruning runs before the new batch folder is created, so up to six entries remain
                // after this call.
                final File[] old = baseDir.listFiles();
                if (old != null) {
                    final File[] sorted = Arrays.copyOf(old, old.length);
                    if (sorted.length > 1) {
                        Arrays.sort(sorted, new ModeComparator(2));
                    }
                    final List<File> oldList = CollectionsKt.drop(Arrays.asList(sorted), 5);
                    for (File oldFile : oldList) {
                        FilesKt.deleteRecursively(oldFile);
                    }
                }

                // Each call gets its own folder named by the current time, so two shares with the
                // same file name do not overwrite each other.
                final File batchDir = new File(baseDir, String.valueOf(System.currentTimeMillis()));
                batchDir.mkdirs();
                final File outFile = new File(batchDir, filename);

                final java.io.InputStream in = this.getContentResolver().openInputStream(streamUri);
                if (in == null) return null;
                try {
                    final FileOutputStream stream = new FileOutputStream(outFile);
                    try {
                        ByteStreamsKt.copyTo(in, stream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    } catch (Throwable copyError) {
                        CloseableKt.closeFinally(stream, copyError);
                        throw copyError;
                    }
                    stream.close();
                } catch (Throwable streamError) {
                    CloseableKt.closeFinally(in, streamError);
                    throw streamError;
                }
                in.close();
                intent.setAction("android.intent.action.MAIN");
                // This path is the payload the other side reads through getShared.
                return outFile.getAbsolutePath();
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Dispatches the update channel methods by name, and args must hold the keys each case reads.
     * A missing key throws a NullPointerException at its getClass check. Results are a String,
     * Boolean, Long or map, all of which fit the Serializable return type.
     */
    public final java.io.Serializable handleDownloadCall(final Map args, final String method) throws IOException {
        // This initial capacity is sized for the four-entry maps that status returns.
        int cap = MapsKt.mapCapacity(4);

        final Object system = this.getSystemService("download");
        system.getClass();
        final DownloadManager manager = (DownloadManager) system;
        switch (method) {
            case "path": {
                final File root = this.getExternalFilesDir(null);
                final File dir = new File(root, "updates");
                dir.mkdirs();
                Object name = args.get("name");
                name.getClass();
                return new File(dir, (String) name).getAbsolutePath();
            }
            // Deletes the entries of updates one by one; delete only returns false for a folder
            // that is not empty.
            case "clean": {
                final File root = this.getExternalFilesDir(null);
                final File dir = new File(root, "updates");
                dir.mkdirs();

                final File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }

                return Boolean.TRUE;
            }
            case "start": {
                final String name = (String) args.get("name");
                name.getClass();

                final String url = (String) args.get("url");
                url.getClass();

                // reuse a pending, running or paused download of the same file
                final android.database.Cursor active = manager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
                // Returning a matching active download's id means a repeated start with the same
                // name gets the same id. Without this, the folder would be wiped below while the
                // download is still running.
                if (active != null) {
                    Long existingId = null;
                    try {
                        while (active.moveToNext()) {
                            final String title = active.getString(active.getColumnIndexOrThrow("title"));
                            String safeTitle = title != null ? title : "";

                            final String desc = active.getString(active.getColumnIndexOrThrow("description"));
                            String safeDesc = desc != null ? desc : "";

                            if (safeTitle.equals(this.downloadTitle) && safeDesc.equals(name)) {
                                existingId = Long.valueOf(active.getLong(active.getColumnIndexOrThrow("_id")));
                                break;
                            }
                        }

                    } catch (Throwable queryError) {
                        CloseableKt.closeFinally(active, queryError);
                        throw queryError;
                    }
                    active.close();
                    if (existingId != null) {
                        return existingId;
                    }
                }

                // Reached only when nothing matches; old files are cleared so updates holds just
                // the new download.
                final File root = this.getExternalFilesDir(null);
                final File dir = new File(root, "updates");
                dir.mkdirs();
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) file.delete();
                }

                // The file lands at updates/<name> under external files, the same place the path
                // case reports for that name.
                final DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url)).setTitle(this.downloadTitle).setDescription(name).setMimeType("application/vnd.android.package-archive").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setAllowedOverMetered(true).setAllowedOverRoaming(true).setDestinationInExternalFilesDir(this, null, "updates/" + name);
                // The long id from enqueue is boxed to Long; later status and cancel calls pass it
                // back as id.
                return manager.enqueue(r);
            }
            case "status": {
                Object id = args.get("id");
                id.getClass();

                // id may arrive as any Number, so an Integer works as well as a Long.
                final long id1 = ((Number) id).longValue();
                final DownloadManager.Query query = new DownloadManager.Query().setFilterById(id1);
                final android.database.Cursor cursor = manager.query(query);
                if (cursor != null) {
                    LinkedHashMap found = null;
                    try {
                        if (cursor.moveToFirst()) {
                            // The status, bytes_so_far, total_size and reason columns are returned
                            // under status, done, total and reason, in that order.
                            final Pair[] fields = new Pair[]{new Pair("status", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("status")))), new Pair("done", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")))), new Pair("total", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("total_size")))), new Pair("reason", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("reason"))))};
                            found = new LinkedHashMap(cap);
                            for (Pair field : fields) {
                                found.put(field.getFirst(), field.getSecond());
                            }
                        }
                    } catch (Throwable queryError) {
                        CloseableKt.closeFinally(cursor, queryError);
                        throw queryError;
                    }
                    cursor.close();
                    if (found != null) {
                        return found;
                    }
                }

                // An id that DownloadManager no longer has yields status -1 with zero counters,
                // which no real DownloadManager status code equals.
                final Pair[] fallback = new Pair[]{new Pair("status", Long.valueOf(-1L)), new Pair("done", Long.valueOf(0L)), new Pair("total", Long.valueOf(0L)), new Pair("reason", Long.valueOf(0L))};
                final LinkedHashMap unknownStatus = new LinkedHashMap(cap);
                for (Pair field : fallback) {
                    unknownStatus.put(field.getFirst(), field.getSecond());
                }
                return unknownStatus;
            }
            case "install": {
                final String path = (String) args.get("path");
                path.getClass();

                final File file = new File(path);
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // this authority covers.
                final Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".ota_update_provider", file);
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI; NEW_TASK starts it in a
                // separate task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                return Boolean.TRUE;
            }
            case "cancel": {
                Object id = args.get("id");
                id.getClass();
                // remove cancels the download if it is still running and deletes its file.
                manager.remove(((Number) id).longValue());
                return Boolean.TRUE;
            }
            default: {
                // Any name that onMethodCall did not handle itself ends up here.
                throw new IllegalStateException("unknown: ".concat(method));
            }
        }
    }

    /**
     * Handles getShared and share itself and passes everything else to handleDownloadCall. share
     * needs both text and path present, since shareContent reads their length.
     */
    public final Object onMethodCall(final String method, final Map arguments) throws IOException {
        switch (method) {
            case "getShared":
                return this.sharedPayload;
            case "share":
                this.shareContent((String) arguments.get("text"), (String) arguments.get("path"));
                return null;
            default:
                return this.handleDownloadCall(arguments, method);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.methodChannel = new PlatformChannel();
        this.methodChannel.setMethodCallHandler(this::onMethodCall);
        // Unlike onNewIntent, this stores the result even when it is null.
        this.sharedPayload = this.resolveSharedIntent(this.getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // The getClass call throws at once if intent is null.
        intent.getClass();
        super.onNewIntent(intent);
        // A null result, such as a plain relaunch, keeps the earlier payload. Only a new payload
        // replaces it and sends "shared" with null arguments.
        final String payload = this.resolveSharedIntent(intent);
        if (payload != null) {
            this.sharedPayload = payload;
            final PlatformChannel channel = this.methodChannel;
            // methodChannel is null only if this runs before onCreate has set it.
            if (channel != null) {
                channel.invokeMethod("shared", null, null);
            }
        }

    }
}
