package inc.yukawa.chain.modules.files.core.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * DTO used as external API for file upload.
 *
 */
@XmlRootElement(name = "file-key")
@XmlType(name = "FileKey")
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Name of container for files, for example name of the module the file belong to.
     */
    @NotBlank
    @Pattern(regexp = "\\w+")
    private String bucket;
    /**
     * Usually name of file but can be whatever unique id is in given context.
     */
    @NotBlank
    @Size(min = 3)
    @Pattern(regexp = "[-_. A-Za-z0-9]+")
    private String fileId;
    /**
     * Domain specific classifier used to distinguish file among other files with same set of properties
     * for example file with some domain specific key, type etc.
     */
    @Pattern(regexp = "\\w+")
    private String classifier;

    public FileKey()
    {
        super();
    }

    public FileKey(String bucket, String fileId, String classifier)
    {
        this.bucket = bucket;
        this.fileId = fileId;
        this.classifier = classifier;
    }

    public String getBucket()
    {
        return bucket;
    }

    public void setBucket(String bucket)
    {
        this.bucket = bucket;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getClassifier()
    {
        return classifier;
    }

    public void setClassifier(String classifier)
    {
        this.classifier = classifier;
    }

    /**
     * Null fields are skipped and each written field is prefixed with ", ". The same builder is
     * returned so calls can be chained.
     */
    public StringBuilder toStringFields(StringBuilder sb)
    {
        if(bucket != null)
            sb.append(", bucket='").append(bucket).append('\'');
        if(fileId != null)
            sb.append(", fileId='").append(fileId).append('\'');
        if(classifier != null)
            sb.append(", classifier='").append(classifier).append('\'');
        return sb;
    }

    @Override
    public String toString()
    {
        // Each written field starts with ", ", so only the first separator is removed. Bucket
        // "docs" and fileId "a.pdf" give FileKey{bucket='docs', fileId='a.pdf'}. With every field
        // null the result is FileKey{}.
        return toStringFields(new StringBuilder(getClass().getSimpleName()).append('{')).toString().replaceFirst(", ","") + '}';
    }
}
