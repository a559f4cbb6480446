/*
 * Stores, reads, sizes and deletes files in a local directory tree, mapping each key to a path
 * through path. get, exists and size go through stored, which emits the path only when a regular
 * file is there, so a missing file gives an empty Mono. Disk work is deferred until subscription.
 */
package inc.yukawa.chain.modules.files.core.aspect;

import inc.yukawa.chain.modules.files.core.domain.FileKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.util.FileSystemUtils;
import org.springframework.validation.annotation.Validated;

import reactor.core.publisher.Mono;

/**
 * Keeps files in a local directory as root/bucket/fileId/classifier, a key without classifier under "-".
 */
@Validated
public class FileSystemFilesAspect implements FilesAspect
{
    private final Path root;

    public FileSystemFilesAspect(Path root)
    {
        this.root = root;
    }

    private Path path(FileKey key)
    {
        // Example: bucket docs, fileId a.txt resolves to root/docs/a.txt/-, and with classifier v1
        // to root/docs/a.txt/v1, so all classifiers of one fileId share a directory.
        return root.resolve(key.getBucket()).resolve(key.getFileId())
                .resolve(key.getClassifier() == null ? "-" : key.getClassifier());
    }

    private Mono<Path> stored(FileKey key)
    {
        // filter turns a missing file into an empty result rather than an error.
        return Mono.fromCallable(() -> path(key)).filter(Files::isRegularFile);
    }

    @Override
    public Mono<Resource> get(FileKey key)
    {
        return stored(key).map(FileSystemResource::new);
    }

    @Override
    public Mono<FileKey> put(FileKey key, Mono<FilePart> file)
    {
        Path path = path(key);
        // The parent directories are created first because transferTo writes into them; writing
        // again to the same key replaces the old content, and an empty file Mono writes nothing
        // yet still emits the key.
        return file.flatMap(part -> Mono.fromCallable(() -> Files.createDirectories(path.getParent()))
                .then(part.transferTo(path))).thenReturn(key);
    }

    @Override
    public Mono<FileKey> add(String bucket, Mono<FilePart> file)
    {
        return put(new FileKey(bucket, UUID.randomUUID().toString(), null), file);
    }

    @Override
    public Mono<Boolean> delete(FileKey key)
    {
        // Without a classifier the whole fileId directory goes, every classifier with it; false
        // when nothing existed.
        return Mono.fromCallable(() -> FileSystemUtils.deleteRecursively(
                key.getClassifier() == null ? path(key).getParent() : path(key)));
    }

    @Override
    public Mono<Boolean> exists(FileKey key)
    {
        return stored(key).hasElement();
    }

    @Override
    public Mono<Long> size(FileKey key)
    {
        return stored(key).map(path -> path.toFile().length());
    }
}
