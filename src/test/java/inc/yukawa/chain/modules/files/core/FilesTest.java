/*
 * Tests key conversion between JSON, XML and text, the file store built by FilesExample.files, and
 * the refusal of bad arguments. Each test works inside JUnit's temporary directory, and part
 * writes the given text to a new temp file there before wrapping it. refused passes when the call
 * throws ConstraintViolationException and its message names the given property.
 */
package inc.yukawa.chain.modules.files.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.modules.files.core.aspect.FilesAspect;
import inc.yukawa.chain.modules.files.core.domain.FileKey;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.validation.ConstraintViolationException;
import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.codec.multipart.FilePart;

import reactor.core.publisher.Mono;

class FilesTest
{
    @TempDir
    Path dir;

    private static void refused(String property, Executable call)
    {
        assertTrue(assertThrows(ConstraintViolationException.class, call).getMessage().contains(property));
    }

    private Mono<FilePart> part(String content) throws Exception
    {
        return FilesExample.part(Files.writeString(Files.createTempFile(dir, null, null), content));
    }

    @Test
    void exchangesAndWritesKeys() throws Exception
    {
        Path xml = dir.resolve("key.xml");
        // The JSON has no classifier and an extra size field; reading it must not fail.
        JAXB.marshal(new ObjectMapper().readValue("{\"bucket\":\"docs\",\"fileId\":\"a.pdf\",\"size\":3}", FileKey.class), xml.toFile());
        assertTrue(Files.readString(xml).contains("<file-key>"));
        // After the XML round trip only bucket and fileId appear in the text form.
        assertEquals("FileKey{bucket='docs', fileId='a.pdf'}", JAXB.unmarshal(xml.toFile(), FileKey.class).toString());
        assertEquals("FileKey{}", new FileKey().toString());
    }

    @Test
    void storesReadsSizesAndDeletesFiles() throws Exception
    {
        FilesAspect files = FilesExample.files(dir.resolve("store"));
        FileKey plain = new FileKey("docs", "a.txt", null);
        FileKey classified = new FileKey("docs", "a.txt", "v1");
        assertEquals(plain, files.put(plain, part("hi")).block());
        // The second put replaces "hi" with "hello", so plain measures 5 bytes below, not 2.
        files.put(plain, part("hello")).block();
        files.put(classified, part("hi")).block();
        FileKey added = files.add("docs", part("hey")).block();
        assertEquals(5L, files.size(plain).block());
        assertEquals(3L, files.size(added).block());
        assertEquals("hi", Files.readString(files.get(classified).block().getFile().toPath()));

        assertTrue(files.delete(classified).block());
        // The second delete finds nothing and yields false, and get then completes empty, so block
        // returns null.
        assertFalse(files.delete(classified).block());
        assertNull(files.get(classified).block());
        assertTrue(files.exists(plain).block());

        // Storing v1 again shows that deleting the key without classifier also removes v1, while
        // the added file under its random fileId stays.
        files.put(classified, part("hi")).block();
        assertTrue(files.delete(plain).block());
        assertFalse(files.exists(plain).block() || files.exists(classified).block());
        assertTrue(files.exists(added).block());
    }

    @Test
    void refusesBadKeysBeforeTouchingFiles() throws Exception
    {
        FilesAspect files = FilesExample.files(dir.resolve("store"));
        // A valid key for a missing file only yields false; spaces, underscores and hyphens pass
        // in a fileId.
        assertFalse(files.exists(new FileKey("docs", "a b_c-1.pdf", "v1")).block());
        // The lambdas never subscribe, so the exception comes from the proxy at call time, before
        // any Mono exists.
        refused("key.bucket", () -> files.put(new FileKey(" ", "a.pdf", null), part("hi")));
        refused("key.bucket", () -> files.exists(new FileKey("d/s", "a.pdf", null)));
        refused("key.fileId", () -> files.exists(new FileKey("docs", "ab", null)));
        refused("key.fileId", () -> files.exists(new FileKey("docs", "../a", null)));
        refused("key.classifier", () -> files.exists(new FileKey("docs", "a.pdf", "v-1")));
        refused("bucket", () -> files.add(" ", part("hi")));
        refused("key", () -> files.get(null));
        // Neither the refused calls nor exists create the store root, so it is still absent.
        assertFalse(Files.exists(dir.resolve("store")));
    }
}
