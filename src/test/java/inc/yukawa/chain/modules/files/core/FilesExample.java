/*
 * Builds a file store over a root directory whose bean checks method arguments, and turns a local
 * file into a FilePart without a running server. main stores each named file under the bucket,
 * using its file name as fileId, then prints the key, whether it exists and its size. part
 * round-trips the file through multipart: a writer encodes it into a mock client request, and a
 * reader parses that body back as a server request.
 */
package inc.yukawa.chain.modules.files.core;

import inc.yukawa.chain.modules.files.core.aspect.FileSystemFilesAspect;
import inc.yukawa.chain.modules.files.core.aspect.FilesAspect;
import inc.yukawa.chain.modules.files.core.domain.FileKey;

import java.nio.file.Path;
import java.util.Map;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.codec.multipart.*;
import org.springframework.mock.http.client.reactive.MockClientHttpRequest;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

import reactor.core.publisher.Mono;

/**
 * Stores the files named on the command line. Arguments: root bucket file...
 */
public class FilesExample
{
    public static void main(String[] args)
    {
        FilesAspect files = files(Path.of(args[0]));
        // Starts at index 2 because args[0] is the root and args[1] the bucket.
        for (int i = 2; i < args.length; i++)
        {
            Path file = Path.of(args[i]);
            FileKey key = files.put(new FileKey(args[1], file.getFileName().toString(), null), part(file)).block();
            System.out.println(key + " exists: " + files.exists(key).block() + ", size: " + files.size(key).block());
        }
    }

    public static FilesAspect files(Path root)
    {
        GenericApplicationContext context = new GenericApplicationContext();
        // With this post-processor, getBean returns a proxy that checks arguments before the
        // method runs, which is where FilesTest gets its ConstraintViolationException.
        context.registerBean(MethodValidationPostProcessor.class);
        context.registerBean(FilesAspect.class, () -> new FileSystemFilesAspect(root));
        context.refresh();
        return context.getBean(FilesAspect.class);
    }

    public static Mono<FilePart> part(Path file)
    {
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", new FileSystemResource(file));
        MockClientHttpRequest written = new MockClientHttpRequest(HttpMethod.POST, "/");
        // block waits until the whole multipart body sits in the mock request.
        new MultipartHttpMessageWriter().write(Mono.just(body), null, MediaType.MULTIPART_FORM_DATA, written, Map.of()).block();
        MockServerHttpRequest read = MockServerHttpRequest.post("/").headers(written.getHeaders()).body(written.getBody());
        // The headers are copied so the reader gets the content type with its boundary; single
        // fails unless exactly one part is read.
        return new DefaultPartHttpMessageReader().read(null, read, Map.of()).cast(FilePart.class).single();
    }
}
