/*
 * Checks the building blocks under the activities: how IntentItem reads a file's header, how
 * CacheDirectory and ContentType map MIME types and names, what LinkUtils accepts, what ItemParser
 * builds from an intent, and how RequestMultiplePermissions answers. Each test calls these classes
 * directly. Only the file() helper writes into the app's files folder, and the permission test
 * changes what the shared application has been granted.
 */
package model;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import app.contract.RequestMultiplePermissions;
import app.viewer.HeaderField;
import core.ItemParser;
import util.CacheDirectory;
import util.ContentType;
import util.LinkUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that receiving and reading items rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemRulesTest {

    /**
     * Writes the text to a file and wraps its file URI with no MIME type, so only the content
     * decides the header.
     */
    private IntentItem file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new IntentItem(Uri.fromFile(file), null);
    }

    @Test
    public void headerIsReadOnlyWhenWholeWithAStorageId() throws Exception {
        // A header is an opening sec_fs_header line, key=value lines and a closing sec_fs_header
        // line; its keys map to HeaderField values, and a value keeps its spaces.
        Map<HeaderField, String> header = file("a.docx",
                "sec_fs_header\nsec_file_ver=2\nsec_storage_id=S-9\nsec_fs_file_org_name=a b.docx\nsec_fs_header\ndata").getHeader();
        assertEquals("S-9", header.get(HeaderField.STORAGE_ID));
        assertEquals("a b.docx", header.get(HeaderField.FILE_ORG_NAME));
        assertEquals("2", header.get(HeaderField.VERSION));
        // Null when the closing line is missing, when there is no storage id, when the header does
        // not start the file, or when the file does not exist.
        assertNull(file("b.docx", "sec_fs_header\nsec_storage_id=S-9\n").getHeader());
        assertNull(file("c.docx", "sec_fs_header\nsec_fs_file_org_name=c.docx\nsec_fs_header\n").getHeader());
        assertNull(file("d.docx", "text\nsec_fs_header\nsec_storage_id=S-9\nsec_fs_header\n").getHeader());
        assertNull(new IntentItem(Uri.parse("file:///missing/e.docx"), null).getHeader());
    }

    @Test
    public void mimeTypesAndNamesGiveExtensionsAndContentTypes() {
        assertEquals("docx", CacheDirectory.getExtension(ContentType.DOCX.getMimeType()));
        // Matching ignores case, an unknown type gives null, a file name gives its last extension,
        // and a name without a dot gives an empty string.
        assertEquals("pdf", CacheDirectory.getExtension("Application/PDF"));
        assertNull(CacheDirectory.getExtension("application/zip"));
        assertEquals("smail", CacheDirectory.getExtension("note.v2.smail"));
        assertEquals("", CacheDirectory.getExtension("README"));
        assertEquals(ContentType.PPTX, ContentType.fromFileName("/data/x/slides.PPTX"));
        // A dot in a folder name does not count as an extension.
        assertEquals(ContentType.UNKNOWN, ContentType.fromFileName("/data/x.y/archive"));
        assertEquals("application/pdf", CacheDirectory.getMimeTypeFor("/data/files/a.pdf"));
        // A value that is already a MIME type comes back unchanged.
        assertEquals("application/x-own", CacheDirectory.getMimeTypeFor("application/x-own"));
        // With no extension in the URI, the MIME type decides the content type.
        IntentItem noExtension = new IntentItem(Uri.parse("content://p/42"), "text/html");
        assertEquals(ContentType.HTML, noExtension.getContentType());
    }

    @Test
    public void linksNeedHttpsAHostAndAStorageId() {
        assertTrue(LinkUtils.isValidLink(Uri.parse("https://h.example/v?sec_storage_id=S")));
        assertFalse(LinkUtils.isValidLink(Uri.parse("http://h.example/v?sec_storage_id=S")));
        assertFalse(LinkUtils.isValidLink(Uri.parse("https://h.example/v?sec_storage_id=")));
        // An empty authority fails even with https and a storage id, and null gives false rather
        // than an exception.
        assertFalse(LinkUtils.isValidLink(Uri.parse("https:///v?sec_storage_id=S")));
        assertFalse(LinkUtils.isValidLink(null));
    }

    @Test
    public void intentsParseIntoLinkOrFileItems() {
        Uri link = Uri.parse("https://h.example/v?sec_storage_id=S&sec_fs_file_org_name=m.smail");
        // The link MIME type yields an AttachmentItem whose content type comes from the
        // original-name parameter.
        OpenItem item = ItemParser.parse(new Intent().setDataAndType(link, "obdetor/link"));
        assertTrue(item instanceof AttachmentItem);
        assertEquals(ContentType.SMAIL, item.getContentType());
        IntentItem content = (IntentItem) ItemParser.parse(new Intent().setDataAndType(Uri.parse("content://p/r.pdf"), "application/pdf"));
        assertEquals(ItemSource.CONTENT, content.getItemSource());
        // A content URI has no file path, a file URI without a type is still a FILE item, and an
        // intent without data gives null.
        assertNull(content.getFilePath());
        assertEquals(ItemSource.FILE, ((IntentItem) ItemParser.parse(new Intent().setData(Uri.parse("file:///f/r.pdf")))).getItemSource());
        assertNull(ItemParser.parse(new Intent()));
    }

    @Test
    public void permissionContractAnswersAtOnceOnlyWhenAllAreGranted() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // An empty request answers at once with an empty map; a partial grant gives null, which
        // means the permissions must be requested.
        assertEquals(Collections.emptyMap(), contract.getSynchronousResult(RuntimeEnvironment.getApplication(), new String[0]).getValue());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(contract.getSynchronousResult(RuntimeEnvironment.getApplication(), both));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Map<String, Boolean> granted = contract.getSynchronousResult(RuntimeEnvironment.getApplication(), both).getValue();
        assertEquals(2, granted.size());
        assertTrue(granted.get(Manifest.permission.CAMERA));

        // The grant results 0 and -1 are the platform's granted and denied values, paired with the
        // permissions by position; a result code other than -1 (RESULT_OK), or a result without
        // this extra, gives an empty map.
        Intent result = contract.createIntent(RuntimeEnvironment.getApplication(), both)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        Map<String, Boolean> parsed = contract.parseResult(-1, result);
        assertTrue(parsed.get(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(parsed.get(Manifest.permission.CAMERA));
        assertTrue(contract.parseResult(0, result).isEmpty());
        assertTrue(contract.parseResult(-1, new Intent()).isEmpty());
    }
}
