/*
 * Tests the CV screen by answering the document picker that its add button opens, with content
 * served by the Docs provider under the authority "cv.docs". open registers that provider, builds
 * CVProfileActivity and waits for the first load, so it must run before any pick. pick fills a
 * byte pattern, registers it as the stream of a content URI that carries the document name as a
 * query parameter, and returns that URI as the picker's OK result. The tests then read rows of the
 * CV list through list, row and text to check titles, sizes, dates, the main badge, deletion, the
 * view address and the empty state.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CVProfileTest extends AppTestBase {

    /** Stands in for the documents provider behind the system picker: it names and types its documents. */
    public static class Docs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: each query returns one row holding only
            // DISPLAY_NAME, read from the URI's "name" parameter, so "...?name=cv_an.pdf" yields
            // "cv_an.pdf"; a URI without that parameter gives a null name.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getQueryParameter("name")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the PDF type, the ".docx" document in the first test included.
            return "application/pdf";
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started; insert, delete and update below change
            // nothing and report no rows.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the screen and waits for its first load. */
    private static CVProfileActivity open() {
        // The provider is registered before the activity is built, so the authority used by pick's
        // URIs resolves once a result arrives.
        Robolectric.setupContentProvider(Docs.class, "cv.docs");
        CVProfileActivity a = Robolectric.buildActivity(CVProfileActivity.class).setup().get();
        // The spinner turning GONE is taken as the end of the first load; the row counts that pick
        // reads start from that loaded list.
        waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a;
    }

    /** Picks a document of that size in the picker the add button opens; waits for the list to grow. */
    private static byte[] pick(CVProfileActivity a, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Byte i holds the low 8 bits of i * 31, so the content is neither empty nor uniform; for
        // example i = 9 gives 279, stored as 23.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31);
        // The count before the pick serves twice: as the document id in the URI, so each pick in a
        // test gets its own address, and as the base of the wait for exactly one more row.
        int before = list(a).getAdapter().getItemCount();
        a.findViewById(R.id.fabAddCV).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A picked document's address ends in its id, not its name
        Uri uri = Uri.parse("content://cv.docs/document/" + before + "?name=" + name);
        // The bytes are bound to this exact URI on the shadow resolver, so reading that URI
        // returns them; the view test later compares the served body against this same array.
        shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // The picked URI goes back as the data of an OK result for the very intent the add button
        // started.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> list(a).getAdapter().getItemCount() == before + 1);
        // The bytes are returned so a caller can check what is later served for the document.
        return bytes;
    }

    private static RecyclerView list(CVProfileActivity a) {
        return a.findViewById(R.id.recyclerViewCVs);
    }

    private static View row(CVProfileActivity a, int position, int id) {
        return row(list(a), position, id);
    }

    private static String text(CVProfileActivity a, int position, int id) {
        return text(list(a), position, id);
    }

    @Test
    public void uploadingTwoFilesListsBothFirstAsMain() throws Exception {
        newLoggedInUser("An");
        CVProfileActivity a = open();
        pick(a, "cv_an.pdf", 2048);
        pick(a, "cv_an_2.docx", 1024 * 1024);

        assertEquals("cv_an.pdf", text(a, 0, R.id.tvCVTitle));
        // The sizes show a one-decimal figure per unit of 1024: 2048 bytes read "2.0 KB" and 1024
        // * 1024 bytes read "1.0 MB".
        assertEquals("2.0 KB", text(a, 0, R.id.tvCVSize));
        // Only the shape of the date is checked (two digits, two digits, four digits), since the
        // value depends on the day the test runs.
        assertTrue(text(a, 0, R.id.tvCVDate).matches("\\d\\d/\\d\\d/\\d{4}"));
        // The first upload carries the main badge and the second does not.
        assertEquals(View.VISIBLE, row(a, 0, R.id.tvPrimaryBadge).getVisibility());
        assertEquals("cv_an_2.docx", text(a, 1, R.id.tvCVTitle));
        assertEquals("1.0 MB", text(a, 1, R.id.tvCVSize));
        assertEquals(View.GONE, row(a, 1, R.id.tvPrimaryBadge).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvEmptyState).getVisibility());
    }

    @Test
    public void settingSecondAsMainMovesBadge() throws Exception {
        newLoggedInUser("Binh");
        CVProfileActivity a = open();
        pick(a, "b1.pdf", 100);
        pick(a, "b2.pdf", 200);

        // Only row 1's badge is waited on; once it shows, row 0 must have lost its badge and got
        // its set-as-main button back, and the rows keep their order.
        row(a, 1, R.id.btnSetPrimary).performClick();
        waitFor(() -> row(a, 1, R.id.tvPrimaryBadge).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(a, 0, R.id.tvPrimaryBadge).getVisibility());
        assertEquals(View.VISIBLE, row(a, 0, R.id.btnSetPrimary).getVisibility());
    }

    @Test
    public void deletingOneLeavesTheOther() throws Exception {
        newLoggedInUser("Chi");
        CVProfileActivity a = open();
        pick(a, "c1.pdf", 100);
        pick(a, "c2.pdf", 200);

        // Deleting needs confirmation: the positive button of the latest dialog is what removes
        // the row.
        row(a, 0, R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        // The remaining row is "c2.pdf", so the first row was the one removed and the second moved
        // up to position 0.
        assertEquals("c2.pdf", text(a, 0, R.id.tvCVTitle));
    }

    @Test
    public void viewOpensAddressServingTheUploadedBytes() throws Exception {
        newLoggedInUser("Dung");
        CVProfileActivity a = open();
        byte[] bytes = pick(a, "d.pdf", 5000);

        row(a, 0, R.id.btnView).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data is opened as a plain HTTP connection, and the body must equal all
        // 5000 bytes that pick registered.
        HttpURLConnection c = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void userWithoutCvSeesEmptyState() throws Exception {
        newLoggedInUser("Em");
        CVProfileActivity a = open();
        // With no CV the list itself is GONE, not merely empty, and the empty-state text shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmptyState).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());
    }
}
