package mo.gov.iam.component.picker;

/**
 * Where a picked image or video comes from. getValue() is the string the web pages pass in and get
 * back as sourceType, and the one the pickers put in their source lists and results.
 */
public enum SourceType {
    /**
     * Only the lowercase strings reach the pages. Renaming a constant leaves them unaffected, but
     * changing a string breaks them.
     */
    CAMERA("camera"),
    ALBUM("album");

    public String value = "";

    SourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
