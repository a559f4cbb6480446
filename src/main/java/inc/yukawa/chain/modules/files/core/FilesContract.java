package inc.yukawa.chain.modules.files.core;

/**
 * Some common usage information and contracts.
*/ 
public interface FilesContract
{
    /**
     * Version of the files API.
     */
    public static final String VERSION = "2.0.6";
}
