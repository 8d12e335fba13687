/*
 * String keys for fields of a secured file's header. Each start constant shares its value with the
 * matching end constant, so a key string alone cannot tell start from end.
 */
package app.viewer;

public enum HeaderField {

    HEADER_START("sec_fs_header"),
    HEADER_END("sec_fs_header"),

    DATA_START_PREFIX("sec_fs_data_"),
    DATA_START_SUFFIX("_num"),
    DATA_END_PREFIX("sec_fs_data_"),
    DATA_END_SUFFIX("_num"),
    VERSION("sec_file_ver"),
    BACKEND_VERSION("sec_backward_version"),
    STORAGE_ID("sec_storage_id"),
    FILE_ORG_NAME("sec_fs_file_org_name"),
    FILE_SIZE("sec_fs_file_size"),
    IRM_AWARE("sec_fs_irm_aware"),
    DIGEST("sec_fs_file_data_digest");

    private String value;

    HeaderField(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
