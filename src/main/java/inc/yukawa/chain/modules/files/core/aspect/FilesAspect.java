package inc.yukawa.chain.modules.files.core.aspect;

import inc.yukawa.chain.modules.files.core.domain.FileKey;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.core.io.Resource;
import org.springframework.http.codec.multipart.FilePart;

import reactor.core.publisher.Mono;

/**
 * File aspects are supposed to be cross cutting concerns impacting all the files and not the specific implementation of given approach.
 *
 */
public interface FilesAspect
{
    /**
     * Retrieves file stored under provided key.
     *
     * @return {@link Resource}, which might be empty if file does not exist
     */
    public Mono<Resource> get(@NotNull @Valid FileKey key);

    /**
     * Stores file under given key.
     *
     * @param file file part. Note that Mono and not Flux is used here to emphasise
     *      the fact that only a single file is expected
     *
     * @return file key under which file is stored
     */
    public Mono<FileKey> put(@NotNull @Valid FileKey key, @NotNull Mono<FilePart> file);

    /**
     * Stores file, allowing storage facilities to assign internal key
     *
     * @return file key under which file is stored
     */
    public Mono<FileKey> add(@NotBlank @Pattern(regexp = "\\w+") String bucket, @NotNull Mono<FilePart> file);

    /**
     * Performs removal of file or group of files if files with given key prefix exist. File that does not exist would be ignored.
     *
     * @return true if file does exist and has been deleted, false otherwise
     */
    public Mono<Boolean> delete(@NotNull @Valid FileKey key);

    /**
     * Checks whether content already exists for given key.
     */
    public Mono<Boolean> exists(@NotNull @Valid FileKey key);

    /**
     * Returns size of stored file in bytes.
     */
    public Mono<Long> size(@NotNull @Valid FileKey key);
}
