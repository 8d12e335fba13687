/*
 * Plain holder of a modified date and a file path; both start null and are set by other code.
 */
package model;

/**
 * What the last request for an item left: the item's modified date then and its stored file.
 */
public class RequestInfo {
    /**
     * Kept as text, in whatever form the setter is given.
     */
    private String modifiedDate;
    private String filePath;

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
