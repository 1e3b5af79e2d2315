/*
 * Robolectric tests of MainActivity's two sides: it keeps text or files shared into it as a
 * payload that Dart reads through "getShared", and it answers channel calls to share out and to
 * download, install and clean update APKs. Sender plays the sharing app under authority "sender".
 * setUp refreshes Sender's source file and FileProvider's cached roots before every test. Tests
 * drive the activity through start or an ActivityController, and talk to it through
 * PlatformChannel.call as Dart would.
 */
package pk.lorvorix.stac_todo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PlatformChannel;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
    /**
     * Prefix of every content URI expected from the activity's FileProvider, both for files shared
     * out and for APKs to install.
     */
    private static final String PROVIDER = "content://pk.lorvorix.stac_todo.ota_update_provider/";

    /** The sending app: serves the file "source" of the cache under the display name given in the URI. */
    public static final class Sender extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
            final MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getQueryParameter("name")});
            return cursor;
        }

        @Override
        public String getType(final Uri uri) {
            // A fixed type: a share intent with no type of its own takes its extension from here
            // (png), while an intent that has a type wins, as the MIME test shows.
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
            // Every URI opens the same cache file, the bytes 1, 2, 3 that setUp writes, so copies
            // can be checked byte for byte.
            return ParcelFileDescriptor.open(new File(this.getContext().getCacheDir(), "source"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Rewritten before each test so Sender always serves the same three bytes.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "source").toPath(), new byte[]{1, 2, 3});
        Robolectric.setupContentProvider(Sender.class, "sender");
        // FileProvider keeps its roots for the process; each test here has directories of its own
        ((Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static MainActivity start(final Intent intent) {
        // setup() runs the activity through create, start and resume, so the intent has been read
        // and methodChannel built by the time it returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent launcher() {
        final Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent send(final String text, final Uri stream, final String type) {
        // Text, stream or type passed as null read back as null, so this one helper builds
        // text-only, file-only and typed shares.
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, stream).setType(type);
    }

    @Test
    public void startsFromTheLauncherWithItsChannelAndNoPayload() throws Exception {
        final Intent launch = launcher();
        final MainActivity activity = start(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(activity.methodChannel);
        // With no share in the launch intent, getShared gives null.
        assertNull(activity.methodChannel.call("getShared", null));
    }

    @Test
    public void textSharedInIsTrimmedAndCutAndBlankTextGivesNone() throws Exception {
        final MainActivity activity = start(send("  hello \n", null, "text/plain"));
        assertEquals("text:hello", activity.methodChannel.call("getShared", null));
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        final String text = "x".repeat(20001);
        // 20001 characters come back as 20000, so longer text is cut to that length; a null type
        // still gives a text payload.
        assertEquals("text:" + text.substring(1), activity.resolveSharedIntent(send(text, null, null)));
        // Text that is only whitespace leaves no payload at all.
        assertNull(start(send(" \t ", null, "text/plain")).sharedPayload);
    }

    @Test
    public void fileSharedInIsCopiedUnderASafeNameAndOnlyTheFiveNewestOlderBatchesStay() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final File shared = new File(context.getCacheDir(), "shared");
        // Seven older batch folders, from old0, the oldest at 1000000 ms, to old6, the newest at
        // 7000000 ms, so modification time alone fixes which of them the pruning removes.
        for (int i = 0; i < 7; i++) {
            final File batch = new File(shared, "old" + i);
            batch.mkdirs();
            batch.setLastModified(1000000L * (i + 1));
        }
        final MainActivity activity = start(send(null, Uri.parse("content://sender/f?name=" + Uri.encode("a:b?<c>.txt ")), null));
        final File out = new File(activity.sharedPayload);
        // ':', '?', '<' and '>' each become '_' and the trailing space is dropped, so "a:b?<c>.txt
        // " becomes "a_b__c_.txt".
        assertEquals("a_b__c_.txt", out.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(out.toPath()));
        assertEquals(shared, out.getParentFile().getParentFile());
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        // The two oldest, old0 and old1, were deleted, leaving five older batches plus the new
        // one.
        assertEquals(Set.of("old2", "old3", "old4", "old5", "old6", out.getParentFile().getName()), Set.of(shared.list()));
        // With no name parameter the file is named "shared-" plus digits, and takes png from
        // Sender's type because the share has no type.
        assertTrue(new File(activity.resolveSharedIntent(send(null, Uri.parse("content://sender/f"), null))).getName().matches("shared-\\d+\\.png"));
        final File own = new File(activity.getFilesDir(), "own.txt");
        Files.write(own.toPath(), new byte[]{9});
        // A file URI into the app's own files directory is refused with null.
        assertNull(activity.resolveSharedIntent(send(null, Uri.fromFile(own), null)));
        final File outside = new File(activity.getExternalFilesDir(null), "pic.txt");
        Files.write(outside.toPath(), new byte[]{8});
        // A file URI into the external files directory is accepted, and its byte 8 is copied
        // intact.
        assertArrayEquals(new byte[]{8}, Files.readAllBytes(new File(activity.resolveSharedIntent(send(null, Uri.fromFile(outside), null))).toPath()));
    }

    @Test
    public void sharedFileWithoutAnExtensionTakesItFromTheMimeType() {
        final MainActivity activity = start(launcher());
        final Uri named = Uri.parse("content://sender/f?name=report");
        // Each pair is the share's MIME type and the extension expected: the intent's type is used
        // over Sender's image/png, image/gif gives jpg, and an unknown type falls back to bin.
        final String[][] cases = {{"application/pdf", "pdf"}, {"image/webp", "webp"}, {"image/gif", "jpg"}, {"text/plain", "txt"}, {"application/x-none", "bin"}};
        for (final String[] c : cases) {
            assertEquals("report." + c[1], new File(activity.resolveSharedIntent(send(null, named, c[0]))).getName());
        }
    }

    @Test
    public void aShareWhileRunningReplacesThePayloadAndTellsDart() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send("first", null, null)).setup();
        final MainActivity activity = controller.get();
        // A share delivered to the running activity replaces the payload and sends "shared" to
        // Dart once.
        controller.newIntent(send("second", null, null));
        assertEquals("text:second", activity.sharedPayload);
        assertEquals(List.of("shared"), activity.methodChannel.sentToDart);
        // An intent that is not a share changes nothing and sends nothing more.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals("text:second", activity.sharedPayload);
        assertEquals(List.of("shared"), activity.methodChannel.sentToDart);
    }

    @Test
    public void shareOutSendsTextOrACopiedFileThroughAChooser() throws Exception {
        final MainActivity activity = start(launcher());
        // An empty path means a text share: the chooser wraps an ACTION_SEND of text/plain that
        // carries the text.
        activity.methodChannel.call("share", Map.of("text", "hi", "path", ""));
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));

        final File file = new File(activity.getFilesDir(), "report.pdf");
        Files.write(file.toPath(), new byte[]{4, 5});
        // A real path is copied into cache/share_out and sent as a FileProvider URI with read
        // permission; its type, application/pdf, matches the .pdf extension.
        activity.methodChannel.call("share", Map.of("text", "", "path", file.getPath()));
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        assertEquals(PROVIDER + "share_out/report.pdf", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(activity.getCacheDir(), "share_out/report.pdf").toPath()));
    }

    @Test
    public void updateIsDownloadedInstalledAndCleanedThroughTheChannel() throws Exception {
        final MainActivity activity = start(launcher());
        final PlatformChannel channel = activity.methodChannel;
        // "path" maps a name into external files/updates, the folder that "clean" empties later.
        final File apk = new File((String) channel.call("path", Map.of("name", "app.apk")));
        assertEquals(new File(activity.getExternalFilesDir(null), "updates/app.apk"), apk);

        final Object id = channel.call("start", Map.of("name", "app.apk", "url", "http://localhost/app.apk"));
        // Starting the same name and url again returns the same download id, while another name
        // gets a new id.
        assertEquals(id, channel.call("start", Map.of("name", "app.apk", "url", "http://localhost/app.apk")));
        assertNotEquals(id, channel.call("start", Map.of("name", "next.apk", "url", "http://localhost/next.apk")));
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The channel returns the id as a Long, which the shadow DownloadManager uses to find the
        // queued request whose progress is then set.
        final ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest((Long) id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(10);
        request.setTotalSize(100);
        // "status" reports the download as status, bytes done, total size and reason, here the
        // running state set above.
        assertEquals("{status=2, done=10, total=100, reason=0}", channel.call("status", Map.of("id", id)).toString());

        channel.call("install", Map.of("path", apk.getPath()));
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PROVIDER + "updates/app.apk", view.getData().toString());
        assertEquals("application/vnd.android.package-archive", view.getType());

        channel.call("cancel", Map.of("id", id));
        // After "cancel", "status" reports -1 for that id.
        assertEquals(-1L, ((Map) channel.call("status", Map.of("id", id))).get("status"));

        apk.createNewFile();
        // "clean" returns true and deletes the file just created, leaving updates empty.
        assertEquals(Boolean.TRUE, channel.call("clean", Map.of()));
        assertEquals(0, apk.getParentFile().list().length);
        try {
            // An unknown method throws IllegalStateException naming it, instead of returning null.
            channel.call("nope", Map.of());
            fail();
        } catch (final IllegalStateException e) {
            assertEquals("unknown: nope", e.getMessage());
        }
    }
}
